package com.pelvinex.mvisa;

import com.pelvinex.mvisa.tlvparser.QrCodeData;

import java.util.List;

/**
 * Runs every field check on one QrFieldValidator and reports what it collected.
 */
public class QrCodeValidator {

    /**
     * Created once per instance and reused by every validate call.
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
        validator.validatePrimaryIdMaxLength(qrCodeData.getPrimaryId());
        validator.validatePrimaryIdPresence(qrCodeData.getPrimaryId());
        validator.validatePrimaryId(qrCodeData.getPrimaryId());
        validator.validateSecondaryIdLength(qrCodeData.getSecondaryId());
        validator.validateSecondaryId(qrCodeData.getSecondaryId());
        validator.validateSecondaryIdFormat(qrCodeData.getSecondaryId());
        validator.validateTipAndFeeIndicator(qrCodeData.getTipAndFeeIndicator());
        // Must run before the conflict flag is read below.
        validator.validateAmountPercentageExclusive(
                qrCodeData.getTipAndFeeIndicator(),
                qrCodeData.getConvenienceFeeAmount(),
                qrCodeData.getConvenienceFeePercentage());
        validator.validateTipIndicatorPresence(qrCodeData.getTipAndFeeIndicator());
        // When an amount-percentage conflict is flagged, none of the fee value, length, format or
        // presence checks run.
        if (!validator.amountPercentageConflict) {
            validator.validateTipIndicatorValueMatch(
                    qrCodeData.getTipAndFeeIndicator(),
                    qrCodeData.getConvenienceFeeAmount(),
                    qrCodeData.getConvenienceFeePercentage());

            // A tip-and-fee indicator mismatch suppresses the detailed fee checks, so only the
            // mismatch is reported for those fields.
            if (!validator.errors.contains(QrError.TIP_AND_FEE_INDICATOR_VALUE_DO_NOT_MATCH)) {
                validator.validateConvenienceFeeAmountLength(qrCodeData.getConvenienceFeeAmount());
                validator.validateConvenienceFeeAmountFormat(qrCodeData.getTipAndFeeIndicator(), qrCodeData.getConvenienceFeeAmount());
                validator.validateConvenienceFeeAmountValue(qrCodeData.getConvenienceFeeAmount());
                validator.validateConvenienceFeeAmountPresence(qrCodeData.getConvenienceFeeAmount());
                validator.validateConvenienceFeePercentageLength(qrCodeData.getConvenienceFeePercentage());
                validator.validateConvenienceFeePercentageRange(qrCodeData.getTipAndFeeIndicator(), qrCodeData.getConvenienceFeePercentage());
                validator.validateConvenienceFeePercentageValue(qrCodeData.getConvenienceFeePercentage());
                validator.validateConvenienceFeePercentagePresence(qrCodeData.getConvenienceFeePercentage());
            }
        }

        // This is the validator's own list, returned directly rather than copied.
        return validator.errors;
    }

}
