/*
 * Defines and opens the local SQLite database file_attente.db, which has one table of pending
 * payments and one of favourites, and rebuilds both from scratch whenever the schema version
 * changes. The SQLiteOpenHelper base calls onCreate the first time the file is opened and
 * onUpgrade when the stored version is lower than DATABASE_VERSION. The public table and column
 * constants let other code build queries against this same schema.
 */
package com.welberix.bnixfree.Util;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class MySQLiteHelper extends SQLiteOpenHelper
{
    private static final String DATABASE_NAME = "file_attente.db";
    /**
     * Raising this number makes the next open run onUpgrade, which drops both tables, so every
     * stored row is lost on each schema change.
     */
    private static final int    DATABASE_VERSION = 6;

    // Les elements de controles de la Base de donnees
    public static final String TABLE_PAIEMENTS_ATTENTE   = "paiements_attente";
    public static final String TABLE_FAVORIS             = "favoris";
    /**
     * The payments table is keyed on _id while the favourites table is keyed on COLUMN_ID_FAVORIS,
     * so each query must use the key constant that matches its table.
     */
    public static final String COLUMN_ID                 = "_id";
    public static final String COLUMN_ID_FAVORIS         = "id";

    // Les elements de la table des favoris
    public static final String COLUMN_ID_USER_FAVORIS    = "id_user";
    public static final String COLUMN_NUM_FAVORIS        = "num_favoris";
    public static final String COLUMN_NOM_FAVORIS        = "nom_favoris";
    public static final String COLUMN_SS_FAVORIS         = "ss_favoris";
    // Les elements de la table des paiements_attente
    public static final String COLUMN_montant            = "montant";
    public static final String COLUMN_id_client          = "id_client";
    public static final String COLUMN_id_sous_service    = "id_sous_service";
    public static final String COLUMN_contact_recepteur  = "contact_recepteur";
    public static final String COLUMN_ref                = "ref";
    public static final String COLUMN_trans_reference    = "trans_reference";
    public static final String COLUMN_statut             = "statut";

    // SQL statement of the database creation
    private static final String DATABASE_CREATE =
            "create table "
                    + TABLE_PAIEMENTS_ATTENTE + "(" + COLUMN_ID + " integer primary key autoincrement, "
                    + COLUMN_montant                 + " varchar(50) not null, "
                    + COLUMN_id_client               + " varchar(50) not null, "
                    + COLUMN_id_sous_service         + " varchar(50) not null, "
                    + COLUMN_contact_recepteur       + " varchar(50) not null, "
                    + COLUMN_ref                     + " varchar(50) not null, "
                    + COLUMN_trans_reference         + " varchar(50) not null, "
                    + COLUMN_statut                  + " varchar(50) not null);";

    /**
     * All four favourite columns are text and not null, so the phone number is kept as a string
     * and every insert must supply all four values.
     */
    private static final String CREATE_FAVORIS =
            "create table "
                    + TABLE_FAVORIS + "(" + COLUMN_ID_FAVORIS + " integer primary key autoincrement, "
                    + COLUMN_SS_FAVORIS         + " varchar(50) not null, "
                    + COLUMN_NOM_FAVORIS        + " varchar(50) not null, "
                    + COLUMN_NUM_FAVORIS        + " varchar(50) not null, "
                    + COLUMN_ID_USER_FAVORIS    + " varchar(50) not null);";

    private MySQLiteHelper dbHelper;
    public MySQLiteHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase database) {
        database.execSQL(DATABASE_CREATE);
        database.execSQL(CREATE_FAVORIS);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.w(MySQLiteHelper.class.getName(), "Upgrading database from version " + oldVersion + " to " + newVersion + ", which will destroy all old data");
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_PAIEMENTS_ATTENTE);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_FAVORIS);
        // Rebuilding through onCreate keeps the upgraded schema identical to the one a fresh
        // install gets.
        onCreate(db);
    }
}
