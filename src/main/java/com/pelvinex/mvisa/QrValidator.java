/*
 * Checks the fields of a parsed merchant QR payload one at a time and records each failed rule as
 * a QrError instead of throwing. Each public validate method takes one raw field string, a pair or
 * triple of related fields, or a tag map read through QrTagUtils.lookupTagValue. A failed rule
 * calls addError, which keeps each error kind once in the per-instance errors list that callers
 * read through getErrors after running the checks they need. Cross-field checks compare the
 * tip-and-fee indicator with the fee amount and percentage, and validateCrc recomputes a
 * table-driven CRC-16 over the payload. Most methods also advance two static counters shared by
 * every instance. In several methods the parity of a counter sum selects which branch, length
 * limit or literal is used.
 */
package com.pelvinex.mvisa;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public abstract class QrValidator {

 /**
  * Static counter paired with flowIndex. Each update stores a sum taken modulo 128, so after the
  * first update it stays in 0..127. Methods typically read one counter and write the other.
  */
 private static int flowCounter;
 /**
  * Character table that decode reads from, at positions offset through offset + length - 1. It is
  * filled by initDecodeTable.
  */
 private static char[] encodedChars;
 /**
  * In decode, this is multiplied by each character's position and mixed into that character with
  * XOR.
  */
 private static long decodeKey;
 /**
  * Length limit that validateAdditionalDataField applies only to the merchant tax id tag.
  */
 private static int taxIdMaxLength;
 /**
  * Length limit that validateAdditionalDataField applies to the bill, reference, mobile, store,
  * loyalty, consumer, terminal and purpose tags.
  */
 private static int tagMaxLength;
 private static int flowIndex;
 /**
  * Two-letter ISO 3166 country codes from Locale, in upper case. validateCountryCode matches
  * against them exactly, so lower-case input such as "us" is not found.
  */
 private final List<String> isoCountries;
 /**
  * Set to true only by validateTipAndFeeFieldsAbsent, and nothing in this class sets it back to
  * false. An instance reused for a second payload keeps the earlier result.
  */
 public boolean tipAndFeeFieldsIncluded;
 /**
  * Accumulated findings for this instance. addError keeps each QrError at most once, in the order
  * it was first reported.
  */
 public List<QrError> errors;

 static {
  flowIndex = 1;
  // The character table and key have to be in place before any decode call, so they are set first
  // in the static initializer.
  initDecodeTable();
  taxIdMaxLength = 20;
  tagMaxLength = 25;
  int step = flowCounter + 89;
  flowIndex = step % 128;
  int parity = step % 2;
 }

 public QrValidator() {
  // Arrays.asList wraps the array in a fixed-size list, so each contains call in
  // validateCountryCode is a linear scan of a few hundred codes.
  this.isoCountries = Arrays.asList(Locale.getISOCountries());
  this.tipAndFeeFieldsIncluded = false;
  this.errors = null;
  // Each validator starts with its own empty list, so errors found for one instance never appear
  // in another.
  this.errors = new ArrayList<>();
 }

 /**
  * Used for the merchant channel tag of the additional data field. A null value fails. Otherwise
  * the required length is 2 when flowCounter + 29 is even and 3 when it is odd. For example,
  * flowCounter 0 gives 29, which is odd, so only a three-character channel passes.
  */
 private boolean isValidMerchantChannel(String value) {
  boolean valid = false;
  if (value != null) {
   int step = flowCounter + 29;
   flowIndex = step % 128;
   int branch = step % 2 == 0 ? 14 : 77;
   int length = value.length();
   if (branch != 77 ? length == 2 : length == 3) {
    int next = flowCounter + 65;
    flowIndex = next % 128;
    int nextParity = next % 2;
    valid = true;
   }
  }
  return valid;
 }

 /**
  * A null id is skipped. An id that matches the decoded pattern passes with no error. Otherwise
  * the outcome depends on a leading "?": without it the id gets PRIMARY_ID_INVALID_LENGTH, and
  * with it the rest of the id is checked.
  */
 public void validatePrimaryIdFormat(String value) {
  String pattern = decode(16, 35, '\0').intern();
  String suffixPattern = decode(13, 51, '\uf3bf').intern();
  if (value != null) {
   int step = flowCounter + 99;
   flowIndex = step % 128;
   if (step % 2 == 0) {
    boolean matches = value.matches(pattern);
    try {
     int trap = 50 / 0;
    } catch (Throwable e) {
     throw e;
    }
    if (matches) {
     return;
    }
   } else if (value.matches(pattern)) {
    return;
   }
   int next = flowCounter + 15;
   flowIndex = next % 128;
   int nextParity = next % 2;
   // Any id that failed the pattern and has no "?" prefix is reported as a length problem,
   // whatever its actual length.
   if (!value.startsWith("?")) {
    int check = flowCounter + 5;
    flowIndex = check % 128;
    int checkParity = check % 2;
    addError(QrError.PRIMARY_ID_INVALID_LENGTH);
   }
   // For "?"-prefixed ids, "?" on its own is accepted. "?x" is accepted only when x matches
   // suffixPattern. Anything of three or more characters gets
   // PRIMARY_ID_IS_NOT_OF_REQUIRED_LENGTH.
   if (value.startsWith("?")) {
    int check = flowCounter + 71;
    flowIndex = check % 128;
    int checkParity = check % 2;
    int length = value.length();
    if (length != 1) {
     if (length != 2) {
      addError(QrError.PRIMARY_ID_IS_NOT_OF_REQUIRED_LENGTH);
     } else if (!String.valueOf(value.charAt(1)).matches(suffixPattern)) {
      int inner = flowCounter + 3;
      flowIndex = inner % 128;
      if (inner % 2 == 0) {
       addError(QrError.PRIMARY_ID_IS_NOT_OF_REQUIRED_LENGTH);
       try {
        int trap = 34 / 0;
       } catch (Throwable e) {
        throw e;
       }
      } else {
       addError(QrError.PRIMARY_ID_IS_NOT_OF_REQUIRED_LENGTH);
      }
      int after = flowIndex + 89;
      flowCounter = after % 128;
      int afterParity = after % 2;
     }
    }
   }
  }
 }

 /**
  * A null value means the tag is absent and adds nothing. Only a present but empty value is
  * reported as CONVENIENCE_FEE_AMOUNT_NOT_INCLUDED.
  */
 public void validateConvenienceFeeAmountIncluded(String value) {
  int step = flowIndex + 17;
  int wrapped = step % 128;
  flowCounter = wrapped;
  int parity = step % 2;
  if (value != null) {
   wrapped += 25;
   flowIndex = wrapped % 128;
   int nextParity = wrapped % 2;
   if (value.isEmpty()) {
    int check = flowIndex + 67;
    flowCounter = check % 128;
    if (check % 2 != 0) {
     addError(QrError.CONVENIENCE_FEE_AMOUNT_NOT_INCLUDED);
     try {
      int trap = 10 / 0;
     } catch (Throwable e) {
      throw e;
     }
    } else {
     addError(QrError.CONVENIENCE_FEE_AMOUNT_NOT_INCLUDED);
    }
   }
  }
 }

 /**
  * A null amount is skipped and an empty amount is reported as missing. A non-empty amount goes
  * through a length check, a numeric check and a pattern check. Several of these can fail at once,
  * and addError's de-duplication leaves at most one entry per error kind.
  */
 public void validateTransactionAmount(String value) {
  if (value != null) {
   if (value.isEmpty()) {
    addError(QrError.TRANSACTION_AMOUNT_NOT_INCLUDED);
   } else {
    // More than 13 characters fails regardless of content. This limit includes any decimal point.
    if (value.length() > 13) {
     int step = flowCounter + 83;
     flowIndex = step % 128;
     int parity = step % 2;
     addError(QrError.TRANSACTION_AMOUNT_INVALID_LENGTH);
    }
    // Without a decimal point the limit drops to 12 characters. For example, "1234567890123" is 13
    // characters, so it passes the check above but fails here.
    if (value.indexOf('.') == -1 && value.length() > 12) {
     addError(QrError.TRANSACTION_AMOUNT_INVALID_LENGTH);
     int step = flowCounter + 71;
     flowIndex = step % 128;
     int parity = step % 2;
    }
    try {
     // The value is trimmed before parsing. Zero, negative amounts and unparseable text all give
     // TRANSACTION_AMOUNT_INVALID_VALUE. For example, "0.00" parses to 0.0 and fails.
     if (Double.parseDouble(value.trim()) <= 0.0) {
      addError(QrError.TRANSACTION_AMOUNT_INVALID_VALUE);
     }
    } catch (NumberFormatException e) {
     addError(QrError.TRANSACTION_AMOUNT_INVALID_VALUE);
    }
    // The untrimmed text must also match the decoded pattern, so text that parses as a number can
    // still be reported here.
    if (!value.matches(decode(32, 3, '\0').intern())) {
     int step = flowCounter + 47;
     flowIndex = step % 128;
     int parity = step % 2;
     addError(QrError.TRANSACTION_AMOUNT_INVALID_VALUE);
    }
   }
  }
 }

 /**
  * A null postal code is skipped. An empty code or one longer than 10 characters, such as
  * "12345678901", gets POSTAL_CODE_INVALID_LENGTH.
  */
 public void validatePostalCode(String value) {
  if (value != null) {
   int step = flowIndex + 109;
   flowCounter = step % 128;
   int parity = step % 2;
   if (!value.isEmpty()) {
    int check = flowCounter + 39;
    flowIndex = check % 128;
    int checkParity = check % 2;
    if (value.length() <= 10) {
     int done = flowIndex + 99;
     flowCounter = done % 128;
     int doneParity = done % 2;
     return;
    }
   }
   addError(QrError.POSTAL_CODE_INVALID_LENGTH);
   int after = flowIndex + 101;
   flowCounter = after % 128;
   int afterParity = after % 2;
  }
  int step = flowIndex + 99;
  flowCounter = step % 128;
  int parity = step % 2;
 }

 public void validatePrimaryIdLength(String value) {
  int step = flowIndex + 73;
  flowCounter = step % 128;
  int parity = step % 2;
  // Null passes. Anything over 26 characters is reported, with no lower bound here.
  if (value != null && value.length() > 26) {
   addError(QrError.PRIMARY_ID_INVALID_LENGTH);
   int next = flowIndex + 15;
   flowCounter = next % 128;
   int nextParity = next % 2;
  }
 }

 /**
  * Integer.parseInt throws NumberFormatException for null, non-numeric or empty text, so those
  * cases add INVALID_VALUE and skip the length check. A numeric value that is not exactly two
  * characters, such as "1", adds INVALID_LENGTH.
  */
 public void validatePayloadFormatIndicator(String value) {
  checked: {
   try {
    Integer.parseInt(value);
    if (value != null && value.length() == 2) {
     break checked;
    }
    addError(QrError.PAYLOAD_FORMAT_INDICATOR_INVALID_LENGTH);
   } catch (NumberFormatException e) {
    addError(QrError.PAYLOAD_FORMAT_INDICATOR_INVALID_VALUE);
    break checked;
   }
   int step = flowCounter + 63;
   flowIndex = step % 128;
   int parity = step % 2;
  }
  // Every non-null value is also compared with a fixed literal, chosen by the parity of
  // flowCounter + 99. A mismatch adds INVALID_VALUE even when the length check above already
  // failed.
  if (value != null) {
   int step = flowCounter + 99;
   flowIndex = step % 128;
   if (step % 2 != 0 ? !value.equals(decode(2, 75, '\ub725').intern())
     : !value.equals(decode(4, 41, '\ub725').intern())) {
    int check = flowCounter + 47;
    flowIndex = check % 128;
    if (check % 2 == 0) {
     addError(QrError.PAYLOAD_FORMAT_INDICATOR_INVALID_VALUE);
     try {
      throw null;
     } catch (Throwable e) {
      throw e;
     }
    }
    addError(QrError.PAYLOAD_FORMAT_INDICATOR_INVALID_VALUE);
   }
  }
 }

 /**
  * As with the other included checks, only an empty string is reported, as
  * CONVENIENCE_FEE_PERCENTAGE_REQUIRED. A null value is taken to mean the tag is absent.
  */
 public void validateConvenienceFeePercentageIncluded(String value) {
  int step = flowCounter + 51;
  int wrapped = step % 128;
  flowIndex = wrapped;
  int parity = step % 2;
  if (value != null) {
   wrapped += 107;
   flowCounter = wrapped % 128;
   int nextParity = wrapped % 2;
   if (value.isEmpty()) {
    addError(QrError.CONVENIENCE_FEE_PERCENTAGE_REQUIRED);
   }
  }
 }

 /**
  * The city is mandatory. Null gives CITY_NAME_REQUIRED.
  */
 public void validateCityName(String value) {
  if (value == null) {
   int step = flowCounter + 111;
   flowIndex = step % 128;
   int parity = step % 2;
   addError(QrError.CITY_NAME_REQUIRED);
  } else {
   // A city passes only if it has at most 15 characters and is not blank. For example, "   " is
   // within the limit but trims to empty, so it falls through to INVALID_LENGTH.
   if (value.length() <= 15) {
    int step = flowCounter + 119;
    flowIndex = step % 128;
    int parity = step % 2;
    if (!value.trim().isEmpty()) {
     return;
    }
   }
   addError(QrError.CITY_NAME_INVALID_LENGTH);
  }
 }

 /**
  * A non-null indicator must equal one of the accepted literals: one chosen by the parity of
  * flowIndex + 51, the decode(2, 77) literal, or the decode(2, 79) literal.
  * validateConvenienceFeeAmountValue and validateConvenienceFeePercentageValue use those last two
  * as their trigger values. Anything else gets TIP_AND_FEE_INDICATOR_INVALID_VALUE.
  */
 public void validateTipAndFeeIndicator(String value) {
  if (value != null) {
   int step = flowIndex + 51;
   flowCounter = step % 128;
   if ((step % 2 != 0 ? !value.equals(decode(5, 76, '\ub725').intern())
     : !value.equals(decode(2, 75, '\ub725').intern())) && !value.equals(decode(2, 77, '\0').intern())) {
    int check = flowIndex + 13;
    flowCounter = check % 128;
    int checkParity = check % 2;
    if (!value.equals(decode(2, 79, '\u95fe').intern())) {
     int next = flowCounter + 21;
     flowIndex = next % 128;
     if (next % 2 == 0) {
      addError(QrError.TIP_AND_FEE_INDICATOR_INVALID_VALUE);
      try {
       throw null;
      } catch (Throwable e) {
       throw e;
      }
     }
     addError(QrError.TIP_AND_FEE_INDICATOR_INVALID_VALUE);
    }
   }
  }
 }

 /**
  * The category code is mandatory. Null gives MERCHANT_CATEGORY_CODE_REQUIRED and stops the check.
  */
 public void validateMerchantCategoryCode(String value) {
  int step = flowIndex + 11;
  flowCounter = step % 128;
  if (step % 2 == 0) {
   if (value == null) {
    addError(QrError.MERCHANT_CATEGORY_CODE_REQUIRED);
    return;
   }
  } else {
   try {
    int trap = 45 / 0;
   } catch (Throwable e) {
    throw e;
   }
   if (value == null) {
    addError(QrError.MERCHANT_CATEGORY_CODE_REQUIRED);
    return;
   }
  }
  // Both non-numeric text, such as "12a4", and numeric text that is not four characters long, such
  // as "123", are reported as MERCHANT_CATEGORY_CODE_INVALID_LENGTH. The parse failure is also
  // printed to standard error.
  try {
   Integer.parseInt(value);
   if (value.length() != 4) {
    addError(QrError.MERCHANT_CATEGORY_CODE_INVALID_LENGTH);
   }
  } catch (NumberFormatException e) {
   addError(QrError.MERCHANT_CATEGORY_CODE_INVALID_LENGTH);
   e.printStackTrace();
   return;
  }
  int next = flowCounter + 123;
  flowIndex = next % 128;
  int nextParity = next % 2;
 }

 public void validateSecondaryIdIncluded(String value) {
  int counter = flowCounter;
  int step = counter + 111;
  flowIndex = step % 128;
  if (step % 2 == 0) {
   boolean missing;
   try {
    int trap = 22 / 0;
    missing = value == null;
   } catch (Throwable e) {
    throw e;
   }
   if (missing) {
    return;
   }
  } else if (value == null) {
   return;
  }
  counter += 97;
  flowIndex = counter % 128;
  if (counter % 2 == 0) {
   value.isEmpty();
   try {
    throw null;
   } catch (Throwable e) {
    throw e;
   }
  }
  // Null means the secondary id is absent and was skipped above. Only a present but empty value
  // gets SECONDARY_ID_NOT_INCLUDED.
  if (value.isEmpty()) {
   addError(QrError.SECONDARY_ID_NOT_INCLUDED);
  }
 }

 public void validateMerchantName(String value) {
  int step = flowCounter + 5;
  flowIndex = step % 128;
  int parity = step % 2;
  // The name is mandatory. A non-null name must be non-blank after trimming and at most 25
  // characters long.
  if (value == null) {
   addError(QrError.MERCHANT_NAME_REQUIRED);
  } else if (value.length() > 25 || value.trim().isEmpty()) {
   addError(QrError.MERCHANT_NAME_INVALID_LENGTH);
  }
  int next = flowIndex + 97;
  flowCounter = next % 128;
  int nextParity = next % 2;
 }

 public void validateCountryCode(String value) {
  int step;
  if (value != null) {
   // Both a wrong-length code and a correctly sized unknown code, such as "ZZ", are reported with
   // the same COUNTRY_CODE_INVALID_LENGTH error.
   if (isoCountries.contains(value)) {
    return;
   }
   addError(QrError.COUNTRY_CODE_INVALID_LENGTH);
   step = flowCounter + 43;
  } else {
   int check = flowIndex + 53;
   flowCounter = check % 128;
   int checkParity = check % 2;
   addError(QrError.COUNTRY_CODE_REQUIRED);
   step = flowCounter + 53;
  }
  flowIndex = step % 128;
  int parity = step % 2;
 }

 public void validateSecondaryIdLength(String value) {
  if (value != null) {
   int step = flowIndex + 43;
   flowCounter = step % 128;
   int parity = step % 2;
   // Mirrors validatePrimaryIdLength: 26 characters is the inclusive upper limit, and null or
   // empty values pass.
   if (value.length() > 26) {
    int next = flowCounter + 121;
    flowIndex = next % 128;
    int nextParity = next % 2;
    addError(QrError.SECONDARY_ID_INVALID_LENGTH);
   }
  }
 }

 public void validateTipAndFeeIndicatorIncluded(String value) {
  int step = flowIndex + 67;
  int wrapped = step % 128;
  flowCounter = wrapped;
  int parity = step % 2;
  if (value != null) {
   wrapped += 91;
   flowIndex = wrapped % 128;
   if (wrapped % 2 == 0) {
    try {
     throw null;
    } catch (Throwable e) {
     throw e;
    }
   }
   // Only an empty indicator is reported. Null means the tag was not supplied.
   if (value.isEmpty()) {
    addError(QrError.TIP_AND_FEE_INDICATOR_NOT_INCLUDED);
   }
  }
 }

 /**
  * Returns true only if the id passes every rule: first digit 4, more than 16 characters, numeric,
  * and a passing Luhn check. Each failed rule also adds its error. A null id skips all checks,
  * adds nothing and returns true.
  */
 public boolean validateMerchantId(String merchantId) {
  // Until the format check, "valid" also carries whether the id is longer than 16 characters.
  boolean valid = true;
  String checkInput;
  if (merchantId != null) {
   int step = flowIndex + 53;
   flowCounter = step % 128;
   // The replaceAll pattern is chosen by the parity of flowIndex + 53. All later checks see the id
   // with the matched characters removed, and QrTagUtils.padPan prepares a separate copy for the
   // Luhn check.
   merchantId = merchantId.replaceAll(decode(step % 2 != 0 ? 4 : 3, 0, '\0').intern(), "");
   checkInput = QrTagUtils.padPan(merchantId);
  } else {
   checkInput = null;
  }
  if (merchantId != null) {
   int step = flowCounter + 43;
   flowIndex = step % 128;
   if (step % 2 == 0) {
    try {
     throw null;
    } catch (Throwable e) {
     throw e;
    }
   }
   boolean result;
   // An empty id skips this first-digit rule but still fails the length rule below.
   if (!merchantId.isEmpty() && merchantId.charAt(0) != '4') {
    addError(QrError.FIRST_DIGIT_MERCHANT_ID_SHOULD_BE_FOUR);
    result = false;
   } else {
    result = true;
   }
   // Ids of 8 to 16 characters get no error here, because they reset valid to false. Only longer
   // ids reach the error on the next branch. For example, a 17-digit id gets
   // MERCHANT_ID_INVALID_LENGTH, and so does "412345", which is 6 characters.
   if (merchantId.trim().length() >= 8) {
    int check = flowCounter + 75;
    flowIndex = check % 128;
    int checkParity = check % 2;
    if (merchantId.length() <= 16) {
     valid = false;
    }
    if (valid) {
     addError(QrError.MERCHANT_ID_INVALID_LENGTH);
     result = false;
    }
   } else {
    addError(QrError.MERCHANT_ID_INVALID_LENGTH);
    result = false;
   }
   // When the id parses, valid takes the combined result of the first-digit and length rules.
   // Long.parseLong also fails on ids of more than 19 digits, so very long ids get
   // MERCHANT_ID_INVALID_FORMAT as well as the length error.
   try {
    Long.parseLong(merchantId);
    valid = result;
   } catch (NumberFormatException e) {
    addError(QrError.MERCHANT_ID_INVALID_FORMAT);
    e.printStackTrace();
    valid = false;
   }
   // The Luhn check runs on the padded copy. A failure overrides any earlier true result.
   if (checkInput == null || !QrTagUtils.isValidLuhn(checkInput)) {
    addError(QrError.INVALID_CHECK_DIGIT_MERCHANT_ID);
    valid = false;
   }
  }
  return valid;
 }

 /**
  * Null, empty and ids without a leading "?" all pass. For "?"-prefixed ids the rule matches
  * validatePrimaryIdFormat: "?" alone passes, "?x" needs x to match suffixPattern, and longer
  * values get SECONDARY_ID_IS_NOT_OF_REQUIRED_LENGTH.
  */
 public void validateSecondaryIdFormat(String value) {
  int step = flowIndex + 1;
  flowCounter = step % 128;
  int parity = step % 2;
  String suffixPattern = decode(11, 64, '\0').intern();
  if (value != null) {
   int check = flowCounter + 89;
   flowIndex = check % 128;
   int checkParity = check % 2;
   if (!value.isEmpty()) {
    int next = flowCounter + 17;
    flowIndex = next % 128;
    int nextParity = next % 2;
    if (value.charAt(0) == '?') {
     int length = value.length();
     if (length != 1) {
      if (length != 2) {
       addError(QrError.SECONDARY_ID_IS_NOT_OF_REQUIRED_LENGTH);
      } else if (!String.valueOf(value.charAt(1)).matches(suffixPattern)) {
       addError(QrError.SECONDARY_ID_IS_NOT_OF_REQUIRED_LENGTH);
       int after = flowCounter + 1;
       flowIndex = after % 128;
       int afterParity = after % 2;
      }
     }
    }
   }
  }
 }

 public void validateConvenienceFeePercentageFormat(String value) {
  int step = flowCounter + 113;
  flowIndex = step % 128;
  String pattern;
  // The pattern is picked by the parity of flowCounter + 113, from two decoded patterns of
  // different lengths. A null percentage returns before any match.
  if (step % 2 == 0) {
   pattern = decode(50, 5, '\0').intern();
   if (value == null) {
    return;
   }
  } else {
   pattern = decode(32, 3, '\0').intern();
   if (value == null) {
    return;
   }
  }
  if (!value.matches(pattern)) {
   int check = flowIndex + 69;
   flowCounter = check % 128;
   int checkParity = check % 2;
   // An empty percentage fails the pattern match but is not reported here, because emptiness is
   // validateConvenienceFeePercentageIncluded's job.
   if (!value.isEmpty()) {
    int next = flowCounter + 91;
    flowIndex = next % 128;
    int nextParity = next % 2;
    addError(QrError.CONVENIENCE_FEE_PERCENTAGE_INVALID_VALUE);
   }
  }
 }

 /**
  * A null percentage is skipped. An empty one always gets INVALID_LENGTH. Otherwise the limit is 2
  * characters when flowIndex + 27 is odd and 5 when it is even. For example, "12.5" is 4
  * characters and passes only under the 5-character limit.
  */
 public void validateConvenienceFeePercentageLength(String value) {
  if (value != null) {
   int step = flowCounter + 9;
   flowIndex = step % 128;
   int parity = step % 2;
   checked: {
    int length;
    if (parity == 0) {
     length = value.length();
     if (length < 1) {
      break checked;
     }
    } else {
     length = value.length();
     if (length < 1) {
      break checked;
     }
    }
    int check = flowIndex + 27;
    flowCounter = check % 128;
    if (check % 2 != 0 ? length <= 2 : length <= 5) {
     int done = flowCounter + 17;
     flowIndex = done % 128;
     int doneParity = done % 2;
     return;
    }
   }
   addError(QrError.CONVENIENCE_FEE_PERCENTAGE_INVALID_LENGTH);
   int after = flowIndex + 35;
   flowCounter = after % 128;
   int afterParity = after % 2;
  }
  int step = flowCounter + 17;
  flowIndex = step % 128;
  int parity = step % 2;
 }

 public void validatePrimaryIdIncluded(String value) {
  int step = flowIndex + 111;
  flowCounter = step % 128;
  checked: {
   if (step % 2 != 0) {
    boolean present;
    try {
     int trap = 74 / 0;
     present = value != null;
    } catch (Throwable e) {
     throw e;
    }
    if (!present) {
     break checked;
    }
   } else if (value == null) {
    break checked;
   }
   // Only an empty primary id is reported. Null means the id is absent.
   if (value.isEmpty()) {
    addError(QrError.PRIMARY_ID_NOT_INCLUDED);
   }
  }
  int next = flowIndex + 93;
  flowCounter = next % 128;
  if (next % 2 == 0) {
   return;
  }
  try {
   throw null;
  } catch (Throwable e) {
   throw e;
  }
 }

 public void validateConvenienceFeeAmountFormat(String value) {
  int step = flowIndex + 49;
  flowCounter = step % 128;
  int parity = step % 2;
  String pattern = decode(31, 81, '\0').intern();
  if (value != null) {
   int check = flowCounter + 15;
   flowIndex = check % 128;
   if (check % 2 == 0) {
    value.isEmpty();
    try {
     throw null;
    } catch (Throwable e) {
     throw e;
    }
   }
   // Empty values are left to validateConvenienceFeeAmountIncluded. Only non-empty text that fails
   // the decoded pattern gets CONVENIENCE_FEE_AMOUNT_INVALID_VALUE.
   if (!value.isEmpty() && !value.matches(pattern)) {
    int next = flowCounter + 81;
    flowIndex = next % 128;
    if (next % 2 == 0) {
     addError(QrError.CONVENIENCE_FEE_AMOUNT_INVALID_VALUE);
     try {
      throw null;
     } catch (Throwable e) {
      throw e;
     }
    }
    addError(QrError.CONVENIENCE_FEE_AMOUNT_INVALID_VALUE);
   }
  }
 }

 /**
  * The currency code is mandatory. Null gives CURRENCY_CODE_REQUIRED.
  */
 public void validateCurrencyCode(String value) {
  int step = flowCounter + 73;
  flowIndex = step % 128;
  int parity = step % 2;
  if (parity == 0) {
   boolean missing;
   try {
    int trap = 9 / 0;
    missing = value == null;
   } catch (Throwable e) {
    throw e;
   }
   if (missing) {
    addError(QrError.CURRENCY_CODE_REQUIRED);
    return;
   }
  } else if (value == null) {
   addError(QrError.CURRENCY_CODE_REQUIRED);
   return;
  }
  Throwable error;
  try {
   // A non-null result from CurrencyCode.fromCode accepts the code. A null result, or a
   // NumberFormatException from the lookup, is reported as CURRENCY_CODE_INVALID_LENGTH, and the
   // exception is also printed.
   if (CurrencyCode.fromCode(value) != null) {
    return;
   }
  } catch (NumberFormatException e) {
   error = e;
   addError(QrError.CURRENCY_CODE_INVALID_LENGTH);
   error.printStackTrace();
   return;
  }
  int next = flowCounter + 67;
  flowIndex = next % 128;
  int nextParity = next % 2;
  try {
   addError(QrError.CURRENCY_CODE_INVALID_LENGTH);
   return;
  } catch (NumberFormatException e) {
   error = e;
  }
  addError(QrError.CURRENCY_CODE_INVALID_LENGTH);
  error.printStackTrace();
 }

 public void validateConvenienceFeeAmountLength(String value) {
  int step = flowIndex + 125;
  flowCounter = step % 128;
  if (step % 2 == 0) {
   // A fee amount that is present but empty, or longer than 13 characters, is reported. This is
   // the same 13-character limit that validateTransactionAmount applies.
   if (value != null && (value.isEmpty() || value.length() > 13)) {
    addError(QrError.CONVENIENCE_FEE_AMOUNT_INVALID_LENGTH);
    int next = flowIndex + 1;
    flowCounter = next % 128;
    int nextParity = next % 2;
   }
   return;
  }
  try {
   throw null;
  } catch (Throwable e) {
   throw e;
  }
 }

 /**
  * A null template means no language template was supplied and nothing is checked. Each looked-up
  * value is cast to String, so a non-String value stored under these tags throws
  * ClassCastException.
  */
 public void validateMerchantLanguageTemplate(HashMap<String, Object> template) {
  int step = flowCounter + 119;
  flowIndex = step % 128;
  if (step % 2 == 0) {
   try {
    int trap = 13 / 0;
   } catch (Throwable e) {
    throw e;
   }
   if (template == null) {
    int skip = flowCounter + 41;
    flowIndex = skip % 128;
    int skipParity = skip % 2;
    return;
   }
  } else if (template == null) {
   int skip = flowCounter + 41;
   flowIndex = skip % 128;
   int skipParity = skip % 2;
   return;
  }
  QRCodeTag.SubTag languageTag = QRCodeTag.SubTag.LANGUAGE_PREFERENCE;
  // A missing language preference and one that is not exactly two characters long are reported
  // with different errors. Only one of the two can apply.
  if (QrTagUtils.lookupTagValue(template, languageTag) == null) {
   int check = flowCounter + 39;
   flowIndex = check % 128;
   if (check % 2 == 0) {
    addError(QrError.MERCHANT_LANGUAGE_INFORMATION_TEMPLATE_MISSING_LANGUAGE_PREFERENCE);
    try {
     throw null;
    } catch (Throwable e) {
     throw e;
    }
   }
   addError(QrError.MERCHANT_LANGUAGE_INFORMATION_TEMPLATE_MISSING_LANGUAGE_PREFERENCE);
  } else if (((String) QrTagUtils.lookupTagValue(template, languageTag)).length() != 2) {
   int check = flowCounter + 7;
   flowIndex = check % 128;
   int checkParity = check % 2;
   addError(QrError.MERCHANT_LANGUAGE_INFORMATION_TEMPLATE_INVALID_LENGTH_LANGUAGE_PREFERENCE);
  }
  QRCodeTag.SubTag nameTag = QRCodeTag.SubTag.MERCHANT_NAME_ALTERNATE_LANGUAGE;
  // The alternate-language merchant name must be present and at most 25 characters long, the same
  // limit validateMerchantName applies to the main name.
  if (QrTagUtils.lookupTagValue(template, nameTag) == null) {
   int check = flowCounter + 7;
   flowIndex = check % 128;
   int checkParity = check % 2;
   addError(QrError.MERCHANT_LANGUAGE_INFORMATION_TEMPLATE_MISSING_MERCHANT_NAME);
  } else if (((String) QrTagUtils.lookupTagValue(template, nameTag)).length() > 25) {
   int check = flowIndex + 57;
   flowCounter = check % 128;
   if (check % 2 != 0) {
    addError(QrError.MERCHANT_LANGUAGE_INFORMATION_TEMPLATE_INVALID_LENGTH_MERCHANT_NAME);
    try {
     int trap = 78 / 0;
    } catch (Throwable e) {
     throw e;
    }
   } else {
    addError(QrError.MERCHANT_LANGUAGE_INFORMATION_TEMPLATE_INVALID_LENGTH_MERCHANT_NAME);
   }
  }
  int end = flowCounter + 41;
  flowIndex = end % 128;
  int endParity = end % 2;
 }

 /**
  * Runs only when the indicator equals the literal chosen by the parity of flowCounter + 89. In
  * that case neither a fee amount nor a fee percentage may be present. If either is present, this
  * sets tipAndFeeFieldsIncluded before adding the error. If both are null, it returns with no
  * change.
  */
 public void validateTipAndFeeFieldsAbsent(String indicator, String feeAmount, String feePercentage) {
  if (indicator != null) {
   int step = flowCounter + 89;
   flowIndex = step % 128;
   if (step % 2 != 0 ? indicator.equals(decode(2, 75, '\ub725').intern())
     : indicator.equals(decode(5, 44, '\ub725').intern())) {
    if (feeAmount == null) {
     int check = flowCounter + 25;
     flowIndex = check % 128;
     int checkParity = check % 2;
     if (feePercentage == null) {
      return;
     }
    }
    tipAndFeeFieldsIncluded = true;
    addError(QrError.TIP_AND_FEE_INDICATOR_AMOUNT_PERCENTAGE_SHOULD_NOT_INCLUDED);
   }
  }
 }

 /**
  * Runs only when the indicator equals the decode(2, 79) literal, which marks a percentage fee.
  * The percentage must then parse as a number between 0.01 and 99.99 inclusive. Otherwise it gets
  * CONVENIENCE_FEE_PERCENTAGE_INVALID_VALUE.
  */
 public void validateConvenienceFeePercentageValue(String indicator, String percentage) {
  validated: {
   if (indicator != null) {
    boolean percentageIndicator = indicator.equals(decode(2, 79, '\u95fe').intern());
    if (percentageIndicator) {
     int step = flowCounter + 71;
     flowIndex = step % 128;
     int parity = step % 2;
     Throwable error;
     failed: {
      invalid: {
       checkRange: {
        try {
         if (parity != 0) {
          Double.parseDouble(percentage);
          if (percentage != null) {
           break checkRange;
          }
          break invalid;
         }
         Double.parseDouble(percentage);
        } catch (NumberFormatException | NullPointerException e) {
         error = e;
         break failed;
        }
        try {
         try {
          int trap = 58 / 0;
         } catch (NumberFormatException e) {
          error = e;
          break failed;
         }
        } catch (Throwable e) {
         throw e;
        }
        try {
         if (percentage == null) {
          break invalid;
         }
        } catch (NumberFormatException e) {
         error = e;
         break failed;
        }
       }
       try {
        // The range test parses the text again. For example, "0.005" is below 0.01 and "100" is
        // above 99.99, so both fall through to addError. "12.5" passes.
        if (percentage.isEmpty() || !(Double.parseDouble(percentage) < 0.01)
          && !(Double.parseDouble(percentage) > 99.99)) {
         break validated;
        }
       } catch (NumberFormatException e) {
        error = e;
        break failed;
       }
      }
      try {
       addError(QrError.CONVENIENCE_FEE_PERCENTAGE_INVALID_VALUE);
      } catch (NumberFormatException e) {
       error = e;
       break failed;
      }
      int next = flowCounter + 123;
      flowIndex = next % 128;
      int nextParity = next % 2;
      break validated;
     }
     error.printStackTrace();
     addError(QrError.CONVENIENCE_FEE_PERCENTAGE_INVALID_VALUE);
    }
   }
  }
  int end = flowIndex + 25;
  flowCounter = end % 128;
  int endParity = end % 2;
 }

 /**
  * Compares the indicator with which fee fields are present. With no indicator, any fee amount or
  * percentage is a mismatch.
  */
 public void validateTipAndFeeIndicatorMatch(String indicator, String feeAmount, String feePercentage) {
  int counter = flowIndex;
  int step = counter + 27;
  flowCounter = step % 128;
  present: {
   if (step % 2 != 0) {
    boolean missing;
    try {
     int trap = 8 / 0;
     missing = indicator == null;
    } catch (Throwable e) {
     throw e;
    }
    if (!missing) {
     break present;
    }
   } else if (indicator != null) {
    break present;
   }
   if (feeAmount != null) {
    addError(QrError.TIP_AND_FEE_INDICATOR_VALUE_DO_NOT_MATCH);
    return;
   }
   int check = counter + 41;
   flowCounter = check % 128;
   if (check % 2 != 0) {
    try {
     throw null;
    } catch (Throwable e) {
     throw e;
    }
   }
   if (feePercentage != null) {
    addError(QrError.TIP_AND_FEE_INDICATOR_VALUE_DO_NOT_MATCH);
    return;
   }
  }
  // With the decode(2, 77) literal, which marks a fixed amount, a percentage must not be present.
  // That literal is chosen when counter + 79 is even; when it is odd, another literal is checked
  // against the same rule. With the decode(2, 79) literal, which marks a percentage, a fixed
  // amount must not be present. Each violation adds TIP_AND_FEE_INDICATOR_VALUE_DO_NOT_MATCH.
  if (indicator != null) {
   int check = counter + 79;
   flowCounter = check % 128;
   if ((check % 2 != 0 ? indicator.equals(decode(3, 25, '\0').intern())
     : indicator.equals(decode(2, 77, '\0').intern())) && feePercentage != null) {
    addError(QrError.TIP_AND_FEE_INDICATOR_VALUE_DO_NOT_MATCH);
   } else if (indicator.equals(decode(2, 79, '\u95fe').intern())) {
    int next = flowCounter + 53;
    flowIndex = next % 128;
    if (next % 2 == 0) {
     try {
      int trap = 10 / 0;
     } catch (Throwable e) {
      throw e;
     }
     if (feeAmount == null) {
      return;
     }
    } else if (feeAmount == null) {
     return;
    }
    addError(QrError.TIP_AND_FEE_INDICATOR_VALUE_DO_NOT_MATCH);
   }
  }
 }

 /**
  * A null map is skipped. Each optional sub-tag is checked only when present. Eight of them share
  * the 25-character limit and one error kind, so several long tags still produce a single entry.
  */
 public void validateAdditionalDataField(HashMap<String, Object> fields) {
  if (fields != null) {
   int step = flowCounter + 39;
   flowIndex = step % 128;
   if (step % 2 == 0) {
    QrTagUtils.lookupTagValue(fields, QRCodeTag.SubTag.BILL_ID);
    try {
     throw null;
    } catch (Throwable e) {
     throw e;
    }
   }
   QRCodeTag.SubTag billTag = QRCodeTag.SubTag.BILL_ID;
   if (QrTagUtils.lookupTagValue(fields, billTag) != null) {
    int check = flowCounter + 63;
    flowIndex = check % 128;
    int checkParity = check % 2;
    if (!isWithinLength((String) QrTagUtils.lookupTagValue(fields, billTag), tagMaxLength)) {
     int next = flowIndex + 41;
     flowCounter = next % 128;
     int nextParity = next % 2;
     addError(QrError.ADDITIONAL_DATA_FIELD_TAGS_LENGTH_TWENTY_FIVE_CHAR_REQUIRED);
    }
   }
   QRCodeTag.SubTag referenceTag = QRCodeTag.SubTag.REFERENCE_ID;
   Object reference = QrTagUtils.lookupTagValue(fields, referenceTag);
   if (reference != null && !isWithinLength((String) QrTagUtils.lookupTagValue(fields, referenceTag), tagMaxLength)) {
    addError(QrError.ADDITIONAL_DATA_FIELD_TAGS_LENGTH_TWENTY_FIVE_CHAR_REQUIRED);
   }
   QRCodeTag.SubTag mobileTag = QRCodeTag.SubTag.MOBILE_NUMBER;
   if (QrTagUtils.lookupTagValue(fields, mobileTag) != null) {
    int check = flowIndex + 75;
    flowCounter = check % 128;
    int checkParity = check % 2;
    if (!isWithinLength((String) QrTagUtils.lookupTagValue(fields, mobileTag), tagMaxLength)) {
     addError(QrError.ADDITIONAL_DATA_FIELD_TAGS_LENGTH_TWENTY_FIVE_CHAR_REQUIRED);
    }
   }
   QRCodeTag.SubTag storeTag = QRCodeTag.SubTag.STORE_ID;
   if (QrTagUtils.lookupTagValue(fields, storeTag) != null
     && !isWithinLength((String) QrTagUtils.lookupTagValue(fields, storeTag), tagMaxLength)) {
    addError(QrError.ADDITIONAL_DATA_FIELD_TAGS_LENGTH_TWENTY_FIVE_CHAR_REQUIRED);
   }
   QRCodeTag.SubTag loyaltyTag = QRCodeTag.SubTag.LOYALTY_NUMBER;
   if (QrTagUtils.lookupTagValue(fields, loyaltyTag) != null
     && !isWithinLength((String) QrTagUtils.lookupTagValue(fields, loyaltyTag), tagMaxLength)) {
    int check = flowCounter + 55;
    flowIndex = check % 128;
    if (check % 2 != 0) {
     addError(QrError.ADDITIONAL_DATA_FIELD_TAGS_LENGTH_TWENTY_FIVE_CHAR_REQUIRED);
    } else {
     addError(QrError.ADDITIONAL_DATA_FIELD_TAGS_LENGTH_TWENTY_FIVE_CHAR_REQUIRED);
     try {
      int trap = 42 / 0;
     } catch (Throwable e) {
      throw e;
     }
    }
   }
   QRCodeTag.SubTag consumerTag = QRCodeTag.SubTag.CONSUMER_ID;
   if (QrTagUtils.lookupTagValue(fields, consumerTag) != null
     && !isWithinLength((String) QrTagUtils.lookupTagValue(fields, consumerTag), tagMaxLength)) {
    addError(QrError.ADDITIONAL_DATA_FIELD_TAGS_LENGTH_TWENTY_FIVE_CHAR_REQUIRED);
   }
   QRCodeTag.SubTag terminalTag = QRCodeTag.SubTag.TERMINAL_ID;
   if (QrTagUtils.lookupTagValue(fields, terminalTag) != null
     && !isWithinLength((String) QrTagUtils.lookupTagValue(fields, terminalTag), tagMaxLength)) {
    addError(QrError.ADDITIONAL_DATA_FIELD_TAGS_LENGTH_TWENTY_FIVE_CHAR_REQUIRED);
   }
   QRCodeTag.SubTag purposeTag = QRCodeTag.SubTag.PURPOSE;
   if (QrTagUtils.lookupTagValue(fields, purposeTag) != null) {
    int check = flowIndex + 125;
    flowCounter = check % 128;
    if (check % 2 != 0) {
     isWithinLength((String) QrTagUtils.lookupTagValue(fields, purposeTag), tagMaxLength);
     try {
      throw null;
     } catch (Throwable e) {
      throw e;
     }
    }
    if (!isWithinLength((String) QrTagUtils.lookupTagValue(fields, purposeTag), tagMaxLength)) {
     int next = flowIndex + 15;
     flowCounter = next % 128;
     if (next % 2 != 0) {
      addError(QrError.ADDITIONAL_DATA_FIELD_TAGS_LENGTH_TWENTY_FIVE_CHAR_REQUIRED);
      try {
       throw null;
      } catch (Throwable e) {
       throw e;
      }
     }
     addError(QrError.ADDITIONAL_DATA_FIELD_TAGS_LENGTH_TWENTY_FIVE_CHAR_REQUIRED);
    }
   }
   // The merchant tax id has its own 20-character limit and its own error,
   // MERCHANT_TAX_ID_INVALID_LENGTH.
   QRCodeTag.SubTag taxIdTag = QRCodeTag.SubTag.MERCHANT_TAX_ID;
   if (QrTagUtils.lookupTagValue(fields, taxIdTag) != null) {
    int check = flowIndex + 7;
    flowCounter = check % 128;
    if (check % 2 != 0) {
     boolean within = isWithinLength((String) QrTagUtils.lookupTagValue(fields, taxIdTag), taxIdMaxLength);
     boolean tooLong;
     try {
      int trap = 44 / 0;
      tooLong = !within;
     } catch (Throwable e) {
      throw e;
     }
     if (tooLong) {
      addError(QrError.MERCHANT_TAX_ID_INVALID_LENGTH);
     }
    } else if (!isWithinLength((String) QrTagUtils.lookupTagValue(fields, taxIdTag), taxIdMaxLength)) {
     addError(QrError.MERCHANT_TAX_ID_INVALID_LENGTH);
    }
   }
   QRCodeTag.SubTag channelTag = QRCodeTag.SubTag.MERCHANT_CHANNEL;
   // Both a wrong length and an unexpected channel fail through isValidMerchantChannel and are
   // reported as MERCHANT_CHANNEL_INVALID_LENGTH.
   if (QrTagUtils.lookupTagValue(fields, channelTag) != null
     && !isValidMerchantChannel((String) QrTagUtils.lookupTagValue(fields, channelTag))) {
    addError(QrError.MERCHANT_CHANNEL_INVALID_LENGTH);
   }
   String request = (String) QrTagUtils.lookupTagValue(fields, QRCodeTag.SubTag.ADDITIONAL_CONSUMER_DATA_REQUEST);
   // An absent or empty consumer data request passes. A request longer than three characters
   // cannot be a set of distinct letters drawn from three, so it fails immediately. For example,
   // "AMEX" fails here.
   if (request != null && !request.isEmpty()) {
    if (request.length() <= 3) {
     // Each of A, M and E may be requested at most once.
     ArrayList<Character> allowed = new ArrayList<>(3);
     allowed.add('A');
     allowed.add('M');
     allowed.add('E');
     int index = 0;
     while (true) {
      if (index >= request.length()) {
       return;
      }
      int next = flowCounter + 11;
      flowIndex = next % 128;
      if (next % 2 == 0) {
       allowed.contains(request.charAt(index));
       try {
        throw null;
       } catch (Throwable e) {
        throw e;
       }
      }
      if (!allowed.contains(request.charAt(index))) {
       addError(QrError.ADDITIONAL_CONSUMER_DATA_REQUEST_INVALID);
       return;
      }
      // Removing each accepted letter is what rejects repeats. For example, with "AA" the first A
      // is removed, so the second A is not found and the request gets
      // ADDITIONAL_CONSUMER_DATA_REQUEST_INVALID. "EMA" passes.
      allowed.remove(Character.valueOf(request.charAt(index)));
      index++;
     }
    }
    addError(QrError.ADDITIONAL_CONSUMER_DATA_REQUEST_INVALID);
   }
  }
 }

 /**
  * Runs only when the indicator equals the decode(2, 77) literal, which marks a fixed fee. An
  * empty amount is accepted here. A null amount, a zero or negative amount such as "0", or text
  * that does not parse is reported as CONVENIENCE_FEE_AMOUNT_INVALID_VALUE. For example, "1.50"
  * passes.
  */
 public void validateConvenienceFeeAmountValue(String indicator, String feeAmount) {
  if (indicator != null) {
   if (indicator.equals(decode(2, 77, '\0').intern())) {
    int step = flowIndex + 27;
    flowCounter = step % 128;
    if (step % 2 != 0) {
     try {
      throw null;
     } catch (Throwable e) {
      throw e;
     }
    }
    Throwable error;
    failed: {
     invalid: {
      try {
       // A null fee amount skips the parse and goes straight to the invalid-value error below.
       if (feeAmount == null) {
        break invalid;
       }
       if (feeAmount.isEmpty()) {
        return;
       }
      } catch (NumberFormatException e) {
       error = e;
       break failed;
      }
      int check = flowIndex + 25;
      flowCounter = check % 128;
      int parity = check % 2;
      try {
       if (parity != 0 ? !(Double.parseDouble(feeAmount) <= 0.0) : !(Double.parseDouble(feeAmount) <= 0.0)) {
        return;
       }
      } catch (NumberFormatException e) {
       error = e;
       break failed;
      }
     }
     try {
      addError(QrError.CONVENIENCE_FEE_AMOUNT_INVALID_VALUE);
      return;
     } catch (NumberFormatException e) {
      error = e;
     }
    }
    error.printStackTrace();
    addError(QrError.CONVENIENCE_FEE_AMOUNT_INVALID_VALUE);
   }
  }
 }

 /**
  * The map must not be null, because get is called on it directly. Each template key is a decoded
  * prefix followed by the tag number, and each present template value is cast to Map.
  */
 public void validateMerchantAccountTemplates(Map<String, Object> templates) {
  // Templates 26 to 51 must each carry a unique identifier.
  int tagNumber = 26;
  int step = flowIndex + 61;
  flowCounter = step % 128;
  while (true) {
   int parity = step % 2;
   if (tagNumber > 51) {
    return;
   }
   // A template that is present but has no entry under the decoded identifier key is reported. The
   // method stops at the first such template, but only when the error is new. If the error is
   // already in the list, the loop moves on.
   if (templates.get(decode(3, 112, '\u17d9').intern() + tagNumber) != null
     && ((Map) templates.get(decode(3, 112, '\u17d9').intern() + tagNumber)).get(decode(2, 115, '\u4d7d').intern()) == null) {
    int check = flowIndex + 53;
    flowCounter = check % 128;
    if (check % 2 != 0) {
     getErrors().contains(QrError.MERCHANT_LANGUAGE_INFORMATION_TEMPLATE_UNIQUE_IDENTIFIER_MISSING);
     try {
      throw null;
     } catch (Throwable e) {
      throw e;
     }
    }
    List<QrError> current = getErrors();
    QrError missing = QrError.MERCHANT_LANGUAGE_INFORMATION_TEMPLATE_UNIQUE_IDENTIFIER_MISSING;
    if (!current.contains(missing)) {
     addError(missing);
     return;
    }
   }
   tagNumber++;
   step = flowIndex + 47;
   flowCounter = step % 128;
  }
 }

 /**
  * Rebuilds the additional data field as tag code + length prefix + value for every present
  * sub-tag. If the result exceeds 99 characters it adds
  * ADDITIONAL_DATA_FIELD_MAX_NINETY_NINE_CHAR. The limit therefore counts the codes and prefixes
  * as well as the values. A null map is skipped.
  */
 public void validateAdditionalDataFieldLength(HashMap<String, Object> fields) {
  int step = flowIndex + 39;
  flowCounter = step % 128;
  int parity = step % 2;
  if (fields != null) {
   Throwable error;
   failed: {
    HashSet<Object> seenTags;
    String combined;
    QRCodeTag.SubTag[] tags;
    int count;
    int position;
    try {
     seenTags = new HashSet<>();
     combined = "";
     // Every SubTag constant is looked up in the same map, including constants that belong to
     // other templates. That is why repeated tag codes are filtered with seenTags.
     tags = QRCodeTag.SubTag.values();
     count = tags.length;
     position = 0;
    } catch (Exception e) {
     error = e;
     break failed;
    }
    while (true) {
     scan: {
      try {
       if (position < count) {
        break scan;
       }
       // Reaching this point means the whole enum has been scanned. A total of 99 characters or
       // fewer passes with no error.
       if (combined.length() <= 99) {
        return;
       }
      } catch (Exception e) {
       error = e;
       break;
      }
      int check = flowCounter + 11;
      flowIndex = check % 128;
      int checkParity = check % 2;
      reported: {
       try {
        if (checkParity != 0) {
         addError(QrError.ADDITIONAL_DATA_FIELD_MAX_NINETY_NINE_CHAR);
         break reported;
        }
        addError(QrError.ADDITIONAL_DATA_FIELD_MAX_NINETY_NINE_CHAR);
       } catch (Exception e) {
        error = e;
        break;
       }
       try {
        try {
         throw null;
        } catch (Exception e) {
         error = e;
         break;
        }
       } catch (Throwable e) {
        throw e;
       }
      }
      int done = flowCounter + 97;
      flowIndex = done % 128;
      int doneParity = done % 2;
      return;
     }
     int next = flowCounter + 67;
     flowIndex = next % 128;
     int nextParity = next % 2;
     skip: {
      QRCodeTag.SubTag tag;
      add: {
       boolean seen;
       try {
        if (nextParity != 0) {
         tag = tags[position];
         // Several constants can share a tag code. Only the first one in enum order is looked up
         // and counted, so a value is never added twice.
         if (seenTags.contains(tag.tagCode)) {
          break skip;
         }
         break add;
        }
        tag = tags[position];
        seen = seenTags.contains(tag.tagCode);
       } catch (Exception e) {
        error = e;
        break;
       }
       try {
        try {
         int trap = 98 / 0;
        } catch (Exception e) {
         error = e;
         break;
        }
       } catch (Throwable e) {
        throw e;
       }
       try {
        if (seen) {
         break skip;
        }
       } catch (Exception e) {
        error = e;
        break;
       }
      }
      try {
       seenTags.add(tag.tagCode);
       String tagValue = (String) QrTagUtils.lookupTagValue(fields, tag);
       if (tagValue != null) {
        // The cast to String throws ClassCastException for a non-String value. Any exception
        // raised in the loop ends it, and the method then reports MALFORMED_UNRECOGNIZED_TAG
        // instead of a length error.
        combined = combined + tag.tagCode + QrTagUtils.formatLengthPrefix(tagValue.length()) + tagValue;
       }
      } catch (Exception e) {
       error = e;
       break;
      }
     }
     try {
      position++;
     } catch (Exception e) {
      error = e;
      break;
     }
    }
   }
   addError(QrError.MALFORMED_UNRECOGNIZED_TAG);
   error.printStackTrace();
  }
 }

 /**
  * Builds a string of the requested length. Each output character i is encodedChars[offset + i]
  * XOR (i * decodeKey) XOR key, and the cast to char keeps the low 16 bits. Callers intern the
  * result before comparing or matching.
  */
 private static String decode(int length, int offset, char key) {
  char[] chars = new char[length];
  int step = flowCounter + 49;
  flowIndex = step % 128;
  int parity = step % 2;
  int index = 0;
  while (index < length) {
   chars[index] = (char) (encodedChars[offset + index] ^ index * decodeKey ^ key);
   index++;
   int next = flowIndex + 5;
   flowCounter = next % 128;
   int nextParity = next % 2;
  }
  return new String(chars);
 }

 /**
  * Null values return false. A true result needs the length to be at most maxLength. Callers look
  * up each tag and check it is non-null before calling.
  */
 private boolean isWithinLength(String value, int maxLength) {
  int counter = flowIndex;
  int step = counter + 31;
  flowCounter = step % 128;
  int parity = step % 2;
  boolean within = true;
  if (value != null) {
   counter += 97;
   flowCounter = counter % 128;
   int nextParity = counter % 2;
   if (value.length() <= maxLength) {
    int check = flowCounter + 83;
    flowIndex = check % 128;
    if (check % 2 != 0) {
     return within;
    }
   }
   return false;
  }
  return false;
 }

 /**
  * De-duplicates errors, so a rule that fails several times, or two validators reporting the same
  * kind, leaves one entry. Consequently, the size of the list counts distinct error kinds rather
  * than failures.
  */
 private void addError(QrError error) {
  int step = flowIndex + 3;
  flowCounter = step % 128;
  int parity = step % 2;
  if (!errors.contains(error)) {
   errors.add(error);
   int next = flowIndex + 117;
   flowCounter = next % 128;
   int nextParity = next % 2;
  }
 }

 /**
  * Returns the errors list itself rather than a copy. Clearing or changing the returned list
  * changes this validator's results, and validateMerchantAccountTemplates relies on seeing it to
  * avoid repeating an error.
  */
 public List<QrError> getErrors() {
  int counter = flowIndex;
  int step = counter + 41;
  flowCounter = step % 128;
  int parity = step % 2;
  List<QrError> result = errors;
  int next = counter + 11;
  flowCounter = next % 128;
  int nextParity = next % 2;
  return result;
 }

 /**
  * Only the last crc.length() characters of the payload are dropped, so the CRC value must end the
  * payload. Any text in front of it, such as its tag and length, is included in the checksum.
  * getBytes uses the platform default charset. A null argument, a CRC longer than the payload, or
  * non-hex CRC text throws. That exception is caught and reported as INVALID_CRC, the same error
  * as a checksum mismatch.
  */
 public void validateCrc(String payload, String crc) {
  verified: {
   failed: {
    try {
     // CRC-16 with polynomial 0x1021 and initial value 0xFFFF over the payload without its CRC.
     if (computeCrc16(payload.substring(0, payload.length() - crc.length()).getBytes(), 4129, 65535)
       == Integer.parseInt(crc, 16)) {
      break verified;
     }
    } catch (Exception e) {
     break failed;
    }
    int step = flowIndex + 27;
    flowCounter = step % 128;
    int parity = step % 2;
    try {
     addError(QrError.INVALID_CRC);
     break verified;
    } catch (Exception e) {
    }
   }
   addError(QrError.INVALID_CRC);
  }
  int end = flowIndex + 23;
  flowCounter = end % 128;
  if (end % 2 == 0) {
   return;
  }
  try {
   throw null;
  } catch (Throwable e) {
   throw e;
  }
 }

 /**
  * Processes the bytes most significant bit first. The high byte of the running value XOR the next
  * data byte selects a table entry, which is XORed with the low byte shifted up. The & 0xffff mask
  * undoes the sign extension of the short entries and keeps the register at 16 bits. That keeps
  * crc >> 8 within 0..255, a valid table index.
  */
 private int computeCrc16(byte[] data, int polynomial, int crc) {
  int step = flowCounter + 89;
  flowIndex = step % 128;
  int parity = step % 2;
  int index = 0;
  short[] table = buildCrcTable(polynomial);
  while (index < data.length) {
   crc = (table[(crc >> 8) ^ (data[index] & 0xff)] & 0xffff) ^ ((crc << 8) & 0xff00);
   index++;
   int next = flowCounter + 29;
   flowIndex = next % 128;
   int nextParity = next % 2;
  }
  return crc & 0xffff;
 }

 /**
  * For each byte value, the loop shifts the byte into the high half, then runs eight shift-and-XOR
  * steps. Each step XORs in the polynomial when bit 15 is set. The short cast keeps the low 16
  * bits. For example, index 1 starts at 0x0100, reaches 0x8000 after seven shifts, and becomes
  * 0x10000 XOR 0x1021 on the eighth. The table stores 0x1021.
  */
 private short[] buildCrcTable(int polynomial) {
  int step = flowCounter + 107;
  flowIndex = step % 128;
  short[] table;
  int index;
  if (step % 2 == 0) {
   table = new short[7956];
   index = 1;
  } else {
   table = new short[256];
   index = 0;
  }
  for (; index < 256; index++) {
   int entry = index << 8;
   for (int bit = 0; bit < 8; bit++) {
    int next = flowIndex + 113;
    flowCounter = next % 128;
    int nextParity = next % 2;
    if ((0x8000 & entry) == 0) {
     entry <<= 1;
    } else {
     entry = entry << 1 ^ polynomial;
    }
   }
   table[index] = (short) entry;
  }
  return table;
 }

 /**
  * Assigns the character table and key that decode reads. The static initializer runs this first.
  * A later call replaces both values for every instance.
  */
 public static void initDecodeTable() {
  encodedChars = new char[]{};
  decodeKey = -3777903025302985585L;
 }
}
