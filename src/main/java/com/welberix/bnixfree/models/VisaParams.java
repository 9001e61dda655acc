/*
 * Bundles client, card and holder details as strings, with modif recording which constructor built
 * the object: "0" for the short form carrying only client, card and pan, and "1" for the full form
 * that adds guid, names, city and two address lines.
 */
package com.welberix.bnixfree.models;

public final class VisaParams {
    public String client_id;

    public String  carte_id;
    public String guid;
    public String pan;
    public String modif;
    public String nom;
    public String prenoms;
    public String city;
    public String adrss1;
    public String adrss2;


    @Override
    public String toString() {
        return "VisaParams{" +
                "client_id='" + client_id + '\'' +
                ", carte_id='" + carte_id + '\'' +
                ", guid='" + guid + '\'' +
                ", pan='" + pan + '\'' +
                ", modif='" + modif + '\'' +
                ", nom='" + nom + '\'' +
                ", prenoms='" + prenoms + '\'' +
                ", city='" + city + '\'' +
                ", adrss1='" + adrss1 + '\'' +
                ", adrss2='" + adrss2 + '\'' +
                '}';
    }

    /**
     * Fields other than client_id, carte_id, pan and modif stay null in this form.
     */
    public VisaParams(String client_id, String  carte_id, String pan) {
        this.client_id = client_id;
        this.carte_id = carte_id;
        this.pan = pan;
        this.modif = "0";

    }


    /**
     * Sets modif to "1" whatever the arguments are, marking that name and address fields were
     * supplied.
     */
    public VisaParams(String client_id, String carte_id, String guid, String pan, String nom, String prenoms, String city, String adrss1, String adrss2) {
        this.client_id = client_id;
        this.carte_id = carte_id;
        this.guid     = guid;
        this.pan      = pan;
        this.modif    = "1";
        this.nom      = nom;
        this.prenoms      = prenoms;
        this.city         = city;
        this.adrss1       = adrss1;
        this.adrss2       = adrss2;

    }



}
