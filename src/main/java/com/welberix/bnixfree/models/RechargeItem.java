/*
 * Holds one recharge entry as five public fields, each set once by the constructor, which stores
 * the values without checking or converting them.
 */
package com.welberix.bnixfree.models;

public final class RechargeItem {

    public String id;
    public String libelle;
    public String description;
    /**
     * Held as an int rather than a path or URL, and toString prints it as a number.
     */
    public int image;
    public String ss_id;

    public RechargeItem(String id, String libelle, String description, int image, String ss_id) {
        this.id = id;
        this.libelle = libelle;
        this.description = description;
        this.image = image;
        this.ss_id = ss_id;
    }

    @Override
    public String toString() {
        return "RechargeItem{" +
                "id='" + id + '\'' +
                ", libelle='" + libelle + '\'' +
                ", description='" + description + '\'' +
                ", image=" + image +
                '}';
    }
}
