/*
 * Serializable record that holds seven strings (typ_fac, num_fac, the total, balance and penalty
 * amounts, date_limit and signe) together with a mutable boolean isSelected that callers can set
 * per item.
 */
package com.welberix.bnixfree.models;

import java.io.Serializable;

public final class MtFactCIESODECI implements Serializable {

    public String typ_fac;
    public String num_fac;
    public String montant_total;
    public String solde_facture;
    public String montant_penalite;
    public String date_limit;
    public String signe;
    public boolean isSelected;

    public MtFactCIESODECI() {
    }

    /**
     * Sets isSelected to false explicitly; the no-argument constructor reaches the same value
     * through the boolean default.
     */
    public MtFactCIESODECI(String typ_fac, String num_fac, String montant_total, String solde_facture, String montant_penalite, String date_limit, String signe) {
        this.typ_fac = typ_fac;
        this.num_fac = num_fac;
        this.montant_total = montant_total;
        this.solde_facture = solde_facture;
        this.montant_penalite = montant_penalite;
        this.date_limit = date_limit;
        this.isSelected = false;
        this.signe = signe;
    }

    /**
     * The code_typ_fac and per_fac entries have no backing field and concatenate a literal null,
     * so they always print as 'null' whatever the object holds.
     */
    @Override
    public String toString() {
        return "MtFactCIESODECI{" +
                "code_typ_fac='" + null + '\'' +
                ", typ_fac='" + typ_fac + '\'' +
                ", per_fac='" + null + '\'' +
                ", num_fac='" + num_fac + '\'' +
                ", montant_total='" + montant_total + '\'' +
                ", solde_facture='" + solde_facture + '\'' +
                ", montant_penalite='" + montant_penalite + '\'' +
                ", signe='" + signe + '\'' +
                ", date_limit='" + date_limit + '\'' +
                ", isSelected=" + isSelected +
                '}';
    }

}
