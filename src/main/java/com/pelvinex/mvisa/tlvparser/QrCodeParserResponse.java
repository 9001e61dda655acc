/*
 * Carries one parse result: the typed data and the raw map, both null until their setters run, and
 * two error lists that start empty, so callers can read them without a null check unless a setter
 * replaces them with null.
 */
package com.pelvinex.mvisa.tlvparser;

import com.pelvinex.mvisa.QrError;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The result of QrCodeParser.parseQrData: on success the parsed data and the data map (keyed by
 * QRCodeTag.tagName, templates as nested maps); on failure the errors found.
 */
public class QrCodeParserResponse {
    private QrCodeData qrCodeData;
    private HashMap<String, Object> qrCodeDataMap;
    // The errors as the parser reports them; empty when the code parsed and validated.
    private List<String> qrCodeError = new ArrayList<>();
    // The same errors as validation codes.
    private List<QrError> qrError = new ArrayList<>();

    public QrCodeData getQrCodeData() {
        return qrCodeData;
    }

    public void setQrCodeData(QrCodeData qrCodeData) {
        this.qrCodeData = qrCodeData;
    }

    public HashMap<String, Object> getQrCodeDataMap() {
        return qrCodeDataMap;
    }

    public void setQrCodeDataMap(HashMap<String, Object> qrCodeDataMap) {
        this.qrCodeDataMap = qrCodeDataMap;
    }

    public List<String> getQrCodeError() {
        return qrCodeError;
    }

    /**
     * Stores the given list itself and not a copy, so later changes the caller makes show through
     * getQrCodeError.
     */
    public void setQrCodeError(List<String> qrCodeError) {
        this.qrCodeError = qrCodeError;
    }

    public List<QrError> getQrError() {
        return qrError;
    }

    public void setQrError(List<QrError> qrError) {
        this.qrError = qrError;
    }
}
