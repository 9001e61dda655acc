/*
 * Carries twenty-two public string fields, from promo and invitation through personal details to
 * three image fields. The class declares no constructor, so every field starts null and callers
 * fill them one by one. Unlike several sibling models, it is not Serializable.
 */
package com.welberix.bnixfree.models;

public final class InfosInscription {

    public String promo;
    public String invitation;
    public String nom;
    public String prenoms;
    public String mobile;
    public String dateNaiss;
    public String lieuNaiss;
    public String sexe;
    public String pays;
    public String ville;
    public String nat;
    public String prof;
    public String mail;
    public String piece;
    public String numPiece;
    public String dateDel;
    public String dateVal;
    public String lieuDel;
    public String indicatif;
    public String imgpiece1;
    public String imgpiece2;
    public String imgphoto;

    /**
     * Lists every field in declaration order. Unset fields print as 'null' inside the quotes,
     * because string concatenation turns a null reference into the text null.
     */
    @Override
    public String toString() {
        return "InfosInscription{" +
                "promo='" + promo + '\'' +
                "invitation='" + invitation + '\'' +
                ", nom='" + nom + '\'' +
                ", prenoms='" + prenoms + '\'' +
                ", mobile='" + mobile + '\'' +
                ", dateNaiss='" + dateNaiss + '\'' +
                ", lieuNaiss='" + lieuNaiss + '\'' +
                ", sexe='" + sexe + '\'' +
                ", pays='" + pays + '\'' +
                ", ville='" + ville + '\'' +
                ", nat='" + nat + '\'' +
                ", prof='" + prof + '\'' +
                ", mail='" + mail + '\'' +
                ", piece='" + piece + '\'' +
                ", numPiece='" + numPiece + '\'' +
                ", dateDel='" + dateDel + '\'' +
                ", dateVal='" + dateVal + '\'' +
                ", lieuDel='" + lieuDel + '\'' +
                ", indicatif='" + indicatif + '\'' +
                ", imgpiece1='" + imgpiece1 + '\'' +
                ", imgpiece2='" + imgpiece2 + '\'' +
                ", imgphoto='" + imgphoto + '\'' +
                '}';
    }

}
