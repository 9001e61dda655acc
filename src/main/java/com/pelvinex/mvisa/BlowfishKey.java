/*
 * Every constructor call throws UnsupportedOperationException before using its arguments, so no
 * instance is ever built and the final fields subkeys and sBoxes are never read.
 */
package com.pelvinex.mvisa;

/**
 * The key schedule of BlowfishInputStream, which decrypts what this build keeps hidden: it is
 * not rebuilt, and making one says so.
 */
public class BlowfishKey {

    public final int[] subkeys;
    public final int[][] sBoxes;

    public BlowfishKey(int[] masterKey, int rounds, boolean encrypt, boolean reverseKeyBytes) {
        throw new UnsupportedOperationException("the hidden data of this build is not decrypted");
    }
}
