/*
 * Gathers the data of one Reseau entry in public fields. Callers may assign the fields directly or
 * through the matching setters, which only store their argument. No constructor is declared, so
 * every field starts null until something sets it. toString reads the fields as they stand,
 * without checks.
 */
package com.welberix.bnixfree.models;

import java.util.ArrayList;

public final class Reseau {
    /**
     * A boxed Integer, so it is null until setOperatorId runs; unboxing it into an int before then
     * throws a NullPointerException.
     */
    public Integer operatorId;
    public String name;
    public String senderCurrencyCode;
    public String denominationType;
    /**
     * Both bounds are text, so parse them before comparing: as strings "100" sorts before "20".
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

    public final void setName(String name) {
        this.name = name;
    }

    /**
     * Takes a primitive int and autoboxes it, so this setter can never put null back into
     * operatorId.
     */
    public final void setOperatorId(int operatorId) {
        this.operatorId = operatorId;
    }

    public final void setSenderCurrencyCode(String senderCurrencyCode) {
        this.senderCurrencyCode = senderCurrencyCode;
    }

    public final void setDenominationType(String denominationType) {
        this.denominationType = denominationType;
    }

    public final void setMaxAmount(String maxAmount) {
        this.maxAmount = maxAmount;
    }

    public final void setMinAmount(String minAmount) {
        this.minAmount = minAmount;
    }

    public final void setLogoUrls(String logoUrls) {
        this.logoUrls = logoUrls;
    }

    public final void setPays(String pays) {
        this.pays = pays;
    }

    /**
     * Keeps the caller's list itself, so later changes to that list also show up here.
     */
    public final void setMontant2(ArrayList<String> montant2) {
        this.montant2 = montant2;
    }

    public final void setMt1(String mt1) {
        this.mt1 = mt1;
    }

    public final void setMt2(String mt2) {
        this.mt2 = mt2;
    }

    public final void setMt3(String mt3) {
        this.mt3 = mt3;
    }

    public final void setMt4(String mt4) {
        this.mt4 = mt4;
    }
}
