package com.SolleNor.Manager_F;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.formats.UnifiedNativeAd;

/**
 * The app's single ad manager: banners, interstitials at named placements (R.string.StartAd,
 * ExitAd, Back), native and rewarded ads, reported to the current screen's AdManagerListener.
 * No ad service is reachable here, so no ad is ever shown or rewarded: showAd and hasRewardVideo
 * answer false, and the banner is the empty AdView stand-in.
 */
public class WebelinxAdManager {
    /** True while one of the app's screens is in the foreground. */
    public static boolean inApp;
    private static WebelinxAdManager instance;
    private AdManagerListener listener;

    /**
     * Registers the new manager as the instance. startAd asks for the start interstitial.
     */
    public WebelinxAdManager(Context context, boolean startAd) {
        instance = this;
    }

    public static WebelinxAdManager getInstance() {
        return instance;
    }

    public void setAdManagerListener(AdManagerListener listener) {
        this.listener = listener;
    }

    /** A new banner view for the activity's banner holder. */
    public View getBanner(Activity activity) {
        return new AdView(activity);
    }

    /**
     * Shows the interstitial of a placement. Returns true when one shows (the listener then gets
     * onInterstitialClose); with no ad service, false.
     */
    public boolean showAd(String placement) {
        return false;
    }

    /** Asks for a native ad; one that loads reaches the listener's onNativeLoaded. None loads here. */
    public void getNativeAd() {
    }

    public void loadUnityExitAd(Activity activity) {
    }

    /** Shows the exit ad; returns whether one showed. */
    public boolean showUnityAd() {
        return false;
    }

    /** Releases the ad services when the start screen goes; there are none here. */
    public void exitApp() {
    }

    public boolean hasRewardVideo() {
        return false;
    }

    /** Starts a rewarded video when one is loaded; none ever is here. */
    public void showRewardVideo() {
    }

    public interface AdManagerListener {
        void onInterstitialShow(String placement);

        void onInterstitialClose(String placement);

        void onNativeClicked();

        void onNativeLoaded(UnifiedNativeAd nativeAd);

        void onBannerClicked();

        void onBannerLoaded();

        void onBannerFailedToLoad();

        void onRewardedVideoClosed(String placement, boolean isRewarded);

        void onRewardedVideoEnds(String placement, boolean isRewarded);

        void onRewardedVideoLoaded(boolean isLoaded);

        void onRewardedVideoFailedToLoad(String placement);
    }
}
