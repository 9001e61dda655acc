/*
 * Encrypts a string to Base64 in one call. The key and IV strings are used as their raw UTF-8
 * bytes, so the key must be 16, 24 or 32 bytes and the IV exactly 16.
 */
package com.welberix.bnixfree.Util;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES/CBC/PKCS5 encryption of a text with a 16-byte key and IV, in Base64, as the gateways take
 * card numbers and passwords.
 */
public final class Java_AES_Cipher {

    private Java_AES_Cipher() {
    }

    public static String encrypt(String key, String iv, String text) {
        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"),
                    new IvParameterSpec(iv.getBytes(StandardCharsets.UTF_8)));
            // PKCS5 pads to whole 16-byte blocks: a 10-byte text becomes 16 bytes, which is 24
            // Base64 characters, and a 16-byte text becomes 32 bytes, which is 44.
            return Base64.encodeToString(cipher.doFinal(text.getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);
        } catch (java.security.GeneralSecurityException e) {
            // A wrong key or IV size surfaces here as an unchecked IllegalStateException.
            throw new IllegalStateException(e);
        }
    }
}
