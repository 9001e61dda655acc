/*
 * Holds one Titre as four strings set once by the constructor; cours and qteDisponible stay text,
 * not numbers.
 */
package com.welberix.bnixfree.models;

public final class Titre {
    public String codeTitre;
    public String cours;
    public String qteDisponible;
    public String titre;

    public Titre(String codeTitre, String cours, String qteDisponible, String titre) {
        this.codeTitre = codeTitre;
        this.cours = cours;
        this.qteDisponible = qteDisponible;
        this.titre = titre;
    }
}
