/*
 * Pairs an id with a nom, both strings. The getters return the same values that the public fields
 * expose directly.
 */
package com.welberix.bnixfree.models;

public final class ProduitAssurance {

    public String id;
    public String nom;

    public ProduitAssurance(String id, String nom) {
        this.id = id;
        this.nom = nom;
    }

    @Override
    public String toString() {
        return "ProduitAssurance{" +
                "id='" + id + '\'' +
                ", nom='" + nom + '\'' +
                '}';
    }

    public ProduitAssurance() {
    }

    public final String getId() {
        return id;
    }

    public final String getNom() {
        return nom;
    }
}
