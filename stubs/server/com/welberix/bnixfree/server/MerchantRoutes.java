package com.welberix.bnixfree.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.util.Map;

/**
 * Merchant payments: the B.Free merchants' QR codes (looked up by their reference), the Visa
 * merchants found by alias or PAN, and the push payment that debits the client's wallet towards a
 * Visa merchant. The Visa directory's alias and PAN lookups (TransferRoutes) hand merchants here.
 */
public class MerchantRoutes {

    private final Bank bank;
    private final PaymentRoutes payments;

    public MerchantRoutes(Bank bank) {
        this.bank = bank;
        this.payments = new PaymentRoutes(bank);
    }

    public void register(StandInServer server) {
        server.route("/v4-003/qr_marchand.php", (f, b) -> qr(f));
        server.route("/V1.0/api/merchant_push_payment.php", (f, b) -> push(f));
        server.route("/v4-003/merchant_push_payment.php", (f, b) -> push(f));
    }

    /** A B.Free merchant's QR (its content is this path with ?ref=): the order it stands for. */
    JsonObject qr(Map<String, String> f) {
        JsonObject qr = find("marchands_bfree", "ref", f.getOrDefault("ref", ""));
        if (qr == null) return Bank.failure("QR code inconnu");
        JsonObject answer = SessionRoutes.success();
        answer.add("data", qr.deepCopy());
        return answer;
    }

    /** A merchant's alias (business application "MP") gives its PAN and details. */
    JsonObject resolveAlias(Map<String, String> f) {
        JsonObject merchant = find("marchands_visa", "alias", f.getOrDefault("alias", ""));
        if (merchant == null) return Bank.failure("Aucun alias trouvé");
        JsonObject data = new JsonObject();
        data.addProperty("recipientPrimaryAccountNumber", Bank.text(merchant, "pan"));
        data.addProperty("recipientName", Bank.text(merchant, "name"));
        data.addProperty("city", Bank.text(merchant, "city"));
        data.addProperty("country", Bank.text(merchant, "country"));
        data.addProperty("merchantCategoryCode", Bank.text(merchant, "merchantCategoryCode"));
        data.addProperty("pointOfInitiationMethod", "11");
        data.addProperty("transactionCurrencyCode", Bank.text(merchant, "currencyCode"));
        JsonObject answer = SessionRoutes.success();
        answer.add("data", data);
        return answer;
    }

    /** A Visa merchant's PAN gives its network details. */
    JsonObject retrieveInfos(Map<String, String> f) {
        JsonObject merchant = find("marchands_visa", "pan", f.getOrDefault("primaryAccountNumber", ""));
        if (merchant == null) return Bank.failure("Carte inconnue du réseau");
        JsonObject info = new JsonObject();
        info.addProperty("billingCurrencyCode", Bank.text(merchant, "currencyCode"));
        info.addProperty("cardIssuerCountryCode", Bank.text(merchant, "countryCode"));
        JsonArray infos = new JsonArray();
        infos.add(info);
        JsonObject data = new JsonObject();
        data.add("visaNetworkInfo", infos);
        JsonObject answer = SessionRoutes.success();
        answer.add("data", data);
        return answer;
    }

    /**
     * Pays a Visa merchant known by its PAN: the client's wallet gives the amount and fee, the
     * merchant's takings grow by the amount. An unknown PAN is refused with Visa's action code 14.
     */
    JsonObject push(Map<String, String> f) {
        JsonObject client = bank.clientById(f.getOrDefault("id_client", ""));
        if (client == null || !Bank.text(client, "client_contact").equals(f.get("client_contact"))) return Bank.failure("Client inconnu");
        JsonObject merchant = find("marchands_visa", "pan", f.getOrDefault("recipientPrimaryAccountNumber", ""));
        if (merchant == null) {
            JsonObject answer = Bank.failure("Marchand inconnu");
            JsonObject code = new JsonObject();
            code.addProperty("actionCode", "14");
            JsonObject data = new JsonObject();
            data.add("data", code);
            answer.add("data", data);
            return answer;
        }
        BigDecimal amount = PaymentRoutes.amount(f.get("transaction_montant"));
        BigDecimal fee = PaymentRoutes.amount(f.getOrDefault("transaction_frais", "0"));
        if (amount == null || amount.signum() <= 0 || fee == null || fee.signum() < 0) return Bank.failure("Montant invalide");
        String reference = payments.debit(client, amount.add(fee));
        if (reference == null) return Bank.failure("Votre solde est insuffisant");
        BigDecimal takings = PaymentRoutes.amount(Bank.text(merchant, "encaisse"));
        merchant.addProperty("encaisse", (takings == null ? BigDecimal.ZERO : takings).add(amount).toPlainString());
        payments.record(reference, f);

        JsonObject address = new JsonObject();
        address.addProperty("city", Bank.text(merchant, "city"));
        address.addProperty("country", Bank.text(merchant, "country"));
        JsonObject acceptor = new JsonObject();
        acceptor.addProperty("name", Bank.text(merchant, "name"));
        acceptor.add("address", address);
        JsonObject data = new JsonObject();
        data.addProperty("actionCode", "00");
        data.addProperty("transactionIdentifier", reference);
        data.add("cardAcceptor", acceptor);
        JsonObject answer = SessionRoutes.success();
        answer.add("data", data);
        answer.addProperty("msg", "Paiement effectué");
        return answer;
    }

    private JsonObject find(String list, String key, String value) {
        for (JsonObject o : bank.list(list)) {
            if (Bank.text(o, key).equals(value)) return o;
        }
        return null;
    }
}
