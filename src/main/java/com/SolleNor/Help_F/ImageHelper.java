package com.SolleNor.Help_F;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import com.SolleNor.Help_F.appHelpers.Resources;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Decodes images at about the size they are shown, as mutable bitmaps so they can be drawn on.
 */
public class ImageHelper {

    public static Bitmap decodeSampledBitmapFromResource(android.content.res.Resources res, int resId, int reqWidth, int reqHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(res, resId, options);
        options.inSampleSize = Resources.calculateInSampleSize(options, reqWidth, reqHeight);
        options.inJustDecodeBounds = false;
        options.inMutable = true;
        return BitmapFactory.decodeResource(res, resId, options);
    }

    /**
     * Decodes a content://, android.resource:// or file:// URI, or a plain file path. Returns null
     * when the image cannot be read.
     */
    public static Bitmap decodeSampledBitmapFromResource(Uri uri, Context context, int reqWidth, int reqHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        decode(uri, context, options);
        options.inSampleSize = Resources.calculateInSampleSize(options, reqWidth, reqHeight);
        options.inJustDecodeBounds = false;
        options.inMutable = true;
        return decode(uri, context, options);
    }

    private static Bitmap decode(Uri uri, Context context, BitmapFactory.Options options) {
        try (InputStream in = open(context, uri.toString())) {
            return BitmapFactory.decodeStream(in, null, options);
        } catch (IOException | RuntimeException e) {
            return null;
        }
    }

    /** Opens a URI string through the content resolver, or a path without a scheme as a file. */
    static InputStream open(Context context, String pathOrUri) throws IOException {
        Uri uri = Uri.parse(pathOrUri);
        if (uri.getScheme() == null) {
            return new FileInputStream(pathOrUri);
        }
        return context.getContentResolver().openInputStream(uri);
    }
}
