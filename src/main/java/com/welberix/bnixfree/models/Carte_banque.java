/*
 * Holds one bank card or account entry, built either from a JSON object or from a few account
 * values. The JSON constructor reads every key with getString, so a missing key throws
 * JSONException. A JSON null arrives as the text "null". The seven-argument constructor fills
 * fixed placeholders for the card fields and is the only path that sets mobile_compte. isSelected,
 * with its getter and setter, marks the entry as chosen.
 */
package com.welberix.bnixfree.models;

import org.json.JSONException;
import org.json.JSONObject;

public class Carte_banque {

    public  String Id_carte,Libelle_carte,Banque_id,Client_id,Entreprise_id,Num_compte,Cle_rib,Date_exp,Token,Masked_pan,Etat_carte;
    public String Date_ajout_banque;
    public  String Id_icon,Url_icon,Bank,Limite_mensuelle;
    /**
     * mobile_compte is set only by the seven-argument constructor. The other three fields here are
     * set by neither constructor.
     */
    public String mobile_compte,password_valoryx,login_valoryx,type_compte;
    public boolean isSelected;

    public Carte_banque() {
    }

    public Carte_banque(JSONObject carte) throws JSONException {
        this.Id_carte= carte.getString("id_carte");
        this.Libelle_carte= carte.getString("libelle_carte");
        // Banque_id and Bank are both read from the same key "bank".
        this.Banque_id= carte.getString("bank");
        // The key is spelled "cliant_id", and the lookup must match the JSON key exactly.
        this.Client_id= carte.getString("cliant_id");
        this.Entreprise_id= carte.getString("entreprise_id");
        this.Num_compte= carte.getString("num_compte");
        // The text "null" is turned into "0", so "null" gives "0" while "150000" stays "150000".
        // The key is read twice, and a missing key throws on the first read.
        this.Limite_mensuelle= "null".equals(carte.getString("limite_mensuelle"))?"0":carte.getString("limite_mensuelle");
        this.Cle_rib= carte.getString("cle_rib");
        this.Date_exp= carte.getString("date_exp");
        this.Token= carte.getString("token");
        this.Masked_pan= carte.getString("masked_pan");
        this.Etat_carte= carte.getString("etat_carte");
        this.Bank= carte.getString("bank");
        this.Date_ajout_banque= carte.getString("date_ajout_banque");
        this.Id_icon= carte.getString("id_icon");
        this.Url_icon= carte.getString("url_icon");

    }



    /**
     * The card fields that this path has no data for get "0" or "" rather than null. Bank,
     * Id_icon, Url_icon and Limite_mensuelle stay null.
     */
    public Carte_banque(String id_carte, String libelle_carte, String client_id, String num_compte, String etat_carte, String date_ajout_banque, String mobile_compte) {
        Id_carte = id_carte;
        Libelle_carte = libelle_carte;
        Banque_id = "0";
        Client_id = client_id;
        Entreprise_id = "";
        Num_compte = num_compte;
        Cle_rib = "0";
        Date_exp = "0";
        Token = "";
        Masked_pan = "";
        Etat_carte = etat_carte;
        Date_ajout_banque = date_ajout_banque;
        this.mobile_compte = mobile_compte;
        // The JSON constructor never assigns isSelected and relies on the default false.
        this.isSelected = false;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean selected) {
        this.isSelected = selected;
    }

    @Override
    public String toString() {
        return "Carte_banque{" +
                "Id_carte='" + Id_carte + '\'' +
                ", Libelle_carte='" + Libelle_carte + '\'' +
                ", Banque_id='" + Banque_id + '\'' +
                ", Client_id='" + Client_id + '\'' +
                ", Entreprise_id='" + Entreprise_id + '\'' +
                ", Num_compte='" + Num_compte + '\'' +
                ", Limite_mensuelle='" + Limite_mensuelle + '\'' +
                ", Cle_rib='" + Cle_rib + '\'' +
                ", Date_exp='" + Date_exp + '\'' +
                ", Token='" + Token + '\'' +
                ", Masked_pan='" + Masked_pan + '\'' +
                ", Bank='" + Bank + '\'' +
                ", Etat_carte='" + Etat_carte + '\'' +
                ", Date_ajout_banque='" + Date_ajout_banque + '\'' +
                ", Id_icon='" + Id_icon + '\'' +
                ", Url_icon='" + Url_icon + '\'' +
                ", mobile_compte='" + mobile_compte + '\'' +
                ", isSelected=" + isSelected +
                '}';
    }
}
