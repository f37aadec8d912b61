package com.SolleNor.Help_F;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Writes pictures under Pictures/<folder>/ on the shared storage.
 */
public class SavePictureHelper {
    public static final SavePictureHelper INSTANCE = new SavePictureHelper();

    private SavePictureHelper() {
    }

    /**
     * Writes the bitmap as Pictures/folderName/fileName: PNG when the name ends in ".png", else
     * JPEG. A name starting with "." is a temporary file and is kept out of the gallery. Returns a
     * content URI other apps may read, or null when the file could not be written.
     */
    public Uri saveImage(Context context, String fileName, String folderName, Bitmap bitmap) {
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), folderName);
        dir.mkdirs();
        File file = new File(dir, fileName);
        boolean png = fileName.toLowerCase().endsWith(".png");
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(png ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, png ? 100 : 95, out);
        } catch (IOException e) {
            return null;
        }
        if (!fileName.startsWith(".")) {
            MediaScannerConnection.scanFile(context, new String[]{file.getAbsolutePath()}, null, null);
        }
        return FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
    }
}
