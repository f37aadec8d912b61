package com.SolleNor.Help_F;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;

import com.SolleNor.Help_F.appHelpers.LogoPremium;

import java.io.File;

/**
 * Takes a photo with the device's camera app into a file of the app's own, shared with the
 * camera through the app's FileProvider.
 */
public class CameraHelper {
    /** The file the camera writes the photo into. */
    public File output;
    /** A captured bitmap, kept across the gallery's recreation. */
    public Bitmap mImageBitmap;
    private Uri outputUri;

    /** The gallery hands itself in again when it asks for a photo. */
    public CameraHelper(Activity activity) {
    }

    /** Starts the camera app for the result requestCode with a new file as its output. */
    public void dispatchTakePictureIntent(int requestCode, Activity caller) {
        File dir = caller.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        dir.mkdirs();
        output = new File(dir, "IMG_" + System.currentTimeMillis() + ".jpg");
        outputUri = FileProvider.getUriForFile(caller, caller.getPackageName() + ".fileprovider", output);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, outputUri);
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            caller.startActivityForResult(intent, requestCode);
        } catch (ActivityNotFoundException e) {
            // No camera app: the camera button works again.
            LogoPremium.isCameraOn = false;
        }
    }

    /** The URI of the photo the camera wrote, for the eraser or the editor to read. */
    public String handleBigCameraPhoto() {
        return outputUri.toString();
    }
}
