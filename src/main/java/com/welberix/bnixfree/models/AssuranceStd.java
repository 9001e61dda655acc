/*
 * Holds one record as strings plus a selection flag. The five-argument constructor fills the
 * public fields and clears isSelected. abo_date_create and date_reglement are package-private and
 * set by neither constructor, so they stay null unless code in this package assigns them. toString
 * prints those two fields but not date_echeance.
 */
package com.welberix.bnixfree.models;

public class AssuranceStd {
    public AssuranceStd() {

    }

    public String num_police;
    public String abo_etat;
    String abo_date_create;
    public String montant_regler;
    String date_reglement;
    public String montant;
    /**
     * This is a primitive, so the no-argument constructor also leaves it false.
     */
    public boolean isSelected;
    public String date_echeance;

    public AssuranceStd(String num_police, String abo_etat, String montant_regler, String date_echeance, String montant) {
        this.num_police = num_police;
        this.abo_etat = abo_etat;
        this.montant_regler = montant_regler;
        this.date_echeance = date_echeance;
        this.montant = montant;
        this.isSelected=false;

    }

    @Override
    public String toString() {
        return "AssuranceStd{" +
                "num_police='" + num_police + '\'' +
                ", abo_etat='" + abo_etat + '\'' +
                ", abo_date_create='" + abo_date_create + '\'' +
                ", montant_regler='" + montant_regler + '\'' +
                ", date_reglement='" + date_reglement + '\'' +
                ", montant='" + montant + '\'' +
                ", isSelected=" + isSelected +
                '}';
    }
}
