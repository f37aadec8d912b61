package com.SolleNor.Help_F.eraser;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.BitSet;

/**
 * Canvas of the background eraser. tmpBitmap is the working image and is what onDraw shows, so
 * erased pixels stay transparent in a drawing-cache capture. Brush strokes clear it (setDraw) or
 * copy startBitmap back into it (setErase); in floodFill or colorFill mode a tap clears a region
 * or a colour. Every finished edit is kept as a Step, and undo or redo rebuilds tmpBitmap from
 * startBitmap by replaying the remaining steps.
 */
public class EraserView extends View {

    /**
     * Kinds of Step, matching the activity's undo entries.
     */
    private static final int PATH = 0;
    private static final int FLOOD = 1;
    private static final int COLOR = 2;
    /**
     * Largest difference on any channel (0 to 255) at which a pixel still counts as the tapped
     * colour.
     */
    private static final int TOLERANCE = 32;

    /**
     * Set by the activity after layout: tmpBitmap is the working copy, startBitmap the fitted
     * original that restore strokes copy from. bmpForCanvas, c and colorFlood are layers of the
     * same size that the activity also creates; the view edits tmpBitmap directly and only
     * releases them in onStop.
     */
    public Bitmap tmpBitmap;
    public Bitmap bmpForCanvas;
    public Canvas c;
    public Bitmap startBitmap;
    public Bitmap colorFlood;
    public boolean enableDrawCircles = true;
    public boolean drawAll = false;
    /**
     * False after setDraw (strokes erase), true after setErase (strokes restore).
     */
    public boolean eraser = false;
    public boolean floodFill = false;
    public boolean colorFill = false;
    public float scale;
    /**
     * Vertical distance in px from the finger to the brush point; negative puts the brush above.
     */
    public int OFFSET = 0;

    private EraseInterface listener;
    private float strokeWidth;
    private Bitmap workBitmap;
    private Canvas workCanvas;
    private Bitmap shaderSource;
    private final Paint erasePaint = strokePaint();
    private final Paint restorePaint = strokePaint();
    private final Paint circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * The stroke under the finger, null when no brush stroke is in progress.
     */
    private Step current;
    private float brushX, brushY;
    private final ArrayList<Step> steps = new ArrayList<>();
    private final ArrayList<Step> undoneSteps = new ArrayList<>();

    /**
     * Receives the stroke and fill events the activity turns into undo entries.
     */
    public interface EraseInterface {
        void touchStart(float x, float y);

        void touchUp();

        void successFlood(boolean empty);

        void successColorFill(boolean empty);
    }

    /**
     * scale is density, times 1.5 when the diagonal is over 6 inches and times 2 over 9, as in
     * BackgroundEraserActivity.setScale.
     */
    public EraserView(Context context, AttributeSet attrs) {
        super(context, attrs);
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        double inches = Math.sqrt((double) metrics.widthPixels * metrics.widthPixels
                + (double) metrics.heightPixels * metrics.heightPixels) / metrics.densityDpi;
        scale = metrics.density;
        if (inches > 9) {
            scale *= 2;
        } else if (inches > 6) {
            scale = (float) (scale * 1.5d);
        }
        erasePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        // SRC with the original as shader replaces covered pixels with the original ones.
        restorePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
        circlePaint.setStyle(Paint.Style.STROKE);
        setScratchWidth(50);
    }

    public void setListener(EraseInterface listener) {
        this.listener = listener;
    }

    /**
     * Seek bar progress 0 to 100 times scale is the brush diameter in px; 0 counts as 1.
     */
    public void setScratchWidth(int width) {
        strokeWidth = Math.max(1, width) * scale;
    }

    public void setDraw() {
        eraser = false;
    }

    public void setErase() {
        eraser = true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (tmpBitmap == null) return;
        prepare();
        // tmpBitmap always holds the full result, so a requested full redraw needs nothing more.
        drawAll = false;
        canvas.drawBitmap(tmpBitmap, 0, 0, null);
        if (enableDrawCircles && current != null) {
            // A dark ring under a light one keeps the outline visible on any photo.
            circlePaint.setColor(Color.BLACK);
            circlePaint.setStrokeWidth(3 * scale);
            canvas.drawCircle(brushX, brushY, strokeWidth / 2, circlePaint);
            circlePaint.setColor(Color.WHITE);
            circlePaint.setStrokeWidth(scale);
            canvas.drawCircle(brushX, brushY, strokeWidth / 2, circlePaint);
        }
    }

    /**
     * Fills act on the tapped pixel itself when the finger goes down. Brush strokes act at the
     * finger point moved down by OFFSET, and each one ends in a single Step.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (tmpBitmap == null || startBitmap == null) return false;
        prepare();
        if (floodFill || colorFill) {
            if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                fill((int) event.getX(), (int) event.getY(), colorFill);
            }
            return true;
        }
        brushX = event.getX();
        brushY = event.getY() + OFFSET;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                current = new Step(PATH);
                current.restore = eraser;
                current.width = strokeWidth;
                if (listener != null) listener.touchStart(brushX, brushY);
                addPoint();
                break;
            case MotionEvent.ACTION_MOVE:
                if (current != null) addPoint();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (current != null) {
                    addStep(current);
                    current = null;
                    if (listener != null) listener.touchUp();
                }
                break;
        }
        invalidate();
        return true;
    }

    private void addPoint() {
        ArrayList<PointF> points = current.points;
        PointF last = points.isEmpty() ? null : points.get(points.size() - 1);
        if (last != null && last.x == brushX && last.y == brushY) return;
        points.add(new PointF(brushX, brushY));
        drawSegment(current, points.size() - 1);
    }

    /**
     * Draws point i of a stroke: a dot for the first one, a line from the previous one after
     * that. Replaying a stroke draws the same segments, so a rebuild gives the same pixels.
     */
    private void drawSegment(Step step, int i) {
        Paint paint = erasePaint;
        if (step.restore) {
            if (shaderSource != startBitmap) {
                restorePaint.setShader(new BitmapShader(startBitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
                shaderSource = startBitmap;
            }
            paint = restorePaint;
        }
        paint.setStrokeWidth(step.width);
        PointF p = step.points.get(i);
        if (i == 0) {
            workCanvas.drawPoint(p.x, p.y, paint);
        } else {
            PointF prev = step.points.get(i - 1);
            workCanvas.drawLine(prev.x, prev.y, p.x, p.y, paint);
        }
    }

    /**
     * Clears the pixels within TOLERANCE of the tapped one: only the 4-connected region around it
     * for a flood fill, every such pixel for a colour fill. Pixels that are already transparent do
     * not count, so empty is reported when the tap would change nothing.
     */
    private void fill(int x, int y, boolean wholeColor) {
        int w = tmpBitmap.getWidth();
        int h = tmpBitmap.getHeight();
        BitSet region = new BitSet(w * h);
        int[] pixels = new int[w * h];
        if (x >= 0 && y >= 0 && x < w && y < h) {
            tmpBitmap.getPixels(pixels, 0, w, 0, 0, w, h);
            int seed = pixels[y * w + x];
            if (wholeColor) {
                for (int i = 0; i < pixels.length; i++) {
                    if (similar(pixels[i], seed)) region.set(i);
                }
            } else {
                // Breadth-first over a queue; each pixel is queued at most once.
                int[] queue = new int[pixels.length];
                int head = 0;
                int tail = 0;
                queue[tail++] = y * w + x;
                region.set(y * w + x);
                while (head < tail) {
                    int p = queue[head++];
                    int px = p % w;
                    for (int k = 0; k < 4; k++) {
                        int q = k == 0 ? (px > 0 ? p - 1 : -1) : k == 1 ? (px < w - 1 ? p + 1 : -1) : k == 2 ? p - w : p + w;
                        if (q >= 0 && q < pixels.length && !region.get(q) && similar(pixels[q], seed)) {
                            region.set(q);
                            queue[tail++] = q;
                        }
                    }
                }
            }
            for (int i = region.nextSetBit(0); i >= 0; i = region.nextSetBit(i + 1)) {
                if (Color.alpha(pixels[i]) == 0) region.clear(i);
            }
        }
        boolean empty = region.isEmpty();
        if (!empty) {
            Step step = new Step(wholeColor ? COLOR : FLOOD);
            step.cleared = region;
            clearPixels(region);
            addStep(step);
            invalidate();
        }
        if (listener != null) {
            if (wholeColor) listener.successColorFill(empty);
            else listener.successFlood(empty);
        }
    }

    private static boolean similar(int a, int b) {
        return Math.abs(Color.alpha(a) - Color.alpha(b)) <= TOLERANCE
                && Math.abs(Color.red(a) - Color.red(b)) <= TOLERANCE
                && Math.abs(Color.green(a) - Color.green(b)) <= TOLERANCE
                && Math.abs(Color.blue(a) - Color.blue(b)) <= TOLERANCE;
    }

    private void clearPixels(BitSet region) {
        int w = tmpBitmap.getWidth();
        int h = tmpBitmap.getHeight();
        int[] pixels = new int[w * h];
        tmpBitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        for (int i = region.nextSetBit(0); i >= 0; i = region.nextSetBit(i + 1)) {
            pixels[i] = Color.TRANSPARENT;
        }
        tmpBitmap.setPixels(pixels, 0, w, 0, 0, w, h);
    }

    /**
     * A new edit ends every redo history.
     */
    private void addStep(Step step) {
        steps.add(step);
        undoneSteps.clear();
    }

    public void onClickUndo() {
        undo(PATH);
    }

    public void onClickRedo() {
        redo(PATH);
    }

    public void requestUndoFloodFill() {
        undo(FLOOD);
    }

    public void requestRedoFloodFill() {
        redo(FLOOD);
    }

    public void requestUndoColorFill() {
        undo(COLOR);
    }

    public void requestRedoColorFill() {
        redo(COLOR);
    }

    /**
     * Takes out the newest step of the kind, wherever it stands, and rebuilds without it. Its
     * position is kept so redo puts it back in the same place.
     */
    private void undo(int kind) {
        if (startBitmap == null) return;
        for (int i = steps.size() - 1; i >= 0; i--) {
            if (steps.get(i).kind == kind) {
                Step step = steps.remove(i);
                step.index = i;
                undoneSteps.add(step);
                rebuild();
                return;
            }
        }
    }

    private void redo(int kind) {
        if (startBitmap == null) return;
        for (int i = undoneSteps.size() - 1; i >= 0; i--) {
            if (undoneSteps.get(i).kind == kind) {
                Step step = undoneSteps.remove(i);
                steps.add(Math.min(step.index, steps.size()), step);
                rebuild();
                return;
            }
        }
    }

    /**
     * Starts again from a copy of startBitmap and replays every remaining step in order.
     */
    private void rebuild() {
        bind(startBitmap.copy(Bitmap.Config.ARGB_8888, true));
        for (Step step : steps) {
            if (step.kind == PATH) {
                for (int i = 0; i < step.points.size(); i++) drawSegment(step, i);
            } else {
                clearPixels(step.cleared);
            }
        }
        invalidate();
    }

    /**
     * A tmpBitmap the view did not make itself was just set by the activity: the history of the
     * previous image no longer applies.
     */
    private void prepare() {
        if (tmpBitmap != workBitmap) {
            steps.clear();
            undoneSteps.clear();
            current = null;
            bind(tmpBitmap);
        }
    }

    /**
     * The working image must be mutable ARGB_8888 and flagged as having alpha, or erased pixels
     * would show black instead of transparent.
     */
    private void bind(Bitmap bitmap) {
        if (bitmap.getConfig() != Bitmap.Config.ARGB_8888 || !bitmap.isMutable()) {
            bitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        }
        bitmap.setHasAlpha(true);
        tmpBitmap = bitmap;
        workBitmap = bitmap;
        workCanvas = new Canvas(bitmap);
    }

    private static Paint strokePaint() {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
        return paint;
    }

    /**
     * Releases the view's bitmaps. startBitmap belongs to the activity, which recycles it itself.
     */
    public void onStop() {
        for (Bitmap bitmap : new Bitmap[]{tmpBitmap, bmpForCanvas, colorFlood}) {
            if (bitmap != null && bitmap != startBitmap) bitmap.recycle();
        }
        tmpBitmap = null;
        bmpForCanvas = null;
        colorFlood = null;
        startBitmap = null;
        c = null;
        workBitmap = null;
        workCanvas = null;
        shaderSource = null;
        restorePaint.setShader(null);
        current = null;
        steps.clear();
        undoneSteps.clear();
    }

    /**
     * One finished edit: a brush stroke (its points, width and mode) or a fill (the pixels it
     * cleared).
     */
    private static class Step {
        final int kind;
        final ArrayList<PointF> points = new ArrayList<>();
        boolean restore;
        float width;
        BitSet cleared;
        /**
         * Position in steps when undone, where redo puts it back.
         */
        int index;

        Step(int kind) {
            this.kind = kind;
        }
    }
}
