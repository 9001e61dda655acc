/*
 * Maps each EMVCo QR tag the parser knows to its two-digit code and to the key the parsed data map
 * uses, with a nested enum for the tags inside templates 62 and 64. A lookup that starts from a
 * code has to handle duplicates: MERCHANT_ID and MERCHANT_PAN both carry "02", and SubTag code
 * "01" appears in both templates. Only the tagName, together with the enclosing template for
 * sub-tags, tells such entries apart.
 */
package com.pelvinex.mvisa;

/**
 * The tags of an EMVCo merchant-presented QR code (TLV: two-digit tag code, two-digit length,
 * value). tagCode is the two-digit code in the QR text; tagName is the key the parsed data map
 * uses for the tag.
 */
public enum QRCodeTag {
    PAYLOAD_FORMAT_INDICATOR("00", "payloadFormatIndicator"),
    POINT_OF_INITIATION("01", "pointOfInitiation"),
    MERCHANT_ID("02", "mVisaMerchantId"),
    // Not a tag of its own: the merchant id of tag 02 widened to a 16-digit PAN.
    MERCHANT_PAN("02", "mVisaMerchantPan"),
    ALIAS_ID("03", "aliasId"),
    // Merchant account tags 17 to 22, which the B.Free QR codes fill with their own fields.
    TAG_17("17", "tag17"),
    TAG_18("18", "tag18"),
    TAG_19("19", "tag19"),
    TAG_20("20", "tag20"),
    TAG_21("21", "tag21"),
    TAG_22("22", "tag22"),
    MERCHANT_CATEGORY_CODE("52", "merchantCategoryCode"),
    CURRENCY_CODE("53", "currencyCode"),
    TRANSACTION_AMOUNT("54", "transactionAmount"),
    TIP_AND_FEE_INDICATOR("55", "tipAndFeeIndicator"),
    CONVENIENCE_FEE_AMOUNT("56", "convenienceFeeAmount"),
    CONVENIENCE_FEE_PERCENTAGE("57", "convenienceFeePercentage"),
    COUNTRY_CODE("58", "countryCode"),
    MERCHANT_NAME("59", "merchantName"),
    CITY_NAME("60", "cityName"),
    POSTAL_CODE("61", "postalCode"),
    ADDITIONAL_DATA_FIELD_TEMPLATE("62", "additionalDataFieldTemplate"),
    CRC("63", "crc"),
    MERCHANT_INFORMATION_LANGUAGE_TEMPLATE("64", "merchantInformationLanguageTemplate");

    /**
     * The two-digit code as written in the QR text, zero-padded, for example "02" and not "2".
     */
    public final String tagCode;
    /**
     * The key in the data map; unlike tagCode, it is unique across all constants.
     */
    public final String tagName;

    QRCodeTag(String tagCode, String tagName) {
        this.tagCode = tagCode;
        this.tagName = tagName;
    }

    /**
     * The tags inside a template: first those of the Additional Data Field Template (62), then
     * those of the Merchant Information Language Template (64). Codes repeat between the two
     * templates.
     */
    public enum SubTag {
        BILL_ID("01", "billId"),
        MOBILE_NUMBER("02", "mobileNumber"),
        STORE_ID("03", "storeId"),
        LOYALTY_NUMBER("04", "loyaltyNumber"),
        REFERENCE_ID("05", "referenceId"),
        CONSUMER_ID("06", "consumerId"),
        TERMINAL_ID("07", "terminalId"),
        PURPOSE("08", "purpose"),
        ADDITIONAL_CONSUMER_DATA_REQUEST("09", "additionalConsumerDataRequest"),
        MERCHANT_TAX_ID("10", "merchantTaxId"),
        MERCHANT_CHANNEL("11", "merchantChannel"),
        /**
         * The codes from here on belong to template 64, so enum order, not the code, marks where
         * template 62's tags end.
         */
        LANGUAGE_PREFERENCE("00", "languagePreference"),
        MERCHANT_NAME_ALTERNATE_LANGUAGE("01", "merchantNameAlternateLanguage");

        public final String tagCode;
        public final String tagName;

        SubTag(String tagCode, String tagName) {
            this.tagCode = tagCode;
            this.tagName = tagName;
        }
    }
}
