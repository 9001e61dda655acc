/*
 * Carries one RetraitCaisse record as public string fields, built either empty or from a
 * JSONObject; it implements Serializable, so every field type must stay serializable.
 */
package com.welberix.bnixfree.models;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public final class RetraitCaisse implements Serializable {
    public String id_dem_retrait;
    public String ref_dem_retrait;
    public String montant_dem_retrait;
    public String frais_dem_retrait;
    public String date_create_dem;
    public String date_expire_dem;
    public String status_dem_retrait;
    public String date_maj_status;
    public String mag_lib;

    /**
     * Leaves every field null for the caller to assign.
     */
    public RetraitCaisse() {

    }

    // Keys read without storing are still required to be present in the object.
    public RetraitCaisse(JSONObject jo) throws JSONException {
        // getString throws JSONException at the first absent key, so construction stops there and
        // no half-filled object is returned; values are stored as text, including the amounts.
        this.id_dem_retrait = jo.getString("id_dem_retrait");
        this.ref_dem_retrait = jo.getString("ref_dem_retrait");
        this.montant_dem_retrait = jo.getString("montant_dem_retrait");
        this.frais_dem_retrait = jo.getString("frais_dem_retrait");
        jo.getString("phone_client");
        this.date_create_dem = jo.getString("date_create_dem");
        this.date_expire_dem = jo.getString("date_expire_dem");
        jo.getString("etat_dem_retrait");
        this.status_dem_retrait = jo.getString("status_dem_retrait");
        this.date_maj_status = jo.getString("date_maj_status");
        jo.getString("details_dem_retrait");
        jo.getString("sous_service_id");
        jo.getString("id_caisse");
        jo.getString("id_client");
        jo.getString("magasin_id");
        this.mag_lib = jo.getString("mag_lib");
    }
}
