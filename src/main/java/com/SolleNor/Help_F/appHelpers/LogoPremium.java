package com.SolleNor.Help_F.appHelpers;

import android.graphics.Bitmap;

import com.SolleNor.BackgroundEraserActivity;
import com.SolleNor.Gallery_F.EraserGallery;
import com.SolleNor.Gallery_F.GalleryActivity;
import com.SolleNor.Help_F.Frame;
import com.SolleNor.Help_F.eraser.EraserController;

/**
 * Shared editing state of every screen, and the type codes that tag footer buttons, dialogs and
 * request codes.
 * Main tabs: FORMAT is 1, PHOTO 2 and TEXT 4, because MyEditActivity compares the tags with these
 * literals; the footer lists are sorted by these values, so they also give the buttons' order.
 */
public class LogoPremium {
    // Main tabs lie in -2..5; PHOTO must be the smallest of them.
    public static final int FORMAT = 1, PHOTO = 2, STICKERS = 3, TEXT = 4, DRAW = 5;
    // Modes that take main slot 0 (all off in this app).
    public static final int PIP = -2, BLENDER = -1, MIRROR = 0, SPLASH = -3;
    // Format tools: the aspect icon comes first.
    public static final int ASPECT = 6, BACKGROUND = 7, FRAME = 8;
    // Photo and sticker tools: ADD first.
    public static final int ADD = 10, EDIT = 11, TRASH = 12, FLIPX = 13, FLIPY = 14, DUPLICATE = 15, FILTER = 16;
    // Draw tools in footer order: brush, colour, eraser, undo, redo, clear.
    public static final int BRUSH = 20, DRAW_COLOR = 21, ERASE = 22, UNDO = 23, REDO = 24, CLEAR = 25;
    // Other dialog types and selections.
    public static final int COLOR = 26, FRAME2 = 27, SPLASH_DRAW = 28, SPLASH_ERASE = 29, BLENDER_CHOSE = 30,
            MIRROR_CHOSE = 31, PIP_CHOSE = 32, PIP_PIP = 33, PIP_BACKGROUND = 34, BLENDER_SELECT_BLENDER = 35,
            FACE_SWAP_IMG = 36;
    // Request codes of the editor's back (gallery) and front (eraser) layer edits; also tool tags.
    public static final int ERASER_FIRST = 40, ERASER_SECOND = 41;
    /** Limit for photos, stickers and texts, each counted on its own. */
    public static final int MAX_PHOTOS = 10;

    // App state that outlives one editing session.
    public static boolean LOADING_HIDE, isCameraOn, isBackFromFaceSelect, backFromMain, backFromFinish;
    public static int counter, countTop;

    // Editing state; resetToDefaults puts it back to the start values.
    public static String CURRENT_ASPECT, CURRENT_BLENDER, CURRENT_STICKER, CURRENT_TEXT, CURRENT_FONT, DEFAULT_FONT,
            selectedPath;
    public static String[] allPaths;
    public static int CHOSEN_ONE, CURRENT_BACKGROUND, CURRENT_TEXT_COLOR, CURRENT_OUTLINE_COLOR, DEFAULT_OUTLINE_COLOR,
            CURRENT_DRAW_COLOR, SELECTED_DRAW_COLOR, CURRENT_BRUSH_STROKE, CURRENT_ERASE_STROKE, CURRENT_FONT_POSITION,
            CURRENT_COLLAGE_TEXTURE, CURRENT_FRAME_RESOURCE, CURRENT_FRAME2_COLOR, CURRENT_FRAME2_RESOURCE,
            CURRENT_FRAME2_TEXTURE_RESOURCE, SELECTED_FRAME_RESOURCE, CURRENT_MIRROR, CURRENT_PIP,
            CURRENT_KEYBOARD_TOP, KEYBOARD_MAX, NUM_OF_SELECTED_IMAGES, NUM_OF_STICKERS, NUM_OF_TEXT, NUM_OF_FRAMES,
            CURRENT_BGD_ERASE_STROKE, BGD_ERASER_OFFSET;
    public static float CURRENT_OUTLINE_WIDTH, DEFAULT_OUTLINE_WIDTH;
    public static boolean CHOSEN_ONE_CLICKED, FIRST_ERASER, IS_COLLAGE_TEXTURE_SELECT, IS_TEXTURE_SELECT, changeAspect,
            dontDrawText, isDialogUp, isDialogFrameUp, scratchEditor, WANT_TO_ADD_NEW_IMAGES, backFromEditor,
            backFromEraseBg, isStartedFromEditor, IS_IMG_FROM_SWAP;
    public static Frame lastSelectedFrame;
    public static Bitmap finishBitmap;

    private static LogoPremium instance;
    /** Drawable id of the collage frame (0: none). */
    public int CURRENT_COLLAGE;
    public EraserGallery mEraserGallery;
    public GalleryActivity mNewGalleryActivity;
    public BackgroundEraserActivity mEraseBackgroundActivity;

    static {
        resetToDefaults();
    }

    public static LogoPremium getInstance() {
        if (instance == null) {
            instance = new LogoPremium();
        }
        return instance;
    }

    /**
     * Puts the editing state back to its start values, as before the first photo was picked.
     */
    public static void resetToDefaults() {
        CURRENT_ASPECT = "1:1";
        CURRENT_BLENDER = "";
        CURRENT_STICKER = "";
        CURRENT_TEXT = "Sample text";
        CURRENT_FONT = "normal";
        DEFAULT_FONT = "normal";
        selectedPath = "";
        allPaths = null;
        CHOSEN_ONE = -1;
        CURRENT_BACKGROUND = 0xFFFFFFFF;
        CURRENT_TEXT_COLOR = 0xFF000000;
        CURRENT_OUTLINE_COLOR = 0xFFFFFFFF;
        DEFAULT_OUTLINE_COLOR = 0xFFFFFFFF;
        CURRENT_DRAW_COLOR = 0xFF000000;
        SELECTED_DRAW_COLOR = 0;
        CURRENT_BRUSH_STROKE = 10;
        CURRENT_ERASE_STROKE = 10;
        CURRENT_FONT_POSITION = 0;
        CURRENT_COLLAGE_TEXTURE = 0;
        CURRENT_FRAME_RESOURCE = -1;
        CURRENT_FRAME2_COLOR = -1;
        CURRENT_FRAME2_RESOURCE = -1;
        CURRENT_FRAME2_TEXTURE_RESOURCE = -1;
        SELECTED_FRAME_RESOURCE = -1;
        CURRENT_MIRROR = 0;
        CURRENT_PIP = 0;
        CURRENT_KEYBOARD_TOP = 0;
        KEYBOARD_MAX = 0;
        NUM_OF_SELECTED_IMAGES = 0;
        NUM_OF_STICKERS = 0;
        NUM_OF_TEXT = 0;
        NUM_OF_FRAMES = 0;
        CURRENT_BGD_ERASE_STROKE = 50;
        BGD_ERASER_OFFSET = 0;
        CURRENT_OUTLINE_WIDTH = 0;
        DEFAULT_OUTLINE_WIDTH = 0;
        CHOSEN_ONE_CLICKED = false;
        FIRST_ERASER = false;
        IS_COLLAGE_TEXTURE_SELECT = false;
        IS_TEXTURE_SELECT = false;
        changeAspect = false;
        dontDrawText = false;
        isDialogUp = false;
        isDialogFrameUp = false;
        scratchEditor = false;
        WANT_TO_ADD_NEW_IMAGES = false;
        backFromEditor = false;
        backFromEraseBg = false;
        isStartedFromEditor = false;
        IS_IMG_FROM_SWAP = false;
        lastSelectedFrame = null;
    }

    /**
     * Drops the composed picture and the erased image, and forgets the screens of the last flow.
     */
    public void clearAllBitmaps() {
        finishBitmap = null;
        EraserController.getMyInstance().erasedImage = null;
        mEraserGallery = null;
        mNewGalleryActivity = null;
        mEraseBackgroundActivity = null;
    }
}
