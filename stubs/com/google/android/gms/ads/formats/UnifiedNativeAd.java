package com.google.android.gms.ads.formats;

/**
 * Stand-in for the Google Mobile Ads unified native ad (the ads SDK is not served here): the
 * texts the app shows of an ad. Nothing creates one, since no ad service is reached.
 */
public abstract class UnifiedNativeAd extends NativeAd {
    public abstract String getHeadline();

    public abstract String getBody();

    public abstract String getCallToAction();
}
