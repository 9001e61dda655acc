/*
 * Holds a client name, contact and total_bonus as public strings.
 */
package com.welberix.bnixfree.models;

public final class Parrain {

    public String client_name;
    public String client_contact;
    public String total_bonus;

    public Parrain() {
    }

    public Parrain(String client_name, String client_contact, String total_bonus) {
        this.client_name = client_name;
        this.client_contact = client_contact;
        this.total_bonus = total_bonus;
    }

    /**
     * client_id, client_prenom, client_code and client_code_parent have no field; each
     * concatenates a literal null and always prints as 'null'.
     */
    @Override
    public String toString() {
        return "Parrain{" +
                "client_id='" + null + '\'' +
                ", client_name='" + client_name + '\'' +
                ", client_prenom='" + null + '\'' +
                ", client_contact='" + client_contact + '\'' +
                ", client_code='" + null + '\'' +
                ", client_code_parent='" + null + '\'' +
                ", total_bonus='" + total_bonus + '\'' +
                '}';
    }
}
