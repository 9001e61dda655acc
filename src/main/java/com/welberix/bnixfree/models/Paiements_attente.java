/*
 * Writes a pending payment into the local paiements_attente table. An instance built with a
 * Context owns the helper, and insertBD calls open() for a writable database before inserting one
 * row. The six public strings and _id mirror the columns, but insertBD never fills them.
 */
package com.welberix.bnixfree.models;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

public final class Paiements_attente {

    public String Id_client;
    public String Id_sous_service;
    public String Ref;
    public String Montant;
    public String Contact_recepteur;
    public String Trans_reference;
    public long _id;


    // Database fields
    public SQLiteDatabase database;
    public com.welberix.bnixfree.Util.MySQLiteHelper dbHelper;
    /**
     * The key column here is _id, whereas the favoris table uses id.
     */
    public String[] allColumns = {"_id",
            "id_client",
            "id_sous_service",
            "ref",
            "montant",
            "contact_recepteur",
            "trans_reference"
    };

    public Paiements_attente(Context context) {
        dbHelper = new com.welberix.bnixfree.Util.MySQLiteHelper(context);
    }


    public final void open() throws SQLException {
        database = dbHelper.getWritableDatabase();
    }

    /**
     * Leaves dbHelper null, so open() and insertBD fail with NullPointerException on such an
     * instance.
     */
    public Paiements_attente() {

    }

    public final void insertBD(String montant, String id_user, String id_valeur, String contactRecepteur, String myRef, String TxRef) {
        open();

        ContentValues values = new ContentValues();

        values.put("id_client",
                id_user);
        values.put("contact_recepteur", contactRecepteur);

        values.put("id_sous_service",
                id_valeur);
        values.put("montant", montant);

        values.put("ref", myRef);
        values.put("trans_reference", TxRef);
        // Every row starts with statut set to pending. statut is not in allColumns, so reads
        // through that array do not return it.
        values.put("statut", "pending");


        long insertId = database.insert("paiements_attente", null,
                values);
        Cursor cursor = database.query("paiements_attente",
                allColumns, "_id = "
                        + insertId, null, null, null, null);
        cursor.moveToFirst();

        cursor.close();
    }
}
