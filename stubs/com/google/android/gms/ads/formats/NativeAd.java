package com.google.android.gms.ads.formats;

/**
 * Stand-in for the Google Mobile Ads native ad type (the ads SDK is not served here). No native
 * ad is ever created.
 */
public abstract class NativeAd {
}
