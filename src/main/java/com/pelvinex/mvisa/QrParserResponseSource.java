/*
 * Supplies a parsed QR response through a single getter method.
 */
package com.pelvinex.mvisa;

import com.pelvinex.mvisa.tlvparser.QrCodeParserResponse;

public interface QrParserResponseSource {
    QrCodeParserResponse getParserResponse();
}
