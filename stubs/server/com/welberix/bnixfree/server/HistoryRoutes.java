package com.welberix.bnixfree.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The operations history (the transactions the payments recorded, and the seed's), the service
 * list of its filter, and the QR of a purchased ticket.
 */
public class HistoryRoutes {

    /** The keys of a history row; those a transaction doesn't hold are null. */
    static final String[] ROW = {"transaction_id", "transaction_montant", "transaction_frais", "trans_date", "trans_date_maj",
            "trans_code", "sous_service_id", "trans_reference", "syca_ref", "trans_mobile", "trans_type", "id_client", "id_caisse",
            "trans_sens", "trans_status", "trans_etat", "trans_details", "ent_id", "lib_service", "couleur_tag", "lib_sous_service",
            "logo_sous_service", "transactionIdentifier", "cardAcceptor_address_city", "cardAcceptor_address_country",
            "transaction_amount", "currency_code_alpha", "approvalCode", "merchant_pan", "service_id", "trans_commentaire",
            "reference", "token", "date_expiration", "nom_demandeur", "prenom_demandeur", "date_naiss_demandeur",
            "lieu_naiss_demandeur", "nom_mere", "prenoms_mere"};

    private final Bank bank;
    private final PaymentRoutes payments;

    public HistoryRoutes(Bank bank) {
        this.bank = bank;
        this.payments = new PaymentRoutes(bank);
    }

    public void register(StandInServer server) {
        server.route("/v4-003/transactions.php", (f, b) -> transactions(f));
        server.route("/v4-003/services.php", (f, b) -> services(f));
        server.route("/v4-003/getTicketQr.php", (f, b) -> ticketQr(f));
    }

    /**
     * A client's operations, newest first, with a head entry per day and its count: all of them
     * (id), those of one service (id and service_id), or, for action=s, those of a period and a
     * service ("-1" for all).
     */
    JsonObject transactions(Map<String, String> f) {
        boolean search = "s".equals(f.get("action"));
        JsonObject client = bank.clientById(f.getOrDefault(search ? "id_client" : "id", ""));
        if (client == null) return Bank.failure("Client inconnu");
        String service = f.getOrDefault("service_id", "-1");
        LocalDate from = search ? LocalDate.parse(f.get("date_debut")) : LocalDate.MIN;
        LocalDate to = search ? LocalDate.parse(f.get("date_fin")) : LocalDate.MAX;
        List<JsonObject> rows = new ArrayList<>();
        List<JsonObject> all = bank.list("transactions");
        for (int i = all.size() - 1; i >= 0; i--) {
            JsonObject row = row(all.get(i), i + 1, client);
            if (row == null) continue;
            LocalDate day = LocalDate.parse(Bank.text(row, "trans_date").substring(0, 10));
            if (day.isBefore(from) || day.isAfter(to)) continue;
            if (!service.equals("-1") && !service.equals(Bank.text(row, "service_id"))) continue;
            rows.add(row);
        }
        if (rows.isEmpty()) return Bank.failure("Aucune opération");
        Map<String, Integer> days = new LinkedHashMap<>();
        JsonArray data = new JsonArray();
        for (JsonObject row : rows) {
            data.add(row);
            if (!Bank.text(row, "transaction_montant").equals("0")) days.merge(Bank.text(row, "trans_date").substring(0, 10), 1, Integer::sum);
        }
        JsonArray head = new JsonArray();
        days.forEach((day, nb) -> {
            JsonObject entry = new JsonObject();
            entry.addProperty("trans_date", day);
            entry.addProperty("nb", nb);
            head.add(entry);
        });
        JsonObject answer = SessionRoutes.success();
        answer.add("data", data);
        answer.add("head", head);
        return answer;
    }

    /** The transaction as the client sees it: sent (D) or received (C); null when it isn't theirs. */
    private JsonObject row(JsonObject t, int id, JsonObject client) {
        String sens;
        if (Bank.text(t, "id_client").equals(Bank.text(client, "client_id"))) sens = "D";
        else if (Bank.text(t, "client_contact_recepteur").equals(Bank.text(client, "client_contact"))) sens = "C";
        else return null;
        JsonObject row = new JsonObject();
        for (String key : ROW) row.add(key, t.has(key) ? t.get(key) : JsonNull.INSTANCE);
        JsonObject ss = payments.sousService(Bank.text(t, "sous_service_id"));
        JsonObject svc = ss == null ? null : service(Bank.text(ss, "service_id"));
        row.addProperty("transaction_id", String.valueOf(id));
        row.addProperty("trans_date", Bank.text(t, "date"));
        row.addProperty("trans_date_maj", Bank.text(t, "date"));
        row.addProperty("trans_reference", Bank.text(t, "reference"));
        row.addProperty("syca_ref", Bank.text(t, "reference"));
        row.addProperty("trans_mobile", Bank.text(t, "client_contact_recepteur"));
        row.addProperty("trans_sens", sens);
        if (!t.has("trans_status")) row.addProperty("trans_status", "S");
        row.addProperty("trans_etat", "1");
        if (!t.has("transaction_frais")) row.addProperty("transaction_frais", "0");
        if (ss != null) {
            row.addProperty("lib_sous_service", Bank.text(ss, "lib_sous_service"));
            row.addProperty("logo_sous_service", Bank.text(ss, "logo_sous_service"));
            row.addProperty("service_id", Bank.text(ss, "service_id"));
        }
        if (svc != null) {
            row.addProperty("lib_service", Bank.text(svc, "lib_service"));
            row.addProperty("couleur_tag", Bank.text(svc, "couleur_tag"));
        }
        return row;
    }

    private JsonObject service(String id) {
        for (JsonElement e : bank.array("services")) {
            if (Bank.text(e.getAsJsonObject(), "service_id").equals(id)) return e.getAsJsonObject();
        }
        return null;
    }

    JsonObject services(Map<String, String> f) {
        JsonArray list = new JsonArray();
        for (JsonElement e : bank.array("services")) {
            if (Bank.text(e.getAsJsonObject(), "pays").equals(f.get("pays"))) list.add(e);
        }
        if (list.size() == 0) return Bank.failure("Aucun service pour ce pays");
        JsonObject answer = SessionRoutes.success();
        answer.add("data", list);
        return answer;
    }

    /** The QR of a ticket still valid, from a provider the server knows: the ticket's fields, signed. */
    JsonObject ticketQr(Map<String, String> f) {
        boolean known = false;
        for (JsonElement e : bank.array("sous_services")) known |= Bank.text(e.getAsJsonObject(), "frs_id").equals(f.get("frs_id"));
        if (!known) return Bank.failure("Fournisseur inconnu");
        String validite = f.getOrDefault("date_validite", "");
        if (validite.length() < 10 || LocalDate.parse(validite.substring(0, 10)).isBefore(LocalDate.now())) {
            return Bank.failure("Ticket expiré");
        }
        String ticket = String.join("|", f.get("frs_id"), f.getOrDefault("ss_service", ""), f.getOrDefault("lib_details", ""),
                f.getOrDefault("cout_details", ""), f.getOrDefault("date_achat", ""), validite);
        JsonObject answer = SessionRoutes.success();
        answer.addProperty("data", ticket + "|" + bank.encrypt(ticket).substring(0, 12));
        return answer;
    }
}
