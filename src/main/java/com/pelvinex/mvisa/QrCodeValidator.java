/*
 * Checks a parsed QrCodeData field by field through one QrFieldValidator, whose errors list
 * collects QrError values. Fields that stand alone are always checked. The convenience fee checks
 * run only when the validator's tipAndFeeFieldsIncluded flag is false and no tip-and-fee mismatch
 * has been recorded. The list returned is the validator's own errors field, not a copy.
 */
package com.pelvinex.mvisa;

import com.pelvinex.mvisa.tlvparser.QrCodeData;

import java.util.List;

public class QrCodeValidator {

    /**
     * Created once per QrCodeValidator, so repeated validate calls share this validator and its
     * errors list.
     */
    private QrFieldValidator validator;

    public QrCodeValidator() {
        validator = new QrFieldValidator();
    }

    /**
     * Calls validation method for each Qr field and returns the collected errors.
     */
    public List<QrError> validate(QrCodeData qrCodeData) {
        validator.validateMerchantId(qrCodeData.getmVisaMerchantId());
        validator.validateMerchantName(qrCodeData.getMerchantName());
        validator.validateMerchantCategoryCode(qrCodeData.getMerchantCategoryCode());
        validator.validateCityName(qrCodeData.getCityName());
        validator.validateCountryCode(qrCodeData.getCountryCode());
        validator.validateCurrencyCode(qrCodeData.getCurrencyCode());
        validator.validateTransactionAmount(qrCodeData.getTransactionAmount());
        // Primary and secondary ids are each checked three separate ways: length, presence and
        // format.
        validator.validatePrimaryIdLength(qrCodeData.getPrimaryId());
        validator.validatePrimaryIdIncluded(qrCodeData.getPrimaryId());
        validator.validatePrimaryIdFormat(qrCodeData.getPrimaryId());
        validator.validateSecondaryIdLength(qrCodeData.getSecondaryId());
        validator.validateSecondaryIdIncluded(qrCodeData.getSecondaryId());
        validator.validateSecondaryIdFormat(qrCodeData.getSecondaryId());
        validator.validateTipAndFeeIndicator(qrCodeData.getTipAndFeeIndicator());
        validator.validateTipAndFeeFieldsAbsent(
                qrCodeData.getTipAndFeeIndicator(),
                qrCodeData.getConvenienceFeeAmount(),
                qrCodeData.getConvenienceFeePercentage());
        validator.validateTipAndFeeIndicatorIncluded(qrCodeData.getTipAndFeeIndicator());
        // The flag is read from the validator only after the tip-and-fee calls above, so those
        // calls must stay before this test.
        if (!validator.tipAndFeeFieldsIncluded) {
            validator.validateTipAndFeeIndicatorMatch(
                    qrCodeData.getTipAndFeeIndicator(),
                    qrCodeData.getConvenienceFeeAmount(),
                    qrCodeData.getConvenienceFeePercentage());

            // Fee amount and percentage checks are skipped once an indicator mismatch is in the
            // errors list, so no fee checks follow a recorded mismatch.
            if (!validator.errors.contains(QrError.TIP_AND_FEE_INDICATOR_VALUE_DO_NOT_MATCH)) {
                validator.validateConvenienceFeeAmountLength(qrCodeData.getConvenienceFeeAmount());
                validator.validateConvenienceFeeAmountValue(qrCodeData.getTipAndFeeIndicator(), qrCodeData.getConvenienceFeeAmount());
                validator.validateConvenienceFeeAmountFormat(qrCodeData.getConvenienceFeeAmount());
                validator.validateConvenienceFeeAmountIncluded(qrCodeData.getConvenienceFeeAmount());
                validator.validateConvenienceFeePercentageLength(qrCodeData.getConvenienceFeePercentage());
                validator.validateConvenienceFeePercentageValue(qrCodeData.getTipAndFeeIndicator(), qrCodeData.getConvenienceFeePercentage());
                validator.validateConvenienceFeePercentageFormat(qrCodeData.getConvenienceFeePercentage());
                validator.validateConvenienceFeePercentageIncluded(qrCodeData.getConvenienceFeePercentage());
            }
        }

        return validator.errors;
    }

}
