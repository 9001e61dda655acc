package com.welberix.bnixfree.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.MonthDay;
import java.util.Base64;
import java.util.Map;
import java.util.UUID;

/**
 * Sign-in and the home screen: login, balance, advertising, favourites, traces, the service
 * menus' sub-services and the helpdesk's tickets.
 */
public class SessionRoutes {

    private final Bank bank;

    public SessionRoutes(Bank bank) {
        this.bank = bank;
    }

    public void register(StandInServer server) {
        server.route("/v4-003/login.php", (f, b) -> login(f));
        server.route("/v4-003/recup_solde.php", (f, b) -> solde(f));
        server.route("/v4-003/get_moment.php", (f, b) -> moment());
        server.route("/v4-003/pub_get.php", (f, b) -> pubs());
        server.route("/v4-003/fav_get.php", (f, b) -> favoris(f));
        server.route("/v4-003/fav_add.php", (f, b) -> addFavori(f));
        server.route("/v4-003/fav_delete.php", (f, b) -> deleteFavori(f));
        server.route("/v4-003/ecrire_trace.php", (f, b) -> trace(f));
        server.route("/v4-003/sous_services.php", (f, b) -> sousServices(f));
        server.route("/api/v2/tickets", (f, b) -> ticket(b));
    }

    /** A known number and its password (sent encrypted) give the client's data and session. */
    JsonObject login(Map<String, String> f) {
        JsonObject client = bank.client(f.getOrDefault("mobile", ""));
        String password = bank.decrypt(f.getOrDefault("password", ""));
        if (client == null || !Bank.text(client, "password").equals(password)) {
            return Bank.failure("Numéro ou mot de passe incorrect");
        }
        JsonObject data = client.deepCopy();
        data.remove("password");
        data.remove("note");
        data.addProperty("client_password", bank.encrypt(password));
        String token = UUID.randomUUID().toString();
        client.addProperty("client_auth", token);

        JsonObject answer = new JsonObject();
        answer.addProperty("status", true);
        answer.add("data", data);
        answer.addProperty("client_auth", token);
        String note = Bank.text(client, "note");
        answer.addProperty("notesms", note.isEmpty() ? "0" : "1");
        answer.addProperty("sms_retrait", note);
        answer.add("notifications", notifications("popup"));
        answer.add("pub_carousel", notifications("carousel"));
        return answer;
    }

    private JsonArray notifications(String genre) {
        JsonArray list = new JsonArray();
        LocalDate today = LocalDate.now();
        for (JsonElement e : bank.array("notifications")) {
            JsonObject n = e.getAsJsonObject();
            if (Bank.text(n, "genre_notif").equals(genre) && Bank.text(n, "etat_notif").equals("1")
                    && !today.isBefore(LocalDate.parse(Bank.text(n, "date_debut_notif")))
                    && !today.isAfter(LocalDate.parse(Bank.text(n, "date_fin_notif")))) {
                list.add(n);
            }
        }
        return list;
    }

    /**
     * The contact comes as the number, as the number reversed in Base64, or as the credential
     * Base64(reverse("syca:" + number) + ":" + client id), which must name the client's own id.
     */
    JsonObject solde(Map<String, String> f) {
        String contact = f.getOrDefault("contact", "").trim();
        JsonObject client = bank.client(contact);
        if (client == null) {
            try {
                String decoded = new String(Base64.getMimeDecoder().decode(contact.replace(' ', '+')), StandardCharsets.UTF_8).trim();
                int colon = decoded.lastIndexOf(':');
                String login = new StringBuilder(decoded.substring(0, Math.max(colon, 0))).reverse().toString();
                if (login.startsWith("syca:")) {
                    client = bank.client(login.substring(5));
                    if (client != null && !Bank.text(client, "client_id").equals(decoded.substring(colon + 1))) client = null;
                } else {
                    client = bank.client(new StringBuilder(decoded).reverse().toString());
                }
            } catch (IllegalArgumentException e) {
                client = null;
            }
        }
        if (client == null) return Bank.failure("Client inconnu");
        JsonObject answer = new JsonObject();
        answer.addProperty("success", 1);
        answer.addProperty("solde", Bank.text(client, "client_solde"));
        answer.addProperty("solde_bonus", Bank.text(client, "client_solde_bonus"));
        return answer;
    }

    /** The home screen has its festive background during the period the seed names. */
    JsonObject moment() {
        JsonObject period = bank.seed.getAsJsonObject("moment");
        MonthDay from = MonthDay.parse("--" + Bank.text(period, "from"));
        MonthDay to = MonthDay.parse("--" + Bank.text(period, "to"));
        MonthDay today = MonthDay.now();
        boolean in = from.isAfter(to) ? !today.isBefore(from) || !today.isAfter(to)
                : !today.isBefore(from) && !today.isAfter(to);
        JsonObject answer = new JsonObject();
        answer.addProperty("status", in);
        return answer;
    }

    JsonObject pubs() {
        JsonArray pubs = bank.array("pubs");
        if (pubs.size() == 0) return Bank.failure("Aucune publicité");
        JsonObject answer = new JsonObject();
        answer.addProperty("status", true);
        answer.add("data", pubs);
        return answer;
    }

    JsonObject favoris(Map<String, String> f) {
        JsonArray list = new JsonArray();
        for (JsonObject fav : bank.favoris) {
            if (Bank.text(fav, "id_client").equals(f.get("id_client"))) list.add(fav);
        }
        if (list.size() == 0) return Bank.failure("Aucun favori");
        JsonObject answer = new JsonObject();
        answer.addProperty("status", true);
        answer.add("data", list);
        return answer;
    }

    JsonObject addFavori(Map<String, String> f) {
        if (bank.clientById(f.getOrDefault("id_client", "")) == null) return Bank.failure("Client inconnu");
        if (find(f) == null) {
            JsonObject fav = new JsonObject();
            for (String key : new String[]{"id_client", "ss_favoris", "nom_favoris", "num_favoris"}) {
                fav.addProperty(key, f.getOrDefault(key, ""));
            }
            bank.favoris.add(fav);
        }
        return success();
    }

    JsonObject deleteFavori(Map<String, String> f) {
        JsonObject fav = find(f);
        if (fav == null) return Bank.failure("Favori inconnu");
        bank.favoris.remove(fav);
        return success();
    }

    private JsonObject find(Map<String, String> f) {
        for (JsonObject fav : bank.favoris) {
            if (Bank.text(fav, "id_client").equals(f.get("id_client")) && Bank.text(fav, "ss_favoris").equals(f.get("ss_favoris"))
                    && Bank.text(fav, "num_favoris").equals(f.get("num_favoris"))) return fav;
        }
        return null;
    }

    JsonObject trace(Map<String, String> f) {
        if (bank.clientById(f.getOrDefault("user_id", "")) == null) return Bank.failure("Utilisateur inconnu");
        JsonObject trace = new JsonObject();
        f.forEach(trace::addProperty);
        bank.traces.add(trace);
        return success();
    }

    JsonObject sousServices(Map<String, String> f) {
        JsonArray list = new JsonArray();
        for (JsonElement e : bank.array("sous_services")) {
            JsonObject ss = e.getAsJsonObject();
            if (Bank.text(ss, "service_id").equals(f.get("service_id")) && Bank.text(ss, "pays").equals(f.get("pays"))) list.add(ss);
        }
        if (list.size() == 0) return Bank.failure("Aucun service disponible pour ce pays");
        JsonObject answer = success();
        answer.add("data", list);
        return answer;
    }

    /** A helpdesk ticket needs a description, a subject and the e-mail of a client. */
    Object ticket(JsonObject body) {
        if (body == null || Bank.text(body, "description").isEmpty() || Bank.text(body, "subject").isEmpty()) {
            return Bank.failure("description et sujet obligatoires");
        }
        boolean known = false;
        for (JsonObject client : bank.clients) known |= Bank.text(client, "client_email").equals(Bank.text(body, "email"));
        if (!known) return Bank.failure("Contact inconnu");
        JsonObject ticket = body.deepCopy();
        ticket.addProperty("id", bank.tickets.size() + 1);
        ticket.addProperty("created_at", LocalDate.now().toString());
        bank.tickets.add(ticket);
        return ticket;
    }

    static JsonObject success() {
        JsonObject answer = new JsonObject();
        answer.addProperty("status", true);
        answer.addProperty("success", 1);
        return answer;
    }
}
