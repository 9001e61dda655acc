/*
 * Keeps a saved entry made of a name, a number, a service label and a user id, and also serves as
 * the access object for the local favoris table. An instance built with a Context owns a helper.
 * Each query or write method first calls open() to fetch a writable database, then reads through
 * allColumns, whose order fixes the cursor indexes that cursorToClass and cursorToClass2 use. Rows
 * come back as new Favoris objects made with the no-argument constructor, so they carry data but
 * no helper. close() shuts that helper.
 */
package com.welberix.bnixfree.models;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.welberix.bnixfree.Util.Utils;

import java.io.Serializable;
import java.util.ArrayList;

public final class Favoris  implements Serializable {

    // Database fields
    public SQLiteDatabase database;
    public com.welberix.bnixfree.Util.MySQLiteHelper dbHelper;
    /**
     * Column order matters: cursorToClass and cursorToClass2 read by position, so index 0 is the
     * row id and index 4 the user id, and reordering this array changes which field receives which
     * value.
     */
    public String[] allColumns = {"id", "nom_favoris", "num_favoris", "ss_favoris", "id_user"};

    public long _id;
    public String nom_fav;
    public String num_fav;
    public String ss_fav;
    public String id_user;

    @Override
    public String toString() {
        return "Favoris{" +
                "_id=" + _id +
                ", nom_fav='" + nom_fav + '\'' +
                ", num_fav='" + num_fav + '\'' +
                ", ss_fav='" + ss_fav + '\'' +
                ", id_user='" + id_user + '\'' +
                '}';
    }


    /**
     * Only instances made here get a helper; calling open() on one built with the no-argument
     * constructor throws NullPointerException because dbHelper is null.
     */
    public Favoris(Context context) {
        dbHelper = new com.welberix.bnixfree.Util.MySQLiteHelper(context);
    }


    public final void close() {
        dbHelper.close();
    }

    public final void open() throws SQLException {
        database = dbHelper.getWritableDatabase();
    }

    public Favoris() {

    }

    /**
     * Reads only the first four columns of the current row, so id_user stays null; use
     * cursorToClass2 when the user id is needed.
     */
    public final Favoris cursorToClass(Cursor cursor) {

        Favoris fav = new Favoris();

        fav._id = cursor.getLong(0);
        fav.nom_fav = cursor.getString(1);
        fav.num_fav = cursor.getString(2);
        fav.ss_fav = cursor.getString(3);

        return fav;
    }

    public final Favoris cursorToClass2(Cursor cursor) {

        Favoris fav = new Favoris();

        fav._id = cursor.getLong(0);
        fav.nom_fav = cursor.getString(1);
        fav.num_fav = cursor.getString(2);
        fav.ss_fav = cursor.getString(3);
        fav.id_user = cursor.getString(4);


        return fav;
    }

    /**
     * Deletes the local row whose id equals fav._id, then hands the number, service and user id to
     * Utils.delete_fav. The row is matched by id alone, so fav must come from a query that filled
     * _id.
     */
    public final void deleteFavoris(Context con, Favoris fav) {
        open();

        long id = fav._id;


        Log.i("Favoris", "deleteFavoris: " + id);
        database.delete("favoris", "id = " + id, null);


        Utils.delete_fav(con, fav.num_fav, fav.ss_fav, fav.id_user);
    }

    public final ArrayList<Favoris> getAllFavoris() {
        open();

        ArrayList<Favoris> favoris = new ArrayList<Favoris>();

        // Fetches all rows with no filter or ordering; on an empty table isAfterLast is already
        // true after moveToFirst, so the loop is skipped and an empty list is returned.
        Cursor cursor = database.query("favoris", allColumns, null, null, null, null, null);

        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            Favoris fav = cursorToClass(cursor);
            favoris.add(fav);
            cursor.moveToNext();
        }

        cursor.close();

        return favoris;
    }

    public final ArrayList<Favoris> getFavorisByParam2(String id_user, String service, String numero) {
        open();

        ArrayList<Favoris> notifications = new ArrayList<Favoris>();
        // The arguments must follow the placeholder order: service, then number, then user id.
        Cursor cursor = database.query("favoris", allColumns, "ss_favoris=? AND num_favoris=? AND id_user=?",
                new String[]{service, numero, id_user}, null, null, null);

        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            Favoris notif = cursorToClass2(cursor);
            notifications.add(notif);
            cursor.moveToNext();
        }

        cursor.close();

        return notifications;
    }

    public final ArrayList<Favoris> getFavorisBySSandIdU(String service, String id_user) {
        open();

        ArrayList<Favoris> notifications = new ArrayList<Favoris>();

        String where = "ss_favoris=? AND id_user=?";
        String whereArgs[] = new String[]{service, id_user};

        Cursor cursor = database.query("favoris", allColumns, where, whereArgs, null, null, null);

        cursor.moveToFirst();

        if (cursor.getCount() != 0) {
            while (!cursor.isAfterLast()) {
                Favoris notif = cursorToClass2(cursor);
                notifications.add(notif);
                cursor.moveToNext();
            }
        }


        cursor.close();

        return notifications;
    }

    /**
     * Stores the name, number and service but leaves id_user out; insertFavBD2 also stores the
     * user. The follow-up query reads the new row back by the id that insert returned, which is -1
     * when the insert fails, in which case it finds nothing.
     */
    public final void insertFavBD(String nom, String val, String ss) {
        open();

        ContentValues values = new ContentValues();
        values.put("nom_favoris", nom);
        values.put("num_favoris", val);
        values.put("ss_favoris", ss);

        long insertId = database.insert("favoris", null,
                values);
        Cursor cursor = database.query("favoris",
                allColumns, "id = "
                        + insertId, null, null, null, null);
        cursor.moveToFirst();
        Log.i("Favoris", "insertFavBD: ");
        cursor.close();
    }

    public final void insertFavBD2(String nom, String val, String ss, String user) {
        open();

        ContentValues values = new ContentValues();
        values.put("nom_favoris", nom);
        values.put("num_favoris", val);
        values.put("ss_favoris", ss);
        values.put("id_user", user);

        long insertId = database.insert("favoris", null,
                values);
        Cursor cursor = database.query("favoris",
                allColumns, "id = "
                        + insertId, null, null, null, null);
        cursor.moveToFirst();
        Log.i("Favoris", "insertFavBD 2: ");
        cursor.close();
    }


}
