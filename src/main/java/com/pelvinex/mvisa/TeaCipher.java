/*
 * Decrypts two 16-bit chars in place over sixteen shift-and-add Feistel rounds, using four key
 * words and a round value stepped every round; the arithmetic wraps at 16 bits through char casts.
 */
package com.pelvinex.mvisa;

public class TeaCipher {
    public static void decryptBlock(char[] block, char w1, char w2, char w3, char w4) {
        char delta = 58224;
        for (int i = 0; i < 16; i++) {
            char left = (char) (block[0] + delta);
            // Addition binds tighter than XOR, giving left ^ ((b << 4) + w3) ^ ((b >>> 5) + w4).
            block[1] = ((char)(block[1] - (left ^ (block[0] << '\004') + w3 ^ (block[0] >>> '\005') + w4)));


            char right = (char) (block[1] + delta);

            block[0] = ((char)(block[0] - (right ^ (block[1] << '\004') + w1 ^ (block[1] >>> '\005') + w2)));

            delta = (char)(delta - 40503);
        }
    }
}
