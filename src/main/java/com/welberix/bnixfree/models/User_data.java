/*
 * Holds one client's profile as public string fields covering identity, contact, country, balance,
 * security answers and code hierarchy. Every field can be read and written directly and also has a
 * setter, while getters exist only for contact, id, name, first name and policy_2023. The only
 * setter with logic is setClient_solde, which turns the text "null" into "0". toString lists most
 * fields as name='value'.
 */
package com.welberix.bnixfree.models;

public final class User_data {

    /**
     * All values, including balances, dates, counters and flags, are stored as text exactly as
     * assigned; nothing here parses or validates them.
     */
    public String  client_id;
    public String  virtual_pan_client;
    public String  matricule_client;
    public String  client_name;
    public String  client_prenom;
    public String  client_contact;
    public String  client_email;
    public String  client_localisation;
    /**
     * Status value stored as text; no set of allowed values is enforced here.
     */
    public String  client_etat;
    public String  client_type;
    public String  client_cni;
    public String  client_role;
    public String  client_photo_cni;
    public String  client_password;
    public String  ent_id;
    public String  client_date_create;
    /**
     * Balance as text; its setter maps the literal "null" to "0", but a direct assignment to this
     * public field skips that mapping.
     */
    public String  client_solde;
    public String  client_solde_bonus;

    public String  id_pays;
    public String  pays_lib;
    public String  pays_indicatif;
    /**
     * Stored as a string, not a boolean; whatever text is assigned is kept.
     */
    public String  client_connected;
    public String  question_id;
    public String  response;
    public String  mpin;
    public String  tentative;
    public String  client_code;
    public String  client_code_parent;
    public String  client_cni_date_exp;
    public String  client_lieu_naiss;
    public String  client_birthday;
    public String  oth1;
    public String  oth2;
    public String  key;
    public String  policy_2023;



    /**
     * Leaves every field null; callers fill it through the setters or by direct field access.
     */
    public User_data() {
    }

    /**
     * Prints fields in declaration order, adds a depense_mensuelle entry that is always null
     * because no such field exists, and leaves out client_lieu_naiss and client_birthday, so those
     * two values never appear in the output.
     */
    @Override
    public String toString() {
        return "User_data{" +
                "client_id='" + client_id + '\'' +
                ", virtual_pan_client='" + virtual_pan_client + '\'' +
                ", matricule_client='" + matricule_client + '\'' +
                ", client_name='" + client_name + '\'' +
                ", client_prenom='" + client_prenom + '\'' +
                ", client_contact='" + client_contact + '\'' +
                ", client_email='" + client_email + '\'' +
                ", client_localisation='" + client_localisation + '\'' +
                ", client_etat='" + client_etat + '\'' +
                ", client_type='" + client_type + '\'' +
                ", client_cni='" + client_cni + '\'' +
                ", client_role='" + client_role + '\'' +
                ", client_photo_cni='" + client_photo_cni + '\'' +
                ", client_password='" + client_password + '\'' +
                ", ent_id='" + ent_id + '\'' +
                ", client_date_create='" + client_date_create + '\'' +
                ", client_solde='" + client_solde + '\'' +
                ", client_solde_bonus='" + client_solde_bonus + '\'' +
                ", id_pays='" + id_pays + '\'' +
                ", pays_lib='" + pays_lib + '\'' +
                ", pays_indicatif='" + pays_indicatif + '\'' +
                ", client_connected='" + client_connected + '\'' +
                ", depense_mensuelle='" + null + '\'' +
                ", question_id='" + question_id + '\'' +
                ", response='" + response + '\'' +
                ", mpin='" + mpin + '\'' +
                ", tentative='" + tentative + '\'' +
                ", client_code='" + client_code + '\'' +
                ", client_code_parent='" + client_code_parent + '\'' +
                ", client_cni_date_exp='" + client_cni_date_exp + '\'' +
                ", oth1='" + oth1 + '\'' +
                ", oth2='" + oth2 + '\'' +
                ", key='" + key + '\'' +
                ", policy_2023='" + policy_2023 + '\'' +
                '}';
    }

    /**
     * Getters exist only for these four fields and policy_2023; every other value is read straight
     * from its public field.
     */
    public final String getClient_contact() {
        return client_contact;
    }

    public final String getClient_id() {
        return client_id;
    }

    public final String getClient_name() {
        return client_name;
    }

    public final String getClient_prenom() {
        return client_prenom;
    }

    /**
     * Like the other plain setters, stores the argument unchanged, so a null or empty string is
     * kept as given.
     */
    public final void setClient_birthday(String client_birthday) {
        this.client_birthday = client_birthday;
    }

    public final void setClient_cni(String client_cni) {
        this.client_cni = client_cni;
    }

    public final void setClient_cni_date_exp(String client_cni_date_exp) {
        this.client_cni_date_exp = client_cni_date_exp;
    }

    public final void setClient_code(String client_code) {
        this.client_code = client_code;
    }

    public final void setClient_code_parent(String client_code_parent) {
        this.client_code_parent = client_code_parent;
    }

    public final void setClient_connected(String client_connected) {
        this.client_connected = client_connected;
    }

    /**
     * Counterpart to getClient_contact; no format check is applied to the contact value.
     */
    public final void setClient_contact(String client_contact) {
        this.client_contact = client_contact;
    }

    public final void setClient_date_create(String client_date_create) {
        this.client_date_create = client_date_create;
    }

    public final void setClient_email(String client_email) {
        this.client_email = client_email;
    }

    public final void setClient_etat(String client_etat) {
        this.client_etat = client_etat;
    }

    public final void setClient_id(String client_id) {
        this.client_id = client_id;
    }

    public final void setClient_lieu_naiss(String client_lieu_naiss) {
        this.client_lieu_naiss = client_lieu_naiss;
    }

    public final void setClient_localisation(String client_localisation) {
        this.client_localisation = client_localisation;
    }

    public final void setClient_name(String client_name) {
        this.client_name = client_name;
    }

    public final void setClient_password(String client_password) {
        this.client_password = client_password;
    }

    public final void setClient_photo_cni(String client_photo_cni) {
        this.client_photo_cni = client_photo_cni;
    }

    public final void setClient_prenom(String client_prenom) {
        this.client_prenom = client_prenom;
    }

    public final void setClient_role(String client_role) {
        this.client_role = client_role;
    }

    /**
     * Maps the literal text "null" to "0" so the stored balance still reads as a number:
     * setClient_solde("null") stores "0", while setClient_solde("1500") stores "1500". The
     * comparison calls equals on the argument, so passing a Java null throws NullPointerException
     * instead of being stored.
     */
    public final void setClient_solde(String client_solde) {
        if(client_solde.equals("null"))
            this.client_solde = "0";
        else
            this.client_solde = client_solde;
    }

    /**
     * The bonus balance gets no "null" replacement, so the text "null" is stored unchanged here.
     */
    public final void setClient_solde_bonus(String client_solde_bonus) {
        this.client_solde_bonus = client_solde_bonus;
    }

    public final void setClient_type(String client_type) {
        this.client_type = client_type;
    }

    public final void setEnt_id(String ent_id) {
        this.ent_id = ent_id;
    }

    public final void setId_pays(String id_pays) {
        this.id_pays = id_pays;
    }

    /**
     * key, oth1 and oth2 are passed through untouched, like every other plain setter.
     */
    public final void setKey(String key) {
        this.key = key;
    }

    public final void setMatricule_client(String matricule_client) {
        this.matricule_client = matricule_client;
    }

    public final void setMpin(String mpin) {
        this.mpin = mpin;
    }

    public final void setOth1(String oth1) {
        this.oth1 = oth1;
    }

    public final void setOth2(String oth2) {
        this.oth2 = oth2;
    }

    public final void setPays_indicatif(String pays_indicatif) {
        this.pays_indicatif = pays_indicatif;
    }

    public final void setPays_lib(String pays_lib) {
        this.pays_lib = pays_lib;
    }

    public final void setPolicy_2023(String policy_2023) {
        this.policy_2023 = policy_2023;
    }

    public final void setQuestion_id(String question_id) {
        this.question_id = question_id;
    }

    public final void setResponse(String response) {
        this.response = response;
    }

    public final void setTentative(String tentative) {
        this.tentative = tentative;
    }

    public final void setVirtual_pan_client(String virtual_pan_client) {
        this.virtual_pan_client = virtual_pan_client;
    }

    public final String getPolicy_2023() {
        return policy_2023;
    }

}
