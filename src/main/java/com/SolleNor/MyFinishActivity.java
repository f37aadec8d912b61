/*
 * Shows the finished image and offers ways to use it: saving it to the gallery behind a
 * storage-permission check, sharing it through a chooser or through one of three social apps,
 * opening store links, or starting over. Taps on the option icons go to mainButtonClickListener. A
 * long press on the first icon reveals the hover row, whose taps go to hoverButtonClickListener,
 * and the row hides again when it loses focus. Saving runs in InitTask, whose taskExecute flag
 * blocks option taps until the task ends or the activity resumes. The WebelinxAdManager singleton
 * sends banner, native and interstitial events back here, and a Back-placement interstitial
 * decides when the activity finishes.
 */
package com.SolleNor;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.SolleNor.Help_F.SavePictureHelper;
import com.SolleNor.Help_F.appHelpers.LogoPremium;
import com.SolleNor.Help_F.appHelpers.Resources;
import com.SolleNor.Help_F.share.ShareManager;
import com.SolleNor.Manager_F.WebelinxAdManager;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.formats.MediaView;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.io.File;

/**
 * Implements both listener interfaces so ShareManager can report share completion and the ad
 * manager can report ad events directly to this activity; the four rewarded-video callbacks are
 * left empty.
 */
public class MyFinishActivity extends Activity implements ShareManager.IShareTaskStatus, WebelinxAdManager.AdManagerListener {

    /**
     * Serves as the permission request code and also as the request code for the app-settings
     * screen, so onRequestPermissionsResult and onActivityResult both lead to saveAs once access
     * is granted.
     */
    final static int REQUEST_EXTERNAL_STORAGE_CODE = 102;
    /**
     * UI
     */
    Button newBtn, backBtn;
    ImageView finishIV;
    ImageView mainOpt1, mainOpt2, mainOpt3, mainOpt4, mainOpt5, mainOpt6;
    ImageView hoverOpt1, hoverOpt2, hoverOpt3;

    RelativeLayout Container;
    LinearLayout mainOpt, hoverOpt;

    /**
     * An ImageView that InitTask spins with a rotate animation while a save runs, rather than a
     * ProgressBar widget.
     */
    public ImageView progressBar;

    /**
     * Static, so setEditor can hand over the editing screen before this activity exists;
     * confirming a new image calls stopSelf and finish on it.
     */
    static MyEditActivity myEditActivity;
    /**
     * For Image saving
     */
    File shareImage;
    /**
     * Mutable copy made by each saveImage call, replacing the previous one; it is recycled only in
     * onStop when the activity is finishing.
     */
    Bitmap shareBitmap;
    String myName;
    /**
     * True from InitTask.onPreExecute until onPostExecute, onCancelled or onResume; while it is
     * set, the main and hover option taps are ignored, but Back and New still respond.
     */
    boolean taskExecute = false;
    /**
     * Set when an interstitial is shown after a share, so onInterstitialClose can tell that ad
     * apart from the Back ad and not finish.
     */
    boolean isShareDone = false;
    /**
     * Written by saveImage and read by every share intent; a share started before any save passes
     * whatever value the field already holds.
     */
    private Uri shareUri;

    /**
     * Ads
     */
    private RelativeLayout BannerHolder;
    /**
     * This field and NativeHolder both look up R.id.native_ad_holder, so visibility changes made
     * through either one affect the same view.
     */
    RelativeLayout nativeAdHolder;
    private RelativeLayout NativeHolder;

    /**
     * Loader
     */
    ImageLoader imageLoader;

    /**
     * Once a native ad has arrived, onBannerLoaded stops showing the banner over it.
     */
    private boolean nativeLoaded = false;
    /**
     * Set after a gallery save in InitTask; it selects which message the New-image confirmation
     * dialog shows.
     */
    private boolean isSavedMsg = false;
    /**
     * Set in onInterstitialShow; onResume resets it to false.
     */
    private boolean isInterstitialShow;

    /**
     * Must be called before the user confirms a new image, or the editing screen is not closed by
     * dialogClickListener.
     */
    public static void setEditor(MyEditActivity activity) {
        myEditActivity = activity;
    }

    /**
     * Handles the three hover icons, each of which shares shareUri to a fixed app package.
     */
    View.OnClickListener hoverButtonClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            if (!taskExecute) {
                // The share manager is re-initialised on every tap with the current finished
                // bitmap and resource strings before any share intent is built.
                ShareManager.getInstance().initShareManager(MyFinishActivity.this, LogoPremium.finishBitmap, getString(R.string.link), getString(R.string.message), getString(R.string.title));
                switch (v.getId()) {
                    case R.id.hoverOption1:
                        try {
                            // Any NullPointerException raised while building or starting the share
                            // intent sends the user to that package's store listing instead.
                            startActivity(ShareManager.getInstance().shareViaSocialNetwork("com.facebook.katana", shareUri, getPackageManager()));
                        } catch (NullPointerException e) {
                            try {
                                // Tries the market: scheme first; if no activity handles it, the
                                // web listing URL is opened instead.
                                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + "com.facebook.katana")));
                            } catch (ActivityNotFoundException anfe) {
                                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + "com.facebook.katana")));
                            }
                        }

                        break;
                    case R.id.hoverOption2:
                        try {
                            startActivity(ShareManager.getInstance().shareViaSocialNetwork("com.twitter.android", shareUri, getPackageManager()));
                        } catch (NullPointerException e) {
                            try {
                                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + "com.twitter.android")));
                            } catch (ActivityNotFoundException anfe) {
                                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + "com.twitter.android")));
                            }
                        }
                        break;
                    case R.id.hoverOption3:
                        try {
                            startActivity(ShareManager.getInstance().shareViaSocialNetwork("com.instagram.android", shareUri, getPackageManager()));
                        } catch (NullPointerException e) {
                            try {
                                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + "com.instagram.android")));
                            } catch (ActivityNotFoundException anfe) {
                                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + "com.instagram.android")));
                            }
                        }
                        break;
                }
                // Runs after any of the three branches, so the row closes even when a store page
                // opened instead of a share.
                hoverOpt.setVisibility(View.GONE);
            }
        }
    };

    /**
     * Handles the first five main icons; mainOpt6 is never given this listener.
     */
    View.OnClickListener mainButtonClickListener = new View.OnClickListener() {

        public void onClick(View v) {
            if (!taskExecute) {
                // Moving focus to the main row takes it from hoverOpt, whose focus listener then
                // hides the hover row and shows the native ad holder again.
                mainOpt.setFocusable(true);
                mainOpt.setFocusableInTouchMode(true);
                mainOpt.requestFocus();
                ShareManager.getInstance().initShareManager(MyFinishActivity.this, LogoPremium.finishBitmap, getString(R.string.link), getString(R.string.message), getString(R.string.title));
                Intent intent = null;
                switch (v.getId()) {
                    case R.id.mainOption1:
                        // The first icon only shows a hint; its real action is the long-press
                        // listener that opens the hover row.
                        Toast.makeText(MyFinishActivity.this, "Press and Hold!!!", Toast.LENGTH_LONG).show();
                        break;
                    case R.id.mainOption2:
                        intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(getString(R.string.link_to_store)));
                        // The link is opened only when some activity can resolve it, so a missing
                        // handler does nothing instead of throwing.
                        if (intent.resolveActivity(getPackageManager()) != null) {
                            startActivity(intent);
                        }
                        break;
                    case R.id.mainOption3:
                        intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(getString(R.string.link_to_app)));
                        if (intent.resolveActivity(getPackageManager()) != null) {
                            startActivity(intent);
                        }
                        break;
                    case R.id.mainOption4:
                        // Saving to the gallery is permission-guarded: either it starts right away
                        // through saveAs, or it waits for the permission callbacks.
                        checkPermissionAndRun();
                        break;
                    case R.id.mainOption5:
                        // Saves a temporary copy synchronously on the UI thread so that shareUri
                        // points to the fresh image before the chooser intent is built.
                        saveImage(true);
                        startActivity(ShareManager.getInstance().shareListAllShareOptions(shareUri));
                        break;
                }
            }
        }
    };

    /**
     * Back goes through onBackPressed and its ad logic; New first takes focus, which closes the
     * hover row, then asks for confirmation.
     */
    View.OnClickListener buttonClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            if (v.getId() == R.id.buttonBack) {
                onBackPressed();
            } else if (v.getId() == R.id.buttonNew) {
                mainOpt.setFocusable(true);
                mainOpt.setFocusableInTouchMode(true);
                mainOpt.requestFocus();
                AlertDialog.Builder builder = new AlertDialog.Builder(MyFinishActivity.this);
                // Before any save the dialog warns about starting a new image; after a save it
                // uses the exit-after-save wording. Both use the same listener.
                if (!isSavedMsg) {
                    builder.setMessage(getString(R.string.CreateNewImageMessage))
                            .setPositiveButton(getString(R.string.CreateNewImageYes), dialogClickListener)
                            .setNegativeButton(getString(R.string.CreateNewImageNo), dialogClickListener).show();
                } else {
                    builder.setMessage(getString(R.string.ExitAfterSaveMessage))
                            .setPositiveButton(getString(R.string.CreateNewImageYes), dialogClickListener)
                            .setNegativeButton(getString(R.string.CreateNewImageNo), dialogClickListener).show();
                }
            }
        }
    };

    /**
     * Only the positive button does anything; a negative answer just closes the dialog.
     */
    DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            if (which == DialogInterface.BUTTON_POSITIVE) {
                // Closes the editing screen that was handed over through setEditor, if there is
                // one.
                if (myEditActivity != null) {
                    myEditActivity.stopSelf();
                    myEditActivity.finish();
                }
                // If any of these screens throws, the trace is printed and the rest of this block
                // is skipped, but the reset, restart and ad steps below still run.
                try {
                    if (LogoPremium.getInstance().mEraserGallery != null) {
                        LogoPremium.getInstance().mEraserGallery.selfClean();
                        LogoPremium.getInstance().mEraserGallery.finish();
                    }
                    if (LogoPremium.getInstance().mNewGalleryActivity != null) {
                        LogoPremium.getInstance().mNewGalleryActivity.selfClean();
                        LogoPremium.getInstance().mNewGalleryActivity.finish();
                    }

                    if (LogoPremium.getInstance().mEraseBackgroundActivity != null) {
                        LogoPremium.getInstance().mEraseBackgroundActivity.stopSelf();
                        LogoPremium.getInstance().mEraseBackgroundActivity.finish();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                LogoPremium.resetToDefaults();
                // The first-start screen is launched only when Resources.isMultiDerivats is false;
                // otherwise no new screen is opened here.
                if (!Resources.isMultiDerivats) {
                    Intent intent = new Intent(MyFinishActivity.this, MainFirstStartActivity.class);
                    startActivity(intent);
                }
                LogoPremium.getInstance().clearAllBitmaps();
                // If a Back ad is shown, finishing waits for onInterstitialClose; if none is
                // shown, the activity finishes now. With no ad manager instance, neither happens
                // here.
                if (WebelinxAdManager.getInstance() != null) {
                    if (!WebelinxAdManager.getInstance().showAd(getString(R.string.Back))) {
                        finish();
                    }
                }

            }
        }
    };


    /**
     * Always uses the mainOption5 id, because that is the only id InitTask.doInBackground acts on,
     * so this starts a permanent gallery save off the UI thread.
     */
    private void saveAs() {
        new InitTask(R.id.mainOption5).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Boolean[]) null);
    }

    /**
     * Requests the storage permission with REQUEST_EXTERNAL_STORAGE_CODE when it is missing; the
     * save then continues from onRequestPermissionsResult.
     */
    public void checkPermissionAndRun() {
        if (ContextCompat.checkSelfPermission(MyFinishActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(MyFinishActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, MyFinishActivity.REQUEST_EXTERNAL_STORAGE_CODE);
        } else {
            saveAs();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_finish);
        // A manager is constructed only when getInstance() returns null, and every later use still
        // null-checks getInstance().
        if (WebelinxAdManager.getInstance() == null)
            new WebelinxAdManager(getApplicationContext(), false);
        BannerHolder = findViewById(R.id.adView);
        NativeHolder = findViewById(R.id.native_ad_holder);
        hoverOpt = findViewById(R.id.hover_options);
        // initView must run before initImageLoader, because the image loader step also adds the
        // banner and the ad callbacks touch the views that initView looks up.
        initView();
        initImageLoader();
        if (WebelinxAdManager.getInstance() != null) {
            WebelinxAdManager.getInstance().setAdManagerListener(this);
        }
        isInterstitialShow = false;
    }

    /**
     * Sets up the image loader singleton with disc caching, exact stretched scaling and RGB_565
     * bitmaps, which use 2 bytes per pixel; a 1000x1000 image needs 2,000,000 bytes instead of
     * 4,000,000 in ARGB_8888.
     */
    private void initImageLoader() {

        DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
                .cacheOnDisc()
                .imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this)
                .defaultDisplayImageOptions(defaultOptions)
                .memoryCache(new WeakMemoryCache())
                .build();
        imageLoader = ImageLoader.getInstance();
        imageLoader.init(config);
        // The banner is attached as the last step of image loader setup.
        initBannerAM();
    }

    /**
     * With a manager, its banner is added to the holder. Without one, the holder is looked up
     * again and emptied, and the inner check adds a banner only if an instance exists by then.
     */
    private void initBannerAM() {
        if (BannerHolder != null) {
            if (WebelinxAdManager.getInstance() != null) {
                BannerHolder.addView(WebelinxAdManager.getInstance().getBanner(this));
            } else {
                BannerHolder = findViewById(R.id.adView);
                BannerHolder.removeAllViews();
                if (WebelinxAdManager.getInstance() != null) {
                    BannerHolder.addView(WebelinxAdManager.getInstance().getBanner(this));
                }
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An empty result array means the request was interrupted, and nothing happens; otherwise
        // only the first result is checked, since a single permission was requested.
        if (grantResults.length > 0) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                switch (requestCode) {
                    case REQUEST_EXTERNAL_STORAGE_CODE:
                        saveAs();
                        break;
                }
            } else if (grantResults[0] == PackageManager.PERMISSION_DENIED) {
                switch (requestCode) {
                    case REQUEST_EXTERNAL_STORAGE_CODE:
                        // When the system still allows a rationale, the dialog offers to ask
                        // again; otherwise it sends the user to the settings screen, because a new
                        // request would not be shown.
                        if (ActivityCompat.shouldShowRequestPermissionRationale(MyFinishActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(MyFinishActivity.this);
                            builder.setTitle(getString(R.string.permission_denied));
                            builder.setMessage(getString(R.string.permission_storage_gallery));
                            builder.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    ActivityCompat.requestPermissions(MyFinishActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, MyFinishActivity.REQUEST_EXTERNAL_STORAGE_CODE);
                                }
                            });
                            builder.setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            });
                            builder.show();
                        } else {
                            AlertDialog.Builder builder = new AlertDialog.Builder(MyFinishActivity.this);
                            builder.setTitle(getString(R.string.permission_denied));
                            builder.setMessage(getString(R.string.permission_storage_gallery_settings));
                            builder.setPositiveButton(getString(R.string.goToSettings), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                    Uri uri = Uri.fromParts("package", getPackageName(), null);
                                    intent.setData(uri);
                                    // Started for a result with the same request code, so
                                    // onActivityResult re-checks the permission and saves if the
                                    // user granted it in settings.
                                    startActivityForResult(intent, MyFinishActivity.REQUEST_EXTERNAL_STORAGE_CODE);
                                }
                            });
                            builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            });
                            builder.show();
                        }
                        break;
                }
            }
        }
    }

    /**
     * Maps 1 to 5 to the main option icons and anything else to null. initView calls it for 1 to 5
     * only, so those calls never get null.
     */
    public ImageView getImageViewByNumber(int n) {
        switch (n) {
            case 1:
                return mainOpt1;
            case 2:
                return mainOpt2;
            case 3:
                return mainOpt3;
            case 4:
                return mainOpt4;
            case 5:
                return mainOpt5;
            default:
                return null;
        }
    }

    /**
     * Maps 1 to 3 to the hover icons and anything else to null; the long-press listener loops over
     * 1 to 3 only.
     */
    public ImageView getImageViewByNumber2(int n) {
        switch (n) {
            case 1:
                return hoverOpt1;
            case 2:
                return hoverOpt2;
            case 3:
                return hoverOpt3;
            default:
                return null;
        }
    }

    /**
     * Writes the current finished image through SavePictureHelper, stores its Uri in shareUri and
     * keeps a mutable copy in shareBitmap. It returns null when no bitmap can be found.
     */
    public File saveImage(boolean isTemp) {
        Bitmap bitmap;
        // A copy is taken so that the recycle call below frees this copy and not the shared
        // LogoPremium.finishBitmap.
        if (LogoPremium.finishBitmap != null)
            bitmap = LogoPremium.finishBitmap.copy(LogoPremium.finishBitmap.getConfig(), true);
        else {
            try {
                // Falls back to the bitmap shown in finishIV; a drawable that is not a
                // BitmapDrawable throws, and that is caught and returns null.
                bitmap = ((BitmapDrawable) finishIV.getDrawable()).getBitmap();
                if (bitmap == null)
                    return null;
            } catch (Exception e) {
                return null;
            }
        }
        String name;
        // Temporary shares always use the same hidden name, while gallery saves get a millisecond
        // timestamp name, for example 1700000000000.png.
        if (isTemp)
            name = ".share.jpg";
        else
            name = System.currentTimeMillis() + ".png";
        // The stored Uri, and not the File returned below, is what the share intents use.
        shareUri = SavePictureHelper.INSTANCE.saveImage(this, name, getString(R.string.app_name), bitmap);
        // The copy for shareBitmap is made before recycle, since a recycled bitmap can no longer
        // be copied.
        shareBitmap = bitmap.copy(bitmap.getConfig(), true);
        bitmap.recycle();
        // Only a relative path built from the app name and the file name; it does not read the
        // location back from SavePictureHelper.
        return new File("Pictures/" + getString(R.string.app_name) + "/" + name);
    }

    /**
     * Background save with a spinning indicator. id picks the work, and any id other than
     * mainOption5 does nothing and shows no toast.
     */
    public class InitTask extends AsyncTask<Boolean, Void, Boolean> {

        String textForToast = "";
        int id;

        public InitTask(int id) {
            this.id = id;
        }

        @Override
        protected Boolean doInBackground(Boolean... booleans) {
            // Runs on a worker thread and sets isSavedMsg there; the New-image dialog reads it
            // later on the UI thread.
            if (id == R.id.mainOption5) {
                shareImage = saveImage(false);
                textForToast = getString(R.string.ImageSavedToGalleryMessage);
                isSavedMsg = true;
            }
            return true;
        }

        @Override
        protected void onPreExecute() {
            taskExecute = true;
            progressBar.setVisibility(View.VISIBLE);
            Animation rotate = AnimationUtils.loadAnimation(MyFinishActivity.this, R.anim.rotate_picture);
            // A repeat count of 20 plays the rotation 21 times, and onPostExecute clears it early
            // if the save ends first.
            rotate.setRepeatCount(20);
            progressBar.startAnimation(rotate);
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(Boolean result) {
            progressBar.setVisibility(View.GONE);
            progressBar.clearAnimation();
            // The toast appears only when doInBackground set a message, so for other ids the empty
            // string skips it.
            if (!textForToast.equals(""))
                Toast.makeText(getApplicationContext(), textForToast, Toast.LENGTH_SHORT).show();
            taskExecute = false;
        }

        /**
         * Clears the busy flag so that option taps work again after a cancelled task.
         */
        @Override
        protected void onCancelled() {
            taskExecute = false;
            backFromShare = true;
        }
    }

    /**
     * Opens the hover share row and hides the native ad holder under it; returning true keeps a
     * normal click from also firing after the long press.
     */
    View.OnLongClickListener mainOpt1LongListener = new View.OnLongClickListener() {

        public boolean onLongClick(View v) {
            hoverOpt.setVisibility(View.VISIBLE);
            hoverOpt.requestFocus();
            // The hover row's focus listener restores this holder once focus moves away.
            nativeAdHolder.setVisibility(View.GONE);
            for (int i = 1; i <= 3; i++) {
                getImageViewByNumber2(i).setOnClickListener(hoverButtonClickListener);
            }
            return true;
        }
    };

    @Override
    protected void onDestroy() {
        if (shareImage != null) {

            shareImage = null;
        }
        // Assumes that the holder's first child is the banner AdView added by initBannerAM,
        // onBannerClicked or onResume, and destroys it with the activity.
        if (BannerHolder.getChildCount() > 0)
            ((AdView) BannerHolder.getChildAt(0)).destroy();
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        // inApp is true while this activity is in the foreground and false once it pauses;
        // onResume sets it back to true.
        WebelinxAdManager.inApp = false;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Marks the return for the previous screen, then either waits for a Back ad to close in
        // onInterstitialClose or finishes right away.
        LogoPremium.backFromFinish = true;
        if (WebelinxAdManager.getInstance() != null) {
            if (!WebelinxAdManager.getInstance().showAd(getString(R.string.Back))) {
                finish();
            }
        }
    }

    /**
     * Binds the views and listeners. The background image is looked up by the resource name bg,
     * and getIdentifier returns 0 if no such drawable exists.
     */
    public void initView() {
        nativeAdHolder = findViewById(R.id.native_ad_holder);
        RelativeLayout root = findViewById(R.id.rootLayout);
        int id = getResources().getIdentifier("bg", "drawable", getPackageName());
        root.setBackgroundResource(id);
        progressBar = findViewById(R.id.progressBar);
        Container = findViewById(R.id.Container);
        progressBar.setVisibility(View.GONE);
        finishIV = findViewById(R.id.finishImageView);
        // If finishBitmap is null the view stays empty, and saveImage later falls back to this
        // view's drawable.
        finishIV.setImageBitmap(LogoPremium.finishBitmap);
        // Tapping the image takes focus, which closes the hover row through its focus listener.
        finishIV.setOnClickListener(v -> {
            finishIV.setFocusable(true);
            finishIV.setFocusableInTouchMode(true);
            finishIV.requestFocus();
        });

        newBtn = findViewById(R.id.buttonNew);
        backBtn = findViewById(R.id.buttonBack);
        newBtn.setOnClickListener(buttonClickListener);
        backBtn.setOnClickListener(buttonClickListener);

        mainOpt = findViewById(R.id.mainManuLayout);
        mainOpt1 = findViewById(R.id.mainOption1);
        mainOpt2 = findViewById(R.id.mainOption2);
        mainOpt3 = findViewById(R.id.mainOption3);
        mainOpt4 = findViewById(R.id.mainOption4);
        mainOpt5 = findViewById(R.id.mainOption5);
        mainOpt6 = findViewById(R.id.mainOption6);
        hoverOpt1 = findViewById(R.id.hoverOption1);
        hoverOpt2 = findViewById(R.id.hoverOption2);
        hoverOpt3 = findViewById(R.id.hoverOption3);
        // The bound i < 6 covers icons 1 to 5, leaving mainOpt6 without a click listener.
        for (int i = 1; i < 6; i++) {
            getImageViewByNumber(i).setOnClickListener(mainButtonClickListener);
        }
        mainOpt1.setOnLongClickListener(mainOpt1LongListener);

        hoverOpt.setFocusable(true);
        hoverOpt.setFocusableInTouchMode(true);
        // Losing focus is the only way the row closes apart from a hover tap; it also shows the
        // native ad holder again.
        hoverOpt.setOnFocusChangeListener((v, hasFocus) -> {
            if (!hasFocus) {
                hoverOpt.setVisibility(View.GONE);
                nativeAdHolder.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * After a share, tries to show a Back-placement interstitial; isShareDone is set only if one
     * was actually shown, so that closing it does not finish the activity.
     */
    @Override
    public void onShareTaskFinished(boolean error, String errorMessage) {
        if (WebelinxAdManager.getInstance() != null) {
            if (WebelinxAdManager.getInstance().showAd(getString(R.string.Back))) {
                isShareDone = true;
            }
        }
    }

    @Override
    public void onRewardedVideoLoaded(boolean error) {

    }

    @Override
    public void onRewardedVideoEnds(String placement, boolean error) {

    }

    @Override
    public void onRewardedVideoFailedToLoad(String placement) {

    }

    @Override
    public void onRewardedVideoClosed(String placement, boolean error) {

    }

    /**
     * Also sets backFromFinish here, matching onBackPressed, because an interstitial may appear
     * before the user leaves.
     */
    @Override
    public void onInterstitialShow(String placement) {
        isInterstitialShow = true;
        LogoPremium.backFromFinish = true;
    }

    @Override
    public void onInterstitialClose(String placement) {
        // Only an ad with the Back placement finishes the activity; the ad shown after a share
        // closes without finishing and clears isShareDone.
        if (!isShareDone) {
            if (placement.equalsIgnoreCase(getString(R.string.Back))) {
                finish();
            }
        } else {
            isShareDone = false;
        }
    }

    /**
     * A click on the native ad triggers a request for a replacement native ad.
     */
    @Override
    public void onNativeClicked() {
        if (WebelinxAdManager.getInstance() != null) {
            WebelinxAdManager.getInstance().getNativeAd();
        }
    }

    /**
     * A non-null ad replaces the banner: nativeLoaded blocks later banner display, and the native
     * layout takes over the holder. A null ad only hides the holder.
     */
    @Override
    public void onNativeLoaded(UnifiedNativeAd ad) {
        if (ad != null && NativeHolder != null) {
            nativeLoaded = true;
            BannerHolder.setVisibility(View.GONE);
            UnifiedNativeAdView adView = (UnifiedNativeAdView) getLayoutInflater().inflate(R.layout.native_ad, null);
            adView.setHeadlineView(adView.findViewById(R.id.contentad_headline));
            adView.setMediaView((MediaView) adView.findViewById(R.id.contentad_image));
            adView.setBodyView(adView.findViewById(R.id.contentad_body));
            adView.setCallToActionView(adView.findViewById(R.id.contentad_call_to_action));

            ((TextView) adView.getHeadlineView()).setText(reformatText(ad.getHeadline(), 30));
            ((TextView) adView.getBodyView()).setText(reformatText(ad.getBody(), 90));
            ((TextView) adView.getCallToActionView()).setText(reformatText(ad.getCallToAction(), 15));
            // The ad is bound only after its asset views are registered and filled with the
            // truncated headline (30), body (90) and call-to-action (15) text.
            adView.setNativeAd(ad);
            NativeHolder.removeAllViews();
            NativeHolder.setVisibility(View.VISIBLE);
            NativeHolder.addView(adView);
            Log.v("NATIVE_TEST", "object received");
        } else {
            if (NativeHolder != null) {
                NativeHolder.setVisibility(View.GONE);
            }
            Log.v("NATIVE_TEST", "object NOT received");
        }
    }

    /**
     * Cuts text to maxLength characters and appends "...". A 40-character headline with limit 30
     * becomes 30 characters plus "...", 33 in all; exactly 30 stays unchanged, and null becomes an
     * empty string.
     */
    public CharSequence reformatText(CharSequence sequence, int maxLength) {
        if (sequence != null) {
            if (sequence.length() > maxLength) {
                return sequence.subSequence(0, maxLength) + "...";
            } else {
                return sequence;
            }
        } else {
            return "";
        }
    }

    /**
     * Destroys the clicked banner and puts a fresh one from the manager in its place; an empty
     * holder is left as it is.
     */
    @Override
    public void onBannerClicked() {
        if (BannerHolder != null && BannerHolder.getChildCount() > 0) {
            ((AdView) BannerHolder.getChildAt(0)).destroy();
            BannerHolder.removeAllViews();
            if (WebelinxAdManager.getInstance() != null)
                BannerHolder.addView(WebelinxAdManager.getInstance().getBanner(this));
        }
    }

    @Override
    public void onBannerLoaded() {
        // The banner is shown and the native holder hidden only while no native ad has arrived.
        if (BannerHolder != null && !nativeLoaded) {
            BannerHolder.setVisibility(View.VISIBLE);
            nativeAdHolder.setVisibility(View.GONE);
        }
    }

    @Override
    public void onBannerFailedToLoad() {
        // When the banner fails, its space is handed back to the native ad holder.
        if (BannerHolder != null) {
            BannerHolder.setVisibility(View.GONE);
            nativeAdHolder.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Set to true on resume, on task cancel and on the request codes 8000 and 100, and not read
     * anywhere in this class.
     */
    public boolean backFromShare = true;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 8000 || requestCode == 100) {
            backFromShare = true;
        }
        // Covers the return from the app-settings screen opened after a permanent denial; the save
        // starts only if the permission is now granted.
        if (requestCode == MyFinishActivity.REQUEST_EXTERNAL_STORAGE_CODE &&
                ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            saveAs();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Clears taskExecute so option taps work again after returning from a share or save, then
        // re-registers this activity as the ad listener and requests a native ad.
        backFromShare = true;
        taskExecute = false;
        ShareManager.getInstance().onResume();
        WebelinxAdManager.inApp = true;
        if (WebelinxAdManager.getInstance() != null) {
            WebelinxAdManager.getInstance().setAdManagerListener(this);
            WebelinxAdManager.getInstance().getNativeAd();
        }
        // If BannerHolder is missing, the banner goes into the adsdkContent view instead.
        if (BannerHolder == null) {
            BannerHolder = findViewById(R.id.adsdkContent);
            BannerHolder.removeAllViews();
            if (WebelinxAdManager.getInstance() != null)
                BannerHolder.addView(WebelinxAdManager.getInstance().getBanner(this));
        }
        if (isInterstitialShow) {
            isInterstitialShow = false;
        }
    }

    /**
     * shareBitmap is freed only when the activity is actually finishing, so leaving to a share
     * target keeps it available.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (isFinishing()) {
            if (shareBitmap != null) {
                shareBitmap.recycle();
                shareBitmap = null;
            }
        }
    }
}
