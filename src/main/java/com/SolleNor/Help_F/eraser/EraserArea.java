package com.SolleNor.Help_F.eraser;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.SolleNor.CustomComp_F.WorkArea;
import com.SolleNor.Help_F.MultiTouchController;

/**
 * The editor's photo layers in background-eraser mode: the back image (background photo) and
 * the front image (the cut-out). It is a WorkArea placed under the editor's WorkArea, which
 * passes on the touches that miss its own stickers and texts.
 * The layer that moves, and that the filter applies to, is the one chosen with the back and front
 * buttons (EraserController.CURRENT_SELECTED), wherever the finger lands; the layers keep their
 * order, back first and front last.
 */
public class EraserArea extends WorkArea {
    private final MultiTouchController<Img> layerController = new MultiTouchController<>(this);

    public EraserArea(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Every touch that reaches this view goes to the layer controller, the moves and lifts too.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return layerController.onTouchEvent(event);
    }

    @Override
    public Img getDraggableObjectAtPoint(MultiTouchController.PointInfo touchPoint) {
        return getSelectedImage();
    }

    /**
     * The back layer is the first image and the front layer the last; with a single image there
     * is no back layer (the background is the container's colour, texture or nothing).
     */
    @Override
    public Img getSelectedImage() {
        if (images == null || images.isEmpty()) return null;
        if (EraserController.CURRENT_SELECTED == 0) return images.size() > 1 ? images.get(0) : null;
        return images.get(images.size() - 1);
    }

    @Override
    public boolean isImageSelected() {
        return getSelectedImage() != null;
    }

    /**
     * Only records the layer's state, where a refused move puts it back: no border, no reordering
     * and no footer change.
     */
    @Override
    public void selectObject(Img obj, MultiTouchController.PointInfo touchPoint) {
        lastX = obj.getCenterX();
        lastY = obj.getCenterY();
        lastScaleX = obj.getScaleX();
        lastScaleY = obj.getScaleY();
        lastAngle = obj.getAngle();
    }
}
