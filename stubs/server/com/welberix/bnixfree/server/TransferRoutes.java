/*
 * Answers operator lookups, cash-outs, airtime and Visa Direct calls from the Bank's seeded lists.
 * It moves balances inside those JSON objects rather than calling any operator or card network. A
 * cash-out or a push of funds debits the wallet through PaymentRoutes and credits the seeded
 * account or directory card in the same call.
 */
package com.welberix.bnixfree.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.UUID;

/**
 * Transfers and airtime: the operator of a number (the country's mobile operators, by the prefix
 * of the national number), the cash-out to a mobile-money or Wave account the seed holds, and
 * airtime bought through a token and a debit, then put on the number; Visa Direct: the
 * directory's aliases, the network's inquiry of a card and the push of funds to it.
 */
public class TransferRoutes {

    private final Bank bank;
    private final PaymentRoutes payments;

    public TransferRoutes(Bank bank) {
        this.bank = bank;
        this.payments = new PaymentRoutes(bank);
    }

    public void register(StandInServer server) {
        server.route("/ws_v2/Topup/CheickMobileOperators", (f, b) -> operator(f));
        server.route("/v4-003/trans_cash_out.php", (f, b) -> cashOut(f));
        server.route("/api_v2/Authentification/getToken", (f, b) -> token(f));
        server.route("/ws_v2/Airtimes/CIMtnCall", (f, b) -> airtime(f.get("receiver"), f.get("amount"), f.get("reference"), "MTN"));
        server.route("/v4-003/trans_airtime.php", (f, b) -> airtime(f.get("destinataire"), f.get("transaction_montant"), f.get("reference"), f.get("operateur")));
        server.route("/index.php/api_v1/VD/Alias/ResolveAlias", (f, b) -> resolveAlias(f));
        server.route("/index.php/api_v1/PAAI/FundsTransfertInquiry/RetrieveInfos", (f, b) -> retrieveInfos(f));
        server.route("/v4-003/push_funds_transactions.php", (f, b) -> pushFunds(f));
    }

    /** The national number of "+225XXXXXXXXXX", "225XXXXXXXXXX" or "XXXXXXXXXX", sent encoded once more or not; else null. */
    static String national(String number) {
        if (number == null) return null;
        String n = number.contains("%") ? URLDecoder.decode(number, StandardCharsets.UTF_8) : number;
        n = n.trim().replace(" ", "");
        if (n.startsWith("+")) n = n.substring(1);
        if (n.length() == 13 && n.startsWith("225")) n = n.substring(3);
        return n.matches("\\d{10}") ? n : null;
    }

    /** The operator whose prefix opens the national number. */
    JsonObject operatorOf(String national) {
        if (national == null) return null;
        for (JsonObject op : bank.list("operateurs")) {
            if (national.startsWith(Bank.text(op, "prefixe"))) return op;
        }
        return null;
    }

    /** A signed-in client asks for the operator of a number of the country (iso_code) the operators serve. */
    JsonObject operator(Map<String, String> f) {
        boolean signedIn = false;
        for (JsonObject client : bank.clients) signedIn |= Bank.text(client, "client_auth").equals(f.getOrDefault("client_auth", "-"));
        if (!signedIn) return Bank.failure("Session invalide");
        if (!"CI".equals(f.get("iso_code"))) return Bank.failure("Pays non couvert");
        String number = f.getOrDefault("client_mobile", "");
        String decoded = number.contains("%") ? URLDecoder.decode(number, StandardCharsets.UTF_8) : number;
        if (decoded.startsWith("+") && !decoded.startsWith("+225")) return Bank.failure("Numéro hors de Côte d'Ivoire");
        // an old 8-digit number (before the move to 10 digits) by the 10-digit form it moves to
        JsonObject op = operatorOf(national(number) != null ? national(number) : ProfilRoutes.dixChiffres(number));
        if (op == null) return Bank.failure("Aucun opérateur pour ce numéro");
        JsonObject answer = new JsonObject();
        answer.addProperty("status", true);
        answer.addProperty("operatorId", op.get("operatorId").getAsInt());
        answer.addProperty("name", Bank.text(op, "name"));
        answer.addProperty("senderCurrencyCode", "XOF");
        JsonObject other = new JsonObject();
        other.addProperty("denominationType", Bank.text(op, "denominationType"));
        other.addProperty("minAmount", Bank.text(op, "minAmount"));
        other.addProperty("maxAmount", Bank.text(op, "maxAmount"));
        JsonArray logos = new JsonArray();
        logos.add(Bank.text(op, "logo"));
        other.add("logoUrls", logos);
        JsonObject country = new JsonObject();
        country.addProperty("name", "Côte d'Ivoire");
        other.add("country", country);
        other.add("fixedAmounts", op.getAsJsonArray("fixedAmounts").deepCopy());
        answer.add("other", other);
        return answer;
    }

    /** The account an operator (or Wave) holds for the number, as the seed's comptes_mobiles has it. */
    JsonObject account(String operateur, String numero) {
        for (JsonObject account : bank.list("comptes_mobiles")) {
            if (Bank.text(account, "operateur").equalsIgnoreCase(operateur) && Bank.text(account, "numero").equals(numero)) return account;
        }
        return null;
    }

    /**
     * Sends the amount (fee included) from the client's wallet to the mobile-money account of the
     * number at the operator its prefix names, or to the Wave account of the number as sent: the
     * account gets the amount less the fee.
     */
    JsonObject cashOut(Map<String, String> f) {
        JsonObject sender = bank.clientById(f.getOrDefault("id_client", ""));
        if (sender == null || !Bank.text(sender, "client_contact").equals(f.get("client_contact"))) return Bank.failure("Client inconnu");
        BigDecimal amount = PaymentRoutes.amount(f.get("transaction_montant"));
        BigDecimal fee = PaymentRoutes.amount(f.getOrDefault("transaction_frais", "0"));
        if (amount == null || amount.signum() <= 0 || fee == null || fee.compareTo(amount) > 0) return Bank.failure("Montant invalide");
        String destinataire = f.getOrDefault("destinataire", "");
        JsonObject account;
        if ("wave".equalsIgnoreCase(f.get("operateur"))) {
            account = account("Wave", destinataire);
        } else {
            JsonObject op = operatorOf(national(destinataire));
            account = op == null ? null : account(Bank.text(op, "operateur"), national(destinataire));
        }
        if (account == null) return Bank.failure("Le numéro " + destinataire + " n'a pas de compte " + f.getOrDefault("operateur", ""));
        String reference = payments.debit(sender, amount);
        if (reference == null) return Bank.failure("Votre solde est insuffisant");
        account.addProperty("solde", new BigDecimal(Bank.text(account, "solde")).add(amount.subtract(fee)).toPlainString());
        JsonObject transaction = payments.record(reference, f);
        // The operator's reference is a random eight-character string made here. No operator
        // returns it.
        String operatorRef = "CO" + UUID.randomUUID().toString().substring(0, 8).toUpperCase();
        transaction.addProperty("trans_reference", operatorRef);
        JsonObject data = new JsonObject();
        data.addProperty("ref", reference);
        data.addProperty("trans_reference", operatorRef);
        JsonObject answer = SessionRoutes.success();
        answer.add("data", data);
        answer.addProperty("msg", "Transfert effectué avec succès");
        return answer;
    }

    /** A token for one airtime purchase of the amount in the currency asked. */
    JsonObject token(Map<String, String> f) {
        BigDecimal amount = PaymentRoutes.amount(f.get("amount"));
        if (amount == null || amount.signum() <= 0 || !"XOF".equals(f.get("curr"))) return Bank.failure("Requête invalide");
        JsonObject token = new JsonObject();
        token.addProperty("token", UUID.randomUUID().toString());
        token.addProperty("amount", amount.toPlainString());
        bank.list("airtime_tokens").add(token);
        JsonObject answer = new JsonObject();
        answer.addProperty("status", true);
        answer.addProperty("token", Bank.text(token, "token"));
        return answer;
    }

    /**
     * Puts the amount of airtime on a number of the operator, paid by the debit whose reference
     * comes with it (once, for at most its amount); when the number can't take it, the debit is
     * given back to the client.
     */
    JsonObject airtime(String receiver, String amountText, String reference, String operateur) {
        JsonObject debit = null;
        for (JsonObject t : bank.list("transactions")) {
            if (Bank.text(t, "reference").equals(reference)) debit = t;
        }
        if (debit == null || !Bank.text(debit, "airtime").isEmpty()) return Bank.failure("Référence de paiement inconnue");
        BigDecimal amount = PaymentRoutes.amount(amountText);
        BigDecimal paid = PaymentRoutes.amount(Bank.text(debit, "transaction_montant"));
        if (amount == null || amount.signum() <= 0 || amount.compareTo(paid) > 0) return Bank.failure("Montant invalide");
        String national = national(receiver);
        JsonObject op = operatorOf(national);
        JsonObject account = op == null || !Bank.text(op, "operateur").equalsIgnoreCase(operateur) ? null : account(operateur, national);
        if (account == null) {
            debit.addProperty("airtime", "rembourse");
            return payments.refund(debit, Bank.failure("Le numéro " + receiver + " n'est pas un numéro " + operateur + " actif"));
        }
        // The airtime lands only in the comptes_mobiles entry for the number, and no operator is
        // called. A number missing from that list has its debit refunded, even when it is a live
        // line.
        account.addProperty("credit", new BigDecimal(Bank.text(account, "credit")).add(amount).toPlainString());
        debit.addProperty("airtime", national);
        JsonObject answer = new JsonObject();
        answer.addProperty("status", true);
        answer.addProperty("message", "Recharge de " + amount.toPlainString() + " F CFA effectuée sur le " + national);
        return answer;
    }

    /** The Visa directory's card for an alias (a phone number, with or without the country code), or null. */
    JsonObject byAlias(String alias) {
        String wanted = national(alias);
        for (JsonObject card : bank.list("annuaire_visa")) {
            if (wanted != null && wanted.equals(national(Bank.text(card, "alias")))) return card;
        }
        return null;
    }

    JsonObject byPan(String pan) {
        for (JsonObject card : bank.list("annuaire_visa")) {
            if (Bank.text(card, "pan").equals(pan)) return card;
        }
        return null;
    }

    /** The card (PAN and holder) the alias stands for in the Visa directory. */
    JsonObject resolveAlias(Map<String, String> f) {
        if ("MP".equals(f.get("businessApplicationId"))) return new MerchantRoutes(bank).resolveAlias(f);
        JsonObject card = byAlias(f.get("alias"));
        if (card == null || !"PP".equals(f.get("businessApplicationId"))) return Bank.failure("Alias introuvable");
        JsonObject data = new JsonObject();
        data.addProperty("recipientPrimaryAccountNumber", Bank.text(card, "pan"));
        data.addProperty("recipientName", Bank.text(card, "nom"));
        JsonObject answer = SessionRoutes.success();
        answer.add("data", data);
        return answer;
    }

    /** What the network knows of a card able to receive funds: its billing currency (ISO numeric). */
    JsonObject retrieveInfos(Map<String, String> f) {
        JsonObject card = byPan(f.getOrDefault("primaryAccountNumber", ""));
        if (card == null) return new MerchantRoutes(bank).retrieveInfos(f);
        JsonObject info = new JsonObject();
        info.addProperty("billingCurrencyCode", Bank.text(card, "devise"));
        info.addProperty("cardTypeCode", "D");
        JsonArray network = new JsonArray();
        network.add(info);
        JsonObject data = new JsonObject();
        data.add("visaNetworkInfo", network);
        JsonObject answer = SessionRoutes.success();
        answer.add("data", data);
        return answer;
    }

    /**
     * Pays the total (fee included) from the client's wallet and pushes the amount to the card
     * whose PAN comes encrypted in pan_encrypt2 (the sender's card in pan_encrypt1); a card the
     * network doesn't know is refused with action code 14 (invalid card number).
     */
    JsonObject pushFunds(Map<String, String> f) {
        JsonObject sender = bank.clientById(f.getOrDefault("id_client", ""));
        if (sender == null || !Bank.text(sender, "client_contact").equals(f.get("client_contact"))) return Bank.failure("Client inconnu");
        // Both cards must be in the annuaire_visa list. Any other card gets action code 14 before
        // the wallet is touched, whereas the Visa network reaches cards far beyond any local list.
        JsonObject from = byPan(String.valueOf(bank.decrypt(f.getOrDefault("pan_encrypt1", ""))));
        JsonObject to = byPan(String.valueOf(bank.decrypt(f.getOrDefault("pan_encrypt2", ""))));
        BigDecimal total = PaymentRoutes.amount(f.get("transaction_montant"));
        BigDecimal amount = PaymentRoutes.amount(f.get("amount"));
        if (total == null || total.signum() <= 0 || amount == null || amount.signum() <= 0) return Bank.failure("Montant invalide");
        if (from == null || to == null) {
            JsonObject refused = Bank.failure("Transfert refusé");
            JsonObject visa = new JsonObject();
            visa.addProperty("actionCode", "14");
            JsonObject data = new JsonObject();
            data.add("data", visa);
            refused.add("data", data);
            return refused;
        }
        String reference = payments.debit(sender, total);
        if (reference == null) return Bank.failure("Votre solde est insuffisant");
        to.addProperty("solde", new BigDecimal(Bank.text(to, "solde")).add(amount).toPlainString());
        payments.record(reference, f);
        JsonObject visa = new JsonObject();
        visa.addProperty("actionCode", "00");
        visa.addProperty("transactionIdentifier", reference);
        JsonObject data = new JsonObject();
        data.add("data", visa);
        JsonObject answer = SessionRoutes.success();
        answer.add("data", data);
        answer.addProperty("msg", "Transfert effectué");
        return answer;
    }
}
