/*
 * Static helpers for QR data. formatLengthPrefix puts a decoded prefix before small numbers.
 * lookupTagValue finds a value in a map by a string key or by a tag object's code or name. padPan
 * widens a card number with zeros, and isValidLuhn runs a digit checksum. The static ints
 * flowCounter and flowState are stepped modulo 128 as the methods run, and several branches test
 * their parity, so all callers share this mutable static state.
 */
package com.pelvinex.mvisa;

import java.util.HashMap;

public class QrTagUtils {
    private static int flowCounter = 1;
    private static int flowState;
    /**
     * Four key words that decryptString passes to TeaCipher.decryptBlock for every pair of chars.
     */
    private static char keyWord4 = 60340;
    private static char keyWord1 = 44636;
    private static char keyWord2 = 57735;
    private static char keyWord3 = 23702;

    // Values below ten get a decoded prefix in front of the number
    public static String formatLengthPrefix(int tintValue) {
        StringBuilder builder = new StringBuilder();
        String prefix;
        // Values of ten and above take no prefix, e.g. 12 gives "12"; negative values are below
        // ten and do take the prefix.
        if (tintValue < 10) {
            int i = flowState + 47;
            flowCounter = i % 128;
            prefix = decryptString("\ud849\ud32e").intern();
            int i1 = flowCounter + 7;
            flowState = i1 % 128;
        } else {
            prefix = "";
        }
        return builder.append(prefix).append(tintValue).toString();
    }

    /**
     * Looks up the value of a tag by its code or name.
     */
    public static Object lookupTagValue(HashMap<String, Object> tags, Object obTagInQuestion) {
        Object lvTagValue = null;
        try {
            // A String argument is used directly as the map key.
            if (obTagInQuestion instanceof String) {
                int i = flowState + 125;
                flowCounter = i % 128;
                if (i % 2 != 0) {
                    if (tags.containsKey((String) obTagInQuestion)) {
                        return tags.get((String) obTagInQuestion);
                    }
                } else {
                    boolean containsKey = tags.containsKey((String) obTagInQuestion);
                    int j = 60 / 0;
                    if (containsKey) {
                        return tags.get((String) obTagInQuestion);
                    }
                }
            }
            // A QRCodeTag is looked up by its tagCode first and, only if that key is absent, by
            // its tagName.
            if ((obTagInQuestion instanceof QRCodeTag)
                    && tags.containsKey(((QRCodeTag) obTagInQuestion).tagCode)) {
                int i = flowState + 69;
                flowCounter = i % 128;
                lvTagValue = tags.get(((QRCodeTag) obTagInQuestion).tagCode);
                int i1 = flowCounter + 113;
                flowState = i1 % 128;
                return lvTagValue;
            }
            if (obTagInQuestion instanceof QRCodeTag) {
                int i = flowCounter + 85;
                flowState = i % 128;
                if (i % 2 == 0) {
                    if (tags.containsKey(((QRCodeTag) obTagInQuestion).tagName)) {
                        return tags.get(((QRCodeTag) obTagInQuestion).tagName);
                    }
                } else {
                    tags.containsKey(((QRCodeTag) obTagInQuestion).tagName);
                    throw null;
                }
            }

            // SubTag lookups follow the same order: tagCode first, then tagName.
            if (obTagInQuestion instanceof QRCodeTag.SubTag) {
                int i = flowCounter + 1;
                flowState = i % 128;
                if (tags.containsKey(((QRCodeTag.SubTag) obTagInQuestion).tagCode)) {
                    return tags.get(((QRCodeTag.SubTag) obTagInQuestion).tagCode);
                }
            }
            if (obTagInQuestion instanceof QRCodeTag.SubTag) {
                int i = flowCounter + 29;
                flowState = i % 128;
                if (tags.containsKey(((QRCodeTag.SubTag) obTagInQuestion).tagName)) {
                    int i1 = flowCounter + 71;
                    flowState = i1 % 128;
                    lvTagValue = tags.get(((QRCodeTag.SubTag) obTagInQuestion).tagName);
                }
            }
        } catch (Exception ex) {
            // Exceptions are printed and not rethrown, so the caller gets null instead.
            ex.printStackTrace();
        }
        // Reached when nothing returned earlier; lvTagValue is null unless the SubTag name lookup
        // found a value.
        return lvTagValue;
    }

    // Inserts zeros after the first six digits so that the result has sixteen digits
    public static String padPan(String pan) {
        int i = flowCounter + 65;
        flowState = i % 128;
        String paddedPan = null;
        if (pan != null) {
            flowCounter = (flowState + 1) % 128;
            // Null input or input of six chars or fewer gives null. k = 16 - length, e.g. 13
            // digits give k = 3 and "123456" + "000" + the last 7 digits. Above 16 digits k is
            // negative, zeroPrefix returns "", and the number comes back unchanged.
            if (pan.length() > 6) {
                int k = 9 - (pan.length() - 7);
                paddedPan = pan.substring(0, 6) + zeroPrefix(k) + pan.substring(6);
            }
        }
        return paddedPan;
    }


    /**
     * Checks whether the number passes a Luhn check.
     */
    public static boolean isValidLuhn(String cardNum) {
        boolean validLuhn = true;
        // A null cardNum throws NullPointerException here.
        int i = cardNum.length() - 1;
        int i1 = flowState + 47;
        flowCounter = i1 % 128;
        int sum = 0;
        for (; i > 0; i--) {
            int i2 = flowCounter + 43;
            flowState = i2 % 128;
            int partial;
            int doubled;
            boolean reduce;
            if (i2 % 2 != 0) {
                partial = sum << Character.getNumericValue(cardNum.charAt(i));
                i += 74;
                doubled = 4 - Character.getNumericValue(cardNum.charAt(i));
                reduce = doubled > 35;
            } else {
                // Adds the undoubled digit at i, then steps left and doubles the next digit; a
                // doubled value above nine becomes its digit sum, e.g. 7 doubles to 14 and 1 + 4 =
                // 5.
                partial = sum + Character.getNumericValue(cardNum.charAt(i));
                i--;
                doubled = Character.getNumericValue(cardNum.charAt(i)) * 2;
                reduce = doubled > 9;
            }
            if (reduce) {
                int i3 = flowCounter + 85;
                flowState = i3 % 128;
                doubled = i3 % 2 != 0 ? (doubled >>> 30) * (doubled >> 1) : doubled % 10 + doubled / 10;
            }
            sum = partial + doubled;
        }
        // With an odd digit count the two-step walk stops at index 0, and the leftmost digit is
        // added undoubled; e.g. "059" gives 9, then 5 doubled to 10 reduced to 1, then 0, a sum of
        // 10.
        if (i == 0) {
            sum += Character.getNumericValue(cardNum.charAt(0));
        }
        // A sum that is a multiple of ten, such as "18" giving 8 + 2 = 10, is the passing case.
        if (sum % 10 == 0) {
            int i4 = flowState + 57;
            flowCounter = i4 % 128;
            if (i4 % 2 != 0) {
                return validLuhn;
            }
        }
        return false;
    }

    private static String zeroPrefix(int noOfZero){
        int i = flowCounter + 65;
        flowState = i % 128;
        int i1 = flowState + 63;
        flowCounter = i1 % 128;
        String mystr = "";
        // A zero or negative count gives an empty string.
        for (int k = 0; k < noOfZero; k++) {
            mystr += "0";
        }
        return mystr;
    }

    /**
     * Decodes encodedStr two chars at a time through TeaCipher.decryptBlock with the four key
     * words.
     */
    private static String decryptString(String encodedStr) {

        char[] charArray = null;
        if (encodedStr != null) {
            int i = flowCounter + 67;
            flowState = i % 128;
            charArray = encodedStr.toCharArray();
            if (i % 2 != 0) {
                int j = 17 / 0;
            }
        }
        // A null encodedStr leaves charArray null, and this line throws NullPointerException.
        char[] charArray2 = new char[charArray.length];
        char[] clear = new char[2];

        int i = 0;
        while (i < charArray.length) {
            int i1 = flowCounter + 55;
            flowState = i1 % 128;
            clear[0] = charArray[i];
            // Reads chars in pairs, so an input of odd length throws
            // ArrayIndexOutOfBoundsException on its last pair.
            clear[1] = charArray[i + 1];
            TeaCipher.decryptBlock(clear, keyWord1, keyWord2, keyWord3, keyWord4);
            charArray2[i] = clear[0];
            charArray2[i + 1] = clear[1];
            i += 2;
            flowCounter = (flowState + 97) % 128;
        }
        // The first decoded char holds the length of the text
        String str = new String(charArray2, 1, charArray2[0]);
        return str;
    }
}
