package com.welberix.bnixfree.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeFormatterBuilder;
import java.time.format.DateTimeParseException;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Cards and bank accounts: the client's linked cards (cartes_visa.php) and BNI accounts
 * (compte_bancaire.php), the card processor (SecureCard: balances and movements of the prepaid
 * cards by customer id), the bank (Bank: accounts by number, B.Free's own accounts named by
 * recup_parameters.php), the limit and PIN checks before a move, and the currencies.
 *
 * A bank move names its two sides by account number; "000000000000000000" stands for the B.Free
 * wallet of the client it names (by number, id, or the customer id of one of the client's cards).
 */
public class CardRoutes {

    static final String WALLET = "000000000000000000";
    private static final DateTimeFormatter CARD_DATE = new DateTimeFormatterBuilder().parseCaseInsensitive()
            .appendPattern("dd-MMM-yyyy").toFormatter(Locale.US);

    private final Bank bank;
    private final PaymentRoutes payments;
    /** Consecutive wrong PINs by client id. */
    private final Map<String, Integer> wrongPins = new HashMap<>();

    public CardRoutes(Bank bank) {
        this.bank = bank;
        this.payments = new PaymentRoutes(bank);
    }

    public void register(StandInServer server) {
        server.route("/v4-003/cartes_visa.php", (f, b) -> cartes(f));
        server.route("/v4-003/compte_bancaire.php", (f, b) -> comptes(f));
        server.route("/v4-003/recup_parameters.php", (f, b) -> parametres());
        server.route("/v4-003/plafondVerif.php", (f, b) -> plafond(f));
        server.route("/v4-003/verif_paie.php", (f, b) -> verifPaie(f));
        server.route("/v4-003/devises.php", (f, b) -> devises(f));
        server.route("/v4-003/conversion.php", (f, b) -> conversion(f));
        server.route("/ws_v2/SecureCard/getSolde", (f, b) -> carteSolde(f));
        server.route("/ws_v2/SecureCard/getTransaction", (f, b) -> carteOperations(f));
        server.route("/ws_v2/SecureCard/fundTransfer", (f, b) -> carteMouvement(f, "WalletToCard", 1));
        server.route("/ws_v2/SecureCard/fundRecharge", (f, b) -> carteMouvement(f, "CardToWallet", -1));
        server.route("/index.php/ws_v2/Bank/getSolde", (f, b) -> compteSolde(f));
        server.route("/index.php/ws_v2/Bank/getList", (f, b) -> compteOperations(f));
        server.route("/index.php/ws_v2/Bank/doTransfer", (f, b) -> virement(f));
        server.route("/index.php/ws_v2/Bank/doRecharge", (f, b) -> virement(f));
        server.route("/index.php/ws_v2/Bank/getAccounts", (f, b) -> comptesClient(f));
        server.route("/ws_v2/SecureCard/getCustomerInfo", (f, b) -> carteClient(f));
        server.route("/index.php/api/Otp/create_with_ind/", (f, b) -> new OtpRoutes(bank).create(f));
        server.route("/v4-003/check_bin.php", (f, b) -> checkBin(f));
        server.route("/v4-003/setCommande.php", (f, b) -> commande(f));
    }

    // ---- cards and accounts linked to a client

    JsonObject cartes(Map<String, String> f) {
        String clientId = f.getOrDefault("client_id", "");
        List<JsonObject> cartes = bank.list("cartes");
        switch (f.getOrDefault("action", "")) {
            case "r": {
                JsonArray list = new JsonArray();
                for (JsonObject carte : cartes) if (Bank.text(carte, "cliant_id").equals(clientId)) list.add(carte);
                if (list.size() == 0) return Bank.failure("Aucun ligne");
                JsonObject answer = SessionRoutes.success();
                answer.add("data", list);
                return answer;
            }
            case "d": {
                for (JsonObject carte : cartes) {
                    if (Bank.text(carte, "cliant_id").equals(clientId) && Bank.text(carte, "id_carte").equals(f.get("id_carte"))) {
                        cartes.remove(carte);
                        JsonObject answer = SessionRoutes.success();
                        answer.addProperty("message", "Carte supprimée");
                        return answer;
                    }
                }
                return Bank.failure("Carte inconnue");
            }
            case "add":
            case "w":
                return ajoutCarte(f, cartes);
            default:
                return Bank.failure("Action inconnue");
        }
    }

    /**
     * Links a card to the client: a BNIFIC card ("add") whose customer id (cle_rib) and last four
     * digits the processor knows, or a card of a known BIN ("w"); kept masked as
     * "NNNN - NN** - **** - NNNN", once per client.
     */
    JsonObject ajoutCarte(Map<String, String> f, List<JsonObject> cartes) {
        String clientId = f.getOrDefault("client_id", "");
        if (bank.clientById(clientId) == null) return Bank.failure("Client inconnu");
        String digits = f.getOrDefault("num_compte", "").replaceAll("[^0-9]", "");
        String bin = f.getOrDefault("bin", "");
        if (digits.length() < 8 || !bins().contains(bin)) return Bank.failure("Carte non prise en charge");
        String last4 = digits.substring(digits.length() - 4);
        if (f.get("action").equals("add")) {
            JsonObject gtp = carteGtp(f.getOrDefault("cle_rib", ""));
            if (gtp == null || !Bank.text(gtp, "last4digits").equals(last4)) return Bank.failure("Carte BNIFIC inconnue");
        }
        String masked = bin.substring(0, 4) + " - " + bin.substring(4) + "** - **** - " + last4;
        for (JsonObject carte : cartes) {
            if (Bank.text(carte, "cliant_id").equals(clientId) && Bank.text(carte, "num_compte").equals(masked)) return Bank.failure("Cette carte est déjà ajoutée");
        }
        int id = 0;
        for (JsonObject carte : cartes) id = Math.max(id, Integer.parseInt(Bank.text(carte, "id_carte")));
        JsonObject carte = new JsonObject();
        carte.addProperty("id_carte", String.valueOf(id + 1));
        carte.addProperty("libelle_carte", f.getOrDefault("libelle_carte", ""));
        carte.addProperty("bank", f.get("action").equals("add") ? "BNI" : "VISA");
        carte.addProperty("cliant_id", clientId);
        carte.addProperty("entreprise_id", "0");
        carte.addProperty("num_compte", masked);
        carte.add("limite_mensuelle", JsonNull.INSTANCE);
        carte.addProperty("cle_rib", f.getOrDefault("cle_rib", ""));
        carte.addProperty("date_exp", f.getOrDefault("mois_exp", "") + "/" + f.getOrDefault("annee_exp", ""));
        carte.addProperty("token", "");
        carte.addProperty("masked_pan", masked);
        carte.addProperty("etat_carte", "1");
        carte.addProperty("date_ajout_banque", f.getOrDefault("mois_exp", ""));
        carte.addProperty("id_icon", "1");
        carte.addProperty("url_icon", "");
        cartes.add(carte);
        JsonObject answer = SessionRoutes.success();
        answer.addProperty("msg", "Carte ajoutée avec succès");
        return answer;
    }

    private List<String> bins() {
        List<String> bins = new java.util.ArrayList<>();
        for (JsonElement e : bank.array("bins")) bins.add(Bank.text(e.getAsJsonObject(), "bin"));
        return bins;
    }

    JsonObject checkBin(Map<String, String> f) {
        if (!bins().contains(f.getOrDefault("bin", ""))) return Bank.failure("Cette carte n'est pas prise en charge");
        return SessionRoutes.success();
    }

    /** A card order from a known client, kept for the bank. */
    JsonObject commande(Map<String, String> f) {
        if (bank.client(f.getOrDefault("mobile_user", "")) == null) return Bank.failure("Client inconnu");
        if (f.getOrDefault("nom_carte", "").isEmpty()) return Bank.failure("Choisissez une carte");
        bank.list("commandes_cartes").add(toJson(f));
        JsonObject answer = SessionRoutes.success();
        answer.addProperty("msg", "Votre commande a été enregistrée");
        return answer;
    }

    JsonObject comptes(Map<String, String> f) {
        String clientId = f.getOrDefault("client_id", "");
        List<JsonObject> comptes = bank.list("comptes_bancaires");
        switch (f.getOrDefault("op", "")) {
            case "l": {
                JsonArray list = new JsonArray();
                for (JsonObject compte : comptes) if (Bank.text(compte, "client_id").equals(clientId)) list.add(compte);
                if (list.size() == 0) return Bank.failure("Aucun ligne");
                JsonObject answer = SessionRoutes.success();
                answer.add("data", list);
                return answer;
            }
            case "d": {
                for (JsonObject compte : comptes) {
                    if (Bank.text(compte, "client_id").equals(clientId) && Bank.text(compte, "num_compte").equals(f.get("num_compte"))) {
                        comptes.remove(compte);
                        JsonObject answer = SessionRoutes.success();
                        answer.addProperty("message", "Compte supprimé");
                        return answer;
                    }
                }
                return Bank.failure("Compte inconnu");
            }
            case "c": {
                if (f.containsKey("login_valoryx")) return new FinanceRoutes(bank).lier(f, comptes);
                JsonObject banque = null;
                for (JsonObject client : bank.list("banque_clients")) if (Bank.text(client, "code").equals(f.get("client_number"))) banque = client;
                String numero = f.getOrDefault("num_compte", "");
                boolean held = false;
                if (banque != null) for (JsonElement e : banque.getAsJsonArray("comptes")) held |= Bank.text(e.getAsJsonObject(), "compte").equals(numero);
                if (bank.clientById(clientId) == null || !held) return Bank.failure("Compte inconnu");
                for (JsonObject compte : comptes) if (Bank.text(compte, "num_compte").equals(numero)) return Bank.failure("Ce compte est déjà utilisé");
                int id = 0;
                for (JsonObject compte : comptes) id = Math.max(id, Integer.parseInt(Bank.text(compte, "id_compte")));
                JsonObject compte = new JsonObject();
                compte.addProperty("id_compte", String.valueOf(id + 1));
                compte.addProperty("intitule_compte", f.getOrDefault("intitule_compte", ""));
                compte.addProperty("client_number", f.get("client_number"));
                compte.addProperty("num_compte", numero);
                compte.addProperty("etat_compte", "1");
                compte.addProperty("date_ajout", LocalDate.now().toString());
                compte.addProperty("mobile_compte", f.getOrDefault("mobile_compte", ""));
                compte.addProperty("type_compte", "B");
                compte.addProperty("client_id", clientId);
                comptes.add(compte);
                JsonObject answer = SessionRoutes.success();
                answer.addProperty("msg", "Compte ajouté avec succès");
                return answer;
            }
            default:
                return Bank.failure("Opération inconnue");
        }
    }

    /**
     * The bank settings, as an object and as a one-row list: B.Free's accounts at the bank
     * (versbfree receives and pays the wallets' side of a move, versbni funds the BNIFIC cards)
     * and the wallet ceiling.
     */
    JsonObject parametres() {
        JsonObject parametres = bank.list("parametres").get(0);
        JsonObject answer = SessionRoutes.success();
        parametres.entrySet().forEach(e -> answer.add(e.getKey(), e.getValue()));
        JsonArray data = new JsonArray();
        data.add(parametres);
        answer.add("data", data);
        return answer;
    }

    /** A wallet may not hold more than the ceiling (bnifree_plafond) once the amount is added; plafond is the room left. */
    JsonObject plafond(Map<String, String> f) {
        JsonObject client = bank.client(f.getOrDefault("mobile", ""));
        BigDecimal amount = PaymentRoutes.amount(f.get("montant"));
        if (client == null) return Bank.failure("Client inconnu");
        if (amount == null) return Bank.failure("Montant invalide");
        BigDecimal ceiling = new BigDecimal(Bank.text(bank.list("parametres").get(0), "bnifree_plafond"));
        BigDecimal room = ceiling.subtract(new BigDecimal(Bank.text(client, "client_solde")));
        boolean ok = amount.compareTo(room) <= 0;
        JsonObject answer = ok ? SessionRoutes.success() : Bank.failure("Le plafond de votre compte ne permet pas cette opération");
        answer.addProperty("statut", ok);
        answer.addProperty("plafond", room.max(BigDecimal.ZERO).toPlainString());
        return answer;
    }

    /**
     * The client's PIN, in clear. A wrong PIN counts: the second in a row answers lastFausse
     * "last", the third (and after) "ok" with status false; the right one clears the count.
     */
    JsonObject verifPaie(Map<String, String> f) {
        JsonObject client = client(f.getOrDefault("client", ""));
        if (client == null) return Bank.failure("Client inconnu");
        String id = Bank.text(client, "client_id");
        int wrong = wrongPins.getOrDefault(id, 0);
        if (wrong < 3 && !Bank.text(client, "mpin").isEmpty() && Bank.text(client, "mpin").equals(f.get("pin"))) {
            wrongPins.remove(id);
            return SessionRoutes.success();
        }
        wrongPins.put(id, ++wrong);
        JsonObject answer = Bank.failure("Code PIN incorrect");
        answer.addProperty("lastFausse", wrong >= 3 ? "ok" : wrong == 2 ? "last" : "non");
        return answer;
    }

    // ---- currencies

    JsonObject devises(Map<String, String> f) {
        JsonObject answer = SessionRoutes.success();
        if (f.containsKey("code_devise")) {
            JsonObject devise = devise(f.get("code_devise"));
            if (devise == null) return Bank.failure("Devise inconnue");
            answer.add("data", devise);
            return answer;
        }
        answer.add("data", bank.array("devises"));
        return answer;
    }

    /** Converts from one currency to another at the rates in francs CFA the seed holds. */
    JsonObject conversion(Map<String, String> f) {
        JsonObject from = devise(f.getOrDefault("sourcecurrencycode", ""));
        JsonObject to = devise(f.getOrDefault("destinationcurrencycode", ""));
        BigDecimal amount = PaymentRoutes.amount(f.get("sourceamount"));
        if (from == null || to == null) return Bank.failure("Devise inconnue");
        if (amount == null) return Bank.failure("Montant invalide");
        BigDecimal result = amount.multiply(new BigDecimal(Bank.text(from, "taux")))
                .divide(new BigDecimal(Bank.text(to, "taux")), 2, RoundingMode.HALF_UP);
        JsonObject data = new JsonObject();
        data.addProperty("destinationAmount", result.toPlainString());
        JsonObject answer = SessionRoutes.success();
        answer.add("data", data);
        return answer;
    }

    /** A currency by its ISO code, numeric ("952") or in letters ("XOF"). */
    private JsonObject devise(String code) {
        for (JsonElement e : bank.array("devises")) {
            JsonObject devise = e.getAsJsonObject();
            if (Bank.text(devise, "code_devise").equals(code) || Bank.text(devise, "code_alpha_devise").equals(code)) return devise;
        }
        return null;
    }

    // ---- card processor

    JsonObject carteGtp(String customerId) {
        for (JsonObject carte : bank.list("cartes_gtp")) if (Bank.text(carte, "customerid").equals(customerId)) return carte;
        return null;
    }

    /** The processor's record of a customer id: the phone number the card's codes go to. */
    JsonObject carteClient(Map<String, String> f) {
        JsonObject carte = carteGtp(f.getOrDefault("customerid", ""));
        JsonObject content = new JsonObject();
        content.addProperty("StatusMessage", carte == null ? "CUSTOMER NOT FOUND" : "SUCCESS");
        if (carte != null) content.addProperty("MobilePhoneNumber", Bank.text(carte, "MobilePhoneNumber"));
        JsonObject answer = SessionRoutes.success();
        answer.add("content", content);
        return answer;
    }

    JsonObject carteSolde(Map<String, String> f) {
        JsonObject carte = carteGtp(f.getOrDefault("customerid", ""));
        if (carte == null) return Bank.failure("Client carte inconnu");
        JsonObject content = new JsonObject();
        content.addProperty("Balance", Bank.text(carte, "Balance"));
        content.addProperty("CurrencyCode", Bank.text(carte, "CurrencyCode"));
        JsonObject answer = SessionRoutes.success();
        answer.add("content", content);
        return answer;
    }

    /** The card's movements between the two dates (dd-MMM-yyyy), newest first; a seeded one is dated so many days ago. */
    JsonObject carteOperations(Map<String, String> f) {
        JsonObject carte = carteGtp(f.getOrDefault("customerid", ""));
        if (carte == null) return Bank.failure("Client carte inconnu");
        LocalDate from, to;
        try {
            from = LocalDate.parse(f.getOrDefault("startDate", ""), CARD_DATE);
            to = LocalDate.parse(f.getOrDefault("endDate", ""), CARD_DATE);
        } catch (DateTimeParseException e) {
            return Bank.failure("Dates invalides");
        }
        JsonArray list = new JsonArray();
        JsonArray all = carte.getAsJsonArray("transactions");
        for (int i = all.size() - 1; i >= 0; i--) {
            JsonObject t = all.get(i).getAsJsonObject().deepCopy();
            LocalDate day = t.has("jours") ? LocalDate.now().minusDays(t.remove("jours").getAsLong()) : LocalDate.parse(Bank.text(t, "date"));
            t.remove("date");
            if (day.isBefore(from) || day.isAfter(to)) continue;
            t.addProperty("TransactionDate", CARD_DATE.format(day).toUpperCase(Locale.US));
            list.add(t);
        }
        JsonObject content = new JsonObject();
        // The processor sends no list (null) when the range holds no movement.
        content.add("TransactionActivityList", list.size() == 0 ? JsonNull.INSTANCE : list);
        JsonObject answer = SessionRoutes.success();
        answer.add("content", content);
        return answer;
    }

    /**
     * Credits (WalletToCard, the wallet side being paid beforehand) or debits (CardToWallet,
     * towards the wallet of the card's holder) the card that the customer id and last four digits
     * name. The wallet gets the amount less the fee quoted for a BNIFIC top-up (85), which stays
     * with B.Free.
     */
    JsonObject carteMouvement(Map<String, String> f, String type, int sign) {
        JsonObject carte = carteGtp(f.getOrDefault("customerid", ""));
        if (carte == null && sign < 0) return compteVersWallet(f, type);
        if (carte == null || !Bank.text(carte, "last4digits").equals(f.get("last4digits"))) return Bank.failure("Carte inconnue");
        JsonObject holder = bank.client(Bank.text(carte, "MobilePhoneNumber"));
        if (sign < 0 && holder == null) return Bank.failure("Aucun compte B.Free pour cette carte");
        if (!type.equals(f.get("type"))) return Bank.failure("Type d'opération invalide");
        BigDecimal amount = PaymentRoutes.amount(f.get("amount"));
        if (amount == null || amount.signum() <= 0) return Bank.failure("Montant invalide");
        BigDecimal balance = new BigDecimal(Bank.text(carte, "Balance"));
        if (sign < 0 && balance.compareTo(amount) < 0) return Bank.failure("Solde de la carte insuffisant");
        balance = sign > 0 ? balance.add(amount) : balance.subtract(amount);
        carte.addProperty("Balance", balance.toPlainString());
        if (sign < 0) payments.credit(holder, amount.subtract(payments.quotedFee(holder, "85", amount)));
        String id = String.valueOf(8000 + carte.getAsJsonArray("transactions").size() + 1);
        JsonObject t = new JsonObject();
        t.addProperty("TransactionID", id);
        t.addProperty("date", LocalDate.now().toString());
        t.addProperty("TransactionTime", LocalDateTime.now().toLocalTime().withNano(0).toString());
        String signed = (sign < 0 ? "-" : "") + amount.toPlainString();
        t.addProperty("BaseAmount", signed);
        t.addProperty("Fee", "0");
        t.addProperty("TransactionAmount", signed);
        t.addProperty("RunningBalance", balance.toPlainString());
        t.addProperty("TransactionDesc", f.getOrDefault("memo", ""));
        t.addProperty("ReferenceInformation", f.getOrDefault("trans_reference", ""));
        carte.getAsJsonArray("transactions").add(t);
        return done(id);
    }

    /** The processor's and the bank's answer to a move: its operation's number. */
    private static JsonObject done(String id) {
        JsonObject content = new JsonObject();
        content.addProperty("TransactionID", id);
        content.addProperty("ErrorMessage", "");
        JsonObject answer = SessionRoutes.success();
        answer.add("content", content);
        answer.addProperty("message", "Opération effectuée");
        return answer;
    }

    /**
     * A BNI account's top-up of the wallet that linked it: the bank's customer number, the
     * account's number (in last4digits) and the amount, which goes from the account to the wallet
     * less the fee quoted for a BNI account top-up (93), which stays with B.Free.
     */
    JsonObject compteVersWallet(Map<String, String> f, String type) {
        String numero = f.getOrDefault("last4digits", "");
        boolean held = false;
        for (JsonObject client : bank.list("banque_clients")) {
            if (!Bank.text(client, "code").equals(f.get("customerid"))) continue;
            for (JsonElement e : client.getAsJsonArray("comptes")) held |= Bank.text(e.getAsJsonObject(), "compte").equals(numero);
        }
        JsonObject holder = null;
        for (JsonObject lien : bank.list("comptes_bancaires")) {
            if (Bank.text(lien, "num_compte").equals(numero)) holder = bank.clientById(Bank.text(lien, "client_id"));
        }
        if (!held || holder == null) return Bank.failure("Carte inconnue");
        if (!type.equals(f.get("type"))) return Bank.failure("Type d'opération invalide");
        BigDecimal amount = PaymentRoutes.amount(f.get("amount"));
        if (amount == null || amount.signum() <= 0) return Bank.failure("Montant invalide");
        JsonObject compte = compte(numero);
        BigDecimal solde = new BigDecimal(Bank.text(compte, "solde"));
        if (solde.compareTo(amount) < 0) return Bank.failure("Solde du compte insuffisant");
        compte.addProperty("solde", solde.subtract(amount).toPlainString());
        String nooper = String.valueOf(900000 + bank.list("operations_banque").size() + 1);
        operation(compte, amount, f.getOrDefault("memo", ""), nooper, f.get("trans_reference"));
        bank.list("operations_banque").add(toJson(f));
        payments.credit(holder, amount.subtract(payments.quotedFee(holder, "93", amount)));
        return done(nooper);
    }

    private static JsonObject toJson(Map<String, String> f) {
        JsonObject o = new JsonObject();
        f.forEach(o::addProperty);
        return o;
    }

    // ---- bank

    JsonObject compte(String number) {
        for (JsonObject client : bank.list("banque_clients")) {
            for (JsonElement e : client.getAsJsonArray("comptes")) {
                if (Bank.text(e.getAsJsonObject(), "compte").equals(number)) return e.getAsJsonObject();
            }
        }
        return null;
    }

    /** The bank's customer by customer number: the phone on record and the accounts held. */
    JsonObject comptesClient(Map<String, String> f) {
        for (JsonObject client : bank.list("banque_clients")) {
            if (!Bank.text(client, "code").equals(f.getOrDefault("code", "").trim())) continue;
            JsonArray comptes = new JsonArray();
            for (JsonElement e : client.getAsJsonArray("comptes")) {
                JsonObject compte = new JsonObject();
                for (String key : new String[]{"compte", "libelle", "ncg"}) compte.addProperty(key, Bank.text(e.getAsJsonObject(), key));
                comptes.add(compte);
            }
            JsonObject answer = SessionRoutes.success();
            answer.addProperty("telClient", Bank.text(client, "telClient"));
            answer.addProperty("clientID", Bank.text(client, "clientID"));
            answer.addProperty("nomClient", Bank.text(client, "nomClient"));
            answer.add("comptes", comptes);
            return answer;
        }
        return Bank.failure("Numéro client inconnu");
    }

    JsonObject compteSolde(Map<String, String> f) {
        JsonObject compte = compte(f.getOrDefault("compte", ""));
        if (compte == null) return Bank.failure("Compte inconnu");
        JsonObject answer = SessionRoutes.success();
        answer.addProperty("availableBalance", Bank.text(compte, "solde"));
        return answer;
    }

    /** The account's operations, newest first; a seeded one is dated so many days ago. */
    JsonObject compteOperations(Map<String, String> f) {
        JsonObject compte = compte(f.getOrDefault("account", ""));
        if (compte == null) return Bank.failure("Compte inconnu");
        JsonArray list = new JsonArray();
        JsonArray all = compte.getAsJsonArray("operations");
        for (int i = all.size() - 1; i >= 0; i--) {
            JsonObject op = all.get(i).getAsJsonObject().deepCopy();
            if (op.has("jours")) op.addProperty("datoper", LocalDate.now().minusDays(op.remove("jours").getAsLong()).toString());
            list.add(op);
        }
        JsonObject data = new JsonObject();
        data.add("operations", list);
        JsonObject answer = SessionRoutes.success();
        answer.add("data", data);
        return answer;
    }

    /**
     * Moves montantd from compted to comptec: bank accounts by number, or the wallet of the
     * client named (WALLET). Answers code "000" and the operation's number, else a refusal
     * (success and status false, libcode/description/message).
     */
    JsonObject virement(Map<String, String> f) {
        BigDecimal amount = PaymentRoutes.amount(f.get("montantd"));
        if (amount == null || amount.signum() <= 0) return refus("Montant invalide");
        String from = f.getOrDefault("compted", ""), to = f.getOrDefault("comptec", "");
        JsonObject client = client(f.getOrDefault("client", ""));
        JsonObject debit = from.equals(WALLET) ? client : compte(from);
        JsonObject credit = to.equals(WALLET) ? client : compte(to);
        if (debit == null || credit == null || from.equals(to)) return refus("Compte inconnu");
        String libelle = f.getOrDefault("libelle", "");
        String nooper = String.valueOf(900000 + bank.list("operations_banque").size() + 1);
        if (from.equals(WALLET)) {
            if (payments.debit(client, amount) == null) return refus("Votre solde est insuffisant");
        } else {
            BigDecimal solde = new BigDecimal(Bank.text(debit, "solde"));
            if (solde.compareTo(amount) < 0) return refus("Solde du compte insuffisant");
            debit.addProperty("solde", solde.subtract(amount).toPlainString());
            operation(debit, amount, libelle, nooper, f.get("numtransaction"));
        }
        if (to.equals(WALLET)) {
            payments.credit(client, amount);
        } else {
            credit.addProperty("solde", new BigDecimal(Bank.text(credit, "solde")).add(amount).toPlainString());
            operation(credit, amount, libelle, nooper, f.get("numtransaction"));
        }
        bank.list("operations_banque").add(toJson(f));
        JsonObject answer = SessionRoutes.success();
        answer.addProperty("success", true);
        answer.addProperty("code", "000");
        answer.addProperty("nooper", nooper);
        answer.addProperty("description", "Opération effectuée");
        answer.addProperty("message", "Opération effectuée");
        return answer;
    }

    /** The bank's form of an operation: an unsigned amount; the label "Rechargementducomptebanquaire" marks a credit. */
    private void operation(JsonObject compte, BigDecimal amount, String libelle, String nooper, String reference) {
        JsonObject op = new JsonObject();
        op.addProperty("amount", amount.toPlainString());
        op.addProperty("datoper", LocalDate.now().toString());
        op.addProperty("libelle", libelle);
        op.addProperty("nooper", nooper);
        op.addProperty("reference", reference == null ? "" : reference);
        compte.getAsJsonArray("operations").add(op);
    }

    private static JsonObject refus(String message) {
        JsonObject answer = Bank.failure(message);
        answer.addProperty("success", false);
        answer.addProperty("code", "116");
        answer.addProperty("libcode", message);
        answer.addProperty("description", message);
        return answer;
    }

    /** A client named by number, id, or the customer id of one of their prepaid cards. */
    JsonObject client(String name) {
        JsonObject client = bank.client(name);
        if (client == null) client = bank.clientById(name);
        JsonObject carte = client == null ? carteGtp(name) : null;
        return carte != null ? bank.client(Bank.text(carte, "MobilePhoneNumber")) : client;
    }
}
