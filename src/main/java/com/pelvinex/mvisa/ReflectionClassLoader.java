/*
 * resolveClass always throws UnsupportedOperationException, whatever its key, offset and length,
 * so no caller ever gets an Object back; the private constructor leaves the class with only this
 * static method.
 */
package com.pelvinex.mvisa;

/**
 * Resolves the classes QrCodeParser hands its work to. Their names are hidden in encoded arguments
 * (a key char, an offset and a length into an encoded table), and this build keeps them hidden: no
 * name is decoded, so no class can be resolved.
 */
public final class ReflectionClassLoader {

    private ReflectionClassLoader() {
    }

    public static Object resolveClass(char key, int offset, int length) {
        throw new UnsupportedOperationException("the QR strings are hidden in this build");
    }
}
