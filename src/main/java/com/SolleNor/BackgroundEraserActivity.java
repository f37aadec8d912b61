/*
 * Runs the background-eraser screen. It loads the first image named in the "all_path" extra and
 * fits it to the eraser view the first time the window gains focus, then hands the view its
 * working bitmaps. Tool buttons switch the view between drawing, erasing, flood fill and color
 * fill. The view reports back through EraseInterface, so each finished stroke or non-empty fill is
 * pushed onto the undo list and the redo list is cleared. Back and next either leave the screen or
 * return to MainMyEditActivity, depending on EraserController.CLICKED_ON_EDIT. Banner and
 * interstitial ads come from the shared ad manager, and a rate prompt appears after enough tool
 * taps.
 */
package com.SolleNor;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.SolleNor.Gallery_F.GalleryActivity;
import com.SolleNor.Gallery_F.MainGalleryActivity;
import com.SolleNor.Help_F.ExifUtil;
import com.SolleNor.Help_F.ImageHelper;
import com.SolleNor.Help_F.appHelpers.LogoPremium;
import com.SolleNor.Help_F.eraser.EraserController;
import com.SolleNor.Help_F.eraser.EraserView;
import com.SolleNor.Manager_F.WebelinxAdManager;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.formats.UnifiedNativeAd;

import java.util.ArrayList;
import java.util.List;

/**
 * Serves as the eraser view's EraseInterface listener and as the ad manager's listener. onCreate
 * registers both, and most ad callbacks are left empty.
 */
public class BackgroundEraserActivity extends Activity implements EraserView.EraseInterface, WebelinxAdManager.AdManagerListener {


    /**
     * Static margin in pixels shared across the app. setScale overwrites it with a tenth of the
     * screen width minus 10, so a screen 1080 px wide gives 98.
     */
    public static int MARGIN = 100;

    private RelativeLayout BannerHolder;
    private ImageView back, next, erase, reverseErase, floodFill, colorFill, undo, redo, backgroundErase, widthLabel, offsetLabel;
    /**
     * Image URIs from the "all_path" extra. Only the first entry is decoded.
     */
    public String[] allPath;
    /**
     * Undo history. Each entry records only the kind of edit, and that type decides which
     * eraser-view undo or redo call is made. New strokes or fills clear redoComponents.
     */
    public ArrayList<UndoRedoComponent> undoComponents = new ArrayList<>();
    public ArrayList<UndoRedoComponent> redoComponents = new ArrayList<>();
    private SeekBar widthSeekBar, offsetSeekBar;
    private EraserView eraserView;
    /**
     * Holds the image after it is decoded, rotated and fitted. The same object is handed to
     * eraserView and is recycled in stopSelf.
     */
    Bitmap startBitmap;
    /**
     * Guards stopSelf so the bitmap is released at most once.
     */
    protected boolean memoryClean = false;
    private String ratedSP = "RATED_SP";
    SharedPreferences sp_start;
    SharedPreferences.Editor editor;
    /**
     * Size multiplier from setScale. It stays 0 until the first focus change and sets the decode
     * target size.
     */
    public float scale = 0;

    /**
     * Makes the focus-time setup in onWindowFocusChanged run once per instance.
     */
    boolean firstInit = true;

    /**
     * Handles back and next. When CLICKED_ON_EDIT is set, both return to MainMyEditActivity with
     * RESULT_OK, bring an existing instance forward and set BACK_FROM_EDIT. The flag is cleared
     * after every click, so the next press starts from the default path.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.back:
                    if (!EraserController.CLICKED_ON_EDIT) {
                        onBackPressed();
                    } else {
                        LogoPremium.getInstance().mEraseBackgroundActivity = BackgroundEraserActivity.this;
                        Intent in = new Intent(BackgroundEraserActivity.this, MainMyEditActivity.class);
                        setResult(Activity.RESULT_OK, in);
                        in.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                        startActivity(in);
                        EraserController.BACK_FROM_EDIT = true;
                    }
                    EraserController.CLICKED_ON_EDIT = false;
                    break;
                case R.id.next:
                    // Circle drawing is turned off before the capture below, so the view is drawn
                    // into the cache with that flag off.
                    eraserView.enableDrawCircles = false;
                    eraserView.invalidate();
                    // Stores the capture in the shared EraserController instance before either
                    // screen is opened.
                    EraserController.getMyInstance().erasedImage = getViewBitmap(eraserView);

                    MainGalleryActivity.CURRENT_MAX_SELECT = 1;

                    Intent intent = new Intent(BackgroundEraserActivity.this, GalleryActivity.class);
                    if (!EraserController.CLICKED_ON_EDIT) {
                        LogoPremium.getInstance().mEraseBackgroundActivity = BackgroundEraserActivity.this;
                        startActivity(intent);
                    } else {
                        LogoPremium.getInstance().mEraseBackgroundActivity = BackgroundEraserActivity.this;
                        Intent in = new Intent(BackgroundEraserActivity.this, MainMyEditActivity.class);
                        setResult(Activity.RESULT_OK, in);
                        in.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                        startActivity(in);
                        EraserController.BACK_FROM_EDIT = true;
                    }
                    EraserController.CLICKED_ON_EDIT = false;
                    break;
            }
        }
    };

    /**
     * Outside the edit flow, the back-placement ad is requested first. The screen finishes here
     * only if showAd returns false; otherwise onInterstitialClose finishes it when that ad closes.
     * Inside the edit flow it returns to MainMyEditActivity, the same way the back button does.
     */
    @Override
    public void onBackPressed() {
        if (!EraserController.CLICKED_ON_EDIT) {
            if (WebelinxAdManager.getInstance() != null) {
                if (!WebelinxAdManager.getInstance().showAd(getString(R.string.Back))) {
                    finish();
                }
            }
        } else {
            LogoPremium.getInstance().mEraseBackgroundActivity = BackgroundEraserActivity.this;
            Intent in = new Intent(BackgroundEraserActivity.this, MainMyEditActivity.class);
            setResult(Activity.RESULT_OK, in);
            in.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            startActivity(in);
            EraserController.BACK_FROM_EDIT = true;
        }
        EraserController.CLICKED_ON_EDIT = false;
    }

    /**
     * The ad manager is created before the views are looked up if none exists yet. The image is
     * not loaded here because the eraser view has no size yet; onWindowFocusChanged loads it.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bg_eraser);
        if (WebelinxAdManager.getInstance() == null) new WebelinxAdManager(getApplicationContext(), false);
        initViews();
        eraserView.setListener(this);

        initDrawables();
        setSeekBars();

        // The URIs are read here and read again in onWindowFocusChanged if this is still null.
        allPath = getIntent().getStringArrayExtra("all_path");

        // With scratchEditor set, the next-button flow runs straight away and captures the view
        // before any image has been given to it.
        if (LogoPremium.scratchEditor) {
            eraserView.enableDrawCircles = false;
            eraserView.invalidate();
            EraserController.getMyInstance().erasedImage = getViewBitmap(eraserView);

            MainGalleryActivity.CURRENT_MAX_SELECT = 1;

            Intent intent = new Intent(BackgroundEraserActivity.this, GalleryActivity.class);
            if (!EraserController.CLICKED_ON_EDIT) {
                LogoPremium.getInstance().mEraseBackgroundActivity = BackgroundEraserActivity.this;
                startActivity(intent);
            } else {
                LogoPremium.getInstance().mEraseBackgroundActivity = BackgroundEraserActivity.this;
                Intent in = new Intent(BackgroundEraserActivity.this, MainMyEditActivity.class);
                setResult(Activity.RESULT_OK, in);
                in.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                startActivity(in);
                EraserController.BACK_FROM_EDIT = true;
            }
            EraserController.CLICKED_ON_EDIT = false;
        }
        // Registering as listener lets interstitial show and close events reach onInterstitialShow
        // and onInterstitialClose.
        if (WebelinxAdManager.getInstance() != null)
            WebelinxAdManager.getInstance().setAdManagerListener(this);
        initBannerAM();
    }

    /**
     * Adds the manager's banner to the holder found in initViews. When that holder is null,
     * nothing is added here and onResume looks up a different holder.
     */
    private void initBannerAM() {
        if (BannerHolder != null) {
            if (WebelinxAdManager.getInstance() != null) {
                BannerHolder.addView(WebelinxAdManager.getInstance().getBanner(this));
            } else {
                BannerHolder = (RelativeLayout) findViewById(R.id.adView);
                BannerHolder.removeAllViews();
                if (WebelinxAdManager.getInstance() != null)
                    BannerHolder.addView(WebelinxAdManager.getInstance().getBanner(this));
            }
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        // inApp is true while this screen is resumed and is reset in onPause.
        WebelinxAdManager.inApp = true;

        if (WebelinxAdManager.getInstance() != null)
            WebelinxAdManager.getInstance().setAdManagerListener(this);
        // Falls back to the adsdkContent layout only when initViews found no adView holder.
        if (BannerHolder == null) {
            BannerHolder = (RelativeLayout) findViewById(R.id.adsdkContent);
            BannerHolder.removeAllViews();
            if (WebelinxAdManager.getInstance() != null)
                BannerHolder.addView(WebelinxAdManager.getInstance().getBanner(this));
        }

    }

    private void initViews() {
        BannerHolder = (RelativeLayout) findViewById(R.id.adView);


        backgroundErase = (ImageView) findViewById(R.id.eraserBackground);


        eraserView = (EraserView) findViewById(R.id.eraserView);

        back = (ImageView) findViewById(R.id.back);
        next = (ImageView) findViewById(R.id.next);
        widthLabel = (ImageView) findViewById(R.id.widthTextView);
        widthSeekBar = (SeekBar) findViewById(R.id.widthSeekBar);
        offsetLabel = (ImageView) findViewById(R.id.offsetTextView);
        offsetSeekBar = (SeekBar) findViewById(R.id.offsetSeekBar);

        erase = (ImageView) findViewById(R.id.erase);
        reverseErase = (ImageView) findViewById(R.id.reverseErase);
        floodFill = (ImageView) findViewById(R.id.floodFill);
        colorFill = (ImageView) findViewById(R.id.colorFill);

        undo = (ImageView) findViewById(R.id.undo);
        redo = (ImageView) findViewById(R.id.redo);
        // The "Start" preferences hold the rated flag that checkCount reads.
        sp_start = getSharedPreferences("Start", MODE_PRIVATE);
        editor = sp_start.edit();
        editor.apply();
    }

    /**
     * Resets the shared tap counter first, so a fresh run of taps is needed before the prompt can
     * appear again. Yes records the rated flag before checking for a handler, so the prompt stops
     * even when no app can open the link. In that case a toast is shown and the dialog stays open.
     * No only dismisses the dialog.
     */
    private void showRateDialog() {
        LogoPremium.counter = 0;
        final Dialog rateDialog = new Dialog(this);
        rateDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        rateDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        rateDialog.setContentView(R.layout.dilaog_layout);

        TextView text = (TextView) rateDialog.findViewById(R.id.dialog_text);
        text.setText(getString(R.string.rate_dialog_text));
        Button yesButton = (Button) rateDialog.findViewById(R.id.dialog_button_yes);
        yesButton.setBackgroundResource(R.drawable.btn_empty);
        yesButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                editor.putBoolean(ratedSP, true);
                editor.apply();
                Uri uri = Uri.parse(getString(R.string.link_to_app));
                Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                PackageManager pm = getPackageManager();
                // Asks the package manager whether any activity can handle the view intent before
                // starting it. Starting an intent with no handler would throw
                // ActivityNotFoundException.
                List activities = pm.queryIntentActivities(goToMarket, 0);
                if (activities.size() > 0) {
                    rateDialog.dismiss();
                    BackgroundEraserActivity.this.startActivityForResult(goToMarket, 1234);
                } else {
                    Toast.makeText(getApplicationContext(), "Rate not available.", Toast.LENGTH_SHORT).show();
                }
            }
        });
        Button noButton = (Button) rateDialog.findViewById(R.id.dialog_button_no);
        noButton.setBackgroundResource(R.drawable.btn_empty);
        noButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                rateDialog.dismiss();
            }
        });
        rateDialog.show();
    }

    private void drawOrErase() {
    }

    /**
     * Icons are looked up by resource name at run time. Tool and undo/redo buttons share
     * mOnClickListener, while back and next use clickListener.
     */
    private void initDrawables() {
        erase.setImageResource(getResources().getIdentifier("icon_bg_eraser", "drawable", getPackageName()));
        erase.setOnClickListener(mOnClickListener);

        reverseErase.setImageResource(getResources().getIdentifier("icon_undo_eraser", "drawable", getPackageName()));
        reverseErase.setOnClickListener(mOnClickListener);

        floodFill.setImageResource(getResources().getIdentifier("icon_select_area", "drawable", getPackageName()));
        floodFill.setOnClickListener(mOnClickListener);

        colorFill.setImageResource(getResources().getIdentifier("icon_select_color", "drawable", getPackageName()));
        colorFill.setOnClickListener(mOnClickListener);

        undo.setImageResource(getResources().getIdentifier("icon_undo_button", "drawable", getPackageName()));
        undo.setOnClickListener(mOnClickListener);
        redo.setImageResource(getResources().getIdentifier("icon_redo_button", "drawable", getPackageName()));
        redo.setOnClickListener(mOnClickListener);

        // Both history lists start empty, so both buttons start dimmed. Alpha 1 means an entry is
        // available and 0.5 means there is none.
        redo.setAlpha(0.5f);
        undo.setAlpha(0.5f);

        backgroundErase.setImageResource(getResources().getIdentifier("empty_background", "drawable", getPackageName()));

        widthLabel.setImageResource(getResources().getIdentifier("width", "drawable", getPackageName()));
        offsetLabel.setImageResource(getResources().getIdentifier("offset", "drawable", getPackageName()));


        back.setImageResource(getResources().getIdentifier("previous_btn", "drawable", getPackageName()));
        next.setImageResource(getResources().getIdentifier("next_btn", "drawable", getPackageName()));

        next.setOnClickListener(clickListener);
        back.setOnClickListener(clickListener);
    }

    /**
     * The multiplier is the display density, adjusted by the physical diagonal: over 9 inches it
     * doubles, and over 6 inches it is multiplied by 1.5.
     */
    public void setScale(){
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        double diagonalPixels = Math.sqrt(metrics.widthPixels*metrics.widthPixels+metrics.heightPixels*metrics.heightPixels);
        double diagonalInches = diagonalPixels / metrics.densityDpi;
        scale = metrics.density;
        // For example, 1080x1920 at 480 dpi with density 3 has a diagonal of about 2203 px, or
        // 4.59 in, so scale stays 3. 1600x2560 at 320 dpi with density 2 is about 9.43 in, so
        // scale becomes 4.
        if(diagonalInches>9){
            scale*=2;
        }else if(diagonalInches>6){
            scale = (float) (scale* 1.5d);
        }

        MARGIN = metrics.widthPixels/10-10;
    }

    /**
     * Runs the one-time setup on the first focus change, when eraserView has been laid out and its
     * getWidth and getHeight return real sizes. If scratchEditor is set, a focus change instead
     * finishes this screen and opens MainFirstStartActivity with CLEAR_TOP.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (firstInit && !LogoPremium.scratchEditor) {


            setScale();


            firstInit = false;

            if (allPath == null) {
                allPath = getIntent().getStringArrayExtra("all_path");
            }

            if (!LogoPremium.scratchEditor) {
                // Decodes a sampled bitmap against a rounded target of scale*125 per side. For
                // example, scale 3 gives 375 by 375.
                startBitmap = ImageHelper.decodeSampledBitmapFromResource(Uri.parse(allPath[0]), BackgroundEraserActivity.this, (int) (scale * 125.f + 0.5f), (int) (scale * 125.f + 0.5f));
            }

            if (startBitmap != null) {
                // Applies the rotation from the image's EXIF data. A null result here skips the
                // rest of the setup.
                startBitmap = ExifUtil.rotateBitmap(getApplicationContext(), allPath[0], startBitmap);
                if (startBitmap != null) {
                    int imgWidth = startBitmap.getWidth();
                    int imgHeight = startBitmap.getHeight();
                    int screenHeight = eraserView.getHeight();
                    int screenWidth = eraserView.getWidth();
                    float xScale, yScale;
                    // Fits the whole image inside the view while keeping its aspect ratio, and the
                    // comparison picks which side is bound. For a 1000x500 image in a 1080x1500
                    // view, 2.0 > 0.72, so xScale = yScale = 1.08 and the result is 1080x540.
                    if (imgWidth / (float) imgHeight > screenWidth / (float) screenHeight) {
                        xScale = screenWidth / (float) imgWidth;
                        yScale = xScale;
                    } else {
                        yScale = screenHeight / (float) imgHeight;
                        xScale = yScale;
                    }

                    startBitmap = Bitmap.createScaledBitmap(startBitmap, (int) (xScale * imgWidth), (int) (yScale * imgHeight), true);
                    // The same params go to the eraser view and to the background image, so both
                    // are centred at exactly the scaled size.
                    RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams((int) (xScale * imgWidth), (int) (yScale * imgHeight));
                    lp.addRule(RelativeLayout.CENTER_IN_PARENT);
                    eraserView.setLayoutParams(lp);
                    backgroundErase.setLayoutParams(lp);


                    // The view gets a mutable copy of the image, an ARGB_4444 buffer with its own
                    // Canvas, and an ARGB_8888 layer cleared to transparent. All of them match the
                    // scaled image size.
                    eraserView.tmpBitmap = startBitmap.copy(startBitmap.getConfig(), true);

                    eraserView.bmpForCanvas = Bitmap.createBitmap(startBitmap.getWidth(), startBitmap.getHeight(), Bitmap.Config.ARGB_4444);
                    eraserView.c = new Canvas(eraserView.bmpForCanvas);

                    eraserView.startBitmap = startBitmap;

                    eraserView.setScratchWidth(LogoPremium.CURRENT_BGD_ERASE_STROKE);


                    eraserView.colorFlood = Bitmap.createBitmap(startBitmap.getWidth(), startBitmap.getHeight(), Bitmap.Config.ARGB_8888);
                    eraserView.colorFlood.eraseColor(Color.TRANSPARENT);

                    // Applies the stored stroke width and invalidates. The erase tool is then
                    // shown as the selected one.
                    refreshEraser(null);

                    erase.setBackgroundResource(getResources().getIdentifier("sub_footer_btn_selected", "drawable", getPackageName()));
                    reverseErase.setBackgroundColor(Color.TRANSPARENT);
                }
            }
        } else {
            if (LogoPremium.scratchEditor) {
                Intent intent = new Intent(BackgroundEraserActivity.this, MainFirstStartActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                finish();
                startActivity(intent);
            }
        }
    }

    /**
     * Recycles the source bitmap and calls the view's onStop. The memoryClean flag stops this from
     * running twice.
     */
    protected void stopSelf() {
        if (!memoryClean) {
            if (startBitmap != null) {
                startBitmap.recycle();
                startBitmap = null;
                startBitmap = null;
            }

            if (eraserView != null) eraserView.onStop();

            memoryClean = true;
        }
    }

    @Override
    protected void onStop() {
        // Only a finishing activity frees its bitmaps, so a screen that is merely hidden behind
        // another keeps its image.
        if (isFinishing()) {
            stopSelf();
        }
        super.onStop();
    }


    /**
     * Sets drawAll, applies the stored stroke width and invalidates the view. The View argument is
     * not read; onWindowFocusChanged passes null.
     */
    public void refreshEraser(View view) {
        eraserView.drawAll = true;
        if (!eraserView.eraser) {
            eraserView.setScratchWidth(LogoPremium.CURRENT_BGD_ERASE_STROKE);
        } else {
            eraserView.setScratchWidth(LogoPremium.CURRENT_BGD_ERASE_STROKE);
        }
        drawOrErase();
        eraserView.invalidate();
    }

    public void checkCount() {
        // Every tool or undo/redo tap counts toward the rate prompt. Once counter reaches countTop
        // the dialog is shown unless the user has rated, and showRateDialog resets counter to 0.
        if (LogoPremium.counter >= LogoPremium.countTop && !sp_start.getBoolean(ratedSP, false)) {
            showRateDialog();
        } else {
            LogoPremium.counter++;
        }
    }

    /**
     * Each tool case sets the view's mode, highlights its own button, clears the other three
     * backgrounds and counts toward the rate prompt. Erase and reverse erase turn brush circles
     * on, while the two fill modes turn them off.
     */
    View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            switch (v.getId()) {
                case R.id.erase:
                    eraserView.setDraw();
                    erase.setBackgroundResource(getResources().getIdentifier("sub_footer_btn_selected", "drawable", getPackageName()));
                    reverseErase.setBackgroundColor(Color.TRANSPARENT);
                    floodFill.setBackgroundColor(Color.TRANSPARENT);
                    colorFill.setBackgroundColor(Color.TRANSPARENT);
                    eraserView.floodFill = false;
                    eraserView.colorFill = false;
                    eraserView.enableDrawCircles = true;
                    checkCount();
                    break;
                case R.id.reverseErase:
                    eraserView.setErase();
                    reverseErase.setBackgroundResource(getResources().getIdentifier("sub_footer_btn_selected", "drawable", getPackageName()));
                    erase.setBackgroundColor(Color.TRANSPARENT);
                    floodFill.setBackgroundColor(Color.TRANSPARENT);
                    colorFill.setBackgroundColor(Color.TRANSPARENT);
                    eraserView.floodFill = false;
                    eraserView.colorFill = false;
                    eraserView.enableDrawCircles = true;
                    checkCount();
                    break;
                case R.id.floodFill:
                    eraserView.floodFill = true;
                    eraserView.colorFill = false;
                    floodFill.setBackgroundResource(getResources().getIdentifier("sub_footer_btn_selected", "drawable", getPackageName()));
                    erase.setBackgroundColor(Color.TRANSPARENT);
                    reverseErase.setBackgroundColor(Color.TRANSPARENT);
                    colorFill.setBackgroundColor(Color.TRANSPARENT);
                    eraserView.enableDrawCircles = false;
                    checkCount();
                    break;
                case R.id.colorFill:
                    eraserView.floodFill = false;
                    eraserView.colorFill = true;
                    colorFill.setBackgroundResource(getResources().getIdentifier("sub_footer_btn_selected", "drawable", getPackageName()));
                    erase.setBackgroundColor(Color.TRANSPARENT);
                    reverseErase.setBackgroundColor(Color.TRANSPARENT);
                    floodFill.setBackgroundColor(Color.TRANSPARENT);
                    eraserView.enableDrawCircles = false;
                    checkCount();
                    break;

                // Pops the latest edit, calls the matching undo on the view by type, and moves the
                // entry to redo. For example, with undo [PATH, FLOOD], one tap undoes the flood
                // fill and leaves undo [PATH] and redo [FLOOD]. checkCount runs first, so taps on
                // an empty list also count.
                case R.id.undo:
                    checkCount();
                    if (undoComponents.size() > 0) {
                        UndoRedoComponent tmp = undoComponents.remove(undoComponents.size() - 1);
                        switch (tmp.type) {
                            case UndoRedoComponent.PATH:
                                eraserView.onClickUndo();
                                break;
                            case UndoRedoComponent.FLOOD:
                                eraserView.requestUndoFloodFill();
                                break;
                            case UndoRedoComponent.COLOR:
                                eraserView.requestUndoColorFill();
                                break;
                        }
                        redoComponents.add(tmp);
                        redo.setAlpha(1f);
                        if (undoComponents.size() == 0) {
                            undo.setAlpha(0.5f);
                        }
                    }
                    break;
                // Mirrors undo. It pops the latest redo entry, replays it by type and pushes it
                // back onto undo. Redo is dimmed once its list empties.
                case R.id.redo:
                    checkCount();
                    if (redoComponents.size() > 0) {
                        UndoRedoComponent tmp = redoComponents.remove(redoComponents.size() - 1);
                        switch (tmp.type) {
                            case UndoRedoComponent.PATH:
                                eraserView.onClickRedo();
                                break;
                            case UndoRedoComponent.FLOOD:
                                eraserView.requestRedoFloodFill();
                                break;
                            case UndoRedoComponent.COLOR:
                                eraserView.requestRedoColorFill();
                                break;
                        }
                        undoComponents.add(tmp);
                        undo.setAlpha(1f);
                        if (redoComponents.size() == 0) {
                            redo.setAlpha(0.5f);
                        }
                    }
                    break;
            }
        }


    };

    /**
     * Both bars run from 0 to 100. The initial progress values are set before the listeners are
     * attached, so no callback fires for them.
     */
    private void setSeekBars() {
        widthSeekBar.setMax(100);
        offsetSeekBar.setMax(100);
        // The offset bar starts at the midpoint, 50, which maps to zero offset.
        offsetSeekBar.setProgress(offsetSeekBar.getMax() / 2);
        widthSeekBar.setProgress(LogoPremium.CURRENT_BGD_ERASE_STROKE);
        widthSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                // The width is stored in LogoPremium, so setSeekBars and onWindowFocusChanged in a
                // later instance start from the same stroke.
                LogoPremium.CURRENT_BGD_ERASE_STROKE = progress;
                eraserView.setScratchWidth(LogoPremium.CURRENT_BGD_ERASE_STROKE);
                eraserView.invalidate();
            }
        });

        offsetSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                // Centres the bar on zero and scales by 4 times the view's scale. For example,
                // progress 75 with view scale 2 gives (75-50)*4*2 = 200, and progress 0 gives
                // -400.
                LogoPremium.BGD_ERASER_OFFSET = (int) ((offsetSeekBar.getProgress() - offsetSeekBar.getMax() / 2) * 4 * (eraserView.scale));

                eraserView.OFFSET = LogoPremium.BGD_ERASER_OFFSET;
                eraserView.invalidate();
            }
        });
    }


    /**
     * Starting a new stroke clears redo, so edits that were undone can no longer be redone.
     */
    @Override
    public void touchStart(float x, float y) {
        redoComponents.clear();
    }

    @Override
    public void touchUp() {
        undoComponents.add(new UndoRedoComponent(UndoRedoComponent.PATH));
        undo.setAlpha(1f);
        redoComponents.clear();
        redo.setAlpha(0.5f);
    }

    @Override
    public void successFlood(boolean empty) {
        if (!empty) {
            undoComponents.add(new UndoRedoComponent(UndoRedoComponent.FLOOD));
            undo.setAlpha(1f);
            redoComponents.clear();
            redo.setAlpha(0.5f);
        }
    }

    @Override
    public void successColorFill(boolean empty) {
        if (!empty) {
            undoComponents.add(new UndoRedoComponent(UndoRedoComponent.COLOR));
            undo.setAlpha(1f);
            redoComponents.clear();
            redo.setAlpha(0.5f);
        }
    }


    @Override
    public void onBannerLoaded() {

    }

    @Override
    public void onRewardedVideoLoaded(boolean rewarded) {

    }

    @Override
    public void onRewardedVideoClosed(String mPlacement, boolean rewarded) {

    }

    @Override
    public void onRewardedVideoFailedToLoad(String mPlacement) {

    }

    @Override
    public void onRewardedVideoEnds(String mPlacement, boolean rewarded) {

    }

    @Override
    public void onBannerFailedToLoad() {

    }

    @Override
    public void onNativeLoaded(UnifiedNativeAd nativeAd) {

    }

    @Override
    public void onNativeClicked() {

    }

    /**
     * Sets a shared flag as soon as any interstitial is shown while this screen is the listener.
     */
    @Override
    public void onInterstitialShow(String mPlacement) {
        LogoPremium.backFromEraseBg = true;
    }

    /**
     * Finishes only for the back placement, using a case-insensitive match on the string resource.
     * This completes the back press that showAd held back.
     */
    @Override
    public void onInterstitialClose(String mPlacement) {
        if (mPlacement.equalsIgnoreCase(getString(R.string.Back))) {
            finish();
        }
    }

    /**
     * Replaces a clicked banner with a new one from the manager. The first child is cast to
     * AdView, so the holder must hold only the banner.
     */
    @Override
    public void onBannerClicked() {
        if (BannerHolder.getChildCount() > 0) {
            ((AdView)BannerHolder.getChildAt(0)).destroy();
            BannerHolder.removeAllViews();
            if (WebelinxAdManager.getInstance()!=null) BannerHolder.addView(WebelinxAdManager.getInstance().getBanner(this));
        }
    }

    /**
     * A history entry holding one of the three type codes. It is an inner, non-static class, so
     * each entry keeps a reference to the activity.
     */
    public class UndoRedoComponent {
        public static final int PATH = 0;
        public static final int FLOOD = 1;
        public static final int COLOR = 2;
        public int type;

        public UndoRedoComponent(int type) {
            this.type = type;
        }
    }

    /**
     * Captures the view's current drawing through its drawing cache. Caching is turned on for the
     * capture with a transparent background. A cache built with a non-zero background colour is
     * destroyed first, so the rebuild uses transparency. Returns null when no cache can be built.
     */
    private Bitmap getViewBitmap(View view) {
        view.clearFocus();
        view.setPressed(false);

        boolean willNotCache = view.willNotCacheDrawing();
        view.setWillNotCacheDrawing(false);

        int color = view.getDrawingCacheBackgroundColor();
        view.setDrawingCacheBackgroundColor(Color.TRANSPARENT);
        if (color != 0) {
            view.destroyDrawingCache();
        }
        view.buildDrawingCache();
        Bitmap cacheBitmap = view.getDrawingCache();
        if (cacheBitmap == null) {
            return null;
        }

        // The result is made from the cache before destroyDrawingCache runs. The view's original
        // caching flag and background colour are restored afterwards.
        Bitmap bitmap = Bitmap.createBitmap(cacheBitmap);
        view.destroyDrawingCache();
        view.setWillNotCacheDrawing(willNotCache);
        view.setDrawingCacheBackgroundColor(color);

        return bitmap;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Clears the flag that onResume set, so it is true only while this screen is in the
        // foreground.
        WebelinxAdManager.inApp = false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Destroys the attached banner AdView, if there is one, when the screen goes away. Like
        // onBannerClicked, it casts the first child to AdView.
        if (BannerHolder.getChildCount() > 0) {
            ((AdView) BannerHolder.getChildAt(0)).destroy();
        }
    }
}
