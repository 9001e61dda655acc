/*
 * Holds one service record as five public string fields, filled either by the caller after the
 * no-arg constructor or all at once by the full constructor.
 */
package com.welberix.bnixfree.models;

/**
 * Classe Service
 */

public final class ServiceM {
    public String service_id;
    public String lib_service;
    public String etat_service;
    public String couleur_tag;
    public String pays_id;

    /**
     * Leaves all five fields null.
     */
    public ServiceM() {

    }

    /**
     * Creer Service
     */
    public ServiceM(String service_id, String lib_service, String etat_service,
                    String couleur_tag, String pays_id) {
        this.service_id = service_id;
        this.lib_service = lib_service;
        this.etat_service = etat_service;
        this.couleur_tag = couleur_tag;
        this.pays_id = pays_id;
    }

    @Override
    public String toString() {
        // Prints every field in declaration order, each quoted, with null shown as the word null.
        return "ServiceM{" + "service_id='" + service_id + '\'' + ", lib_service='" + lib_service + '\'' + ", etat_service='" + etat_service + '\'' + ", couleur_tag='" + couleur_tag + '\'' + ", pays_id='" + pays_id + '\'' + '}';
    }
}
