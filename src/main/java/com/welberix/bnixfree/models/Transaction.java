/*
 * Holds one Transaction record in 38 public string fields, set all at once by one of two long
 * positional constructors. The two differ only in logo_sous_service: the 37-argument form leaves
 * it null, and the 38-argument form takes it as argument 22. Every parameter is a String, so the
 * compiler matches arguments only by count and position, and a swapped value still compiles.
 * toString prints a fixed subset of the fields.
 */
package com.welberix.bnixfree.models;

/**
 * Classe Transaction
 */

public final class Transaction {
    /**
     * All fields are text, including amounts and dates, so any arithmetic or date handling must
     * parse them first.
     */
    public String transaction_id;
    public String transaction_montant;
    public String transaction_frais;
    public String trans_date;
    public String trans_date_maj;
    public String trans_code;
    public String sous_service_id;
    public String trans_reference;
    public String syca_ref;
    public String trans_mobile;
    public String trans_type;
    public String id_client;
    public String id_caisse;
    public String trans_sens;
    public String trans_status;
    public String trans_etat;
    public String trans_details;
    public String ent_id;
    /**
     * The service labels are stored beside sous_service_id and service_id, and nothing here keeps
     * them in step with those ids.
     */
    public String lib_service;
    public String couleur_tag;
    public String lib_sous_service;
    public String logo_sous_service;
    public String transactionIdentifier;
    public String cardAcceptor_address_city;
    public String cardAcceptor_address_country;
    /**
     * transaction_amount sits beside transaction_montant; each is set only from its own
     * constructor argument.
     */
    public String transaction_amount;
    public String currency_code_alpha;
    public String approvalCode;
    public String merchant_pan;
    public String service_id;
    public String trans_commentaire;
    public String reference;

    /**
     * These six fields come last in both constructors' argument lists, after reference.
     */
    public String token;
    public String date_exp;
    public String demandeur_oneci;
    public String date_naiss_oneci;
    public String lieu_naiss_oneci;
    public String mere_demandeur_oneci;

    /**
     * Takes 37 arguments in field order, minus logo_sous_service. For example, argument 21 is
     * lib_sous_service and argument 22 goes straight to transactionIdentifier. The two overloads
     * differ only in length, so passing one extra argument silently selects the other constructor
     * and shifts every later value by one field.
     */
    public Transaction(String transaction_id, String transaction_montant, String transaction_frais, String trans_date, String trans_date_maj, String trans_code, String sous_service_id, String trans_reference, String syca_ref, String trans_mobile, String trans_type, String id_client, String id_caisse, String trans_sens, String trans_status, String trans_etat, String trans_details, String ent_id, String lib_service, String couleur_tag, String lib_sous_service, String transactionIdentifier, String cardAcceptor_address_city, String cardAcceptor_address_country, String transaction_amount, String currency_code_alpha, String approvalCode, String merchant_pan, String service_id, String trans_commentaire, String reference, String token, String date_exp, String demandeur_oneci, String date_naiss_oneci, String lieu_naiss_oneci, String mere_demandeur_oneci) {
        // Every argument is stored as given, with no null or format checks, so empty strings and
        // nulls pass through unchanged.
        this.transaction_id = transaction_id;
        this.transaction_montant = transaction_montant;
        this.transaction_frais = transaction_frais;
        this.trans_date = trans_date;
        this.trans_date_maj = trans_date_maj;
        this.trans_code = trans_code;
        this.sous_service_id = sous_service_id;
        this.trans_reference = trans_reference;
        this.syca_ref = syca_ref;
        this.trans_mobile = trans_mobile;
        this.trans_type = trans_type;
        this.id_client = id_client;
        this.id_caisse = id_caisse;
        this.trans_sens = trans_sens;
        this.trans_status = trans_status;
        this.trans_etat = trans_etat;
        this.trans_details = trans_details;
        this.ent_id = ent_id;
        this.lib_service = lib_service;
        this.couleur_tag = couleur_tag;
        this.lib_sous_service = lib_sous_service;
        this.transactionIdentifier = transactionIdentifier;
        this.cardAcceptor_address_city = cardAcceptor_address_city;
        this.cardAcceptor_address_country = cardAcceptor_address_country;
        this.transaction_amount = transaction_amount;
        this.currency_code_alpha = currency_code_alpha;
        this.approvalCode = approvalCode;
        this.merchant_pan = merchant_pan;
        this.service_id = service_id;
        this.trans_commentaire = trans_commentaire;
        this.reference = reference;
        this.token = token;
        this.date_exp = date_exp;
        this.demandeur_oneci = demandeur_oneci;
        this.date_naiss_oneci = date_naiss_oneci;
        this.lieu_naiss_oneci = lieu_naiss_oneci;
        this.mere_demandeur_oneci = mere_demandeur_oneci;
    }

    /**
     * Same as the 37-argument form, but with logo_sous_service inserted as argument 22, between
     * lib_sous_service and transactionIdentifier. Every argument from transactionIdentifier on
     * sits one position later; for example, token is argument 33 here and 32 in the other form.
     */
    public Transaction(String transaction_id, String transaction_montant, String transaction_frais, String trans_date, String trans_date_maj, String trans_code, String sous_service_id, String trans_reference, String syca_ref, String trans_mobile, String trans_type, String id_client, String id_caisse, String trans_sens, String trans_status, String trans_etat, String trans_details, String ent_id, String lib_service, String couleur_tag, String lib_sous_service, String logo_sous_service, String transactionIdentifier, String cardAcceptor_address_city, String cardAcceptor_address_country, String transaction_amount, String currency_code_alpha, String approvalCode, String merchant_pan, String service_id, String trans_commentaire, String reference, String token, String date_exp, String demandeur_oneci, String date_naiss_oneci, String lieu_naiss_oneci, String mere_demandeur_oneci) {
        this.transaction_id = transaction_id;
        this.transaction_montant = transaction_montant;
        this.transaction_frais = transaction_frais;
        this.trans_date = trans_date;
        this.trans_date_maj = trans_date_maj;
        this.trans_code = trans_code;
        this.sous_service_id = sous_service_id;
        this.trans_reference = trans_reference;
        this.syca_ref = syca_ref;
        this.trans_mobile = trans_mobile;
        this.trans_type = trans_type;
        this.id_client = id_client;
        this.id_caisse = id_caisse;
        this.trans_sens = trans_sens;
        this.trans_status = trans_status;
        this.trans_etat = trans_etat;
        this.trans_details = trans_details;
        this.ent_id = ent_id;
        this.lib_service = lib_service;
        this.couleur_tag = couleur_tag;
        this.lib_sous_service = lib_sous_service;
        // This is the only assignment this constructor has that the other lacks, so keep the two
        // bodies otherwise matching when a field is added.
        this.logo_sous_service = logo_sous_service;
        this.transactionIdentifier = transactionIdentifier;
        this.cardAcceptor_address_city = cardAcceptor_address_city;
        this.cardAcceptor_address_country = cardAcceptor_address_country;
        this.transaction_amount = transaction_amount;
        this.currency_code_alpha = currency_code_alpha;
        this.approvalCode = approvalCode;
        this.merchant_pan = merchant_pan;
        this.service_id = service_id;
        this.trans_commentaire = trans_commentaire;
        this.reference = reference;
        this.token = token;
        this.date_exp = date_exp;
        this.demandeur_oneci = demandeur_oneci;
        this.date_naiss_oneci = date_naiss_oneci;
        this.lieu_naiss_oneci = lieu_naiss_oneci;
        this.mere_demandeur_oneci = mere_demandeur_oneci;
    }

    @Override
    public String toString() {
        // Prints the fields from transaction_id through trans_commentaire in declaration order,
        // each quoted. It leaves out logo_sous_service, reference and every field after it, so
        // their values never appear in this text.
        return "Transaction{" + "transaction_id='" + transaction_id + '\'' + ", transaction_montant='" + transaction_montant + '\'' + ", transaction_frais='" + transaction_frais + '\'' + ", trans_date='" + trans_date + '\'' + ", trans_date_maj='" + trans_date_maj + '\'' + ", trans_code='" + trans_code + '\'' + ", sous_service_id='" + sous_service_id + '\'' + ", trans_reference='" + trans_reference + '\'' + ", syca_ref='" + syca_ref + '\'' + ", trans_mobile='" + trans_mobile + '\'' + ", trans_type='" + trans_type + '\'' + ", id_client='" + id_client + '\'' + ", id_caisse='" + id_caisse + '\'' + ", trans_sens='" + trans_sens + '\'' + ", trans_status='" + trans_status + '\'' + ", trans_etat='" + trans_etat + '\'' + ", trans_details='" + trans_details + '\'' + ", ent_id='" + ent_id + '\'' + ", lib_service='" + lib_service + '\'' + ", couleur_tag='" + couleur_tag + '\'' + ", lib_sous_service='" + lib_sous_service + '\'' + ", transactionIdentifier='" + transactionIdentifier + '\'' + ", cardAcceptor_address_city='" + cardAcceptor_address_city + '\'' + ", cardAcceptor_address_country='" + cardAcceptor_address_country + '\'' + ", transaction_amount='" + transaction_amount + '\'' + ", currency_code_alpha='" + currency_code_alpha + '\'' + ", approvalCode='" + approvalCode + '\'' + ", merchant_pan='" + merchant_pan + '\'' + ", service_id='" + service_id + '\'' + ", trans_commentaire='" + trans_commentaire + '\'' + '}';
    }
}
