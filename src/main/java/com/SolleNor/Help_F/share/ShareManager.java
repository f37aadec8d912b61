package com.SolleNor.Help_F.share;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;

import com.SolleNor.Help_F.SavePictureHelper;
import com.SolleNor.R;

/**
 * Shares the finished picture with other apps: to one app by its package, or through the
 * system's chooser. The screen that started a share hears that it finished when it resumes.
 */
public class ShareManager {
    private static ShareManager instance;
    private Activity activity;
    private Bitmap bitmap;
    private String link, message, title;
    private IShareTaskStatus listener;
    private boolean shareStarted;

    public static ShareManager getInstance() {
        if (instance == null) {
            instance = new ShareManager();
        }
        return instance;
    }

    /**
     * Takes the picture and the texts to share; an activity that implements IShareTaskStatus
     * hears when a share is done.
     */
    public void initShareManager(Activity activity, Bitmap bitmap, String link, String message, String title) {
        this.activity = activity;
        this.bitmap = bitmap;
        this.link = link;
        this.message = message;
        this.title = title;
        listener = activity instanceof IShareTaskStatus ? (IShareTaskStatus) activity : null;
    }

    /**
     * An intent that shares the picture to the app packageName, or null when that app is not
     * installed. Without a uri the picture is first saved as a temporary file.
     */
    public Intent shareViaSocialNetwork(String packageName, Uri uri, PackageManager packageManager) {
        try {
            packageManager.getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
        Intent intent = shareIntent(uri);
        intent.setPackage(packageName);
        return intent;
    }

    /** The system's chooser over every app that takes the picture. */
    public Intent shareListAllShareOptions(Uri uri) {
        return Intent.createChooser(shareIntent(uri), title);
    }

    private Intent shareIntent(Uri uri) {
        if (uri == null) {
            uri = SavePictureHelper.INSTANCE.saveImage(activity, ".share.jpg", activity.getString(R.string.app_name), bitmap);
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("image/*");
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        intent.putExtra(Intent.EXTRA_SUBJECT, title);
        intent.putExtra(Intent.EXTRA_TEXT, message + " " + link);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        shareStarted = true;
        return intent;
    }

    /** Called when the sharing screen is back: a share that was started has finished. */
    public void onResume() {
        if (shareStarted) {
            shareStarted = false;
            if (listener != null) {
                listener.onShareTaskFinished(false, null);
            }
        }
    }

    public interface IShareTaskStatus {
        void onShareTaskFinished(boolean error, String errorMessage);
    }
}
