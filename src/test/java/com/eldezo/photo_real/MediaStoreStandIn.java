package com.eldezo.photo_real;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;

// Stands in for Android's MediaStore (authority "media") in the tests: as Android does for an
// app that targets an SDK below 29, it keeps the rows it is given, _data included, gives a new
// row without one a file in Pictures, answers queries by row and opens the rows' files.
public class MediaStoreStandIn extends ContentProvider {
    /**
     * The row with id n is at index n - 1.
     */
    final ArrayList<ContentValues> rows = new ArrayList<ContentValues>();

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        ContentValues row = new ContentValues(values);
        // A row given a _data path keeps it.
        if (!row.containsKey("_data")) {
            row.put("_data", new File(Environment.getExternalStoragePublicDirectory(
                    Environment.DIRECTORY_PICTURES), "IMG_" + (rows.size() + 1) + ".jpg").getPath());
        }
        rows.add(row);
        // Ids start at 1.
        return ContentUris.withAppendedId(uri, rows.size());
    }

    ContentValues row(Uri uri) {
        // An id with no row throws IndexOutOfBoundsException.
        return rows.get((int) ContentUris.parseId(uri) - 1);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        // One row, with the columns in the order asked for. An unknown column gives null.
        MatrixCursor cursor = new MatrixCursor(projection);
        Object[] values = new Object[projection.length];
        for (int i = 0; i < projection.length; i++) {
            values[i] = row(uri).get(projection[i]);
        }
        cursor.addRow(values);
        return cursor;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        // Opens the row's file with the caller's mode, for reading or writing.
        return ParcelFileDescriptor.open(new File(row(uri).getAsString("_data")),
                ParcelFileDescriptor.parseMode(mode));
    }

    @Override
    public String getType(Uri uri) {
        // Every row is reported as JPEG.
        return "image/jpeg";
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // Updates and deletes change nothing and report 0 rows.
        return 0;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }
}
