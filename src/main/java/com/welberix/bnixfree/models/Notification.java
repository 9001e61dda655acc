/*
 * Describes one notification with twelve public fields. An instance is built either empty or from
 * a JSONObject whose keys match the field names exactly.
 */
package com.welberix.bnixfree.models;

import org.json.JSONException;
import org.json.JSONObject;

public final class Notification {

    public Integer id_notif;
    public String titre_notif;
    public String texte_notif;
    public String image_notif;
    public String type_notif;
    public String genre_notif;
    public String lien_notif;
    public String service_id;
    public String date_debut_notif;
    public String date_fin_notif;
    public String date_creation_notif;
    public String etat_notif;



    public Notification() {
    }



    /**
     * genre_notif, lien_notif and service_id are left out of this text.
     */
    @Override
    public String toString() {
        return "Notification{" +
                "id_notif=" + id_notif +
                ", titre_notif='" + titre_notif + '\'' +
                ", texte_notif='" + texte_notif + '\'' +
                ", image_notif='" + image_notif + '\'' +
                ", type_notif='" + type_notif + '\'' +
                ", date_debut_notif='" + date_debut_notif + '\'' +
                ", date_fin_notif='" + date_fin_notif + '\'' +
                ", date_creation_notif='" + date_creation_notif + '\'' +
                ", etat_notif='" + etat_notif + '\'' +
                '}';
    }

    /**
     * Reads the keys in declaration order inside one try block. getInt and getString throw
     * JSONException when a key is missing, and the catch only prints the stack trace. Fields read
     * before the missing key keep their values and all later ones stay null, and the caller gets
     * no signal that the object is incomplete.
     */
    public Notification(JSONObject o) {

        try {
            this.id_notif =o.getInt("id_notif");
            this.titre_notif = o.getString("titre_notif");
            this.texte_notif = o.getString("texte_notif");
            this.image_notif = o.getString("image_notif");
            this.type_notif = o.getString("type_notif");
            this.genre_notif = o.getString("genre_notif");
            this.lien_notif = o.getString("lien_notif");
            this.service_id = o.getString("service_id");
            this.date_debut_notif = o.getString("date_debut_notif");
            this.date_fin_notif = o.getString("date_fin_notif");
            this.date_creation_notif = o.getString("date_creation_notif");
            this.etat_notif = o.getString("etat_notif");


        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
