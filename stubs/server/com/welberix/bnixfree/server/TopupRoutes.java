/*
 * Keeps cash-ins and card top-ups as JSON objects in the Bank's lists and settles them itself,
 * with no mobile operator, Wave or card network behind them. A pending cash-in becomes paid on the
 * first status request, and the checkout form is the only step between a card top-up and a
 * credited wallet.
 */
package com.welberix.bnixfree.server;

import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.util.Map;

/**
 * Wallet top-up: the mobile-money and Wave cash-ins (the operator's push to the payer's phone,
 * settled when the app first asks for its status) and their final report (success.php); the card
 * top-up's pending payment and the card gateway's checkout page (a plain page here); the
 * wallet ceiling checked before a top-up is CardRoutes' plafondVerif.php.
 */
public class TopupRoutes {

    private final Bank bank;
    private final PaymentRoutes payments;

    public TopupRoutes(Bank bank) {
        this.bank = bank;
        this.payments = new PaymentRoutes(bank);
    }

    public void register(StandInServer server) {
        server.route("/v4-003/init_cashin_pay.php", (f, b) -> initCashin(f, false));
        server.route("/v4-003/init_cashin_wave.php", (f, b) -> initCashin(f, true));
        server.route("/v4-003/get_status_pay.php", (f, b) -> status(f));
        server.route("/v4-003/get_status_welberix.php", (f, b) -> status(f));
        server.route("/v4-003/success.php", (f, b) -> report(f));
        server.route("/v4-003/pending_visa.php", (f, b) -> pendingVisa(f));
        server.route("/checkvisadir", (f, b) -> checkout(f, "104"));
        server.route("/checkmasterdir", (f, b) -> checkout(f, "106"));
        server.route("/checkout/pay", (f, b) -> pay(f));
    }

    /**
     * Starts a cash-in: the amount must be positive, the number a known operator's (01 Moov,
     * 05 MTN, 07 Orange, which also needs the authorisation code the payer got by USSD). Wave
     * answers with its payment page; mobile money with code "1" (waiting for the payer).
     */
    JsonObject initCashin(Map<String, String> f, boolean wave) {
        JsonObject client = bank.clientById(f.getOrDefault("id_client", ""));
        BigDecimal amount = PaymentRoutes.amount(f.get("transaction_montant"));
        BigDecimal fee = PaymentRoutes.amount(f.getOrDefault("transaction_frais", "0"));
        String mobile = f.getOrDefault("mobile", "");
        String error = null;
        if (client == null) error = "Client inconnu";
        else if (amount == null || amount.signum() <= 0 || fee == null) error = "Montant invalide";
        else if (!mobile.matches("0[157]\\d{8}")) error = "Numéro mobile money invalide";
        else if (!wave && mobile.startsWith("07") && f.getOrDefault("auth_code", "").trim().isEmpty()) error = "Code d'autorisation manquant";
        if (error != null) {
            if (wave) return Bank.failure(error);
            JsonObject data = new JsonObject();
            data.addProperty("status", false);
            data.addProperty("msg", error);
            JsonObject answer = new JsonObject();
            answer.add("data", data);
            return answer;
        }
        JsonObject payment = new JsonObject();
        String id = (wave ? "WV" : "MM") + (700000 + bank.list("cashins").size() + 1);
        payment.addProperty("orderId", id);
        payment.addProperty("transactionID", "OP" + id);
        payment.addProperty("paiementId", wave ? "T_" + id : "");
        payment.addProperty("id_client", Bank.text(client, "client_id"));
        payment.addProperty("mobile", mobile);
        payment.addProperty("operator", wave ? "WAVE" : mobile.startsWith("07") ? "ORANGE" : mobile.startsWith("05") ? "MTN" : "MOOV");
        payment.addProperty("montant", amount.toPlainString());
        payment.addProperty("frais", fee.toPlainString());
        payment.addProperty("sous_service_id", f.getOrDefault("sous_service_id", ""));
        payment.addProperty("etat", "pending");
        bank.list("cashins").add(payment);

        JsonObject data = new JsonObject();
        if (wave) {
            // The payment address is built from the order id on a reserved example host, so no
            // Wave checkout session is opened and the payer is never asked to approve anything
            // there.
            data.addProperty("url", "https://pay.wave.example/c/" + id);
            data.addProperty("transactionId", id);
            JsonObject answer = SessionRoutes.success();
            answer.add("data", data);
            return answer;
        }
        data.addProperty("status", true);
        data.addProperty("purchaseinfo", id);
        data.addProperty("code", "1");
        data.addProperty("msg", "Confirmez le paiement sur votre téléphone");
        JsonObject answer = new JsonObject();
        answer.add("data", data);
        return answer;
    }

    /** The payer confirms on his phone: the first status asked settles the payment and credits the wallet with the amount. */
    JsonObject status(Map<String, String> f) {
        JsonObject payment = cashin(f.getOrDefault("ref", ""));
        if (payment == null) {
            JsonObject answer = Bank.failure("Référence inconnue");
            answer.addProperty("error", 0);
            return answer;
        }
        // This settles without any confirmation from the payer's phone, which a live operator
        // would wait for. Any status request for a pending cash-in marks it paid and credits the
        // wallet. A second request then finds it paid and credits nothing more.
        if (Bank.text(payment, "etat").equals("pending")) {
            payment.addProperty("etat", "paid");
            payments.credit(bank.clientById(Bank.text(payment, "id_client")), new BigDecimal(Bank.text(payment, "montant")));
        }
        boolean paid = !Bank.text(payment, "etat").equals("cancelled");
        JsonObject data = payment.deepCopy();
        data.addProperty("code", paid ? 0 : -1);
        data.addProperty("message", paid ? "Paiement effectué" : "Paiement annulé");
        JsonObject answer = SessionRoutes.success();
        answer.add("data", data);
        return answer;
    }

    /** The app's final report of a cash-in: status "0" confirms a paid one, any other leaves it unpaid. */
    JsonObject report(Map<String, String> f) {
        JsonObject payment = cashin(f.getOrDefault("purchaseinfo", ""));
        if (payment == null) return Bank.failure("Référence inconnue");
        boolean ok = f.getOrDefault("status", "").equals("0") && Bank.text(payment, "etat").equals("paid");
        if (!ok && Bank.text(payment, "etat").equals("pending")) payment.addProperty("etat", "cancelled");
        if (ok && !payment.has("reference")) {
            payment.addProperty("reference", f.getOrDefault("reference", ""));
            Map<String, String> t = new java.util.LinkedHashMap<>();
            t.put("id_client", Bank.text(payment, "id_client"));
            t.put("transaction_montant", Bank.text(payment, "montant"));
            t.put("transaction_frais", Bank.text(payment, "frais"));
            t.put("sous_service_id", Bank.text(payment, "sous_service_id"));
            t.put("trans_mobile", Bank.text(payment, "mobile"));
            t.put("trans_code", "R");
            t.put("trans_sens", "C");
            payments.record(Bank.text(payment, "orderId"), t);
        }
        JsonObject answer = SessionRoutes.success();
        answer.addProperty("msg", ok ? "Rechargement effectué" : "Paiement annulé");
        return answer;
    }

    /** A card top-up waits for its payment on the card gateway's page: its reference and the page's token (amounts in whole francs). */
    JsonObject pendingVisa(Map<String, String> f) {
        JsonObject client = bank.clientById(f.getOrDefault("id_client", ""));
        BigDecimal amount = PaymentRoutes.amount(f.get("transaction_montant"));
        String ss = f.getOrDefault("sous_service_id", "");
        if (client == null) return Bank.failure("Client inconnu");
        if (amount == null || amount.signum() <= 0) return Bank.failure("Montant invalide");
        if (!ss.equals("104") && !ss.equals("106")) return Bank.failure("Service inconnu");
        JsonObject payment = new JsonObject();
        String reference = "VS" + (500000 + bank.list("paiements_carte").size() + 1);
        payment.addProperty("commande", reference);
        payment.addProperty("token", java.util.UUID.randomUUID().toString().replace("-", ""));
        payment.addProperty("id_client", Bank.text(client, "client_id"));
        BigDecimal fee = PaymentRoutes.amount(f.getOrDefault("transaction_frais", "0"));
        payment.addProperty("montant", amount.stripTrailingZeros().toPlainString());
        payment.addProperty("frais", fee == null ? "0" : fee.stripTrailingZeros().toPlainString());
        payment.addProperty("sous_service_id", ss);
        payment.addProperty("etat", "pending");
        bank.list("paiements_carte").add(payment);
        JsonObject syca = new JsonObject();
        syca.addProperty("desc", "SUCCESS");
        syca.addProperty("token", Bank.text(payment, "token"));
        JsonObject answer = SessionRoutes.success();
        answer.addProperty("data", reference);
        answer.add("syca", syca);
        return answer;
    }

    /** The gateway's checkout page for a token it made, for a Visa (104) or Mastercard (106) top-up: a card number and Payer. */
    Object checkout(Map<String, String> f, String ss) {
        JsonObject payment = paiementCarte(f.getOrDefault("token", ""));
        if (payment == null || !Bank.text(payment, "commande").equals(f.get("commande")) || !Bank.text(payment, "sous_service_id").equals(ss)) {
            return new StandInServer.Page("<html><body><p>Session de paiement inconnue</p></body></html>", null);
        }
        return new StandInServer.Page("<html><body><h1>Paiement " + (ss.equals("104") ? "VISA" : "MASTERCARD") + "</h1>"
                + "<p>Commande " + Bank.text(payment, "commande") + " : " + Bank.text(payment, "montant") + " CFA</p>"
                + "<form method=\"post\" action=\"/checkout/pay\"><input type=\"hidden\" name=\"token\" value=\"" + Bank.text(payment, "token") + "\">"
                + "<input name=\"pan\"><button type=\"submit\">Payer</button></form>"
                + "<a href=\"" + f.getOrDefault("urlc", "") + "\">Annuler</a></body></html>", null);
    }

    /** Payer: a 16-digit card number pays the top-up, credits the wallet, and the gateway sends the browser to its success address. */
    Object pay(Map<String, String> f) {
        JsonObject payment = paiementCarte(f.getOrDefault("token", ""));
        if (payment == null || !Bank.text(payment, "etat").equals("pending")) {
            return new StandInServer.Page("<html><body><p>Session de paiement inconnue</p></body></html>", null);
        }
        // Only the shape of the number is checked: sixteen digits once spaces are removed. Unlike
        // a real card gateway, this asks for no Luhn check, expiry, security code or issuer
        // approval, so any such string pays the top-up.
        if (!f.getOrDefault("pan", "").replace(" ", "").matches("\\d{16}")) {
            return new StandInServer.Page("<html><body><p>Numéro de carte invalide</p></body></html>", null);
        }
        payment.addProperty("etat", "paid");
        payments.credit(bank.clientById(Bank.text(payment, "id_client")), new BigDecimal(Bank.text(payment, "montant")));
        Map<String, String> t = new java.util.LinkedHashMap<>();
        t.put("id_client", Bank.text(payment, "id_client"));
        t.put("transaction_montant", Bank.text(payment, "montant"));
        t.put("transaction_frais", Bank.text(payment, "frais"));
        t.put("sous_service_id", Bank.text(payment, "sous_service_id"));
        t.put("trans_code", "R");
        t.put("trans_sens", "C");
        payments.record(Bank.text(payment, "commande"), t);
        return new StandInServer.Page("", "https://secure.pay-gateway.example/successredirect");
    }

    private JsonObject paiementCarte(String token) {
        for (JsonObject payment : bank.list("paiements_carte")) {
            if (Bank.text(payment, "token").equals(token)) return payment;
        }
        return null;
    }

    private JsonObject cashin(String id) {
        for (JsonObject payment : bank.list("cashins")) {
            if (Bank.text(payment, "orderId").equals(id)) return payment;
        }
        return null;
    }
}
