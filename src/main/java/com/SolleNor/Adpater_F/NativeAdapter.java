/*
 * Works out a list of row types in which one NATIVE ad row is placed at index elementsToNative - 1
 * once there are enough elements, and serves getItemViewType and getItemCount from that list.
 * getItemsTypes reads numOfElements, which is still 0 when the constructor calls it, so the list
 * starts empty. numOfElements has to be set and getItemsTypes called again before any rows appear.
 * A NATIVE row inflates the ad layout, and its holder picks an ad in turn through the static
 * counter currentNative. ViewHolder maps an adapter position back to an element index by skipping
 * the ad row.
 */
package com.SolleNor.Adpater_F;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.SolleNor.R;
import com.SolleNor.UIApplication;
import com.google.android.gms.ads.formats.NativeAd;

import java.util.ArrayList;

public class NativeAdapter extends RecyclerView.Adapter<NativeAdapter.UniversalHolder> {

    public static final int ELEMENT = 0;
    public static final int NATIVE = 1;


    /**
     * Static, so every adapter instance shares it and the turn continues across lists; with two
     * ads, successive ad binds use ads 0, 1, 0, 1.
     */
    public static int currentNative = 0;
    int numOfElements = 0;
    protected RelativeLayout.LayoutParams imageNativeParams;
    protected FrameLayout.LayoutParams nativeParams;
    protected int width;
    Context mContext;

    LayoutInflater mInflater;
    /**
     * The ad goes at index 11, after the first 11 elements.
     */
    int elementsToNative = 12;

    public static int nativeAdTitleColor = Color.WHITE;
    public static int nativeAdBottomTitleColor = Color.WHITE;

    public ArrayList<NativeAd> nativeAds;

    ViewGroup parent;


    private ArrayList<Integer> types;

    /**
     * Builds the size from width, which stays 0 unless set elsewhere; width 100 gives 400 by 95.
     */
    public void setImageNativeParams() {
        nativeParams = new FrameLayout.LayoutParams(
                (int) (width * 4F),
                (int) (width * 0.95));
    }

    /**
     * When ads exist and there are at least elementsToNative - 1 elements (11 by default), one
     * extra row is added for the ad. For example, 20 elements give 21 types, with NATIVE at index
     * 11. With fewer elements, every row stays ELEMENT and no row is added.
     */
    public void getItemsTypes() {
        types.clear();
        if (nativeAds != null && nativeAds.size() > 0) {
            for (int i = 0; i < numOfElements + (numOfElements >= elementsToNative - 1 ? 1 : 0); i++) {
                if (i + 1 == elementsToNative)
                    types.add(NativeAdapter.NATIVE);
                else
                    types.add(NativeAdapter.ELEMENT);
            }
        } else {
            for (int i = 0; i < numOfElements; i++) {
                types.add(NativeAdapter.ELEMENT);
            }
        }
    }


    public class UniversalHolder extends RecyclerView.ViewHolder {

        public UniversalHolder(View v) {
            super(v);
        }

        public void setData(int position) {
        }
    }

    public class ViewHolder extends UniversalHolder {

        protected int myPosition;

        public ViewHolder(View v) {
            super(v);
        }

        @Override
        public void setData(final int position) {
            // Positions after the ad row are moved back by one, so position 12 maps to element 11;
            // position 11 is the ad row itself and is not shifted.
            if (nativeAds != null && nativeAds.size() > 0 && position > elementsToNative - 1) {
                myPosition = position - 1;
            } else
                myPosition = position;

        }

    }


    public NativeAdapter(Context context, ArrayList<NativeAd> nativeAds2) {
        mContext = context;
        mInflater = LayoutInflater.from(mContext);
        try {
            // If getNativeColor throws, both colours keep their current values, white by default.
            // They are static, so this affects every instance.
            nativeAdBottomTitleColor = UIApplication.getNativeColor(mContext);
            nativeAdTitleColor = UIApplication.getNativeColor(mContext);
        } catch (Exception e) {

        }
        types = new ArrayList<>();
        nativeAds = nativeAds2;
        getItemsTypes();
    }

    @Override
    public UniversalHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Keeps the most recent parent passed in by RecyclerView.
        this.parent = parent;
        switch (viewType) {
            case NATIVE:
                return new NativeHolder(mInflater.inflate(R.layout.native_item_dialog, parent, false));

        }
        return null;
    }

    @Override
    public void onBindViewHolder(UniversalHolder holder, int position) {
        holder.setData(position);
    }

    @Override
    public int getItemViewType(int position) {
        return types.get(position);
    }

    @Override
    public int getItemCount() {
        return types.size();
    }

    class NativeHolder extends NativeAdapter.UniversalHolder {

        TextView txtNativeAdTitle;
        ImageView imgNativeAd;
        RelativeLayout chView;
        View viewForRegistration;
        TextView txtNativeAdButtonTitle;
        RelativeLayout rlMustViewHolder;
        ProgressBar pbLoading;


        public NativeHolder(View v) {
            super(v);

            imgNativeAd = (ImageView) v.findViewById(R.id.native_ad_icon);
            txtNativeAdButtonTitle = (TextView) v.findViewById(R.id.native_ad_button);
            txtNativeAdTitle = (TextView) v.findViewById(R.id.native_ad_text);
            rlMustViewHolder = (RelativeLayout) v.findViewById(R.id.rlMustViewHolder);
            pbLoading = (ProgressBar) v.findViewById(R.id.pgLoading);
            chView = (RelativeLayout) v.findViewById(R.id.native_ad_choise_view);
        }

        /**
         * Titles longer than 20 characters are cut to 20 plus an ellipsis, so a 30-character title
         * becomes 21 characters; null, empty or short strings come back unchanged.
         */
        private String formatTitleText(String str) {
            if (str != null && !str.equalsIgnoreCase("") && str.length() > 20) {
                return str.subSequence(0, 20) + "\u2026";
            }
            return str;
        }

        /**
         * Same as formatTitleText but with a 25-character limit and no ellipsis added.
         */
        private String formatCallToActionText(String str) {
            if (str != null && !str.equalsIgnoreCase("") && str.length() > 25) {
                return str.subSequence(0, 25).toString();
            }
            return str;
        }

        @Override
        public void setData(final int position) {
            // Without ads there is nothing to pick, and the modulo below would divide by zero.
            if (nativeAds == null || nativeAds.size() == 0)
                return;

            {
                // Post-increment, so the first ad row bound uses index 0; the modulo wraps the
                // shared counter onto the current list's size.
                int currentID = currentNative++ % nativeAds.size();

                pbLoading.setVisibility(View.VISIBLE);

                pbLoading.setVisibility(View.VISIBLE);

                ArrayList registrationViews = new ArrayList();
                registrationViews.add(txtNativeAdButtonTitle);
                registrationViews.add(txtNativeAdTitle);
                registrationViews.add(imgNativeAd);
            }
        }
    }


}
