package com.SolleNor.standin;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the device's media store (authority "media"), which the Robolectric host lacks.
 * The external images are the real image files under the shared Pictures and DCIM directories,
 * found anew on every query; the internal volume and the thumbnails are empty. A run or a test
 * registers it with Robolectric.setupContentProvider(MediaStoreProvider.class, "media").
 */
public class MediaStoreProvider extends ContentProvider {

    @Override
    public boolean onCreate() {
        return true;
    }

    /** The image files, ids 1.. in path order, so an id names the same file on every query. */
    private static List<File> images() {
        List<File> files = new ArrayList<>();
        collect(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), files);
        collect(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), files);
        files.sort((a, b) -> a.getPath().compareTo(b.getPath()));
        return files;
    }

    private static void collect(File dir, List<File> out) {
        File[] children = dir.listFiles();
        if (children == null) {
            return;
        }
        for (File child : children) {
            if (child.isDirectory()) {
                collect(child, out);
            } else if (child.getName().matches("(?i).*\\.(jpe?g|png|bmp|gif|webp)")) {
                out.add(child);
            }
        }
    }

    /** Rows of _ID, DATA and DATE_TAKEN (the file's time), ordered by DATE_TAKEN as asked. */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        String[] columns = projection != null ? projection
                : new String[]{MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA, MediaStore.Images.Media.DATE_TAKEN};
        MatrixCursor cursor = new MatrixCursor(columns);
        // Only the external images' list; other tables (the thumbnails Glide asks for) are empty.
        if (!uri.getPath().startsWith("/external/images/media")) {
            return cursor;
        }
        List<File> files = images();
        List<File> ordered = new ArrayList<>(files);
        ordered.sort((a, b) -> Long.compare(a.lastModified(), b.lastModified()));
        if (sortOrder != null && sortOrder.toUpperCase().endsWith("DESC")) {
            Collections.reverse(ordered);
        }
        for (File file : ordered) {
            Object[] row = new Object[columns.length];
            for (int i = 0; i < columns.length; i++) {
                if (columns[i].equals(MediaStore.Images.Media._ID)) {
                    row[i] = files.indexOf(file) + 1;
                } else if (columns[i].equals(MediaStore.Images.Media.DATA)) {
                    row[i] = file.getAbsolutePath();
                } else if (columns[i].equals(MediaStore.Images.Media.DATE_TAKEN)) {
                    row[i] = file.lastModified();
                }
            }
            cursor.addRow(row);
        }
        return cursor;
    }

    /** Opens the image of content://media/external/images/media/<id> for reading. */
    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        List<File> files = images();
        int index;
        try {
            index = Integer.parseInt(uri.getLastPathSegment()) - 1;
        } catch (NumberFormatException e) {
            throw new FileNotFoundException(uri.toString());
        }
        if (index < 0 || index >= files.size()) {
            throw new FileNotFoundException(uri.toString());
        }
        return ParcelFileDescriptor.open(files.get(index), ParcelFileDescriptor.MODE_READ_ONLY);
    }

    @Override
    public String getType(Uri uri) {
        return "image/*";
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        throw new UnsupportedOperationException("read-only media store stand-in");
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("read-only media store stand-in");
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("read-only media store stand-in");
    }
}
