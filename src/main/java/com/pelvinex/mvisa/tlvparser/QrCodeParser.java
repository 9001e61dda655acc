/*
 * Parses a QR payload string into a QrCodeParserResponse by passing it to a static method looked
 * up through ReflectionClassLoader. On success it copies the parsed data and a map converted by a
 * second reflective call; on failure it copies only the error fields. parseQrDataAsJson runs
 * parseQrData and hands the response to a third reflective method that returns a string. Each
 * reflective call rethrows the cause of the invocation failure, so callers see the exception
 * raised inside the target, and sneakyThrow lets checked throwables escape undeclared.
 */
package com.pelvinex.mvisa.tlvparser;

import com.pelvinex.mvisa.ReflectionClassLoader;
import com.pelvinex.mvisa.QrParserResponseSource;

import java.util.HashMap;

public class QrCodeParser {

    public QrCodeParserResponse parseQrData(String qrData) {
        try {
            QrCodeParserResponse parserResponse = new QrCodeParserResponse();

            QrParserResponseSource source;
            try {
                Object[] args = {qrData};
                source = (QrParserResponseSource) ((Class) ReflectionClassLoader.resolveClass('\0', 0, 16))
                        .getMethod("\u02ce", String.class).invoke(null, args);
            } catch (Throwable e) {
                // Method.invoke wraps anything the target throws, so the cause is the real
                // exception; failures such as a missing method usually have no cause and are
                // rethrown unchanged.
                Throwable cause = e.getCause();
                if (cause != null) {
                    throw cause;
                }
                throw e;
            }
            QrCodeParserResponse qrCodeParserResponse = source.getParserResponse();
            // Data is copied only when the source reports an empty error collection; otherwise the
            // new response keeps its default data fields and carries just the errors.
            if (qrCodeParserResponse.getQrCodeError().isEmpty()) {
                //No errors, copy all the returned data to the new parserResponse
                parserResponse.setQrCodeData(qrCodeParserResponse.getQrCodeData());

                //Convert the data map for the response
                HashMap<String, Object> qrDataMap = qrCodeParserResponse.getQrCodeDataMap();
                HashMap qrDataMapConverted;
                try {
                    Object[] args = {qrDataMap};
                    // The converted map, not the source map, is stored in the new response.
                    qrDataMapConverted = (HashMap) ((Class) ReflectionClassLoader.resolveClass('\u7ff8', 48, 16))
                            .getMethod("\u02cb", HashMap.class).invoke(null, args);
                } catch (Throwable e) {
                    Throwable cause = e.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw e;
                }
                parserResponse.setQrCodeDataMap(qrDataMapConverted);
            } else {
                //Problems in parsing or validation
                //Set the Qr Code Errors
                parserResponse.setQrCodeError(qrCodeParserResponse.getQrCodeError());
                parserResponse.setQrError(qrCodeParserResponse.getQrError());

            }
            return parserResponse;
        } catch (Throwable thrown) {
            // sneakyThrow never returns normally; the throw keyword only tells the compiler that
            // this path ends here.
            throw sneakyThrow(thrown);
        }
    }

    public String parseQrDataAsJson(String qrData) {
        try {
            QrCodeParserResponse qrCodeParserResponse = parseQrData(qrData);
            try {
                Object[] args = {qrCodeParserResponse};
                String json = (String) ((Class) ReflectionClassLoader.resolveClass('\u7ff8', 48, 16))
                        .getMethod("\u02cf", QrCodeParserResponse.class).invoke(null, args);
                return json;
            } catch (Throwable e) {
                Throwable cause = e.getCause();
                if (cause != null) {
                    throw cause;
                }
                throw e;
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows any throwable without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased at runtime, so the original throwable propagates as is, checked
        // or not.
        throw (T) thrown;
    }
}
