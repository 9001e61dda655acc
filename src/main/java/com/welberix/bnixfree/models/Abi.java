/*
 * Builds one record from a JSON object whose keys are the upper-case forms of the field names, for
 * example "NUMEPOLI" into numepoli. Every field is kept as text exactly as received. isSelected
 * starts false.
 */
package com.welberix.bnixfree.models;

import org.json.JSONException;
import org.json.JSONObject;

public class Abi {
    public String teleassu;
    public String codeinte;
    public String dateeffe;
    public String dateeche;
    public String numepoli;
    public String libecate;
    public String codeassu;
    public String nom_assu;
    public String codeperi;
    public String montgara;
    public String nb_p_impaye;
    public String referisq;
    public String libtypav;
    public String primtota;
    public String numequit;
    public String numeaven;
    public String type_prime;
    public String montant_total;
    public String nb_periode_a_payer;
    /**
     * This is a boxed Boolean, so reading it through auto-unboxing would throw if it were ever set
     * to null. The constructor sets it to false.
     */
    public Boolean isSelected;

    public Abi(JSONObject abi) throws JSONException {
        // Every read follows the same pattern. isNull is true both for a missing key and for JSON
        // null, so getString runs only when a value is present and the field gets a Java null
        // instead of an exception or the text "null".
        codeinte= abi.isNull("CODEINTE")?null:abi.getString("CODEINTE") ;
        numepoli= abi.isNull("NUMEPOLI")?null:abi.getString("NUMEPOLI");
        teleassu= abi.isNull("TELEASSU")?null:abi.getString("TELEASSU");
        String codecate= abi.isNull("CODECATE")?null:abi.getString("CODECATE");
        dateeffe= abi.isNull("DATEEFFE")?null:abi.getString("DATEEFFE");
        dateeche= abi.isNull("DATEECHE")?null:abi.getString("DATEECHE");
        libecate= abi.isNull("LIBECATE")?null:abi.getString("LIBECATE");
        nom_assu= abi.isNull("NOM_ASSU")?null:abi.getString("NOM_ASSU");
        String refeinte= abi.isNull("REFEINTE")?null:abi.getString("REFEINTE");
        String codepoli= abi.isNull("CODEPOLI")?null:abi.getString("CODEPOLI");
        codeassu= abi.isNull("CODEASSU")?null:abi.getString("CODEASSU");
        codeperi= abi.isNull("CODEPERI")?null:abi.getString("CODEPERI");
        String libeperi= abi.isNull("LIBEPERI")?null:abi.getString("LIBEPERI");
        String dateterm= abi.isNull("DATETERM")?null:abi.getString("DATETERM");
        String nb_cotisation= abi.isNull("NB_COTISATION")?null:abi.getString("NB_COTISATION");
        montgara= abi.isNull("MONTGARA")?null:abi.getString("MONTGARA");
        nb_p_impaye= abi.isNull("NB_P_IMPAYE")?null:abi.getString("NB_P_IMPAYE");
        String libe_impaye= abi.isNull("LIBE_IMPAYE")?null:abi.getString("LIBE_IMPAYE");
        referisq= abi.isNull("REFERISQ")?null:abi.getString("REFERISQ");
        libtypav= abi.isNull("LIBTYPAV")?null:abi.getString("LIBTYPAV");
        primtota= abi.isNull("PRIMTOTA")?null:abi.getString("PRIMTOTA");
        numequit= abi.isNull("NUMEQUIT")?null:abi.getString("NUMEQUIT");
        numeaven= abi.isNull("NUMEAVEN")?null:abi.getString("NUMEAVEN");
        isSelected=false;
    }
}
