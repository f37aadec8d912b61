/*
 * Feeds a grid of selectable dialog items (colors, filters, frames, stickers and other options),
 * with a native ad cell in the grid, and marks the current choice with a check icon. setData or
 * replaceItems copies the CustomGrid list and adopts a matching list of preview bitmaps.
 * ViewHolder.setData then maps each adapter position back to a data index, picks a drawing path by
 * item type and compares the item with the static current selections in LogoPremium. Frame and
 * sticker items are gated by unlock indexes stored in the "rewarded_preference" SharedPreferences,
 * and clicks on locked ones go to openReward instead of onClick. The mask, image and pomBM fields
 * are scratch bitmaps shared by every holder and image-load callback.
 */
package com.SolleNor.Adpater_F;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.SolleNor.CustomComp_F.CustomDialogActivity;
import com.SolleNor.CustomComp_F.CustomGrid;
import com.SolleNor.Help_F.ImageHelper;
import com.SolleNor.Help_F.appHelpers.LogoPremium;
import com.SolleNor.R;
import com.google.android.gms.ads.formats.NativeAd;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;

public class DialogAdapter extends NativeAdapter {

    //flags for rewarded
    public static final String STICKER_REWARD_LOCK_KEY = "sticker_locked_key";
    /**
     * Both keys name ints in "rewarded_preference" holding the highest unlocked data index. Every
     * read here defaults to 7.
     */
    public static final String FRAME_REWARD_LOCK_KEY = "frame_locked_key";

    /**
     * setData refills this list in place rather than replacing it, so holders and click listeners
     * keep indexing the same list object.
     */
    public ArrayList<CustomGrid> data = new ArrayList<>();
    /**
     * Preview bitmaps indexed like data. The filter/frame branch of ViewHolder.setData needs an
     * entry at every index it binds. replaceItems stores the caller's list itself, and
     * clearBitmapArray later recycles its bitmaps.
     */
    public ArrayList<Bitmap> bitmapArray;
    /**
     * -1 matches no index, so no filter shows the check until this is set.
     */
    public int filterPosition = -1;
    public int myType;
    public boolean isPaletteSelected;
    /**
     * paramsRelative and params are single objects shared by every item's children and roots.
     * checkLayoutParams changes them in place, so a resize reaches every view holding them.
     */
    protected RelativeLayout.LayoutParams paramsRelative;
    Context mContext;
    CustomDialogInterface listener;
    FrameLayout.LayoutParams params;
    /**
     * Scratch bitmaps shared across holders and load callbacks; each drawing path recycles them
     * and sets them back to null when done.
     */
    Bitmap mask, image, pomBM;
    /**
     * Read once in the constructor; later width checks reuse this value.
     */
    int widthPixels;
    /**
     * Adapter-wide and overwritten on each bind, so a click compares against the value read by the
     * most recent bind of any holder.
     */
    public int lastUnlockedStickerPosition;
    public int lastUnlockedFramePosition;

    public DialogAdapter(Context context, int myType, boolean isPaletteSelected, ArrayList<NativeAd> nativeAds, CustomDialogInterface instance) {
        super(context, nativeAds);

        this.mContext = context;
        this.listener = instance;
        this.myType = myType;
        this.isPaletteSelected = isPaletteSelected;
        bitmapArray = new ArrayList<>();

        widthPixels = mContext.getResources().getDisplayMetrics().widthPixels;
        // Cell side is about 92% of one column. For example, a 1080-pixel screen with 4 columns
        // gives 1080 / 4 = 270, times 0.92 = 248.4, cast to 248.
        width = (int) ((widthPixels / CustomDialogActivity.numOfColumns) * 0.92f);

        params = new FrameLayout.LayoutParams(width, width);
        paramsRelative = new RelativeLayout.LayoutParams(width, width);
        paramsRelative.addRule(RelativeLayout.CENTER_IN_PARENT);

        // data is still empty here, so the adapter starts with zero items until setData runs.
        numOfElements = data.size();
        // For example, 4 columns give 9, the index from which ViewHolder.setData shifts positions
        // down by one when ads exist.
        elementsToNative = CustomDialogActivity.numOfColumns * 2 + 1;

        setImageNativeParams();
    }

    /**
     * Recycles every non-null preview, then empties the list. Any view still showing one of these
     * bitmaps must be rebound afterwards.
     */
    public void clearBitmapArray() {
        if (bitmapArray != null) {
            for (int k = 0; k < bitmapArray.size(); k++)
                if (bitmapArray.get(k) != null)
                    bitmapArray.get(k).recycle();

            bitmapArray.clear();
        }
    }

    /**
     * Replaces the grid's items and previews with a finished load's, on the thread that lays out
     * the grid. A failure while refilling is only logged.
     */
    public void replaceItems(int type, boolean paletteSelected, ArrayList<Bitmap> bitmaps, ArrayList<CustomGrid> data) {
        myType = type;
        isPaletteSelected = paletteSelected;
        try {
            // The old previews are recycled before the new list is adopted, so the two lists must
            // not share bitmaps. data must also be a different list from this.data, which is
            // cleared here before being copied.
            this.data.clear();
            clearBitmapArray();
            bitmapArray = bitmaps;
            setData(data);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Copies the items instead of keeping the caller's list, and recomputes the counts in case the
     * column count changed since construction.
     */
    public void setData(final ArrayList<CustomGrid> data) {
        this.data.clear();
        this.data.addAll(data);

        numOfElements = this.data.size();
        elementsToNative = CustomDialogActivity.numOfColumns * 2 + 1;
        getItemsTypes();
    }

    @Override
    public UniversalHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // view type 0 is a regular grid item, anything else is a native ad
        if (viewType != 0) {
            View adsLayout = mInflater.inflate(R.layout.native_item_dialog, parent, false);
            // The ad cell's minimum width spans all columns, so it covers a full row of item
            // cells.
            adsLayout.setMinimumWidth(width * CustomDialogActivity.numOfColumns);

            return new NativeHolder(adsLayout);
        } else {

            // Solid-color items and the FRAME2 palette get the text-color layout; every other item
            // type gets the image layout.
            if (myType == LogoPremium.COLOR || myType == LogoPremium.BACKGROUND || myType == LogoPremium.DRAW_COLOR || (myType == LogoPremium.FRAME2 && isPaletteSelected)) {
                return new ViewHolder(mInflater.inflate(R.layout.item_dialog_text_color, parent, false));
            } else {
                return new ViewHolder(mInflater.inflate(R.layout.item_dialog, parent, false));
            }
        }
    }

    /**
     * Recomputes the cell side from the stored screen width and the current column count. Only
     * when it differs from the root's width does it resize the shared params and apply them to the
     * root and every child.
     */
    private void checkLayoutParams(View rootView) {
        int widthSize = (int) ((widthPixels / CustomDialogActivity.numOfColumns) * 0.92f);
        if (widthSize != rootView.getLayoutParams().width) {
            width = widthSize;
            params.width = width;
            params.height = width;
            paramsRelative.width = width;
            paramsRelative.height = width;
            rootView.setLayoutParams(params);
            // Assumes rootView is a ViewGroup; each child gets the same centered square params.
            for (int i = 0; i < ((ViewGroup) rootView).getChildCount(); i++) {
                ((ViewGroup) rootView).getChildAt(i).setLayoutParams(paramsRelative);
            }
        }
    }

    @Override
    public void onBindViewHolder(NativeAdapter.UniversalHolder holder, int position) {
        // All drawing and click wiring is done by the holder itself, for items and ads alike.
        holder.setData(position);
    }

    public interface CustomDialogInterface {
        /**
         * The boolean result is never read in this adapter.
         */
        boolean onClick(CustomGrid obj, int position);

        /**
         * Called with LogoPremium.FRAME for locked frames and LogoPremium.ADD for locked stickers.
         */
        void openReward(int type);
    }

    public class ViewHolder extends UniversalHolder {
        private RelativeLayout root;
        private ImageView imgQueue, imgCheckDialog, imgLockedIcon;

        public ViewHolder(View itemView) {
            super(itemView);
            root = (RelativeLayout) itemView;
            imgQueue = (ImageView) itemView.findViewById(R.id.imgQueue);
            imgCheckDialog = (ImageView) itemView.findViewById(R.id.imgCheckDialog);
            imgLockedIcon = (ImageView) itemView.findViewById(R.id.imgLockedIcon);

            // Both views share the adapter's params objects, so checkLayoutParams can resize them
            // all together.
            root.setLayoutParams(params);

            imgQueue.setLayoutParams(paramsRelative);
            imgCheckDialog.setLayoutParams(paramsRelative);
        }

        @Override
        public void setData(int pos) {

            // position starts as the adapter position and becomes the data index used for data,
            // bitmapArray, the tag and the click listener.
            int position = pos;

            // With ads present, every adapter position from elementsToNative on is one past its
            // data index. For example, with elementsToNative 9, position 12 reads data index 11.
            if (nativeAds != null && nativeAds.size() > 0 && position > elementsToNative - 1)
                position--;

            checkLayoutParams(root);
            // Holders are reused, so the placeholder image and hidden check are reset before this
            // item draws.
            imgQueue.setImageResource(mContext.getResources().getIdentifier("no_picture", "drawable", mContext.getPackageName()));
            imgCheckDialog.setVisibility(View.INVISIBLE);

            int type = data.get(position).type;

            // Draws a solid color swatch clipped to the thumb_mask shape.
            if (data.get(position).type == LogoPremium.COLOR) {

                // The mask is decoded sampled for a width × width cell, and both scratch bitmaps
                // take the mask's actual size.
                mask = ImageHelper.decodeSampledBitmapFromResource(mContext.getResources(),
                        mContext.getResources().getIdentifier("thumb_mask", "drawable", mContext.getPackageName()), width, width);

                image = Bitmap.createBitmap(mask.getWidth(), mask.getHeight(),
                        Bitmap.Config.ARGB_8888);

                image.eraseColor(data.get(position).color);

                pomBM = Bitmap.createBitmap(mask.getWidth(), mask.getHeight(),
                        Bitmap.Config.ARGB_4444);

                Canvas canvas = new Canvas(pomBM);

                Paint paint = new Paint();
                paint.setAntiAlias(true);
                paint.setFilterBitmap(true);
                paint.setDither(false);
                Matrix identity = new Matrix();
                canvas.drawBitmap(mask, identity, paint);
                paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
                // SRC_IN keeps the color only where the mask already has alpha, so the swatch
                // takes the mask's outline.
                canvas.drawBitmap(image.copy(image.getConfig(), true), identity, paint);

                // The view gets a copy because pomBM is recycled a few lines below.
                imgQueue.setImageBitmap(pomBM.copy(pomBM.getConfig(), true));

                if (myType == LogoPremium.BACKGROUND) {
                    // 0 means no background is chosen, so a 0 color item never shows the check.
                    if (LogoPremium.CURRENT_BACKGROUND != 0
                            && LogoPremium.CURRENT_BACKGROUND == data.get(position).color) {
                        imgCheckDialog.setVisibility(View.VISIBLE);
                    }
                } else if (myType == LogoPremium.DRAW_COLOR) {
                    if (LogoPremium.SELECTED_DRAW_COLOR != 0
                            && LogoPremium.SELECTED_DRAW_COLOR == data.get(position).color) {
                        imgCheckDialog.setVisibility(View.VISIBLE);
                    }
                }
                // Releases the three scratch bitmaps so the next bind starts from null.
                if (mask != null) {
                    mask.recycle();
                    mask = null;
                }

                if (pomBM != null) {
                    pomBM.recycle();
                    pomBM = null;
                }

                if (image != null) {
                    image.recycle();
                    image = null;
                }
            } else if (data.get(position).type == LogoPremium.FILTER ||
                    data.get(position).type == LogoPremium.FRAME || (myType == LogoPremium.FRAME2)) {

                // Reached by filter and frame items, and by every item while the adapter shows
                // FRAME2.
                SharedPreferences prefs = mContext.getSharedPreferences("rewarded_preference", Context.MODE_PRIVATE);

                lastUnlockedFramePosition = prefs.getInt(DialogAdapter.FRAME_REWARD_LOCK_KEY, 7);

                // A missing or recycled preview leaves the placeholder instead of failing when
                // drawn.
                if (bitmapArray.get(position) != null && !bitmapArray.get(position).isRecycled()) {
                    imgQueue.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    // Clears the old drawable first so the reused view drops the previous item's
                    // image.
                    imgQueue.setImageDrawable(null);

                    imgQueue.setImageBitmap(bitmapArray.get(position));

                    if ((data.get(position).type == LogoPremium.FRAME) || (data.get(position).type == LogoPremium.FRAME2)) {
                        if (imgLockedIcon != null) {
                            // With the default of 7, frame indexes 8 and up show the lock icon.
                            imgLockedIcon.setVisibility(position > lastUnlockedFramePosition ? View.VISIBLE : View.GONE);
                        }
                    }

                    // Filters are checked by index. Frames are checked by resource id, and index 0
                    // is also checked while CURRENT_FRAME_RESOURCE is -1.
                    if (data.get(position).type == LogoPremium.FILTER && filterPosition == position) {
                        imgCheckDialog.setVisibility(View.VISIBLE);
                    } else if (data.get(position).type == LogoPremium.FRAME && LogoPremium.CURRENT_FRAME_RESOURCE == data.get(position).resource) {
                        imgCheckDialog.setVisibility(View.VISIBLE);
                    } else if (data.get(position).type == LogoPremium.FRAME && position == 0 && LogoPremium.CURRENT_FRAME_RESOURCE == -1) {
                        imgCheckDialog.setVisibility(View.VISIBLE);
                    } else {
                        // FRAME2 is checked by color in palette mode and by texture resource
                        // otherwise, and only when IS_TEXTURE_SELECT matches that mode.
                        if (data.get(position).type == LogoPremium.FRAME2) {
                            if (isPaletteSelected) {
                                if (!LogoPremium.IS_TEXTURE_SELECT && data.get(position).color == LogoPremium.CURRENT_FRAME2_COLOR) {
                                    imgCheckDialog.setVisibility(View.VISIBLE);
                                }
                            } else {
                                if (LogoPremium.IS_TEXTURE_SELECT && data.get(position).resource == LogoPremium.CURRENT_FRAME2_TEXTURE_RESOURCE) {
                                    imgCheckDialog.setVisibility(View.VISIBLE);
                                }
                            }
                        }
                    }
                } else {
                    imgQueue.setImageResource(mContext.getResources().getIdentifier("no_picture", "drawable", mContext.getPackageName()));
                }
            } else {
                SharedPreferences prefs = mContext.getSharedPreferences("rewarded_preference", Context.MODE_PRIVATE);

                // Same default as frames: positions 0 to 7 are unlocked until a larger value is
                // saved. Textures (typed FRAME2) bind here and are gated by the frame count.
                lastUnlockedStickerPosition = prefs.getInt(DialogAdapter.STICKER_REWARD_LOCK_KEY, 7);
                lastUnlockedFramePosition = prefs.getInt(DialogAdapter.FRAME_REWARD_LOCK_KEY, 7);

                // The data index is captured for the asynchronous load callback. Only sticker
                // items (ADD, EDIT) are gated on click, so only they show the lock.
                final int index = position;
                final boolean gated = data.get(position).type == LogoPremium.ADD || data.get(position).type == LogoPremium.EDIT;

                ImageLoader.getInstance().displayImage(Uri.parse("drawable://" + data.get(position).resource).toString(),
                        imgQueue, new ImageLoadingListener() {

                            @Override
                            public void onLoadingStarted(String url, View view) {

                            }

                            @Override
                            public void onLoadingComplete(String url, View view, Bitmap loadedImage) {

                                // Lock visibility waits for the load to finish. index is the data
                                // index captured at bind time.
                                imgLockedIcon.setVisibility(gated && index > lastUnlockedStickerPosition ? View.VISIBLE : View.GONE);

                                // IndexOutOfBoundsException is swallowed because data may have
                                // been refilled with fewer items before this callback runs.
                                try {

                                    mask = ImageHelper.decodeSampledBitmapFromResource(mContext.getResources(),
                                            mContext.getResources().getIdentifier("thumb_mask", "drawable", mContext.getPackageName()), width, width);

                                    pomBM = Bitmap.createBitmap(mask.getWidth(), mask.getHeight(),
                                            Bitmap.Config.ARGB_4444);

                                    Bitmap icon = null;

                                    Canvas canvas = new Canvas(pomBM);

                                    // Starts from a fully transparent canvas so areas outside the
                                    // drawn image stay see-through.
                                    canvas.drawColor(Color.TRANSPARENT);

                                    Paint paint = new Paint();
                                    paint.setAntiAlias(true);
                                    paint.setFilterBitmap(true);
                                    paint.setDither(true);
                                    Matrix identity = new Matrix();

                                    // ADD and EDIT stickers skip the mask, so nothing clips them
                                    // below.
                                    if (myType != LogoPremium.ADD && myType != LogoPremium.EDIT) {
                                        canvas.drawBitmap(mask, identity, new Paint(Paint.DITHER_FLAG));
                                    }

                                    Matrix matrix = new Matrix();

                                    if (loadedImage != null) {

                                        // Both scales divide by the longer side, so the image fits
                                        // inside the mask. For example, with a 248 mask and a
                                        // 200×100 image, both scales are 1.24.
                                        float scaleX = (float) mask.getWidth() / (float) Math.max(loadedImage.getWidth(), loadedImage.getHeight());
                                        float scaleY = (float) mask.getHeight() / (float) Math.max(loadedImage.getWidth(), loadedImage.getHeight());

                                        matrix.postScale(scaleX, scaleY);
                                        // The shorter axis is centered and the longer one starts
                                        // at 0. In the 200×100 example, x is 0 and y is 124 − 50 ×
                                        // 1.24 = 62.
                                        matrix.postTranslate(loadedImage.getWidth() > loadedImage.getHeight() ? 0 : (mask.getWidth() / 2) - (loadedImage.getWidth() / 2 * scaleX),
                                                loadedImage.getWidth() >= loadedImage.getHeight() ? (mask.getHeight() / 2) - (loadedImage.getHeight() / 2 * scaleY) : 0);


                                        // SRC_IN keeps the icon only where the mask was drawn.
                                        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));

                                        int resourceId = data.get(index).resource;

                                        if (myType != LogoPremium.ADD && myType != LogoPremium.EDIT) {
                                            // The icon is decoded again from the resource and
                                            // scaled to the loaded bitmap's size before the matrix
                                            // applies.
                                            icon = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(mContext.getResources(), resourceId), loadedImage.getWidth(),
                                                    loadedImage.getHeight(), false);

                                            canvas.drawBitmap(icon, matrix, paint);
                                        } else {
                                            icon = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(mContext.getResources(), resourceId), loadedImage.getWidth(),
                                                    loadedImage.getHeight(), false);

                                            // Stickers are drawn with a plain dither paint, with
                                            // no clipping.
                                            canvas.drawBitmap(icon, matrix, new Paint(Paint.DITHER_FLAG));
                                        }

                                        // The view gets a copy so pomBM can be recycled right
                                        // away.
                                        imgQueue.setImageBitmap(pomBM.copy(pomBM.getConfig(), true));
                                        pomBM.recycle();
                                        pomBM = null;
                                    }

                                    // The loaded bitmap, the scaled icon and the mask are recycled
                                    // once the thumbnail is drawn.
                                    if (loadedImage != null) {
                                        loadedImage.recycle();
                                        loadedImage = null;
                                    }

                                    if (icon != null) {
                                        icon.recycle();
                                        icon = null;
                                    }

                                    if (mask != null) {
                                        mask.recycle();
                                        mask = null;
                                    }

                                } catch (IndexOutOfBoundsException ignored) {
                                }
                            }

                            @Override
                            public void onLoadingFailed(String s, View view, FailReason failReason) {
                                // A failed load falls back to the same placeholder used before
                                // binding.
                                imgQueue.setImageResource(mContext.getResources().getIdentifier("no_picture", "drawable", mContext.getPackageName()));
                            }

                            @Override
                            public void onLoadingCancelled(String s, View view) {

                            }
                        }
                );
            }

            // The tag holds the data index, which the click listener reads back.
            imgQueue.setTag(position);
            final int index = position;

            // The listener reads the unlock indexes when clicked, not when bound.
            imgQueue.setOnClickListener(v -> {

                boolean isFrame = data.get(index).type == LogoPremium.FRAME ||
                        data.get(index).type == LogoPremium.FRAME2;

                boolean isAdd = data.get(index).type == LogoPremium.ADD || data.get(index).type == LogoPremium.EDIT;

                // Only FRAME, FRAME2 and sticker items are gated. Every other type always passes
                // straight to onClick, and its boolean result is ignored.
                if (!isFrame && !isAdd) {
                    listener.onClick(data.get((int) v.getTag()), (int) v.getTag());
                } else {
                    if (isFrame) {
                        // With the default of 7, frame index 7 opens normally and index 8 asks for
                        // a reward.
                        if ((int) v.getTag() <= lastUnlockedFramePosition) {
                            listener.onClick(data.get((int) v.getTag()), (int) v.getTag());
                        } else {
                            listener.openReward(LogoPremium.FRAME);
                        }
                    } else {
                        // Sticker items use the sticker unlock position, read when a non-frame
                        // item was bound.
                        if ((int) v.getTag() <= lastUnlockedStickerPosition) {
                            listener.onClick(data.get((int) v.getTag()), (int) v.getTag());
                        } else {
                            listener.openReward(LogoPremium.ADD);
                        }
                    }
                }
            });

            // These checks run on every path, after any asynchronous load has only been started.
            if (data.get(position).type == LogoPremium.EDIT) {
                // CURRENT_STICKER, CURRENT_ASPECT and CURRENT_BLENDER must be non-null, since
                // equals is called on them.
                if (LogoPremium.CURRENT_STICKER.equals(data.get(position).resourceName))
                    imgCheckDialog.setVisibility(View.VISIBLE);
            } else if (data.get(position).type == LogoPremium.ASPECT) {
                if (LogoPremium.CURRENT_ASPECT.equals(data.get(position).value))
                    imgCheckDialog.setVisibility(View.VISIBLE);
            } else if (data.get(position).type == LogoPremium.BLENDER_CHOSE) {
                if (LogoPremium.CURRENT_BLENDER.equals(data.get(position).resourceName))
                    imgCheckDialog.setVisibility(View.VISIBLE);
            } else if (data.get(position).type == LogoPremium.MIRROR_CHOSE) {
                if (LogoPremium.CURRENT_MIRROR == data.get(position).redniBroj)
                    imgCheckDialog.setVisibility(View.VISIBLE);
            } else if (data.get(position).type == LogoPremium.PIP_CHOSE) {
                if (LogoPremium.CURRENT_PIP == data.get(position).redniBroj)
                    imgCheckDialog.setVisibility(View.VISIBLE);
            } else if (data.get(position).type == LogoPremium.BRUSH || data.get(position).type == LogoPremium.SPLASH_DRAW) {
                // The item's value must parse as a float for the brush and erase stroke checks.
                if (LogoPremium.CURRENT_BRUSH_STROKE == Float.valueOf(data.get(position).value))
                    imgCheckDialog.setVisibility(View.VISIBLE);
            } else if (data.get(position).type == LogoPremium.ERASE || data.get(position).type == LogoPremium.SPLASH_ERASE) {
                if (LogoPremium.CURRENT_ERASE_STROKE == Float.valueOf(data.get(position).value))
                    imgCheckDialog.setVisibility(View.VISIBLE);
            }
        }
    }

}
