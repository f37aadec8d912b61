/*
 * Start screen activity that sets up the layout, the "Start" preferences, an optional loading
 * overlay, the image loader, the banner and the ad listener. It then waits for taps on two image
 * buttons. Each button first runs checkCount, which may open a rate dialog after a random number
 * of taps. It then gives the Constants object a single-photo background-eraser mode, writes static
 * fields on LogoPremium and MainGalleryActivity, and starts a gallery screen. Ad callbacks switch
 * the screen between the banner holder and the native ad holder, and native ads take priority once
 * one has loaded.
 */
package com.SolleNor;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.SolleNor.Gallery_F.EraserGallery;
import com.SolleNor.Gallery_F.GalleryActivity;
import com.SolleNor.Gallery_F.MainGalleryActivity;
import com.SolleNor.Help_F.LoadingHelper;
import com.SolleNor.Help_F.appHelpers.LogoPremium;
import com.SolleNor.Help_F.eraser.EraserController;
import com.SolleNor.Manager_F.WebelinxAdManager;
import com.SolleNor.Model_F.Constants;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.formats.MediaView;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.List;
import java.util.Random;

/**
 * Registers itself with the ad manager so that banner, native and interstitial events arrive here,
 * and with LoadingHelper so that hiding the overlay runs init again.
 */
public class MainFirstStartActivity extends FirstStartActivity implements LoadingHelper.ILoadingHelperListener, WebelinxAdManager.AdManagerListener {

    /**
     * onResume reads this flag and isInterstitialShow. When either is true, it skips
     * initNativeAdFB once and then clears both.
     */
    private boolean isBannerClicked;
    private boolean isInterstitialShow;
    private RelativeLayout layoutRoot;
    private RelativeLayout BannerHolder, NativeHolder;
    private RelativeLayout logoContainer;
    ImageLoader imageLoader;
    SharedPreferences sp_start;
    SharedPreferences.Editor editor;
    private ImageView galleryButton, scratch;
    private RelativeLayout loadingContainer;
    /**
     * Once a native ad is shown, onBannerLoaded stops making the banner visible. This class never
     * sets the flag back to false.
     */
    private boolean nativeLoaded = false;

    /**
     * Preference key in the "Start" file. It is set true when the user taps yes in the rate
     * dialog, and from then on checkCount never opens the dialog again.
     */
    private String ratedSP = "RATED_SP";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_start);

        // A manager is built only when getInstance returns null. The new object is not kept here,
        // and later code reaches it through getInstance.
        if (WebelinxAdManager.getInstance() == null){
            new WebelinxAdManager(getApplicationContext(), true);
        }

        // Must run before the next lines, because init assigns layoutRoot, logoContainer and the
        // holders that they use.
        init();

        // The background and logo drawables are looked up by the resource names "bg" and "logo".
        // getIdentifier returns 0 when no such drawable exists.
        layoutRoot.setBackgroundResource(getResources().getIdentifier("bg",
                "drawable", getPackageName()));
        logoContainer.setBackgroundResource(getResources().getIdentifier("logo",
                "drawable", getPackageName()));
        // sp_start and editor are used later by checkCount and the rate dialog's yes button.
        sp_start = getSharedPreferences("Start", Context.MODE_PRIVATE);
        editor = sp_start.edit();


        // LOADING_HIDE is static, so it outlives this activity. After a start interstitial or a
        // button tap has set it, a new start skips the overlay and leaves loadingHelper unset.
        if (!LogoPremium.LOADING_HIDE) {
            loadingHelper = new LoadingHelper((RelativeLayout) findViewById(R.id.loadingContainerR));
            loadingHelper.setListener(this);
        } else {
            if (findViewById(R.id.loadingContainerR) != null) {
                findViewById(R.id.loadingContainerR).setVisibility(View.GONE);
            }
        }
        initImageLoader();


        // Registers this activity for ad callbacks and starts loading the exit ad that
        // onBackPressed shows.
        if (WebelinxAdManager.getInstance() != null) {
            WebelinxAdManager.getInstance().setAdManagerListener(this);
            WebelinxAdManager.getInstance().loadUnityExitAd(this);
        }
        // Starting with isBannerClicked true makes the first onResume skip the native ad setup.
        isBannerClicked = true;
        isInterstitialShow = false;

        // The native holder stays hidden until onNativeLoaded or onBannerFailedToLoad makes it
        // visible.
        NativeHolder.setVisibility(View.GONE);

        initBannerAM();

        ((TextView) findViewById(R.id.privacyPolicy)).setOnClickListener(
                view -> startActivity(new Intent(this, PrivacyPolicyActivity.class)));

        editor.apply();
    }


    /**
     * Puts the manager's banner view into the holder that init found. The else branch only
     * re-finds and clears the holder.
     */
    private void initBannerAM() {

        if (BannerHolder != null) {
            NativeHolder.setVisibility(View.GONE);
        }

        if (WebelinxAdManager.getInstance() != null) {
            BannerHolder.addView(WebelinxAdManager.getInstance().getBanner(this));
        } else {
            BannerHolder = (RelativeLayout) findViewById(R.id.adView);
            BannerHolder.removeAllViews();
            if (WebelinxAdManager.getInstance() != null) {
                BannerHolder.addView(WebelinxAdManager.getInstance().getBanner(this));
            }
        }
    }

    private void showRateDialog() {

        // Restarts the tap count, so another countTop taps must pass before the dialog can appear
        // again.
        LogoPremium.counter = 0;

        final Dialog dialog = new Dialog(MainFirstStartActivity.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        dialog.setContentView(R.layout.dilaog_layout);

        ((TextView) dialog.findViewById(R.id.dialog_text)).setText(getString(R.string.rate_dialog_text));


        Button yes = (Button) dialog.findViewById(R.id.dialog_button_yes);
        yes.setBackgroundResource(R.drawable.btn_empty);
        yes.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // The rated flag is stored before the handler check, so the dialog is suppressed
                // from now on even when the "Rate not available" toast is shown.
                editor.putBoolean(ratedSP, true);
                editor.apply();

                Uri uri = Uri.parse(getString(R.string.link_to_app));
                Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);

                // Asks the package manager whether any activity can open the app link. The dialog
                // is dismissed only when one can.
                List<ResolveInfo> list = getPackageManager().queryIntentActivities(goToMarket, 0);

                if (list.size() > 0) {

                    dialog.dismiss();
                    startActivityForResult(goToMarket, 1234);

                } else {
                    Toast.makeText(getApplicationContext(), "Rate not available.", Toast.LENGTH_SHORT).show();
                }
            }
        });

        Button no = (Button) dialog.findViewById(R.id.dialog_button_no);
        no.setBackgroundResource(R.drawable.btn_empty);
        no.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * Called from onCreate and again from loadingHidden. Each call re-finds the views, draws a new
     * countTop and attaches fresh click listeners.
     */
    @Override
    public void init() {
        super.init();
        layoutRoot = (RelativeLayout) findViewById(R.id.root);
        BannerHolder = (RelativeLayout) findViewById(R.id.adView);
        NativeHolder = (RelativeLayout) findViewById(R.id.native_ad_holder);
        loadingContainer = (RelativeLayout) findViewById(R.id.loadingContainerR);
        logoContainer = (RelativeLayout) findViewById(R.id.logoContainer);
        scratch = (ImageView) findViewById(R.id.start_scratch);

        // Number of clicks (10 to 15) before the rate dialog is shown
        Random rand2 = new Random();
        LogoPremium.countTop = rand2.nextInt(6) + 10;


        // The scratch button opens GalleryActivity with background index 2 in both
        // EraserController and LogoPremium, and with scratchEditor set true.
        scratch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                checkCount();

                // Sets a fixed combination of mode flags on the object that getInstance returns:
                // single photo and background eraser on, every other mode off.
                Constants.getInstance(getApplicationContext()).setFreeEdit(false);
                Constants.getInstance(getApplicationContext()).setBlender(false);
                Constants.getInstance(getApplicationContext()).setPip(false);
                Constants.getInstance(getApplicationContext()).setSinglePhoto(true);
                Constants.getInstance(getApplicationContext()).setMirror(false);
                Constants.getInstance(getApplicationContext()).setSplash(false);
                Constants.getInstance(getApplicationContext()).setCollage(false);
                Constants.getInstance(getApplicationContext()).setFaceSwap(false);
                Constants.getInstance(getApplicationContext()).setPip(false);
                Constants.getInstance(getApplicationContext()).setBackgroundEraser(true);

                MainGalleryActivity.CURRENT_MAX_SELECT = 1;
                EraserController.CURRENT_BGD_SELECTED = 2;
                LogoPremium.CURRENT_BACKGROUND = 2;
                LogoPremium.scratchEditor = true;
                // Hides the overlay now and records LOADING_HIDE, so that onCreate skips the
                // overlay on any later start.
                loadingContainer.setVisibility(View.GONE);
                LogoPremium.LOADING_HIDE = true;
                startNewActivity(GalleryActivity.class, false);

            }
        });

        galleryButton = (ImageView) findViewById(R.id.start_gallery);
        // The gallery button sets the same mode flags but clears scratchEditor and opens
        // EraserGallery. It leaves CURRENT_BGD_SELECTED and CURRENT_BACKGROUND at whatever values
        // they already hold.
        galleryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                checkCount();

                Constants.getInstance(getApplicationContext()).setFreeEdit(false);
                Constants.getInstance(getApplicationContext()).setBlender(false);
                Constants.getInstance(getApplicationContext()).setPip(false);
                Constants.getInstance(getApplicationContext()).setSinglePhoto(true);
                Constants.getInstance(getApplicationContext()).setMirror(false);
                Constants.getInstance(getApplicationContext()).setSplash(false);
                Constants.getInstance(getApplicationContext()).setCollage(false);
                Constants.getInstance(getApplicationContext()).setFaceSwap(false);
                Constants.getInstance(getApplicationContext()).setPip(false);
                Constants.getInstance(getApplicationContext()).setBackgroundEraser(true);

                MainGalleryActivity.CURRENT_MAX_SELECT = 1;
                LogoPremium.scratchEditor = false;
                loadingContainer.setVisibility(View.GONE);
                LogoPremium.LOADING_HIDE = true;
                startNewActivity(EraserGallery.class, false);


            }
        });
    }

    /**
     * Once ratedSP is true, the else branch runs on every tap, so the counter keeps rising with no
     * upper limit.
     */
    public void checkCount() {

        // The counter is static, so it keeps counting across instances of this screen. For
        // example, with countTop 12, clicks 1 to 12 raise the counter to 12 and the 13th click
        // opens the dialog unless the user has rated; the button's own action still runs afterwards.
        if (LogoPremium.counter >= LogoPremium.countTop && !sp_start.getBoolean(ratedSP, false)) {
            showRateDialog();
        } else {
            LogoPremium.counter++;
        }
    }

    /**
     * Re-registers as the ad listener and requests a native ad on every resume. The result arrives
     * in onNativeLoaded.
     */
    @Override
    public void onResume() {

        clicked = false;

        if (WebelinxAdManager.getInstance() != null) {
            WebelinxAdManager.getInstance().setAdManagerListener(this);
            WebelinxAdManager.getInstance().getNativeAd();
        }

        // Trace: on the first resume after onCreate, isBannerClicked is true, so the flags are
        // cleared. Later resumes then call initNativeAdFB.
        if (!isBannerClicked && !isInterstitialShow) {
            initNativeAdFB();
        } else {
            isInterstitialShow = false;
            isBannerClicked = false;
        }

        // init normally assigns BannerHolder, so this fallback, which uses the adsdkContent id,
        // runs only when the adView id was not found.
        if (BannerHolder == null){
            BannerHolder = (RelativeLayout) findViewById(R.id.adsdkContent);
            BannerHolder.removeAllViews();
            if (WebelinxAdManager.getInstance() != null) {
                BannerHolder.addView(WebelinxAdManager.getInstance().getBanner(this));
            }
        }

        // inApp is true while this screen is in the foreground, and onPause sets it back to false.
        WebelinxAdManager.inApp = true;
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        WebelinxAdManager.inApp = false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Releases the banner's AdView held in the first child, then tells the manager that the
        // app is exiting.
        if (BannerHolder.getChildCount() > 0) {
            ((AdView) BannerHolder.getChildAt(0)).destroy();
        }

        if (WebelinxAdManager.getInstance() != null){
            WebelinxAdManager.getInstance().exitApp();
        }

    }

    /**
     * Sets the image loader's default options to disc caching, exact stretch scaling and RGB_565
     * bitmaps (2 bytes per pixel instead of 4 for ARGB_8888). It uses a weak-reference memory
     * cache so that cached bitmaps can be garbage-collected.
     */
    private void initImageLoader() {
        DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
                .cacheOnDisc()
                .imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();

        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
                this).defaultDisplayImageOptions(defaultOptions)
                .memoryCache(new WeakMemoryCache()).build();

        imageLoader = ImageLoader.getInstance();
        imageLoader.init(config);
    }

    /**
     * Runs when LoadingHelper reports that the overlay is gone, and rebinds the views and
     * listeners through init.
     */
    @Override
    public void loadingHidden() {
        init();
    }

    /**
     * Shows the Unity ad and finishes right away, without waiting for the ad to close.
     */
    @Override
    public void onBackPressed() {
        WebelinxAdManager.getInstance().showUnityAd();
        finish();
    }

    /**
     * Ad IDs are compared with resource strings, ignoring case. A shown start interstitial hides
     * the overlay and sets LOADING_HIDE, so later starts skip it.
     */
    @Override
    public void onInterstitialShow(String ID) {
        if (ID.equalsIgnoreCase(getString(R.string.StartAd))){
            loadingHelper.hideLoading(true);
            LogoPremium.LOADING_HIDE = true;
        }
    }

    @Override
    public void onInterstitialClose(String ID) {
        // Only the exit ad closes this screen. Other interstitials closing leave it open.
        if (ID.equalsIgnoreCase(getString(R.string.ExitAd))){
            finish();
        }
    }

    /**
     * A tap on the native ad asks the manager for a replacement, which arrives through
     * onNativeLoaded.
     */
    @Override
    public void onNativeClicked() {
        if (WebelinxAdManager.getInstance() != null){
            WebelinxAdManager.getInstance().getNativeAd();
        }
    }

    @Override
    public void onNativeLoaded(UnifiedNativeAd nativeAd) {
        if (nativeAd != null && NativeHolder != null) {
            nativeLoaded = true;
            BannerHolder.setVisibility(View.GONE);

            UnifiedNativeAdView adView = (UnifiedNativeAdView) getLayoutInflater().inflate(R.layout.advanced_native_ad, null);

            adView.setHeadlineView(adView.findViewById(R.id.contentad_headline));
            adView.setMediaView((MediaView) adView.findViewById(R.id.contentad_image));
            adView.setBodyView(adView.findViewById(R.id.contentad_body));
            adView.setCallToActionView(adView.findViewById(R.id.contentad_call_to_action));

            ((TextView) adView.getHeadlineView()).setText(reformatText(nativeAd.getHeadline(), 30));
            ((TextView) adView.getBodyView()).setText(reformatText(nativeAd.getBody(), 90));
            ((TextView) adView.getCallToActionView()).setText(reformatText(nativeAd.getCallToAction(), 15));

            adView.setNativeAd(nativeAd);

            NativeHolder.removeAllViews();
            NativeHolder.setVisibility(View.VISIBLE);
            NativeHolder.addView(adView);
            Log.v("NATIVE_TEST", "object received");
        } else {
            if (NativeHolder != null)
                NativeHolder.setVisibility(View.GONE);
            Log.v("NATIVE_TEST", "object NOT received");
        }
    }

    /**
     * Cuts text that is longer than maxLength and appends "...", and returns "" for null. Example:
     * "Download now for free" (21 characters) with a maximum of 15 becomes "Download now fo..."
     * (18 characters). Text of exactly maxLength is returned unchanged.
     */
    public CharSequence reformatText(CharSequence text, int maxLength) {
        if (text != null) {
            if (text.length() > maxLength) {
                text = text.subSequence(0, maxLength) + "...";
            }
        } else {
            text = "";
        }
        return text;
    }

    /**
     * Swaps the clicked banner for a fresh one from the manager, but only when the holder already
     * has a child.
     */
    @Override
    public void onBannerClicked() {
        if (BannerHolder != null) {
            if (BannerHolder.getChildCount() > 0) {
                ((AdView) BannerHolder.getChildAt(0)).destroy();
                BannerHolder.removeAllViews();
                if (WebelinxAdManager.getInstance() != null) {
                    BannerHolder.addView(WebelinxAdManager.getInstance().getBanner(this));
                }
            }
        }
    }

    @Override
    public void onBannerLoaded() {
        // A loaded banner is shown only while no native ad has been shown.
        if (BannerHolder != null && !nativeLoaded) {
            BannerHolder.setVisibility(View.VISIBLE);
            NativeHolder.setVisibility(View.GONE);
        }
    }

    @Override
    public void onBannerFailedToLoad() {
        // When the banner fails, the native holder is made visible even if it has no content yet.
        if (BannerHolder != null) {
            BannerHolder.setVisibility(View.GONE);
            NativeHolder.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Rewarded-video events are part of the listener interface, and this screen takes no action on
     * them.
     */
    @Override
    public void onRewardedVideoClosed(String ID, boolean isComplete) {

    }

    @Override
    public void onRewardedVideoEnds(String ID, boolean isComplete) {

    }

    @Override
    public void onRewardedVideoLoaded(boolean isLoaded) {

    }

    @Override
    public void onRewardedVideoFailedToLoad(String ID) {

    }

    private void initNativeAdFB() {
    }

}
