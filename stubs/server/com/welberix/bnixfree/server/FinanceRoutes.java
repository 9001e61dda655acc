package com.welberix.bnixfree.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * BNI Finances (the securities broker): the login to a securities account, which opens a session,
 * and what that session reads: the portfolio, the cash statement, the dividend notices and the
 * account manager. Linking the account to a client goes through compte_bancaire.php?op=c
 * (CardRoutes), which hands a securities account's login here.
 */
public class FinanceRoutes {

    private static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("dd-MM-yyyy");

    private final Bank bank;

    public FinanceRoutes(Bank bank) {
        this.bank = bank;
    }

    public void register(StandInServer server) {
        server.route("/index.php/ws_v2/BniFinances/Login", (f, b) -> login(f));
        server.route("/index.php/ws_v2/BniFinances/GetPortefeuille", (f, b) -> portefeuille(f));
        server.route("/index.php/ws_v2/BniFinances/GetReleveEspeces", (f, b) -> mouvements(f, "mouvements"));
        server.route("/index.php/ws_v2/Finances/GetAvisDividende", (f, b) -> mouvements(f, "dividendes"));
        server.route("/index.php/ws_v2/BniFinances/GetGestionnaire", (f, b) -> gestionnaire(f));
    }

    private JsonObject compte(Map<String, String> f) {
        for (JsonObject compte : bank.list("comptes_fin")) {
            if (Bank.text(compte, "login").equals(f.get("login")) && Bank.text(compte, "password").equals(f.get("password"))) return compte;
        }
        return null;
    }

    /**
     * The login and password of a securities account open a session; data gives the account as
     * the broker lists it: number, login, holder, currency, email, phone, client code.
     */
    JsonObject login(Map<String, String> f) {
        JsonObject compte = compte(f);
        if (compte == null) return Bank.failure("Login ou mot de passe incorrect");
        JsonObject session = new JsonObject();
        session.addProperty("sessionId", UUID.randomUUID().toString());
        session.addProperty("num_compte", Bank.text(compte, "num_compte"));
        bank.list("sessions_fin").add(session);
        JsonArray data = new JsonArray();
        for (String key : new String[]{"num_compte", "login", "titulaire", "devise", "email", "telephone", "code_client"}) {
            data.add(Bank.text(compte, key));
        }
        JsonObject answer = SessionRoutes.success();
        answer.addProperty("sessionId", Bank.text(session, "sessionId"));
        answer.add("data", data);
        return answer;
    }

    /** Links a securities account to the client when its login is the account's own (op=c). */
    JsonObject lier(Map<String, String> f, List<JsonObject> comptes) {
        JsonObject compte = compte(Map.of("login", f.getOrDefault("login_valoryx", ""), "password", f.getOrDefault("password_valoryx", "")));
        if (bank.clientById(f.getOrDefault("client_id", "")) == null || compte == null
                || !Bank.text(compte, "num_compte").equals(f.get("num_compte"))
                || !Bank.text(compte, "code_client").equals(f.get("client_number"))) {
            return Bank.failure("Compte inconnu");
        }
        int id = 0;
        for (JsonObject lie : comptes) {
            if (Bank.text(lie, "num_compte").equals(f.get("num_compte"))) return Bank.failure("Ce compte est déjà utilisé");
            id = Math.max(id, Integer.parseInt(Bank.text(lie, "id_compte")));
        }
        JsonObject lie = new JsonObject();
        lie.addProperty("id_compte", String.valueOf(id + 1));
        lie.addProperty("intitule_compte", f.getOrDefault("intitule_compte", ""));
        lie.addProperty("client_number", f.get("client_number"));
        lie.addProperty("num_compte", f.get("num_compte"));
        lie.addProperty("etat_compte", "1");
        lie.addProperty("date_ajout", LocalDate.now().toString());
        lie.addProperty("mobile_compte", "");
        lie.addProperty("type_compte", "F");
        lie.addProperty("login_valoryx", f.get("login_valoryx"));
        lie.addProperty("password_valoryx", f.get("password_valoryx"));
        lie.addProperty("client_id", f.get("client_id"));
        comptes.add(lie);
        JsonObject answer = SessionRoutes.success();
        answer.addProperty("msg", "Compte ajouté avec succès");
        return answer;
    }

    /** The securities account of an open session, or null. */
    private JsonObject session(Map<String, String> f) {
        for (JsonObject session : bank.list("sessions_fin")) {
            if (Bank.text(session, "sessionId").equals(f.get("sessionId"))) {
                for (JsonObject compte : bank.list("comptes_fin")) {
                    if (Bank.text(compte, "num_compte").equals(Bank.text(session, "num_compte"))) return compte;
                }
            }
        }
        return null;
    }

    JsonObject portefeuille(Map<String, String> f) {
        JsonObject compte = session(f);
        if (compte == null) return Bank.failure("Session inconnue ou expirée");
        JsonObject answer = SessionRoutes.success();
        answer.add("data", compte.getAsJsonArray("titres"));
        return answer;
    }

    /**
     * The cash movements (or dividend notices) dated between dateDeb and dateFin (each day-first
     * or ISO), each with the balance after it; a movement's date is its age in days back from today.
     */
    JsonObject mouvements(Map<String, String> f, String key) {
        JsonObject compte = session(f);
        if (compte == null) return Bank.failure("Session inconnue ou expirée");
        LocalDate from = day(f.get("dateDeb"));
        LocalDate to = day(f.get("dateFin"));
        if (from == null || to == null) return Bank.failure("Période invalide");
        JsonArray list = new JsonArray();
        for (JsonElement e : compte.getAsJsonArray(key)) {
            JsonObject mouvement = e.getAsJsonObject().deepCopy();
            LocalDate date = LocalDate.now().minusDays(mouvement.remove("jours").getAsLong());
            if (date.isBefore(from) || date.isAfter(to)) continue;
            mouvement.addProperty("Date_TRN", date.format(DAY));
            list.add(mouvement);
        }
        JsonObject answer = SessionRoutes.success();
        if (key.equals("dividendes")) {
            answer.add("data", list);
        } else {
            JsonObject data = new JsonObject();
            data.add("ListMouvement", list);
            answer.add("data", data);
        }
        return answer;
    }

    private static LocalDate day(String text) {
        try {
            return text.length() == 10 && text.charAt(2) == '-' ? LocalDate.parse(text, DAY) : LocalDate.parse(text);
        } catch (RuntimeException e) {
            return null;
        }
    }

    JsonObject gestionnaire(Map<String, String> f) {
        JsonObject compte = session(f);
        if (compte == null) return Bank.failure("Session inconnue ou expirée");
        JsonObject answer = SessionRoutes.success();
        answer.add("data", compte.getAsJsonObject("gestionnaire"));
        return answer;
    }
}
