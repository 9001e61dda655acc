/*
 * Holds one transaction as five text fields, set together by the five-argument constructor or one
 * at a time after the empty constructor; toString renders every field as name='value' and prints
 * null for any field left unset.
 */
package com.welberix.bnixfree.models;

public final class TransactionBnk {


    public String amount;

    public String datoper;

    public String libelle;

    public String nooper;

    public String reference;


    @Override
    public String toString() {
        return "TransactionBnk{" +
                "amount='" + amount + '\'' +
                ", datoper='" + datoper + '\'' +
                ", libelle='" + libelle + '\'' +
                ", nooper='" + nooper + '\'' +
                ", reference='" + reference + '\'' +
                '}';
    }

    public TransactionBnk(String amount,String datoper,String libelle,String nooper,String reference) {
        this.amount = amount;
        this.datoper = datoper;
        this.libelle = libelle;
        this.nooper = nooper;
        this.reference = reference;

    }

    public TransactionBnk() {}



}
