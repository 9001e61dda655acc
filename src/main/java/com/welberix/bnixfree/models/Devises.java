/*
 * Holds one entry as five strings. The full constructor fills them, while the empty constructor
 * leaves them null so they can be assigned one by one. toString prints all five fields in
 * declaration order.
 */
package com.welberix.bnixfree.models;

public class Devises {
    public String code_devise;
    public String entite_devise;
    public String libelle_devise;
    public String code_alpha_devise;
    public String date_derniere_maj;

    public Devises(String code_devise, String entite_devise, String libelle_devise, String code_alpha_devise, String date_derniere_maj) {
        this.code_devise = code_devise;
        this.entite_devise = entite_devise;
        this.libelle_devise = libelle_devise;
        this.code_alpha_devise = code_alpha_devise;
        this.date_derniere_maj = date_derniere_maj;
    }

    public Devises() {
    }

    @Override
    public String toString() {
        return "Devises{" +
                "code_devise='" + code_devise + '\'' +
                ", entite_devise='" + entite_devise + '\'' +
                ", libelle_devise='" + libelle_devise + '\'' +
                ", code_alpha_devise='" + code_alpha_devise + '\'' +
                ", date_derniere_maj='" + date_derniere_maj + '\'' +
                '}';
    }
}
