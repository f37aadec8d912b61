package com.SolleNor.Help_F;

import android.view.MotionEvent;

/**
 * Turns a view's touch events into drag, pinch-scale and rotate gestures on the objects of a
 * MultiTouchObjectCanvas. One finger moves the grabbed object. With two fingers the object also
 * scales by the change of the distance between them and turns by the change of the angle between
 * them (radians). Every move is computed from the object's state at the anchor (the moment the
 * current set of fingers went down), not added step by step, so a refused move does not make the
 * object drift. Adding or lifting a finger re-anchors, so the object does not jump.
 */
public class MultiTouchController<T> {

    /**
     * Below this finger distance in pixels at the anchor, the ratio is too unstable to scale by.
     */
    private static final float MIN_SPAN = 10f;

    private final MultiTouchObjectCanvas<T> canvas;
    /** The object being moved, null when the touch grabbed nothing. */
    private T selectedObject;
    private final PointInfo startPoint = new PointInfo();
    private final PointInfo currPoint = new PointInfo();
    private final PositionAndScale startPos = new PositionAndScale();
    private final PositionAndScale newPos = new PositionAndScale();
    /** Ids of the (at most two) pointers that drive the gesture, -1 when unused. */
    private int pointerId0 = -1, pointerId1 = -1;

    /**
     * Only stores the canvas. WorkArea creates the controller in a field initializer, before its
     * constructor body has run, so nothing may call back into the canvas here.
     */
    public MultiTouchController(MultiTouchObjectCanvas<T> canvas) {
        this.canvas = canvas;
    }

    /**
     * Always returns true: DOWN must be consumed even when nothing is grabbed, because draw mode
     * needs the MOVE and UP events that follow it.
     */
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                pickPointers(ev, -1);
                readPoint(ev, currPoint);
                selectedObject = canvas.getDraggableObjectAtPoint(currPoint);
                if (selectedObject != null) {
                    canvas.selectObject(selectedObject, currPoint);
                    anchor();
                } else {
                    canvas.nothingSelected();
                }
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
            case MotionEvent.ACTION_POINTER_UP:
                // The lifted pointer is still in a POINTER_UP event, so it is skipped.
                pickPointers(ev, ev.getActionMasked() == MotionEvent.ACTION_POINTER_UP ? ev.getActionIndex() : -1);
                readPoint(ev, currPoint);
                if (selectedObject != null) anchor();
                break;
            case MotionEvent.ACTION_MOVE:
                if (selectedObject != null) {
                    if (readPoint(ev, currPoint)) {
                        computeNewPos();
                        canvas.setPositionAndScale(selectedObject, newPos, currPoint);
                    } else {
                        // A driving pointer vanished without a POINTER_UP: start over from here.
                        pickPointers(ev, -1);
                        readPoint(ev, currPoint);
                        anchor();
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // The object keeps its last accepted position; it is only released.
                selectedObject = null;
                pointerId0 = pointerId1 = -1;
                break;
        }
        return true;
    }

    /**
     * Remembers the current touch and the object's current state as the base for later moves.
     */
    private void anchor() {
        startPoint.set(currPoint);
        canvas.getPositionAndScale(selectedObject, startPos);
    }

    /**
     * Takes the first two pointers of the event, leaving out the one at skipIndex (-1 for none).
     */
    private void pickPointers(MotionEvent ev, int skipIndex) {
        pointerId0 = pointerId1 = -1;
        for (int i = 0; i < ev.getPointerCount(); i++) {
            if (i == skipIndex) continue;
            if (pointerId0 == -1) {
                pointerId0 = ev.getPointerId(i);
            } else {
                pointerId1 = ev.getPointerId(i);
                break;
            }
        }
    }

    /**
     * Fills out with the driving pointers: the mid-point of two fingers, and the vector from the
     * first to the second. Returns false when a driving pointer is not in the event.
     */
    private boolean readPoint(MotionEvent ev, PointInfo out) {
        int i0 = pointerId0 == -1 ? -1 : ev.findPointerIndex(pointerId0);
        int i1 = pointerId1 == -1 ? -1 : ev.findPointerIndex(pointerId1);
        if (i0 < 0 || (pointerId1 != -1 && i1 < 0)) return false;
        float x0 = ev.getX(i0), y0 = ev.getY(i0);
        if (i1 < 0) {
            out.x = x0;
            out.y = y0;
            out.spanX = out.spanY = 0;
            out.numPoints = 1;
        } else {
            float x1 = ev.getX(i1), y1 = ev.getY(i1);
            out.x = (x0 + x1) / 2;
            out.y = (y0 + y1) / 2;
            out.spanX = x1 - x0;
            out.spanY = y1 - y0;
            out.numPoints = 2;
        }
        return true;
    }

    /**
     * The centre moves by the touch point's delta since the anchor. With two fingers the scales
     * are multiplied by the distance ratio and the angle gets the change of the fingers' angle,
     * each only when the canvas asked for it through the update flags.
     */
    private void computeNewPos() {
        float scale = startPos.scale, scaleX = startPos.scaleX, scaleY = startPos.scaleY;
        float angle = startPos.angle;
        if (currPoint.numPoints == 2 && startPoint.numPoints == 2) {
            float startDist = (float) Math.hypot(startPoint.spanX, startPoint.spanY);
            if (startDist >= MIN_SPAN) {
                float ratio = (float) Math.hypot(currPoint.spanX, currPoint.spanY) / startDist;
                if (startPos.updateScale) scale *= ratio;
                if (startPos.updateScaleXY) {
                    scaleX *= ratio;
                    scaleY *= ratio;
                }
            }
            if (startPos.updateAngle) {
                // y grows downwards, so a positive change is clockwise, as Canvas.rotate draws it.
                double turn = Math.atan2(currPoint.spanY, currPoint.spanX)
                        - Math.atan2(startPoint.spanY, startPoint.spanX);
                if (turn > Math.PI) turn -= 2 * Math.PI;
                else if (turn <= -Math.PI) turn += 2 * Math.PI;
                angle += (float) turn;
            }
        }
        newPos.set(startPos.xOff + currPoint.x - startPoint.x, startPos.yOff + currPoint.y - startPoint.y,
                startPos.updateScale, scale, startPos.updateScaleXY, scaleX, scaleY, startPos.updateAngle, angle);
    }

    /**
     * The view whose objects are moved. getDraggableObjectAtPoint returning null means the touch
     * grabbed nothing; the controller then calls nothingSelected.
     */
    public interface MultiTouchObjectCanvas<T> {
        T getDraggableObjectAtPoint(PointInfo touchPoint);

        void getPositionAndScale(T obj, PositionAndScale objPosAndScaleOut);

        /**
         * Returns false when the object refused the new state.
         */
        boolean setPositionAndScale(T obj, PositionAndScale newObjPosAndScale, PointInfo touchPoint);

        void selectObject(T obj, PointInfo touchPoint);

        void nothingSelected();
    }

    /**
     * One touch state in view coordinates: the finger, or the mid-point of two fingers.
     */
    public static class PointInfo {
        private float x, y;
        /** Second finger minus first, 0 with one finger. */
        private float spanX, spanY;
        private int numPoints;

        public PointInfo() {
        }

        public void set(PointInfo other) {
            x = other.x;
            y = other.y;
            spanX = other.spanX;
            spanY = other.spanY;
            numPoints = other.numPoints;
        }

        public float getX() {
            return x;
        }

        public float getY() {
            return y;
        }
    }

    /**
     * An object's centre (xOff, yOff) in view coordinates, its scales and its angle in radians.
     * The update flags say which of the uniform scale, the separate x/y scales and the angle a
     * gesture may change; the others are passed through unchanged.
     */
    public static class PositionAndScale {
        private float xOff, yOff, scale = 1, scaleX = 1, scaleY = 1, angle;
        private boolean updateScale, updateScaleXY, updateAngle;

        public void set(float xOff, float yOff, boolean updateScale, float scale, boolean updateScaleXY,
                        float scaleX, float scaleY, boolean updateAngle, float angle) {
            this.xOff = xOff;
            this.yOff = yOff;
            this.updateScale = updateScale;
            this.scale = scale;
            this.updateScaleXY = updateScaleXY;
            this.scaleX = scaleX;
            this.scaleY = scaleY;
            this.updateAngle = updateAngle;
            this.angle = angle;
        }

        public float getXOff() {
            return xOff;
        }

        public float getYOff() {
            return yOff;
        }

        public float getScale() {
            return scale;
        }

        public float getScaleX() {
            return scaleX;
        }

        public float getScaleY() {
            return scaleY;
        }

        public float getAngle() {
            return angle;
        }
    }
}
