/*
 * Shows the privacy policy with tappable links and sends back presses through the shared ad
 * manager. If showAd returns true, the activity waits and finishes in onInterstitialClose. If
 * there is no manager, or it shows nothing, the activity finishes at once. onResume and onPause
 * set the static inApp flag, and the other listener callbacks are left empty.
 */
package com.SolleNor;

import android.app.Activity;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.widget.TextView;

import com.SolleNor.Manager_F.WebelinxAdManager;
import com.google.android.gms.ads.formats.UnifiedNativeAd;

public class PrivacyPolicyActivity extends Activity implements WebelinxAdManager.AdManagerListener {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy_policy);
        // Creates the ad manager for this activity; getInstance is still null-checked before the
        // listener is registered.
        new WebelinxAdManager(this, false);
        if (WebelinxAdManager.getInstance() != null) {
            WebelinxAdManager.getInstance().setAdManagerListener(this);
        }

        ((TextView) findViewById(R.id.txtPrivacyPolicyBody)).setMovementMethod(LinkMovementMethod.getInstance());
        ((TextView )findViewById(R.id.txtPrivacyPolicyLink)).setMovementMethod(LinkMovementMethod.getInstance());
    }

    @Override
    public void onBackPressed() {

        WebelinxAdManager adManager = WebelinxAdManager.getInstance();
        if (adManager == null) {
            finish();
        } else if (!adManager.showAd(getString(R.string.Back))) {
            finish();
        }
    }
    @Override
    protected void onPause() {
        super.onPause();
        // inApp stays true only while this screen is in the foreground.
        WebelinxAdManager.inApp = false;
    }
    @Override
    protected void onResume() {
        super.onResume();
        WebelinxAdManager.inApp = true;
    }
    // Callback method
    @Override
    public void onNativeLoaded(UnifiedNativeAd nativeAd) {
    }
    @Override
    public void onNativeClicked() {
    }
    @Override
    public void onInterstitialShow(String location) {
    }
    @Override
    public void onInterstitialClose(String location) {
            finish();
    }
    @Override
    public void onRewardedVideoLoaded(boolean rewardMode) {

    }
    @Override
    public void onRewardedVideoFailedToLoad(String s) {

    }
    @Override
    public void onRewardedVideoClosed(String closeAdName, boolean shouldGiveReward) {

    }
    @Override
    public void onRewardedVideoEnds(String closeAdName, boolean shouldGiveReward) {

    }
    @Override
    public void onBannerLoaded() {
    }
    @Override
    public void onBannerFailedToLoad() {
    }
    @Override
    public void onBannerClicked() {
    }
}
