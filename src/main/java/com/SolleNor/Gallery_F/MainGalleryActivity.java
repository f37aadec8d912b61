/*
 * Base gallery screen: after a storage-permission check it lists device images into a four-column
 * grid and sends each thumbnail tap to the subclass hooks jobDone or onCustomComponentClicked. The
 * grid is backed by arrPath, which listImages fills once per creation; getSelectedImage looks up
 * the index stored under "Check2" in the "Image" preferences in that list. The camera button
 * starts a capture under request code 1313, and a successful result saves the photo path under
 * "pathCam" and starts an EraserGallery. The screen also hosts the banner ad and listens to the ad
 * manager's callbacks. Most routing depends on static flags in LogoPremium that are shared across
 * screens.
 */
package com.SolleNor.Gallery_F;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentUris;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.SolleNor.Adpater_F.GalleryAdapter;
import com.SolleNor.FirstStartActivity;
import com.SolleNor.Help_F.CameraHelper;
import com.SolleNor.Help_F.GalleryHelper;
import com.SolleNor.Help_F.appHelpers.LogoPremium;
import com.SolleNor.Help_F.appHelpers.Resources;
import com.SolleNor.Manager_F.WebelinxAdManager;
import com.SolleNor.R;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.formats.UnifiedNativeAd;

import java.util.ArrayList;

public class MainGalleryActivity extends AppCompatActivity implements WebelinxAdManager.AdManagerListener {
    /**
     * -1 selects activity_new_main in onCreate; any other value set before super.onCreate is used
     * as the layout instead.
     */
    protected int contentView = -1;
    RecyclerView gridGallery;
    private RelativeLayout BannerHolder;
    Button galleryOK;
    ImageView imgMedia;
    Button camera;

    public ImageView progressBar;
    CameraHelper cameraHelper;
    GalleryHelper galleryHelper;


    public static int CURRENT_MAX_SELECT = 10;



    SharedPreferences sp_image;
    String selectedImage;
    SharedPreferences.Editor edit;
    /**
     * Entries are content URI strings, or raw file paths when storage is not mounted; the adapter
     * and getSelectedImage both index this list.
     */
    ArrayList<String> arrPath;
    Handler handler;

    Activity activity;
    int numberOfSelected;
    boolean first = true;
    /**
     * Set in onResume when returning from the editor, face select or eraser; the next
     * onInterstitialClose then skips its finish once and clears it.
     */
    boolean backFace = false;


    boolean alreadySelected = false;

    /**
     * Taken from the launching intent's "startNewActivity" extra, defaulting to true.
     */
    boolean startNewActivity = true;
    protected Intent intent;
    /**
     * Makes selfClean act only once.
     */
    protected boolean memoryClean = false;
    String newPath = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without WRITE_EXTERNAL_STORAGE the screen finishes before any view is set, which is why
        // subclasses check isFinishing after calling super.onCreate.
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            finish();
            return;
        }


        // Only constructed here; later code reaches the manager through getInstance and checks for
        // null each time.
        if (WebelinxAdManager.getInstance() == null) {
            WebelinxAdManager adManager = new WebelinxAdManager(getApplicationContext(), false);
        }


        // The settings check is skipped while FirstStartActivity.STILL_ALIVE is set or when coming
        // back from face select; an empty string means there are no issues and no dialog is shown.
        if (!FirstStartActivity.STILL_ALIVE &&!LogoPremium.isBackFromFaceSelect) {
            String issues = new Resources().checkSettingsConfiguration(
                    getApplicationContext());
            if (!issues.equals("")) {

                AlertDialog.Builder builder = new AlertDialog.Builder(MainGalleryActivity.this);
                builder.setMessage(issues)
                        .setNeutralButton("OK",
                                new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog,
                                                        int which) {
                                    }
                                }).show();
            }
        }

        // Cleared here, so the onResume that follows this creation does not see it set.
        LogoPremium.isBackFromFaceSelect = false;

        // Must come before setContentView, because Android rejects window features requested after
        // content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        if (contentView != -1) {

            setContentView(contentView);

        } else {

            setContentView(R.layout.activity_new_main);
        }

        setStartNewActivity(getIntent().getBooleanExtra("startNewActivity",true));

        activity = this;

        numberOfSelected = 0;


        // init looks up views, so it must run after the layout is set.
        init();

        if (WebelinxAdManager.getInstance() != null) {
            WebelinxAdManager.getInstance().setAdManagerListener(this);
        }
        // Runs after init, so BannerHolder has already been looked up.
        initBannerAM();


        // sp_image is assigned only here, after init, so getSelectedImage and the subclasses'
        // jobDone can only work once onCreate has finished.
        sp_image = getSharedPreferences("Image", MODE_PRIVATE);
        edit = sp_image.edit();
        edit.putInt("Check", -1);
        edit.apply();
    }

    private void initBannerAM() {
        // Adds the manager's banner to the holder found in init; nothing is added when the layout
        // has no adView or the manager is absent.
        if (BannerHolder != null) {
            if (WebelinxAdManager.getInstance() != null) {
                BannerHolder.addView(WebelinxAdManager.getInstance().getBanner(this));
            } else {
                BannerHolder = findViewById(R.id.adView);
                BannerHolder.removeAllViews();
                if (WebelinxAdManager.getInstance() != null)
                    BannerHolder.addView(WebelinxAdManager.getInstance().getBanner(this));
            }

        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (first) {

            first = false;

        }
    }

    private void init() {
        cameraHelper = new CameraHelper(MainGalleryActivity.this);
        progressBar = findViewById(R.id.progressBar);
        initGallery();
        // The background drawable is looked up by the name "bg" at run time; getIdentifier returns
        // 0 when no such drawable exists.
        findViewById(R.id.content).setBackgroundResource(getResources().getIdentifier("bg", "drawable", getPackageName()));
        BannerHolder = findViewById(R.id.adView);
        handler = new Handler();
        imgMedia = findViewById(R.id.imgNoMedia);
        camera = findViewById(R.id.btnCamera);
        progressBar.setVisibility(View.GONE);
        camera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.btnCamera:
                        // The flag blocks repeated presses until onActivityResult clears it for
                        // request code 1313.
                        if (!LogoPremium.isCameraOn) {
                            LogoPremium.isCameraOn = true;
                            cameraHelper.dispatchTakePictureIntent(1313, MainGalleryActivity.this);
                        }
                        break;
                }

            }
        });

        galleryHelper = new GalleryHelper();
    }

    private void initGallery() {

        gridGallery = findViewById(R.id.gridGallery);

        GridLayoutManager layoutManager = new GridLayoutManager(getApplicationContext(), 4);
        gridGallery.setLayoutManager(layoutManager);
        // listImages must fill arrPath before the adapter is built from it.
        listImages();

        GalleryAdapter galleryAdapter = new GalleryAdapter(getApplicationContext(), arrPath, item -> {
            // Taps in the eraser flow, or when no custom component was chosen, go to jobDone;
            // otherwise they go to onCustomComponentClicked. Both hooks are empty here.
            if (LogoPremium.FIRST_ERASER || !LogoPremium.CHOSEN_ONE_CLICKED) {
                jobDone();
            } else {
                onCustomComponentClicked();
            }

        });

        gridGallery.setAdapter(galleryAdapter);

    }

    private void listImages() {
        String[] projection = {MediaStore.Images.Media.DATA, MediaStore.Images.Media._ID};
        Boolean isSDPresent;
        isSDPresent = Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED);

        arrPath = new ArrayList<>();

        Cursor cursor;
        Cursor internalCursor = null;
        int column_index_data;
        String absolutePathOfImage;

        // With external storage mounted, both the external and internal image tables are read,
        // newest DATE_TAKEN first; otherwise only the internal table is read.
        if (isSDPresent) {
            cursor = getContentResolver().query(
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection,
                    null, null, MediaStore.Images.Media.DATE_TAKEN + " DESC");
            internalCursor = getContentResolver()
                    .query(MediaStore.Images.Media.INTERNAL_CONTENT_URI,
                            projection, null, null, MediaStore.Images.Media.DATE_TAKEN + " DESC");


            // i from 0 to externalCount-1 reads the external cursor, and i from externalCount to
            // size-1 reads internal row i - externalCount; with 3 external and 2 internal rows, i
            // = 3 and 4 read internal rows 0 and 1.
            int externalCount = cursor.getCount();
            int internalCount = internalCursor.getCount();
            int size = internalCount + externalCount;

            for (int i = 0; i < externalCount; i++) {
                cursor.moveToPosition(i);
                absolutePathOfImage = cursor.getString(cursor
                        .getColumnIndex(MediaStore.Images.Media.DATA));
                // The extension match ignores case, so ".JPG" files are listed too.
                String lowerCasePath = absolutePathOfImage.toLowerCase();
                if (lowerCasePath.endsWith(".jpg") || lowerCasePath.endsWith(".jpeg") || lowerCasePath.endsWith(".png") || lowerCasePath.endsWith(".bmp")) {
                    int id = cursor.getInt(cursor.getColumnIndex(MediaStore.Images.ImageColumns._ID));
                    // The stored value is the table URI with the row _ID appended, not the DATA
                    // path the filter looked at.
                    Uri uri = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id);
                    arrPath.add(uri.toString());
                }
            }
            // internal images are appended after the external ones
            for (int i = externalCount; i < size; i++) {
                internalCursor.moveToPosition(i - externalCount);
                absolutePathOfImage = internalCursor.getString(internalCursor.getColumnIndex(MediaStore.Images.Media.DATA));
                String lowerCasePath = absolutePathOfImage.toLowerCase();
                if (lowerCasePath.endsWith(".jpg") || lowerCasePath.endsWith(".jpeg") || lowerCasePath.endsWith(".png") || lowerCasePath.endsWith(".bmp")) {
                    int id = internalCursor.getInt(internalCursor.getColumnIndex(MediaStore.Images.ImageColumns._ID));
                    Uri uri = ContentUris.withAppendedId(MediaStore.Images.Media.INTERNAL_CONTENT_URI, id);

                    arrPath.add(uri.toString());
                }

            }

            cursor.close();
            internalCursor.close();

        } else {
            // This branch keeps raw DATA paths with no extension filter, so arrPath then holds
            // file paths rather than content URIs.
            cursor = getContentResolver()
                    .query(MediaStore.Images.Media.INTERNAL_CONTENT_URI,
                            projection, null, null, MediaStore.Images.Media.DATE_TAKEN + " DESC");
            column_index_data = cursor.getColumnIndex(MediaStore.Images.Media.DATA);

            while (cursor.moveToNext()) {
                absolutePathOfImage = cursor.getString(column_index_data);

                arrPath.add(absolutePathOfImage);
            }
            cursor.close();
        }
        // Custom elements are added only outside the eraser flow, after all images, so they follow
        // the photos in the list.
        if(!LogoPremium.FIRST_ERASER) {
            insertCustomElements();
        }

    }



    protected void jobDone() {

    }
    public void insertCustomElements(){

    }

    public void onCustomComponentClicked() {

    }


    public String getSelectedImage() {
        try {
            // The index defaults to 0, and -1 is mapped to 0 as well.
            int choice = sp_image.getInt("Check2", 0);

            if (choice == -1) {
                choice = 0;
            }
            // An index outside the list falls back to the android.resource URI of the prize_no
            // drawable; for example, with an empty gallery index 0 throws and the fallback is
            // returned.
            selectedImage = arrPath.get(choice);
        } catch (IndexOutOfBoundsException e) {

            selectedImage = Uri.parse("android.resource://" +
                    R.class.getPackage().getName() +
                    "/"
                    + R.drawable.prize_no).toString();

        }
        return selectedImage;
    }


    /**
     * Only hides the spinner and redraws; arrPath is not reloaded.
     */
    public void refreshGallery() {
        progressBar.setVisibility(View.GONE);
        progressBar.clearAnimation();
        gridGallery.invalidate();
    }

    /**
     * Clears only the cached string; the index stored under "Check2" is left as it is.
     */
    public void deselectAll() {
        selectedImage = null;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1313) {
            // Cleared for any result code, so the camera button works again after a cancel.
            LogoPremium.isCameraOn = false;
            if (resultCode == RESULT_OK) {
                progressBar.setVisibility(View.VISIBLE);
                Animation rotate = AnimationUtils.loadAnimation(this, R.anim.rotate_picture);
                rotate.setRepeatCount(20);
                progressBar.startAnimation(rotate);
                // The saved "pathCam" value is what EraserGallery and GalleryActivity read back in
                // their own 1313 handling, which runs after this method.
                String path = cameraHelper.handleBigCameraPhoto();
                edit.putString("pathCam", path);
                edit.apply();
                // Opens a new EraserGallery and finishes this screen, whichever subclass is
                // showing.
                Intent intent = new Intent(this, EraserGallery.class);
                setResult(Activity.RESULT_OK, intent);
                startActivity(intent);
                finish();
            } else if (resultCode == Activity.RESULT_CANCELED) {
                // A cancelled capture deletes the output file the camera helper prepared, when one
                // exists.
                if (cameraHelper.output != null) {
                    cameraHelper.output.delete();
                }
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        newPath = null;
        // Marked false while in the background; onResume sets it back to true.
        WebelinxAdManager.inApp = false;
    }

    @Override
    public void onResume() {

        // Reset before super.onResume, unlike the other steps.
        alreadySelected = false;
        super.onResume();


        // Each step has its own try, so a failure shows a numbered toast and the later steps still
        // run.
        try {
            galleryHelper = new GalleryHelper();
            Log.e("OvdeJeGreska", "1");
        } catch (Exception e) {
            Toast.makeText(this, "1", Toast.LENGTH_LONG).show();
            Log.e("OvdeJeGreska", "1");
        }

        try {
            // Checked again because the permission can be revoked while the screen is paused.
            if (ContextCompat.checkSelfPermission(this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) {
                finish();
                return;
            }

            // The single | evaluates all three flags; if any is set, the selection and all three
            // flags are cleared, and backFace is set so the next interstitial close does not
            // finish.
            if (LogoPremium.backFromEditor | LogoPremium.isBackFromFaceSelect | LogoPremium.backFromEraseBg) {
                deselectAll();
                LogoPremium.backFromEditor = false;
                LogoPremium.isBackFromFaceSelect = false;
                LogoPremium.backFromEraseBg = false;
                backFace = true;
            }
            Log.e("OvdeJeGreska", "2");
        } catch (Exception e) {
            Toast.makeText(this, "2", Toast.LENGTH_LONG).show();
            Log.e("OvdeJeGreska", "2");
        }

        try {
            WebelinxAdManager.inApp = true;
            if (WebelinxAdManager.getInstance() != null) {
                WebelinxAdManager.getInstance().setAdManagerListener(this);
            }
            Log.e("OvdeJeGreska", "3");
        } catch (Exception e) {
            Toast.makeText(this, "3", Toast.LENGTH_LONG).show();
            Log.e("OvdeJeGreska", "3");
        }

        try {
            // BannerHolder is null only if init found no adView; the adsdkContent container is
            // then used instead.
            if (BannerHolder == null) {
                BannerHolder = findViewById(R.id.adsdkContent);
                BannerHolder.removeAllViews();
                if (WebelinxAdManager.getInstance() != null)
                    BannerHolder.addView(WebelinxAdManager.getInstance().getBanner(this));
            }
            Log.e("OvdeJeGreska", "4");
        } catch (Exception e) {
            Toast.makeText(this, "4", Toast.LENGTH_LONG).show();
        }


    }


    @Override
    public void onBackPressed() {
        LogoPremium.backFromMain = true;
        // Finishes here only when the manager exists and showAd returns false; when the ad is
        // shown, onInterstitialClose finishes on the Back tag instead.
        if (WebelinxAdManager.getInstance() != null && !WebelinxAdManager.getInstance().showAd(getString(R.string.Back))) {
            // The selection count is kept only when more images are being added.
            if(!LogoPremium.WANT_TO_ADD_NEW_IMAGES){
                LogoPremium.NUM_OF_SELECTED_IMAGES = 0;
            }
            finish();
        }

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // The camera helper's bitmap may be null; the boolean records which case applied, and
        // onRestoreInstanceState restores only the bitmap.
        outState.putParcelable("viewbitmap", cameraHelper.mImageBitmap);
        outState.putBoolean("imageviewvisibility", cameraHelper.mImageBitmap != null);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        cameraHelper.mImageBitmap = savedInstanceState.getParcelable("viewbitmap");
    }



    public boolean isStartNewActivity() {
        return startNewActivity;
    }

    public void setStartNewActivity(boolean startNewActivity) {
        this.startNewActivity = startNewActivity;
    }

    public void onInterstitialShow(String tag) {

    }

    @Override
    public void onInterstitialClose(String tag) {

        // With backFace set, one close is ignored and the flag is cleared; otherwise only the Back
        // tag, compared ignoring case, finishes the screen.
        if (!backFace) {
            if (tag.equalsIgnoreCase(getString(R.string.Back))) {
                finish();
            }
        } else {
            backFace = false;
        }

    }

    /**
     * The same spinner the camera result shows: the rotate_picture animation repeated 20 times.
     */
    public void startProgressBar() {
        progressBar.setVisibility(View.VISIBLE);
        Animation rotate = AnimationUtils.loadAnimation(this, R.anim.rotate_picture);
        rotate.setRepeatCount(20);
        progressBar.startAnimation(rotate);
    }


    public void stopProgressBar() {
        progressBar.setVisibility(View.GONE);
        progressBar.clearAnimation();
    }

    @Override
    public void onBannerClicked() {
        // Replaces the clicked banner with a new one from the manager; the cast expects the first
        // child to be an AdView.
        if (BannerHolder.getChildCount() > 0) {
            ((AdView) BannerHolder.getChildAt(0)).destroy();

            BannerHolder.removeAllViews();
            if (WebelinxAdManager.getInstance() != null)
                BannerHolder.addView(WebelinxAdManager.getInstance().getBanner(this));
        }
    }

    @Override
    public void onNativeClicked() {

    }

    @Override
    public void onNativeLoaded(UnifiedNativeAd nativeContentAds) {

    }

    @Override
    public void onBannerFailedToLoad() {

    }

    @Override
    public void onBannerLoaded() {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the banner's AdView when one is attached.
        if (BannerHolder != null && BannerHolder.getChildCount() > 0) {
            ((AdView) BannerHolder.getChildAt(0)).destroy();
        }
    }

    @Override
    public void onRewardedVideoClosed(String tag, boolean in) {

    }

    @Override
    public void onRewardedVideoEnds(String tag, boolean in) {

    }

    @Override
    public void onRewardedVideoLoaded(boolean isLoaded) {

    }

    @Override
    public void onRewardedVideoFailedToLoad(String provider) {

    }


    public void selfClean() {
        // The flag makes later calls do nothing.
        if (!memoryClean) {
            if(progressBar!= null)
                progressBar.clearAnimation();
            memoryClean = true;
        }
    }

}
