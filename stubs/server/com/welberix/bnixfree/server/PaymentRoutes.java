package com.welberix.bnixfree.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.time.LocalDateTime;
import java.util.Map;

/**
 * The steps most payments share: the fee of an amount for a sub-service (FEES) and the debit of
 * the wallet towards a provider, a merchant or another client (DEBIT), kept as a transaction.
 */
public class PaymentRoutes {

    private final Bank bank;

    public PaymentRoutes(Bank bank) {
        this.bank = bank;
    }

    public void register(StandInServer server) {
        server.route("/ws_v2/BFree/GetFeesDev", (f, b) -> fees(f));
        server.route("/ws_v2/Wallet/GetFeesDev", (f, b) -> walletFees(f));
        server.route("/v4-003/transfert.php", (f, b) -> transfert(f));
    }

    /** The fee is the sub-service's rate (in percent) of the amount, rounded up to the franc. */
    JsonObject fees(Map<String, String> f) {
        if (bank.clientById(f.getOrDefault("id_client", "")) == null) return Bank.failure("Client inconnu");
        JsonObject ss = sousService(f.getOrDefault("ss_svces", ""));
        if (ss == null) return Bank.failure("Service inconnu");
        BigDecimal amount = amount(f.get("mt"));
        if (amount == null || amount.signum() <= 0) return Bank.failure("Montant invalide");
        BigDecimal fee = fee(ss, amount);
        JsonObject data = new JsonObject();
        data.addProperty("mtht", amount.toPlainString());
        data.addProperty("frais", fee.toPlainString());
        data.addProperty("mtttc", amount.add(fee).toPlainString());
        data.addProperty("sessionId", java.util.UUID.randomUUID().toString());
        JsonObject quote = data.deepCopy();
        quote.addProperty("id_client", f.get("id_client"));
        quote.addProperty("ss_svces", f.get("ss_svces"));
        bank.list("devis").add(quote);
        JsonObject answer = SessionRoutes.success();
        answer.add("data", data);
        return answer;
    }

    /** The Wallet gateway gives the same fee as a one-row list: HT the fee, frais the rate in percent. */
    Object walletFees(Map<String, String> f) {
        JsonObject answer = fees(f);
        if (!answer.get("status").getAsBoolean()) return answer;
        JsonObject row = answer.getAsJsonObject("data").deepCopy();
        row.addProperty("HT", Bank.text(row, "frais"));
        row.addProperty("frais", Bank.text(sousService(f.get("ss_svces")), "taux_sous_service"));
        com.google.gson.JsonArray list = new com.google.gson.JsonArray();
        list.add(row);
        return list;
    }

    /** The fee quoted (fees) to the client for the sub-service on this total (fee included), taken once; zero when none was. */
    public BigDecimal quotedFee(JsonObject client, String sousService, BigDecimal total) {
        for (JsonObject quote : bank.list("devis")) {
            if (Bank.text(quote, "id_client").equals(Bank.text(client, "client_id")) && Bank.text(quote, "ss_svces").equals(sousService)
                    && total.compareTo(new BigDecimal(Bank.text(quote, "mtttc"))) == 0) {
                bank.list("devis").remove(quote);
                return new BigDecimal(Bank.text(quote, "frais"));
            }
        }
        return BigDecimal.ZERO;
    }

    public BigDecimal fee(JsonObject ss, BigDecimal amount) {
        BigDecimal rate = amount(Bank.text(ss, "taux_sous_service"));
        return amount.multiply(rate == null ? BigDecimal.ZERO : rate).divide(BigDecimal.valueOf(100), 0, RoundingMode.CEILING);
    }

    public JsonObject sousService(String id) {
        for (JsonElement e : bank.array("sous_services")) {
            if (Bank.text(e.getAsJsonObject(), "id_sous_service").equals(id)) return e.getAsJsonObject();
        }
        return null;
    }

    /**
     * Debits the sender by the amount sent (fee included) and credits the receiver with it less
     * the fee: a client's wallet when the receiver is a known client, else the provider's account.
     */
    JsonObject transfert(Map<String, String> f) {
        JsonObject sender = bank.clientById(f.getOrDefault("id_client", ""));
        if (sender == null || !Bank.text(sender, "client_contact").equals(f.getOrDefault("client_contact", Bank.text(sender, "client_contact")))) {
            return Bank.failure("Client inconnu");
        }
        BigDecimal amount = amount(f.get("transaction_montant"));
        BigDecimal fee = amount(f.getOrDefault("transaction_frais", "0"));
        if (amount == null || amount.signum() <= 0 || fee == null || fee.compareTo(amount) > 0) return Bank.failure("Montant invalide");
        String receiver = f.getOrDefault("client_contact_recepteur", "");
        if (receiver.isEmpty()) return Bank.failure("Destinataire manquant");
        String reference = debit(sender, amount);
        if (reference == null) return Bank.failure("Votre solde est insuffisant");
        JsonObject to = bank.client(receiver);
        if (to != null && !to.equals(sender)) credit(to, amount.subtract(fee));
        JsonObject transaction = record(reference, f);
        transaction.addProperty("client_contact", Bank.text(sender, "client_contact"));
        JsonObject answer = SessionRoutes.success();
        answer.addProperty("data", reference);
        answer.addProperty("msg", "Opération effectuée avec succès");
        return answer;
    }

    /** Takes the amount from the client's wallet and gives the transaction's reference, or null when the balance is short. */
    public String debit(JsonObject client, BigDecimal amount) {
        BigDecimal balance = new BigDecimal(Bank.text(client, "client_solde"));
        if (balance.compareTo(amount) < 0) return null;
        client.addProperty("client_solde", balance.subtract(amount).stripTrailingZeros().toPlainString());
        return "BF" + (100000 + bank.list("transactions").size() + 1);
    }

    public void credit(JsonObject client, BigDecimal amount) {
        client.addProperty("client_solde", new BigDecimal(Bank.text(client, "client_solde")).add(amount).toPlainString());
    }

    /**
     * The wallet debit under this reference for this sub-service, not yet used to pay its provider
     * (see {@link #use}); null when there is none.
     */
    public JsonObject unusedDebit(String reference, String sousService) {
        for (JsonObject t : bank.list("transactions")) {
            if (Bank.text(t, "reference").equals(reference) && Bank.text(t, "sous_service_id").equals(sousService)) {
                return t.has("utilise") ? null : t;
            }
        }
        return null;
    }

    /** Gives back to the client a debit its partner refused (all of it, fee included), once and unused; answers the refusal. */
    public JsonObject refund(JsonObject debit, JsonObject refusal) {
        if (debit != null && !debit.has("utilise")) {
            debit.addProperty("utilise", "rembourse");
            credit(bank.clientById(Bank.text(debit, "id_client")), amount(Bank.text(debit, "transaction_montant")));
        }
        return refusal;
    }

    /** Marks the debit as used by the provider it paid. */
    public static void use(JsonObject debit) {
        debit.addProperty("utilise", "1");
    }

    /** What the debit paid the provider: its amount less its fee. */
    public static BigDecimal paid(JsonObject t) {
        BigDecimal fee = amount(Bank.text(t, "transaction_frais"));
        return amount(Bank.text(t, "transaction_montant")).subtract(fee == null ? BigDecimal.ZERO : fee);
    }

    /** Keeps what was sent as a transaction under its reference and date, its amounts in whole francs. */
    public JsonObject record(String reference, Map<String, String> f) {
        JsonObject transaction = new JsonObject();
        f.forEach(transaction::addProperty);
        for (String key : new String[]{"transaction_montant", "transaction_frais"}) {
            BigDecimal francs = amount(f.get(key));
            if (francs != null) transaction.addProperty(key, francs.setScale(0, RoundingMode.HALF_UP).toPlainString());
        }
        transaction.addProperty("reference", reference);
        transaction.addProperty("date", LocalDateTime.now().withNano(0).toString().replace('T', ' '));
        bank.list("transactions").add(transaction);
        return transaction;
    }

    public static BigDecimal amount(String text) {
        try {
            return text == null ? null : new BigDecimal(text.trim().replace(" ", ""));
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
