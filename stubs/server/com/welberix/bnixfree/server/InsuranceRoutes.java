package com.welberix.bnixfree.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * Insurance: the insurers' policies of the seed and their payments. Allianz
 * ("polices_allianz": life, property and health), AMSA and the like ("polices_amsa"), Loyale
 * ("polices_loyale"), ABI ("abi_assures": life and property premiums by mobile number), CNAM
 * ("assures_cnam") and BMI deposits ("comptes_bmi"). Each payment rests on a wallet debit made by
 * transfert.php for the sub-service and the policy, used once, for the amount the insurer is paid.
 */
public class InsuranceRoutes {

    private final Bank bank;
    private final PaymentRoutes payments;
    private final Map<String, String> cnamTokens = new HashMap<>();
    private final Set<String> bmiTokens = new HashSet<>();

    public InsuranceRoutes(Bank bank) {
        this.bank = bank;
        this.payments = new PaymentRoutes(bank);
    }

    public void register(StandInServer server) {
        server.route("/ws_v2/AllianzInsurance/getLifePoliceAmount", (f, b) -> allianzLife(f));
        server.route("/ws_v2/AllianzInsurance/getPoliceAmount", (f, b) -> allianzIard(f));
        server.route("/ws_v2/AllianzInsurance/getHealthPoliceAmount", (f, b) -> allianzHealth(f));
        server.route("/ws_v2/AllianzInsurance/setTransaction", (f, b) -> allianzPayment(f));
        server.route("/ws_v2/AmsaInsurance/getprime", (f, b) -> prime("polices_amsa", f));
        server.route("/ws_v2/AmsaInsurance/setTransaction", (f, b) -> primePayment("polices_amsa", f));
        server.route("/ws_v2/LoyaleInsurance/getprime", (f, b) -> prime("polices_loyale", f));
        server.route("/ws_v2/LoyaleInsurance/setTransaction", (f, b) -> primePayment("polices_loyale", f));
        server.route("/ussdMTN/index.php/ws/ABI/GetPrimesVie", (f, b) -> abiPrimes("vie", f));
        server.route("/ussdMTN/index.php/ws/ABI/GetPrimesIard", (f, b) -> abiPrimes("iard", f));
        server.route("/ussdMTN/index.php/ws/ABI/Ipn", (f, b) -> abiPayment(f));
        server.route("/ws_v2/CnamInsurance/auth", (f, b) -> cnamAuth(f));
        server.route("/ws_v2/CnamInsurance/getPersonalFees", (f, b) -> cnamFees("montant_individuel", f));
        server.route("/ws_v2/CnamInsurance/getFamillyFees", (f, b) -> cnamFees("montant_famille", f));
        server.route("/ws_v2/CnamInsurance/setPayment", (f, b) -> cnamPayment(f));
        server.route("/index.php/ws_v2/BmiCI/getToken", (f, b) -> bmiToken(f));
        server.route("/index.php/ws_v2/BmiCI/postDepot", (f, b) -> bmiDeposit(f));
    }

    private JsonObject find(String key, String field, String value) {
        for (JsonObject o : bank.list(key)) {
            if (!value.isEmpty() && Bank.text(o, field).equals(value)) return o;
        }
        return null;
    }

    /**
     * The wallet debit (transfert.php) of this reference, made for this sub-service and this
     * policy, not used yet, whose amount less its fee is the amount paid; null otherwise.
     */
    private JsonObject debit(String reference, String sousService, String details, String amount) {
        JsonObject t = payments.unusedDebit(reference, sousService);
        BigDecimal paid = PaymentRoutes.amount(amount);
        return t != null && Bank.text(t, "trans_details").equals(details) && paid != null
                && PaymentRoutes.paid(t).compareTo(paid) == 0 ? t : null;
    }

    /** Marks the debit used and keeps the payment made to the insurer. */
    private JsonObject paid(JsonObject debit, String insurer, String police, String amount) {
        PaymentRoutes.use(debit);
        JsonObject payment = new JsonObject();
        payment.addProperty("assureur", insurer);
        payment.addProperty("police", police);
        payment.addProperty("montant", amount);
        payment.addProperty("reference", Bank.text(debit, "reference"));
        bank.list("paiements_assurance").add(payment);
        return payment;
    }

    // ---------------------------------------------------------------- Allianz

    JsonObject allianzLife(Map<String, String> f) {
        JsonObject p = find("polices_allianz", "contract", f.getOrDefault("contract", ""));
        JsonObject answer = new JsonObject();
        if (p == null || !Bank.text(p, "domaine").equals("Vie") || !Bank.text(p, "product_code").equals(f.get("product_code"))) {
            answer.addProperty("contract", "");
            answer.addProperty("amount", "");
            answer.addProperty("Description", "Contrat introuvable pour ce produit");
            return answer;
        }
        answer.addProperty("contract", Bank.text(p, "contract"));
        answer.addProperty("productCode", Bank.text(p, "product_code"));
        answer.addProperty("productType", Bank.text(p, "productType"));
        answer.addProperty("amount", Bank.text(p, "amount"));
        answer.addProperty("code", "00");
        answer.addProperty("Description", Bank.text(p, "productName"));
        return answer;
    }

    JsonObject allianzIard(Map<String, String> f) {
        JsonObject p = find("polices_allianz", "contract", f.getOrDefault("contract", ""));
        if (p == null || !Bank.text(p, "domaine").equals("IARD")) return Bank.failure("Police introuvable");
        if (new BigDecimal(Bank.text(p, "amount")).signum() == 0) return Bank.failure("Aucune prime à payer pour cette police");
        JsonObject answer = SessionRoutes.success();
        for (String key : new String[]{"productCode", "productType", "productName", "contract", "quittance", "amount"}) {
            answer.addProperty(key, Bank.text(p, key));
        }
        return answer;
    }

    JsonObject allianzHealth(Map<String, String> f) {
        JsonObject p = find("polices_allianz", "contract", f.getOrDefault("prefix", "") + "/" + f.getOrDefault("numero_police", ""));
        if (p == null || !Bank.text(p, "domaine").equals("Santé")) return Bank.failure("Police santé introuvable");
        JsonObject data = new JsonObject();
        data.addProperty("Solde_String", String.format(java.util.Locale.ROOT, "%,d", Long.parseLong(Bank.text(p, "amount"))).replace(',', ' '));
        JsonObject answer = SessionRoutes.success();
        answer.add("data", data);
        return answer;
    }

    /** The amount due is paid whole; the policy then owes nothing. */
    JsonObject allianzPayment(Map<String, String> f) {
        String contract = f.getOrDefault("contract", "");
        JsonObject p = find("polices_allianz", "contract", contract);
        if (p == null || !Bank.text(p, "domaine").equals(f.get("domaine"))) return Bank.failure("Police introuvable");
        if (!Bank.text(p, "amount").equals(f.get("amount"))) return Bank.failure("Le montant ne correspond pas à la prime due");
        JsonObject debit = debit(f.getOrDefault("paymentID", ""), "22", f.get("contract"), f.get("amount"));
        if (debit == null) return Bank.failure("Paiement Bfree introuvable");
        paid(debit, "ALLIANZ", contract, f.get("amount"));
        p.addProperty("amount", "0");
        JsonObject answer = SessionRoutes.success();
        answer.addProperty("msg", "Transaction enregistrée");
        return answer;
    }

    // ---------------------------------------------------------------- AMSA, Loyale

    /** Each of code and num_avenant that is sent must be the policy's. */
    JsonObject prime(String key, Map<String, String> f) {
        JsonObject p = find(key, "police", f.getOrDefault("police", ""));
        for (String check : new String[]{"code", "num_avenant"}) {
            if (p != null && f.containsKey(check) && !Bank.text(p, check).equals(f.get(check))) p = null;
        }
        if (p == null) return Bank.failure("Police ou code incorrect");
        JsonObject data = p.deepCopy();
        data.remove("code");
        JsonObject answer = SessionRoutes.success();
        answer.add("data", data);
        return answer;
    }

    JsonObject primePayment(String key, Map<String, String> f) {
        JsonObject p = find(key, "police", f.getOrDefault("police", ""));
        if (p == null) return Bank.failure("Police introuvable");
        String due = Bank.text(p, "montant_regler");
        if (new BigDecimal(due).signum() == 0) return Bank.failure("Aucune prime à payer pour cette police");
        JsonObject debit = debit(f.getOrDefault("reference", ""), f.getOrDefault("idassurance", ""), Bank.text(p, "police"), due);
        if (debit == null) return Bank.failure("Paiement Bfree introuvable");
        paid(debit, key, Bank.text(p, "police"), due).addProperty("payeur", f.getOrDefault("payeur", ""));
        p.addProperty("montant_regler", "0");
        JsonObject answer = SessionRoutes.success();
        answer.addProperty("message", "Paiement enregistré");
        return answer;
    }

    // ---------------------------------------------------------------- ABI

    JsonObject abiPrimes(String kind, Map<String, String> f) {
        JsonObject insured = find("abi_assures", "mobile", f.getOrDefault("mobile", ""));
        JsonObject answer = new JsonObject();
        JsonArray primes = insured == null ? new JsonArray() : insured.getAsJsonArray(kind);
        JsonArray due = new JsonArray();
        for (JsonElement e : primes) {
            JsonObject prime = e.getAsJsonObject();
            if (kind.equals("vie") ? Long.parseLong(Bank.text(prime, "NB_P_IMPAYE")) > 0 : Bank.text(prime, "PAYEE").isEmpty()) due.add(prime);
        }
        answer.addProperty("code", due.size() == 0 ? 0 : 1);
        JsonObject data = new JsonObject();
        data.add(kind, due);
        answer.add("data", data);
        return answer;
    }

    /**
     * A life premium pays nb_mois of its unpaid periods (montant_total = MONTGARA x nb_mois); a
     * property premium pays its receipt (NUMEQUIT) for PRIMTOTA.
     */
    JsonObject abiPayment(Map<String, String> f) {
        JsonObject prime = null;
        for (JsonObject insured : bank.list("abi_assures")) {
            for (String kind : new String[]{"vie", "iard"}) {
                for (JsonElement e : insured.getAsJsonArray(kind)) {
                    JsonObject p = e.getAsJsonObject();
                    if (kind.equalsIgnoreCase(f.get("type_produit")) && Bank.text(p, "NUMEPOLI").equals(f.get("numero_police"))
                            && Bank.text(p, "NUMEQUIT").equals(f.get("numequit"))) prime = p;
                }
            }
        }
        JsonObject refusal = Bank.failure("Prime introuvable");
        refusal.addProperty("code", 0);
        if (prime == null) return refusal;
        BigDecimal total = PaymentRoutes.amount(f.get("montant_total"));
        boolean vie = "VIE".equals(f.get("type_produit"));
        long months = 0;
        if (vie) {
            try {
                months = Long.parseLong(f.getOrDefault("nb_mois", ""));
            } catch (NumberFormatException ex) {
                months = 0;
            }
            if (months <= 0 || months > Long.parseLong(Bank.text(prime, "NB_P_IMPAYE"))
                    || total == null || total.compareTo(new BigDecimal(Bank.text(prime, "MONTGARA")).multiply(BigDecimal.valueOf(months))) != 0) {
                refusal.addProperty("msg", "Nombre de périodes ou montant invalide");
                return refusal;
            }
        } else if (!Bank.text(prime, "PAYEE").isEmpty() || total == null || total.compareTo(new BigDecimal(Bank.text(prime, "PRIMTOTA"))) != 0) {
            refusal.addProperty("msg", "Quittance déjà payée ou montant invalide");
            return refusal;
        }
        JsonObject debit = debit(f.getOrDefault("reference", ""), "28", Bank.text(prime, "NUMEPOLI"), total.toPlainString());
        if (debit == null) {
            refusal.addProperty("msg", "Paiement Bfree introuvable");
            return refusal;
        }
        paid(debit, "ABI", Bank.text(prime, "NUMEPOLI"), total.toPlainString());
        if (vie) prime.addProperty("NB_P_IMPAYE", String.valueOf(Long.parseLong(Bank.text(prime, "NB_P_IMPAYE")) - months));
        else prime.addProperty("PAYEE", "1");
        JsonObject answer = SessionRoutes.success();
        answer.addProperty("code", 1);
        return answer;
    }

    // ---------------------------------------------------------------- CNAM

    /** The client's number and the SHA-1 of the PIN it holds give a session token. */
    JsonObject cnamAuth(Map<String, String> f) {
        JsonObject client = bank.client(f.getOrDefault("mobile", ""));
        if (client == null || Bank.text(client, "mpin").isEmpty() || !SignUpRoutes.sha1(Bank.text(client, "mpin")).equals(f.get("mpin"))) {
            return Bank.failure("Authentification CNAM refusée");
        }
        String token = UUID.randomUUID().toString();
        cnamTokens.put(token, Bank.text(client, "client_contact"));
        JsonObject answer = SessionRoutes.success();
        answer.addProperty("token", token);
        return answer;
    }

    private boolean cnamSession(Map<String, String> f) {
        return f.getOrDefault("mobile", "").equals(cnamTokens.get(f.getOrDefault("auth", "")));
    }

    JsonObject cnamFees(String kind, Map<String, String> f) {
        if (!cnamSession(f)) return Bank.failure("Session CNAM invalide");
        JsonObject insured = find("assures_cnam", "police", f.getOrDefault("police", ""));
        if (insured == null) return Bank.failure("Numéro de sécurité sociale inconnu");
        JsonObject answer = SessionRoutes.success();
        answer.addProperty("amount", Long.parseLong(Bank.text(insured, kind)));
        return answer;
    }

    JsonObject cnamPayment(Map<String, String> f) {
        if (!cnamSession(f)) return Bank.failure("Session CNAM invalide");
        JsonObject insured = find("assures_cnam", "police", f.getOrDefault("police", ""));
        if (insured == null) return Bank.failure("Numéro de sécurité sociale inconnu");
        String kind = "F".equals(f.get("payment_type")) ? "montant_famille" : "montant_individuel";
        if (!Bank.text(insured, kind).equals(f.get("amount"))) return Bank.failure("Le montant ne correspond pas à la cotisation due");
        JsonObject debit = debit(f.getOrDefault("reference_id", ""), "77", Bank.text(insured, "police"), f.get("amount"));
        if (debit == null) return Bank.failure("Paiement Bfree introuvable");
        paid(debit, "CNAM", Bank.text(insured, "police"), f.get("amount")).addProperty("type", f.get("payment_type"));
        insured.addProperty(kind, "0");
        JsonObject answer = SessionRoutes.success();
        answer.addProperty("message", "Cotisation payée");
        return answer;
    }

    // ---------------------------------------------------------------- BMI

    JsonObject bmiToken(Map<String, String> f) {
        if (f.getOrDefault("canal", "").isEmpty()) return Bank.failure("Canal manquant");
        String token = UUID.randomUUID().toString();
        bmiTokens.add(token);
        JsonObject answer = SessionRoutes.success();
        answer.addProperty("token", token);
        return answer;
    }

    /** Credits the BMI account with a deposit the wallet has paid (its debit for this client); an unknown client's debit is given back. */
    JsonObject bmiDeposit(Map<String, String> f) {
        if (!bmiTokens.remove(f.getOrDefault("token", ""))) return Bank.failure("Jeton BMI invalide");
        JsonObject account = find("comptes_bmi", "client", f.getOrDefault("client", ""));
        JsonObject debit = null;
        for (JsonObject t : bank.list("transactions")) {
            if (Bank.text(t, "sous_service_id").equals("91") && Bank.text(t, "trans_details").equals(f.getOrDefault("client", ""))
                    && !t.has("utilise")) debit = debit(Bank.text(t, "reference"), "91", f.get("client"), f.get("montant"));
        }
        if (account == null) return payments.refund(debit, Bank.failure("Numéro client BMI inconnu"));
        if (debit == null) return Bank.failure("Paiement Bfree introuvable");
        paid(debit, "BMI", Bank.text(account, "client"), f.get("montant"));
        account.addProperty("solde", new BigDecimal(Bank.text(account, "solde")).add(PaymentRoutes.amount(f.get("montant"))).toPlainString());
        JsonObject answer = SessionRoutes.success();
        answer.addProperty("message", "Dépôt effectué");
        return answer;
    }
}
