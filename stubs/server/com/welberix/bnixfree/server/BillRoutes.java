package com.welberix.bnixfree.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * Bills, TV and donations: the CIE and SODECI billers (authenticate, consultation,
 * paiement) with the contracts and unpaid bills of the seed ("contrats_factures"), StarTimes
 * (subscribers and bouquets: "startimes_abonnes", "startimes_bouquets") and Forever's orders
 * ("forever_commandes"). Donations need only FEES and the debit (PaymentRoutes).
 */
public class BillRoutes {

    private final Bank bank;
    private final PaymentRoutes payments;
    private final Set<String> tokens = new HashSet<>();

    public BillRoutes(Bank bank) {
        this.bank = bank;
        this.payments = new PaymentRoutes(bank);
    }

    public void register(StandInServer server) {
        for (String biller : new String[]{"CIE", "SODECI"}) {
            server.route("/ws_v2/" + biller + "/authenticate", (f, b) -> authenticate(biller));
            server.route("/ws_v2/" + biller + "/consultation", (f, b) -> consultation(biller, f));
            server.route("/ws_v2/" + biller + "/paiement", (f, b) -> paiement(biller, f));
        }
        server.route("/ws_v2/Startimes/GetSuscriberInfos", (f, b) -> suscriberInfos(f));
        server.route("/ws_v2/Startimes/GetSuscriberRechargeInfos", (f, b) -> suscriberRechargeInfos(f));
        server.route("/ws_v2/Startimes/GetSuscriberPackagesInfos", (f, b) -> suscriberPackagesInfos(f));
        server.route("/ws_v2/Startimes/GetPackagesRechargeInfos", (f, b) -> packagesRechargeInfos(f));
        server.route("/ws_v2/Startimes/Recharge", (f, b) -> recharge(f));
        server.route("/ws_v2/Forever/getCommandes", (f, b) -> commandes(f));
        server.route("/ws_v2/Forever/setPaiement", (f, b) -> paiementCommande(f));
    }

    /** Each biller hands out its own tokens: "CIE:..." is no good at SODECI. */
    JsonObject authenticate(String biller) {
        String token = biller + ":" + UUID.randomUUID();
        tokens.add(token);
        JsonObject data = new JsonObject();
        data.addProperty("access_token", token);
        JsonObject answer = SessionRoutes.success();
        answer.add("data", data);
        return answer;
    }

    private JsonObject contract(String biller, String ref) {
        for (JsonObject c : bank.list("contrats_factures")) {
            if (Bank.text(c, "biller").equals(biller) && Bank.text(c, "ref_contrat").equals(ref)) return c;
        }
        return null;
    }

    private static JsonObject refusal(int code, String message) {
        JsonObject answer = Bank.failure(message);
        JsonObject data = new JsonObject();
        data.addProperty("codeTraitement", code);
        answer.add("data", data);
        return answer;
    }

    /** The unpaid bills of a contract and what they add up to. */
    JsonObject consultation(String biller, Map<String, String> f) {
        if (!tokens.contains(f.getOrDefault("token", "")) || !f.get("token").startsWith(biller + ":")) return refusal(401, "Jeton invalide");
        JsonObject contract = contract(biller, f.getOrDefault("ref_contrat", ""));
        if (contract == null) return refusal(12, "Référence de contrat inconnue");
        JsonArray unpaid = new JsonArray();
        BigDecimal total = BigDecimal.ZERO;
        for (JsonElement e : contract.getAsJsonArray("factures")) {
            JsonObject bill = e.getAsJsonObject();
            if (Bank.text(bill, "payee").equals("1")) continue;
            JsonObject line = new JsonObject();
            line.addProperty("tyP_FAC", Bank.text(bill, "type"));
            line.addProperty("nuM_FAC", Bank.text(bill, "numero"));
            line.addProperty("soldE_FACTURE", Bank.text(bill, "montant"));
            line.addProperty("montanT_PENALITE", Bank.text(bill, "penalite"));
            BigDecimal due = new BigDecimal(Bank.text(bill, "montant")).add(new BigDecimal(Bank.text(bill, "penalite")));
            line.addProperty("montanT_TOTAL", due.toPlainString());
            line.addProperty("datE_LIMIT", Bank.text(bill, "date_limite"));
            line.addProperty("signe", "+");
            unpaid.add(line);
            total = total.add(due);
        }
        JsonObject data = new JsonObject();
        data.addProperty("montantTotal", total.toPlainString());
        data.addProperty("nombreFacture", String.valueOf(unpaid.size()));
        data.add("listeDesFactures", unpaid);
        JsonObject answer = SessionRoutes.success();
        answer.add("data", data);
        return answer;
    }

    /**
     * Pays with the wallet debit ref_Bfree (made by transfert.php for this contract): the bill
     * named, for its amount due, or else the unpaid bills in order as far as the amount covers
     * them whole, the rest kept as an advance on the contract.
     */
    JsonObject paiement(String biller, Map<String, String> f) {
        if (!tokens.contains(f.getOrDefault("token", "")) || !f.get("token").startsWith(biller + ":")) return Bank.failure("Jeton invalide");
        JsonObject contract = contract(biller, f.getOrDefault("ref_contrat", ""));
        if (contract == null) return Bank.failure("Référence de contrat inconnue");
        JsonObject debit = null;
        for (JsonObject t : bank.list("transactions")) {
            if (Bank.text(t, "reference").equals(f.getOrDefault("ref_Bfree", ""))) debit = t;
        }
        if (debit == null || !Bank.text(debit, "trans_details").equals(Bank.text(contract, "ref_contrat"))) return Bank.failure("Paiement Bfree introuvable");
        for (JsonObject p : bank.list("paiements_factures")) {
            if (Bank.text(p, "ref_Bfree").equals(Bank.text(debit, "reference"))) return Bank.failure("Paiement déjà enregistré");
        }
        BigDecimal amount = PaymentRoutes.amount(f.get("amount"));
        if (amount == null || amount.signum() <= 0) return Bank.failure("Montant invalide");
        String named = f.getOrDefault("ref_facture", "");
        BigDecimal left = amount;
        for (JsonElement e : contract.getAsJsonArray("factures")) {
            JsonObject bill = e.getAsJsonObject();
            if (Bank.text(bill, "payee").equals("1") || (!named.isEmpty() && !Bank.text(bill, "numero").equals(named))) continue;
            BigDecimal due = new BigDecimal(Bank.text(bill, "montant")).add(new BigDecimal(Bank.text(bill, "penalite")));
            if (!named.isEmpty() && due.compareTo(amount) != 0) return Bank.failure("Le montant ne correspond pas à la facture " + named);
            if (due.compareTo(left) > 0) break;
            bill.addProperty("payee", "1");
            left = left.subtract(due);
        }
        if (!named.isEmpty() && left.signum() != 0) return Bank.failure("Facture inconnue ou déjà payée");
        contract.addProperty("avance", new BigDecimal(Bank.text(contract, "avance").isEmpty() ? "0" : Bank.text(contract, "avance")).add(left).toPlainString());
        JsonObject payment = new JsonObject();
        f.forEach(payment::addProperty);
        payment.addProperty("biller", biller);
        bank.list("paiements_factures").add(payment);
        JsonObject answer = SessionRoutes.success();
        answer.addProperty("message", "Paiement effectué");
        return answer;
    }

    private JsonObject subscriber(String smartcard) {
        for (JsonObject s : bank.list("startimes_abonnes")) {
            if (Bank.text(s, "smartcard").equals(smartcard)) return s;
        }
        return null;
    }

    private JsonObject bouquet(String code) {
        for (JsonObject p : bank.list("startimes_bouquets")) {
            if (Bank.text(p, "code").equals(code)) return p;
        }
        return null;
    }

    private static JsonObject listed(JsonArray data) {
        JsonObject answer = SessionRoutes.success();
        answer.add("data", data);
        return answer;
    }

    /** The holder of a smartcard, the bouquet it has and until when. */
    JsonObject suscriberInfos(Map<String, String> f) {
        JsonObject s = subscriber(f.getOrDefault("id_smartcard", ""));
        if (s == null) return Bank.failure("Numéro de carte inconnu");
        JsonObject p = bouquet(Bank.text(s, "bouquet"));
        JsonObject answer = SessionRoutes.success();
        answer.addProperty("customer_name", Bank.text(s, "customer_name"));
        answer.addProperty("basic_offer_business_class", Bank.text(p, "business_class"));
        answer.addProperty("basic_offer_display_name", Bank.text(p, "display_name"));
        answer.addProperty("expiration_date", Bank.text(s, "expiration_date"));
        answer.addProperty("mobile", Bank.text(s, "mobile"));
        return answer;
    }

    /** The renewals of the smartcard's own bouquet. */
    JsonObject suscriberRechargeInfos(Map<String, String> f) {
        JsonObject s = subscriber(f.getOrDefault("id_smartcard", ""));
        if (s == null) return Bank.failure("Numéro de carte inconnu");
        return listed(bouquet(Bank.text(s, "bouquet")).getAsJsonArray("offres"));
    }

    /** The bouquets a smartcard can change to. */
    JsonObject suscriberPackagesInfos(Map<String, String> f) {
        if (subscriber(f.getOrDefault("id_smartcard", "")) == null) return Bank.failure("Numéro de carte inconnu");
        JsonArray data = new JsonArray();
        for (JsonObject p : bank.list("startimes_bouquets")) {
            JsonObject line = new JsonObject();
            line.addProperty("code", Bank.text(p, "code"));
            line.addProperty("display_name", Bank.text(p, "display_name"));
            line.addProperty("description", Bank.text(p, "description"));
            data.add(line);
        }
        return listed(data);
    }

    JsonObject packagesRechargeInfos(Map<String, String> f) {
        JsonObject p = bouquet(f.getOrDefault("package", ""));
        if (p == null) return Bank.failure("Bouquet inconnu");
        return listed(p.getAsJsonArray("offres"));
    }

    /**
     * The amount names the offer: one of the smartcard's own bouquet (a renewal) or else of
     * another bouquet (a change of bouquet); the subscription runs its days from its end, or from
     * today when it has run out. Paid by the debit named as identifiant.
     */
    JsonObject recharge(Map<String, String> f) {
        JsonObject s = subscriber(f.getOrDefault("smartcard", ""));
        if (s == null) return Bank.failure("Numéro de carte inconnu");
        BigDecimal amount = PaymentRoutes.amount(f.get("montant"));
        JsonObject debit = payments.unusedDebit(f.getOrDefault("identifiant", ""), "32");
        if (debit == null || amount == null || PaymentRoutes.amount(Bank.text(debit, "transaction_montant")).compareTo(amount) < 0) {
            return Bank.failure("Paiement Bfree introuvable");
        }
        JsonObject chosen = null, offer = null;
        List<JsonObject> bouquets = new ArrayList<>(bank.list("startimes_bouquets"));
        bouquets.sort((a, b) -> Boolean.compare(!Bank.text(a, "code").equals(Bank.text(s, "bouquet")), !Bank.text(b, "code").equals(Bank.text(s, "bouquet"))));
        for (JsonObject p : bouquets) {
            for (JsonElement e : p.getAsJsonArray("offres")) {
                if (offer == null && new BigDecimal(Bank.text(e.getAsJsonObject(), "amount")).compareTo(amount) == 0) {
                    chosen = p;
                    offer = e.getAsJsonObject();
                }
            }
        }
        if (offer == null) return Bank.failure("Aucune offre de ce montant");
        LocalDate end = LocalDate.parse(Bank.text(s, "expiration_date"));
        if (end.isBefore(LocalDate.now())) end = LocalDate.now();
        s.addProperty("expiration_date", end.plusDays(Long.parseLong(Bank.text(offer, "jours"))).toString());
        s.addProperty("bouquet", Bank.text(chosen, "code"));
        PaymentRoutes.use(debit);
        JsonObject answer = SessionRoutes.success();
        answer.addProperty("msg", "Abonnement " + Bank.text(offer, "display_name") + " activé jusqu'au " + Bank.text(s, "expiration_date"));
        return answer;
    }

    /** A distributor's orders, paid or not. */
    JsonObject commandes(Map<String, String> f) {
        JsonArray data = new JsonArray();
        for (JsonObject c : bank.list("forever_commandes")) {
            if (Bank.text(c, "numero").equals(f.getOrDefault("numero", ""))) data.add(c);
        }
        if (data.size() == 0) return Bank.failure("Numéro de distributeur inconnu");
        return listed(data);
    }

    /** An unpaid order, for its total, paid by the debit made for it (reference). */
    JsonObject paiementCommande(Map<String, String> f) {
        JsonObject order = null;
        for (JsonObject c : bank.list("forever_commandes")) {
            if (Bank.text(c, "numero").equals(f.getOrDefault("numero", "")) && Bank.text(c, "commande_id").equals(f.getOrDefault("commande_id", ""))) order = c;
        }
        if (order == null) return Bank.failure("Commande inconnue");
        if (order.get("paid").getAsBoolean()) return Bank.failure("Cette commande est déjà payée");
        if (!Bank.text(order, "total").equals(f.getOrDefault("montant", ""))) return Bank.failure("Le montant ne correspond pas à la commande");
        JsonObject debit = payments.unusedDebit(f.getOrDefault("reference", ""), "103");
        if (debit == null || !Bank.text(debit, "trans_details").equals(Bank.text(order, "commande_id"))) return Bank.failure("Paiement Bfree introuvable");
        PaymentRoutes.use(debit);
        order.addProperty("paid", true);
        order.addProperty("reference", Bank.text(debit, "reference"));
        JsonObject answer = SessionRoutes.success();
        answer.addProperty("message", "Commande payée");
        return answer;
    }
}
