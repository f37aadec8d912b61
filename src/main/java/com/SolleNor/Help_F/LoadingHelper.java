package com.SolleNor.Help_F;

import android.view.View;
import android.widget.RelativeLayout;

/**
 * Shows the loading overlay in its container until hideLoading is called (the start
 * interstitial shows) or a short time has passed, then tells the listener.
 */
public class LoadingHelper {
    /** How long the overlay stays up when nothing hides it first. */
    static final long MAX_LOADING_MILLIS = 3000;
    private final RelativeLayout container;
    private ILoadingHelperListener listener;
    private boolean hidden;

    public LoadingHelper(RelativeLayout container) {
        this.container = container;
        container.setVisibility(View.VISIBLE);
        container.postDelayed(() -> hideLoading(true), MAX_LOADING_MILLIS);
    }

    public void setListener(ILoadingHelperListener listener) {
        this.listener = listener;
    }

    /**
     * Hides the overlay once; notify tells the listener that it is gone.
     */
    public void hideLoading(boolean notify) {
        if (hidden) {
            return;
        }
        hidden = true;
        container.setVisibility(View.GONE);
        if (notify && listener != null) {
            listener.loadingHidden();
        }
    }

    public interface ILoadingHelperListener {
        void loadingHidden();
    }
}
