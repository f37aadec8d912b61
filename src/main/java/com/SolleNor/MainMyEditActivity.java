/*
 * Runs an image editor screen whose centre container holds a photo-layer area (eraserArea) on top
 * of the base editor's work area. firstInitWindow picks the container's background from
 * EraserController.CURRENT_BGD_SELECTED: 0 is a colour, 1 is a tiled texture, 2 is a square empty
 * canvas and 3 is a background photo under the erased photo. The photo footer switches between the
 * back and front layers, opens the gallery or the eraser screen, and applies GPU filters to the
 * selected layer. onActivityResult and onResume take in what those screens produce, and onResume
 * re-applies the front layer's last filter to a freshly erased bitmap. Much of the state is shared
 * through static fields on EraserController, EraserArea and LogoPremium, so call order across
 * activities matters.
 */
package com.SolleNor;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import com.SolleNor.CustomComp_F.WorkArea;
import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;
import com.SolleNor.Gallery_F.GalleryActivity;
import com.SolleNor.Help_F.GPUImageGLSurfaceView;
import com.SolleNor.Help_F.appHelpers.LogoPremium;
import com.SolleNor.Help_F.eraser.EraserArea;
import com.SolleNor.Help_F.eraser.EraserController;
import com.SolleNor.Model_F.Constants;

public class MainMyEditActivity extends MyEditActivity{

    /**
     * Holds the photo layers. In background mode 3, index 0 is the background photo and the last
     * entry is the erased photo.
     */
    public EraserArea eraserArea;
    /**
     * Screen size for the current orientation, filled only by getMetrics.
     */
    private int displayWidth;
    private int displayHeight;
    /**
     * The front image's filter in this editor, with its position; a new editor starts with none.
     */
    GPUImageFilter lastFilter;
    int lastPosition;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Assigned before super.onCreate runs, so the layout choice is in place when the base
        // class creates the screen.
        displayLayout = R.layout.activity_editor_main;
        super.onCreate(savedInstanceState);
    }

    @Override
    public void initView() {
        super.initView();
        // Looked up after super.initView, then given a reference back to this activity.
        eraserArea = (EraserArea) findViewById(R.id.eraserArea);
        eraserArea.setMyEditActivity(this);
    }

    /**
     * Swaps the raw pixel sizes so that width follows the orientation. For example, metrics of
     * 1080x2340 give displayWidth 1080 and displayHeight 2340 in portrait, and 2340 and 1080 in
     * landscape.
     */
    private void getMetrics(Resources resources) {
        DisplayMetrics metrics = resources.getDisplayMetrics();
        displayWidth = (resources.getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) ? Math.max(metrics.widthPixels, metrics.heightPixels) : Math.min(metrics.widthPixels, metrics.heightPixels);
        displayHeight = (resources.getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) ? Math.min(metrics.widthPixels, metrics.heightPixels) : Math.max(metrics.widthPixels, metrics.heightPixels);
    }

    @Override
    public void firstInitWindow() {
        super.firstInitWindow();

        // Passes the container's layout size to the eraser area as it stands before mode 2 below
        // makes it square.
        eraserArea.setCenterContainerHeight(centerContainer.getLayoutParams().height);
        eraserArea.setCenterContainerWidth(centerContainer.getLayoutParams().width);

        // Mode 2 makes the container a square whose side is the screen width for the current
        // orientation, records the aspect as 1:1, and shows the empty background drawable.
        if(EraserController.CURRENT_BGD_SELECTED == 2) {
            ViewGroup.LayoutParams params = centerContainer.getLayoutParams();
            getMetrics(getResources());
            params.height = displayWidth;
            params.width = displayWidth;
            centerContainer.setLayoutParams(params);
            LogoPremium.CURRENT_ASPECT = "1:1";
            centerContainer.setBackgroundResource(getResources().getIdentifier("empty_background", "drawable", getPackageName()));
        }

        if(EraserController.CURRENT_BGD_SELECTED == 0) {
            centerContainer.setBackgroundColor(EraserController.CURRENT_BACKGROUND);
            LogoPremium.CURRENT_BACKGROUND = EraserController.CURRENT_BACKGROUND;

        }else if(EraserController.CURRENT_BGD_SELECTED == 1) {
            // Mode 1 decodes the chosen texture resource and tiles it to exactly the container's
            // layout size.
            Bitmap texture = BitmapFactory.decodeResource(getResources(), EraserController.CURRENT_ERASER_TEXTURE);
            Bitmap tiledTexture =  makeBitmapFromTexture(texture, centerContainer.getLayoutParams().width, centerContainer.getLayoutParams().height);

            BitmapDrawable drawable = new BitmapDrawable(tiledTexture);
            centerContainer.setBackgroundDrawable(drawable);
        }
        // Mode 3 loads two layers in order. The background comes from allPaths[1] when that path
        // is set and non-empty, otherwise from the erased image; the erased image goes on top.
        if(EraserController.CURRENT_BGD_SELECTED == 3) {
            EraserArea.firstInit = true;
            centerContainer.setBackgroundResource(getResources().getIdentifier("empty_background", "drawable", getPackageName()));

            EraserArea.lookAtLastValues = false;
            if(LogoPremium.allPaths[1] != null && !LogoPremium.allPaths[1].equals("") )eraserArea.addImage(LogoPremium.allPaths[1], WorkArea.TYPE_PHOTO, null);
            else eraserArea.addImage(EraserController.getMyInstance().erasedImage, WorkArea.TYPE_PHOTO, null);

            eraserArea.addImage(EraserController.getMyInstance().erasedImage, WorkArea.TYPE_PHOTO, null);
            // The first init ends with these two images; left on, later frames never finish loading.
            EraserArea.firstInit = false;
            // Selects layer 0 and stores its centre, scale and angle in EraserArea's static last
            // values. Any exception, such as an empty images list, leaves the selection unchanged.
            try {
                eraserArea.currentImageId = eraserArea.images.get(0).id;
                if(eraserArea.images.get(0).path != null) LogoPremium.selectedPath = eraserArea.images.get(0).path;
                EraserArea.lastX = eraserArea.images.get(0).getCenterX();
                EraserArea.lastY = eraserArea.images.get(0).getCenterY();
                EraserArea.lastScaleX = eraserArea.images.get(0).getScaleX();
                EraserArea.lastScaleY = eraserArea.images.get(0).getScaleY();
                EraserArea.lastAngle = eraserArea.images.get(0).getAngle();
                EraserArea.isImageSelected = true;
            }catch (Exception ignored){}
        }
        else if(EraserController.getMyInstance().erasedImage != null){
            // In the other modes, a single erased layer is added when one exists, except in the
            // scratch editor.
            EraserArea.lookAtLastValues = false;
            if(!LogoPremium.scratchEditor)eraserArea.addImage(EraserController.getMyInstance().erasedImage, WorkArea.TYPE_PHOTO, null);
        }

        // Loading has finished at this point, so the spinner is hidden and its animation cleared.
        progressBar.setVisibility(View.GONE);
        progressBar.clearAnimation();

        // Opens on the photo tools, which depend on the layers added above.
        populatePhotoFooter();
    }

    /**
     * Called by setAspectRatio once the container has its new size: the photo layers lie in
     * eraserArea, which it does not move, so they keep their offsets from the centre here, as the
     * work area's images do there.
     */
    @Override
    public void changesInAspectRatio() {
        // The flag stays true only while the layers are being repositioned.
        LogoPremium.changeAspect = true;
        for (EraserArea.Img img : eraserArea.images) {
            // Keeps each layer's offset from the centre. For example, with an old width of 1000, a
            // new layout width of 800 and a centre x of 600, the new x is 400 - (500 - 600) = 500.
            // Scale and angle are passed through unchanged.
            img.setPos(centerContainer.getLayoutParams().width / 2 - (centerContainer.getWidth() / 2f - img.getCenterX()),
                    centerContainer.getLayoutParams().height / 2 - (centerContainer.getHeight() / 2f - img.getCenterY()),
                    img.getScaleX(), img.getScaleY(), img.getAngle());
        }
        LogoPremium.changeAspect = false;
        eraserArea.invalidate();
    }

    @Override
    public void initFooters(){
        // count is the index of the next footer button, menuCount the layout weight sum
        int count = 0;
        int menuCount = 0;
        // The eraser button is shown only when the feature is enabled and the scratch editor is
        // off. It takes slot 0 and pushes every later button one slot to the right.
        if(Constants.getInstance(getApplicationContext()).isBackgroundEraser()  && !LogoPremium.scratchEditor) {
            getImageViewByNumber(0, true).setImageResource(getResources().getIdentifier("icon_background_eraser", "drawable", getPackageName()));
            getImageViewByNumber(0, true).setTag(LogoPremium.PHOTO);
            getImageViewByNumber(0, true).setVisibility(View.VISIBLE);
            count++;
            menuCount++;
        }

        // Format entry 0 goes in the first slot after the eraser button, or in slot 0 without it.
        int firstFormatSlot = count;
        // When stickers, text and draw are all enabled, the format options are counted first. Two
        // or more of background, frame and a non-empty aspect list collapse into one FORMAT
        // button; fewer are shown as separate entries.
        if(Constants.getInstance(getApplicationContext()).isStickers() &&
                Constants.getInstance(getApplicationContext()).isText() &&
                Constants.getInstance(getApplicationContext()).isDraw()){
            int formatOptionCount = 0;

            if(Constants.getInstance(getApplicationContext()).isBackground()){
                formatOptionCount++;
            }

            if(Constants.getInstance(getApplicationContext()).isFrame()){
                formatOptionCount++;
            }

            if(Constants.getInstance(getApplicationContext()).getAspects() != null &&
                    Constants.getInstance(getApplicationContext()).getAspects().size() > 0){
                formatOptionCount++;
            }
            if(formatOptionCount >= 2) {
                menuCount++;
                getImageViewByNumber(count, true).setImageResource(getResources().getIdentifier("icon_format", "drawable", getPackageName()));
                getImageViewByNumber(count, true).setTag(LogoPremium.FORMAT);
                getImageViewByNumber(count, true).setVisibility(View.VISIBLE);
                count++;
            } else {
                // Slot count shows formatResIDs entry count - firstFormatSlot, for all formatCount
                // entries.
                for(; count - firstFormatSlot < Constants.getInstance(getApplicationContext()).formatCount; count++){
                    menuCount++;
                    if(Constants.formatResIDs.get(count - firstFormatSlot).second == LogoPremium.ASPECT){
                        // The aspect icon follows the current ratio. For example, "1:1" tries
                        // icon_aspect_1_1_small first and falls back to icon_aspect_1_1 when
                        // getIdentifier returns 0.
                        String vals[] = LogoPremium.CURRENT_ASPECT.split(":");
                        String ratioWidth = vals[0];
                        String ratioHeight = vals[1];
                        int iconId = getResources().getIdentifier("icon_aspect_" + ratioWidth + "_" + ratioHeight + "_small", "drawable", getPackageName());
                        if(iconId == 0)
                            iconId = getResources().getIdentifier("icon_aspect_" + ratioWidth + "_" + ratioHeight, "drawable", getPackageName());
                        getImageViewByNumber(count, true).setImageResource(iconId);
                    } else {
                        getImageViewByNumber(count, true).setImageResource(Constants.formatResIDs.get(count - firstFormatSlot).first);
                    }
                    getImageViewByNumber(count, true).setTag(Constants.formatResIDs.get(count - firstFormatSlot).second);
                    getImageViewByNumber(count, true).setVisibility(View.VISIBLE);
                    getImageViewByNumber(count, true).setAlpha(1f);

                }
            }
        } else {
            // Without all three of stickers, text and draw, the format entries are always shown
            // one by one, using the same icon and tag rules.
            for(; count - firstFormatSlot < Constants.getInstance(getApplicationContext()).formatCount; count++){
                menuCount++;
                if(Constants.formatResIDs.get(count - firstFormatSlot).second == LogoPremium.ASPECT){
                    String vals[] = LogoPremium.CURRENT_ASPECT.split(":");
                    String ratioWidth = vals[0];
                    String ratioHeight = vals[1];
                    int iconId = getResources().getIdentifier("icon_aspect_" + ratioWidth + "_" + ratioHeight + "_small", "drawable", getPackageName());
                    if(iconId == 0)
                        iconId = getResources().getIdentifier("icon_aspect_" + ratioWidth + "_" + ratioHeight, "drawable", getPackageName());
                    getImageViewByNumber(count, true).setImageResource(iconId);
                } else {
                    getImageViewByNumber(count, true).setImageResource(Constants.formatResIDs.get(count - firstFormatSlot).first);
                }
                getImageViewByNumber(count, true).setTag(Constants.formatResIDs.get(count - firstFormatSlot).second);
                getImageViewByNumber(count, true).setVisibility(View.VISIBLE);
                getImageViewByNumber(count, true).setAlpha(1f);

            }
        }

        // Stickers, text and draw follow in that order, each in the next free slot.
        if(Constants.getInstance(getApplicationContext()).isStickers()) {
            menuCount++;
            getImageViewByNumber(count, true).setImageResource(getResources().getIdentifier("icon_sticker", "drawable", getPackageName()));
            getImageViewByNumber(count, true).setTag(LogoPremium.STICKERS);
            getImageViewByNumber(count, true).setVisibility(View.VISIBLE);
            count++;
        }
        if(Constants.getInstance(getApplicationContext()).isText()) {
            menuCount++;
            getImageViewByNumber(count, true).setImageResource(getResources().getIdentifier("icon_text", "drawable", getPackageName()));
            getImageViewByNumber(count, true).setTag(LogoPremium.TEXT);
            getImageViewByNumber(count, true).setVisibility(View.VISIBLE);
            count++;
        }
        // Draw is the last possible button, so count is not advanced after it.
        if(Constants.getInstance(getApplicationContext()).isDraw()) {
            menuCount++;
            getImageViewByNumber(count, true).setImageResource(getResources().getIdentifier("icon_draw", "drawable", getPackageName()));
            getImageViewByNumber(count, true).setTag(LogoPremium.DRAW);
            getImageViewByNumber(count, true).setVisibility(View.VISIBLE);
        }
        // The weight sum equals the number of visible buttons, so they share the row evenly.
        mainMenuLayout.setWeightSum(menuCount);
    }

    @Override
    public boolean populatePhotoFooter(){
        // Records the previous type before the switch, so the old mode can be told apart from the
        // new one.
        previousMainType = currentMainType;
        closeEditText();

        toolMenuLayout.setVisibility(View.VISIBLE);

        // When the PHOTO option cannot be selected, tool slots 1 to 6 are hidden, the tool row
        // becomes invisible, and the method returns false without changing currentMainType.
        if(!selectMainOptionByType(LogoPremium.PHOTO)) {
            for(int i = 1; i <= 6; i++){
                getImageViewByNumber(i, false).setVisibility(View.GONE);
            }
            toolMenuLayout.setVisibility(View.INVISIBLE);
            return false;
        }
        int count = 0;

        // All six slots are cleared first, because only slots 1 to 4 are filled below and the rest
        // would otherwise keep the previous mode's buttons.
        for(int i = 1; i <= 6; i++){
            getImageViewByNumber(i, false).setVisibility(View.GONE);
        }
        currentMainType = LogoPremium.PHOTO;
        changeMainType(currentMainType);
        // The weight sum stays at 6 although only four slots are filled.
        toolMenuLayout.setWeightSum(6);

        count++;
        // Slot 1 selects the back layer; its icon shows the selected state when CURRENT_SELECTED
        // is 0.
        if (EraserController.CURRENT_SELECTED == 0)
        {
            getImageViewByNumber(count, false).setImageResource(getResources().getIdentifier("icon_eraser_back_sel", "drawable", getPackageName()));
        }
        else
        {
            getImageViewByNumber(count, false).setImageResource(getResources().getIdentifier("icon_eraser_back", "drawable", getPackageName()));
        }
        getImageViewByNumber(count, false).setTag(LogoPremium.ERASER_FIRST);
        getImageViewByNumber(count, false).setVisibility(View.VISIBLE);

        getImageViewByNumber(count, false).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                firstSelection();
            }
        });

        count++;
        // Slot 2 selects the front layer; it is highlighted when CURRENT_SELECTED is 1.
        if (EraserController.CURRENT_SELECTED == 1)
        {
            getImageViewByNumber(count, false).setImageResource(getResources().getIdentifier("icon_eraser_front_sel", "drawable", getPackageName()));
        }
        else
        {
            getImageViewByNumber(count, false).setImageResource(getResources().getIdentifier("icon_eraser_front", "drawable", getPackageName()));
        }
        getImageViewByNumber(count, false).setTag(LogoPremium.ERASER_SECOND);
        getImageViewByNumber(count, false).setVisibility(View.VISIBLE);

        getImageViewByNumber(count, false).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                secondSelection();
            }
        });

        count++;
        getImageViewByNumber(count, false).setImageResource(getResources().getIdentifier("icon_filter", "drawable", getPackageName()));
        getImageViewByNumber(count, false).setTag(LogoPremium.FILTER);
        getImageViewByNumber(count, false).setVisibility(View.VISIBLE);

        getImageViewByNumber(count, false).setOnClickListener(onFilterClickListener);

        // Alpha also works as the filter's enabled flag, because onFilterClickListener acts only
        // above 0.5. With the back layer selected, filtering is enabled only in background mode 3,
        // where the back layer is a photo.
        if (EraserController.CURRENT_SELECTED == 0)
        {
            if (EraserController.CURRENT_BGD_SELECTED == 3)
                getImageViewByNumber(count, false).setAlpha(1f);
            else
                getImageViewByNumber(count, false).setAlpha(.5f);
        }
        else
        {
            getImageViewByNumber(count, false).setAlpha(1f);
        }

        count++;
        getImageViewByNumber(count, false).setImageResource(getResources().getIdentifier("icon_edit", "drawable", getPackageName()));
        getImageViewByNumber(count, false).setTag(LogoPremium.EDIT);
        getImageViewByNumber(count, false).setVisibility(View.VISIBLE);
        getImageViewByNumber(count, false).setOnClickListener(onEditClickListener);

        return true;
    }

    View.OnClickListener onEditClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The flag is cleared at the end of onActivityResult, whatever the result.
            EraserController.CLICKED_ON_EDIT = true;
            // Back selected opens the gallery to pick a new background. Front selected reopens the
            // eraser screen, bringing an existing instance forward instead of stacking a new one.
            if (EraserController.CURRENT_SELECTED == 0)
            {
                Intent intent = new Intent(MainMyEditActivity.this, GalleryActivity.class);
                startActivityForResult(intent, LogoPremium.ERASER_FIRST);
            }
            else
            {
                Intent intent = new Intent(MainMyEditActivity.this, BackgroundEraserActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                startActivityForResult(intent, LogoPremium.ERASER_SECOND);
            }
        }
    };

    View.OnClickListener onFilterClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // A half-transparent button ignores taps, and so does a tap made with no layer
            // selected.
            if(v.getAlpha() > 0.5f) {
                if(!eraserArea.isImageSelected()) return;
                openDialog(LogoPremium.FILTER, false);
            }
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == LogoPremium.ERASER_FIRST) {
            if (resultCode == RESULT_OK) {
                // With two layers present, the old background at index 0 is dropped, leaving only
                // the erased photo before the new background is applied.
                if(eraserArea.images.size() == 2)
                {
                    eraserArea.removeImage(eraserArea.images.get(0));
                }
                switch(EraserController.CURRENT_BGD_SELECTED){
                    case 0:
                        centerContainer.setBackgroundColor(EraserController.CURRENT_BACKGROUND);
                        break;
                    case 1:
                        // Modes 1 to 3 clear isBackgroundChanged, which onResume checks before
                        // restoring the empty background.
                        isBackgroundChanged = false;
                        Bitmap texture = BitmapFactory.decodeResource(getResources(), EraserController.CURRENT_ERASER_TEXTURE);
                        Bitmap tiledTexture =  makeBitmapFromTexture(texture, centerContainer.getLayoutParams().width, centerContainer.getLayoutParams().height);

                        BitmapDrawable drawable = new BitmapDrawable(tiledTexture);
                        centerContainer.setBackgroundDrawable(drawable);
                        break;
                    case 2:
                        isBackgroundChanged = false;
                        centerContainer.setBackgroundResource(getResources().getIdentifier("empty_background", "drawable", getPackageName()));
                        break;
                    case 3:
                        isBackgroundChanged = false;
                        // If no paths come back, the layer list stays as it was after the removal
                        // above.
                        String [] myPaths = data.getStringArrayExtra("all_path");
                        if(myPaths != null && myPaths.length > 0){
                            centerContainer.setBackgroundResource(getResources().getIdentifier("empty_background", "drawable", getPackageName()));
                            EraserArea.lookAtLastValues = false;
                            // The pick is the last slot: slot 1 after the gallery (slot 0 is the
                            // erased photo), the only slot after the camera.
                            eraserArea.addImage(myPaths[myPaths.length - 1], WorkArea.TYPE_PHOTO, null);
                            // Moves the layer at index 0 to the end of the list. With the erased
                            // photo first and the pick appended, this leaves the picked background
                            // before the erased photo.
                            EraserArea.Img lastImage = eraserArea.images.get(0);
                            eraserArea.images.remove(0);
                            eraserArea.images.add(lastImage);
                        }
                        break;

                }
            }
        }
        else if (requestCode == LogoPremium.ERASER_SECOND) {
        }
        // Cleared for every request code and result, including cancelled ones.
        EraserController.CLICKED_ON_EDIT = false;
    }
    /**
     * Highlights the back button, marks the back layer as current, and sets the filter button's
     * alpha by the same rule as populatePhotoFooter.
     */
    public void firstSelection() {
        getImageViewByNumber(1, false).setImageResource(getResources().getIdentifier("icon_eraser_back_sel", "drawable", getPackageName()));
        getImageViewByNumber(2, false).setImageResource(getResources().getIdentifier("icon_eraser_front", "drawable", getPackageName()));
        EraserController.CURRENT_SELECTED = 0;
        if (EraserController.CURRENT_BGD_SELECTED == 3)
            getImageViewByNumber(3, false).setAlpha(1f);
        else
            getImageViewByNumber(3, false).setAlpha(.5f);
    }

    /**
     * Highlights the front button, always enables filtering, and selects the last layer in
     * eraserArea, which is the one the filter will change.
     */
    public void secondSelection() {
        getImageViewByNumber(2, false).setImageResource(getResources().getIdentifier("icon_eraser_front_sel", "drawable", getPackageName()));
        getImageViewByNumber(1, false).setImageResource(getResources().getIdentifier("icon_eraser_back", "drawable", getPackageName()));
        EraserController.CURRENT_SELECTED = 1;
        getImageViewByNumber(3, false).setAlpha(1f);
        eraserArea.selectLastImage();
    }

    @Override
    public void onPause(){
        super.onPause();
        // Any open dialog is dismissed when the activity pauses.
        if(dialog != null) dialog.dismiss();
    }

    @Override
    public void setDialogClickListener(){
        dialogClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which){
                    case DialogInterface.BUTTON_POSITIVE:
                        // yesNoChooseMeaning tells which question was confirmed. 0 leaves the
                        // editor: it resets shared state, clears the work area, and restarts
                        // MainFirstStartActivity with CLEAR_TOP after finishing this screen. 1
                        // clears the drawing.
                        switch (yesNoChooseMeaning) {
                            case 0:
                                LogoPremium.isStartedFromEditor = false;
                                LogoPremium.resetToDefaults();
                                workArea.removeAllImages();
                                onActivityFinish();

                                if(dialog!=null){
                                    dialog.dismiss();
                                }
                                Intent i = new Intent(MainMyEditActivity.this, MainFirstStartActivity.class);
                                i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                finish();
                                startActivity(i);
                                break;
                            case 1:

                                // Clears the drawing canvas to transparent and empties the stroke,
                                // paint and undo/redo lists, so the undo and redo icons are
                                // switched to their disabled images.
                                workArea.mCanvas.drawColor(0x00000000, PorterDuff.Mode.CLEAR);
                                workArea.paths.clear();
                                workArea.paints.clear();
                                workArea.undonePaints.clear();
                                workArea.undonePaths.clear();

                                toolOption4.setImageResource(getResources().getIdentifier("icon_undo_button_disabled", "drawable", getPackageName()));
                                toolOption5.setImageResource(getResources().getIdentifier("icon_redo_button_disabled", "drawable", getPackageName()));

                                workArea.setDraw();
                                workArea.invalidate();

                                // Both lists were just cleared, so this check passes, and the
                                // trash icon in the slot at index drawResIDs.size() turns
                                // disabled.
                                if(workArea.undonePaths.size() == 0 && workArea.paths.size() == 0)
                                    getImageViewByNumber(Constants.drawResIDs.size(), false).setImageResource(getResources().getIdentifier("icon_trash_disabled", "drawable", getPackageName()));

                                workArea.setDraw();
                                // Restores the selected background to slot 1 or slot 3 according
                                // to workArea.eraser.
                                if(!workArea.eraser) {
                                    getImageViewByNumber(3, false).setBackgroundColor(0);
                                    getImageViewByNumber(1, false).setBackgroundResource(getResources().getIdentifier("sub_footer_btn_selected", "drawable", getPackageName()));
                                }
                                else {
                                    getImageViewByNumber(1, false).setBackgroundColor(0);
                                    getImageViewByNumber(3, false).setBackgroundResource(getResources().getIdentifier("sub_footer_btn_selected", "drawable", getPackageName()));
                                }
                                break;
                        }
                        break;

                    default:
                        break;
                }
            }
        };
    }

    @Override
    public Bitmap makeBitmapFromTexture(Bitmap texture, float width, float height) {

        // Uses one more tile than whole textures fit, then shrinks the tiles to share the size.
        // For example, a width of 1080 with a 256-pixel texture gives 5 tiles of 216, which fill
        // 1080 exactly. A height of 1400 gives 6 tiles of 233, which fill 1398 and leave the last
        // 2 rows transparent.
        int tileCountX = (int) width / texture.getWidth() + 1;
        int tileCountY = (int) height / texture.getHeight() + 1;
        Bitmap tile = Bitmap.createScaledBitmap(texture, (int)width / tileCountX, (int)height / tileCountY,false);
        Bitmap result = Bitmap.createBitmap((int)width, (int)height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        for( int x = 0; x < tileCountX; x++ ) {
            for( int y = 0; y < tileCountY; y++ ) {
                canvas.drawBitmap(tile, x * tile.getWidth(), y * tile.getHeight(), null );
            }
        }
        return result;
    }

    @Override
    public void onResume(){
        super.onResume();
        // Restores the empty background in modes 2 and 3 unless isBackgroundChanged is set.
        if(!isBackgroundChanged && (EraserController.CURRENT_BGD_SELECTED == 2 || EraserController.CURRENT_BGD_SELECTED == 3))
            centerContainer.setBackgroundResource(getResources().getIdentifier("empty_background", "drawable", getPackageName()));

        // After the eraser screen, the last layer takes the new erased bitmap. nativeBitmap is
        // reset to an unfiltered copy, which the filter step uses as its source.
        if(EraserController.BACK_FROM_EDIT && !LogoPremium.scratchEditor){

            EraserArea.Img img = eraserArea.getLastImage();
            img.b = EraserController.getMyInstance().erasedImage;
            img.nativeBitmap = img.b.copy(img.b.getConfig(), true);
            img.drawable = new BitmapDrawable(getResources(), img.b);
            EraserController.BACK_FROM_EDIT = false;

            // Re-applies the front layer's remembered filter to the new pixels. The last layer is
            // selected first because setImageWithFilter works only on the selected layer.
            if(lastFilter != null) {
                eraserArea.selectLastImage();
                setImageWithFilter(getApplicationContext(), lastFilter, lastPosition);
            }

            // Puts the window back into fullscreen and hides the keyboard of whichever view has
            // focus.
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

            InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
            //Find the currently focused view, so we can grab the correct window token from it.
            View view = getCurrentFocus();
            if(view != null) {
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
            // Stops the base activity's timer callbacks and removes the work area's last cursor
            // image.
            if(customHandler != null) {
                customHandler.removeCallbacks(updateTimerThread);
                workArea.removeLastImageByType(WorkArea.TYPE_CURSOR);
            }
        }
    }

    @Override
    public void setImageWithFilter(Context context, GPUImageFilter filter, int position) {
        // Acts only on a selected photo layer; any other selection or none leaves the image
        // untouched.
        if(eraserArea.isImageSelected()) {
            if(eraserArea.getSelectedImage() == null) return;
            if(eraserArea.getSelectedImage() != null && eraserArea.getSelectedImage().resourceType == WorkArea.TYPE_PHOTO){
                EraserArea.Img image = eraserArea.getSelectedImage();

                Bitmap bitmap;

                // Filtering always starts from the unfiltered nativeBitmap rather than from b, so
                // a new filter replaces the previous one instead of stacking on it. On the first
                // filter, nativeBitmap is taken from b.
                if(image.nativeBitmap == null) {
                    bitmap = image.b.copy(image.b.getConfig(), true);
                    image.nativeBitmap = image.b.copy(image.b.getConfig(), true);
                } else {
                    bitmap = image.nativeBitmap.copy(image.nativeBitmap.getConfig(), true);
                }

                Matrix matrix = new Matrix();
                // The working copy is mirrored to match the layer's horizontal and vertical flip
                // flags before filtering.
                if(image.isFlipX()){
                    matrix.preScale(-1.0f, 1.0f);
                    bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
                }
                if(image.isFlipY()){
                    matrix = new Matrix();
                    matrix.preScale(1.0f, -1.0f);
                    bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
                }
                WorkArea.lookAtLastValues = true;
                // Renders the filter through a new GPUImage instance bound to a new surface view,
                // and stores both the result and the filter's list position on the layer.
                GPUImage gpuImage = new GPUImage(context);
                gpuImage.setGLSurfaceView(new GPUImageGLSurfaceView(context));
                gpuImage.setImage(bitmap);
                gpuImage.setFilter(filter);
                image.b = gpuImage.getBitmapWithFilterApplied();
                image.filterPosition = position;
                image.drawable = new BitmapDrawable(getResources(), image.b);
                // Only a filter on the last layer is remembered, for onResume to re-apply after
                // the next erase.
                if(image == eraserArea.getLastImage()) {
                    lastFilter = filter;
                    lastPosition = position;
                }

                eraserArea.invalidate();

                // The working copy is recycled once image.b holds the filtered result.
                bitmap.recycle();
            }
        }
    }
    @Override
    protected void stopSelf() {
        // memoryClean makes the clean-up run once, emptying the eraser area's layers.
        if(!memoryClean){
            if(eraserArea != null){
                eraserArea.removeAllImages();
            }
            memoryClean = true;
        }
    }
}
