package com.SolleNor.Help_F.eraser;

import android.content.Context;
import android.util.AttributeSet;

import com.SolleNor.CustomComp_F.WorkArea;

/**
 * The editor's photo layers in background-eraser mode: the back image (background photo) and
 * the front image (the cut-out). It is a WorkArea placed under the editor's WorkArea, which
 * passes on the touches that miss its own stickers and texts.
 */
public class EraserArea extends WorkArea {
    public EraserArea(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
