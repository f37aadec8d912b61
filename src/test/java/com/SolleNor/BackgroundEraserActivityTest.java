/*
 * Runs the background eraser screen on small photos it writes, under Robolectric with native
 * graphics. Each test opens the activity with the photo's path in the "all_path" extra. It then
 * sends touches straight to the EraserView and clicks the tool buttons. Finally it checks pixels
 * in a bitmap the view draws itself into. Touch points and checked points are given in photo
 * pixels and multiplied by f, which open sets. So open (or openSquare / openTwoSquares) must run
 * before any touch or pixel helper.
 */
package com.SolleNor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;

import androidx.exifinterface.media.ExifInterface;

import com.SolleNor.Gallery_F.GalleryActivity;
import com.SolleNor.Help_F.eraser.EraserController;
import com.SolleNor.Help_F.eraser.EraserView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/** The background eraser's jobs, run by touches and clicks on a photo it is given. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BackgroundEraserActivityTest {
    private static final int CLEAR = Color.TRANSPARENT, RED = Color.RED, WHITE = Color.WHITE;
    /**
     * Set by open; every helper works on this activity and its eraser view.
     */
    private BackgroundEraserActivity eraser;
    private EraserView view;
    /** View pixels per photo pixel. */
    private float f;

    @Before
    public void freshProcess() {
        AppTestSupport.freshProcess();
    }

    @Test
    public void opensThePhotoUprightFittedAndCentredOnTheEraseTool() throws Exception {
        // 200x100, red left and blue right, stored turned: EXIF says rotate 90° clockwise.
        Bitmap b = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
        // A blue 200x100 bitmap whose left half is painted red through a clip, so the two halves
        // can be told apart after turning.
        b.eraseColor(Color.BLUE);
        Canvas left = new Canvas(b);
        left.clipRect(0, 0, 100, 100);
        left.drawColor(Color.RED);
        File jpeg = new File(RuntimeEnvironment.getApplication().getCacheDir(), "turned.jpg");
        try (FileOutputStream out = new FileOutputStream(jpeg)) {
            // JPEG because the orientation tag is written into it afterwards. Compression shifts
            // colours slightly, so this test checks channels above 200 rather than exact colours.
            b.compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
        ExifInterface exif = new ExifInterface(jpeg.getAbsolutePath());
        // Turning 200x100 a quarter clockwise gives an upright photo 100 wide and 200 high with
        // the red half on top; the assertions below follow from that.
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
        exif.saveAttributes();
        open(jpeg.getAbsolutePath());

        View area = (View) view.getParent();
        assertEquals("fits the area's height", area.getHeight(), view.getHeight());
        assertEquals("upright: twice as high as wide", view.getHeight() / 2f, view.getWidth(), 1);
        assertEquals("centred", area.getWidth() / 2f, view.getLeft() + view.getWidth() / 2f, 1);
        ImageView board = eraser.findViewById(R.id.eraserBackground);
        assertTrue("the checkerboard lies under it", board.getDrawable() != null && board.getLeft() == view.getLeft()
                && board.getWidth() == view.getWidth() && board.getHeight() == view.getHeight());
        Bitmap shown = shown();
        assertTrue("red on top", Color.red(shown.getPixel(view.getWidth() / 2, view.getHeight() / 4)) > 200);
        assertTrue("blue below", Color.blue(shown.getPixel(view.getWidth() / 2, view.getHeight() * 3 / 4)) > 200);
        assertTrue(eraser.findViewById(R.id.erase).getBackground() != null);
        // The erase button starts highlighted while all three of the view's mode flags are off.
        assertFalse(view.eraser || view.floodFill || view.colorFill);
    }

    @Test
    public void aStrokeErasesAlongItAtTheWidthTheBarShows() throws Exception {
        openSquare();
        stroke(20, 100, 180, 100);
        // Half the bar's width (in view px, times scale) either side of the line is clear.
        float r = this.<SeekBar>find(R.id.widthSeekBar).getProgress() * view.scale / 2, y = 100 * f;
        // Photo x 20 and 180 lie in the white frame and x 100 in the red square, so the stroke
        // clears both colours.
        assertPixels(shown(), CLEAR, 20, 100, 100, 100, 180, 100);
        // Points 2 px inside each band edge must be clear, and the points 2 px outside (next line)
        // must still be red.
        assertViewPixels(CLEAR, y, y + r - 2, y, y - r + 2);
        assertViewPixels(RED, y, y + r + 2, y, y - r - 2);
    }

    @Test
    public void restoreBringsTheOriginalBackAlongAStroke() throws Exception {
        openSquare();
        stroke(20, 100, 180, 100);
        // Switches the view to restore, so the next stroke paints the original photo back.
        click(R.id.reverseErase);
        stroke(20, 100, 100, 100);
        // Restoring from x 20 to 100 brings back white frame at 20 and red square at 100, while
        // 140, erased but not restored, stays clear.
        assertPixels(shown(), WHITE, 20, 100);
        assertPixels(shown(), RED, 100, 100);
        assertPixels(shown(), CLEAR, 140, 100);
    }

    @Test
    public void selectAreaClearsTheTappedRegion() throws Exception {
        openSquare();
        click(R.id.floodFill);
        // The tap lands in the red square, so the whole square clears; (20,20) and (100,170) lie
        // in the frame outside 50..150 and stay white.
        tap(100, 100);
        assertPixels(shown(), CLEAR, 60, 60, 100, 100, 140, 140);
        assertPixels(shown(), WHITE, 20, 20, 100, 170);
    }

    @Test
    public void selectColourClearsThatColourEverywhere() throws Exception {
        openTwoSquares();
        click(R.id.colorFill);
        // (50,100) lies in the first square; a colour fill clears red in both squares, including
        // (150,100), and leaves the white between them.
        tap(50, 100);
        assertPixels(shown(), CLEAR, 50, 100, 150, 100);
        assertPixels(shown(), WHITE, 100, 100, 10, 10);
    }

    @Test
    public void undoAndRedoStepThroughStrokeAreaAndColourInOrder() throws Exception {
        openSquare();
        View undo = find(R.id.undo), redo = find(R.id.redo);
        // Undo is drawn at half alpha while there is nothing to undo.
        assertEquals(0.5f, undo.getAlpha(), 0);
        stroke(10, 25, 190, 25);
        click(R.id.floodFill);
        tap(100, 100);
        click(R.id.colorFill);
        // (100,175) is white frame, so this colour fill clears all the white left after the stroke
        // and the area fill.
        tap(100, 175);
        // Row n holds the colours at photo y 25, 100 and 175 (see assertState) after n of the
        // three steps.
        int[][] states = {{WHITE, RED, WHITE}, {CLEAR, RED, WHITE}, {CLEAR, CLEAR, WHITE}, {CLEAR, CLEAR, CLEAR}};
        // Undoes from the third step down, checking each state before each undo.
        for (int step = 3; step > 0; step--) {
            assertState(states[step]);
            click(R.id.undo);
        }
        assertState(states[0]);
        assertEquals("undo dims when its stack is empty", 0.5f, undo.getAlpha(), 0);
        for (int step = 1; step <= 3; step++) {
            click(R.id.redo);
            assertState(states[step]);
        }
        // After redoing all three steps the redo stack is empty, so redo dims.
        assertEquals(0.5f, redo.getAlpha(), 0);
        click(R.id.undo);
        assertState(states[2]);
        // One undo after that makes redo possible again and leaves undo at full alpha.
        assertEquals(1f, undo.getAlpha(), 0);
    }

    @Test
    public void nextHandsOnTheCutOutWithoutTheBrushCircleAndOpensTheChooser() throws Exception {
        openSquare();
        // A down with no up leaves the brush circle drawn over the photo, so the drawn view
        // differs from tmpBitmap.
        touch(MotionEvent.ACTION_DOWN, 100, 100);
        assertFalse("the brush circle shows under the finger", shown().sameAs(view.tmpBitmap));
        click(R.id.next);
        Bitmap result = EraserController.getMyInstance().erasedImage;
        // The handed-on result equals tmpBitmap, so it holds the erase made by the down but not
        // the circle.
        assertTrue(result.sameAs(view.tmpBitmap));
        assertPixels(result, CLEAR, 100, 100);
        assertPixels(result, RED, 60, 60);
        Intent started = shadowOf(eraser).getNextStartedActivity();
        assertEquals(GalleryActivity.class.getName(), started.getComponent().getClassName());
    }

    @Test
    public void nextFromTheEditorReturnsThere() throws Exception {
        // Static flag read by the activity on next; it is set before open so the screen acts as if
        // reached from the editor.
        EraserController.CLICKED_ON_EDIT = true;
        openSquare();
        click(R.id.next);
        Intent started = shadowOf(eraser).getNextStartedActivity();
        assertEquals(MainMyEditActivity.class.getName(), started.getComponent().getClassName());
        // Next must return to the editor already in the task rather than start another one, and
        // swap the two flags.
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_REORDER_TO_FRONT) != 0);
        assertTrue(EraserController.BACK_FROM_EDIT);
        assertFalse(EraserController.CLICKED_ON_EDIT);
    }

    @Test
    public void backLeavesTheScreen() throws Exception {
        openSquare();
        click(R.id.back);
        assertTrue(eraser.isFinishing());
        // Back only finishes the screen; no other activity is started.
        assertNull(shadowOf(eraser).getNextStartedActivity());
    }

    @Test
    public void theBarsSetTheBrushWidthAndShiftItBelowTheFinger() throws Exception {
        openSquare();
        this.<SeekBar>find(R.id.widthSeekBar).setProgress(10);
        this.<SeekBar>find(R.id.offsetSeekBar).setProgress(75);
        // The finger is placed 25·4·scale view px (divided by f to get photo px) above photo y 60,
        // so that the shifted brush lands on y 60.
        float finger = 60 - 25 * 4 * view.scale / f;
        stroke(20, finger, 180, finger);
        // The brush line runs at photo y 60, 10·scale view px wide; the finger's own line is kept.
        assertViewPixels(CLEAR, 240, 60 * f, 240, 60 * f + 3 * view.scale);
        // 7·scale either side of the line is past the brush's half width of 5·scale, so red
        // remains.
        assertViewPixels(RED, 240, 60 * f + 7 * view.scale, 240, 60 * f - 7 * view.scale);
        // Nothing is erased under the finger itself, only along the shifted line.
        assertPixels(shown(), WHITE, 100, finger);
    }

    @Test
    public void anAreaFillStopsAtAnEdgeOfOtherColour() throws Exception {
        openTwoSquares();
        click(R.id.floodFill);
        // An area fill started in the first square stops at its white edge, so the second square
        // keeps its red.
        tap(50, 100);
        assertPixels(shown(), CLEAR, 50, 100);
        assertPixels(shown(), RED, 150, 100);
        assertPixels(shown(), WHITE, 100, 100);
    }

    @Test
    public void aNewStrokeEmptiesRedo() throws Exception {
        openSquare();
        stroke(20, 100, 180, 100);
        click(R.id.undo);
        stroke(100, 20, 100, 180);
        // The new stroke emptied redo, so this redo does nothing and (60,100), which the vertical
        // line at x 100 misses, stays red.
        click(R.id.redo);
        assertPixels(shown(), RED, 60, 100);
        click(R.id.undo);
        // One undo removed the only step left, so undo is dim again.
        assertEquals("only the new stroke was left to undo", 0.5f, find(R.id.undo).getAlpha(), 0);
    }

    @Test
    public void aFillThatChangesNothingIsNoStep() throws Exception {
        openSquare();
        click(R.id.floodFill);
        tap(100, 100);
        // The second tap hits pixels that are already clear; one undo then restores red and
        // empties the stack, proving only one step was recorded.
        tap(100, 100);
        click(R.id.undo);
        assertPixels(shown(), RED, 100, 100);
        assertEquals(0.5f, find(R.id.undo).getAlpha(), 0);
    }

    // --- helpers: photos, touches and pixels (photo coordinates, 200x200 photos) ---

    private void open(String path) {
        // The path goes first in a two-element array whose second element is null.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BackgroundEraserActivity.class)
                .putExtra("all_path", new String[]{path, null});
        eraser = AppTestSupport.show(BackgroundEraserActivity.class, intent).get();
        view = eraser.findViewById(R.id.eraserView);
        // Assumes a photo 200 px wide, which holds for the square photos; the turned photo's test
        // uses no f-based helper.
        f = view.getWidth() / 200f;
    }

    /** A red square 50..150 in a white frame. */
    private void openSquare() throws Exception {
        open(AppTestSupport.writePhoto("square.png", RED, WHITE, 1_000L).getAbsolutePath());
    }

    /** Two red squares 30..70 and 130..170 wide, 80..120 high, apart on white. */
    private void openTwoSquares() throws Exception {
        // Each square gets its own Canvas because clipRect only narrows the clip; a second clip on
        // the first canvas would meet the first as an empty area.
        Bitmap b = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        b.eraseColor(WHITE);
        Canvas canvas = new Canvas(b);
        canvas.clipRect(30, 80, 70, 120);
        canvas.drawColor(RED);
        canvas = new Canvas(b);
        canvas.clipRect(130, 80, 170, 120);
        canvas.drawColor(RED);
        File png = new File(RuntimeEnvironment.getApplication().getCacheDir(), "two.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the exact colour comparisons below hold.
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        open(png.getAbsolutePath());
    }

    private <T extends View> T find(int id) {
        return eraser.findViewById(id);
    }

    private void click(int id) {
        find(id).performClick();
    }

    private MotionEvent at(int action, float x, float y) {
        // Scales photo coordinates by f into view pixels; the event goes straight to the view, so
        // these are view-local coordinates.
        return MotionEvent.obtain(0, 0, action, x * f, y * f, 0);
    }

    private void touch(int action, float x, float y) {
        view.dispatchTouchEvent(at(action, x, y));
    }

    private void tap(float x, float y) {
        touch(MotionEvent.ACTION_DOWN, x, y);
        touch(MotionEvent.ACTION_UP, x, y);
    }

    private void stroke(float x0, float y0, float x1, float y1) {
        touch(MotionEvent.ACTION_DOWN, x0, y0);
        // One move straight to the end point; the view is expected to erase along the whole
        // segment.
        touch(MotionEvent.ACTION_MOVE, x1, y1);
        touch(MotionEvent.ACTION_UP, x1, y1);
    }

    /** What the eraser view draws. */
    private Bitmap shown() {
        Bitmap b = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        // Drawing the view, not reading tmpBitmap, also catches anything the view paints on top,
        // such as the brush circle.
        view.draw(new Canvas(b));
        return b;
    }

    /** The pixels at photo points x0, y0, x1, y1, ... are all the colour. */
    private void assertPixels(Bitmap b, int color, float... xy) {
        for (int i = 0; i < xy.length; i += 2) {
            // Photo coordinates are turned into view pixels before being checked.
            assertViewPixels(b, color, xy[i] * f, xy[i + 1] * f);
        }
    }

    private void assertViewPixels(int color, float... xy) {
        assertViewPixels(shown(), color, xy);
    }

    private static void assertViewPixels(Bitmap b, int color, float... xy) {
        for (int i = 0; i < xy.length; i += 2) {
            // Colours are compared as hex strings so a failure shows readable ARGB values.
            assertEquals("pixel at " + xy[i] + "," + xy[i + 1], Integer.toHexString(color),
                    Integer.toHexString(b.getPixel((int) xy[i], (int) xy[i + 1])));
        }
    }

    /** Pixels on the top stroke line, in the square and in the bottom of the frame. */
    private void assertState(int[] colors) {
        Bitmap b = shown();
        assertPixels(b, colors[0], 100, 25);
        assertPixels(b, colors[1], 100, 100);
        assertPixels(b, colors[2], 100, 175);
    }
}
