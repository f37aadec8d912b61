/*
 * A full-screen picker dialog shows a grid of choices for one editor tool type and applies the
 * tapped choice to the editor's static state and work area. The constructor stores the type and
 * callbacks, onCreate builds the views and adapter through init, and the first window focus sizes
 * the grid and starts InitTask, which loads the items and preview bitmaps off the UI thread. The
 * palette and pattern tabs start InitTask again. Choosing a pattern frame opens a nested FRAME2
 * dialog, linked through setParentDialog and setSelectedFrame. dismiss frees the previews, resets
 * the dialog flags and reports to the DialogInterface.
 */
package com.SolleNor.CustomComp_F;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.SolleNor.Adpater_F.DialogAdapter;
import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;
import com.SolleNor.Help_F.ExifUtil;
import com.SolleNor.Help_F.Frame;
import com.SolleNor.Help_F.ImageHelper;
import com.SolleNor.Help_F.PreferencesManager;
import com.SolleNor.Help_F.appHelpers.LogoPremium;
import com.SolleNor.Help_F.appHelpers.Resources;
import com.SolleNor.Help_F.eraser.EraserController;
import com.SolleNor.MainMyEditActivity;
import com.SolleNor.Model_F.Constants;
import com.SolleNor.MyEditActivity;
import com.SolleNor.R;
import com.google.android.gms.ads.formats.NativeAd;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;

/**
 * The dialog is both view and controller: most picks write static fields of LogoPremium,
 * MyEditActivity, WorkArea or EraserController, so a choice made here changes state that other
 * screens read later.
 */
public class CustomDialogActivity extends Dialog {

    /**
     * Static, so it is shared by every instance; onClick stores the last tapped adapter position
     * here.
     */
    static int lastPosition = -1;
    /**
     * Static and shared by every open dialog; init and InitTask.onPreExecute set it to 4 or 6, and
     * the nested frame dialog's onDismiss callback sets it back for the parent.
     */
    public static int numOfColumns = 4;
    MyEditActivity myEditActivity;
    /**
     * A LogoPremium type constant; it picks the column count, the items loaded in InitTask and the
     * branch taken in onClick.
     */
    int type;
    /**
     * isFirstLoad stays true until the first onWindowFocusChanged; enableBottomButtons is read
     * once in init and then cleared.
     */
    boolean isFirstLoad, enableBottomButtons;
    GridLayoutManager mGridLayoutManager;
    /**
     * The frame a FRAME2 dialog edits; it must be set through setSelectedFrame before the user
     * taps, because the FRAME2 branch calls methods on it.
     */
    Frame selectedFrame;
    private ImageLoader imageLoader;
    private PorterDuffXfermode mPorterDuffXferMode;
    /**
     * True means the grid lists colours, false means textures; it starts as the opposite of
     * LogoPremium.IS_TEXTURE_SELECT, so a nested dialog reopens on the tab chosen last time.
     */
    boolean isPaletteSelected;
    /**
     * parentDialog stays null for a top-level dialog and is the frame dialog for a nested FRAME2
     * one; thisDialog lets the anonymous listeners pass this dialog on.
     */
    CustomDialogActivity parentDialog, thisDialog;
    RecyclerView gridDialog;
    public DialogAdapter adapter;
    Context mContext;
    Handler handler;
    RelativeLayout head;
    LinearLayout bottomContainer;
    LinearLayout patternLayout, paletteLayout;
    ImageView patternButton, paletteButton;
    ImageView backButton, cancelButton;
    public ArrayList<String> names;
    public ArrayList<Integer> resources;
    /**
     * Stays null unless the caller assigns it before show(), because init hands it to the adapter
     * during onCreate.
     */
    public ArrayList<NativeAd> mynativeAds;
    public ImageView progressBar;
    /**
     * Set in InitTask.onPreExecute and cleared at the end of onPostExecute; while true, taps on
     * the tabs are ignored.
     */
    public boolean inNewThread = false;
    Bitmap frame;
    Bitmap framee;
    /**
     * Receives onDismiss at the end of every dismiss and the openReward requests from the adapter.
     */
    DialogInterface mDialogInterface;

    /**
     * Only stores values; views are looked up later in onCreate. LogoPremium.isDialogUp is raised
     * here and lowered in dismiss.
     */
    public CustomDialogActivity(Context context, MyEditActivity activity, int type, boolean enableBottomButtons, DialogInterface dialog) {
        super(context, R.style.Dialog);
        LogoPremium.isDialogUp = true;
        this.mContext = context;
        this.myEditActivity = activity;
        this.type = type;
        this.isFirstLoad = true;
        this.enableBottomButtons = enableBottomButtons;
        this.parentDialog = null;
        this.thisDialog = this;
        this.selectedFrame = null;
        mPorterDuffXferMode = new PorterDuffXfermode(PorterDuff.Mode.DST_IN);
        this.isPaletteSelected = !LogoPremium.IS_TEXTURE_SELECT;
        mDialogInterface = dialog;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before the findViewById calls below and in init.
        setContentView(R.layout.custom_dialog);
        progressBar = findViewById(R.id.progressBar);
        try {
            // Uses the first file listed in the adPopupFont assets folder for the two ad texts; an
            // IOException from listing or loading is only printed and the default font stays.
            Typeface myTypeface = Typeface.createFromAsset(mContext.getAssets(), "adPopupFont/" + mContext.getAssets().list("adPopupFont")[0]);
            if(myTypeface != null){
                ((TextView)findViewById(R.id.no_ad_text)).setTypeface(myTypeface);
                ((TextView)findViewById(R.id.watch_ad_text)).setTypeface(myTypeface);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        // init runs after setContentView because it looks up every view it wires.
        init();
        darkSoftKey();
    }

    public void darkSoftKey(){
        // Low-profile mode dims the system bars while the dialog is shown.
        this.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {

        // View heights are still zero in onCreate, so the grid is sized on the first focus change,
        // after layout. With a head 1000 px tall the top margin is (int)(1000*0.092) = 92 px; the
        // bottom margin equals the tab bar height so the last row is not hidden under it.
        if (isFirstLoad) {

            if (this.head != null) {
                int paddingTop = (int)(this.head.getHeight()*0.092f);
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)gridDialog.getLayoutParams();
                params.setMargins(0,paddingTop,0, paletteLayout.getHeight());
            } else {
                // Without a head view, only bottom padding is applied.
                gridDialog.setPadding(0, 0, 0, paletteLayout.getHeight());
            }

            // The first load of the grid items starts only here, once, after the margins are set.
            new InitTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Boolean[]) null);
            isFirstLoad = false;
        }

        super.onWindowFocusChanged(hasFocus);
    }

    /**
     * Reattached each time a new GridLayoutManager is made, since the lookup belongs to the
     * manager; it does nothing while the manager is null.
     */
    private void setSpanSizeLookup() {
        if(mGridLayoutManager != null) {
            mGridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    // With no native ads every cell takes one span.
                    if(adapter != null && adapter.nativeAds != null && adapter.nativeAds.size() > 0) {
                        if (position == 0) return 1;

                        // Twice the column count, e.g. 8 for four columns; the check below only
                        // writes a log line and does not change the span.
                        int nativePosition = mGridLayoutManager.getSpanCount()*2;

                        if (checkIfElementIsNative(position, nativePosition)) {
                            Log.i("TAGG", position +"");
                        }
                        // The ad cell sits after two full rows: position 8 with 4 columns, or 12
                        // with 6, spans the whole row. Other span counts fall through to 1.
                        if (mGridLayoutManager.getSpanCount() == 4) {
                            return position == 8 ? mGridLayoutManager.getSpanCount() : 1;
                        } else if (mGridLayoutManager.getSpanCount() == 6) {
                            return position == 12 ? mGridLayoutManager.getSpanCount() : 1;
                        }
                    }
                    return 1;
                }
            });
        }
    }

    /**
     * Tiles the texture over a width x height bitmap. Tiles per axis = (int)(size / textureSize) +
     * 1, each scaled to size / count; e.g. width 500 and a 200 px texture give 3 tiles of 166 px,
     * so 498 px are covered and the last 2 px stay transparent.
     */
    public Bitmap makeBitmapFromTexture(Bitmap texture, float width, float height) {
        int textureRepCountX = 1;
        textureRepCountX = (int) width / texture.getWidth();
        textureRepCountX++;
        int textureRepCountY = (int) height / texture.getHeight();
        textureRepCountY++;

        Bitmap textureScaled = Bitmap.createScaledBitmap(texture,(int)width / textureRepCountX,(int) height / textureRepCountY, false);
        Bitmap textureResult = Bitmap.createBitmap((int)width, (int)height, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(textureResult);


        for (int i = 0; i < textureRepCountX; i++) {     //draw repetitive texture
            for (int j = 0; j < textureRepCountY; j++) {     //draw repetitive texture
                c.drawBitmap(textureScaled, (textureScaled.getWidth() * i), (textureScaled.getHeight() * j), null);
            }
        }

        return textureResult;
    }

    private boolean checkIfElementIsNative(int position, int nativePosition) {
        // True when position + 1 is a multiple of nativePosition + 1; with nativePosition 8 that
        // is positions 8, 17, 26 and so on.
        return (position+1)%(nativePosition+1) == 0;
    }

    private void init() {
        handler = new Handler();
        gridDialog = findViewById(R.id.dialogGridView);

        // Colour-based types use 6 columns and the rest 4; InitTask may switch this again for
        // FRAME2 and BACKGROUND when the tab changes.
        if (type == LogoPremium.BACKGROUND || type == LogoPremium.COLOR || type == LogoPremium.DRAW_COLOR || type == LogoPremium.FRAME2) {
            mGridLayoutManager = new GridLayoutManager(getContext(), 6);
            setSpanSizeLookup();
            gridDialog.setLayoutManager(mGridLayoutManager);
            numOfColumns = 6;
        } else {
            mGridLayoutManager = new GridLayoutManager(getContext(), 4);
            setSpanSizeLookup();
            gridDialog.setLayoutManager(mGridLayoutManager);
            numOfColumns = 4;
        }


        // The adapter starts with no bitmaps; InitTask.onPostExecute fills it through
        // replaceItems.
        adapter = new DialogAdapter(mContext, type, false, mynativeAds, new DialogAdapter.CustomDialogInterface() {
            @Override
            public boolean onClick(CustomGrid grid, int position) {

                lastPosition = position;
                // On the palette tab the colour becomes the editor background and is saved as a
                // string under "BackGroundkey"; with no editor activity the choice goes to
                // EraserController instead. On the texture tab the resource is passed to
                // makeFrame.
                if (type == LogoPremium.BACKGROUND) {
                    if (isPaletteSelected == true) {
                        if (myEditActivity != null) {
                            MyEditActivity.centerContainer.setBackgroundColor(grid.color);
                            myEditActivity.isBackgroundChanged = true;
                            LogoPremium.CURRENT_BACKGROUND = grid.color;
                            PreferencesManager.getInstance(getContext()).setStringValue("BackGroundkey",LogoPremium.CURRENT_BACKGROUND+"");
                            // The frame is rebuilt only when not in the scratch editor.
                            if (LogoPremium.scratchEditor == false)
                                myEditActivity.makeFrame();
                            LogoPremium.IS_COLLAGE_TEXTURE_SELECT = false;
                        } else {
                            EraserController.CURRENT_BGD_SELECTED = 0;
                            EraserController.CURRENT_BACKGROUND = grid.color;
                        }
                    } else {
                        if (myEditActivity != null) {
                            myEditActivity.makeFrame(grid.resource);
                            myEditActivity.isBackgroundChanged = true;
                            LogoPremium.CURRENT_COLLAGE_TEXTURE = grid.resource;
                            LogoPremium.IS_COLLAGE_TEXTURE_SELECT = true;
                        } else {
                            EraserController.CURRENT_BGD_SELECTED = 1;
                            EraserController.CURRENT_ERASER_TEXTURE = grid.resource;
                        }

                    }
                } else if (type == LogoPremium.ASPECT) {
                    myEditActivity.setAspectRatio(grid.value);
                    LogoPremium.CURRENT_ASPECT = grid.value;
                    // The value has the form "w:h", e.g. "4:3" looks up icon_aspect_4_3_small
                    // first; getIdentifier returns 0 when no drawable has that name, which
                    // triggers the fallback to icon_aspect_4_3.
                    String[] ratio = grid.value.split(":");
                    int resourceId = mContext.getResources().getIdentifier("icon_aspect_" + ratio[0] + "_" + ratio[1] + "_small", "drawable", mContext.getPackageName());
                    if (resourceId == 0) {
                        resourceId = mContext.getResources().getIdentifier("icon_aspect_" + ratio[0] + "_" + ratio[1], "drawable", mContext.getPackageName());
                    }
                    MyEditActivity.currentImage.setImageResource(resourceId);
                } else if (type == LogoPremium.FILTER) {
                    // For filters the item's objectValue holds the GPUImageFilter; the position is
                    // passed along with it.
                    GPUImageFilter filter = (GPUImageFilter) grid.objectValue;
                    myEditActivity.setImageWithFilter(mContext, filter, position);
                    MyEditActivity.workArea.selectLastImageByType(WorkArea.TYPE_PHOTO);
                } else if (type == LogoPremium.ADD) {
                    int id = mContext.getResources().getIdentifier(grid.resourceName, "drawable", mContext.getPackageName());
                    // The decoded resource bitmap is copied into a mutable bitmap for the sticker,
                    // then the original is recycled; only the copy stays alive.
                    Bitmap immutableBitmap = BitmapFactory.decodeResource(mContext.getResources(), id);
                    Bitmap mutableBitmap = immutableBitmap.copy(immutableBitmap.getConfig(), true);
                    myEditActivity.addSticker(mutableBitmap, grid.resourceName);
                    LogoPremium.CURRENT_STICKER = grid.resourceName;
                    immutableBitmap.recycle();
                    immutableBitmap = null;

                } else if (type == LogoPremium.EDIT) {
                    // Same decode and copy as the ADD branch, but the last sticker's bitmap is
                    // replaced instead of adding a new one.
                    int id = mContext.getResources().getIdentifier(grid.resourceName, "drawable", mContext.getPackageName());
                    Bitmap immutableBitmap = BitmapFactory.decodeResource(mContext.getResources(), id);
                    Bitmap mutableBitmap = immutableBitmap.copy(immutableBitmap.getConfig(), true);
                    MyEditActivity.changeLastSticker(mutableBitmap, grid.resourceName);
                    LogoPremium.CURRENT_STICKER = grid.resourceName;
                    immutableBitmap.recycle();
                    immutableBitmap = null;
                } else if (type == LogoPremium.BRUSH) {
                    // The value is a number in text form and becomes the stroke width; the footer
                    // then highlights button 1, clears button 3 and switches the work area to
                    // drawing.
                    LogoPremium.CURRENT_BRUSH_STROKE = Integer.parseInt(grid.value);

                    myEditActivity.getImageViewByNumber(3, false).setBackgroundColor(Color.TRANSPARENT);
                    myEditActivity.getImageViewByNumber(1, false).setBackgroundResource(mContext.getResources().getIdentifier("sub_footer_btn_selected", "drawable", mContext.getPackageName()));
                    MyEditActivity.workArea.setDraw();
                }
                else if (type == LogoPremium.ERASE) {
                    // Stores the erase width and puts the work area in erase mode, with no footer
                    // change.
                    LogoPremium.CURRENT_ERASE_STROKE = Integer.parseInt(grid.value);
                    MyEditActivity.workArea.setErase();
                }
                else if(type == LogoPremium.SPLASH_DRAW){
                    // The splash modes only store the width; nothing on screen changes here.
                    LogoPremium.CURRENT_BRUSH_STROKE = Integer.parseInt(grid.value);
                }
                else if(type == LogoPremium.SPLASH_ERASE){
                    LogoPremium.CURRENT_ERASE_STROKE = Integer.parseInt(grid.value);
                }
                else if(type == LogoPremium.DRAW_COLOR){
                    // Sets the draw colour, highlights the draw button and rebuilds the tool icon
                    // so it shows the colour.
                    LogoPremium.CURRENT_DRAW_COLOR = grid.color;
                    LogoPremium.SELECTED_DRAW_COLOR = grid.color;
                    myEditActivity.getImageViewByNumber(3, false).setBackgroundColor(Color.TRANSPARENT);
                    myEditActivity.getImageViewByNumber(1, false).setBackgroundResource(mContext.getResources().getIdentifier("sub_footer_btn_selected", "drawable", mContext.getPackageName()));

                    Bitmap colorSquare = Bitmap.createBitmap(120, 120, Bitmap.Config.ARGB_8888);
                    colorSquare.eraseColor(grid.color);

                    Bitmap eyeDropperPattern = BitmapFactory.decodeResource(mContext.getResources(), mContext.getResources().getIdentifier("icon_pick_color_mask", "drawable", mContext.getPackageName()));
                    // The icon is composed in three passes: the mask is drawn, a 120x120 block of
                    // the colour is scaled to the mask size (e.g. a 60x80 mask gives scales 0.5
                    // and 0.667) and drawn with SRC_IN so it shows only where the mask is opaque,
                    // then icon_pick_color is drawn behind with DST_OVER.
                    Bitmap finalBitmap = Bitmap.createBitmap(eyeDropperPattern.getWidth(), eyeDropperPattern.getHeight(), Bitmap.Config.ARGB_4444);
                    Canvas c = new Canvas(finalBitmap);

                    Paint p = new Paint();
                    p.setAntiAlias(true);
                    p.setFilterBitmap(true);
                    p.setDither(false);

                    Matrix m = new Matrix();
                    c.drawBitmap(eyeDropperPattern, m, p);

                    m = new Matrix();
                    m.postScale((float) eyeDropperPattern.getWidth() / colorSquare.getWidth(), (float) eyeDropperPattern.getHeight() / colorSquare.getHeight());
                    p.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
                    c.drawBitmap(colorSquare, m, p);
                    p.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OVER));

                    m = new Matrix();
                    c.drawBitmap(BitmapFactory.decodeResource(mContext.getResources(), mContext.getResources().getIdentifier("icon_pick_color", "drawable", mContext.getPackageName())), m, p);
                    myEditActivity.toolOption2.setImageBitmap(finalBitmap);
                    MyEditActivity.workArea.setDraw();

                    // The intermediate bitmaps are recycled; finalBitmap stays alive because the
                    // tool button displays it.
                    if (colorSquare != null) colorSquare.recycle();
                    colorSquare = null;

                    if (eyeDropperPattern != null) eyeDropperPattern.recycle();
                    eyeDropperPattern = null;

                }
                else if (type == LogoPremium.FRAME) {       /** Frame in first dialog **/
                    LogoPremium.SELECTED_FRAME_RESOURCE = grid.resource;
                    // Choosing no_frame resets the frame resource, colour and texture to -1,
                    // removes the frame and closes the dialog at once.
                    if (grid.resource == mContext.getResources().getIdentifier("no_frame", "drawable", mContext.getPackageName())) {
                        LogoPremium.CURRENT_FRAME_RESOURCE = -1;
                        LogoPremium.CURRENT_FRAME2_COLOR = -1;
                        LogoPremium.CURRENT_FRAME2_TEXTURE_RESOURCE = -1;
                        MyEditActivity.workArea.removeFrame();
                        dismiss();
                        return true;
                    }

                    // A pattern frame opens a nested FRAME2 dialog to choose its colour or
                    // texture. isDialogFrameUp stops a second nested dialog from opening, and
                    // dismiss() clears it. The resource is the variant for the current
                    // aspect, which setSelectedFrame also names.
                    if ((grid.value != null && grid.value.contains("frame_pattern_")) && LogoPremium.isDialogFrameUp == false) {
                        LogoPremium.isDialogFrameUp = true;
                        int resource = mContext.getResources().getIdentifier("frame_pattern_" + LogoPremium.CURRENT_ASPECT.replace(":", "_") + "_" + grid.redniBroj, "drawable", mContext.getPackageName());
                        LogoPremium.lastSelectedFrame = new Frame(resource, grid.value, "frame_pattern_", LogoPremium.CURRENT_ASPECT, grid.redniBroj, false, 0, 0);
                        // The nested dialog uses the editor activity as its context and enables
                        // the bottom tabs, so it can switch between colours and textures for the
                        // pattern.
                        CustomDialogActivity dialog = new CustomDialogActivity(myEditActivity, myEditActivity, LogoPremium.FRAME2, true,new DialogInterface() {
                            @Override
                            public boolean onDismiss() {

                                if (adapter != null) {

                                    // numOfColumns is static and the nested dialog overwrote it,
                                    // so the parent puts back its own count (4 for a FRAME dialog)
                                    // before refreshing its grid.
                                    if (type == LogoPremium.BACKGROUND || type == LogoPremium.COLOR || type == LogoPremium.DRAW_COLOR || type == LogoPremium.FRAME2) {
                                        numOfColumns = 6;
                                    } else {
                                        numOfColumns = 4;
                                    }

                                    adapter.notifyDataSetChanged();
                                }
                                return false;
                            }

                            @Override
                            public void openReward(int index) {
                                // A locked colour or texture: the editor's offer, in this frame
                                // dialog, which is on top again.
                                mDialogInterface.openReward(index);
                            }
                        });
                        if(mynativeAds != null && mynativeAds.size() > 0){
                            dialog.mynativeAds = mynativeAds;
                        }

                        dialog.setParentDialog(thisDialog);
                        dialog.setSelectedFrame(LogoPremium.lastSelectedFrame);
                        dialog.show();
                        // The full-screen size and flag are applied to the window after show().
                        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
                        dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
                        return true;
                    }

                    LogoPremium.CURRENT_FRAME_RESOURCE = grid.resource;
                    WorkArea.lookAtLastValues = false;
                    // The name is built from the aspect and the item index, e.g. aspect "16:9"
                    // with index 3 gives frame_default_16_9_3.
                    int resource = mContext.getResources().getIdentifier("frame_default_" + LogoPremium.CURRENT_ASPECT.replace(":", "_") + "_" + grid.redniBroj, "drawable", mContext.getPackageName());
                    Frame frame = new Frame(resource, grid.value, "frame_default_", LogoPremium.CURRENT_ASPECT, grid.redniBroj, false, 0, 0);
                    MyEditActivity.workArea.addFrame(frame);
                    // A plain frame carries no pattern colour or texture, so both are set to -1.
                    LogoPremium.CURRENT_FRAME2_COLOR = -1;
                    LogoPremium.CURRENT_FRAME2_TEXTURE_RESOURCE = -1;
                }
                else if (type == LogoPremium.FRAME2) {
                    // Taps are ignored while InitTask reloads the grid for a tab change.
                    if(gridDialog.getVisibility() == View.GONE) return false;
                    // Commits the frame chosen in the parent dialog together with the pattern
                    // chosen here.
                    LogoPremium.CURRENT_FRAME_RESOURCE = LogoPremium.SELECTED_FRAME_RESOURCE;
                    LogoPremium.CURRENT_FRAME2_RESOURCE = grid.resource;
                    WorkArea.lookAtLastValues = false;
                    selectedFrame.setIsPattern(true);

                    // Colour and texture exclude each other: the unused one becomes 0 or -1, and
                    // IS_TEXTURE_SELECT records the tab so the next nested dialog opens on it.
                    if (isPaletteSelected) {
                        selectedFrame.setColor(grid.color);
                        selectedFrame.setTextureResource(0);
                        LogoPremium.CURRENT_FRAME2_COLOR = grid.color;
                        LogoPremium.CURRENT_FRAME2_TEXTURE_RESOURCE = -1;
                        LogoPremium.IS_TEXTURE_SELECT = false;
                    } else {
                        selectedFrame.setTextureResource(grid.resource);
                        LogoPremium.CURRENT_FRAME2_TEXTURE_RESOURCE = grid.resource;
                        LogoPremium.CURRENT_FRAME2_COLOR = -1;
                        LogoPremium.IS_TEXTURE_SELECT = true;
                    }
                    MyEditActivity.workArea.addFrame(selectedFrame);

                    // The parent frame dialog closes first, then this one at the dismiss below, so
                    // both leave the screen after one pick.
                    parentDialog.dismiss();
                }

                dismiss();
                return true;
            }

            @Override
            public void openReward(int index) {
                // Rewards go to the interface given at construction. The nested FRAME2 dialog
                // closes first and passes them on to the frame dialog that opened it.
                if (parentDialog != null) dismiss();
                mDialogInterface.openReward(index);
            }
        });

        // Called before the adapter is attached to the grid.
        adapter.getItemsTypes();
        gridDialog.setAdapter(adapter);
        head = findViewById(R.id.head);

        bottomContainer = findViewById(R.id.bottomContainer);
        paletteLayout = findViewById(R.id.palleteLayout);
        paletteLayout.setBackgroundResource(mContext.getResources().getIdentifier("pop_up_btn_left", "drawable", mContext.getPackageName()));
        patternLayout = findViewById(R.id.patternLayout);
        patternLayout.setBackgroundResource(mContext.getResources().getIdentifier("pop_up_btn_right", "drawable", mContext.getPackageName()));

        paletteButton = findViewById(R.id.palleteButton);
        paletteButton.setBackgroundResource(mContext.getResources().getIdentifier("text_color_tab", "drawable", mContext.getPackageName()));
        paletteLayout.setOnClickListener(buttonClickListener);

        patternButton = findViewById(R.id.patternButton);
        patternButton.setBackgroundResource(mContext.getResources().getIdentifier("pattern_tab", "drawable", mContext.getPackageName()));
        patternLayout.setOnClickListener(buttonClickListener);

        backButton = findViewById(R.id.backButton);
        backButton.setOnClickListener(buttonClickListener);
        cancelButton = findViewById(R.id.cancelButton);
        cancelButton.setOnClickListener(buttonClickListener);


        if (enableBottomButtons) {
            // The tabs appear only if at least one drawable is named frame_texture_*; otherwise
            // the whole bottom bar is hidden.
            listRaw("frame_texture_");
            if (resources.size() == 0) {
                bottomContainer.setVisibility(View.GONE);
            } else {

                // The selected tab's layout is made transparent and the other gets its button
                // background, as the tab click handler does.
                if (isPaletteSelected) {
                    paletteLayout.setBackgroundColor(Color.TRANSPARENT);
                    patternLayout.setBackgroundResource(mContext.getResources().getIdentifier("pop_up_btn_right", "drawable", mContext.getPackageName()));
                } else {
                    patternLayout.setBackgroundColor(Color.TRANSPARENT);
                    paletteLayout.setBackgroundResource(mContext.getResources().getIdentifier("pop_up_btn_left", "drawable", mContext.getPackageName()));
                }

                bottomContainer.setVisibility(View.VISIBLE);
                paletteButton.setVisibility(View.VISIBLE);
                patternButton.setVisibility(View.VISIBLE);
                backButton.setVisibility(View.VISIBLE);
                enableBottomButtons = false;
            }
            enableBottomButtons = false;
        }
    }

    /**
     * Back and cancel both just dismiss. A tab tap hides the grid, swaps the tab backgrounds, sets
     * isPaletteSelected and reloads with InitTask; it is ignored while a load is still running.
     */
    View.OnClickListener buttonClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.backButton || v.getId() == R.id.cancelButton) {
                dismiss();
            } else if (v.getId() == R.id.palleteLayout) {
                if(inNewThread) return;
                gridDialog.setVisibility(View.GONE);
                paletteLayout.setBackgroundColor(Color.TRANSPARENT);
                patternLayout.setBackgroundResource(mContext.getResources().getIdentifier("pop_up_btn_right", "drawable", mContext.getPackageName()));
                isPaletteSelected = true;
                new InitTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Boolean[]) null);
            } else if (v.getId() == R.id.patternLayout) {
                if(inNewThread) return;
                gridDialog.setVisibility(View.GONE);
                patternLayout.setBackgroundColor(Color.TRANSPARENT);
                paletteLayout.setBackgroundResource(mContext.getResources().getIdentifier("pop_up_btn_left", "drawable", mContext.getPackageName()));
                isPaletteSelected = false;
                new InitTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Boolean[]) null);
            }
        }
    };


    /**
     * Scans the R.drawable fields by reflection and keeps those whose names start with the prefix,
     * resolving each id by name. names and resources are filled in the same order and replace any
     * earlier lists; both are empty when nothing matches.
     */
    public void listRaw(String prefix) {

        Field[] fields = R.drawable.class.getFields();
        int resourceId;
        resources = new ArrayList();
        names = new ArrayList();

        for (Field f : fields) {
            if (f.getName().startsWith(prefix)) {
                resourceId = mContext.getResources().getIdentifier(f.getName(), "drawable", mContext.getPackageName());
                names.add(f.getName());
                resources.add(resourceId);
            }
        }

    }

    public void setParentDialog(CustomDialogActivity dialog) {
        this.parentDialog = dialog;
    }

    /**
     * A null frame is replaced by a new Frame. The aspect falls back to "1:1" when none is set,
     * and the name becomes prefix + "w_h_" + index, e.g. frame_pattern_ with "4:5" and index 2
     * gives frame_pattern_4_5_2. The frame passed in is changed itself.
     */
    public void setSelectedFrame(Frame frame) {
        if (frame == null) frame = new Frame();
        this.selectedFrame = frame;
        String aspect = LogoPremium.CURRENT_ASPECT != null ? LogoPremium.CURRENT_ASPECT : "1:1";
        selectedFrame.setAspect(aspect);
        selectedFrame.setName(selectedFrame.getPrefix() + aspect.split(":")[0] + "_" + aspect.split(":")[1] + "_" + selectedFrame.getRedniBroj());
    }

    /**
     * onPreExecute runs on the UI thread and shows the spinner and the column layout;
     * doInBackground builds the items and preview bitmaps; onPostExecute hands them to the
     * adapter. The caller runs it on the thread pool executor.
     */
    public class InitTask extends AsyncTask<Boolean, Integer, Boolean> {

        /**
         * scaledBitmap is a small sample photo that gpuImage uses as the source for the previews.
         */
        Bitmap scaledBitmap;
        GPUImage gpuImage;
        ArrayList<Bitmap> bitmaps;
        ArrayList<CustomGrid> data;

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
        }

        @Override
        protected void onPreExecute() {
            inNewThread = true;
            progressBar.setVisibility(View.VISIBLE);
            Animation myRotation = AnimationUtils.loadAnimation(getContext(), R.anim.rotate_picture);
            // The spinner rotation repeats 200 times at most, then stops on its own.
            myRotation.setRepeatCount(200);
            progressBar.startAnimation(myRotation);

            try {
                // In background-eraser mode the adapter takes the filter position of the selected
                // eraser image; any exception, such as a failed cast, is only printed.
                if (Constants.getInstance(mContext).isBackgroundEraser()) {
                    adapter.filterPosition = ((MainMyEditActivity) myEditActivity).eraserArea.getSelectedImage().filterPosition;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }


            // For FRAME2 and BACKGROUND the column count follows the tab: textures use 4 columns
            // and colours 6, each time with a new manager and span lookup.
            if (type == LogoPremium.FRAME2 || type == LogoPremium.BACKGROUND) {

                if (isPaletteSelected == false) {
                    mGridLayoutManager = new GridLayoutManager(getContext(), 4);
                    setSpanSizeLookup();
                    gridDialog.setLayoutManager(mGridLayoutManager);
                    numOfColumns = 4;
                } else {
                    mGridLayoutManager = new GridLayoutManager(getContext(), 6);
                    setSpanSizeLookup();
                    gridDialog.setLayoutManager(mGridLayoutManager);
                    numOfColumns = 6;
                }
            }

            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(Boolean... params) {
            Resources appResources = new Resources();
            data = appResources.getSourcePhotos(type, mContext, isPaletteSelected);

            // The sample is the photo at selectedPath, decoded at a reduced size for a 100x100
            // target and then rotated from its EXIF data.
            if (LogoPremium.selectedPath != null && !LogoPremium.selectedPath.equals("")) {
                Uri selectedImage = Uri.parse(LogoPremium.selectedPath);
                scaledBitmap = ImageHelper.decodeSampledBitmapFromResource(selectedImage, getContext(), 100, 100);
                scaledBitmap = ExifUtil.rotateBitmap(getContext(), LogoPremium.selectedPath, scaledBitmap);
            }

            // In eraser mode, outside the scratch editor, the sample comes from allPaths[0] when
            // CURRENT_SELECTED is 1. A FILTER dialog uses allPaths[1] only when CURRENT_SELECTED
            // is 0 and the background choice is 3; in any other case it returns false.
            if (Constants.getInstance(getContext()).isBackgroundEraser() && !LogoPremium.scratchEditor) {
                if(EraserController.CURRENT_SELECTED == 1) {
                    Uri selectedImage = Uri.parse(LogoPremium.allPaths[0]);
                    scaledBitmap = ImageHelper.decodeSampledBitmapFromResource(selectedImage, getContext(), 100, 100);
                    scaledBitmap = ExifUtil.rotateBitmap(mContext, LogoPremium.allPaths[0], scaledBitmap);
                } else if (type == LogoPremium.FILTER){
                    if(EraserController.CURRENT_SELECTED == 0 && EraserController.CURRENT_BGD_SELECTED == 3){

                        Uri selectedImage = Uri.parse(LogoPremium.allPaths[1]);
                        scaledBitmap = ImageHelper.decodeSampledBitmapFromResource(selectedImage, getContext(), 100, 100);
                        scaledBitmap = ExifUtil.rotateBitmap(mContext, LogoPremium.allPaths[1], scaledBitmap);
                    } else return false;
                }
            }

            // scaledBitmap stays null here when no path applies, and it is passed to gpuImage as
            // it is.
            gpuImage = new GPUImage(mContext);
            gpuImage.setImage(scaledBitmap);

            bitmaps = appResources.populateBitmapArrayByTypeForAdapter(data, type, gpuImage);

            return true;
        }

        @Override
        protected void onPostExecute(Boolean done) {

            // A false result closes the dialog without showing a grid.
            if(!done){
                dismiss();
                return;
            }
            progressBar.setVisibility(View.GONE);
            progressBar.clearAnimation();

            // The sample photo is released once the previews are built.
            if(scaledBitmap != null) scaledBitmap.recycle();
            scaledBitmap = null;
            // Dismissed while loading: the new previews are released, not handed to the grid.
            if(!isShowing()){
                for(Bitmap bitmap : bitmaps) if(bitmap != null) bitmap.recycle();
                return;
            }
            // The new items replace the old ones, the grid is shown again, and clearing
            // inNewThread lets the tabs respond.
            adapter.replaceItems(type, isPaletteSelected, bitmaps, data);
            gridDialog.setVisibility(View.VISIBLE);
            adapter.notifyDataSetChanged();
            inNewThread = false;
        }

        @Override
        protected void onCancelled() {
            // Only the spinner is hidden; the grid and inNewThread stay as they are.
            progressBar.setVisibility(View.GONE);
        }

        /**
         * Scales to exactly the given size and recycles the input, so bm must not be used
         * afterwards; e.g. 200x100 to 100x100 gives scales 0.5 and 1.0.
         */
        public Bitmap getResizedBitmap(Bitmap bm, int newWidth, int newHeight) {

            int width = bm.getWidth();
            int height = bm.getHeight();
            float scaleWidth = ((float) newWidth) / width;
            float scaleHeight = ((float) newHeight) / height;

            Matrix matrix = new Matrix();
            matrix.postScale(scaleWidth, scaleHeight);
            Bitmap resizedBitmap = Bitmap.createBitmap(bm, 0, 0, width, height, matrix, false);
            bm.recycle();

            return resizedBitmap;
        }
    }

    @Override
    public void dismiss() {
        // Both flags are cleared so the next dialog, or the next nested frame dialog, can open.
        LogoPremium.isDialogUp = false;
        LogoPremium.isDialogFrameUp = false;
        // If the sticker tool closes with no stickers placed, the editor is asked to handle that
        // case.
        if (MyEditActivity.currentMainType == LogoPremium.STICKERS && LogoPremium.NUM_OF_STICKERS == 0) {
            myEditActivity.solveMissingStickersTextOrPhotos();
        }
        // The adapter is detached before its previews are recycled, so the grid cannot draw a
        // recycled bitmap.
        gridDialog.setAdapter(null);
        if(adapter.bitmapArray != null) {
            for (int i = 0; i < adapter.bitmapArray.size(); i++) {
                if(adapter.bitmapArray.get(i) != null) {
                    adapter.bitmapArray.get(i).recycle();
                    adapter.bitmapArray.set(i, null);
                }
            }
        }
        // Each item's objectValue, such as a filter, is dropped and the list is emptied.
        if(adapter.data != null) {
            for (int i = 0; i < adapter.data.size(); i++) {
                if(adapter.data.get(i) != null) {
                    adapter.data.get(i).objectValue = null;
                    adapter.data.set(i, null);
                }
            }
            adapter.data.clear();
        }
        // After a brush or erase dialog, the mode named by workArea.eraser is selected again:
        // button 1 is highlighted for drawing, button 3 for erasing.
        if(type == LogoPremium.ERASE || type == LogoPremium.BRUSH){
            if(!MyEditActivity.workArea.eraser){
                MyEditActivity.workArea.setDraw();
                myEditActivity.getImageViewByNumber(3, false).setBackgroundColor(Color.TRANSPARENT);
                myEditActivity.getImageViewByNumber(1, false).setBackgroundResource(this.getContext().getResources().getIdentifier("sub_footer_btn_selected", "drawable", this.getContext().getPackageName()));
            }
            else {
                MyEditActivity.workArea.setErase();
                myEditActivity.getImageViewByNumber(1, false).setBackgroundColor(Color.TRANSPARENT);
                myEditActivity.getImageViewByNumber(3, false).setBackgroundResource(this.getContext().getResources().getIdentifier("sub_footer_btn_selected", "drawable", this.getContext().getPackageName()));
            }
        }

        // In PIP mode the same restore runs when the main tool is DRAW.
        if(Constants.getInstance(getContext()).isPip()){
            if(MyEditActivity.currentMainType == LogoPremium.DRAW){
                if(!MyEditActivity.workArea.eraser){
                    MyEditActivity.workArea.setDraw();
                    myEditActivity.getImageViewByNumber(3, false).setBackgroundColor(Color.TRANSPARENT);
                    myEditActivity.getImageViewByNumber(1, false).setBackgroundResource(this.getContext().getResources().getIdentifier("sub_footer_btn_selected", "drawable", this.getContext().getPackageName()));
                }
                else {
                    MyEditActivity.workArea.setErase();
                    myEditActivity.getImageViewByNumber(1, false).setBackgroundColor(Color.TRANSPARENT);
                    myEditActivity.getImageViewByNumber(3, false).setBackgroundResource(this.getContext().getResources().getIdentifier("sub_footer_btn_selected", "drawable", this.getContext().getPackageName()));
                }
            }
        }

        super.dismiss();
        // The callback runs after super.dismiss(), and its return value is not used.
        mDialogInterface.onDismiss();
    }

    interface DialogListener {
    }

    /**
     * Implemented by the code that opens the dialog: onDismiss runs at the end of every dismiss,
     * and openReward receives the index of a locked item the user asked to unlock.
     */
    public interface DialogInterface {
        boolean onDismiss();
        void openReward(int index);
    }
}
