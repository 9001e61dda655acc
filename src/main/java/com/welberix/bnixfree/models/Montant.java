/*
 * Pairs a Double montant with a devise string.
 */
package com.welberix.bnixfree.models;

public final class Montant {

    public Double montant;
    public String devise;

    public Montant() {
    }

    /**
     * Sets devise to an empty string instead of null, so toString shows devise='' for amounts
     * built here.
     */
    public Montant(Double montant) {
        this.montant = montant;
        this.devise = "";
    }

    @Override
    public String toString() {
        return "Montant{" +
                "montant='" + montant + '\'' +
                ", devise='" + devise + '\'' +
                '}';
    }

}
