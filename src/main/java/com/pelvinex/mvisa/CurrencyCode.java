/*
 * Finds the java.util.Currency whose numeric code equals a parsed tag value by scanning every
 * currency the runtime knows; the private constructor limits the class to this one static lookup.
 */
package com.pelvinex.mvisa;

import java.util.Currency;

/**
 * Looks up the ISO 4217 currency of a QR code's transaction currency tag (53), which holds the
 * three-digit numeric code, for example "952" for the CFA franc (XOF).
 */
public final class CurrencyCode {

    private CurrencyCode() {
    }

    /**
     * Returns the currency with this numeric code, or null when the code is not three digits long
     * or names no currency. A code that is not a number throws NumberFormatException.
     */
    public static Currency fromCode(String code) {
        // Parsing comes before the length check, so "0952" first parses to 952 and is only then
        // rejected with null because of its length.
        int numericCode = Integer.parseInt(code);
        if (code.length() != 3) {
            return null;
        }
        for (Currency currency : Currency.getAvailableCurrencies()) {
            if (currency.getNumericCode() == numericCode) {
                return currency;
            }
        }
        return null;
    }
}
