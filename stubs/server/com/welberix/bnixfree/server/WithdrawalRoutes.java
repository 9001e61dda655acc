package com.welberix.bnixfree.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.time.LocalDateTime;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Random;

/**
 * Cash withdrawals: the cardless ATM code (set_cardless.php), which takes the amount and its fee
 * from the wallet and holds the amount for the ATM, and the cash-desk withdrawal requests
 * (retraits_caisse.php).
 */
public class WithdrawalRoutes {

    private final Bank bank;
    private final PaymentRoutes payments;
    private final Random random = new Random();

    public WithdrawalRoutes(Bank bank) {
        this.bank = bank;
        this.payments = new PaymentRoutes(bank);
    }

    public void register(StandInServer server) {
        server.route("/v4-003/set_cardless.php", (f, b) -> cardless(f));
        server.route("/v4-003/retraits_caisse.php", (f, b) -> retraitsCaisse(f));
    }

    /**
     * The total sent (amount and fee) leaves the wallet; the ATM pays the amount, in 5 000 notes,
     * from 5 000 to 250 000, with the code and reference for 24 hours.
     */
    JsonObject cardless(Map<String, String> f) {
        JsonObject client = bank.clientById(f.getOrDefault("id_client", ""));
        if (client == null || !Bank.text(client, "client_contact").equals(f.get("client_contact"))) return Bank.failure("Client inconnu");
        BigDecimal total = PaymentRoutes.amount(f.get("transaction_montant"));
        BigDecimal fee = PaymentRoutes.amount(f.getOrDefault("transaction_frais", "0"));
        if (total == null || fee == null || fee.signum() < 0) return Bank.failure("Montant invalide");
        BigDecimal amount = total.subtract(fee);
        if (amount.compareTo(BigDecimal.valueOf(5000)) < 0 || amount.compareTo(BigDecimal.valueOf(250000)) > 0
                || amount.remainder(BigDecimal.valueOf(5000)).signum() != 0) {
            return Bank.failure("Le montant du retrait doit être un multiple de 5 000 entre 5 000 et 250 000 FCFA");
        }
        String reference = payments.debit(client, total);
        if (reference == null) return Bank.failure("Votre solde est insuffisant");
        String token = String.format("%06d", random.nextInt(1000000));
        String expiry = LocalDateTime.now().plusDays(1).withNano(0).toString().replace('T', ' ');
        Map<String, String> t = new LinkedHashMap<>(f);
        t.put("transaction_montant", total.stripTrailingZeros().toPlainString());
        t.put("sous_service_id", "105");
        t.put("trans_code", "RC");
        t.put("trans_status", "P");
        t.put("trans_commentaire", f.getOrDefault("motif_retrait", ""));
        t.put("token", token);
        t.put("date_expiration", expiry);
        payments.record(reference, t);

        JsonObject cardless = new JsonObject();
        cardless.addProperty("Token", token);
        cardless.addProperty("Reference", reference);
        cardless.addProperty("DateExp", expiry);
        JsonObject answer = SessionRoutes.success();
        answer.addProperty("data", reference);
        answer.add("cardless", cardless);
        return answer;
    }

    /** A client's cash-desk withdrawal requests (action l); data is null when there are none. */
    JsonObject retraitsCaisse(Map<String, String> f) {
        if (!"l".equals(f.get("action"))) return Bank.failure("Action inconnue");
        JsonObject client = bank.clientById(f.getOrDefault("id_client", ""));
        if (client == null) {
            JsonObject answer = Bank.failure("Client inconnu");
            answer.addProperty("statut", false);
            return answer;
        }
        JsonArray list = new JsonArray();
        for (JsonObject demande : bank.list("retraits_caisse")) {
            if (Bank.text(demande, "id_client").equals(Bank.text(client, "client_id"))) list.add(demande);
        }
        JsonObject answer = SessionRoutes.success();
        answer.addProperty("statut", true);
        if (list.size() == 0) {
            answer.add("data", JsonNull.INSTANCE);
            answer.addProperty("msg", "Aucune demande de retrait");
        } else {
            answer.add("data", list);
        }
        return answer;
    }
}
