package com.welberix.bnixfree.models;

/**
 * A phone contact: its name and number, as the contact lists show them.
 */
public class ContactVO {

    public String contactName;
    public String contactPhoneNumber;

    public final String getContactName() {
        return contactName;
    }

    public final String getContactPhoneNumber() {
        return contactPhoneNumber;
    }
}
