package com.SolleNor;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.SolleNor.Adpater_F.TextColorAdapter;
import com.SolleNor.Adpater_F.TextFontAdapter;
import com.SolleNor.CustomComp_F.CustomDialogActivity;
import com.SolleNor.CustomComp_F.WorkArea;
import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageView;
import com.SolleNor.Gallery_F.GalleryActivity;
import com.SolleNor.Gallery_F.MainGalleryActivity;
import com.SolleNor.Help_F.ExifUtil;
import com.SolleNor.Help_F.FontItem;
import com.SolleNor.Help_F.Frame;
import com.SolleNor.Help_F.GPUImageGLSurfaceView;
import com.SolleNor.Help_F.PreferencesManager;
import com.SolleNor.Help_F.appHelpers.LogoPremium;
import com.SolleNor.Help_F.eraser.EraserController;
import com.SolleNor.Help_F.textHelp.TextOptions;
import com.SolleNor.Manager_F.WebelinxAdManager;
import com.SolleNor.Model_F.Constants;
import com.SolleNor.Model_F.Font;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAd;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;

/**
 * Several public methods below have empty bodies but are called at fixed points, such as
 * refreshColorSplashIfExist after keyboard growth and dialog dismissal or clickedOnSomethingElse
 * after a footer click. They are non-final, so a subclass may override them; in this class they do
 * nothing. displayLayout is likewise a public field that onCreate passes to setContentView.
 */
public class MyEditActivity extends Activity implements WorkArea.OnSelectInterface, GPUImageView.OnPictureSavedListener, WebelinxAdManager.AdManagerListener {
    /**
     * Static so that the static changeLastSticker and the dialogs can reach the canvas without an
     * instance; onCreate assigns it from R.id.workArea after initView has already installed
     * listeners that read it.
     */
    public static WorkArea workArea;
    /**
     * Sized in pixels by setAspectRatio and rendered to a bitmap by the finish button, so its
     * layout params hold real pixel sizes once the first focus setup has run.
     */
    public static RelativeLayout centerContainer;
    /**
     * Set in onCreate from getNavBarHeight; onGlobalLayout compares the current height difference
     * with it and, when they are equal, allows the text panel to be closed by a keyboard drop
     * again.
     */
    public static int pomerajTastature;
    /**
     * Set when the keyboard is shown and cleared by closeKeyboard and closeEditText; textOption1
     * only re-shows the keyboard while this is false.
     */
    public static boolean isKeyboardVisible;
    public static boolean outlineSettings;
    /**
     * True while the text editing panel is open; closeEditText does its work only when this is
     * set, and onTextSelected only copies the selected text's settings while it is set.
     */
    public static boolean isTextOptionsUp;
    /**
     * Gate for the keyboard-drop handler in onGlobalLayout: the font, color and outline panes
     * clear it before hiding the keyboard themselves, so that the drop does not close the whole
     * text panel.
     */
    public static boolean permissionToCloseTextOptions;
    /**
     * Set just before the finish button captures centerContainer and cleared in onResume.
     */
    public static boolean SAVE;
    /**
     * When true, afterTextChanged re-renders the last text image with that text's own TextOptions;
     * when false, it renders with the current LogoPremium defaults.
     */
    public static boolean startFromEditText;
    /**
     * Holds the tag of the active main option, with -1 meaning none; mainButtonClickListener
     * compares it with previousMainType to detect a second tap on the same option.
     */
    public static int currentMainType;
    public static int WHAT_IS_SELECTED = LogoPremium.BLENDER_SELECT_BLENDER;
    public static boolean isSticker;
    /**
     * The last tool button pressed; its tag decides what the dialog's onDismiss restores, and the
     * trash branch swaps its icon to the disabled one.
     */
    public static ImageView currentImage;
    /**
     * Alpha for text fill, 0 to 255, matching the opacity slider's maximum; initStaticValues and
     * onNewText reset it to fully opaque.
     */
    public static int CURRENT_OPACITY = 255;
    public static int CURRENT_OUTLINE_OPACITY = 255;
    /**
     * Passed as the last argument of makeBitmapByText; a new text starts with false and it becomes
     * true once the field holds any character.
     */
    public static boolean lastValueValid;
    /**
     * Default 100 until setScale sets it to a tenth of the screen width minus 10, for example 1080
     * px wide gives 98.
     */
    public static int MARGIN = 100;
    /**
     * Guard so stopSelf recycles the bitmaps once; a second call finds it true and does nothing.
     */
    protected boolean memoryClean = false;
    /**
     * Density multiplier from setScale; the duplicate action offsets the copy by scale times 20
     * px.
     */
    public float scale = 0.0F;
    /**
     * When true, the blinking cursor is drawn at the last text image's position, angle and doubled
     * scale instead of the container's center.
     */
    public static boolean cursorLookAtLastPlace;
    /**
     * Run flag for updateTimerThread: the runnable returns without reposting when it is false, so
     * clearing it stops the loop even if a post is still queued.
     */
    public static boolean isupdateTimerThreadRun;
    /**
     * Only set in initStaticValues for color splash mode: the single configured aspect, or "1:1"
     * when none is configured, or the best match when several are configured.
     */
    public static String realAspectForColorSplash;
    /**
     * Parent of the canvas area; its layout params are replaced when the text panel opens and
     * closes so that the canvas leaves room for the keyboard or the tool menu.
     */
    public static RelativeLayout container;
    /**
     * Set by initStaticValues and cleared at the end of the first onWindowFocusChanged, so the
     * sizing and image loading there happen once per activity start.
     */
    static boolean firstIn;
    /**
     * Previous and current values of the root view height minus rootLayout height, updated on
     * every global layout; comparing them detects the keyboard going up or down.
     */
    static int predhodnaVisinaTastature;
    static int trenutnaVisinaTastature;
    /**
     * Captured when the keyboard opens, before the tool menu is hidden; onGlobalLayout subtracts
     * it from container height to get LogoPremium.CURRENT_KEYBOARD_TOP. It is 0 until the first
     * text is opened.
     */
    static int toolMenuHeight;
    private static MyEditActivity ourInstance;

    public static MyEditActivity getInstance() {
        if (ourInstance == null)
            ourInstance = new MyEditActivity();

        return ourInstance;
    }

    /**
     * Paths from the launching intent's "all_path" extra, read during first focus; null when the
     * extra is absent, which the layout code counts as zero images.
     */
    public String[] allPath;

    /**
     * Callback for main mode changes; changeMainType forwards every new type, including -1 at
     * startup, to the listener registered through setListener, and does nothing while none is set.
     */
    public interface EditorChanges {
        void onCurrentMainTypeChange(int type);
    }

    EditorChanges editorChanges;

    /**
     * Stays false here; in background-eraser mode the finish button checks it and, when false,
     * removes the container background before capturing.
     */
    public boolean isBackgroundChanged;

    /**
     * 30 x 120 px cursor image built in initView and recolored by changeCursorColor; the blink
     * runnable adds it to the work area as a TYPE_CURSOR image. stopSelf and onDestroy recycle it.
     */
    Bitmap cursor;

    /**
     * The most recently opened CustomDialogActivity; showRewardDialog and the reward button
     * listener look up their popup views inside it.
     */
    CustomDialogActivity dialog;
    /**
     * One listener shared by both yes/no AlertDialogs; yesNoChooseMeaning, set just before each
     * dialog is shown, tells it which action the positive button confirms.
     */
    DialogInterface.OnClickListener dialogClickListener;

    /**
     * Created in initView on the thread running onCreate, so updateTimerThread runs on the UI
     * thread and may touch views.
     */
    public Handler customHandler;

    /**
     * DST_IN keeps the destination pixels and scales them by the source alpha; both makeFrame
     * overloads draw with it.
     */
    private PorterDuffXfermode mPorterDuffXferMode = new PorterDuffXfermode(PorterDuff.Mode.DST_IN);

    int numOfChanges = 0;
    /**
     * Background color of the chosen row in the font list, parsed in initStaticValues from
     * Constants.fontSelectionSelectedBackgroundColor.
     */
    int fontListColor;

    /**
     * True from onNewText until the field receives a character or an existing text is selected;
     * while it is true, color, font and slider changes update only the current defaults and leave
     * the last text image alone.
     */
    boolean textNotAddedYet;

    /**
     * Layout passed to setContentView; because it is a public non-final field, it can be changed
     * before onCreate runs.
     */
    public int displayLayout = R.layout.activity_editor;

    private boolean isBannerClicked;
    private boolean isInterstitialShow;

    Bitmap frame;
    Bitmap framee;

    ImageButton buttonBack;
    ImageButton buttonFinish;

    /**
     * Original layout params of textManipulateLayout, saved in initView; closeKeyboard replaces
     * them with absolute positions, so reopening the keyboard restores these.
     */
    ViewGroup.LayoutParams textManipulateParams;

    /**
     * Receives keyboard input for text images; its TextWatcher drives the rendering, and clearing
     * it with setText("") also fires that watcher.
     */
    public EditText hidenEdit;

    /**
     * Copy of hidenEdit's content updated by the watcher; textOption1 restarts the blinking cursor
     * only while it is empty.
     */
    String currentText = "";
    /**
     * Lets the "can't delete last photo" toast show once; it is set true again after a photo is
     * deleted.
     */
    boolean toastPhoto = true;

    RelativeLayout textLayout;
    RelativeLayout textManipulateLayout;

    RelativeLayout rootLayout;
    /**
     * 0 means the positive button leaves the editor, 1 means it clears the drawing.
     */
    int yesNoChooseMeaning;
    /**
     * Set after the user confirms leaving; the next onBackPressed then shows the back interstitial
     * or finishes instead of asking again.
     */
    private boolean backClicked = false;

    /**
     * Releases the work area and the bitmaps owned here, then sets memoryClean so repeated calls
     * skip the work. Each bitmap is set to null after recycling so no later code can draw a
     * recycled bitmap through this field.
     */
    protected void stopSelf() {
        if (memoryClean == false) {
            if (workArea != null) {
                workArea.clearWorkArea();
            }
            if (cursor != null) {
                cursor.recycle();
                cursor = null;
            }
            if (image != null) {
                image.recycle();
                image = null;
            }
            if (bitmapForSize != null) {
                bitmapForSize.recycle();
                bitmapForSize = null;
            }
            memoryClean = true;
        }
    }

    /**
     * Frees memory only when the activity is finishing, so moving to the gallery, the finish
     * screen or a rate link keeps the editor's bitmaps for the return.
     */
    @Override
    protected void onStop() {
        if (isFinishing()) {
            stopSelf();
        }
        super.onStop();
    }

    /**
     * Assigned in initView; onCreate, textOption1, onResume and the TextWatcher post it, while
     * closeKeyboard, closeEditText, onPause and the text panes remove it.
     */
    public Runnable updateTimerThread;
    /**
     * Despite its name it stores the last half-second tick, uptime divided by 500, so the blink
     * toggles once per tick.
     */
    int previousTimeInSeconds;
    /**
     * True means the next tick adds the cursor image and false means it removes it; it flips after
     * every tick.
     */
    boolean blink;
    /**
     * Center of centerContainer, recomputed on each run so the cursor follows size changes from
     * setAspectRatio.
     */
    float cursorX;
    float cursorY;

    RecyclerView gridTextColor;
    TextColorAdapter gridAdapter;
    RelativeLayout gridContainer;
    TextFontAdapter textFontAdapter;

    /**
     * Callback from the color grid adapter. It returns true when there was nothing to re-render,
     * for example while textNotAddedYet is set; in that case the chosen color is not stored in
     * LogoPremium either.
     */
    TextColorAdapter.CustomDialogInterface gridInterface = new TextColorAdapter.CustomDialogInterface() {
        @Override
        public boolean onClick(int color) {
            // The color is used for the text or outline and for the cursor. Failures return
            // false.
            try {
                // Only the last text image is recolored, so when several texts exist the color
                // goes to the most recently added or selected one.
                WorkArea.Img textImg = workArea.getLastImageByType(WorkArea.TYPE_TEXT);
                if (textImg != null) {
                    // A new, still empty text is skipped because it has no bitmap to rebuild; the
                    // cast below assumes a text image's characteristic is a TextOptions.
                    if (!textNotAddedYet) {
                        TextOptions textOptions = (TextOptions) textImg.characteristic;
                        String text = textOptions.text;
                        WorkArea.isFirstText = false;
                        // outlineSettings is set by the outline pane (textOption4) and cleared by
                        // the color pane (textOption3), so the same grid serves both.
                        if (outlineSettings) {
                            // The outline branch keeps the text's fill color and passes the tapped
                            // color as outline; both branches pass the global CURRENT_OPACITY and
                            // CURRENT_OUTLINE_OPACITY rather than the text's stored opacities.
                            workArea.makeBitmapByText(text, CURRENT_OPACITY, textOptions.textColor, textOptions.font, CURRENT_OUTLINE_OPACITY, color, textOptions.outlineWidth, true);
                            LogoPremium.CURRENT_OUTLINE_COLOR = color;
                        } else {
                            workArea.makeBitmapByText(text, CURRENT_OPACITY, color, textOptions.font, CURRENT_OUTLINE_OPACITY, textOptions.outlineColor, textOptions.outlineWidth, true);
                            LogoPremium.CURRENT_TEXT_COLOR = color;
                            // Only a fill color change tints the cursor, since the cursor is drawn
                            // in the text color.
                            changeCursorColor(color);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
            return true;
        }
    };

    /**
     * A single slider serves text fill and outline opacity; its listener writes to whichever one
     * outlineSettings selects, and the panes set its position from the text's stored value.
     */
    SeekBar opacitySeekBar;
    SeekBar outlineSeekBar;

    public ArrayList<NativeAd> nativeAd;

    public Bitmap image;
    /**
     * Decoded in initStaticValues only to measure the first photo's aspect and recycled right
     * after; stopSelf also recycles it if it is still set.
     */
    Bitmap bitmapForSize;

    /**
     * Spinner image rotated by startAnimationForProgress while images load.
     */
    public ImageView progressBar;

    /**
     * Called from the leave confirmation, after the images are removed and before onBackPressed;
     * it does nothing here.
     */
    public void onActivityFinish() {

    }

    /**
     * Adds the ad manager's banner to BannerHolder when both exist. When the manager has no
     * instance, the holder is looked up again and emptied; the inner null check then fails the
     * same way, so no banner is added.
     */
    private void initBannerAM() {
        if (BannerHolder != null) {
            if (WebelinxAdManager.getInstance() != null)
                BannerHolder.addView(WebelinxAdManager.getInstance().getBanner(this));
            else {
                // Looks the holder up again by R.id.adView, the same id initView used.
                BannerHolder = (RelativeLayout) findViewById(R.id.adView);
                BannerHolder.removeAllViews();
                if (WebelinxAdManager.getInstance() != null)
                    BannerHolder.addView(WebelinxAdManager.getInstance().getBanner(this));
            }
        }

    }

    @Override
    public void onBannerLoaded() {

    }

    @Override
    public void onBannerFailedToLoad() {

    }

    /**
     * Replaces a clicked banner with a fresh one: the AdView at child 0 is destroyed to release it
     * before the holder is cleared. The cast assumes the holder's first child is an AdView.
     */
    @Override
    public void onBannerClicked() {
        // An empty holder means there is nothing to replace, and no new banner is requested.
        if (BannerHolder.getChildCount() > 0) {
            AdView adView = (AdView) BannerHolder.getChildAt(0);
            adView.destroy();
            BannerHolder.removeAllViews();
            if (WebelinxAdManager.getInstance() != null)
                BannerHolder.addView(WebelinxAdManager.getInstance().getBanner(this));
        }
    }

    @Override
    public void onInterstitialShow(String unitId) {
        // Marks that an interstitial was shown from the editor; LogoPremium reads the flag
        // elsewhere.
        LogoPremium.backFromEditor = true;
    }

    @Override
    public void onInterstitialClose(String unitId) {
        // backFromFinish makes one interstitial close be ignored and is cleared here; otherwise
        // only the unit used by onBackPressed, R.string.Back compared without case, finishes the
        // editor.
        if (!LogoPremium.backFromFinish) {
            if (unitId.equalsIgnoreCase(getString(R.string.Back)))
                finish();
        } else
            LogoPremium.backFromFinish = false;
    }

    @Override
    public void onRewardedVideoLoaded(boolean isLoaded) {

    }

    @Override
    public void onRewardedVideoFailedToLoad(String unitId) {
    }

    /**
     * Content type whose reward dialog asked for a video, set by the dialog's openReward;
     * LogoPremium.FRAME unlocks frames and any other value unlocks stickers.
     */
    private int rewardedType;

    /**
     * A completed video raises the unlocked count: an absent key counts as 7, so the first reward
     * stores 11 and the next 15. The dialog for the same type is then reopened so the new items
     * show.
     */
    @Override
    public void onRewardedVideoClosed(String unitId, boolean isRewarded) {
        if (isRewarded) {
            SharedPreferences sp = getSharedPreferences("rewarded_preference", MODE_PRIVATE);
            SharedPreferences.Editor editor = sp.edit();

            if (rewardedType == LogoPremium.FRAME) {
                // apply() writes to disk asynchronously, but the in-memory preferences already
                // hold the new value when openDialog runs.
                int value = sp.getInt("frame_locked_key", 7) + 4;
                editor.putInt("frame_locked_key", value).apply();
            } else {
                int value = sp.getInt("sticker_locked_key", 7) + 4;
                editor.putInt("sticker_locked_key", value).apply();
            }
            openDialog(rewardedType, false);
        }
    }

    /**
     * Applies the same grant as onRewardedVideoClosed; each call with isRewarded true adds 4 to
     * the key and reopens the dialog.
     */
    @Override
    public void onRewardedVideoEnds(String unitId, boolean isRewarded) {
        if (isRewarded) {
            SharedPreferences sp = getSharedPreferences("rewarded_preference", MODE_PRIVATE);
            SharedPreferences.Editor editor = sp.edit();

            if (rewardedType == LogoPremium.FRAME) {
                int value = sp.getInt("frame_locked_key", 7) + 4;
                editor.putInt("frame_locked_key", value).apply();
            } else {
                int value = sp.getInt("sticker_locked_key", 7) + 4;
                editor.putInt("sticker_locked_key", value).apply();
            }
            openDialog(rewardedType, false);
        }
    }

    @Override
    public void onNativeLoaded(UnifiedNativeAd unifiedNativeAd) {

    }

    @Override
    public void onNativeClicked() {

    }

    @Override
    public void onSelectImage(int type) {

    }

    /**
     * Draws the view as it is currently laid out into a new ARGB_8888 bitmap that the caller owns
     * and must recycle. A view with zero width or height yields null, which the finish button
     * checks. A 1080 x 1440 view takes about 6.2 MB.
     */
    public Bitmap loadBitmapFromView(View v) {
        int viewWidth = v.getWidth();
        int viewHeight = v.getHeight();
        Bitmap bitmap = null;
        // Bitmap.createBitmap throws for zero or negative sizes, so an unmeasured view is skipped
        // here.
        if (viewWidth > 0 && viewHeight > 0) {
            bitmap = Bitmap.createBitmap(viewWidth, viewHeight, Bitmap.Config.ARGB_8888);
            Canvas c = new Canvas(bitmap);
            // Lays the view out at its current size so draw covers the whole bitmap with no
            // offset.
            v.layout(0, 0, v.getWidth(), v.getHeight());
            v.draw(c);
        }
        return bitmap;
    }

    /**
     * Builds the shared yes/no listener; only BUTTON_POSITIVE acts, so a negative answer simply
     * lets the AlertDialog dismiss.
     */
    public void setDialogClickListener() {
        dialogClickListener = (dialogInterface, which) -> {
            // Outer switch on which button was pressed; inner switch on the stored meaning of the
            // dialog.
            switch (which) {
                case DialogInterface.BUTTON_POSITIVE:
                    // Meaning 0 resets shared defaults, removes every image and sets backClicked,
                    // then calls onBackPressed again, which now goes straight to the back
                    // interstitial or finish.
                    switch (yesNoChooseMeaning) {
                        case 0:
                            LogoPremium.isStartedFromEditor = false;
                            LogoPremium.resetToDefaults();
                            workArea.removeAllImages();
                            onActivityFinish();
                            backClicked = true;
                            MyEditActivity.this.onBackPressed();
                            break;
                        case 1:
                            // CLEAR mode sets every pixel of the drawing bitmap to transparent
                            // regardless of the color argument.
                            workArea.mCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR); // Clear the bitmap

                            // Emptying both the drawn and the undone lists leaves nothing for undo
                            // or redo, which is why both icons are switched to their disabled
                            // forms.
                            workArea.paths.clear();
                            workArea.paints.clear();
                            workArea.undonePaints.clear();
                            workArea.undonePaths.clear();

                            // Tool slots 4 and 5 hold undo and redo in draw mode, matching
                            // populateDraw.
                            MyEditActivity.this.toolOption4.setImageResource((getResources().getIdentifier("icon_undo_button_disabled", "drawable", getPackageName())));
                            MyEditActivity.this.toolOption5.setImageResource((getResources().getIdentifier("icon_redo_button_disabled", "drawable", getPackageName())));
                            workArea.setDraw();
                            workArea.invalidate();

                            if (workArea.undonePaths.size() == 0 && workArea.paths.size() == 0) {
                                // Drawing keeps its clear button in the last draw slot, at
                                // position drawResIDs.size(), which is where populateDraw placed
                                // it.
                                getImageViewByNumber(Constants.drawResIDs.size(), false).setImageResource((getResources().getIdentifier("icon_trash_disabled", "drawable", getPackageName())));
                            }

                            workArea.setDraw();

                            // Slot 1 is the brush and slot 3 the eraser; the highlight goes back
                            // to whichever tool workArea.eraser says is active.
                            if (!workArea.eraser) {
                                getImageViewByNumber(3, false).setBackgroundColor(Color.TRANSPARENT);
                                getImageViewByNumber(1, false).setBackgroundResource((getResources().getIdentifier("sub_footer_btn_selected", "drawable", getPackageName())));
                            } else {
                                getImageViewByNumber(1, false).setBackgroundColor(Color.TRANSPARENT);
                                getImageViewByNumber(3, false).setBackgroundResource((getResources().getIdentifier("sub_footer_btn_selected", "drawable", getPackageName())));
                            }
                            break;
                    }
                    break;
            }
        };
    }

    /**
     * Order matters: the permission check, ad manager and preferences come first, then
     * initStaticValues and setContentView, then view wiring, then the footer that matches the
     * mode, and finally the work area and banner.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without storage permission the activity closes before any layout is set;
        // initStaticValues and onResume repeat the check.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            finish();
            return;
        }
        // Constructs the ad manager when getInstance returns null.
        if (WebelinxAdManager.getInstance() == null)
            new WebelinxAdManager(getApplicationContext(), false);

        // Preferences named "Start"; the rate dialog uses this editor to store that the user
        // rated.
        sp_start = getSharedPreferences("Start", Context.MODE_PRIVATE);
        editor = sp_start.edit();
        editor.apply();

        // Runs before setContentView and initView because initView reads the colors it sets, such
        // as the cursor tint and the font row color, and it sets firstIn for the first focus.
        initStaticValues();
        // requestWindowFeature must be called before setContentView, otherwise the platform
        // throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(displayLayout);

        darkSoftKey();

        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        darkSoftKey();

        // The three keyboard heights start at the navigation bar height, the height difference
        // expected with no keyboard, so the first layout pass compares against that baseline
        // rather than 0.
        pomerajTastature = getNavBarHeight(this);
        trenutnaVisinaTastature = pomerajTastature;
        predhodnaVisinaTastature = pomerajTastature;
        // initFooters needs the option views found by initView, so this order is required.
        initView();
        initFooters();

        // -1 means no main mode yet; the footers chosen below overwrite it when they find their
        // option.
        currentMainType = -1;
        this.previousMainType = -1;
        this.changeMainType(-1);

        // Photo mode opens the photo footer through the same fallback chain used elsewhere;
        // otherwise a four-option menu opens format first and stickers only if format was not
        // shown.
        if (Constants.getInstance(getApplicationContext()).isPhoto())
            solveMissingStickersTextOrPhotos();
        else if (Constants.getInstance(getApplicationContext()).mainCount == 4) {
            boolean opened = populateFormat();
            if (!opened)
                if (Constants.getInstance(getApplicationContext()).isStickers())
                    populateStickerFooter();
        }

        // Cleared again in onDestroy and when the user confirms leaving.
        LogoPremium.isStartedFromEditor = true;

        // findViewById gives null if the layout has no such view, which the next check allows for.
        workArea = findViewById(R.id.workArea);
        if (workArea != null)
            workArea.setBackgroundColor(Color.TRANSPARENT);
        // The listener must exist before any yes/no dialog can be shown by the back or clear
        // buttons.
        setDialogClickListener();

        nativeAd = new ArrayList<>();

        // Registers this activity for ad callbacks; onResume registers it again after other
        // screens may have taken the listener.
        if (WebelinxAdManager.getInstance() != null) {
            WebelinxAdManager.getInstance().setAdManagerListener(this);
            nativeAd = null;
        }

        isBannerClicked = true;
        isInterstitialShow = false;
        initBannerAM();
    }

    /**
     * centerContainer's layout params must hold pixel sizes, as setAspectRatio sets them.
     * MATCH_PARENT and WRAP_CONTENT are negative, and createBitmap rejects them.
     */
    public void makeFrame() {
        // LogoPremium's CURRENT_COLLAGE resource is decoded; if it cannot be decoded as a bitmap,
        // frame stays null and scaling is skipped.
        frame = BitmapFactory.decodeResource(getResources(), LogoPremium.getInstance().CURRENT_COLLAGE);
        if (frame != null)
            frame = Bitmap.createScaledBitmap(frame, centerContainer.getLayoutParams().width, centerContainer.getLayoutParams().height, true);
        // framee is a container-sized ARGB_4444 bitmap filled with the current background color.
        framee = Bitmap.createBitmap(centerContainer.getLayoutParams().width, centerContainer.getLayoutParams().height, Bitmap.Config.ARGB_4444);
        framee.eraseColor(LogoPremium.CURRENT_BACKGROUND);
        Canvas mCanvas = new Canvas(framee);
        Paint mBitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mBitmapPaint.setFilterBitmap(true);
        // Drawing framee onto its own canvas with DST_IN keeps each pixel scaled by its own alpha.
        mBitmapPaint.setXfermode(mPorterDuffXferMode);
        mCanvas.drawBitmap(framee, 0, 0, mBitmapPaint);
    }

    /**
     * Called at the start of every main, tool and text option click, so every footer tap counts
     * toward the rate dialog.
     */
    public void checkCount() {
        // The rate dialog appears on the click after counter reaches countTop, and showRateDialog
        // resets counter to 0. For example, with countTop 5, clicks 1–5 count up and click 6 shows
        // it, unless the user has rated.
        if (LogoPremium.counter >= LogoPremium.countTop && !sp_start.getBoolean(ratedSP, false)) {
            showRateDialog();
        } else {
            LogoPremium.counter++;
        }
    }

    /**
     * Preferences named "Start" and their editor, created in onCreate; only the rated flag is read
     * or written here.
     */
    SharedPreferences sp_start;
    SharedPreferences.Editor editor;

    /**
     * Key of the boolean in the "Start" preferences that stops the rate dialog once set.
     */
    private String ratedSP = "RATED_SP";

    /**
     * Shows the rate prompt in a borderless dialog with a transparent window; "yes" stores the
     * rated flag and opens the app link, "no" only closes the dialog.
     */
    private void showRateDialog() {
        // Resetting first means the count restarts even when the user answers "no", so the prompt
        // returns after another countTop clicks.
        LogoPremium.counter = 0;
        final Dialog rateDialog = new Dialog(MyEditActivity.this);
        rateDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        rateDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        rateDialog.setContentView(R.layout.dilaog_layout);

        ((TextView) rateDialog.findViewById(R.id.dialog_text)).setText(getString(R.string.rate_dialog_text));

        Button yesBtn = (Button) rateDialog.findViewById(R.id.dialog_button_yes);
        yesBtn.setBackgroundResource(R.drawable.btn_empty);
        yesBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // The flag is stored before checking whether a viewer exists, so the prompt stops
                // appearing even when only the toast is shown.
                editor.putBoolean(ratedSP, true);
                editor.apply();
                Uri uri = Uri.parse(getString((R.string.link_to_app)));
                Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                // queryIntentActivities finding no handler means startActivity would throw
                // ActivityNotFoundException, so the toast is shown instead and the dialog stays
                // open.
                if (getPackageManager().queryIntentActivities(goToMarket, 0).size() > 0) {
                    rateDialog.dismiss();
                    // Request code 1234 is not handled by onActivityResult, which only acts on
                    // code 1.
                    startActivityForResult(goToMarket, 1234);
                } else {
                    Toast.makeText(getApplicationContext(), "Rate not available.", Toast.LENGTH_SHORT).show();
                }
            }
        });

        Button noBtn = (Button) rateDialog.findViewById(R.id.dialog_button_no);
        noBtn.setBackgroundResource(R.drawable.btn_empty);
        noBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Closing leaves the counter at 0, so counting restarts from there.
                rateDialog.dismiss();
            }
        });

        rateDialog.show();
    }

    /**
     * Builds a background from a tiled texture: the texture is tiled to the container's pixel
     * size, a copy becomes centerContainer's background, and framee keeps the tiled bitmap.
     */
    public void makeFrame(int textureId) {
        frame = BitmapFactory.decodeResource(getResources(), LogoPremium.getInstance().CURRENT_COLLAGE);
        if (frame != null)
            frame = Bitmap.createScaledBitmap(frame, centerContainer.getLayoutParams().width, centerContainer.getLayoutParams().height, true);

        // A resource that cannot be decoded gives null here, and makeBitmapFromTexture would then
        // fail on texture.getWidth().
        framee = BitmapFactory.decodeResource(getResources(), textureId);
        framee = makeBitmapFromTexture(framee, centerContainer.getLayoutParams().width, centerContainer.getLayoutParams().height);

        // The background gets its own mutable copy, so the later drawing on framee does not change
        // what is shown.
        Drawable d = new BitmapDrawable(framee.copy(framee.getConfig(), true));
        centerContainer.setBackground(d);

        Canvas mCanvas = new Canvas(framee);
        Paint mBitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mBitmapPaint.setFilterBitmap(true);
        mBitmapPaint.setXfermode(mPorterDuffXferMode);
        // Same DST_IN self-draw as in the other makeFrame.
        mCanvas.drawBitmap(framee, 0, 0, mBitmapPaint);
    }

    /**
     * Tiles a texture across a width x height bitmap; the +1 on each count makes tiles at most the
     * texture's size, so they are scaled down, never up. Example: 1080 x 1440 with a 256 x 256
     * texture gives 1080/256+1 = 5 columns and 1440/256+1 = 6 rows, tiles of 216 x 240, which
     * cover the area exactly.
     */
    public Bitmap makeBitmapFromTexture(Bitmap texture, float width, float height) {
        int suggestedWidth = (int) width;
        int suggestedHeight = (int) height;

        // A texture larger than the target gives one column and one row, so the single tile is
        // scaled down to the full size.
        int columns = suggestedWidth / texture.getWidth() + 1;
        int rows = suggestedHeight / texture.getHeight() + 1;
        // Filtering is off, so the tile is scaled by nearest neighbor and keeps hard pixel edges.
        texture = Bitmap.createScaledBitmap(texture, suggestedWidth / columns, suggestedHeight / rows, false);

        // A new ARGB_8888 bitmap of the target size is returned; the caller owns it.
        Bitmap bitmap = Bitmap.createBitmap(suggestedWidth, suggestedHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        for (int i = 0; i < columns; i++)
            for (int k = 0; k < rows; k++)
                canvas.drawBitmap(texture, texture.getWidth() * i, texture.getHeight() * k, null);
        return bitmap;
    }

    /**
     * Found as R.id.adView in initView; if that lookup gives null, onResume falls back to
     * R.id.adsdkContent.
     */
    private RelativeLayout BannerHolder;

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // View sizes are known only after the first layout, and setAspectRatio reads the
        // container's width and height. The one-time setup therefore waits for first window focus,
        // guarded by firstIn, which initStaticValues sets.
        if (firstIn) {
            // setAspectRatio writes pixel sizes into centerContainer's layout params, and
            // everything below reads them, so it must run first; setScale then sets scale and
            // MARGIN.
            setAspectRatio(LogoPremium.CURRENT_ASPECT);
            setScale();
            allPath = getIntent().getStringArrayExtra("all_path");
            if (LogoPremium.CURRENT_ASPECT == null)
                LogoPremium.CURRENT_ASPECT = "";

            // An aspect such as "3:4" gives aspectX 3 and aspectY 4, ratio 0.75; with an empty
            // aspect both take the container width, so the ratio is 1.0.
            int aspectX = !LogoPremium.CURRENT_ASPECT.equals("") ? Integer.parseInt(LogoPremium.CURRENT_ASPECT.split(":")[0]) : centerContainer.getLayoutParams().width;
            int aspectY = !LogoPremium.CURRENT_ASPECT.equals("") ? Integer.parseInt(LogoPremium.CURRENT_ASPECT.split(":")[1]) : centerContainer.getLayoutParams().width;
            // No paths counts as zero images, which orderImages turns into a 0 x 0 grid.
            int numOfImages = allPath == null ? 0 : allPath.length;
            int[] order = orderImages(numOfImages, (double) aspectX / (double) aspectY);

            // The layout params already hold the new pixel sizes even though layout has not yet
            // run, so the work area gets the final container size.
            workArea.setCenterContainerHeight(centerContainer.getLayoutParams().height);
            workArea.setCenterContainerWidth(centerContainer.getLayoutParams().width);
            startAnimationForProgress();
            // firstInit is true only around workArea.init, so WorkArea can tell the first load
            // from later additions.
            WorkArea.firstInit = true;
            workArea.setListener(this);

            ArrayList<String> paths = new ArrayList<>();
            if (allPath != null)
                Collections.addAll(paths, allPath);

            // Only free-edit mode loads the picked images here; without paths the photo count is
            // still set to 1.
            if (Constants.getInstance(getApplicationContext()).isFreeEdit()) {
                if (allPath != null)
                    LogoPremium.NUM_OF_SELECTED_IMAGES = allPath.length;
                else
                    LogoPremium.NUM_OF_SELECTED_IMAGES = 1;
                workArea.init(paths, order);
            }
            WorkArea.firstInit = false;
            workArea.setMyEditActivity(this);
            // Clearing the flag before requestLayout lets later focus changes, such as returning
            // from a dialog, skip this block.
            firstIn = false;
            centerContainer.requestLayout();
            firstInitWindow();
            // Splash and background-eraser modes keep the container's own background; the other
            // modes paint it with the chosen color.
            if (!Constants.getInstance(getApplicationContext()).isSplash() && !Constants.getInstance(getApplicationContext()).isBackgroundEraser())
                centerContainer.setBackgroundColor(LogoPremium.CURRENT_BACKGROUND);
        }
    }

    /**
     * Calculates columns and rows for placing images on the work area
     */
    public int[] orderImages(int numOfImages, double aspect) {
        // order[0] and order[1] are the two grid counts, and their product is at least numOfImages
        // after the final check. With zero images every branch falls through to 0 and 0.
        int[] order = new int[2];
        // A square canvas with two images gives order[0] = 2 and order[1] = 1.
        if (aspect == 1.0 && numOfImages == 2) {
            order[0] = 2;
            order[1] = 1;
        } else if (aspect == 1.0 && numOfImages > 1) {
            double sqrt = Math.sqrt(numOfImages);
            order[0] = order[1] = (int) sqrt + (sqrt - (int) sqrt == 0.0 ? 0 : 1);
        } else if (numOfImages == 1) {
            order[0] = 1;
            order[1] = 1;
        } else {
            // order[1] is n/(aspect+1) rounded and order[0] is n/order[1] rounded. Example: 5
            // images at aspect 0.75 give 5/1.75 = 2.86, which rounds to 3, then 5/3 = 1.67, which
            // rounds to 2, so the grid is 2 x 3.
            float count = numOfImages;
            order[1] = (int) (count / (aspect + 1.0) + 0.5);
            order[0] = (int) (count / (order[1] > 0 ? order[1] : 1) + 0.5);
        }
        // Rounding can leave too few cells: 7 images at aspect 1.5 give order[1] = 3 and order[0]
        // = 2, only 6 cells, so order[1] becomes 4 because the aspect is not below 1, giving 8
        // cells.
        if (order[0] * order[1] < numOfImages) {
            if (aspect < 1.0)
                order[0]++;
            else
                order[1]++;
        }
        return order;
    }

    /**
     * Replaces the selected sticker with a new bitmap in the same orientation: the new bitmap is
     * mirrored the same way, the old image is removed, the new one is added and selected, and its
     * flip flags are copied over. Any exception, for example when nothing is selected, is printed
     * and the work area is left as it was.
     */
    public static void changeLastSticker(Bitmap bitmap, String path) {
        try {
            WorkArea.Img sticker = workArea.getSelectedImage();

            Bitmap flipped = bitmap;

            Matrix matrix = new Matrix();

            // The X flip mirrors a mutable copy, so the caller's bitmap is not the one
            // transformed.
            if (sticker.flipX == true) {
                matrix.preScale(-1.0f, 1.0f);
                // A fresh Matrix holding only the X mirror is built here, and the Y flip below
                // uses its own matrix, so each flip is applied once.
                Bitmap copy = bitmap.copy(bitmap.getConfig(), true);
                flipped = Bitmap.createBitmap(copy, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            }

            // A Y flip mirrors the result of the X step, so a sticker flipped both ways is rotated
            // by 180 degrees.
            if (sticker.flipY == true) {
                matrix = new Matrix();
                matrix.preScale(1.0f, -1.0f);
                Bitmap copy = flipped.copy(flipped.getConfig(), true);
                flipped = Bitmap.createBitmap(copy, 0, 0, flipped.getWidth(), flipped.getHeight(), matrix, true);
            }

            // Only a selected sticker is replaced; for any other type the mirrored bitmap is built
            // and then dropped.
            if (sticker.resourceType == WorkArea.TYPE_STICKER) {
                boolean flipX = sticker.flipX;
                boolean flipY = sticker.flipY;
                WorkArea.lookAtLastValues = true;
                workArea.removeSelected();
                workArea.addImage(flipped, WorkArea.TYPE_STICKER, path);
                // addImage appends, so the new sticker is the last image; its flags are set there
                // to match the mirrored pixels.
                workArea.getImage(workArea.getNumOfImages() - 1).flipX = flipX;
                workArea.getImage(workArea.getNumOfImages() - 1).flipY = flipY;
                workArea.selectLastImageByType(WorkArea.TYPE_STICKER);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * *
     * This method will refresh current image in situation when Color Splash feature is on
     */
    public void refreshColorSplashIfExist(View tag) {

    }

    /**
     * Called when a dialog closes, with the tag of the last pressed tool button; it does nothing
     * here.
     */
    protected void refreshPipIfExist(int drawColorResourceId) {
    }

    /**
     * Called on every main menu option click, before the tool footer is refilled; it does nothing
     * here.
     */
    public void visibilityToGone() {

    }

    /**
     * Called by setAspectRatio after the new container size is set and before requestLayout; it
     * does nothing here.
     */
    public void changesInAspectRatio() {

    }

    /**
     * CHECK IF IMAGE WITH SPECIFIC TYPE EXIST
     *
     * @return
     */
    public boolean checkIfSpecificTypeIsSelect() {
        // Returning false lets checkWhatToSelect always go on to pick a footer from the last image
        // type.
        return false;
    }

    /**
     * Called by the sticker and text footers before they change the tool menu; it does nothing
     * here.
     */
    public void clearSpecificLayout() {

    }

    /**
     * Called at the end of a main or tool click with the final tag; branches that return early,
     * such as trash limits or the photo limit, skip it. It does nothing here.
     */
    public void clickedOnSomethingElse(View v, int tag) {

    }

    @Override
    public void onPictureSaved(Uri uri) {

    }

    /**
     * Called once at the end of the first focus setup, after the images are loaded; it does
     * nothing here.
     */
    public void firstInitWindow() {

    }

    /**
     * Spins the progress image while images load.
     */
    public void startAnimationForProgress() {
        Animation rotate = AnimationUtils.loadAnimation(this, R.anim.rotate_picture);
        // 200 repeats means the animation plays 201 times unless it is cleared earlier.
        rotate.setRepeatCount(200);
        progressBar.startAnimation(rotate);
    }

    /**
     * Estimates the screen diagonal in inches from the pixel size and densityDpi and picks a
     * larger scale on bigger screens. A 1080 x 2160 phone at 440 dpi measures about 5.5 inches and
     * keeps the plain density; a 1600 x 2560 tablet at 320 dpi measures about 9.4 inches and gets
     * density x 2.
     */
    public void setScale() {
        DisplayMetrics dm = getResources().getDisplayMetrics();
        int screenWidth = dm.widthPixels;
        int screenHeight = dm.heightPixels;

        // densityDpi is the rounded density bucket, not the panel's exact dpi, so the diagonal is
        // approximate.
        double wi = (double) screenWidth / (double) dm.densityDpi;
        double hi = (double) screenHeight / (double) dm.densityDpi;

        double x = Math.pow(wi, 2);
        double y = Math.pow(hi, 2);
        double screenDiagonal = Math.sqrt(x + y);

        // Above 9 inches the scale is doubled, above 6 it is multiplied by 1.5, and otherwise it
        // stays the plain density.
        scale = dm.density;

        if (screenDiagonal > 9.0)
            scale = dm.density * 2;
        else if (screenDiagonal > 6.0)
            scale = (float) (dm.density * 1.5);

        // Example: a screen 1440 px wide gives 144 - 10 = 134.
        MARGIN = dm.widthPixels / 10 - 10;
    }

    /**
     * The main footer; getImageViewByNumber maps positions 0 to 6 onto these views with main set
     * to true.
     */
    ImageView mainOption0;
    ImageView mainOption1;
    ImageView mainOption2;
    ImageView mainOption3;
    ImageView mainOption4;
    ImageView mainOption5;
    ImageView mainOption6;
    /**
     * The tool footer; position 0 and position 1 of getImageViewByNumber both return toolOption1,
     * so loops from 0 visit it twice.
     */
    public ImageView toolOption1;
    public ImageView toolOption2;
    public ImageView toolOption3;
    public ImageView toolOption4;
    public ImageView toolOption5;
    public ImageView toolOption6;
    /**
     * textOption5 is bound to the view with id R.id.textOption6, which is why the text listener
     * and selectOnlyOneTextOption match that id.
     */
    ImageView textOption1;
    ImageView textOption2;
    ImageView textOption3;
    ImageView textOption4;
    ImageView textOption5;
    LinearLayout mainMenuLayout;
    LinearLayout toolMenuLayout;
    LinearLayout opacitySlider;
    LinearLayout outlineSlider;
    ListView fontListView;

    /**
     * Main type before the latest change; a tap whose tag equals both this and currentMainType
     * counts as a second tap.
     */
    int previousMainType;

    /**
     * Finds every view, installs the keyboard detector and all click, text, list and slider
     * listeners, builds the cursor and its blink runnable, and fills the font list and color grid.
     * Drawables are looked up by name, so a missing name gives id 0, which clears the image or
     * background.
     */
    public void initView() {
        // Backgrounds and icons are set by resource name with getIdentifier.
        findViewById(R.id.rootLayout).setBackgroundResource(getResources().getIdentifier("bg", "drawable", getPackageName()));
        findViewById(R.id.textLayout).setBackgroundResource(getResources().getIdentifier("text_editor_bg", "drawable", getPackageName()));
        ((ImageView) findViewById(R.id.iconOpacityView)).setImageResource(getResources().getIdentifier("icon_opacity", "drawable", getPackageName()));
        ((ImageView) findViewById(R.id.iconOutlineView)).setImageResource(getResources().getIdentifier("icon_outline", "drawable", getPackageName()));

        // Banner container; initBannerAM and onResume add the banner view to it.
        BannerHolder = (RelativeLayout) findViewById(R.id.adView);
        progressBar = (ImageView) findViewById(R.id.progressBar);

        rootLayout = (RelativeLayout) findViewById(R.id.rootLayout);
        // Detects the soft keyboard from height changes: the difference between the root view
        // height and rootLayout's height grows when the keyboard shows because the window resizes.
        rootLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The previous value is saved before the new one is measured so the two can be
                // compared below.
                predhodnaVisinaTastature = trenutnaVisinaTastature;
                // toolMenuHeight is 0 until the first text is opened, so the value is the full
                // container height until then.
                LogoPremium.CURRENT_KEYBOARD_TOP = container.getHeight() - toolMenuHeight;
                // Example: root view 2340 px and rootLayout 1460 px give 880, so the keyboard is
                // about 880 px tall.
                int heightDiff = rootLayout.getRootView().getHeight() - rootLayout.getHeight();
                trenutnaVisinaTastature = heightDiff;
                // KEYBOARD_MAX keeps the largest height seen; closeKeyboard sizes the font and
                // color panes to it so they fill the keyboard's space.
                if (heightDiff >= LogoPremium.KEYBOARD_MAX) {
                    LogoPremium.KEYBOARD_MAX = heightDiff;
                    refreshColorSplashIfExist(null);
                }
                // keyboard went down or up
                if (trenutnaVisinaTastature < predhodnaVisinaTastature) {
                    // A drop closes the text panel only while the panel is open and closing is
                    // allowed; the panes that hide the keyboard themselves clear
                    // permissionToCloseTextOptions first.
                    if (permissionToCloseTextOptions && isTextOptionsUp) {
                        closeEditText();
                        if (workArea.selectLastImageByType(WorkArea.TYPE_TEXT) == null)
                            checkWhatToSelect(WorkArea.TYPE_TEXT);
                    }
                } else if (trenutnaVisinaTastature > predhodnaVisinaTastature) {
                    isKeyboardVisible = true;
                    isTextOptionsUp = true;
                    permissionToCloseTextOptions = true;
                }
                // Back at the baseline height means no keyboard, so the next drop may close the
                // text panel again.
                if (trenutnaVisinaTastature == pomerajTastature)
                    permissionToCloseTextOptions = true;
            }
        });

        // The view id is spelled mainManuLayout in the layout.
        mainMenuLayout = (LinearLayout) findViewById(R.id.mainManuLayout);
        toolMenuLayout = (LinearLayout) findViewById(R.id.toolMenuLayout);
        textManipulateLayout = (RelativeLayout) findViewById(R.id.textManipulateLayout);
        // Saved so the original layout params can be restored when the text panel reopens after
        // closeKeyboard replaced them.
        textManipulateParams = textManipulateLayout.getLayoutParams();
        textLayout = (RelativeLayout) findViewById(R.id.textLayout);
        textLayout.setBackgroundResource(getResources().getIdentifier("text_editor_bg", "drawable", getPackageName()));
        container = (RelativeLayout) findViewById(R.id.Container);
        centerContainer = (RelativeLayout) findViewById(R.id.centerContainer);

        buttonBack = (ImageButton) findViewById(R.id.buttonBack);
        buttonBack.setOnClickListener(buttonClickListener);
        buttonFinish = (ImageButton) findViewById(R.id.buttonFinish);
        buttonFinish.setOnClickListener(buttonClickListener);

        opacitySlider = (LinearLayout) findViewById(R.id.opacitySlider);
        outlineSlider = (LinearLayout) findViewById(R.id.outlineSlider);

        mainOption0 = (ImageView) findViewById(R.id.mainOption0);
        mainOption1 = (ImageView) findViewById(R.id.mainOption1);
        mainOption2 = (ImageView) findViewById(R.id.mainOption2);
        mainOption3 = (ImageView) findViewById(R.id.mainOption3);
        mainOption4 = (ImageView) findViewById(R.id.mainOption4);
        mainOption5 = (ImageView) findViewById(R.id.mainOption5);
        mainOption6 = (ImageView) findViewById(R.id.mainOption6);
        // All seven main options share mainButtonClickListener, which tells them apart by tag.
        for (int i = 0; i <= 6; i++) {
            getImageViewByNumber(i, true).setOnClickListener(mainButtonClickListener);
        }

        toolOption1 = (ImageView) findViewById(R.id.toolOption1);
        toolOption2 = (ImageView) findViewById(R.id.toolOption2);
        toolOption3 = (ImageView) findViewById(R.id.toolOption3);
        toolOption4 = (ImageView) findViewById(R.id.toolOption4);
        toolOption5 = (ImageView) findViewById(R.id.toolOption5);
        toolOption6 = (ImageView) findViewById(R.id.toolOption6);
        // Tool options use the same listener; their tags fall outside the -2 to 5 main range,
        // which sends them to the tool branch.
        for (int i = 1; i <= 6; i++) {
            getImageViewByNumber(i, false).setOnClickListener(mainButtonClickListener);
        }

        textOption1 = (ImageView) findViewById(R.id.textOption1);
        textOption1.setImageResource(getResources().getIdentifier("icon_edit", "drawable", getPackageName()));
        textOption2 = (ImageView) findViewById(R.id.textOption2);
        textOption2.setImageResource(getResources().getIdentifier("icon_font", "drawable", getPackageName()));
        textOption3 = (ImageView) findViewById(R.id.textOption3);
        textOption3.setImageResource(getResources().getIdentifier("icon_text_color", "drawable", getPackageName()));
        textOption4 = (ImageView) findViewById(R.id.textOption4);
        textOption4.setImageResource(getResources().getIdentifier("icon_text_outline", "drawable", getPackageName()));
        // textOption5 points at the view with id R.id.textOption6, which serves as the close
        // button of the text panel.
        textOption5 = (ImageView) findViewById(R.id.textOption6);
        textOption5.setImageResource(getResources().getIdentifier("icon_drop_down", "drawable", getPackageName()));
        textOption1.setOnClickListener(textOptionClickListener);
        textOption2.setOnClickListener(textOptionClickListener);
        textOption3.setOnClickListener(textOptionClickListener);
        textOption4.setOnClickListener(textOptionClickListener);
        textOption5.setOnClickListener(textOptionClickListener);

        // A Handler created here posts to the UI thread's looper, because initView runs inside
        // onCreate.
        customHandler = new Handler();
        previousTimeInSeconds = 0;
        blink = true;

        // The drawable is named "cursor" and scaled to 30 x 120 without filtering, then tinted
        // with the current text color.
        cursor = BitmapFactory.decodeResource(getResources(), getResources().getIdentifier("cursor", "drawable", getPackageName()));
        if (cursor != null)
            cursor = Bitmap.createScaledBitmap(cursor, 30, 120, false);
        // changeCursorColor does nothing when decoding gave null.
        changeCursorColor(LogoPremium.CURRENT_TEXT_COLOR);

        // blinking cursor shown while the text is empty
        updateTimerThread = new Runnable() {
            @Override
            public void run() {
                // Returning without reposting ends the loop once the flag is cleared.
                if (!isupdateTimerThreadRun)
                    return;
                // The cursor is placed at the container's center unless it follows the last text.
                cursorX = centerContainer.getWidth() / 2;
                cursorY = centerContainer.getHeight() / 2;
                // Example: uptime 12,345 ms gives tick 24, so the cursor toggles every 500 ms, on
                // for one half second and off for the next.
                int halfSeconds = (int) (SystemClock.uptimeMillis() / 500);
                if (previousTimeInSeconds != halfSeconds) {
                    if (blink) {
                        WorkArea.lookAtLastValues = true;
                        // While editing an existing text the cursor takes that text's position,
                        // angle and doubled scale; for a new text it sits at the center with no
                        // scale or rotation.
                        if (cursorLookAtLastPlace && !textNotAddedYet) {
                            WorkArea.Img lastText = workArea.getLastImageByType(WorkArea.TYPE_TEXT);
                            if (lastText != null) {
                                WorkArea.lastX = lastText.getCenterX();
                                WorkArea.lastY = lastText.getCenterY();
                                WorkArea.lastScaleX = lastText.getScaleX() * 2.0f;
                                WorkArea.lastScaleY = lastText.getScaleY() * 2.0f;
                                WorkArea.lastAngle = lastText.getAngle();
                            }
                        } else {
                            WorkArea.lastX = cursorX;
                            WorkArea.lastY = cursorY;
                            WorkArea.lastScaleY = 1.0f;
                            WorkArea.lastScaleX = 1.0f;
                            WorkArea.lastAngle = 0.0f;
                        }
                        // The cursor is added as a normal image of TYPE_CURSOR, so
                        // removeLastImageByType(TYPE_CURSOR) takes it off again.
                        workArea.addImage(cursor, WorkArea.TYPE_CURSOR, null);
                        workArea.invalidate();
                    } else {
                        // The off phase removes the cursor image added in the previous tick.
                        workArea.removeLastImageByType(WorkArea.TYPE_CURSOR);
                    }
                    blink = !blink;
                    previousTimeInSeconds = halfSeconds;
                }
                // Reposting with no delay runs the check on every loop of the UI thread; it only
                // changes the canvas when the half-second tick changes.
                customHandler.postDelayed(this, 0);
                isupdateTimerThreadRun = true;
            }
        };

        hidenEdit = (EditText) findViewById(R.id.hidenEdit);
        hidenEdit.setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        // Every edit, including setText("") from the close paths, re-renders the text image; the
        // blinking cursor runs only while the field is empty.
        hidenEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable editable) {
                String text = hidenEdit.getText().toString();
                currentText = text;
                // The first character stops the blinking and removes the cursor, and the text
                // stops counting as not added.
                if (text.length() > 0) {
                    if (isupdateTimerThreadRun) {
                        isupdateTimerThreadRun = false;
                        customHandler.removeCallbacks(updateTimerThread);
                        workArea.removeLastImageByType(WorkArea.TYPE_CURSOR);
                    }
                    textNotAddedYet = false;
                } else if (!isupdateTimerThreadRun) {
                    isupdateTimerThreadRun = true;
                    customHandler.post(updateTimerThread);
                }
                // Editing an existing text keeps that text's colors, font, opacities and outline;
                // a new text uses the current defaults.
                if (startFromEditText) {
                    WorkArea.Img lastText = workArea.getLastImageByType(WorkArea.TYPE_TEXT);
                    if (lastText != null) {
                        TextOptions textOptions = (TextOptions) lastText.characteristic;
                        WorkArea.isFirstText = false;
                        // lastValueValid is passed before being set, so the first render of a new
                        // edit uses the caller's value and later renders pass true.
                        workArea.makeBitmapByText(text, textOptions.textOpacity, textOptions.textColor, textOptions.font, textOptions.outlineOpacity, textOptions.outlineColor, textOptions.outlineWidth, lastValueValid);
                        lastValueValid = true;
                        cursorLookAtLastPlace = true;
                        workArea.removeLastImageByType(WorkArea.TYPE_CURSOR);
                        // An empty field sets CURRENT_TEXT to "Sample text" before the font
                        // adapter is refreshed.
                        if (text.equals(""))
                            LogoPremium.CURRENT_TEXT = "Sample text";
                        textFontAdapter.setTextForAdapter();
                    } else {
                        workArea.makeBitmapByText(text, CURRENT_OPACITY, LogoPremium.CURRENT_TEXT_COLOR, LogoPremium.CURRENT_FONT, CURRENT_OUTLINE_OPACITY, LogoPremium.CURRENT_OUTLINE_COLOR, LogoPremium.CURRENT_OUTLINE_WIDTH, lastValueValid);
                        if (!text.equals("")) {
                            lastValueValid = true;
                            cursorLookAtLastPlace = true;
                        } else {
                            LogoPremium.CURRENT_TEXT = "Sample text";
                        }
                        textFontAdapter.setTextForAdapter();
                        workArea.addImage(cursor, WorkArea.TYPE_CURSOR, null);
                        workArea.removeLastImageByType(WorkArea.TYPE_CURSOR);
                    }
                } else {
                    // New texts use the current defaults; only a non-empty field marks the values
                    // valid and moves the cursor onto the text.
                    workArea.makeBitmapByText(text, CURRENT_OPACITY, LogoPremium.CURRENT_TEXT_COLOR, LogoPremium.CURRENT_FONT, CURRENT_OUTLINE_OPACITY, LogoPremium.CURRENT_OUTLINE_COLOR, LogoPremium.CURRENT_OUTLINE_WIDTH, lastValueValid);
                    if (!text.equals("")) {
                        lastValueValid = true;
                        cursorLookAtLastPlace = true;
                    } else {
                        LogoPremium.CURRENT_TEXT = "Sample text";
                    }
                    textFontAdapter.setTextForAdapter();
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        });

        // Choosing a font highlights its row, re-renders the last text with it and saves it as the
        // default font.
        fontListView = (ListView) findViewById(R.id.fontListView);
        fontListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The chosen row gets fontListColor and the loop resets the other visible rows to
                // transparent with the not-selected text color.
                view.setSelected(true);
                TextView fontTextView = (TextView) view.findViewById(R.id.fontTextView);
                view.setBackgroundColor(fontListColor);
                int childCount = parent.getChildCount();
                for (int i = 0; i < childCount; i++) {
                    if (i != position) {
                        View child = parent.getChildAt(i);
                        child.setBackgroundColor(Color.TRANSPARENT);
                        ((TextView) child.findViewById(R.id.fontTextView)).setTextColor(Color.parseColor("#" + Constants.fontSelectionNotSelectedColor));
                    }
                }
                LogoPremium.CURRENT_FONT_POSITION = position;
                // The font file name is stored in the row's TextView tag; String.valueOf turns a
                // missing tag into "null".
                String font = String.valueOf(fontTextView.getTag());
                WorkArea.Img lastText = workArea.getLastImageByType(WorkArea.TYPE_TEXT);
                // A new, still empty text only changes the stored default font, since there is
                // nothing to re-render.
                if (lastText != null && !textNotAddedYet) {
                    TextOptions textOptions = (TextOptions) lastText.characteristic;
                    WorkArea.isFirstText = false;
                    workArea.makeBitmapByText(textOptions.text, CURRENT_OPACITY, textOptions.textColor, font, CURRENT_OUTLINE_OPACITY, textOptions.outlineColor, textOptions.outlineWidth, true);
                }
                LogoPremium.CURRENT_FONT = font;
                // Stored under "Fontkey", which initStaticValues reads as the default font on the
                // next start.
                PreferencesManager.getInstance(getApplicationContext()).setStringValue("Fontkey", font);
                textFontAdapter.notifyDataSetChanged();
                textFontAdapter.notifyDataSetInvalidated();
            }
        });

        // Builds one FontItem per configured font, in list order; any exception is printed and
        // textFontAdapter then stays null.
        try {
            FontItem[] items = new FontItem[Constants.getInstance(getApplicationContext()).getFonts().size()];
            int position = 0;
            for (Font font : Constants.getInstance(getApplicationContext()).getFonts()) {
                items[position] = new FontItem(position, font.getName(), font.getFile(), getApplicationContext());
                position++;
            }
            textFontAdapter = new TextFontAdapter(this, R.layout.item_font, items);
            new ListView(this).setAdapter(textFontAdapter);
            fontListView.setAdapter(textFontAdapter);
        } catch (Exception e) {
            e.printStackTrace();
        }

        gridContainer = (RelativeLayout) findViewById(R.id.gridContainer);
        gridTextColor = (RecyclerView) findViewById(R.id.gridTextColor);
        // The color grid shows 6 swatches per row.
        gridTextColor.setLayoutManager(new GridLayoutManager(getApplicationContext(), 6));
        com.SolleNor.Help_F.appHelpers.Resources resources = new com.SolleNor.Help_F.appHelpers.Resources();
        // Color swatches come from the helper Resources class for LogoPremium.COLOR; taps go to
        // gridInterface.
        gridAdapter = new TextColorAdapter(getApplicationContext(), resources.getSourcePhotos(LogoPremium.COLOR, getApplicationContext(), true), gridInterface);
        gridTextColor.setAdapter(gridAdapter);

        opacitySeekBar = (SeekBar) findViewById(R.id.opacitySeekBar);
        // 255 matches the alpha range, so the progress is used directly as opacity.
        opacitySeekBar.setMax(255);
        opacitySeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // The same slider stores outline opacity in the outline pane and fill opacity in
                // the color pane.
                if (outlineSettings)
                    CURRENT_OUTLINE_OPACITY = progress;
                else
                    CURRENT_OPACITY = progress;
                WorkArea.Img lastText = workArea.getLastImageByType(WorkArea.TYPE_TEXT);
                if (lastText != null && !textNotAddedYet) {
                    TextOptions textOptions = (TextOptions) lastText.characteristic;
                    String text = textOptions.text;
                    if (outlineSettings)
                        textOptions.outlineOpacity = progress;
                    else
                        textOptions.textOpacity = progress;
                    WorkArea.isFirstText = false;
                    // The chosen opacity is stored on the text's TextOptions and the text is
                    // re-rendered with the current outline width.
                    workArea.makeBitmapByText(text, CURRENT_OPACITY, textOptions.textColor, textOptions.font, textOptions.outlineOpacity, textOptions.outlineColor, LogoPremium.CURRENT_OUTLINE_WIDTH, true);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        outlineSeekBar = (SeekBar) findViewById(R.id.outlineSeekBar);
        // Range 0 to 1000 with start 100; the listener divides by 50, giving outline widths 0 to
        // 20 that start at 2.
        outlineSeekBar.setMax(1000);
        outlineSeekBar.setProgress(100);
        outlineSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Integer division makes the width move in whole steps: progress 149 gives 2 and
                // 150 gives 3. onTextSelected reverses this with width x 50.
                LogoPremium.CURRENT_OUTLINE_WIDTH = progress / 50;
                WorkArea.Img lastText = workArea.getLastImageByType(WorkArea.TYPE_TEXT);
                if (lastText != null && !textNotAddedYet) {
                    TextOptions textOptions = (TextOptions) lastText.characteristic;
                    String text = textOptions.text;
                    WorkArea.isFirstText = false;
                    workArea.makeBitmapByText(text, CURRENT_OPACITY, textOptions.textColor, textOptions.font, CURRENT_OUTLINE_OPACITY, textOptions.outlineColor, LogoPremium.CURRENT_OUTLINE_WIDTH, true);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        ((ImageView) findViewById(R.id.iconOpacityView)).setBackgroundResource(getResources().getIdentifier("icon_opacity", "drawable", getPackageName()));
        ((ImageView) findViewById(R.id.iconOutlineView)).setBackgroundResource(getResources().getIdentifier("icon_text_outline_size", "drawable", getPackageName()));
    }

    /**
     * Prepare bitmaps and reset values
     */
    public void initStaticValues() {
        // Repeats onCreate's permission check; returning here leaves firstIn and the other flags
        // unchanged.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            finish();
            return;
        }

        // These flags are static and live as long as the process, so they are reset here to keep
        // values from an earlier editor session out of this one.
        isBackgroundChanged = false;
        firstIn = true;
        startFromEditText = false;
        isKeyboardVisible = false;
        CURRENT_OPACITY = 255;
        CURRENT_OUTLINE_OPACITY = 255;
        lastValueValid = false;
        outlineSettings = false;
        isTextOptionsUp = false;
        permissionToCloseTextOptions = false;

        try {
            // An unparsable or null default background makes parseColor throw, since "#null" is
            // not a color, and the background falls back to transparent.
            LogoPremium.CURRENT_BACKGROUND = Color.parseColor("#" + Constants.defaultBackgroundColor);
        } catch (Exception e) {
            LogoPremium.CURRENT_BACKGROUND = Color.TRANSPARENT;
        }

        // A null configured color leaves the current text or outline color as it was.
        if (Constants.defaultFontColor != null)
            LogoPremium.CURRENT_TEXT_COLOR = Color.parseColor("#" + Constants.defaultFontColor);
        if (Constants.defaultFontStrokeColor != null)
            LogoPremium.CURRENT_OUTLINE_COLOR = Color.parseColor("#" + Constants.defaultFontStrokeColor);
        if (Constants.defaultFontStrokeColor != null)
            LogoPremium.DEFAULT_OUTLINE_COLOR = Color.parseColor("#" + Constants.defaultFontStrokeColor);

        DisplayMetrics dm = getResources().getDisplayMetrics();

        // Brush and eraser start at a fiftieth of the screen width, for example 21 px on a 1080 px
        // screen.
        LogoPremium.CURRENT_BRUSH_STROKE = (int) (dm.widthPixels / 50.0f);
        LogoPremium.CURRENT_ERASE_STROKE = (int) (dm.widthPixels / 50.0f);

        // Everything from here on shares one try with an empty catch, so a failure anywhere skips
        // the remaining aspect and font setup.
        try {
            fontListColor = Color.parseColor("#" + Constants.fontSelectionSelectedBackgroundColor);

            //GET Default Aspect
            if (LogoPremium.allPaths.length == 1 && !Constants.getInstance(getApplicationContext()).isMirror()) {

                // A single picked photo, outside mirror mode, chooses the aspect closest to the
                // photo's own shape; otherwise the stored or first configured aspect is used.
                BitmapFactory.Options opts = new BitmapFactory.Options();
                opts.inPreferredConfig = Bitmap.Config.ARGB_8888;

                InputStream inputStream = null;

                try {
                    // The path is opened as a content URI; a FileNotFoundException leaves the
                    // stream null, and the aspect then stays 1.0.
                    inputStream = getContentResolver().openInputStream(Uri.parse(LogoPremium.allPaths[0]));
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
                if (inputStream != null) {
                    // The full image is decoded only to read its width and height, and it is
                    // recycled a few steps later.
                    bitmapForSize = BitmapFactory.decodeStream(inputStream, null, opts);
                    try {
                        inputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    // The width/height ratio is measured on the bitmap returned by
                    // ExifUtil.rotateBitmap.
                    bitmapForSize = ExifUtil.rotateBitmap(getApplicationContext(), LogoPremium.allPaths[0], bitmapForSize);
                }

                double aspect = 1.0;
                if (bitmapForSize != null) {
                    // Example: 4000 x 3000 gives 1.333 and 3000 x 4000 gives 0.75.
                    aspect = (double) bitmapForSize.getWidth() / (double) bitmapForSize.getHeight();
                }
                String aspectRatio = "1:1";
                try {
                    if (bitmapForSize != null) {
                        bitmapForSize.recycle();
                        bitmapForSize = null;
                    }
                    // Splash mode with at most one configured aspect records that aspect, or
                    // "1:1", in realAspectForColorSplash but picks the working aspect from five
                    // standard ratios; a 4000 x 3000 photo would get "4:3".
                    if (Constants.getInstance(getApplicationContext()).isSplash()) {
                        ArrayList<String> tmp = new ArrayList<>();

                        // Zero or one configured aspect falls to the fixed list of five; more than
                        // one uses the configured list.
                        if (Constants.getInstance(getApplicationContext()).getAspects().size() <= 1) {
                            if (Constants.getInstance(getApplicationContext()).getAspects().size() == 0) {
                                realAspectForColorSplash = "1:1";
                            } else {
                                realAspectForColorSplash = Constants.getInstance(getApplicationContext()).getAspects().get(0);
                            }

                            tmp.add("1:1");
                            tmp.add("3:4");
                            tmp.add("9:16");
                            tmp.add("4:3");
                            tmp.add("16:9");
                            // Ties keep the earlier entry, so "1:1" wins over later ratios at
                            // equal distance.
                            aspectRatio = getBestAspect(aspect, tmp);
                        } else {
                            // With several configured aspects, the color splash aspect is the same
                            // as the chosen one.
                            aspectRatio = getBestAspect(aspect, Constants.getInstance(getApplicationContext()).getAspects());
                            realAspectForColorSplash = aspectRatio;
                        }
                    } else
                        aspectRatio = getBestAspect(aspect, Constants.getInstance(getApplicationContext()).getAspects());

                    // An empty result means the list was empty; the first configured aspect is
                    // tried, and "1:1" is used when that fails too.
                    if (aspectRatio.equals("")) {
                        try {
                            aspectRatio = Constants.getInstance(getApplicationContext()).getAspects().get(0);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                            aspectRatio = "1:1";
                        }
                    }
                } catch (Exception ex) {
                    // A failure here, such as a malformed "w:h" entry in getBestAspect, leaves the
                    // aspect unchanged and skips the font setup.
                    return;
                }
                try {
                    // Stored so later starts with several photos reuse it under "AspectKey".
                    PreferencesManager.getInstance(getApplicationContext()).setStringValue("AspectKey", aspectRatio);
                    LogoPremium.CURRENT_ASPECT = aspectRatio;
                } catch (Exception ex) {
                    return;
                }
            } else {  //allready choosen aspect

                // A stored aspect is reused; without one the first configured aspect is stored, or
                // "1:1" when there is none.
                if (PreferencesManager.getInstance(getApplicationContext()).contains("AspectKey"))
                    LogoPremium.CURRENT_ASPECT = PreferencesManager.getInstance(getApplicationContext()).getStringValue("AspectKey", "");
                else {
                    try {
                        PreferencesManager.getInstance(getApplicationContext()).setStringValue("AspectKey", Constants.getInstance(getApplicationContext()).getAspects().get(0));
                        LogoPremium.CURRENT_ASPECT = Constants.getInstance(getApplicationContext()).getAspects().get(0);
                    } catch (Exception edx) {
                        PreferencesManager.getInstance(getApplicationContext()).setStringValue("AspectKey", "1:1");
                        LogoPremium.CURRENT_ASPECT = "1:1";
                        edx.printStackTrace();
                    }
                }
            }

            // The saved font becomes both current and default; without one the last configured
            // font is used and saved.
            if (PreferencesManager.getInstance(getApplicationContext()).contains("Fontkey")) {
                LogoPremium.CURRENT_FONT = PreferencesManager.getInstance(getApplicationContext()).getStringValue("Fontkey", "");
                LogoPremium.DEFAULT_FONT = PreferencesManager.getInstance(getApplicationContext()).getStringValue("Fontkey", "");
            } else {
                // An empty font list leaves the current font unchanged.
                if (Constants.getInstance(getApplicationContext()).getFonts().size() != 0) {
                    PreferencesManager.getInstance(getApplicationContext()).setStringValue("Fontkey", Constants.getInstance(getApplicationContext()).getFonts().get(Constants.getInstance(getApplicationContext()).getFonts().size() - 1).getFile());
                    LogoPremium.CURRENT_FONT = Constants
                            .getInstance(getApplicationContext()).getFonts().get(Constants
                                    .getInstance(getApplicationContext()).getFonts().size() - 1).getFile();
                    LogoPremium.DEFAULT_FONT = Constants
                            .getInstance(getApplicationContext()).getFonts().get(Constants
                                    .getInstance(getApplicationContext()).getFonts().size() - 1).getFile();
                }
            }
        } catch (Exception e2) {
        }
    }

    /**
     * Returns the "w:h" entry whose ratio is closest to aspect, or "" for an empty list. Example:
     * aspect 0.75 with "1:1", "3:4" and "9:16" gives distances 0.25, 0 and 0.1875, so "3:4". A
     * malformed entry throws.
     */
    public String getBestAspect(double aspect, ArrayList<String> aspects) {
        // Starting at 100 lets any realistic ratio replace the empty default on the first entry.
        double min = 100.0;
        String bestAspect = "";
        for (String aspectString : aspects) {
            // Each entry is split into width and height, and the signed difference is compared by
            // absolute value below.
            double difference = aspect - (Double.parseDouble(aspectString.split(":")[0]) / Double.parseDouble(aspectString.split(":")[1]));
            if (Math.abs(difference) < min) {
                min = Math.abs(difference);
                bestAspect = aspectString;
            }
        }
        return bestAspect;
    }

    /**
     * init toolbar and option numbers
     * This method is to place access to all parametars in one place
     */
    public void initFooters() {
        // physicalPosition is the next free main slot and numOfOptions the number of visible
        // options, which becomes the footer's weight sum.
        int physicalPosition = 0;
        int numOfOptions = 0;

        // Slot 0 holds the mode button; pip, blender, mirror and splash are checked in that order,
        // and only the first one that matches is placed.
        if (Constants.getInstance(getApplicationContext()).isPip()) {
            physicalPosition++;
            numOfOptions++;
            getImageViewByNumber(0, true).setImageResource((getResources().getIdentifier("picture_in_picture", "drawable", getPackageName())));
            getImageViewByNumber(0, true).setTag(LogoPremium.PIP);
            getImageViewByNumber(0, true).setVisibility(View.VISIBLE);
        } else if (Constants.getInstance(getApplicationContext()).isBlender()) {
            physicalPosition++;
            numOfOptions++;
            getImageViewByNumber(0, true).setImageResource((getResources().getIdentifier("icon_blender", "drawable", getPackageName())));
            getImageViewByNumber(0, true).setTag(LogoPremium.BLENDER);
            getImageViewByNumber(0, true).setVisibility(View.VISIBLE);
        } else if (Constants.getInstance(getApplicationContext()).isMirror()) {
            physicalPosition++;
            numOfOptions++;
            getImageViewByNumber(0, true).setImageResource((getResources().getIdentifier("icon_mirror", "drawable", getPackageName())));
            getImageViewByNumber(0, true).setTag(LogoPremium.MIRROR);
            getImageViewByNumber(0, true).setVisibility(View.VISIBLE);
        } else {
            if (Constants.getInstance(getApplicationContext()).isSplash()) {
                getImageViewByNumber(0, true).setImageResource((getResources().getIdentifier("color_splash", "drawable", getPackageName())));
                getImageViewByNumber(0, true).setTag(LogoPremium.SPLASH);
                getImageViewByNumber(0, true).setVisibility(View.VISIBLE);
                physicalPosition++;
                numOfOptions++;
            }
        }

        // With more than one format entry, free edit outside the four-option menu, or pip mode,
        // spreads the format entries into the main footer; otherwise a single FORMAT button opens
        // them. && binds tighter than ||, so pip alone is enough.
        if (Constants.formatResIDs.size() > 1) {
            // Evaluates as (mainCount != 4 && isFreeEdit()) || isPip().
            if (Constants.getInstance(getApplicationContext()).mainCount != 4 && Constants.getInstance(getApplicationContext()).isFreeEdit() || Constants.getInstance(getApplicationContext()).isPip()) {
                // Slot 0 is kept for the mode button, so without one placement still starts at
                // slot 1.
                if (physicalPosition == 0)
                    physicalPosition++;
                try {
                    // With several aspects to choose from, the first slot shows the current
                    // aspect's icon, for example icon_aspect_3_4_small for "3:4", or
                    // icon_aspect_3_4 when no small variant exists.
                    if (Constants.getInstance(getApplicationContext()).getAspects().size() > 1) {
                        try {
                            String[] splitedAspect = LogoPremium.CURRENT_ASPECT.split(":");
                            // getIdentifier returns 0 for a missing name, which triggers the
                            // fallback below.
                            int aspectID = getResources().getIdentifier("icon_aspect_" + splitedAspect[0] + "_" + splitedAspect[1] + "_small", "drawable", getPackageName());
                            if (aspectID == 0) {
                                aspectID = getResources().getIdentifier("icon_aspect_" + splitedAspect[0] + "_" + splitedAspect[1], "drawable", getPackageName());
                            }
                            numOfOptions++;
                            getImageViewByNumber(physicalPosition, true).setTag(Constants.formatResIDs.get(physicalPosition - 1).second);
                            getImageViewByNumber(physicalPosition, true).setImageResource(aspectID);
                            getImageViewByNumber(physicalPosition, true).setVisibility(View.VISIBLE);
                            physicalPosition++;
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    } else {
                        // With exactly one aspect, the aspect entry at that position is skipped
                        // because there is no choice to offer.
                        if (Constants.getInstance(getApplicationContext()).getAspects().size() == 1) {
                            if (Constants.formatResIDs.size() > 0 && Constants.formatResIDs.get(physicalPosition - 1).second == LogoPremium.ASPECT) {
                                physicalPosition++;
                            }
                        }
                    }

                    // Main slot p takes format entry p - 1 up to formatCount; for example, with
                    // formatCount 3 and physicalPosition 2, slots 2 and 3 get entries 1 and 2.
                    for (; physicalPosition <= Constants.getInstance(getApplicationContext()).formatCount; physicalPosition++) {
                        numOfOptions++;
                        getImageViewByNumber(physicalPosition, true).setImageResource(Constants.formatResIDs.get(physicalPosition - 1).first);
                        getImageViewByNumber(physicalPosition, true).setTag(Constants.formatResIDs.get(physicalPosition - 1).second);
                        getImageViewByNumber(physicalPosition, true).setVisibility(View.VISIBLE);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            } else {
                // A single FORMAT button stands for all format options; tapping it shows them in
                // the tool footer through populateFormat.
                numOfOptions++;
                getImageViewByNumber(physicalPosition, true).setImageResource((getResources().getIdentifier("icon_format", "drawable", getPackageName())));
                getImageViewByNumber(physicalPosition, true).setTag(LogoPremium.FORMAT);
                getImageViewByNumber(physicalPosition, true).setVisibility(View.VISIBLE);
                physicalPosition++;
            }
        } else {
            // With at most one format entry, the aspect button and format entries are placed the
            // same way as in the spread case.
            if (physicalPosition == 0)
                physicalPosition++;
            if (Constants.getInstance(getApplicationContext()).getAspects().size() > 1) {
                try {
                    String[] splitedAspect = LogoPremium.CURRENT_ASPECT.split(":");
                    int aspectID = getResources().getIdentifier("icon_aspect_" + splitedAspect[0] + "_" + splitedAspect[1] + "_small", "drawable", getPackageName());
                    if (aspectID == 0) {
                        aspectID = getResources().getIdentifier("icon_aspect_" + splitedAspect[0] + "_" + splitedAspect[1], "drawable", getPackageName());
                    }
                    numOfOptions++;
                    getImageViewByNumber(physicalPosition, true).setTag(Constants.formatResIDs.get(physicalPosition - 1).second);
                    getImageViewByNumber(physicalPosition, true).setImageResource(aspectID);
                    getImageViewByNumber(physicalPosition, true).setVisibility(View.VISIBLE);
                    physicalPosition++;
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            } else {
                if (Constants.getInstance(getApplicationContext()).getAspects().size() == 1) {
                    if (Constants.formatResIDs.size() > 0 && Constants.formatResIDs.get(physicalPosition - 1).second == LogoPremium.ASPECT) {
                        physicalPosition++;
                    }
                }
            }

            for (; physicalPosition <= Constants.getInstance(getApplicationContext()).formatCount; physicalPosition++) {
                numOfOptions++;
                getImageViewByNumber(physicalPosition, true).setImageResource(Constants.formatResIDs.get(physicalPosition - 1).first);
                getImageViewByNumber(physicalPosition, true).setTag(Constants.formatResIDs.get(physicalPosition - 1).second);
                getImageViewByNumber(physicalPosition, true).setVisibility(View.VISIBLE);
            }
        }

        int mainResOffset = 0;

        // mainResOffset is the offset into mainResIDs. Its first entry is skipped when isPhoto()
        // holds and either a photo or filter button was placed above or a mode button took slot 0.
        if (Constants.getInstance(getApplicationContext()).isPhoto() && !Constants.getInstance(getApplicationContext()).isBlender() && !Constants.getInstance(getApplicationContext()).isPip() && !Constants.getInstance(getApplicationContext()).isMirror() && !Constants.getInstance(getApplicationContext()).isSplash()) {
            // More than one photo option, or a single one outside single-photo mode, adds a PHOTO
            // button; with && binding tighter, this reads a || (b && c).
            if (Constants.getInstance(getApplicationContext()).photoCount > 1 || Constants.getInstance(getApplicationContext()).photoCount == 1 && !Constants.getInstance(getApplicationContext()).isSinglePhoto()) {
                numOfOptions++;
                getImageViewByNumber(physicalPosition, true).setImageResource((getResources().getIdentifier("icon_photo", "drawable", getPackageName())));
                getImageViewByNumber(physicalPosition, true).setTag(LogoPremium.PHOTO);
                getImageViewByNumber(physicalPosition, true).setVisibility(View.VISIBLE);
                physicalPosition++;
                mainResOffset++;
            } else if (Constants.getInstance(getApplicationContext()).photoCount == 1 && Constants.getInstance(getApplicationContext()).isSinglePhoto()) {
                // A single option in single-photo mode shows the filter button directly, and that
                // entry is skipped in mainResIDs.
                numOfOptions++;
                getImageViewByNumber(physicalPosition, true).setImageResource((getResources().getIdentifier("icon_filter", "drawable", getPackageName())));
                getImageViewByNumber(physicalPosition, true).setTag(LogoPremium.FILTER);
                getImageViewByNumber(physicalPosition, true).setVisibility(View.VISIBLE);
                physicalPosition++;
                mainResOffset++;
            }
        }
        if (Constants.getInstance(getApplicationContext()).isPhoto() && (Constants.getInstance(getApplicationContext()).isBlender() || Constants.getInstance(getApplicationContext()).isPip() || Constants.getInstance(getApplicationContext()).isMirror() || Constants.getInstance(getApplicationContext()).isSplash())) {
            mainResOffset++;
        }

        // Shown even if the loop below fails on its first entry.
        getImageViewByNumber(physicalPosition, true).setVisibility(View.VISIBLE);

        // Main entries follow the format buttons; an exception, such as a slot past 6 returning
        // null or an index past the list, is swallowed and that entry is neither shown nor
        // counted.
        for (int i = 0; i < Constants.getInstance(getApplicationContext()).mainCount; i++) {
            try {
                getImageViewByNumber(physicalPosition + i, true).setImageResource(Constants.mainResIDs.get(i + mainResOffset).first);
                getImageViewByNumber(physicalPosition + i, true).setTag(Constants.mainResIDs.get(i + mainResOffset).second);
                getImageViewByNumber(physicalPosition + i, true).setVisibility(View.VISIBLE);
                numOfOptions++;
            } catch (Exception ex) {
            }
        }
        // With weightSum equal to the number of visible options, buttons with weight 1 share the
        // footer width equally.
        mainMenuLayout.setWeightSum(numOfOptions);
    }

    /**
     * Registers the single listener for main mode changes; a later call replaces the earlier one.
     */
    public void setListener(EditorChanges listener) {
        editorChanges = listener;
    }

    /**
     * MainMenu type change
     *
     * @param mainType sent by integer value
     */
    public void changeMainType(int mainType) {
        // Forwards the type, so the listener sees -1 at startup and then each tag picked.
        if (editorChanges != null) {
            editorChanges.onCurrentMainTypeChange(mainType);
        }
    }

    /**
     * Shows format options in the tool footer and returns whether there were any; with one or no
     * format entry it returns false and leaves the tool footer cleared but visible.
     */
    public boolean populateFormat() {
        // Clears every tool slot and highlights the main option tagged FORMAT before the slots are
        // refilled.
        refreshAlloptions(LogoPremium.FORMAT);
        toolMenuLayout.setVisibility(View.VISIBLE);
        // Tool slot i takes format entry i - 1 for i from 1 to formatCount.
        if (Constants.formatResIDs.size() > 1) {
            this.previousMainType = MyEditActivity.currentMainType;
            // The aspect entry shows the icon of the current aspect instead of its stored icon.
            for (int i = 1; i <= Constants.getInstance(getApplicationContext()).formatCount; i++) {
                if (Constants.formatResIDs.get(i - 1).second == LogoPremium.ASPECT) {
                    // CURRENT_ASPECT must be "w:h" here; an empty string would leave splittedValue
                    // with one element.
                    String[] splittedValue = LogoPremium.CURRENT_ASPECT.split(":");

                    int iconId = getResources().getIdentifier("icon_aspect_" + splittedValue[0] + "_" + splittedValue[1] + "_small", "drawable", getPackageName());
                    if (iconId == 0) {
                        iconId = getResources().getIdentifier("icon_aspect_" + splittedValue[0] + "_" + splittedValue[1], "drawable", getPackageName());
                    }

                    getImageViewByNumber(i, false).setImageResource(iconId);
                } else {
                    getImageViewByNumber(i, false).setImageResource(Constants.formatResIDs.get(i - 1).first);
                }
                getImageViewByNumber(i, false).setTag(Constants.formatResIDs.get(i - 1).second);
                getImageViewByNumber(i, false).setVisibility(View.VISIBLE);
                getImageViewByNumber(i, false).setAlpha(1.0f);
            }
            return true;
        }
        return false;
    }

    /**
     * Shows the photo tools when a main option tagged PHOTO exists and returns true; otherwise
     * hides the tool menu and returns false. It always closes the text panel first.
     */
    public boolean populatePhotoFooter() {
        this.previousMainType = MyEditActivity.currentMainType;

        // closeEditText does nothing when the text panel is not open.
        closeEditText();
        toolMenuLayout.setVisibility(View.VISIBLE);

        // selectMainOptionByType highlights the PHOTO option and reports whether one exists.
        if (selectMainOptionByType(LogoPremium.PHOTO)) {
            for (int i = 1; i <= 6; i++) {
                getImageViewByNumber(i, false).setVisibility(View.GONE);
            }

            MyEditActivity.currentMainType = LogoPremium.PHOTO;
            changeMainType(MyEditActivity.currentMainType);

            toolMenuLayout.setWeightSum(6);

            int numOfChildren = Constants.getInstance(getApplicationContext()).photoCount;

            // With no photo selected yet, an ADD button is put in slot 1 and the photo entries
            // move one slot right: slot i takes entry i - 2.
            if (LogoPremium.NUM_OF_SELECTED_IMAGES == 0 && Constants.photoResIDs.get(0).second != LogoPremium.ADD) {
                getImageViewByNumber(1, false).setImageResource(getResources().getIdentifier("icon_add", "drawable", getPackageName()));
                getImageViewByNumber(1, false).setTag(LogoPremium.ADD);
                getImageViewByNumber(1, false).setVisibility(View.VISIBLE);

                int iterator = 1;
                numOfChildren++;
                MyEditActivity.isSticker = false;
                // Example: photoCount 5 gives numOfChildren 6, so slots 2 to 6 take entries 0 to
                // 4; with photoCount 6 the loop stops at 7, so the sixth entry is not shown.
                for (int i = iterator + 1; i <= numOfChildren; i++) {
                    if (i > 6)
                        break;
                    getImageViewByNumber(i, false).setImageResource(Constants.photoResIDs.get(i - 2).first);
                    getImageViewByNumber(i, false).setTag(Constants.photoResIDs.get(i - 2).second);
                    getImageViewByNumber(i, false).setVisibility(View.VISIBLE);
                }
            } else {
                MyEditActivity.isSticker = false;
                for (int i = 1; i <= numOfChildren; i++) {
                    getImageViewByNumber(i, false).setImageResource(Constants.photoResIDs.get(i - 1).first);
                    getImageViewByNumber(i, false).setTag(Constants.photoResIDs.get(i - 1).second);
                    getImageViewByNumber(i, false).setVisibility(View.VISIBLE);
                }
                // With one photo or none, the trash button is shown disabled, since the last photo
                // cannot be deleted.
                if (LogoPremium.NUM_OF_SELECTED_IMAGES <= 1) {

                    if (getImageViewByTypeInTag(LogoPremium.TRASH, false) != null)
                        getImageViewByTypeInTag(LogoPremium.TRASH, false).setImageResource((getResources().getIdentifier("icon_trash_disabled", "drawable", getPackageName())));
                }
            }
            return true;
        } else {
            for (int i = 1; i <= 6; i++) {
                getImageViewByNumber(i, false).setVisibility(View.GONE);
            }
            toolMenuLayout.setVisibility(View.INVISIBLE);
        }
        return false;
    }

    /**
     * Shows the sticker tools when a main option tagged STICKERS exists, after closing the text
     * panel; tool slot i takes sticker entry i - 1 with a cleared highlight.
     */
    public void populateStickerFooter() {
        this.previousMainType = MyEditActivity.currentMainType;

        closeEditText();
        clearSpecificLayout();
        toolMenuLayout.setVisibility(View.VISIBLE);
        // Without a STICKERS option the tool slots are hidden and the menu keeps its space.
        if (selectMainOptionByType(LogoPremium.STICKERS)) {
            MyEditActivity.currentMainType = LogoPremium.STICKERS;
            changeMainType(MyEditActivity.currentMainType);
            refreshAlloptions(MyEditActivity.currentMainType);
            toolMenuLayout.setWeightSum(6);
            isSticker = true;
            // Tool slots beyond the entry count stay hidden from refreshAlloptions.
            for (int i = 1; i <= Constants.stickersResIDs.size(); i++) {
                getImageViewByNumber(i, false).setImageResource(Constants.stickersResIDs.get(i - 1).first);
                getImageViewByNumber(i, false).setTag(Constants.stickersResIDs.get(i - 1).second);
                getImageViewByNumber(i, false).setVisibility(View.VISIBLE);
                getImageViewByNumber(i, false).setBackgroundColor(Color.TRANSPARENT);
            }
        } else {
            for (int i = 1; i <= 6; i++) {
                getImageViewByNumber(i, false).setVisibility(View.GONE);
            }
            toolMenuLayout.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Enters draw mode: the brush slot is highlighted, the draw tools are filled in, the clear,
     * undo and redo icons follow the path lists, and slot 2 shows the current draw color inside
     * the picker icon. currentMainType is not changed here.
     */
    public void populateDraw() {
        toolMenuLayout.setVisibility(View.VISIBLE);
        selectMainOptionByType(LogoPremium.DRAW);
        // Static draw flag; every main or tool click clears it first and only the draw paths set
        // it again.
        WorkArea.DRAW_MODE = true;
        workArea.setDraw();
        getImageViewByNumber(1, false).setBackgroundResource((getResources().getIdentifier("sub_footer_btn_selected", "drawable", getPackageName())));

        for (int i = 1; i <= Constants.drawResIDs.size(); i++) {
            getImageViewByNumber(i, false).setImageResource(Constants.drawResIDs.get(i - 1).first);
            getImageViewByNumber(i, false).setTag(Constants.drawResIDs.get(i - 1).second);
            getImageViewByNumber(i, false).setVisibility(View.VISIBLE);
        }

        int lastPosition = Constants.drawResIDs.size();
        // The last draw slot is the clear button; with nothing drawn or undone it shows the
        // disabled icon. The cast assumes tags are Integers.
        if ((int) getImageViewByNumber(lastPosition, false).getTag() == LogoPremium.CLEAR && workArea.undonePaths.size() == 0 && workArea.paths.size() == 0) {
            getImageViewByNumber(lastPosition, false).setImageResource((getResources().getIdentifier("icon_trash_disabled", "drawable", getPackageName())));
        }

        // Undo in slot 4 is enabled only with paths to undo and redo in slot 5 only with undone
        // paths.
        this.toolOption4.setImageResource(workArea.paths.size() == 0 ? (getResources().getIdentifier("icon_undo_button_disabled", "drawable", getPackageName())) : getResources().getIdentifier("icon_undo_button", "drawable", getPackageName()));
        this.toolOption5.setImageResource(workArea.undonePaths.size() == 0 ? (getResources().getIdentifier("icon_redo_button_disabled", "drawable", getPackageName())) : getResources().getIdentifier("icon_redo_button", "drawable", getPackageName()));

        // A 120 x 120 bitmap filled with the draw color is the source of the swatch.
        Bitmap pickColor = Bitmap.createBitmap(120, 120, Bitmap.Config.ARGB_8888);
        pickColor.eraseColor(LogoPremium.CURRENT_DRAW_COLOR);

        Bitmap mask = BitmapFactory.decodeResource(getResources(), getResources().getIdentifier("icon_pick_color_mask", "drawable", getPackageName()));

        Bitmap finish = Bitmap.createBitmap(mask.getWidth(), mask.getHeight(), Bitmap.Config.ARGB_4444);
        Canvas comboImage = new Canvas(finish);

        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);
        paint.setDither(false);

        Matrix matrix = new Matrix();
        comboImage.drawBitmap(mask, matrix, paint);

        matrix = new Matrix();
        matrix.postScale((float) mask.getWidth() / pickColor.getWidth(), (float) mask.getHeight() / pickColor.getHeight());
        // SRC_IN keeps the mask's alpha and takes the color, so the swatch takes the mask's shape
        // after being scaled to the mask's size.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        comboImage.drawBitmap(pickColor, matrix, paint);

        matrix = new Matrix();
        // DST_OVER draws the picker icon behind the swatch already on the canvas.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OVER));
        Bitmap lens = BitmapFactory.decodeResource(getResources(), getResources().getIdentifier("icon_pick_color", "drawable", getPackageName()));
        comboImage.drawBitmap(lens, matrix, paint);

        // The view gets a copy, so recycling the working bitmaps right after leaves the view with
        // a valid bitmap.
        getImageViewByNumber(2, false).setImageBitmap(finish.copy(finish.getConfig(), true));
        pickColor.recycle();
        mask.recycle();
        finish.recycle();
        lens.recycle();
    }

    /**
     * Shows the text tools when a main option tagged TEXT exists; the tool slots are filled from
     * stickersResIDs, the same list the sticker footer uses.
     */
    public void populateTextFooter() {
        this.previousMainType = MyEditActivity.currentMainType;

        toolMenuLayout.setVisibility(View.VISIBLE);
        clearSpecificLayout();
        if (selectMainOptionByType(LogoPremium.TEXT)) {

            MyEditActivity.currentMainType = LogoPremium.TEXT;
            changeMainType(MyEditActivity.currentMainType);

            refreshAlloptions(MyEditActivity.currentMainType);
            toolMenuLayout.setWeightSum(6);
            // As in the sticker footer, slot i takes entry i - 1 with its tag and a cleared
            // highlight.
            for (int i = 1; i <= Constants.stickersResIDs.size(); i++) {
                getImageViewByNumber(i, false).setImageResource(Constants.stickersResIDs.get(i - 1).first);
                getImageViewByNumber(i, false).setTag(Constants.stickersResIDs.get(i - 1).second);
                getImageViewByNumber(i, false).setVisibility(View.VISIBLE);
                getImageViewByNumber(i, false).setBackgroundColor(Color.TRANSPARENT);
            }
        }
    }

    //refresh all main options
    public void refreshAlloptions(int currentMainType) {
        // Clears every main highlight, hides the tool slots, resets their alpha and highlights the
        // main option whose tag equals the given type.
        for (int i = 0; i <= 6; i++) {
            getImageViewByNumber(i, true).setBackgroundColor(Color.TRANSPARENT);
            getImageViewByNumber(i, false).setVisibility(View.GONE);
            getImageViewByNumber(i, false).setAlpha(1.0f);
            // Main views without a tag are skipped, since the int cast would fail on null.
            if (getImageViewByNumber(i, true) != null && getImageViewByNumber(i, true).getTag() != null) {
                if (currentMainType == (int) getImageViewByNumber(i, true).getTag()) {
                    getImageViewByNumber(i, true).setBackgroundResource((getResources().getIdentifier("footer_btn_selected", "drawable", getPackageName())));
                }
            }

            // The tool slots get mainButtonClickListener again, the same listener initView set.
            getImageViewByNumber(i, false).setOnClickListener(mainButtonClickListener);
        }
    }

    /**
     * Opens the gallery for one more photo with request code 1, which onActivityResult handles.
     */
    public void openActivityToAddNewImage() {
        LogoPremium.WANT_TO_ADD_NEW_IMAGES = true;
        Intent intent = new Intent(this, GalleryActivity.class);
        intent.putExtra("startNewActivity", false);
        // Static limit read by the gallery; here it limits the pick to one image.
        MainGalleryActivity.CURRENT_MAX_SELECT = 1;
        startActivityForResult(intent, 1);
    }

    /**
     * After a text or sticker is removed, chooses which footer to show from the last image's type,
     * skipping a frame on top. Draw mode stays in draw; a type equal to actualType is left alone.
     * Any failure, such as an empty list, falls back to the photo-first chain.
     */
    public void checkWhatToSelect(int actualType) {
        try {
            //check what selected
            int type = workArea.images.get(workArea.getNumOfImages() - 1).resourceType;

            // A frame image is skipped by reading the image below it; if there is none, the
            // fallback runs.
            if (type == WorkArea.TYPE_FRAME) {
                try {
                    type = workArea.images.get(workArea.getNumOfImages() - 2).resourceType;
                } catch (Exception ex) {
                    ex.printStackTrace();
                    selectSpecificType();
                    return;
                }
            }

            // With this class's version returning false, the check never stops here.
            if (checkIfSpecificTypeIsSelect()) {
                return;
            }

            // Draw mode rebuilds the draw footer instead of switching type.
            if (MyEditActivity.currentMainType == LogoPremium.DRAW) {
                populateDraw();
                return;
            }

            // Example: after deleting the last text with a sticker below, the sticker is selected
            // and the sticker footer shown.
            if (type == WorkArea.TYPE_TEXT && actualType != WorkArea.TYPE_TEXT) {
                workArea.selectLastImageByType(WorkArea.TYPE_TEXT);
                populateTextFooter();
            } else if (type == WorkArea.TYPE_PHOTO && actualType != WorkArea.TYPE_PHOTO) {
                workArea.selectLastImageByType(WorkArea.TYPE_PHOTO);
                solveMissingStickersTextOrPhotos();
            } else if (type == WorkArea.TYPE_STICKER && actualType != WorkArea.TYPE_STICKER) {
                workArea.selectLastImageByType(WorkArea.TYPE_STICKER);
                populateStickerFooter();
            }
        } catch (Exception e) {
            e.printStackTrace();
            selectSpecificType();
        }
    }

    //select specific photo/sticker/text
    public void selectSpecificType() {
        solveMissingStickersTextOrPhotos();
    }

    /**
     * Opens the text panel for a new text: top buttons hidden, state reset through onNewText,
     * fullscreen left with resize mode so the window shrinks for the keyboard and onGlobalLayout
     * sees it, the field cleared and the blinking cursor started.
     */
    public void openKeyboardAndAllTextOptions() {
        changeVisibilityToUpperButtons(false);
        isKeyboardVisible = true;
        startFromEditText = false;
        cursorLookAtLastPlace = false;
        lastValueValid = false;
        onNewText();
        selectOnlyOneTextOption(textOption1);

        // Read before the tool menu is hidden, since a GONE view reports no height after the next
        // layout.
        toolMenuHeight = toolMenuLayout.getHeight();

        // The window must not be fullscreen for SOFT_INPUT_ADJUST_RESIZE to shrink it, and the
        // keyboard detector depends on that shrink.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        textManipulateLayout.setLayoutParams(textManipulateParams);
        textManipulateLayout.setVisibility(View.VISIBLE);
        mainMenuLayout.setVisibility(View.GONE);
        toolMenuLayout.setVisibility(View.GONE);
        hidenEdit.requestFocus();
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(hidenEdit, InputMethodManager.SHOW_IMPLICIT);

        // dontDrawText is true only while the field is cleared, and the watcher's render runs
        // during setText.
        LogoPremium.dontDrawText = true;
        hidenEdit.setText("");
        LogoPremium.dontDrawText = false;
        // Marks the next render as the start of a new text.
        WorkArea.isFirstText = true;
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        params.setMargins(0, 0, 0, 0);
        // The canvas area fills the parent so it resizes with the window while the keyboard is up.
        container.setLayoutParams(params);
        container.requestLayout();
        // The flag must be set before posting, or the runnable would return at once.
        isupdateTimerThreadRun = true;
        customHandler.postDelayed(updateTimerThread, 0);
    }

    /**
     * Hides the keyboard but keeps the text panel: the cursor is stopped, the text bar is placed
     * where the keyboard top was, the font and color pane fills the keyboard's height below it,
     * and the canvas gets a bottom margin of the same height. Example: keyboard top 1200 and bar
     * height 150 put the pane at 1350.
     */
    public void closeKeyboard() {
        if (isKeyboardVisible) {
            if (isupdateTimerThreadRun) {
                isupdateTimerThreadRun = false;
                customHandler.removeCallbacks(updateTimerThread);
                workArea.removeLastImageByType(WorkArea.TYPE_CURSOR);
            }
            // Measured by onGlobalLayout while the keyboard was visible.
            int keyboardPos = LogoPremium.CURRENT_KEYBOARD_TOP;

            // Absolute positions replace the layout's own rules; textManipulateParams keeps the
            // originals for reopening.
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(textManipulateLayout.getWidth(), LogoPremium.KEYBOARD_MAX);
            params.setMargins(0, textManipulateLayout.getHeight() + keyboardPos, 0, 0);
            textLayout.setLayoutParams(params);

            params = new RelativeLayout.LayoutParams(textManipulateLayout.getWidth(), textManipulateLayout.getHeight());
            params.setMargins(0, 0 + keyboardPos, 0, 0);
            textManipulateLayout.setLayoutParams(params);

            // The margin keeps the canvas above the pane that now occupies the keyboard's area.
            params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            params.setMargins(0, 0, 0, LogoPremium.KEYBOARD_MAX);
            container.setLayoutParams(params);
            container.requestLayout();

            textManipulateLayout.setVisibility(View.VISIBLE);
            textLayout.setVisibility(View.VISIBLE);

            mainMenuLayout.setVisibility(View.INVISIBLE);
            toolMenuLayout.setVisibility(View.INVISIBLE);

            // getCurrentFocus can return null when no view has focus.
            View view = this.getCurrentFocus();
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            isKeyboardVisible = false;
        }
    }

    /**
     * Leaves the text panel: fullscreen comes back, the canvas sits above the tool menu again, the
     * panels hide, the field is cleared, an empty last text is removed and the cursor stops. It
     * does nothing unless the panel is open.
     */
    public void closeEditText() {
        if (isTextOptionsUp) {
            changeVisibilityToUpperButtons(true);
            isTextOptionsUp = false;
            // Going back to fullscreen undoes the window change made when the keyboard opened.
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

            View view = this.getCurrentFocus();
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            if (view != null) {
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
            isKeyboardVisible = false;

            // Restores the rules that keep the canvas above the tool menu and aligned to the top
            // right.
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            params.addRule(RelativeLayout.ABOVE, R.id.toolMenuLayout);
            params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            container.setLayoutParams(params);
            container.requestLayout();
            textManipulateLayout.setVisibility(View.GONE);
            textLayout.setVisibility(View.GONE);
            mainMenuLayout.setVisibility(View.VISIBLE);
            toolMenuLayout.setVisibility(View.VISIBLE);
            // Clearing the field fires the watcher; dontDrawText is true during that render.
            LogoPremium.dontDrawText = true;
            hidenEdit.setText("");
            // A text left empty is removed and the text count is lowered to match.
            WorkArea.Img lastText = workArea.getLastImageByType(WorkArea.TYPE_TEXT);
            if (lastText != null) {
                if (((TextOptions) lastText.characteristic).text.equals("")) {
                    workArea.removeLastImageByType(WorkArea.TYPE_TEXT);
                    LogoPremium.NUM_OF_TEXT--;
                }
            }
            if (isupdateTimerThreadRun) {
                isupdateTimerThreadRun = false;
                customHandler.removeCallbacks(updateTimerThread);
                workArea.removeLastImageByType(WorkArea.TYPE_CURSOR);
            }
            LogoPremium.dontDrawText = false;
            WorkArea.isFirstText = true;
        }
    }

    /**
     * Resets everything for a new text: default outline color and width, full opacities, slider
     * positions and the flags that point the cursor at an existing text.
     */
    public void onNewText() {
        textNotAddedYet = true;

        changeVisibilityToUpperButtons(false);

        // Defaults are set before the sliders move, because moving them fires their listeners.
        LogoPremium.CURRENT_OUTLINE_COLOR = LogoPremium.DEFAULT_OUTLINE_COLOR;
        LogoPremium.CURRENT_OUTLINE_WIDTH = LogoPremium.DEFAULT_OUTLINE_WIDTH;
        CURRENT_OPACITY = 255;
        CURRENT_OUTLINE_OPACITY = 255;
        // textNotAddedYet is already true, so the listener only stores the opacity and does not
        // re-render the last text.
        opacitySeekBar.setProgress(255);

        // If the progress was not already 100, the listener sets CURRENT_OUTLINE_WIDTH to 100/50 =
        // 2, replacing the default width set above.
        outlineSeekBar.setProgress(100);

        startFromEditText = false;
        cursorLookAtLastPlace = false;
        WorkArea.isFirstText = true;
    }

    /**
     * Loads a selected text's settings into the shared defaults and the sliders and marks the text
     * as being edited; it does nothing unless the text panel is open. It assumes a text image
     * exists.
     */
    public void onTextSelected() {
        if (isTextOptionsUp) {
            WorkArea.Img lastText = workArea.getLastImageByType(WorkArea.TYPE_TEXT);
            TextOptions textOptions = (TextOptions) lastText.characteristic;
            LogoPremium.CURRENT_TEXT = textOptions.text;
            LogoPremium.CURRENT_FONT = textOptions.font;
            LogoPremium.CURRENT_TEXT_COLOR = textOptions.textColor;
            LogoPremium.CURRENT_OUTLINE_COLOR = textOptions.outlineColor;
            LogoPremium.CURRENT_OUTLINE_WIDTH = textOptions.outlineWidth;
            // The opacity slider shows the outline opacity or the fill opacity, depending on the
            // pane last opened.
            if (outlineSettings)
                opacitySeekBar.setProgress(textOptions.outlineOpacity);
            else
                opacitySeekBar.setProgress(textOptions.textOpacity);
            // Reverses the listener's division: width 3 gives progress 150.
            outlineSeekBar.setProgress((int) (textOptions.outlineWidth * 50.0f));

            // Setting the adapter again makes the grid bind its items anew.
            gridTextColor.setAdapter(gridAdapter);
            textFontAdapter.notifyDataSetInvalidated();
            textFontAdapter.notifyDataSetChanged();
            startFromEditText = true;
            cursorLookAtLastPlace = true;
            textNotAddedYet = false;
        }
    }

    /**
     * Opens the full-screen content dialog of the given type unless one is already up or the
     * activity is finishing. On close it refreshes the hook methods and, in the listed modes,
     * restores draw mode after the color picker; a reward request shows the watch prompt or the
     * no-ad notice.
     */
    public void openDialog(int type, boolean openGallery) {
        // isDialogUp is shared and set here, so a second tap cannot stack dialogs.
        if (LogoPremium.isDialogUp == false) {
            if (!this.isFinishing()) {
                LogoPremium.isDialogUp = true;
                // The dialog gets this activity both as context and as editor, plus the type and
                // whether it starts in the gallery tab.
                dialog = new CustomDialogActivity(this, this, type, openGallery, new CustomDialogActivity.DialogInterface() {
                    @Override
                    public boolean onDismiss() {
                        refreshColorSplashIfExist(null);
                        if (currentImage != null && currentImage.getTag() != null)
                            refreshPipIfExist((int) currentImage.getTag());

                        // Closing the draw color dialog puts draw mode back and highlights the
                        // brush or the eraser, whichever is active.
                        if (Constants.getInstance(getApplicationContext()).isFreeEdit() || Constants.getInstance(getApplicationContext()).isSplash() || Constants.getInstance(getApplicationContext()).isBlender() || Constants.getInstance(getApplicationContext()).isMirror() || Constants.getInstance(getApplicationContext()).isBackgroundEraser() || Constants.getInstance(getApplicationContext()).isCollage()) {
                            if (currentImage != null && currentImage.getTag() != null) {
                                if ((int) currentImage.getTag() == LogoPremium.DRAW_COLOR) {
                                    WorkArea.DRAW_MODE = true;
                                    if (!workArea.eraser) {
                                        getImageViewByNumber(3, false).setBackgroundColor(Color.TRANSPARENT);
                                        getImageViewByNumber(1, false).setBackgroundResource((getResources().getIdentifier("sub_footer_btn_selected", "drawable", getPackageName())));
                                    } else {
                                        getImageViewByNumber(1, false).setBackgroundColor(Color.TRANSPARENT);
                                        getImageViewByNumber(3, false).setBackgroundResource((getResources().getIdentifier("sub_footer_btn_selected", "drawable", getPackageName())));
                                    }
                                }
                            }
                        }
                        return false;
                    }

                    // Remembers the type so the reward callbacks unlock the right content, then
                    // shows the prompt that fits whether a video is ready.
                    @Override
                    public void openReward(int videoId) {
                        rewardedType = videoId;
                        if (!WebelinxAdManager.getInstance().hasRewardVideo()) {
                            showRewardDialog(false);
                        } else {
                            showRewardDialog(true);
                        }
                    }
                });
                dialog.show();
                // Dialogs can bring the system bars back, so they are dimmed again when it closes.
                dialog.setOnDismissListener(dialogInterface -> {
                    darkSoftKey();
                });
                // Window size and fullscreen flag are set after show, when the dialog window
                // exists.
                dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
                dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                        WindowManager.LayoutParams.FLAG_FULLSCREEN);
                darkSoftKey();
            }

        }
    }

    /**
     * Shows one of two popups inside the open dialog: yes/no when a video is loaded, an OK notice
     * otherwise. All buttons share one listener that dispatches by id.
     */
    private void showRewardDialog(boolean isLoaded) {
        View.OnClickListener rewardListener = rewardedBtnListner();
        if (isLoaded) {
            View yesNo = dialog.findViewById(R.id.watch_ad_popup);
            yesNo.setVisibility(View.VISIBLE);
            dialog.findViewById(R.id.btn_yes_ad_popup).setOnClickListener(rewardListener);
            dialog.findViewById(R.id.btn_no_ad_popup).setOnClickListener(rewardListener);
        } else {
            View ok = dialog.findViewById(R.id.no_ad_popup);
            ok.setVisibility(View.VISIBLE);
            dialog.findViewById(R.id.btn_ok_ad_popup).setOnClickListener(rewardListener);
        }
    }

    /**
     * "Yes" hides the prompt and starts the video; the grant then arrives through the reward
     * callbacks, which use rewardedType.
     */
    private View.OnClickListener rewardedBtnListner() {
        return view -> {
            switch (view.getId()) {
                case R.id.btn_no_ad_popup:
                    dialog.findViewById(R.id.watch_ad_popup).setVisibility(View.GONE);
                    break;
                case R.id.btn_ok_ad_popup:
                    dialog.findViewById(R.id.no_ad_popup).setVisibility(View.GONE);
                    break;
                // The ids are constant in this module, so they can be switch labels.
                case R.id.btn_yes_ad_popup:
                    dialog.findViewById(R.id.watch_ad_popup).setVisibility(View.GONE);
                    WebelinxAdManager.getInstance().showRewardVideo();
                    break;
            }
        };
    }

    /**
     * GONE rather than INVISIBLE, so the back and finish buttons give up their space while text is
     * edited.
     */
    public void changeVisibilityToUpperButtons(boolean makeVisible) {
        int visibilityState = View.GONE;
        if (makeVisible) {
            visibilityState = View.VISIBLE;
        }
        buttonBack.setVisibility(visibilityState);
        buttonFinish.setVisibility(visibilityState);
    }

    /**
     * Only request code 1 from openActivityToAddNewImage is handled. On success the new photo is
     * loaded into the work area, the tool slots are rebuilt through the photo-first chain and the
     * last photo is selected.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The add flag is cleared whether the pick succeeded or was cancelled.
        if (requestCode == 1) {
            LogoPremium.WANT_TO_ADD_NEW_IMAGES = false;
            if (resultCode == RESULT_OK) {
                String[] pickedPaths = data.getStringArrayExtra("all_path");
                ArrayList<String> addList = new ArrayList<>();
                // In single-photo mode the new photo replaces the last image; otherwise the photo
                // count grows by one.
                if (Constants.getInstance(getApplicationContext()).isSinglePhoto() && !Constants.getInstance(getApplicationContext()).isFaceSwap()) {
                    workArea.removeLastImage();
                } else {
                    LogoPremium.NUM_OF_SELECTED_IMAGES++;
                }
                startAnimationForProgress();

                Collections.addAll(addList, pickedPaths);
                // A null order passes no grid for placement, unlike the first load.
                workArea.init(addList, null);
                workArea.loadImages(null);
                workArea.invalidate();
                // The tool slots are hidden before the footer is rebuilt so no old buttons remain.
                for (int i = 1; i <= 6; i++) {
                    getImageViewByNumber(i, false).setVisibility(View.GONE);
                }
                solveMissingStickersTextOrPhotos();

                workArea.selectLastImageByType(WorkArea.TYPE_PHOTO);
            }
        }
    }

    /**
     * Resizes centerContainer to fit the "w:h" ratio inside container, moves existing images so
     * they keep their offset from the center, rebuilds frames for the new ratio and stores the
     * ratio. Null or empty input changes nothing.
     */
    public void setAspectRatio(String ratio) {
        if (ratio == null)
            return;
        if (ratio.equals(""))
            return;
        // Values must be integers such as "16:9"; anything else makes parseInt throw.
        String[] values = ratio.split(":");
        int w = container.getWidth();
        int h = container.getHeight();
        int x = Integer.parseInt(values[0]);
        int y = Integer.parseInt(values[1]);
        float newX = 0;
        float newY = 0;
        float newScaleX = 1;
        float newScaleY = 1;
        // Both branches of the ternary read the current width and height, the size before this
        // resize takes effect.
        float oldWidth = MyEditActivity.firstIn ? centerContainer.getWidth() : centerContainer.getWidth();
        float oldHeight = MyEditActivity.firstIn ? centerContainer.getHeight() : centerContainer.getHeight();
        // Landscape fills the width: 16:9 in a 1080 px container gives 1080 x 607.
        if (x > y) {//landscape
            centerContainer.getLayoutParams().width = w;

            centerContainer.getLayoutParams().height = y * w / x;
        } else if (x < y) {
            // shrink the height until the width fits into the container
            float factor = 1.0f;
            // x * h / y is integer arithmetic before the factor. Portrait starts at full height
            // and shrinks by 5% steps until the width fits: 3:4 in a 900 x 1300 container tries
            // 975, then 926, then about 877, giving roughly 877 x 1170.
            float fittedWidth = x * h / y * factor;
            // The loop ends once fittedWidth is no wider than the container.
            while (fittedWidth > w) {
                factor = (float) (factor - 0.05);
                fittedWidth = x * h / y * factor;
            }
            centerContainer.getLayoutParams().height = (int) (h * factor);
            centerContainer.getLayoutParams().width = (int) fittedWidth;
        } else {
            // A square ratio uses the container width for both sides.
            ViewGroup.LayoutParams layoutParams = centerContainer.getLayoutParams();
            centerContainer.getLayoutParams().width = w;
            layoutParams.height = w;
        }
        // Hook called after the new size is set and before requestLayout.
        changesInAspectRatio();
        centerContainer.requestLayout();

        // Images are moved only when some exist and the ratio really changes.
        if (workArea.getNumOfImages() > 0) {
            if (!ratio.equals(LogoPremium.CURRENT_ASPECT)) {
                // changeAspect is true only while images are rebuilt and moved here.
                LogoPremium.changeAspect = true;

                // A copy of the list: addFrame below moves images within it.
                for (WorkArea.Img img : new ArrayList<>(workArea.images)) {
                    if (img.resourceType == WorkArea.TYPE_FRAME) {
                        Frame oldFrame = (Frame) img.characteristic;
                        // The frame drawable for the new ratio is named prefix + W_H + "_" +
                        // getRedniBroj(); getIdentifier returns 0 when no such drawable exists.
                        String drawableName = oldFrame.getPrefix() + ratio.split(":")[0] + "_" + ratio.split(":")[1] + "_" + oldFrame.getRedniBroj();
                        int drawableId = getResources().getIdentifier(drawableName, "drawable", getPackageName());

                        Frame newFrame = new Frame(drawableId, drawableName, oldFrame.getPrefix(), ratio, oldFrame.getRedniBroj(), oldFrame.isPattern(), oldFrame.getColor(), oldFrame.getTextureResource());
                        newFrame.setFrameWidth(centerContainer.getLayoutParams().width);
                        newFrame.setFrameHeight(centerContainer.getLayoutParams().height);

                        // The new frame takes the new pixel size; the replaced frame remains in
                        // the copied list being iterated.
                        workArea.addFrame(newFrame);
                        String frameName = oldFrame.getPrefix() + oldFrame.getRedniBroj();
                        LogoPremium.CURRENT_FRAME_RESOURCE = getResources().getIdentifier("icon_" + frameName, "drawable", getPackageName());
                    } else {
                        // Offsets from the old center are kept: with old width 1080 and new 956,
                        // an image centered at 700 moves to 478 + 160 = 638.
                        newX = centerContainer.getLayoutParams().width / 2 - (oldWidth / 2 - img.getCenterX());
                        newY = centerContainer.getLayoutParams().height / 2 - (oldHeight / 2 - img.getCenterY());
                        newScaleX = img.getScaleX();
                        newScaleY = img.getScaleY();
                        img.setPos(newX, newY, newScaleX, newScaleY, img.getAngle());
                    }
                }
                LogoPremium.changeAspect = false;
            }
        }
        workArea.invalidate();
        // Stored before the extra requestLayout and also written to "AspectKey", so the next start
        // uses it.
        LogoPremium.CURRENT_ASPECT = ratio;
        // During first setup onWindowFocusChanged requests layout itself after loading images.
        if (!MyEditActivity.firstIn)
            centerContainer.requestLayout();

        PreferencesManager.getInstance(getApplicationContext()).setStringValue("AspectKey", ratio);
    }

    /**
     * Clears the work area, resets LogoPremium's shared values, recycles the cursor and destroys
     * the banner AdView. The cast assumes the holder's first child is an AdView.
     */
    @Override
    protected void onDestroy() {
        LogoPremium.isStartedFromEditor = false;
        if (workArea != null)
            workArea.clearWorkArea();
        // Resets the shared defaults so the next editor starts clean.
        LogoPremium.resetToDefaults();
        if (cursor != null) {
            cursor.recycle();
            cursor = null;
        }
        // Only a holder with a child has a banner to destroy.
        if (BannerHolder != null && BannerHolder.getChildCount() > 0) {
            AdView adView = (AdView) BannerHolder.getChildAt(0);
            adView.destroy();
        }
        super.onDestroy();
    }

    /**
     * Stops the blink loop but keeps the run flag, so onResume knows to restart it.
     */
    @Override
    public void onPause() {
        // removeCallbacks drops queued runs; the flag stays true.
        if (isupdateTimerThreadRun) {
            customHandler.removeCallbacks(updateTimerThread);
        }
        super.onPause();
        WebelinxAdManager.inApp = false;
    }

    /**
     * Back closes the text panel when it is open. Otherwise it asks before leaving, and once
     * confirmed, or while a dialog is up, it shows the back interstitial or finishes when none is
     * shown.
     */
    @Override
    public void onBackPressed() {
        // Closing is allowed explicitly because back, not the keyboard detector, closes the panel
        // here.
        if (isTextOptionsUp) {
            permissionToCloseTextOptions = true;
            closeEditText();
            if (workArea.selectLastImageByType(WorkArea.TYPE_TEXT) == null)
                checkWhatToSelect(WorkArea.TYPE_TEXT);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            params.setMargins(0, 0, 0, 0);
            toolMenuLayout.setVisibility(View.VISIBLE);
            params.addRule(RelativeLayout.ABOVE, R.id.toolMenuLayout);
            params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            container.setLayoutParams(params);
            container.requestLayout();
        } else {
            // With a dialog up, back skips the confirmation.
            if (!LogoPremium.isDialogUp) {
                // backClicked is set by the confirmation's positive button, which calls this
                // method again.
                if (backClicked) {
                    if (WebelinxAdManager.getInstance() != null) {
                        if (!WebelinxAdManager.getInstance().showAd(getString(R.string.Back)))
                            finish();
                    }
                } else {
                    // Meaning 0 makes the positive button clear the editor and come back here.
                    yesNoChooseMeaning = 0;
                    new AlertDialog.Builder(this)
                            .setMessage(getString(R.string.GoBackFromEditorMessage))
                            .setPositiveButton(getString(R.string.GoBackFromEditorYes), dialogClickListener)
                            .setNegativeButton(getString(R.string.GoBackFromEditorNo), dialogClickListener).show();
                }
            } else {
                // When showAd reports that an ad is shown, onInterstitialClose finishes the editor
                // after it closes.
                if (WebelinxAdManager.getInstance() != null) {
                    if (!WebelinxAdManager.getInstance().showAd(getString(R.string.Back)))
                        finish();
                }
            }
        }
    }

    /**
     * Runs the same permission check as onCreate, restarts the blink loop, re-registers for ad
     * callbacks, finds a banner holder if initView did not, and clears SAVE.
     */
    @Override
    public void onResume() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            finish();
            return;
        }

        // The blink restarts after 500 ms if it was running when the activity paused.
        if (isupdateTimerThreadRun) {
            customHandler.postDelayed(updateTimerThread, 500);
        }
        if (centerContainer != null)
            centerContainer.requestLayout();

        WebelinxAdManager.inApp = true;
        if (WebelinxAdManager.getInstance() != null) {
            WebelinxAdManager.getInstance().setAdManagerListener(this);
        }

        // Falls back to a second holder id when R.id.adView was not found in initView.
        if (BannerHolder == null) {
            BannerHolder = (RelativeLayout) findViewById(R.id.adsdkContent);
            BannerHolder.removeAllViews();
            if (WebelinxAdManager.getInstance() != null)
                BannerHolder.addView(WebelinxAdManager.getInstance().getBanner(this));
        }
        // Returning from the finish screen clears the capture flag.
        SAVE = false;
        super.onResume();
    }

    /**
     * Picks a tool footer in a fixed order: photos first; then, in a four-option menu, format;
     * then stickers, text or draw, whichever the configuration enables first.
     */
    public void solveMissingStickersTextOrPhotos() {
        boolean opened = populatePhotoFooter();
        // populateFormat runs only when the photo footer did not open and the menu has four
        // options, because && stops at the first false operand.
        if (!opened && Constants.getInstance(getApplicationContext()).mainCount == 4 && !populateFormat()) {
            if (Constants.getInstance(getApplicationContext()).isStickers()) {
                populateStickerFooter();
            } else if (Constants.getInstance(getApplicationContext()).isText()) {
                populateTextFooter();
            } else if (Constants.getInstance(getApplicationContext()).isDraw()) {
                populateDraw();
            }
        }
    }

    /**
     * Re-renders the selected photo with a GPUImage filter: the input is always the unfiltered
     * original in nativeBitmap, with the photo's flips reapplied, and the filtered copy replaces
     * the selected image with its path, flips and filter position. Anything other than a selected
     * photo is ignored.
     */
    public void setImageWithFilter(Context context, GPUImageFilter filter, int filterPosition) {
        if (workArea.isImageSelected()) {
            if (workArea.getSelectedImage() != null && workArea.getSelectedImage().resourceType == WorkArea.TYPE_PHOTO) {
                WorkArea.Img selected = workArea.getSelectedImage();

                Bitmap filterInput;
                // The first filter stores a copy of b as the original, so a second filter starts
                // from the same unfiltered pixels rather than stacking.
                if (selected.nativeBitmap == null) {
                    filterInput = selected.b.copy(selected.b.getConfig(), true);

                    selected.nativeBitmap = selected.b.copy(selected.b.getConfig(), true);
                } else {
                    filterInput = selected.nativeBitmap.copy(selected.nativeBitmap.getConfig(), true);
                }

                Matrix matrix = new Matrix();

                boolean flipX = false;
                boolean flipY = false;

                // The original is kept unflipped, so each flip is applied to the filter input
                // again.
                if (selected.isFlipX()) {
                    flipX = true;
                    matrix.preScale(-1.0f, 1.0f);
                    filterInput = Bitmap.createBitmap(filterInput, 0, 0, filterInput.getWidth(), filterInput.getHeight(), matrix, true);
                }

                if (selected.isFlipY()) {
                    flipY = true;
                    matrix = new Matrix();
                    matrix.preScale(1.0f, -1.0f);
                    filterInput = Bitmap.createBitmap(filterInput, 0, 0, filterInput.getWidth(), filterInput.getHeight(), matrix, true);
                }

                String pathName = selected.path;
                Object characteristic = selected.characteristic;
                WorkArea.lookAtLastValues = true;

                // The filter runs off screen on a GL surface view that is not attached to the
                // layout.
                GPUImage gpuImage = new GPUImage(context);
                gpuImage.setGLSurfaceView(new GPUImageGLSurfaceView(context));
                gpuImage.setImage(filterInput);
                gpuImage.setFilter(filter);
                gpuImage.getBitmapWithFilterApplied();
                LogoPremium.NUM_OF_SELECTED_IMAGES--;
                workArea.addImage(gpuImage.getBitmapWithFilterApplied(), WorkArea.TYPE_PHOTO, pathName);

                // The new image keeps its own copy of the original for the next filter.
                if (selected.nativeBitmap != null)
                    workArea.getImage(workArea.getNumOfImages() - 1).nativeBitmap = selected.nativeBitmap.copy(selected.nativeBitmap.getConfig(), true);
                workArea.getImage(workArea.getNumOfImages() - 1).path = pathName;
                workArea.getImage(workArea.getNumOfImages() - 1).flipX = flipX;
                workArea.getImage(workArea.getNumOfImages() - 1).flipY = flipY;
                // filterPosition records which filter is applied, and the duplicate action copies
                // it.
                workArea.getImage(workArea.getNumOfImages() - 1).filterPosition = filterPosition;
                if (Constants.getInstance(getApplicationContext()).isFaceSwap())
                    workArea.getImage(workArea.getNumOfImages() - 1).characteristic = characteristic;

                workArea.removeSelected();

                LogoPremium.NUM_OF_SELECTED_IMAGES++;
                workArea.invalidate();

                filterInput.recycle();

            }
        }
    }

    /**
     * Adds a sticker, selects it and enables the trash button since there is now something to
     * delete.
     */
    public void addSticker(Bitmap sticker, String pathName) {
        // lookAtLastValues is false before addImage here, unlike the replace and filter paths,
        // which set it true.
        WorkArea.lookAtLastValues = false;

        workArea.addImage(sticker, WorkArea.TYPE_STICKER, pathName);
        workArea.selectLastImageByType(WorkArea.TYPE_STICKER);

        if (getImageViewByTypeInTag(LogoPremium.TRASH, false) != null) {
            getImageViewByTypeInTag(LogoPremium.TRASH, false).setImageResource((getResources().getIdentifier("icon_trash", "drawable", getPackageName())));
        }
    }

    //***ALL LISTENERS----------------------------------------------***//

    Button.OnClickListener buttonClickListener = new Button.OnClickListener() {
        // Back asks for confirmation every time; finish renders the canvas and opens the finish
        // screen.
        @Override
        public void onClick(View v) {
            // The top back button always shows the confirmation, even after backClicked is set.
            if (v.getId() == R.id.buttonBack) {
                yesNoChooseMeaning = 0;
                new AlertDialog.Builder(MyEditActivity.this)
                        .setMessage(getString(R.string.GoBackFromEditorMessage))
                        .setPositiveButton(getString(R.string.GoBackFromEditorYes), dialogClickListener)
                        .setNegativeButton(getString(R.string.GoBackFromEditorNo), dialogClickListener).show();
            } else {
                if (v.getId() == R.id.buttonFinish) {
                    // In background-eraser mode with an unchanged background, selections 2 and 3
                    // have their background resource removed so the capture does not include it.
                    if (Constants.getInstance(getApplicationContext()).isBackgroundEraser() && !isBackgroundChanged) {
                        if (EraserController.CURRENT_BGD_SELECTED == 2 || EraserController.CURRENT_BGD_SELECTED == 3) {
                            centerContainer.setBackgroundResource(0);
                        }
                    }
                    // Marks that a save is in progress before the capture; onResume clears it.
                    SAVE = true;
                    Bitmap outputBitmap = loadBitmapFromView(centerContainer);
                    if (outputBitmap != null) {
                        // A previous result is recycled before the new copy replaces it; the
                        // captured bitmap is recycled once copied.
                        if (LogoPremium.finishBitmap != null) {
                            LogoPremium.finishBitmap.recycle();
                            LogoPremium.finishBitmap = null;
                        }
                        LogoPremium.finishBitmap = outputBitmap.copy(outputBitmap.getConfig(), true);
                        outputBitmap.recycle();
                        outputBitmap = null;
                    }
                    Intent intent = new Intent(MyEditActivity.this, MyFinishActivity.class);
                    // The finish screen gets a static reference to this editor before it starts.
                    MyFinishActivity.setEditor(MyEditActivity.this);
                    startActivity(intent);
                }
            }
        }
    };

    View.OnClickListener mainButtonClickListener = new View.OnClickListener() {
        // Main options carry tags -2 to 5 and switch the mode; tool options carry other tags and
        // act on the current mode or the selected image. Every click first leaves draw mode and
        // clears the brush and eraser highlights.
        @Override
        public void onClick(View v) {
            // Each footer tap counts toward the rate prompt.
            checkCount();
            previousMainType = currentMainType;
            // findViewById with v's own id returns a view; the tag must be an integer value, as
            // parseInt reads it from the string form.
            ImageView clicked = (ImageView) findViewById(v.getId());
            int tag = Integer.parseInt(clicked.getTag().toString());
            // Draw mode and the brush and eraser highlights are cleared on every click; the draw
            // branches set them again.
            WorkArea.DRAW_MODE = false;
            getImageViewByNumber(1, false).setBackgroundColor(Color.TRANSPARENT);
            getImageViewByNumber(3, false).setBackgroundColor(Color.TRANSPARENT);
            // Main tags switch the mode, refill the tool footer and remember the tag as
            // currentMainType.
            if (tag >= -2 && tag <= 5) {
                // main menu option
                refreshAlloptions(tag);
                visibilityToGone();
                toolMenuLayout.setWeightSum(6);
                clicked.setBackgroundResource(getResources().getIdentifier("footer_btn_selected", "drawable", getPackageName()));
                currentMainType = tag;
                changeMainType(currentMainType);
                if (tag == LogoPremium.FORMAT) {
                    populateFormat();
                } else if (tag == LogoPremium.PHOTO) {
                    // A second tap on PHOTO opens the gallery in multi-photo mode while under the
                    // photo limit.
                    if (previousMainType == currentMainType && !Constants.getInstance(getApplication()).isSinglePhoto() && LogoPremium.NUM_OF_SELECTED_IMAGES < LogoPremium.MAX_PHOTOS)
                        openActivityToAddNewImage();
                    populatePhotoFooter();
                    workArea.selectLastImageByType(WorkArea.TYPE_PHOTO);
                } else if (tag == LogoPremium.STICKERS) {
                    toolMenuLayout.setVisibility(View.VISIBLE);
                    isSticker = true;
                    for (int i = 1; i <= Constants.stickersResIDs.size(); i++) {
                        getImageViewByNumber(i, false).setImageResource(Constants.stickersResIDs.get(i - 1).first);
                        getImageViewByNumber(i, false).setTag(Constants.stickersResIDs.get(i - 1).second);
                        getImageViewByNumber(i, false).setVisibility(View.VISIBLE);
                    }
                    // The sticker dialog opens when there are no stickers yet or on a second tap;
                    // at the limit a toast shows instead; a first tap with stickers present only
                    // shows the tools.
                    if (LogoPremium.NUM_OF_STICKERS != 0 && previousMainType != currentMainType || LogoPremium.NUM_OF_STICKERS >= LogoPremium.MAX_PHOTOS) {
                        if (LogoPremium.NUM_OF_STICKERS >= LogoPremium.MAX_PHOTOS)
                            Toast.makeText(getApplicationContext(), getString(R.string.TooManyStickersMessage), Toast.LENGTH_SHORT).show();
                    } else {
                        openDialog(LogoPremium.ADD, false);
                    }
                    workArea.selectLastImageByType(WorkArea.TYPE_STICKER);
                } else if (tag == LogoPremium.TEXT) {
                    for (int i = 1; i <= Constants.stickersResIDs.size(); i++) {
                        getImageViewByNumber(i, false).setImageResource(Constants.stickersResIDs.get(i - 1).first);
                        getImageViewByNumber(i, false).setTag(Constants.stickersResIDs.get(i - 1).second);
                        getImageViewByNumber(i, false).setVisibility(View.VISIBLE);
                    }
                    // The keyboard opens for a first text or on a second tap, under the text
                    // limit.
                    if ((LogoPremium.NUM_OF_TEXT == 0 || previousMainType == currentMainType) && LogoPremium.NUM_OF_TEXT < LogoPremium.MAX_PHOTOS)
                        openKeyboardAndAllTextOptions();
                    workArea.selectLastImageByType(WorkArea.TYPE_TEXT);
                } else if (tag == LogoPremium.DRAW) {
                    // Same steps as populateDraw, except that the main highlight was already set
                    // above.
                    toolMenuLayout.setVisibility(View.VISIBLE);
                    WorkArea.DRAW_MODE = true;
                    workArea.setDraw();
                    getImageViewByNumber(1, false).setBackgroundResource((getResources().getIdentifier("sub_footer_btn_selected", "drawable", getPackageName())));

                    for (int i = 1; i <= Constants.drawResIDs.size(); i++) {
                        getImageViewByNumber(i, false).setImageResource(Constants.drawResIDs.get(i - 1).first);
                        getImageViewByNumber(i, false).setTag(Constants.drawResIDs.get(i - 1).second);
                        getImageViewByNumber(i, false).setVisibility(View.VISIBLE);
                    }

                    int lastPosition = Constants.drawResIDs.size();
                    if ((int) getImageViewByNumber(lastPosition, false).getTag() == LogoPremium.CLEAR && workArea.undonePaths.size() == 0 && workArea.paths.size() == 0) {
                        getImageViewByNumber(lastPosition, false).setImageResource((getResources().getIdentifier("icon_trash_disabled", "drawable", getPackageName())));
                    }

                    toolOption4.setImageResource(workArea.paths.size() == 0 ? (getResources().getIdentifier("icon_undo_button_disabled", "drawable", getPackageName())) : getResources().getIdentifier("icon_undo_button", "drawable", getPackageName()));
                    toolOption5.setImageResource(workArea.undonePaths.size() == 0 ? (getResources().getIdentifier("icon_redo_button_disabled", "drawable", getPackageName())) : getResources().getIdentifier("icon_redo_button", "drawable", getPackageName()));

                    // Same swatch construction as populateDraw: mask, color kept inside it with
                    // SRC_IN, then picker icon behind with DST_OVER.
                    Bitmap pickColor = Bitmap.createBitmap(120, 120, Bitmap.Config.ARGB_8888);
                    pickColor.eraseColor(LogoPremium.CURRENT_DRAW_COLOR);

                    Bitmap mask = BitmapFactory.decodeResource(getResources(), getResources().getIdentifier("icon_pick_color_mask", "drawable", getPackageName()));

                    Bitmap finish = Bitmap.createBitmap(mask.getWidth(), mask.getHeight(), Bitmap.Config.ARGB_4444);
                    Canvas comboImage = new Canvas(finish);

                    Paint paint = new Paint();
                    paint.setAntiAlias(true);
                    paint.setFilterBitmap(true);
                    paint.setDither(false);

                    Matrix matrix = new Matrix();
                    comboImage.drawBitmap(mask, matrix, paint);

                    matrix = new Matrix();
                    matrix.postScale((float) mask.getWidth() / pickColor.getWidth(), (float) mask.getHeight() / pickColor.getHeight());
                    paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
                    comboImage.drawBitmap(pickColor, matrix, paint);

                    matrix = new Matrix();
                    paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OVER));
                    Bitmap lens = BitmapFactory.decodeResource(getResources(), getResources().getIdentifier("icon_pick_color", "drawable", getPackageName()));
                    comboImage.drawBitmap(lens, matrix, paint);

                    getImageViewByNumber(2, false).setImageBitmap(finish.copy(finish.getConfig(), true));
                    pickColor.recycle();
                    mask.recycle();
                    finish.recycle();
                    lens.recycle();
                }
            } else {
                // tool menu option
                currentImage = (ImageView) findViewById(v.getId());
                // The tag is read again from the tool view; both reads refer to the same view.
                tag = Integer.parseInt(currentImage.getTag().toString());
                // Aspect, frame and sticker choices open their dialog directly.
                if (tag == LogoPremium.ASPECT || tag == LogoPremium.FRAME || tag == LogoPremium.STICKERS) {
                    openDialog(tag, false);
                } else if (tag == LogoPremium.BACKGROUND) {
                    // With the colour and texture tabs.
                    openDialog(tag, true);
                } else if (tag == LogoPremium.FILTER) {
                    // Blender and pip modes filter their own content, so the dialog opens without
                    // a selected photo.
                    if (Constants.getInstance(getApplicationContext()).isBlender()) {
                        openDialog(tag, false);
                    } else if (Constants.getInstance(getApplicationContext()).isPip()) {
                        openDialog(tag, false);
                    } else if (workArea.isImageSelected()) {
                        // Filters apply only to photos; in face-swap mode the swapped image is
                        // flagged before the dialog opens.
                        if (workArea.getSelectedImage().resourceType == WorkArea.TYPE_PHOTO) {
                            if (Constants.getInstance(getApplicationContext()).isFaceSwap() && (Integer) workArea.getSelectedImage().characteristic == LogoPremium.FACE_SWAP_IMG)
                                LogoPremium.IS_IMG_FROM_SWAP = true;
                            openDialog(tag, false);
                        }
                    } else {
                        // With nothing selected, the last photo is selected first; if there is
                        // none, the resulting exception is printed and no dialog opens.
                        try {
                            workArea.selectLastImageByType(WorkArea.TYPE_PHOTO);
                            if (workArea.getSelectedImage().resourceType == WorkArea.TYPE_PHOTO) {
                                if (Constants.getInstance(getApplicationContext()).isFaceSwap() && (Integer) workArea.getSelectedImage().characteristic == LogoPremium.FACE_SWAP_IMG)
                                    LogoPremium.IS_IMG_FROM_SWAP = true;
                                openDialog(tag, false);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } else if (tag == LogoPremium.DUPLICATE) {
                    // Duplicates the selected image with its bitmaps, flips and filter position,
                    // offset diagonally; the text count grows when a text copy is added.
                    if (workArea.isImageSelected()) {
                        WorkArea.lookAtLastValues = true;
                        // The offset is 20 px times scale and wraps around the work area: with
                        // scale 2.75, 1000 becomes 1055 in a 1080 px area, and a further step
                        // gives 1110 % 1080 = 30.
                        WorkArea.lastX = (WorkArea.lastX + scale * 20.0f) % workArea.getWidth();
                        WorkArea.lastY = (WorkArea.lastY + scale * 20.0f) % workArea.getHeight();
                        WorkArea.Img selected = workArea.getSelectedImage();
                        if (selected.b == null)
                            return;
                        // Texts are checked against MAX_PHOTOS, the same limit used for photos and
                        // stickers.
                        if (selected.resourceType == WorkArea.TYPE_TEXT && LogoPremium.NUM_OF_TEXT == LogoPremium.MAX_PHOTOS) {
                            Toast.makeText(getApplicationContext(), getString(R.string.TooManyTextMessage), Toast.LENGTH_SHORT).show();
                            return;
                        }
                        Bitmap copy = selected.b.copy(selected.b.getConfig(), true);
                        String path = selected.path;
                        // addImage reports whether the image was added; only a successful text
                        // copy raises NUM_OF_TEXT.
                        boolean added = workArea.addImage(copy.copy(copy.getConfig(), true), selected.resourceType, selected.characteristic);
                        // A copy without an original of its own gets a copy of b instead, so later
                        // filters and flips have a source.
                        if (selected.nativeBitmap != null)
                            workArea.getImage(workArea.getNumOfImages() - 1).nativeBitmap = selected.nativeBitmap.copy(selected.nativeBitmap.getConfig(), true);
                        else
                            workArea.getImage(workArea.getNumOfImages() - 1).nativeBitmap = selected.b.copy(selected.b.getConfig(), true);
                        workArea.getImage(workArea.getNumOfImages() - 1).flipX = selected.flipX;
                        workArea.getImage(workArea.getNumOfImages() - 1).flipY = selected.flipY;
                        workArea.getImage(workArea.getNumOfImages() - 1).filterPosition = selected.filterPosition;
                        workArea.selectLastImageByType(selected.resourceType);
                        workArea.getImage(workArea.getNumOfImages() - 1).path = path;
                        if (getImageViewByTypeInTag(LogoPremium.TRASH, false) != null)
                            getImageViewByTypeInTag(LogoPremium.TRASH, false).setImageResource(getResources().getIdentifier("icon_trash", "drawable", getPackageName()));
                        // The copy is counted only when it is a text and addImage accepted it.
                        if (workArea.getImage(workArea.getNumOfImages() - 1).resourceType == WorkArea.TYPE_TEXT && added)
                            LogoPremium.NUM_OF_TEXT++;
                        if (copy != null)
                            copy.recycle();
                    }
                } else if (tag == LogoPremium.TRASH) {
                    // The last image's type decides which count and limits apply.
                    if (workArea.getLastImage() != null) {
                        int resourceType = workArea.getLastImage().resourceType;
                        if (resourceType == WorkArea.TYPE_PHOTO) {
                            // The photo count is refreshed from the images actually present before
                            // it is checked.
                            int numOfPhotos = workArea.countImagesByType(WorkArea.TYPE_PHOTO);
                            LogoPremium.NUM_OF_SELECTED_IMAGES = numOfPhotos;
                            // The last photo cannot be deleted; the toast shows once until a later
                            // photo deletion sets toastPhoto again.
                            if (numOfPhotos <= 1) {
                                if (toastPhoto) {
                                    toastPhoto = false;
                                    Toast.makeText(getApplicationContext(), getString(R.string.delete_last_photo), Toast.LENGTH_SHORT).show();
                                }
                                return;
                            }
                            // Deleting from two photos leaves one, so the button is disabled in
                            // advance.
                            if (numOfPhotos == 2)
                                currentImage.setImageResource(getResources().getIdentifier("icon_trash_disabled", "drawable", getPackageName()));
                            toastPhoto = true;
                            workArea.removeSelected();
                            workArea.selectLastImageByType(resourceType);
                        } else if (resourceType == WorkArea.TYPE_STICKER) {
                            // With one sticker left, deleting it disables the button and switches
                            // to another type's footer through checkWhatToSelect.
                            if (LogoPremium.NUM_OF_STICKERS == 0) {
                                Toast.makeText(getApplicationContext(), getString(R.string.delete_sticker), Toast.LENGTH_SHORT).show();
                            } else if (LogoPremium.NUM_OF_STICKERS == 1) {
                                workArea.removeSelected();
                                workArea.selectLastImageByType(resourceType);
                                currentImage.setImageResource(getResources().getIdentifier("icon_trash_disabled", "drawable", getPackageName()));
                                // STICKER as actualType keeps checkWhatToSelect from returning to
                                // the sticker footer.
                                checkWhatToSelect(WorkArea.TYPE_STICKER);
                            } else {
                                workArea.removeSelected();
                                workArea.selectLastImageByType(resourceType);
                            }
                        } else if (resourceType == WorkArea.TYPE_TEXT) {
                            if (LogoPremium.NUM_OF_TEXT == 0) {
                                Toast.makeText(getApplicationContext(), getString(R.string.delete_text), Toast.LENGTH_SHORT).show();
                            } else if (LogoPremium.NUM_OF_TEXT == 1) {
                                workArea.removeSelected();
                                workArea.selectLastImageByType(resourceType);
                                currentImage.setImageResource(getResources().getIdentifier("icon_trash_disabled", "drawable", getPackageName()));
                                checkWhatToSelect(WorkArea.TYPE_TEXT);
                            } else {
                                workArea.removeSelected();
                                workArea.selectLastImageByType(resourceType);
                            }
                        }
                    } else {
                        // An empty work area disables the trash button and lets checkWhatToSelect
                        // pick a footer.
                        currentImage.setImageResource(getResources().getIdentifier("icon_trash_disabled", "drawable", getPackageName()));
                        checkWhatToSelect(WorkArea.TYPE_TEXT);
                    }
                } else if (tag == LogoPremium.ADD && currentMainType == LogoPremium.PHOTO) {
                    // The photo limit is checked before the gallery opens.
                    if (LogoPremium.NUM_OF_SELECTED_IMAGES >= LogoPremium.MAX_PHOTOS) {
                        Toast.makeText(getApplicationContext(), getString(R.string.too_many_photos), Toast.LENGTH_SHORT).show();
                        return;
                    }
                    openActivityToAddNewImage();
                } else if (tag == LogoPremium.ADD && currentMainType == LogoPremium.STICKERS) {
                    // ADD behaves by mode: gallery for photos, the sticker dialog for stickers,
                    // the keyboard for text.
                    if (LogoPremium.NUM_OF_STICKERS < LogoPremium.MAX_PHOTOS)
                        openDialog(tag, false);
                    else
                        Toast.makeText(getApplicationContext(), getString(R.string.TooManyStickersMessage), Toast.LENGTH_SHORT).show();
                } else if (tag == LogoPremium.EDIT && currentMainType == LogoPremium.STICKERS) {
                    // Editing needs a selected sticker; otherwise nothing happens.
                    if (workArea.isImageSelected() && workArea.getSelectedImage().resourceType == WorkArea.TYPE_STICKER)
                        openDialog(tag, false);
                } else if (tag == LogoPremium.ADD && currentMainType == LogoPremium.TEXT) {
                    // A new text opens only under the limit, with no toast otherwise.
                    if (LogoPremium.NUM_OF_TEXT < LogoPremium.MAX_PHOTOS)
                        openKeyboardAndAllTextOptions();
                } else if (tag == LogoPremium.EDIT && currentMainType == LogoPremium.TEXT) {
                    // Edits the last text: its settings fill the defaults and sliders, the field
                    // gets its text with the caret at the end, and the keyboard opens in resize
                    // mode.
                    workArea.selectLastImageByType(WorkArea.TYPE_TEXT);
                    if (workArea.getSelectedImage() != null && workArea.getSelectedImage().resourceType == WorkArea.TYPE_TEXT) {
                        // A text image without TextOptions cannot be edited.
                        if (workArea.getSelectedImage().characteristic == null)
                            return;
                        changeVisibilityToUpperButtons(false);
                        selectOnlyOneTextOption(textOption1);
                        TextOptions textOptions = (TextOptions) workArea.getSelectedImage().characteristic;
                        // onTextSelected only acts while the panel is already open; the lines
                        // below copy the same settings in either case.
                        onTextSelected();
                        LogoPremium.CURRENT_TEXT = textOptions.text;
                        LogoPremium.CURRENT_FONT = textOptions.font;
                        LogoPremium.CURRENT_TEXT_COLOR = textOptions.textColor;
                        LogoPremium.CURRENT_OUTLINE_COLOR = textOptions.outlineColor;
                        LogoPremium.CURRENT_OUTLINE_WIDTH = textOptions.outlineWidth;
                        if (outlineSettings)
                            opacitySeekBar.setProgress(textOptions.outlineOpacity);
                        else
                            opacitySeekBar.setProgress(textOptions.textOpacity);
                        outlineSeekBar.setProgress((int) (textOptions.outlineWidth * 50.0f));
                        String text = textOptions.text;
                        WorkArea.isFirstText = false;
                        // setText fires the watcher while startFromEditText still has its earlier
                        // value; it is set two steps later.
                        hidenEdit.setText(text);
                        hidenEdit.setSelection(text.length());
                        WorkArea.lookAtLastValues = true;
                        startFromEditText = true;
                        cursorLookAtLastPlace = true;
                        // Leaving fullscreen lets the window resize for the keyboard, as in
                        // openKeyboardAndAllTextOptions.
                        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
                        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
                        textManipulateLayout.setVisibility(View.VISIBLE);
                        mainMenuLayout.setVisibility(View.GONE);
                        toolMenuLayout.setVisibility(View.GONE);
                        hidenEdit.requestFocus();
                        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.showSoftInput(hidenEdit, InputMethodManager.SHOW_IMPLICIT);
                    }
                } else if (tag != LogoPremium.FLIPX && tag != LogoPremium.FLIPY) {
                    // Brush and eraser highlight their own slot, clear the other one and open
                    // their settings dialog.
                    if (tag == LogoPremium.BRUSH) {
                        WorkArea.DRAW_MODE = true;
                        getImageViewByNumber(3, false).setBackgroundColor(Color.TRANSPARENT);
                        currentImage.setBackgroundResource(getResources().getIdentifier("sub_footer_btn_selected", "drawable", getPackageName()));
                        openDialog(tag, false);
                    } else if (tag == LogoPremium.DRAW_COLOR) {
                        openDialog(tag, false);
                    } else if (tag == LogoPremium.ERASE) {
                        getImageViewByNumber(1, false).setBackgroundColor(Color.TRANSPARENT);
                        currentImage.setBackgroundResource(getResources().getIdentifier("sub_footer_btn_selected", "drawable", getPackageName()));
                        openDialog(tag, false);
                    } else if (tag == LogoPremium.CLEAR) {
                        // Clear asks for confirmation only when there is something drawn or
                        // undone; otherwise it only restores the tool highlight.
                        if (workArea.paths.size() == 0 && workArea.undonePaths.size() == 0) {
                            if (!workArea.eraser) {
                                getImageViewByNumber(3, false).setBackgroundColor(Color.TRANSPARENT);
                                getImageViewByNumber(1, false).setBackgroundResource(getResources().getIdentifier("sub_footer_btn_selected", "drawable", getPackageName()));
                            } else {
                                getImageViewByNumber(1, false).setBackgroundColor(Color.TRANSPARENT);
                                getImageViewByNumber(3, false).setBackgroundResource(getResources().getIdentifier("sub_footer_btn_selected", "drawable", getPackageName()));
                            }
                        } else {
                            // Meaning 1 makes the positive button clear the drawing.
                            yesNoChooseMeaning = 1;
                            new AlertDialog.Builder(MyEditActivity.this)
                                    .setMessage(getString(R.string.EraseDrawingMessage))
                                    .setPositiveButton(getString(R.string.GoBackFromEditorYes), dialogClickListener)
                                    .setNegativeButton(getString(R.string.GoBackFromEditorNo), dialogClickListener).show();
                        }
                    } else if (tag == LogoPremium.UNDO) {
                        // After undo or redo the brush or eraser highlight, cleared at the top of
                        // the click, is restored.
                        workArea.onClickUndo();
                        if (!workArea.eraser) {
                            getImageViewByNumber(3, false).setBackgroundColor(Color.TRANSPARENT);
                            getImageViewByNumber(1, false).setBackgroundResource(getResources().getIdentifier("sub_footer_btn_selected", "drawable", getPackageName()));
                        } else {
                            getImageViewByNumber(1, false).setBackgroundColor(Color.TRANSPARENT);
                            getImageViewByNumber(3, false).setBackgroundResource(getResources().getIdentifier("sub_footer_btn_selected", "drawable", getPackageName()));
                        }
                    } else if (tag == LogoPremium.REDO) {
                        workArea.onClickRedo();
                        if (!workArea.eraser) {
                            getImageViewByNumber(3, false).setBackgroundColor(Color.TRANSPARENT);
                            getImageViewByNumber(1, false).setBackgroundResource(getResources().getIdentifier("sub_footer_btn_selected", "drawable", getPackageName()));
                        } else {
                            getImageViewByNumber(1, false).setBackgroundColor(Color.TRANSPARENT);
                            getImageViewByNumber(3, false).setBackgroundResource(getResources().getIdentifier("sub_footer_btn_selected", "drawable", getPackageName()));
                        }
                    }
                } else {
                    // flip selected image horizontally or vertically
                    try {
                        // A flip builds a mirrored replacement, adds it with the original's type,
                        // characteristic, path and flags, and removes the original; exceptions are
                        // printed and the image stays as it was.
                        if (workArea.isImageSelected()) {
                            WorkArea.Img selected = workArea.getSelectedImage();
                            String path = selected.path;
                            Matrix matrix = new Matrix();
                            if (tag == LogoPremium.FLIPX) {
                                matrix.preScale(-1.0f, 1.0f);
                                selected.flipX = !selected.flipX;
                            } else {
                                matrix.preScale(1.0f, -1.0f);
                                selected.flipY = !selected.flipY;
                            }
                            int resourceType = selected.resourceType;
                            WorkArea.lastAngle = -selected.angle;
                            WorkArea.lookAtLastValues = true;
                            // A photo keeps its unflipped original from the first flip, so filters
                            // can later start from it. A sticker's or text's nativeBitmap is its
                            // bitmap without the selection border, so it is flipped with it.
                            if (selected.nativeBitmap == null)
                                selected.nativeBitmap = selected.b.copy(selected.b.getConfig(), true);
                            // b becomes a mirrored copy; the mirror is applied once per flip, so
                            // two flips on one axis cancel out.
                            selected.b = Bitmap.createBitmap(selected.b.copy(selected.b.getConfig(), true), 0, 0, selected.b.getWidth(), selected.b.getHeight(), matrix, true);
                            // The count for the image's type is lowered before the replacement is
                            // added; the text count is raised again after the swap.
                            if (selected.resourceType == WorkArea.TYPE_PHOTO)
                                LogoPremium.NUM_OF_SELECTED_IMAGES--;
                            else if (selected.resourceType == WorkArea.TYPE_STICKER)
                                LogoPremium.NUM_OF_STICKERS--;
                            else if (selected.resourceType == WorkArea.TYPE_TEXT)
                                LogoPremium.NUM_OF_TEXT--;
                            workArea.addImage(selected.b.copy(selected.b.getConfig(), true), selected.resourceType, selected.characteristic);
                            // Photos keep their unflipped original; stickers and texts get their
                            // original mirrored too.
                            workArea.getImage(workArea.getNumOfImages() - 1).nativeBitmap = resourceType == WorkArea.TYPE_PHOTO ? selected.nativeBitmap.copy(selected.nativeBitmap.getConfig(), true) : Bitmap.createBitmap(selected.nativeBitmap, 0, 0, selected.nativeBitmap.getWidth(), selected.nativeBitmap.getHeight(), matrix, true);
                            workArea.getImage(workArea.getNumOfImages() - 1).flipX = selected.flipX;
                            workArea.getImage(workArea.getNumOfImages() - 1).flipY = selected.flipY;
                            workArea.getImage(workArea.getNumOfImages() - 1).path = path;
                            // The old image is removed only after its replacement is in place, so
                            // the work area always holds the image.
                            workArea.removeImage(selected);
                            workArea.invalidate();
                            workArea.selectLastImageByType(resourceType);
                            // Brings the text count back after the decrement above.
                            if (selected.resourceType == WorkArea.TYPE_TEXT)
                                LogoPremium.NUM_OF_TEXT++;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            // Runs for every click that reaches the end, with the tag of the tool or main option.
            clickedOnSomethingElse(v, tag);
        }
    };

    View.OnClickListener textOptionClickListener = new View.OnClickListener() {
        // Handles the text bar: edit (keyboard), font, color and outline panes, and close. The
        // panes stop the cursor and hide only the keyboard; close leaves the panel entirely.
        @Override
        public void onClick(View v) {
            // Text bar taps count toward the rate prompt as well.
            checkCount();
            switch (v.getId()) {
                case R.id.textOption1: {
                    // When the panel is closed, closing by keyboard drop is allowed again.
                    if (!isTextOptionsUp)
                        permissionToCloseTextOptions = true;
                    // An empty field restarts the blinking cursor.
                    if (currentText.equals("")) {
                        isupdateTimerThreadRun = true;
                        customHandler.postDelayed(updateTimerThread, 0);
                    }
                    selectOnlyOneTextOption(textOption1);
                    // A text that already has content is edited in place; a new one renders with
                    // the defaults.
                    startFromEditText = !textNotAddedYet;
                    cursorLookAtLastPlace = true;
                    // If the keyboard is hidden, the bar goes back to its original position and
                    // the keyboard is shown again.
                    if (!isKeyboardVisible) {
                        textManipulateLayout.setLayoutParams(textManipulateParams);
                        textManipulateLayout.setVisibility(View.VISIBLE);
                        textLayout.setVisibility(View.GONE);
                        mainMenuLayout.setVisibility(View.GONE);
                        toolMenuLayout.setVisibility(View.GONE);
                        hidenEdit.requestFocus();
                        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                        container.setLayoutParams(params);
                        container.requestLayout();
                        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.showSoftInput(hidenEdit, InputMethodManager.SHOW_IMPLICIT);
                        isKeyboardVisible = true;
                        LogoPremium.dontDrawText = false;
                    }
                    break;
                }
                case R.id.textOption2: {
                    // Cleared so that hiding the keyboard below does not make onGlobalLayout close
                    // the panel.
                    permissionToCloseTextOptions = false;
                    if (isupdateTimerThreadRun) {
                        isupdateTimerThreadRun = false;
                        customHandler.removeCallbacks(updateTimerThread);
                    }
                    workArea.removeLastImageByType(WorkArea.TYPE_CURSOR);
                    startFromEditText = true;
                    cursorLookAtLastPlace = true;
                    // closeKeyboard puts the font, color and outline panes in the keyboard's
                    // place.
                    closeKeyboard();
                    fontListView.setVisibility(View.VISIBLE);
                    gridContainer.setVisibility(View.GONE);
                    outlineSlider.setVisibility(View.GONE);
                    opacitySlider.setVisibility(View.GONE);
                    selectOnlyOneTextOption(textOption2);
                    textLayout.requestLayout();
                    break;
                }
                case R.id.textOption3: {
                    permissionToCloseTextOptions = false;
                    if (isupdateTimerThreadRun) {
                        isupdateTimerThreadRun = false;
                        customHandler.removeCallbacks(updateTimerThread);
                    }
                    workArea.removeLastImageByType(WorkArea.TYPE_CURSOR);
                    // The color grid now sets the fill color.
                    outlineSettings = false;
                    startFromEditText = true;
                    cursorLookAtLastPlace = true;
                    closeKeyboard();
                    gridContainer.setVisibility(View.VISIBLE);
                    fontListView.setVisibility(View.GONE);
                    outlineSlider.setVisibility(View.GONE);
                    opacitySeekBar.setVisibility(View.VISIBLE);
                    opacitySlider.setVisibility(View.VISIBLE);
                    opacitySlider.requestLayout();
                    selectOnlyOneTextOption(textOption3);
                    textLayout.requestLayout();
                    com.SolleNor.Help_F.appHelpers.Resources resources = new com.SolleNor.Help_F.appHelpers.Resources();
                    gridAdapter = new TextColorAdapter(MyEditActivity.this, resources.getSourcePhotos(LogoPremium.COLOR, getApplicationContext(), true), gridInterface);
                    gridTextColor.setAdapter(gridAdapter);
                    // The padding keeps the last row of swatches clear of the area covered by the
                    // main menu's height.
                    gridTextColor.setPadding(0, 0, 0, mainMenuLayout.getHeight());
                    // The slider shows the last text's fill opacity; with no text the exception is
                    // printed and the slider keeps its value.
                    try {
                        TextOptions textOptions = (TextOptions) workArea.getLastImageByType(WorkArea.TYPE_TEXT).characteristic;
                        opacitySeekBar.setProgress(textOptions.textOpacity);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                }
                case R.id.textOption4: {
                    // Same keyboard handling as the font and color panes.
                    permissionToCloseTextOptions = false;
                    if (isupdateTimerThreadRun) {
                        isupdateTimerThreadRun = false;
                        customHandler.removeCallbacks(updateTimerThread);
                    }
                    workArea.removeLastImageByType(WorkArea.TYPE_CURSOR);
                    // The color grid and opacity slider now apply to the outline.
                    outlineSettings = true;
                    startFromEditText = true;
                    cursorLookAtLastPlace = true;
                    closeKeyboard();
                    outlineSlider.setVisibility(View.VISIBLE);
                    gridContainer.setVisibility(View.VISIBLE);
                    opacitySlider.setVisibility(View.VISIBLE);
                    fontListView.setVisibility(View.GONE);
                    outlineSeekBar.setVisibility(View.VISIBLE);
                    opacitySeekBar.setVisibility(View.VISIBLE);
                    selectOnlyOneTextOption(textOption4);
                    textLayout.requestLayout();
                    com.SolleNor.Help_F.appHelpers.Resources resources = new com.SolleNor.Help_F.appHelpers.Resources();
                    gridAdapter = new TextColorAdapter(MyEditActivity.this, resources.getSourcePhotos(LogoPremium.COLOR, getApplicationContext(), true), gridInterface);
                    gridTextColor.setAdapter(gridAdapter);
                    // The padding is twice the main menu height in this pane, where both sliders
                    // are shown.
                    gridTextColor.setPadding(0, 0, 0, mainMenuLayout.getHeight() * 2);
                    try {
                        TextOptions textOptions = (TextOptions) workArea.getLastImageByType(WorkArea.TYPE_TEXT).characteristic;
                        opacitySeekBar.setProgress(textOptions.outlineOpacity);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                }
                // The view stored in textOption5 has this id and closes the text panel.
                case R.id.textOption6:
                    if (isupdateTimerThreadRun) {
                        isupdateTimerThreadRun = false;
                        customHandler.removeCallbacks(updateTimerThread);
                        workArea.removeLastImageByType(WorkArea.TYPE_CURSOR);
                    }
                    changeVisibilityToUpperButtons(true);
                    // Closing is explicit here, so the keyboard check is bypassed.
                    permissionToCloseTextOptions = true;
                    closeEditText();
                    if (workArea.selectLastImageByType(WorkArea.TYPE_TEXT) == null)
                        checkWhatToSelect(WorkArea.TYPE_TEXT);
                    break;
                default:
                    break;
            }
            // Hook run after every text bar tap with the tapped view.
            refreshColorSplashIfExist(v);
        }
    };

    /**
     * Returns the navigation bar height in pixels when the device has no hardware menu and back
     * keys, or 0 otherwise or when the platform dimension is missing.
     */
    public int getNavBarHeight(Context c) {
        int result = 0;
        // Hardware keys are taken to mean there is no on-screen navigation bar.
        boolean hasMenuKey = ViewConfiguration.get(c).hasPermanentMenuKey();
        boolean hasBackKey = KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_BACK);

        if (!hasMenuKey && !hasBackKey) {
            //The device has a navigation bar
            Resources resources = getResources();

            int orientation = getResources().getConfiguration().orientation;
            int resourceId;

            // Tablets read the landscape height; phones in landscape read the bar's width instead.
            if (isTablet(c)) {
                resourceId = resources.getIdentifier(orientation == Configuration.ORIENTATION_PORTRAIT ? "navigation_bar_height" : "navigation_bar_height_landscape", "dimen", "android");
            } else {
                // The platform dimensions are looked up by name in the "android" package; a
                // missing name gives 0.
                resourceId = resources.getIdentifier(orientation == Configuration.ORIENTATION_PORTRAIT ? "navigation_bar_height" : "navigation_bar_width", "dimen", "android");
            }

            if (resourceId > 0) {
                return getResources().getDimensionPixelSize(resourceId);
            }
        }
        return result;
    }

    /**
     * Large and extra-large screen layouts count as tablets.
     */
    private boolean isTablet(Context c) {
        return (c.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    public void darkSoftKey() {
        // LOW_PROFILE exists from API 14, hence the check; it dims the system bars rather than
        // hiding them.
        if (Build.VERSION.SDK_INT > 13) {
            View decorView = getWindow().getDecorView();

            // Dim the system bars.
            int uiOptions = View.SYSTEM_UI_FLAG_LOW_PROFILE;
            decorView.setSystemUiVisibility(uiOptions);
        }
    }

    /**
     * Returns the main menu option or the tool menu option at the given position
     */
    public ImageView getImageViewByNumber(int number, boolean main) {
        // Position 0 maps to mainOption0 or, for the tool footer, to toolOption1, the same view as
        // position 1; numbers outside 0 to 6 return null.
        switch (number) {
            // Case 0 for the tool footer returns toolOption1.
            case 0: {
                if (main)
                    return mainOption0;
                else
                    return toolOption1;
            }
            case 1: {
                if (main)
                    return mainOption1;
                else
                    return toolOption1;
            }
            case 2:
                if (main)
                    return mainOption2;
                else
                    return toolOption2;
            case 3:
                if (main)
                    return mainOption3;
                else
                    return toolOption3;
            case 4:
                if (main)
                    return mainOption4;
                else
                    return toolOption4;
            case 5:
                if (main)
                    return mainOption5;
                else
                    return toolOption5;
            case 6:
                if (main)
                    return mainOption6;
                else
                    return toolOption6;
        }
        // Null for out-of-range positions; callers that chain calls expect 0 to 6.
        return null;
    }

    /**
     * This method serves to select just one option, and diselect all others
     *
     * @param iv
     */
    public void selectOnlyOneTextOption(ImageView iv) {
        // Views are compared by id; textOption5's id is R.id.textOption6, so that view is matched
        // through textOption5.
        if (textOption1.getId() != iv.getId())
            textOption1.setBackgroundColor(Color.TRANSPARENT);
        else
            textOption1.setBackgroundResource(getResources().getIdentifier("text_btn_selected", "drawable", getPackageName()));

        if (textOption2.getId() != iv.getId())
            textOption2.setBackgroundColor(Color.TRANSPARENT);
        else
            textOption2.setBackgroundResource(getResources().getIdentifier("text_btn_selected", "drawable", getPackageName()));

        if (textOption3.getId() != iv.getId())
            textOption3.setBackgroundColor(Color.TRANSPARENT);
        else
            textOption3.setBackgroundResource(getResources().getIdentifier("text_btn_selected", "drawable", getPackageName()));

        if (textOption4.getId() != iv.getId())
            textOption4.setBackgroundColor(Color.TRANSPARENT);
        else
            textOption4.setBackgroundResource(getResources().getIdentifier("text_btn_selected", "drawable", getPackageName()));

        if (textOption5.getId() != iv.getId())
            textOption5.setBackgroundColor(Color.TRANSPARENT);
        else
            textOption5.setBackgroundResource(getResources().getIdentifier("text_btn_selected", "drawable", getPackageName()));
    }

    /**
     * Returns the first view from position 0 to 6 whose Integer tag equals type, or null. On the
     * tool side position 0 and 1 are the same view.
     */
    public ImageView getImageViewByTypeInTag(int type, boolean main) {
        // Tags are cast to int, so every tagged view must hold an Integer.
        for (int i = 0; i <= 6; i++)
            if (getImageViewByNumber(i, main).getTag() != null)
                if ((int) getImageViewByNumber(i, main).getTag() == type)
                    return getImageViewByNumber(i, main);
        return null;
    }

    /**
     * This method select specific main menu option
     */
    public boolean selectMainOptionByType(int type) {
        // Highlights each main option tagged with type and clears the rest; returns whether any
        // matched.
        boolean exist = false;
        for (int i = 0; i <= 6; i++) {
            // Untagged main views are left as they are.
            if (getImageViewByNumber(i, true).getTag() != null) {
                if (type == (int) getImageViewByNumber(i, true).getTag()) {
                    getImageViewByNumber(i, true).setBackgroundResource(getResources().getIdentifier("footer_btn_selected", "drawable", getPackageName()));
                    exist = true;
                } else {
                    // Transparent replaces the highlight drawable on non-matching options.
                    getImageViewByNumber(i, true).setBackgroundResource(android.R.color.transparent);
                }
            }
        }
        return exist;
    }

    /**
     * Tints the cursor: the cursor is drawn, then a solid color bitmap is drawn over it with
     * SRC_IN, which keeps the cursor's alpha shape and takes the new color. The tinted copy
     * replaces cursor.
     */
    public void changeCursorColor(int textColor) {
        if (cursor != null) {
            // The 120 x 120 color bitmap is scaled to the cursor's size: for a 30 x 120 cursor, by
            // 0.25 horizontally and 1.0 vertically.
            Bitmap pickColor = Bitmap.createBitmap(120, 120, Bitmap.Config.ARGB_8888);
            pickColor.eraseColor(textColor);

            Bitmap finish = Bitmap.createBitmap(cursor.getWidth(), cursor.getHeight(), Bitmap.Config.ARGB_4444);
            Canvas comboImage = new Canvas(finish);

            Paint paint = new Paint();
            paint.setAntiAlias(true);
            paint.setFilterBitmap(true);
            paint.setDither(false);

            Matrix matrix = new Matrix();
            comboImage.drawBitmap(cursor, matrix, paint);

            matrix = new Matrix();
            // Scaling the color to the cursor's bounds makes SRC_IN cover every opaque cursor
            // pixel.
            matrix.postScale((float) cursor.getWidth() / pickColor.getWidth(), (float) cursor.getHeight() / pickColor.getHeight());
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
            comboImage.drawBitmap(pickColor, matrix, paint);
            // The cursor becomes a copy and the working bitmap is recycled, so cursor stays valid.
            cursor = finish.copy(finish.getConfig(), true);
            pickColor.recycle();
            finish.recycle();
        }
    }
}
