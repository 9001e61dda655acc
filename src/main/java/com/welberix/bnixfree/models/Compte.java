/*
 * Holds one account as four strings, set by the full constructor or left null by the empty one.
 * id_compte, declared at the end, is set by neither constructor, so it stays null until assigned
 * from outside, yet toString prints it first.
 */
package com.welberix.bnixfree.models;

public class Compte {
    public String num_compte;
    public String intitule_compte;
    public String mobile_compte;
    public String client_number;

    public Compte(String num_compte, String intitule_compte, String mobile_compte, String client_number) {
        this.num_compte = num_compte;
        this.intitule_compte = intitule_compte;
        this.mobile_compte = mobile_compte;
        this.client_number = client_number;
    }

    public Compte() {
    }

    @Override
    public String toString() {
        return "Compte{" +
                "id_compte='" + id_compte + '\'' +
                ", num_compte='" + num_compte + '\'' +
                ", intitule_compte='" + intitule_compte + '\'' +
                ", mobile_compte='" + mobile_compte + '\'' +
                ", client_number='" + client_number + '\'' +
                '}';
    }

    public  String id_compte;

}
