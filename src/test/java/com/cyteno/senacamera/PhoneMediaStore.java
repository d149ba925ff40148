/*
 * Keeps a media store in memory for tests. insert gives each row a rising id and a kind taken from
 * the uri, and openFile hands out one cache file per id for the media bytes. query, update and
 * delete work on the rows, and the bytes helpers read back what was written, by display name or by
 * uri.
 */
package com.cyteno.senacamera;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;

/** The phone's media store: rows, each with its bytes in a file. */
public class PhoneMediaStore extends ContentProvider {
    /**
     * Insertion order, so query and bytes(name) walk the rows oldest first, and the first of two
     * rows with the same name wins.
     */
    final Map<Long, ContentValues> rows = new LinkedHashMap<>();
    /**
     * Only grows, so an id is not reused after delete.
     */
    long next = 1;

    @Override public boolean onCreate() { return true; }
    @Override public String getType(Uri uri) { return null; }

    File file(long id) {
        return new File(getContext().getCacheDir(), "media-" + id);
    }

    /**
     * Null when no row has the name; a row whose file was never written makes readAllBytes throw.
     */
    synchronized byte[] bytes(String name) throws Exception {
        for (Map.Entry<Long, ContentValues> e : rows.entrySet())
            if (name.equals(e.getValue().getAsString("_display_name"))) return Files.readAllBytes(file(e.getKey()).toPath());
        return null;
    }

    byte[] bytes(Uri uri) throws Exception {
        return Files.readAllBytes(file(ContentUris.parseId(uri)).toPath());
    }

    @Override public synchronized Uri insert(Uri uri, ContentValues values) {
        // The kind is the second path segment: a path /external/images/media gives "images".
        ContentValues v = new ContentValues(values);
        v.put("_id", next);
        v.put("kind", uri.getPathSegments().get(1));
        rows.put(next, v);
        return ContentUris.withAppendedId(uri, next++);
    }

    /**
     * Selection, arguments and order are ignored. A column a row lacks is null, except mime_type,
     * which falls back by kind.
     */
    @Override public synchronized Cursor query(Uri uri, String[] projection, String s, String[] a, String o) {
        MatrixCursor c = new MatrixCursor(projection);
        for (ContentValues v : rows.values()) {
            if (!v.getAsString("kind").equals(uri.getPathSegments().get(1))) continue;
            Object[] row = new Object[projection.length];
            for (int i = 0; i < projection.length; i++) {
                row[i] = v.get(projection[i]);
                if (projection[i].equals("mime_type") && row[i] == null) row[i] = v.getAsString("kind").equals("images") ? "image/jpeg" : "video/mp4";
            }
            c.addRow(row);
        }
        return c;
    }

    @Override public synchronized int delete(Uri uri, String s, String[] a) {
        long id = ContentUris.parseId(uri);
        // The file goes first, even for an unknown id; the count is 1 only if a row was removed.
        file(id).delete();
        return rows.remove(id) == null ? 0 : 1;
    }

    @Override public synchronized int update(Uri uri, ContentValues values, String s, String[] a) {
        ContentValues v = rows.get(ContentUris.parseId(uri));
        if (v != null) v.putAll(values);
        return v == null ? 0 : 1;
    }

    @Override public ParcelFileDescriptor openFile(Uri uri, String mode) throws java.io.FileNotFoundException {
        // MODE_CREATE is added so that a write to an id with no file yet creates the file.
        return ParcelFileDescriptor.open(file(ContentUris.parseId(uri)), ParcelFileDescriptor.parseMode(mode) | ParcelFileDescriptor.MODE_CREATE);
    }
}
