/*
 * Runs a Blowfish-style Feistel network on one 64-bit block held as two ints. Each round XORs the
 * left word with the next subkey, mixes it into the right word through feistelRound's four S-box
 * lookups, then swaps the words. Results go to outWords. Decryption temporarily reverses the
 * caller's subkey array in place and restores it before returning.
 */
package com.pelvinex.mvisa;

public class BlowfishEngine {
    private static void reverse(int[] array) {
        for (int i = 0; i < array.length / 2; i++) {
            int tmp = array[i];
            array[i] = array[array.length - i - 1];
            array[(array.length - i - 1)] = tmp;
        }
    }

    public static void cryptBlock(int left, int right, boolean encrypt, int rounds, int[] masterKey, int[][] sBox, int[] outWords) {
        // Decryption runs the subkeys in reverse order
        if (!encrypt) {
            reverse(masterKey);
        }
        for (int i = 0; i < rounds; i++) {
            left ^= masterKey[i];
            right ^= feistelRound(left, sBox);

            int tmp = left;
            left = right;
            right = tmp;
        }
        // Undoes the last round's swap and whitens the words with the final two subkeys of the
        // array.
        int tmp = left;
        left = right ^ masterKey[(masterKey.length - 1)];
        right = tmp ^ masterKey[(masterKey.length - 2)];
        if (!encrypt) {
            reverse(masterKey);
        }
        outWords[0] = left;
        outWords[1] = right;
    }

    private static int feistelRound(int s, int[][] sBox) {
        int a = s >>> 24;
        int b = s >>> 16 & 0xFF;
        int c = s >>> 8 & 0xFF;
        int d = s & 0xFF;
        // Addition binds tighter than XOR, so this computes ((S0[a] + S1[b]) ^ S2[c]) + S3[d],
        // with int overflow wrapping.
        return (sBox[0][a] + sBox[1][b] ^ sBox[2][c]) + sBox[3][d];
    }
}
