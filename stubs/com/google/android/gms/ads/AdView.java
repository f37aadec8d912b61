package com.google.android.gms.ads;

import android.content.Context;
import android.view.View;

/**
 * Stand-in for the Google Mobile Ads banner view (the ads SDK is not served here). It is an empty
 * view: no ad is ever loaded or shown.
 */
public class AdView extends View {
    public AdView(Context context) {
        super(context);
    }

    /** With no ad loaded, the banner takes no room. */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(resolveSize(0, widthMeasureSpec), resolveSize(0, heightMeasureSpec));
    }

    /** Releases the banner; the stand-in holds nothing. */
    public void destroy() {
    }
}
