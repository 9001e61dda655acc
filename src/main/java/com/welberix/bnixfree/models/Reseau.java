package com.welberix.bnixfree.models;

import java.util.ArrayList;

/**
 * Has no constructor, so every field starts null until assigned. operatorId is an Integer, so
 * unboxing it while still unset throws NullPointerException.
 */
public final class Reseau {
    public Integer operatorId;
    public String name;
    public String senderCurrencyCode;
    public String denominationType;
    /**
     * The limits are kept as text, so any comparison needs parsing first, and parsing throws on
     * non-numeric values.
     */
    public String minAmount;
    public String maxAmount;
    public String logoUrls;
    public ArrayList<String> montant2;
    public String mt1;
    public String mt2;
    public String mt3;
    public String mt4;
    public String pays;

    @Override
    public String toString() {
        return "Reseau{" +
                "operatorId=" + operatorId +
                ", name='" + name + '\'' +
                ", senderCurrencyCode='" + senderCurrencyCode + '\'' +
                ", denominationType='" + denominationType + '\'' +
                ", minAmount='" + minAmount + '\'' +
                ", maxAmount='" + maxAmount + '\'' +
                ", logoUrls='" + logoUrls + '\'' +
                ", montant=" + null +
                ", montant2=" + montant2 +
                ", mt1='" + mt1 + '\'' +
                ", mt2='" + mt2 + '\'' +
                ", mt3='" + mt3 + '\'' +
                ", mt4='" + mt4 + '\'' +
                ", pays='" + pays + '\'' +
                '}';
    }
}
