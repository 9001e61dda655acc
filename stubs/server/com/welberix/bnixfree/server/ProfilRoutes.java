package com.welberix.bnixfree.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.util.Base64;
import java.util.Map;
import java.util.UUID;

/**
 * Profile and contacts: the referral rate, the photos and name of a
 * client, the 8 to 10-digit number migration, the referred clients, whether a phone contact is a
 * client, and the phone aliases of the clients' Visa cards.
 */
public class ProfilRoutes {

    private final Bank bank;

    public ProfilRoutes(Bank bank) {
        this.bank = bank;
    }

    public void register(StandInServer server) {
        server.route("/v4-003/get_taux_parrain.php", (f, b) -> parametre("taux_parrain"));
        server.route("/v4-003/update_photos.php", (f, b) -> photo(f));
        server.route("/v4-003/putAccount.php", (f, b) -> putAccount(f));
        server.route("/v4-003/migrer_vers_10.php", (f, b) -> migrer(f));
        server.route("/v4-003/get_filleules.php", (f, b) -> filleuls(f));
        server.route("/v4-003/check_number.php", (f, b) -> checkNumber(f));
        server.route("/v4-003/visa_alias.php", (f, b) -> visaAlias(f));
        server.route("/index.php/api_v1/VD/Alias/GetAlias", (f, b) -> getAlias(f));
        server.route("/index.php/api_v1/VD/Alias/CreateAlias", (f, b) -> saveAlias(f, false));
        server.route("/index.php/api_v1/VD/Alias/UpdateAlias", (f, b) -> saveAlias(f, true));
    }

    /** A setting the seed holds under "parametres_profil" (the referral rate). */
    JsonObject parametre(String name) {
        String value = Bank.text(bank.seed.getAsJsonObject("parametres_profil"), name);
        if (value.isEmpty()) return Bank.failure("Paramètre indisponible");
        JsonObject data = new JsonObject();
        data.addProperty("seuil_parametres", value);
        JsonObject answer = SessionRoutes.success();
        answer.add("data", data);
        return answer;
    }

    private JsonObject client(Map<String, String> f, String idKey, String contactKey) {
        JsonObject client = bank.clientById(f.getOrDefault(idKey, ""));
        return client != null && Bank.text(client, "client_contact").equals(f.getOrDefault(contactKey, "")) ? client : null;
    }

    /** One picture (Base64) of a client, kept under its kind: profile photo, ID card front or back. */
    JsonObject photo(Map<String, String> f) {
        JsonObject client = client(f, "id_client", "mobile");
        if (client == null) return Bank.failure("Client inconnu");
        for (String kind : new String[]{"client_photo", "client_photo_cni", "client_photo_cni_v"}) {
            String image = f.get(kind);
            if (image == null) continue;
            byte[] bytes;
            try {
                bytes = Base64.getMimeDecoder().decode(image);
            } catch (IllegalArgumentException e) {
                bytes = new byte[0];
            }
            if (bytes.length == 0) return Bank.failure("Image illisible");
            JsonObject photo = new JsonObject();
            photo.addProperty("id_client", Bank.text(client, "client_id"));
            photo.addProperty("type", kind);
            photo.addProperty("taille", bytes.length);
            bank.list("photos").add(photo);
            JsonObject answer = SessionRoutes.success();
            answer.addProperty("msg", "Photo mise à jour");
            return answer;
        }
        return Bank.failure("Aucune image reçue");
    }

    JsonObject putAccount(Map<String, String> f) {
        JsonObject client = bank.client(f.getOrDefault("mobile", ""));
        if (client == null) return Bank.failure("Client inconnu");
        String nom = f.getOrDefault("nom", "").trim();
        String prenom = f.getOrDefault("prenom", "").trim();
        if (nom.isEmpty() || prenom.isEmpty()) return Bank.failure("Nom et prénoms obligatoires");
        client.addProperty("client_name", nom);
        client.addProperty("client_prenom", prenom);
        JsonObject answer = SessionRoutes.success();
        answer.addProperty("msg", "Compte mis à jour");
        return answer;
    }

    /**
     * The 10-digit form of an old 8-digit Ivorian number: its operator's prefix, read from its
     * second digit (0-3 Moov 01, 4-6 MTN 05, 7-9 Orange 07), then the 8 digits; else null.
     */
    static String dixChiffres(String mobile) {
        if (mobile == null || !mobile.matches("\\d{8}")) return null;
        int digit = mobile.charAt(1) - '0';
        return (digit <= 3 ? "01" : digit <= 6 ? "05" : "07") + mobile;
    }

    /** The client's 8-digit number becomes its operator's prefix followed by the same 8 digits. */
    JsonObject migrer(Map<String, String> f) {
        JsonObject answer = new JsonObject();
        JsonObject client = bank.clientById(f.getOrDefault("id_client", ""));
        String nouveau = client == null ? null : dixChiffres(Bank.text(client, "client_contact"));
        String contact = f.getOrDefault("contact", "");
        String message;
        if (client == null) message = "Client inconnu";
        else if (nouveau == null) message = "Votre numéro est déjà à 10 chiffres";
        else if (!contact.equals(nouveau)) message = "Le nouveau numéro ne correspond pas à votre opérateur";
        else if (bank.client(contact) != null) message = "Ce numéro est déjà utilisé";
        else {
            client.addProperty("client_contact", contact);
            answer.addProperty("statut", true);
            answer.addProperty("message", "Votre numéro est désormais le " + contact);
            return answer;
        }
        answer.addProperty("statut", false);
        answer.addProperty("message", message);
        return answer;
    }

    /** The clients whose sponsor code is the one sent, with the bonus each has brought. */
    JsonObject filleuls(Map<String, String> f) {
        String code = f.getOrDefault("client_code_parent", "");
        JsonArray list = new JsonArray();
        for (JsonObject client : bank.clients) {
            if (code.isEmpty() || !Bank.text(client, "client_code_parent").equals(code)) continue;
            JsonObject row = new JsonObject();
            for (String key : new String[]{"client_name", "client_prenom", "client_contact"}) row.addProperty(key, Bank.text(client, key));
            row.addProperty("total_bonus", Bank.text(client, "bonus_parrain").isEmpty() ? "0" : Bank.text(client, "bonus_parrain"));
            list.add(row);
        }
        if (list.size() == 0) return Bank.failure("Vous n'avez aucun filleul pour le moment");
        JsonObject answer = SessionRoutes.success();
        answer.add("data", list);
        return answer;
    }

    /** success 1 with the client when the number is a client's, else success 0 (to be invited). */
    JsonObject checkNumber(Map<String, String> f) {
        String contact = f.getOrDefault("contact", "").replaceAll("[^0-9]", "");
        if (contact.startsWith("225") && contact.length() > 10) contact = contact.substring(3);
        JsonObject client = bank.client(contact);
        if (client == null) return Bank.failure("Ce numéro n'est pas encore client");
        JsonObject row = new JsonObject();
        row.addProperty("client_name", Bank.text(client, "client_name"));
        row.addProperty("client_prenom", Bank.text(client, "client_prenom"));
        JsonArray data = new JsonArray();
        data.add(row);
        JsonObject answer = SessionRoutes.success();
        answer.add("data", data);
        return answer;
    }

    /** op=l lists the client's Visa cards with their alias ("null" when none); op=d removes one. */
    JsonObject visaAlias(Map<String, String> f) {
        String clientId = f.getOrDefault("client_id", "");
        if (bank.clientById(clientId) == null) return Bank.failure("Client inconnu");
        if ("l".equals(f.get("op"))) {
            JsonArray data = new JsonArray();
            for (JsonObject card : bank.list("cartes_alias")) if (Bank.text(card, "client_id").equals(clientId)) data.add(card);
            if (data.size() == 0) return Bank.failure("Aucune carte Visa");
            JsonObject answer = SessionRoutes.success();
            answer.add("data", data);
            return answer;
        }
        if ("d".equals(f.get("op"))) {
            JsonObject card = byGuid(f.getOrDefault("guid", ""));
            if (card == null || !Bank.text(card, "client_id").equals(clientId) || !Bank.text(card, "alias").equals(f.get("alias"))) {
                return Bank.failure("Alias introuvable");
            }
            JsonObject entry = directory(Bank.text(card, "num_compte").replaceAll("[ -]", ""));
            if (entry != null) entry.addProperty("alias", "");
            card.addProperty("alias", "null");
            card.addProperty("guid_alias", "");
            card.addProperty("id_alias", "");
            JsonObject answer = SessionRoutes.success();
            answer.addProperty("msg", "Alias retiré");
            return answer;
        }
        return Bank.failure("Opération inconnue");
    }

    private JsonObject byGuid(String guid) {
        if (guid.isEmpty()) return null;
        for (JsonObject card : bank.list("cartes_alias")) if (Bank.text(card, "guid_alias").equals(guid)) return card;
        return null;
    }

    /** The card's entry in the Visa directory (TransferRoutes resolves aliases there). */
    private JsonObject directory(String pan) {
        for (JsonObject entry : bank.list("annuaire_visa")) if (Bank.text(entry, "pan").equals(pan)) return entry;
        return null;
    }

    JsonObject getAlias(Map<String, String> f) {
        JsonObject card = byGuid(f.getOrDefault("guid", ""));
        if (card == null) return Bank.failure("Alias introuvable");
        JsonObject client = bank.clientById(Bank.text(card, "client_id"));
        JsonObject data = new JsonObject();
        data.addProperty("alias", Bank.text(card, "alias"));
        data.addProperty("guid", Bank.text(card, "guid_alias"));
        data.addProperty("recipientLastName", Bank.text(client, "client_name"));
        data.addProperty("recipientFirstName", Bank.text(client, "client_prenom"));
        data.addProperty("city", Bank.text(client, "client_localisation"));
        data.addProperty("address1", Bank.text(card, "address1"));
        data.addProperty("address2", Bank.text(card, "address2"));
        JsonObject answer = SessionRoutes.success();
        answer.add("data", data);
        return answer;
    }

    /**
     * Gives a card (client, card id and its number) the phone number as alias: a new alias, or
     * the one under guid changed, in the Visa directory too. The number must be the one whose SMS
     * code was just confirmed.
     */
    JsonObject saveAlias(Map<String, String> f, boolean update) {
        JsonObject card = null;
        for (JsonObject c : bank.list("cartes_alias")) {
            if (Bank.text(c, "id_carte").equals(f.get("carte_id")) && Bank.text(c, "client_id").equals(f.get("client_id"))) card = c;
        }
        String pan = Bank.text(card == null ? new JsonObject() : card, "num_compte").replaceAll("[ -]", "");
        if (card == null || !pan.equals(f.get("pan"))) return Bank.failure("Carte introuvable");
        if (update != !"null".equals(Bank.text(card, "alias")) || update && !Bank.text(card, "guid_alias").equals(f.get("guid"))) {
            return Bank.failure(update ? "Alias introuvable" : "Cette carte a déjà un alias");
        }
        String alias = f.getOrDefault("alias", "");
        boolean confirmed = false;
        for (JsonObject otp : bank.list("otps")) {
            confirmed |= Bank.text(otp, "number").equals(alias) && otp.has("verified") && otp.get("verified").getAsBoolean();
        }
        if (!confirmed) return Bank.failure("Numéro non confirmé");
        for (JsonObject c : bank.list("cartes_alias")) {
            if (c != card && Bank.text(c, "alias").equals(alias)) return Bank.failure("Ce numéro est déjà l'alias d'une autre carte");
        }
        JsonObject entry = directory(pan);
        for (JsonObject other : bank.list("annuaire_visa")) {
            if (other != entry && alias.equals(TransferRoutes.national(Bank.text(other, "alias")))) return Bank.failure("Ce numéro est déjà l'alias d'une autre carte");
        }
        if (entry == null) {
            JsonObject client = bank.clientById(Bank.text(card, "client_id"));
            entry = new JsonObject();
            entry.addProperty("pan", pan);
            entry.addProperty("nom", Bank.text(client, "client_prenom") + " " + Bank.text(client, "client_name"));
            entry.addProperty("devise", "952");
            entry.addProperty("solde", "0");
            bank.list("annuaire_visa").add(entry);
        }
        entry.addProperty("alias", alias);
        card.addProperty("alias", alias);
        if (!update) {
            card.addProperty("guid_alias", UUID.randomUUID().toString());
            int id = 100;
            for (JsonObject c : bank.list("cartes_alias")) if (!Bank.text(c, "id_alias").isEmpty()) id = Math.max(id, Integer.parseInt(Bank.text(c, "id_alias")));
            card.addProperty("id_alias", String.valueOf(id + 1));
            card.addProperty("date_soumission", LocalDate.now().toString());
        }
        JsonObject answer = SessionRoutes.success();
        answer.addProperty("msg", update ? "Alias modifié avec succès" : "Alias créé avec succès");
        return answer;
    }
}
