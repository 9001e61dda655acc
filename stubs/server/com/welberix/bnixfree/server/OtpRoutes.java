package com.welberix.bnixfree.server;

import com.google.gson.JsonObject;

import java.security.SecureRandom;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * The OTP service: makes a 4-digit code for a number (the SMS it would send is kept in "otps",
 * where a test reads it as the phone would), sends it again, and tells whether a code typed in
 * is the one it made, within three tries.
 */
public class OtpRoutes {

    static final int ATTEMPTS = 3;
    private final Bank bank;
    private final SecureRandom random = new SecureRandom();

    public OtpRoutes(Bank bank) {
        this.bank = bank;
    }

    public void register(StandInServer server) {
        server.route("/index.php/api/Otp/create/", (f, b) -> create(f));
        server.route("/index.php/api/Otp/match/", (f, b) -> match(f));
        server.route("/index.php/api/Otp/resend/", (f, b) -> resend(f));
    }

    /** A number of 8 to 15 digits gets a new pin id and code. */
    JsonObject create(Map<String, String> f) {
        String number = f.getOrDefault("number", "").trim();
        if (!number.matches("\\d{8,15}")) return failure("Numéro de téléphone invalide");
        JsonObject otp = new JsonObject();
        otp.addProperty("pinId", UUID.randomUUID().toString());
        otp.addProperty("number", number);
        otp.addProperty("code", code());
        otp.addProperty("attemptsRemaining", ATTEMPTS);
        otp.addProperty("verified", false);
        bank.list("otps").add(otp);
        JsonObject answer = new JsonObject();
        answer.addProperty("status", true);
        answer.addProperty("pinId", Bank.text(otp, "pinId"));
        answer.addProperty("message", "Un code de confirmation a été envoyé au " + number);
        return answer;
    }

    /** The pin id's code, while tries remain and it has not matched yet. */
    JsonObject match(Map<String, String> f) {
        JsonObject otp = find(f.getOrDefault("pinID", ""));
        if (otp == null) return failure("Code inconnu ou expiré");
        int left = otp.get("attemptsRemaining").getAsInt();
        if (otp.get("verified").getAsBoolean() || left <= 0) return failure("Code expiré, demandez un nouveau code");
        if (!Bank.text(otp, "code").equals(f.getOrDefault("code", "").trim())) {
            otp.addProperty("attemptsRemaining", left - 1);
            JsonObject answer = failure("Code incorrect");
            answer.addProperty("attemptsRemaining", left - 1);
            return answer;
        }
        otp.addProperty("verified", true);
        JsonObject answer = new JsonObject();
        answer.addProperty("status", true);
        answer.addProperty("msisdn", Bank.text(otp, "number"));
        answer.addProperty("attemptsRemaining", left);
        return answer;
    }

    /** A new code for a pin id not yet matched, with its tries back. */
    JsonObject resend(Map<String, String> f) {
        JsonObject otp = find(f.getOrDefault("id", ""));
        if (otp == null || otp.get("verified").getAsBoolean()) return failure("Code inconnu ou expiré");
        otp.addProperty("code", code());
        otp.addProperty("attemptsRemaining", ATTEMPTS);
        // the list is kept in the order the codes were sent
        bank.list("otps").remove(otp);
        bank.list("otps").add(otp);
        JsonObject answer = new JsonObject();
        answer.addProperty("status", true);
        answer.addProperty("pinId", Bank.text(otp, "pinId"));
        answer.addProperty("message", "Un nouveau code a été envoyé au " + Bank.text(otp, "number"));
        return answer;
    }

    /** The last code sent to a number (what its phone received), or null. */
    public String lastCode(String number) {
        String code = null;
        for (JsonObject otp : bank.list("otps")) if (Bank.text(otp, "number").equals(number)) code = Bank.text(otp, "code");
        return code;
    }

    /** The last code sent, to any number (what the phone's SMS inbox shows last), or null. */
    public String lastCode() {
        List<JsonObject> otps = bank.list("otps");
        return otps.isEmpty() ? null : Bank.text(otps.get(otps.size() - 1), "code");
    }

    private JsonObject find(String pinId) {
        for (JsonObject otp : bank.list("otps")) if (Bank.text(otp, "pinId").equals(pinId)) return otp;
        return null;
    }

    private String code() {
        return String.format("%04d", random.nextInt(10000));
    }

    private static JsonObject failure(String message) {
        JsonObject answer = Bank.failure(message);
        answer.addProperty("pinError", message);
        return answer;
    }
}
