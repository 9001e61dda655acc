/*
 * Decrypts a stream of 8-byte ciphertext blocks as it is read and serves plaintext through the
 * InputStream read methods. refillBuffer reads one full block plus one lookahead byte, and
 * decryptBlock turns the block into plaintext, chaining it with the previous ciphertext when mode
 * is 2. position and limit track how much of the current block is left. The lookahead byte tells
 * the final block apart, so its padding can be trimmed.
 */
package com.pelvinex.mvisa;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

public class BlowfishInputStream
        extends FilterInputStream {

    private byte[] block;
    private int position;
    private int limit;
    private byte[] chainValue;
    private int mode;
    private BlowfishKey cipher;
    private int[] words;
    private final int rounds;
    /**
     * Byte read ahead of the current block; Integer.MAX_VALUE means nothing has been read yet,
     * since in.read() only returns 0 to 255 or -1.
     */
    private int nextByte = Integer.MAX_VALUE;
    private byte[] scratch;

    public BlowfishInputStream(InputStream in, int[] masterKey, byte[] iv, int rounds, boolean reverseKeyBytes, int mode)
            throws IOException {
        super(in);

        // Clamps rounds to the range 3 to 16, e.g. 20 becomes 16 and 1 becomes 3.
        this.rounds = Math.min(Math.max(rounds, 3), 16);
        this.block = new byte[8];
        this.chainValue = new byte[8];
        this.scratch = new byte[8];
        this.words = new int[2];
        // Starting with position and limit at the block end makes the first read load a block.
        this.position = this.block.length;
        this.limit = this.block.length;
        this.mode = mode;
        if (this.mode == 2) {
            // Only mode 2 uses iv, copying its first 8 bytes in as the starting chaining value.
            System.arraycopy(iv, 0, this.chainValue, 0, 8);
        }
        this.cipher = new BlowfishKey(masterKey, this.rounds, true, reverseKeyBytes);
    }

    private void decryptBlock() {
        if (this.mode == 2) {
            // Saves the ciphertext before it is overwritten, because it becomes the chaining value
            // for the next block.
            System.arraycopy(this.block, 0, this.scratch, 0, this.block.length);
        }
        // Packs the bytes big-endian; the masks stop sign extension, so a byte 0x80 cannot fill
        // the upper bits with ones.
        int left = (this.block[0] << 24 & 0xFF000000) + (this.block[1] << 16 & 0xFF0000) + (this.block[2] << 8 & 0xFF00) + (this.block[3] & 0xFF);

        int right = ((this.block[4] << 24) & 0xFF000000) + ((this.block[5] << 16) & 0xFF0000) + ((this.block[6] << 8) & 0xFF00) + (this.block[7] & 0xFF);


        BlowfishEngine.cryptBlock(left, right, false, this.rounds, this.cipher.subkeys, this.cipher.sBoxes, this.words);

        left = this.words[0];
        right = this.words[1];

        this.block[0] = ((byte)(left >> 24));
        this.block[1] = ((byte)(left >> 16));
        this.block[2] = ((byte)(left >> 8));
        this.block[3] = ((byte)left);

        this.block[4] = ((byte)(right >> 24));
        this.block[5] = ((byte)(right >> 16));
        this.block[6] = ((byte)(right >> 8));
        this.block[7] = ((byte)right);
        if (this.mode == 2) {
            xorWithChain();
            System.arraycopy(this.scratch, 0, this.chainValue, 0, this.scratch.length);
        }
    }

    private int refillBuffer()
            throws IOException {
        if (this.nextByte == Integer.MAX_VALUE) {
            this.nextByte = this.in.read();
        }
        // A new block is loaded only once the current one is used up, and the lookahead byte
        // becomes its first byte.
        if (this.position == this.block.length) {
            this.block[0] = ((byte)this.nextByte);
            int bytesRead;
            if (this.nextByte < 0) {
                // An empty stream reaches here on its first read and throws rather than returning
                // -1.
                throw new IllegalStateException("unexpected block size");
            }
            int blockSize = 1;
            do {
                bytesRead = this.in.read(this.block, blockSize, 8 - blockSize);
                if (bytesRead > 0) {
                    blockSize += bytesRead;
                }
            } while ((bytesRead > 0) && (blockSize < 8));
            // Input whose length is not a multiple of 8 ends in a partial block and throws here.
            if (blockSize < 8) {
                throw new IllegalStateException("unexpected block size");
            }
            decryptBlock();
            this.nextByte = this.in.read();
            this.position = 0;
            // The last byte of the final block holds the padding length
            if (this.nextByte < 0) {
                // E.g. a last byte of 3 leaves 5 plaintext bytes to deliver from the final block.
                this.limit = (8 - (this.block[(8 - 1)] & 0xFF));
            } else {
                this.limit = 8;
            }
        }
        return this.limit;
    }

    public int available()
            throws IOException {
        // May block while a block is read and decrypted; the count covers only what is left in the
        // current block.
        refillBuffer();
        return this.limit - this.position;
    }

    public int read()
            throws IOException {
        refillBuffer();
        if (this.position >= this.limit) {
            return -1;
        }
        return this.block[(this.position++)] & 0xFF;
    }

    public int read(byte[] b, int offset, int len)
            throws IOException {
        int end = offset + len;
        for (int i = offset; i < end; i++) {
            refillBuffer();
            if (this.position >= this.limit) {
                if (i == offset) {
                    return -1;
                }
                // Equals i - offset, the number of bytes copied; e.g. offset 2 and len 5 stopping
                // at i = 4 returns 2.
                return len - (end - i);
            }
            b[i] = this.block[(this.position++)];
        }
        return len;
    }

    private void xorWithChain() {
        for (int i = 0; i < 8; i++) {
            this.block[i] = ((byte)(this.block[i] ^ this.chainValue[i]));
        }
    }

    public boolean markSupported() {
        return false;
    }

    public long skip(long n)
            throws IOException {
        // Skips decrypted bytes one read at a time, so n counts plaintext bytes, and it stops
        // early at end of data.
        long skipped = 0L;
        while (skipped < n) {
            int r = read();
            if (r == -1) {
                break;
            }
            skipped += 1L;
        }
        return skipped;
    }
}
