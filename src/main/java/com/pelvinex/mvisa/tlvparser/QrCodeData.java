/*
 * Holds the values of one parsed QR code as Strings, exposed only through getters; each field
 * starts as null.
 */
package com.pelvinex.mvisa.tlvparser;

/**
 * The fields of a parsed merchant QR code, as the parser fills them; QrCodeValidator reads them.
 */
public class QrCodeData {
    private String mVisaMerchantId;
    private String merchantName;
    private String merchantCategoryCode;
    private String cityName;
    private String countryCode;
    /**
     * Kept as a String, so a code such as "008" keeps its leading zeros, which an int would drop.
     */
    private String currencyCode;
    private String transactionAmount;
    private String primaryId;
    private String secondaryId;
    /**
     * These three fields share their names with the tagName of QRCodeTag tags 55, 56 and 57.
     */
    private String tipAndFeeIndicator;
    private String convenienceFeeAmount;
    private String convenienceFeePercentage;

    /**
     * The getter keeps the field's lowercase m after "get", so callers must write
     * getmVisaMerchantId, not getMVisaMerchantId.
     */
    public String getmVisaMerchantId() {
        return mVisaMerchantId;
    }

    public String getMerchantName() {
        return merchantName;
    }

    public String getMerchantCategoryCode() {
        return merchantCategoryCode;
    }

    public String getCityName() {
        return cityName;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public String getCurrencyCode() {
        return currencyCode;
    }

    public String getTransactionAmount() {
        return transactionAmount;
    }

    public String getPrimaryId() {
        return primaryId;
    }

    public String getSecondaryId() {
        return secondaryId;
    }

    public String getTipAndFeeIndicator() {
        return tipAndFeeIndicator;
    }

    public String getConvenienceFeeAmount() {
        return convenienceFeeAmount;
    }

    public String getConvenienceFeePercentage() {
        return convenienceFeePercentage;
    }
}
