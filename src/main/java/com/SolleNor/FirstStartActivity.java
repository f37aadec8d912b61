package com.SolleNor;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.SolleNor.Help_F.LoadingHelper;

/**
 * Base of the start screen. It opens the next screen once the storage permission that the
 * galleries, the editor and the finish screen check is granted, asking for it first.
 */
public class FirstStartActivity extends Activity {
    static final int REQUEST_STORAGE_CODE = 101;
    /** True while the start screen exists. */
    public static boolean STILL_ALIVE;
    LoadingHelper loadingHelper;
    /** Set when a button opened the next screen, so a second tap does not open it twice. */
    boolean clicked;
    private Class<?> pendingActivity;
    private boolean finishAfterStart;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        STILL_ALIVE = true;
    }

    /** Finds the screen's views again; subclasses extend it. */
    public void init() {
        clicked = false;
    }

    /**
     * Opens cls once the storage permission is granted; finish closes this screen after it.
     */
    public void startNewActivity(Class<?> cls, boolean finish) {
        if (clicked) {
            return;
        }
        clicked = true;
        pendingActivity = cls;
        finishAfterStart = finish;
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            openPendingActivity();
        } else {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_STORAGE_CODE);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_STORAGE_CODE && pendingActivity != null) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                openPendingActivity();
            } else {
                clicked = false;
            }
        }
    }

    private void openPendingActivity() {
        startActivity(new Intent(this, pendingActivity));
        pendingActivity = null;
        if (finishAfterStart) {
            finish();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        STILL_ALIVE = false;
    }
}
