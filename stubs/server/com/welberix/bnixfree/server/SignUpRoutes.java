package com.welberix.bnixfree.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;

/**
 * Sign-up and security: a number's check, the support number, the security questions, an ID
 * document's check, the account's opening (kyc), the PIN, the password reset from a mailed key
 * and the password change.
 */
public class SignUpRoutes {

    private final Bank bank;

    public SignUpRoutes(Bank bank) {
        this.bank = bank;
    }

    public void register(StandInServer server) {
        server.route("/v4-003/checknumber.php", (f, b) -> checkNumber(f));
        server.route("/v4-003/getsupport.php", (f, b) -> support());
        server.route("/v4-003/questions.php", (f, b) -> questions());
        server.route("/v4-003/check_piece.php", (f, b) -> checkPiece(f));
        server.route("/v4-003/kyc.php", (f, b) -> kyc(f));
        server.route("/v4-003/setPin.php", (f, b) -> setPin(f));
        server.route("/v4-003/key_verif.php", (f, b) -> keyVerif(f));
        server.route("/v4-003/resetPassword.php", (f, b) -> resetPassword(f));
    }

    /** A number of 10 digits that no client holds yet. */
    JsonObject checkNumber(Map<String, String> f) {
        String mobile = f.getOrDefault("mobile", "").trim();
        if (!mobile.matches("\\d{10}")) return Bank.failure("Numéro de téléphone invalide");
        if (bank.client(mobile) != null) return Bank.failure("Ce numéro est déjà associé à un compte B.Free");
        return SessionRoutes.success();
    }

    JsonObject support() {
        JsonObject answer = SessionRoutes.success();
        answer.add("data", bank.seed.getAsJsonObject("support"));
        return answer;
    }

    JsonObject questions() {
        JsonArray list = bank.array("questions");
        if (list == null || list.size() == 0) {
            JsonObject answer = Bank.failure("Aucune question disponible");
            answer.addProperty("pinError", "Aucune question disponible");
            return answer;
        }
        JsonObject answer = SessionRoutes.success();
        answer.add("data", list);
        return answer;
    }

    /** A document number of 6 to 20 letters and digits that no account uses yet. */
    JsonObject checkPiece(Map<String, String> f) {
        String type = f.getOrDefault("type_piece", "");
        String numero = f.getOrDefault("numero_piece", "");
        JsonObject answer = new JsonObject();
        String problem = null;
        if (type.isEmpty()) problem = "Type de pièce manquant";
        else if (!numero.matches("[A-Z0-9]{6,20}")) problem = "Numéro de pièce invalide";
        else if (piece(numero) != null) problem = "Cette pièce est déjà utilisée par un autre compte";
        answer.addProperty("status", problem == null ? "1" : "0");
        answer.addProperty("message", problem == null ? "Pièce acceptée" : problem);
        return answer;
    }

    private JsonObject piece(String numero) {
        for (JsonObject p : bank.list("pieces")) if (Bank.text(p, "numero_piece").equalsIgnoreCase(numero)) return p;
        return null;
    }

    /**
     * Opens the account of a number the OTP service confirmed, with a free document, a known
     * question and a password (sent encrypted) that follows the app's rules; a parent code must be
     * a client's code.
     */
    JsonObject kyc(Map<String, String> f) {
        String mobile = f.getOrDefault("mobile", "").trim();
        String password = bank.decrypt(f.getOrDefault("password", ""));
        String numero = f.getOrDefault("cni_num", "");
        String parent = f.getOrDefault("parent_code", "");
        if (!mobile.matches("\\d{10}") || bank.client(mobile) != null) return Bank.failure("Numéro invalide ou déjà utilisé");
        if (!confirmed(mobile)) return Bank.failure("Le numéro n'a pas été confirmé par SMS");
        if (password == null || password.length() < 8) return Bank.failure("Mot de passe invalide");
        for (String key : new String[]{"nom", "prenom", "birthday", "cni_num", "type_pieces", "response"}) {
            if (f.getOrDefault(key, "").trim().isEmpty()) return Bank.failure("Champ obligatoire manquant : " + key);
        }
        if (piece(numero) != null) return Bank.failure("Cette pièce est déjà utilisée par un autre compte");
        if (question(f.getOrDefault("question_id", "")) == null) return Bank.failure("Question de sécurité inconnue");
        JsonObject sponsor = null;
        for (JsonObject c : bank.clients) if (!parent.isEmpty() && Bank.text(c, "client_code").equals(parent)) sponsor = c;
        if (!parent.isEmpty() && sponsor == null) return Bank.failure("Code d'invitation inconnu");

        int id = 0;
        for (JsonObject c : bank.clients) id = Math.max(id, Integer.parseInt(Bank.text(c, "client_id")));
        id++;
        JsonObject same = null;
        for (JsonObject c : bank.clients) if (Bank.text(c, "pays_indicatif").equals(f.get("indicatif"))) same = c;
        String prenom = f.get("prenom").trim();
        JsonObject client = new JsonObject();
        client.addProperty("client_id", String.valueOf(id));
        client.addProperty("client_contact", mobile);
        client.addProperty("password", password);
        client.addProperty("mpin", "");
        client.addProperty("client_name", f.get("nom").trim());
        client.addProperty("client_prenom", prenom);
        client.addProperty("client_email", f.getOrDefault("mail", ""));
        client.addProperty("client_localisation", f.getOrDefault("client_localisation", ""));
        client.addProperty("client_etat", "N");
        client.addProperty("client_type", "particulier");
        client.addProperty("client_solde", "0");
        client.addProperty("client_solde_bonus", "0");
        client.addProperty("id_pays", same == null ? "" : Bank.text(same, "id_pays"));
        client.addProperty("pays_lib", same == null ? f.getOrDefault("pays", "") : Bank.text(same, "pays_lib"));
        client.addProperty("pays_indicatif", f.getOrDefault("indicatif", ""));
        client.addProperty("client_code", (prenom + "XXX").substring(0, 3).toUpperCase() + String.format("%03d", id));
        client.addProperty("client_code_parent", parent);
        client.addProperty("client_birthday", f.get("birthday"));
        client.addProperty("client_lieu_naiss", f.getOrDefault("client_lieu_naiss", ""));
        client.addProperty("question_id", f.get("question_id"));
        client.addProperty("response", f.get("response"));
        client.addProperty("note", "");
        bank.clients.add(client);
        JsonObject piece = new JsonObject();
        piece.addProperty("type_piece", f.get("type_pieces"));
        piece.addProperty("numero_piece", numero);
        piece.addProperty("date_exp", f.getOrDefault("date_exp", ""));
        piece.addProperty("client_contact", mobile);
        piece.addProperty("recto", !f.getOrDefault("client_photo_cni", "").isEmpty());
        piece.addProperty("verso", !f.getOrDefault("client_photo_cni_v", "").isEmpty());
        piece.addProperty("photo", !f.getOrDefault("client_photo", "").isEmpty());
        bank.list("pieces").add(piece);

        JsonObject data = new JsonObject();
        data.addProperty("number", mobile);
        data.addProperty("name", prenom + " " + f.get("nom").trim());
        JsonObject answer = SessionRoutes.success();
        answer.add("data", data);
        return answer;
    }

    private boolean confirmed(String mobile) {
        for (JsonObject otp : bank.list("otps")) {
            if (Bank.text(otp, "number").equals(mobile) && otp.get("verified").getAsBoolean()) return true;
        }
        return false;
    }

    private JsonObject question(String id) {
        for (JsonElement q : bank.array("questions")) if (Bank.text(q.getAsJsonObject(), "qst_id").equals(id)) return q.getAsJsonObject();
        return null;
    }

    /** The client's password (sent encrypted) sets a PIN of 4 to 6 digits (sent encrypted). */
    JsonObject setPin(Map<String, String> f) {
        JsonObject client = bank.client(f.getOrDefault("mobile", ""));
        String password = bank.decrypt(f.getOrDefault("password", ""));
        String pin = bank.decrypt(f.getOrDefault("pin", ""));
        if (client == null || !Bank.text(client, "password").equals(password)) return Bank.failure("Client inconnu ou mot de passe incorrect");
        if (pin == null || !pin.matches("\\d{4,6}")) return Bank.failure("Le PIN doit faire de 4 à 6 chiffres");
        client.addProperty("mpin", pin);
        JsonObject answer = SessionRoutes.success();
        answer.addProperty("msg", "PIN configuré");
        return answer;
    }

    /** A reset key the server mailed, not used yet. */
    JsonObject keyVerif(Map<String, String> f) {
        JsonObject key = resetKey(f.getOrDefault("key", ""), false);
        if (key == null) return Bank.failure("Lien invalide ou déjà utilisé");
        JsonObject answer = SessionRoutes.success();
        answer.addProperty("msg", "Lien valide");
        return answer;
    }

    /**
     * Either a mailed key (sent as its SHA-1, "auth") or the client's number with the old
     * password (encrypted, and its SHA-1 as "mkey") sets the new password (encrypted).
     */
    JsonObject resetPassword(Map<String, String> f) {
        String fresh = bank.decrypt(f.getOrDefault("newpassword", ""));
        if (fresh == null || fresh.length() < 8) return Bank.failure("Nouveau mot de passe invalide");
        JsonObject client;
        JsonObject key = null;
        if (f.containsKey("auth")) {
            key = resetKey(f.get("auth"), true);
            if (key == null) return Bank.failure("Lien invalide ou déjà utilisé");
            client = bank.client(Bank.text(key, "client_contact"));
        } else {
            client = bank.client(f.getOrDefault("mobile", ""));
            String old = bank.decrypt(f.getOrDefault("oldpassword", ""));
            if (client == null || old == null || !Bank.text(client, "password").equals(old) || !sha1(old).equals(f.get("mkey"))) {
                return Bank.failure("Ancien mot de passe incorrect");
            }
        }
        if (client == null) return Bank.failure("Client inconnu");
        client.addProperty("password", fresh);
        if (key != null) key.addProperty("used", true);
        JsonObject answer = SessionRoutes.success();
        answer.addProperty("msg", "Mot de passe modifié");
        return answer;
    }

    private JsonObject resetKey(String value, boolean hashed) {
        for (JsonObject key : bank.list("reset_keys")) {
            String k = Bank.text(key, "key");
            if (!key.get("used").getAsBoolean() && !value.isEmpty() && (hashed ? sha1(k) : k).equals(value)) return key;
        }
        return null;
    }

    static String sha1(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-1").digest(text.getBytes(StandardCharsets.UTF_8))) hex.append(String.format("%02x", b));
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
