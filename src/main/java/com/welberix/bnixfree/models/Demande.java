/*
 * Holds one request record as eight public strings, each set from the constructor argument of the
 * same position. There is no empty constructor, so every instance receives all eight values,
 * though any of them may be null.
 */
package com.welberix.bnixfree.models;

public class Demande {
    public String Destinataire,Details_demande,Lib_service,Lib_sous_service,Lib_details,Cout_details,Validite_details,Trans_date_maj;

    public Demande(String destinataire, String details_demande, String lib_service, String lib_sous_service, String lib_details, String cout_details, String validite_details, String trans_date_maj) {
        Destinataire = destinataire;
        Details_demande = details_demande;
        Lib_service = lib_service;
        Lib_sous_service = lib_sous_service;
        Lib_details = lib_details;
        Cout_details = cout_details;
        Validite_details = validite_details;
        Trans_date_maj = trans_date_maj;
    }


}
