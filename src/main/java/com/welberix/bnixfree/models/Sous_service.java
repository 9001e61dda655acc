/*
 * Describes one Sous_service, built by one of four constructors: a label with an image, an id with
 * a name, an empty object, or a JSONObject. Each partial constructor leaves the fields it does not
 * take null, or 0 for Image. The JSON path never sets Image. The type is Serializable and offers
 * four read-only getters beside its public fields.
 */
package com.welberix.bnixfree.models;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Classe Sous_service
 */

public final class Sous_service implements Serializable {

    public String Id_sous_service;
    public String Lib_sous_service;
    public String Service_id;
    public String Cout_sous_service;
    public String Logo_sous_service;
    public String Taux_sous_service;
    public String Frs_id;
    public String Frs_contact;
    public int Image;

    public Sous_service(String lib_sous_service,
                        int image) {
        this.Lib_sous_service = lib_sous_service;
        this.Image = image;
    }

    public Sous_service(String id, String nom) {
        this.Id_sous_service = id;
        this.Lib_sous_service = nom;
    }

    public Sous_service() {

    }


    /**
     * Reads the keys in the order below. At the first missing key, the JSONException is caught and
     * printed, and the object is still returned. For example, if taux_sous_service is absent,
     * Id_sous_service through Logo_sous_service hold values, while Taux_sous_service, Frs_id and
     * Frs_contact stay null.
     */
    public Sous_service(JSONObject sous_service) {
        try {
            this.Id_sous_service = sous_service.getString("id_sous_service");
            this.Lib_sous_service = sous_service.getString("lib_sous_service");
            this.Service_id = sous_service.getString("service_id");
            this.Cout_sous_service = sous_service.getString("cout_sous_service");
            this.Logo_sous_service = sous_service.getString("logo_sous_service");
            this.Taux_sous_service = sous_service.getString("taux_sous_service");
            this.Frs_id = sous_service.getString("frs_id");
            this.Frs_contact = sous_service.getString("frs_contact");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public String toString() {
        return "Sous_service{" +
                "Id_sous_service='" + Id_sous_service + '\'' +
                ", Lib_sous_service='" + Lib_sous_service + '\'' +
                ", Service_id='" + Service_id + '\'' +
                ", Cout_sous_service='" + Cout_sous_service + '\'' +
                ", Logo_sous_service='" + Logo_sous_service + '\'' +
                ", Taux_sous_service='" + Taux_sous_service + '\'' +
                ", Frs_id='" + Frs_id + '\'' +
                ", Frs_contact='" + Frs_contact + '\'' +
                ", Image=" + Image +
                '}';
    }

    /**
     * These getters return the fields unchanged, so a value left unset by the chosen constructor
     * comes back as null.
     */
    public final String getId_sous_service() {
        return Id_sous_service;
    }

    public final String getLib_sous_service() {
        return Lib_sous_service;
    }

    public final String getTaux_sous_service() {
        return Taux_sous_service;
    }

    public final String getFrs_contact() {
        return Frs_contact;
    }
}
