/*
 * Holds an alias record as public strings. The empty constructor lets fields be filled one by one,
 * and a second constructor sets the eight fields declared first. The name and address fields
 * declared further down are left null by both constructors and can only be set from outside.
 * toString prints all thirteen fields.
 */
package com.welberix.bnixfree.models;

public class Alias{

 public String Id_alias;  //Alias
 public String Guid_alias;  //Guid
 public String libCars;
 /**
  * This field shares the class name. Inside the class, a bare Alias used as an expression, as in
  * the constructor, refers to this field.
  */
 public String Alias;
 public String Client_id;
 public String Date_soumission;
 public String pan;
 public String carte_id;



    public Alias() {
    }

    @Override
    public String toString() {
        return "Alias{" +
                "Id_alias='" + Id_alias + '\'' +
                ", Guid_alias='" + Guid_alias + '\'' +
                ", libCars='" + libCars + '\'' +
                ", Alias='" + Alias + '\'' +
                ", Client_id='" + Client_id + '\'' +
                ", Date_soumission='" + Date_soumission + '\'' +
                ", pan='" + pan + '\'' +
                ", carte_id='" + carte_id + '\'' +
                ", nom='" + nom + '\'' +
                ", prenoms='" + prenoms + '\'' +
                ", city='" + city + '\'' +
                ", adrss1='" + adrss1 + '\'' +
                ", adrss2='" + adrss2 + '\'' +
                '}';
    }

    /**
     * These are fields, even though they are declared after toString. No constructor sets them.
     */
    public String nom,prenoms,city,adrss1,adrss2;

    public Alias(String id_alias, String guid_alias, String libCars, String alias, String client_id, String date_soumission, String pan, String carte_id) {
        Id_alias = id_alias;
        Guid_alias = guid_alias;
        this.libCars = libCars;
        Alias = alias;
        Client_id = client_id;
        Date_soumission = date_soumission;
        this.pan = pan;
        this.carte_id = carte_id;
    }

    /**
     * The getters are final, so subclasses cannot override them. No getter exists for Id_alias,
     * Date_soumission or the name and address fields.
     */
    public final String getGuid_alias() {
        return Guid_alias;
    }

    public final String getLibCars() {
        return libCars;
    }

    public final String getAlias() {
        return Alias;
    }

    public final String getClient_id() {
        return Client_id;
    }

    public final String getPan() {
        return pan;
    }

    public final String getCarte_Id() {
        return carte_id;
    }
}
