package com.SolleNor.Help_F.eraser;

import android.graphics.Bitmap;

/**
 * State of the background-eraser flow shared by the galleries, the eraser and the editor.
 */
public class EraserController {
    /** Background under the cut-out: 0 colour, 1 texture, 2 none (square, transparent), 3 photo. */
    public static int CURRENT_BGD_SELECTED;
    /** Colour for background 0. */
    public static int CURRENT_BACKGROUND = 0xFFFFFFFF;
    /** Drawable id of the texture for background 1. */
    public static int CURRENT_ERASER_TEXTURE;
    /** Editor layer: 0 back, 1 front. */
    public static int CURRENT_SELECTED = 1;
    /** True while a gallery or the eraser was opened from the editor to change one layer. */
    public static boolean CLICKED_ON_EDIT;
    /** Set by the eraser when it returns to the editor with a new erasedImage. */
    public static boolean BACK_FROM_EDIT;

    private static EraserController myInstance;
    /** The eraser's result: transparent where erased. */
    public Bitmap erasedImage;

    public static EraserController getMyInstance() {
        if (myInstance == null) {
            myInstance = new EraserController();
        }
        return myInstance;
    }
}
