/*
 * Stand-in for com.rilixtech.Country, from rilixtech's CountryCodePicker library
 * (coordinates of this com.rilixtech package layout not known), which the Maven registry does not
 * serve.
 * A small working replacement written from the app's callers (KeyboardFragment,
 * VerifNumberActivityFragment, Inscription1Fragment), not from the library's source.
 *
 * One country of the picker: its ISO 3166 alpha-2 code ("CI"), its dial code as digits without
 * "+" ("225") and its name.
 */
package com.rilixtech;

public class Country {

    /** The dial code as digits, without "+": the app's callers add the "+" themselves. */
    public final String phoneCode;

    final String nameCode;
    final String name;

    Country(String nameCode, String phoneCode, String name) {
        this.nameCode = nameCode;
        this.phoneCode = phoneCode;
        this.name = name;
    }

    public String getPhoneCode() {
        return phoneCode;
    }

    @Override
    public String toString() {
        return name + " (+" + phoneCode + ")";
    }
}
