package com.welberix.bnixfree.server;

import static com.welberix.bnixfree.server.PaymentRoutes.paid;
import static com.welberix.bnixfree.server.TaxAndSchoolRoutes.same;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.Map;

/**
 * Transport: the UTB bus company's cities, lines, departures and bookings, the SOTRA bus cards
 * (top-up, subscriptions) and the HKB bridge's toll badges. A booking, top-up or reload names the
 * wallet debit (transfert.php) that paid it, which serves once and for the amount it carried.
 */
public class TransportRoutes {

    private final Bank bank;
    private final PaymentRoutes payments;

    public TransportRoutes(Bank bank) {
        this.bank = bank;
        this.payments = new PaymentRoutes(bank);
    }

    public void register(StandInServer server) {
        server.route("/api/service/departs/", (f, b) -> villes());
        server.route("/api/service/ligne_details/", (f, b) -> ligne(f));
        server.route("/ahtutb/index.php/api/service/dtetime_depart/", (f, b) -> departs(f));
        server.route("/ahtutb/index.php/api/service/add_booking/", (f, b) -> booking(f));
        server.route("/v4-003/update_refs.php", (f, b) -> updateRefs(f));
        server.route("/ws_v2/Sotra/getCardInfo", (f, b) -> sotraCard(f));
        server.route("/ws_v2/Sotra/setCardTopup", (f, b) -> sotraTopup(f));
        server.route("/ws_v2/Sotra/setCardSubscription", (f, b) -> sotraSubscription(f));
        server.route("/ws_v2/PontHKB/GetTagDetails", (f, b) -> badge(f));
        server.route("/ws_v2/PontHKB/PostSubscriptionReload", (f, b) -> reload(f));
    }

    private static JsonObject utbFailure(String message) {
        JsonObject answer = new JsonObject();
        answer.addProperty("success", 0);
        answer.addProperty("error", 1);
        answer.addProperty("msg", message);
        return answer;
    }

    private static JsonObject utbSuccess(JsonElement data) {
        JsonObject answer = new JsonObject();
        answer.addProperty("success", 1);
        answer.addProperty("error", 0);
        answer.add("data", data);
        return answer;
    }

    /** The departure cities, each with the cities a line goes to from it. */
    JsonObject villes() {
        JsonArray data = new JsonArray();
        bank.list("utb_villes").forEach(data::add);
        return utbSuccess(data);
    }

    private JsonObject ligne(String from, String to) {
        for (JsonObject l : bank.list("utb_lignes")) {
            if (Bank.text(l, "from_location_id").equals(from) && Bank.text(l, "to_location_id").equals(to)) return l;
        }
        return null;
    }

    /** The line between two cities; none gives no data and a message. */
    JsonObject ligne(Map<String, String> f) {
        JsonObject l = ligne(f.getOrDefault("from_location_id", ""), f.getOrDefault("to_location_id", ""));
        if (l == null) {
            JsonObject answer = utbSuccess(null);
            answer.remove("data");
            answer.addProperty("msg", "Aucune ligne UTB ne relie ces deux villes");
            return answer;
        }
        JsonArray data = new JsonArray();
        data.add(l);
        return utbSuccess(data);
    }

    /** The seats a departure still has on a day. */
    private int seatsLeft(JsonObject depart, String day) {
        int taken = 0;
        for (JsonObject b : bank.list("utb_reservations")) {
            if (Bank.text(b, "depart_id").equals(Bank.text(depart, "id")) && Bank.text(b, "booking_date").equals(day)) taken += Integer.parseInt(Bank.text(b, "qte"));
        }
        return Integer.parseInt(Bank.text(depart, "set_seats_count")) - taken;
    }

    /** The departures of a route running on a day to come. */
    JsonObject departs(Map<String, String> f) {
        LocalDate day;
        try {
            day = LocalDate.parse(f.getOrDefault("dte_depart", ""));
        } catch (RuntimeException e) {
            return utbFailure("Date invalide");
        }
        if (day.isBefore(LocalDate.now())) return utbFailure("Cette date est passée");
        JsonArray data = new JsonArray();
        for (JsonObject d : bank.list("utb_departs")) {
            if (Bank.text(d, "route_id").equals(f.get("route_id")) && !day.isBefore(LocalDate.parse(Bank.text(d, "start_date")))
                    && !day.isAfter(LocalDate.parse(Bank.text(d, "end_date"))) && seatsLeft(d, day.toString()) > 0) data.add(d);
        }
        if (data.size() == 0) return utbFailure("Aucun départ disponible à cette date");
        return utbSuccess(data);
    }

    /**
     * Books seats on the departure the bus type and time name, on the line of the ticket, paid by
     * the wallet debit in c_notes: the seats' price, and seats the departure still has.
     */
    JsonObject booking(Map<String, String> f) {
        JsonObject ligne = null;
        for (JsonObject l : bank.list("utb_lignes")) if (Bank.text(l, "ticket_id").equals(f.get("ticket_id"))) ligne = l;
        if (ligne == null) return utbFailure("Ticket inconnu");
        String time = f.getOrDefault("booking_time", "").split(" - ")[0];
        JsonObject depart = null;
        for (JsonObject d : bank.list("utb_departs")) {
            if (Bank.text(d, "route_id").equals(Bank.text(ligne, "route_id")) && Bank.text(d, "departure_time").equals(time)) depart = d;
        }
        if (depart == null) return utbFailure("Départ inconnu");
        if (!Bank.text(depart, "bus_type_id").equals(f.get("bus_type_id"))) return utbFailure("Ce car ne fait pas le départ de " + time);
        int qte;
        try {
            qte = Integer.parseInt(f.getOrDefault("qte", ""));
        } catch (NumberFormatException e) {
            return utbFailure("Nombre de places invalide");
        }
        String day = f.getOrDefault("booking_date", "");
        if (qte <= 0 || qte > seatsLeft(depart, day)) return utbFailure("Plus assez de places sur ce départ");
        BigDecimal price = new BigDecimal(Bank.text(ligne, "price")).multiply(BigDecimal.valueOf(qte));
        JsonObject t = payments.unusedDebit(f.getOrDefault("c_notes", ""), "70");
        if (t == null || paid(t).compareTo(price) != 0) return utbFailure("Paiement introuvable");
        PaymentRoutes.use(t);
        JsonObject reservation = new JsonObject();
        f.forEach(reservation::addProperty);
        reservation.addProperty("depart_id", Bank.text(depart, "id"));
        String number = String.format("UTB%06d", bank.list("utb_reservations").size() + 1);
        reservation.addProperty("numero", number);
        bank.list("utb_reservations").add(reservation);
        JsonObject answer = utbSuccess(null);
        answer.addProperty("data", number);
        return answer;
    }

    /** Writes the provider's reference (the ticket's number) on the wallet transaction. */
    JsonObject updateRefs(Map<String, String> f) {
        JsonObject answer = new JsonObject();
        for (JsonObject t : bank.list("transactions")) {
            if (Bank.text(t, "reference").equals(f.get("reference"))) {
                t.addProperty("trans_details", f.getOrDefault("requestID", ""));
                answer.addProperty("code", 1);
                return answer;
            }
        }
        answer.addProperty("code", 0);
        return answer;
    }

    private JsonObject card(String number) {
        for (JsonObject c : bank.list("sotra_cartes")) if (Bank.text(c, "cardNumber").equals(number == null ? "" : number.trim())) return c;
        return null;
    }

    JsonObject sotraCard(Map<String, String> f) {
        JsonObject c = card(f.get("cardNumber"));
        if (c == null) return Bank.failure("Carte SOTRA inconnue");
        JsonObject answer = c.deepCopy();
        answer.addProperty("status", true);
        return answer;
    }

    /** Credits a wallet card (C001) with what the wallet debit paid for it. */
    JsonObject sotraTopup(Map<String, String> f) {
        JsonObject c = card(f.get("cardNumber"));
        if (c == null || !Bank.text(c, "cardTypeCode").equals("C001")) return Bank.failure("Cette carte ne se recharge pas");
        JsonObject t = payments.unusedDebit(f.getOrDefault("I", ""), "72");
        if (t == null || !Bank.text(t, "trans_details").equals(Bank.text(c, "cardNumber")) || !same(paid(t), f.get("amount"))) {
            return Bank.failure("Paiement introuvable");
        }
        PaymentRoutes.use(t);
        c.addProperty("cardBalance", new BigDecimal(Bank.text(c, "cardBalance")).add(paid(t)).toPlainString());
        JsonObject answer = SessionRoutes.success();
        answer.addProperty("message", "Carte rechargée");
        return answer;
    }

    /** Extends a subscription card by the months of an active offer, paid at its rate. */
    JsonObject sotraSubscription(Map<String, String> f) {
        JsonObject c = card(f.get("cardNumber"));
        if (c == null || !c.has("chargePossibility")) return Bank.failure("Cette carte n'a pas d'abonnement");
        JsonObject offer = null;
        for (JsonElement e : c.getAsJsonArray("chargePossibility")) {
            JsonObject o = e.getAsJsonObject();
            if (Bank.text(o, "id").equals(f.get("choix")) && Bank.text(o, "operation").equals(f.get("nbreMonth")) && Bank.text(o, "active").equals("1")) offer = o;
        }
        if (offer == null) return Bank.failure("Formule d'abonnement inconnue");
        int months = Integer.parseInt(Bank.text(offer, "operation"));
        String rate = c.getAsJsonArray("tierOfRates").get(months - 1).getAsString();
        JsonObject t = payments.unusedDebit(f.getOrDefault("idtransactionPartner", ""), "72");
        if (t == null || !Bank.text(t, "trans_details").equals(Bank.text(c, "cardNumber")) || !same(paid(t), rate)) {
            return Bank.failure("Paiement introuvable");
        }
        PaymentRoutes.use(t);
        LocalDate end = LocalDate.parse(Bank.text(c, "subscriptionEnd"));
        if (end.isBefore(LocalDate.now())) end = LocalDate.now();
        c.addProperty("subscriptionEnd", end.plusMonths(months).toString());
        JsonObject answer = SessionRoutes.success();
        answer.addProperty("message", "Abonnement renouvelé");
        return answer;
    }

    private JsonObject tag(String id) {
        for (JsonObject t : bank.list("hkb_badges")) if (Bank.text(t, "TAG_ID").equals(id == null ? "" : id.trim())) return t;
        return null;
    }

    /** A badge's holder and its subscription: product, balance, subscription and tag ids. */
    JsonObject badge(Map<String, String> f) {
        JsonObject t = tag(f.get("tagID"));
        if (t == null) return Bank.failure("Badge inconnu");
        JsonObject tags = new JsonObject();
        tags.addProperty("SUBS_ID", Bank.text(t, "SUBS_ID"));
        tags.addProperty("TAG_ID", Bank.text(t, "TAG_ID"));
        JsonObject subscriptions = new JsonObject();
        subscriptions.addProperty("PRODUCT", Bank.text(t, "PRODUCT"));
        subscriptions.addProperty("SOLDE", Bank.text(t, "SOLDE"));
        subscriptions.add("TAGS", tags);
        JsonObject data = new JsonObject();
        data.addProperty("IDENTITY", Bank.text(t, "IDENTITY"));
        data.addProperty("NAME", Bank.text(t, "NAME"));
        data.add("SUBSCRIPTIONS", subscriptions);
        JsonObject answer = SessionRoutes.success();
        answer.add("data", data);
        return answer;
    }

    /** Raises the badge's balance by the reload (a multiple of 500) that the wallet debit paid. */
    JsonObject reload(Map<String, String> f) {
        JsonObject badge = tag(f.get("TAG_ID"));
        if (badge == null || !Bank.text(badge, "IDENTITY").equals(f.get("IDENTITY")) || !Bank.text(badge, "SUBS_ID").equals(f.get("SUBS_ID"))) {
            return Bank.failure("Badge inconnu");
        }
        BigDecimal amount = PaymentRoutes.amount(f.get("RELOAD_AMOUNT"));
        if (amount == null || amount.signum() <= 0 || amount.remainder(BigDecimal.valueOf(500)).signum() != 0) {
            return Bank.failure("Le rechargement se fait par multiples de 500 XOF");
        }
        JsonObject t = payments.unusedDebit(f.getOrDefault("REF_ACTION", ""), "87");
        if (t == null || !same(paid(t), f.get("RELOAD_AMOUNT"))) return Bank.failure("Paiement introuvable");
        PaymentRoutes.use(t);
        badge.addProperty("SOLDE", new BigDecimal(Bank.text(badge, "SOLDE")).add(amount).toPlainString());
        JsonObject answer = SessionRoutes.success();
        answer.addProperty("message", "Badge rechargé");
        return answer;
    }
}
