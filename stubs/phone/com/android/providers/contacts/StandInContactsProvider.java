package com.android.providers.contacts;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;

/**
 * Stands in for the phone's contacts (the host's contacts provider, authority
 * com.android.contacts), which Robolectric doesn't have: a few contacts with a name and a phone
 * number, answered to any query in the columns asked for, by name.
 */
public class StandInContactsProvider extends ContentProvider {

    private static final String[][] CONTACTS = {
            {"1", "Fatou Bamba", "0709112233"},
            {"2", "Ibrahim Kone", "0544556677"},
            {"3", "Koffi Yao", "0505060708"},
            {"4", "Serge Gnahore", "0102778899"},
    };

    @Override
    public boolean onCreate() {
        return true;
    }

    /**
     * Every query gives all four contacts: the address, selection, arguments and sort order are
     * ignored, and an unknown column stays null rather than being refused.
     */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        String[] columns = projection != null ? projection : new String[]{ContactsContract.CommonDataKinds.Phone._ID,
                ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, ContactsContract.CommonDataKinds.Phone.NUMBER};
        MatrixCursor cursor = new MatrixCursor(columns);
        for (String[] contact : CONTACTS) {
            Object[] row = new Object[columns.length];
            for (int i = 0; i < columns.length; i++) {
                String column = columns[i];
                if (column.equals(ContactsContract.CommonDataKinds.Phone._ID) || column.equals(ContactsContract.CommonDataKinds.Phone.CONTACT_ID)) row[i] = contact[0];
                else if (column.equals(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME)) row[i] = contact[1];
                else if (column.equals(ContactsContract.CommonDataKinds.Phone.NUMBER)) row[i] = contact[2];
                else if (column.equals(ContactsContract.Contacts.HAS_PHONE_NUMBER)) row[i] = 1;
            }
            cursor.addRow(row);
        }
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        return ContactsContract.CommonDataKinds.Phone.CONTENT_TYPE;
    }

    /**
     * Nothing is stored: insert gives null, and delete and update touch no rows.
     */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
