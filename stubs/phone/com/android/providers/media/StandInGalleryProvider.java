package com.android.providers.media;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;

/**
 * Stands in for the phone's gallery (the host's media store, authority media), which Robolectric
 * doesn't have: it holds the pictures put in it, each a file, and answers a query of a picture's
 * address with its file's path in the DATA column, as the media store does.
 */
public class StandInGalleryProvider extends ContentProvider {

    private final java.util.List<String> paths = new java.util.ArrayList<>();

    /** Puts the picture in this file in the gallery; gives its address. */
    public Uri put(String path) {
        paths.add(path);
        return newest();
    }

    /** The address of the newest picture, or null when there is none. */
    public Uri newest() {
        return paths.isEmpty() ? null : Uri.parse("content://media/internal/images/media/" + paths.size());
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    /**
     * The columns asked, selection and order are ignored: the cursor holds only DATA, with one row
     * when the address ends in the number of a picture put here, else none.
     */
    @Override
    public Cursor query(Uri uri, String[] columns, String selection, String[] args, String order) {
        MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
        int number = Integer.parseInt(uri.getLastPathSegment());
        if (number >= 1 && number <= paths.size()) cursor.addRow(new Object[]{paths.get(number - 1)});
        return cursor;
    }

    /**
     * Always image/png, whatever the picture's file.
     */
    @Override
    public String getType(Uri uri) {
        return "image/png";
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return 0;
    }
}
