package com.welberix.bnixfree.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * The stand-in server's state, in memory: the clients with their passwords and balances, and
 * what each area adds (sub-services, favourites, advertising, traces, tickets). Started from the
 * seed; every route reads and changes it under the server's lock.
 */
public class Bank {

    public final JsonObject seed;
    public final List<JsonObject> clients = new ArrayList<>();
    public final List<JsonObject> favoris = new ArrayList<>();
    public final List<JsonObject> traces = new ArrayList<>();
    public final List<JsonObject> tickets = new ArrayList<>();
    private final Map<String, List<JsonObject>> lists = new HashMap<>();

    public Bank(JsonObject seed) {
        this.seed = seed;
        for (JsonElement client : seed.getAsJsonArray("clients")) clients.add(client.getAsJsonObject().deepCopy());
        for (JsonElement fav : seed.getAsJsonArray("favoris")) favoris.add(fav.getAsJsonObject().deepCopy());
    }

    public JsonObject client(String contact) {
        for (JsonObject client : clients) {
            if (client.get("client_contact").getAsString().equals(contact)) return client;
        }
        return null;
    }

    public JsonObject clientById(String id) {
        for (JsonObject client : clients) {
            if (client.get("client_id").getAsString().equals(id)) return client;
        }
        return null;
    }

    public static String text(JsonObject object, String key) {
        JsonElement value = object.get(key);
        return value == null || value.isJsonNull() ? "" : value.getAsString();
    }

    /** The area's records under this seed key, as a list the routes may change (empty when the seed has none). */
    public List<JsonObject> list(String key) {
        return lists.computeIfAbsent(key, k -> {
            List<JsonObject> list = new ArrayList<>();
            JsonArray seeded = seed.getAsJsonArray(k);
            if (seeded != null) for (JsonElement e : seeded) list.add(e.getAsJsonObject().deepCopy());
            return list;
        });
    }

    public JsonArray array(String key) {
        return seed.getAsJsonArray(key);
    }

    public static JsonObject failure(String message) {
        JsonObject answer = new JsonObject();
        answer.addProperty("status", false);
        answer.addProperty("success", 0);
        answer.addProperty("msg", message);
        answer.addProperty("message", message);
        return answer;
    }

    /** The app sends passwords and PINs AES-encrypted with the key it shares with the servers. */
    public String decrypt(String base64) {
        try {
            return new String(cipher(Cipher.DECRYPT_MODE).doFinal(Base64.getDecoder().decode(base64)), StandardCharsets.UTF_8);
        } catch (java.security.GeneralSecurityException | IllegalArgumentException e) {
            return null;
        }
    }

    public String encrypt(String text) {
        try {
            return Base64.getEncoder().encodeToString(cipher(Cipher.ENCRYPT_MODE).doFinal(text.getBytes(StandardCharsets.UTF_8)));
        } catch (java.security.GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    private Cipher cipher(int mode) throws java.security.GeneralSecurityException {
        JsonObject aes = seed.getAsJsonObject("aes");
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(text(aes, "key").getBytes(StandardCharsets.UTF_8), "AES"),
                new IvParameterSpec(text(aes, "iv").getBytes(StandardCharsets.UTF_8)));
        return cipher;
    }
}
