package com.pelvinex.mvisa;

import java.util.HashMap;
import java.util.List;

/**
 * QrFieldValidator runs Field level validation on tags that are present in the QR Code
 */
public class QrFieldValidator extends QrValidator {
    /**
     * Run set of data validations against successfully parsed QR Code Data and
     * return the collected errors.
     */
    public List<QrError> validate(String qrString,
                                  HashMap<String, Object> tlvParserResponse) {
        // Any exception from a lookup, a cast or a check ends validation here. Checks after the
        // failing one are skipped, while errors already collected stay in the list.
        try {
            // Merchant Account Info
            validateMerchantId((String) QrTagUtils.lookupTagValue(tlvParserResponse, QRCodeTag.MERCHANT_ID));

            // Merchant Name
            validateMerchantName((String) QrTagUtils.lookupTagValue(tlvParserResponse, QRCodeTag.MERCHANT_NAME));

            // Merchant Category Code
            validateMerchantCategoryCode((String)
                    QrTagUtils.lookupTagValue(tlvParserResponse, QRCodeTag.MERCHANT_CATEGORY_CODE));

            // City Name
            validateCityName((String) QrTagUtils.lookupTagValue(tlvParserResponse, QRCodeTag.CITY_NAME));

            // Country Code
            validateCountryCode((String) QrTagUtils.lookupTagValue(tlvParserResponse, QRCodeTag.COUNTRY_CODE));

            // Currency Code
            validateCurrencyCode((String) QrTagUtils.lookupTagValue(tlvParserResponse, QRCodeTag.CURRENCY_CODE));

            // Transaction Amount
            validateTransactionAmount(
                    (String) QrTagUtils.lookupTagValue(tlvParserResponse, QRCodeTag.TRANSACTION_AMOUNT));

            // Tip and Convenience Fee Indicator
            validateTipAndFeeIndicator(
                    (String) QrTagUtils.lookupTagValue(tlvParserResponse, QRCodeTag.TIP_AND_FEE_INDICATOR));

            // Make sure you don't return both Percentage and Amount fees
            validateTipAndFeeFieldsAbsent(
                    (String) QrTagUtils.lookupTagValue(tlvParserResponse, QRCodeTag.TIP_AND_FEE_INDICATOR),
                    (String) QrTagUtils.lookupTagValue(tlvParserResponse, QRCodeTag.CONVENIENCE_FEE_AMOUNT),
                    (String) QrTagUtils.lookupTagValue(tlvParserResponse, QRCodeTag.CONVENIENCE_FEE_PERCENTAGE));

            // Presence of the Tip and Convenience Fee Indicator
            validateTipAndFeeIndicatorIncluded(
                    (String) QrTagUtils.lookupTagValue(tlvParserResponse, QRCodeTag.TIP_AND_FEE_INDICATOR));

            // The fee checks below are skipped when amount and percentage conflict
            if (!tipAndFeeFieldsIncluded){
                // This block reads tipAndFeeFieldsIncluded and the errors list, so the checks
                // above must stay ahead of it.
                validateTipAndFeeIndicatorMatch(
                    (String) QrTagUtils.lookupTagValue(tlvParserResponse, QRCodeTag.TIP_AND_FEE_INDICATOR),
                    (String) QrTagUtils.lookupTagValue(tlvParserResponse, QRCodeTag.CONVENIENCE_FEE_AMOUNT),
                    (String) QrTagUtils.lookupTagValue(tlvParserResponse, QRCodeTag.CONVENIENCE_FEE_PERCENTAGE));

                // Fee tags are only checked when the indicator matches the fee values
                if (!errors.contains(QrError.TIP_AND_FEE_INDICATOR_VALUE_DO_NOT_MATCH)) {

                    // Convenience Fee Amount
                    validateConvenienceFeeAmountLength(
                            (String) QrTagUtils.lookupTagValue(tlvParserResponse, QRCodeTag.CONVENIENCE_FEE_AMOUNT));
                    // Unlike the length check, the value check also gets the indicator, so its
                    // result depends on both tags.
                    validateConvenienceFeeAmountValue(
                            (String) QrTagUtils.lookupTagValue(tlvParserResponse, QRCodeTag.TIP_AND_FEE_INDICATOR),
                            (String) QrTagUtils.lookupTagValue(tlvParserResponse, QRCodeTag.CONVENIENCE_FEE_AMOUNT));
                    validateConvenienceFeeAmountFormat(
                            (String) QrTagUtils.lookupTagValue(tlvParserResponse, QRCodeTag.CONVENIENCE_FEE_AMOUNT));
                    validateConvenienceFeeAmountIncluded(
                            (String) QrTagUtils.lookupTagValue(tlvParserResponse, QRCodeTag.CONVENIENCE_FEE_AMOUNT));

                    // Convenience Fee Percentage
                    validateConvenienceFeePercentageLength(
                            (String) QrTagUtils.lookupTagValue(tlvParserResponse, QRCodeTag.CONVENIENCE_FEE_PERCENTAGE));
                    // The range check likewise takes the indicator together with the percentage
                    // value.
                    validateConvenienceFeePercentageValue(
                            (String) QrTagUtils.lookupTagValue(tlvParserResponse, QRCodeTag.TIP_AND_FEE_INDICATOR),
                            (String) QrTagUtils.lookupTagValue(tlvParserResponse, QRCodeTag.CONVENIENCE_FEE_PERCENTAGE));
                    validateConvenienceFeePercentageFormat(
                            (String) QrTagUtils.lookupTagValue(tlvParserResponse, QRCodeTag.CONVENIENCE_FEE_PERCENTAGE));
                    validateConvenienceFeePercentageIncluded(
                            (String) QrTagUtils.lookupTagValue(tlvParserResponse, QRCodeTag.CONVENIENCE_FEE_PERCENTAGE));
                }
            }

            // Postal Code
            validatePostalCode((String) QrTagUtils.lookupTagValue(tlvParserResponse, QRCodeTag.POSTAL_CODE));

            // Payload Format Indicator
            validatePayloadFormatIndicator(
                    (String) QrTagUtils.lookupTagValue(tlvParserResponse, QRCodeTag.PAYLOAD_FORMAT_INDICATOR));

            // Additional Data Field Template
            validateAdditionalDataField(
                    (HashMap<String, Object>) QrTagUtils.lookupTagValue(tlvParserResponse, QRCodeTag.ADDITIONAL_DATA_FIELD_TEMPLATE));

            // This gets the same Additional Data Field Template map as the call above, so the
            // unrecognized-tag check only looks inside that template.
            validateAdditionalDataFieldLength(
                    (HashMap<String, Object>) QrTagUtils.lookupTagValue(tlvParserResponse, QRCodeTag.ADDITIONAL_DATA_FIELD_TEMPLATE));

            // Merchant Information Language Template
            validateMerchantLanguageTemplate((HashMap<String, Object>)
                                                QrTagUtils.lookupTagValue(tlvParserResponse, QRCodeTag.MERCHANT_INFORMATION_LANGUAGE_TEMPLATE));

            // This gets the whole parsed map rather than a single tag's value.
            validateMerchantAccountTemplates((HashMap<String, Object>) tlvParserResponse);

            // CRC
            if(qrString != null) {
                // The CRC is checked against the raw text. A null qrString skips this step, so no
                // CRC error can be reported without the original string.
                validateCrc(qrString, (String) QrTagUtils.lookupTagValue(tlvParserResponse, QRCodeTag.CRC));
            }
        } catch (Exception e) {
           // Every exception maps to this one code, so it does not always mean an unrecognized
           // tag.
           errors.add(QrError.MALFORMED_UNRECOGNIZED_TAG);
            e.printStackTrace();
        }

        // This returns the errors field itself, the list the checks above add to.
        return errors;
    }
}
