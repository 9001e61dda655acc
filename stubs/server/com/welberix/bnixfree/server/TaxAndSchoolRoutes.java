package com.welberix.bnixfree.server;

import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.util.Map;
import java.util.UUID;

/**
 * Taxes, public services and schools: the tax office (its session, tax notices and declarations,
 * their payments), the passport and ONECI stamps, and the INPHB school and entrance-exam fees.
 * A payment to a provider names the wallet debit (transfert.php) that paid it; each debit serves
 * once, for its own sub-service, and for the amount it carried less its fee.
 */
public class TaxAndSchoolRoutes {

    private final Bank bank;
    private final PaymentRoutes payments;

    public TaxAndSchoolRoutes(Bank bank) {
        this.bank = bank;
        this.payments = new PaymentRoutes(bank);
    }

    public void register(StandInServer server) {
        server.route("/ws_v2/Impots/Authentication", (f, b) -> impotsSession());
        server.route("/ws_v2/Impots/GetEnrolledTaxes", (f, b) -> impot(f, "impots_avis", "reference"));
        server.route("/ws_v2/Impots/GetDeclaration", (f, b) -> impot(f, "impots_declarations", "mobile_reference"));
        server.route("/ws_v2/Impots/SetEnrolledTaxes", (f, b) -> payImpot(f, "impots_avis", "reference"));
        server.route("/ws_v2/Impots/SetDeclaration", (f, b) -> payImpot(f, "impots_declarations", "mobile_reference"));
        server.route("/ws/Passport/setTicket", (f, b) -> passport(f));
        server.route("/v4-003/set_oneci.php", (f, b) -> oneci(f));
        server.route("/index.php/ws_v2/AcademySchool/getScolarite", (f, b) -> scolarite(f));
        server.route("/index.php/ws_v2/AcademySchool/payScolarite", (f, b) -> payScolarite(f));
    }

    static boolean same(BigDecimal a, String b) {
        BigDecimal other = PaymentRoutes.amount(b);
        return other != null && a.compareTo(other) == 0;
    }

    JsonObject impotsSession() {
        String jwt = UUID.randomUUID().toString();
        JsonObject session = new JsonObject();
        session.addProperty("jwt", jwt);
        bank.list("impots_sessions").add(session);
        JsonObject token = new JsonObject();
        token.add("token", session);
        JsonObject answer = SessionRoutes.success();
        answer.add("data", token);
        return answer;
    }

    private boolean session(Map<String, String> f) {
        for (JsonObject s : bank.list("impots_sessions")) if (Bank.text(s, "jwt").equals(f.get("token"))) return true;
        return false;
    }

    private JsonObject find(String key, String reference, String ncc) {
        for (JsonObject o : bank.list(key)) {
            if (Bank.text(o, "reference").equalsIgnoreCase(reference.trim()) && Bank.text(o, "ncc").equalsIgnoreCase(ncc.trim())) return o;
        }
        return null;
    }

    private static JsonObject error(String code, String message) {
        JsonObject error = new JsonObject();
        error.addProperty("code", code);
        error.addProperty("message", message);
        return error;
    }

    /** A tax notice (or declaration) of this taxpayer account (NCC), with what is left to pay. */
    JsonObject impot(Map<String, String> f, String key, String refField) {
        if (!session(f)) return Bank.failure("Session expirée, veuillez réessayer");
        JsonObject o = find(key, f.getOrDefault(refField, ""), f.getOrDefault("ncc", ""));
        JsonObject data = new JsonObject();
        if (o == null) {
            data.add("error", error("404", "Aucun avis ne correspond à cette référence et à ce NCC"));
        } else {
            data.add("error", error("200", "OK"));
            JsonObject notice = o.deepCopy();
            notice.addProperty("remaining_amount", remaining(o).toPlainString());
            JsonObject items = new JsonObject();
            items.add("tax_notice", notice);
            data.add("items", items);
        }
        JsonObject answer = SessionRoutes.success();
        answer.add("data", data);
        return answer;
    }

    private static BigDecimal remaining(JsonObject o) {
        return new BigDecimal(Bank.text(o, "total_amount")).subtract(new BigDecimal(Bank.text(o, "already_paid_amount")));
    }

    /** Pays the notice with the wallet debit named: no more than is left (else the debit is given back), and the amount the debit paid. */
    JsonObject payImpot(Map<String, String> f, String key, String refField) {
        if (!session(f)) return Bank.failure("Session expirée, veuillez réessayer");
        JsonObject o = find(key, f.getOrDefault(refField, ""), f.getOrDefault("ncc", ""));
        if (o == null) return Bank.failure("Avis inconnu");
        BigDecimal montant = PaymentRoutes.amount(f.get("montant"));
        if (montant == null || montant.signum() <= 0) return Bank.failure("Montant invalide");
        JsonObject t = payments.unusedDebit(f.getOrDefault("reference_trans", ""), "74");
        if (montant.compareTo(remaining(o)) > 0) return payments.refund(t, Bank.failure("Le montant dépasse le reste à payer (" + remaining(o).toPlainString() + " XOF)"));
        if (t == null || !same(PaymentRoutes.paid(t), f.get("montant"))) return Bank.failure("Paiement introuvable");
        PaymentRoutes.use(t);
        o.addProperty("already_paid_amount", new BigDecimal(Bank.text(o, "already_paid_amount")).add(montant).toPlainString());
        o.addProperty("payments_already_made", String.valueOf(Integer.parseInt(Bank.text(o, "payments_already_made")) + 1));
        JsonObject answer = SessionRoutes.success();
        answer.addProperty("msg", "Paiement enregistré");
        return answer;
    }

    private String prix(String timbre) {
        return Bank.text(bank.seed.getAsJsonObject("timbres"), timbre);
    }

    /** A passport stamp: its price paid by the client of this number; gives the stamp's code. */
    JsonObject passport(Map<String, String> f) {
        if (!same(new BigDecimal(prix("passeport")), f.get("montant"))) return Bank.failure("Le timbre de passeport coûte " + prix("passeport") + " XOF");
        JsonObject t = payments.unusedDebit(f.getOrDefault("ref_transaction", ""), "78");
        if (t == null || !Bank.text(t, "client_contact").equals(f.get("mobile")) || !same(PaymentRoutes.paid(t), f.get("montant"))) {
            return Bank.failure("Paiement introuvable");
        }
        PaymentRoutes.use(t);
        JsonObject ticket = new JsonObject();
        f.forEach(ticket::addProperty);
        String code = String.format("TP%08d", 24000001 + bank.list("timbres_passeport").size());
        ticket.addProperty("code", code);
        bank.list("timbres_passeport").add(ticket);
        JsonObject answer = SessionRoutes.success();
        answer.addProperty("code", code);
        answer.addProperty("msg", "Timbre délivré");
        return answer;
    }

    /** An ONECI stamp for the applicant named, paid at its price (a debit of another amount is given back); gives the request's reference. */
    JsonObject oneci(Map<String, String> f) {
        for (String field : new String[]{"nom_demandeur", "prenom_demandeur", "date_naiss_demandeur", "lieu_naiss_demandeur", "telephone_demandeur", "nom_mere", "prenoms_mere"}) {
            if (f.getOrDefault(field, "").trim().isEmpty()) return Bank.failure("Informations du demandeur incomplètes");
        }
        JsonObject t = payments.unusedDebit(f.getOrDefault("trans_reference", ""), "101");
        if (t == null) return Bank.failure("Paiement introuvable");
        if (!same(PaymentRoutes.paid(t), prix("oneci"))) return payments.refund(t, Bank.failure("Le timbre ONECI coûte " + prix("oneci") + " XOF"));
        PaymentRoutes.use(t);
        JsonObject demande = new JsonObject();
        f.forEach(demande::addProperty);
        String reference = String.format("ONECI%07d", bank.list("demandes_oneci").size() + 1);
        demande.addProperty("reference", reference);
        bank.list("demandes_oneci").add(demande);
        JsonObject answer = SessionRoutes.success();
        answer.addProperty("data", reference);
        return answer;
    }

    private JsonObject etudiant(String matricule, String objet) {
        for (JsonObject e : bank.list("etudiants_inphb")) {
            if (Bank.text(e, "matricule").equalsIgnoreCase(matricule.trim()) && Bank.text(e, "objet").equals(objet)) return e;
        }
        return null;
    }

    /** A student's school fees and what is left to pay, or an entrance-exam candidate's fee and whether it is paid. */
    JsonObject scolarite(Map<String, String> f) {
        JsonObject e = etudiant(f.getOrDefault("matricule", ""), f.getOrDefault("objet", ""));
        if (e == null) return Bank.failure("Aucun dossier pour ce matricule");
        JsonObject answer = e.deepCopy();
        if (Bank.text(e, "objet").equals("scolarite")) {
            answer.addProperty("montant_restant", new BigDecimal(Bank.text(e, "frais_scolarite")).subtract(new BigDecimal(Bank.text(e, "montant_paye"))).toPlainString());
        }
        answer.addProperty("status", true);
        return answer;
    }

    /** Pays school fees (up to what is left) or the exam fee (in full, once) with the wallet debit named. */
    JsonObject payScolarite(Map<String, String> f) {
        JsonObject e = etudiant(f.getOrDefault("matricule", ""), f.getOrDefault("objet", ""));
        if (e == null) return Bank.failure("Aucun dossier pour ce matricule");
        BigDecimal montant = PaymentRoutes.amount(f.get("montant"));
        if (montant == null || montant.signum() <= 0) return Bank.failure("Montant invalide");
        boolean concours = Bank.text(e, "objet").equals("concours");
        if (concours) {
            if (!Bank.text(e, "status_paiement").equals("0")) return Bank.failure("Les frais de concours sont déjà payés");
            if (!same(montant, Bank.text(e, "montant_concours"))) return Bank.failure("Les frais de concours sont de " + Bank.text(e, "montant_concours") + " XOF");
        } else {
            BigDecimal reste = new BigDecimal(Bank.text(e, "frais_scolarite")).subtract(new BigDecimal(Bank.text(e, "montant_paye")));
            if (montant.compareTo(reste) > 0) return Bank.failure("Le montant dépasse le reste à payer (" + reste.toPlainString() + " XOF)");
        }
        JsonObject t = payments.unusedDebit(f.getOrDefault("ref", ""), "36");
        if (t == null || !same(PaymentRoutes.paid(t), f.get("montant"))) return Bank.failure("Paiement introuvable");
        PaymentRoutes.use(t);
        if (concours) e.addProperty("status_paiement", "1");
        else e.addProperty("montant_paye", new BigDecimal(Bank.text(e, "montant_paye")).add(montant).toPlainString());
        JsonObject answer = SessionRoutes.success();
        answer.addProperty("message", "Paiement enregistré");
        return answer;
    }
}
