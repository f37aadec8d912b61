/*
 * Reads the EXIF orientation from the image source through ImageHelper.open, builds a matrix that
 * rotates or mirrors for it, and returns a new upright mutable bitmap. Read failures and
 * orientations with no transform return the input bitmap unchanged.
 */
package com.SolleNor.Help_F;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;

import androidx.exifinterface.media.ExifInterface;

import java.io.IOException;
import java.io.InputStream;

/**
 * Turns a decoded photo upright by the EXIF orientation of its source.
 */
public class ExifUtil {

    /**
     * Returns the bitmap rotated and mirrored as the source's EXIF orientation says, as a mutable
     * bitmap. An empty path, an unreadable source or a normal orientation leave it as it is.
     */
    public static Bitmap rotateBitmap(Context context, String path, Bitmap bitmap) {
        if (bitmap == null || path == null || path.equals("")) {
            return bitmap;
        }
        int orientation;
        // The source is read again because the decoded bitmap holds no EXIF data.
        try (InputStream in = ImageHelper.open(context, path)) {
            orientation = new ExifInterface(in).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
        } catch (IOException | RuntimeException e) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        switch (orientation) {
            case ExifInterface.ORIENTATION_FLIP_HORIZONTAL:
                matrix.setScale(-1, 1);
                break;
            case ExifInterface.ORIENTATION_ROTATE_180:
                matrix.setRotate(180);
                break;
            case ExifInterface.ORIENTATION_FLIP_VERTICAL:
                matrix.setScale(1, -1);
                break;
            // Transpose is a 90° turn followed by a horizontal mirror.
            case ExifInterface.ORIENTATION_TRANSPOSE:
                matrix.setRotate(90);
                matrix.postScale(-1, 1);
                break;
            case ExifInterface.ORIENTATION_ROTATE_90:
                matrix.setRotate(90);
                break;
            case ExifInterface.ORIENTATION_TRANSVERSE:
                matrix.setRotate(-90);
                matrix.postScale(-1, 1);
                break;
            case ExifInterface.ORIENTATION_ROTATE_270:
                matrix.setRotate(-90);
                break;
            // Normal, undefined or unknown orientations need no transform, so no new bitmap is
            // made.
            default:
                return bitmap;
        }
        Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        // Callers draw on the result, so an immutable bitmap is copied to a mutable ARGB_8888 one.
        if (!rotated.isMutable()) {
            rotated = rotated.copy(Bitmap.Config.ARGB_8888, true);
        }
        // The input is recycled only when another bitmap replaces it, so the returned bitmap stays
        // usable.
        if (rotated != bitmap) {
            bitmap.recycle();
        }
        return rotated;
    }
}
