/*
 * Runs the editor's sticker, text and drawing tools, and its leave and finish buttons, on a plain
 * green 200x200 cut-out, under Robolectric with native graphics. Before each test the editor is
 * opened through AppTestSupport, and the static MyEditActivity.workArea is captured as work. Tests
 * tap buttons found by their tag, send single and two-finger touches straight to the work area,
 * and pick items from the CustomDialogActivity picker after waiting for its grid to fill. Results
 * are read from the work area's images, paths and undo lists, from LogoPremium's static counters
 * and flags, and from bitmaps the work area draws. Keyboard changes are imitated by laying out the
 * root view shorter or full height and firing a global layout.
 */
package com.SolleNor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;

import androidx.recyclerview.widget.RecyclerView;

import com.SolleNor.CustomComp_F.CustomDialogActivity;
import com.SolleNor.CustomComp_F.WorkArea;
import com.SolleNor.Help_F.appHelpers.LogoPremium;
import com.SolleNor.Help_F.appHelpers.Resources;
import com.SolleNor.Help_F.textHelp.TextOptions;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

/** The editor's stickers, text, drawing, leaving and finishing, as a user runs them. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditorToolsTest {
    private MainMyEditActivity editor;
    /**
     * Taken from the static MyEditActivity.workArea once the editor has opened.
     */
    private WorkArea work;

    /** Opens the editor on an erased photo with no background, as the eraser leaves it. */
    @Before
    public void openEditor() throws Exception {
        AppTestSupport.freshProcess();
        AppTestSupport.hostWithMediaStore();
        AppTestSupport.grantStorage();
        AppTestSupport.hostWithGpu();
        // Set before the editor opens, in the same path-then-null shape the eraser receives.
        LogoPremium.allPaths = new String[]{AppTestSupport.writePhoto("photo.png", Color.GREEN, Color.WHITE, 1000L).getPath(), null};
        Bitmap erased = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        erased.eraseColor(Color.GREEN);
        editor = AppTestSupport.openEditor(erased, 2, new Intent()).get();
        work = MyEditActivity.workArea;
        // The device focuses the hidden text field when the editor asks (Robolectric keeps the
        // activity's focus apart from the window's).
        shadowOf(editor).setCurrentFocus(editor.hidenEdit);
    }

    @Test
    public void stickers() {
        // Opening stickers from the main row shows the picker dialog.
        tap(LogoPremium.STICKERS, true);
        CustomDialogActivity picker = picker();
        pick(picker, 9);
        assertEquals("a locked sticker offers the reward, which has no ad", View.VISIBLE, picker.findViewById(R.id.no_ad_popup).getVisibility());
        // Confirming the reward popup adds nothing: the sticker count is still 0.
        picker.findViewById(R.id.btn_ok_ad_popup).performClick();
        assertEquals(0, LogoPremium.NUM_OF_STICKERS);
        // Picking an unlocked sticker closes the picker and leaves the new sticker selected.
        pick(picker, 0);
        assertFalse(picker.isShowing());
        WorkArea.Img sticker = work.getSelectedImage();
        assertTrue(sticker.b.sameAs(drawable("sticker_1")));

        // Dragging by (40,20) moves the centre from 160,160 to 200,180, the point the sticker
        // starts at plus the drag.
        touch(MotionEvent.ACTION_DOWN, 160, 160);
        touch(MotionEvent.ACTION_MOVE, 200, 180);
        touch(MotionEvent.ACTION_UP, 200, 180);
        assertEquals(200, sticker.centerX, 0.01);
        assertEquals(180, sticker.centerY, 0.01);
        // Two fingers 60 px apart turn a quarter and spread to 120 px around the same centre.
        touch(MotionEvent.ACTION_DOWN, 170, 180);
        // ACTION_POINTER_DOWN with index 1 shifted in marks the second finger. The fingers at 170
        // and 230 on y 180 are 60 px apart, around 200,180.
        touch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 170, 180, 230, 180);
        // Moving to 200,120 and 200,240 makes them vertical and 120 apart around the same centre:
        // scale 2, angle π/2.
        touch(MotionEvent.ACTION_MOVE, 200, 120, 200, 240);
        touch(MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 200, 120, 200, 240);
        touch(MotionEvent.ACTION_UP, 200, 120);
        assertEquals(2, sticker.scaleX, 0.01);
        assertEquals(Math.PI / 2, sticker.angle, 0.01);

        tap(LogoPremium.FLIPX, false);
        tap(LogoPremium.FLIPY, false);
        // Tapping the sticker again reselects it, so the checks read the work area's current
        // selected image.
        touch(MotionEvent.ACTION_DOWN, 200, 180);
        touch(MotionEvent.ACTION_UP, 200, 180);
        sticker = work.getSelectedImage();
        assertEquals(200, sticker.centerX, 0.01);
        assertEquals(2, sticker.scaleX, 0.01);
        // The 2 px edge is skipped because the selected sticker's bitmap carries the selection
        // border there.
        assertTrue("the flips stay after the sticker is selected again", sameInside(sticker.b, flip(drawable("sticker_1"), -1, -1)));

        // EDIT opens the picker to replace the selected sticker instead of adding one.
        tap(LogoPremium.EDIT, false);
        picker = picker();
        pick(picker, 9);
        assertEquals("a locked sticker stays locked for a replace too", View.VISIBLE, picker.findViewById(R.id.no_ad_popup).getVisibility());
        picker.findViewById(R.id.btn_ok_ad_popup).performClick();
        // Refusing the locked sticker leaves the old one in place.
        assertEquals("sticker_1", work.getSelectedImage().characteristic);
        pick(picker, 2);
        sticker = work.getSelectedImage();
        assertEquals("sticker_3", sticker.characteristic);
        // The replacement is drawn with the same flips and keeps the old centre.
        assertTrue("the replacement keeps the flips", sticker.b.sameAs(flip(drawable("sticker_3"), -1, -1)));
        assertEquals(200, sticker.centerX, 0.01);

        tap(LogoPremium.DUPLICATE, false);
        assertEquals(2, work.countImagesByType(WorkArea.TYPE_STICKER));
        tap(LogoPremium.TRASH, false);
        tap(LogoPremium.TRASH, false);
        // Each trash removes the selected sticker, so two trashes clear both the original and its
        // duplicate.
        assertEquals(0, work.countImagesByType(WorkArea.TYPE_STICKER));
        assertEquals(0, LogoPremium.NUM_OF_STICKERS);

        tap(LogoPremium.STICKERS, true);
        pick(picker(), 0);
        // One picked sticker plus MAX_PHOTOS − 1 duplicates reaches the limit.
        for (int i = 1; i < LogoPremium.MAX_PHOTOS; i++) tap(LogoPremium.DUPLICATE, false);
        assertEquals(LogoPremium.MAX_PHOTOS, work.countImagesByType(WorkArea.TYPE_STICKER));
        tap(LogoPremium.ADD, false);
        // At the limit, ADD shows a toast and opens no picker.
        assertEquals(editor.getString(R.string.TooManyStickersMessage), ShadowToast.getTextOfLatestToast());
        assertFalse(LogoPremium.isDialogUp);
    }

    @Test
    public void text() {
        tap(LogoPremium.TEXT, true);
        // The keyboard must be up before typing; the editor reacts to the layout change.
        keyboard(true);
        // Typing into the hidden field creates and redraws the text image.
        editor.hidenEdit.setText("Hi");
        assertEquals(1, LogoPremium.NUM_OF_TEXT);
        assertTrue("the typed text is drawn in the default colour", count(lastText().b, Color.BLACK) > 100);
        // A copy, so the comparison after changing font does not read the same, redrawn bitmap.
        Bitmap serif = lastText().b.copy(Bitmap.Config.ARGB_8888, false);

        editor.findViewById(R.id.textOption2).performClick();
        // Laying out the editor gives the font list children to click.
        AppTestSupport.layout(editor);
        ListView fonts = editor.findViewById(R.id.fontListView);
        fonts.performItemClick(fonts.getChildAt(0), 0, 0);
        assertEquals("sans.ttf", options().font);
        assertFalse(lastText().b.sameAs(serif));

        editor.findViewById(R.id.textOption3).performClick();
        // The opacity bar value 128 becomes alpha 0x80 in the counted colour below.
        int red = swatch(9);
        ((SeekBar) editor.findViewById(R.id.opacitySeekBar)).setProgress(128);
        // Opacity and colour combine: alpha 0x80 with swatch 9's RGB.
        assertTrue("half-opaque red text", count(lastText().b, 0x80000000 | red & 0xFFFFFF) > 100);

        editor.findViewById(R.id.textOption4).performClick();
        int black = swatch(5);
        ((SeekBar) editor.findViewById(R.id.outlineSeekBar)).setProgress(500);
        ((SeekBar) editor.findViewById(R.id.opacitySeekBar)).setProgress(200);
        assertEquals(10, options().outlineWidth, 0);
        assertTrue("a wide outline", count(lastText().b, 0xC8000000 | black & 0xFFFFFF) > 500);

        // The sixth text option closes text editing and brings back the main menu.
        editor.findViewById(R.id.textOption6).performClick();
        assertEquals(View.GONE, editor.findViewById(R.id.textManipulateLayout).getVisibility());
        assertEquals(View.VISIBLE, editor.findViewById(R.id.mainManuLayout).getVisibility());

        tap(LogoPremium.EDIT, false);
        // EDIT reopens the existing text with its string in the hidden field.
        assertEquals("Hi", editor.hidenEdit.getText().toString());
        keyboard(true);
        editor.hidenEdit.setText("Hey");
        editor.findViewById(R.id.textOption6).performClick();
        // Editing rewrites the same text image instead of adding a second one.
        assertEquals(1, work.countImagesByType(WorkArea.TYPE_TEXT));
        assertEquals("Hey", options().text);
        assertEquals("the edit keeps the colours", red, options().textColor);
        assertEquals(black, options().outlineColor);

        Bitmap before = lastText().b.copy(Bitmap.Config.ARGB_8888, false);
        tap(LogoPremium.FLIPX, false);
        assertTrue(lastText().b.sameAs(flip(before, -1, 1)));
        tap(LogoPremium.DUPLICATE, false);
        assertEquals(2, LogoPremium.NUM_OF_TEXT);
        tap(LogoPremium.TRASH, false);
        assertEquals(1, work.countImagesByType(WorkArea.TYPE_TEXT));
        // Starting from one text, MAX_PHOTOS duplicates are tried; the last one is refused with a
        // toast, leaving exactly MAX_PHOTOS.
        for (int i = 1; i <= LogoPremium.MAX_PHOTOS; i++) tap(LogoPremium.DUPLICATE, false);
        assertEquals(LogoPremium.MAX_PHOTOS, work.countImagesByType(WorkArea.TYPE_TEXT));
        assertEquals(editor.getString(R.string.TooManyTextMessage), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void draw() {
        tap(LogoPremium.DRAW, true);
        // Undo and redo start with their disabled icons because nothing has been drawn yet.
        assertEquals("icon_undo_button_disabled", icon(editor.toolOption4));
        assertEquals("icon_redo_button_disabled", icon(editor.toolOption5));
        tap(LogoPremium.DRAW_COLOR, false);
        CustomDialogActivity picker = picker();
        // The colour is read from the picker's own data, so the check does not depend on the
        // palette values.
        int red = picker.adapter.data.get(9).color;
        pick(picker, 9);
        int y = 0, last = 0, firstLine = 0;
        for (int size = 0; size < 6; size++) {
            tap(LogoPremium.BRUSH, false);
            picker = picker();
            int width = Integer.parseInt(picker.adapter.data.get(size).value);
            pick(picker, size);
            // Each line sits half the last width, plus half its own width, plus 4 px below the one
            // before, so no two brush lines overlap.
            y += last / 2 + width / 2 + 4;
            last = width;
            if (size == 0) firstLine = y;
            stroke(20, y, 300, y);
            Bitmap shot = shot();
            // Each line is checked right after it is drawn, at x 160 on its centre.
            assertEquals(red, shot.getPixel(160, y));
            int top = y, bottom = y;
            while (Color.alpha(shot.getPixel(160, top - 1)) > 127) top--;
            while (Color.alpha(shot.getPixel(160, bottom + 1)) > 127) bottom++;
            assertEquals("brush " + size, width, bottom - top + 1, 1);
        }
        assertEquals("the first line stays", red, shot().getPixel(160, firstLine));
        assertEquals("icon_undo_button", icon(editor.toolOption4));

        tap(LogoPremium.ERASE, false);
        pick(picker(), 5);
        // A vertical erase stroke at x 160 crosses every line; x 60 on the last line is off its
        // path.
        stroke(160, 0, 160, 290);
        assertEquals(0, Color.alpha(shot().getPixel(160, y)));
        assertEquals(red, shot().getPixel(60, y));
        tap(LogoPremium.UNDO, false);
        assertEquals("undo brings the erased line back", red, shot().getPixel(160, y));
        assertEquals("icon_redo_button", icon(editor.toolOption5));
        tap(LogoPremium.REDO, false);
        assertEquals(0, Color.alpha(shot().getPixel(160, y)));
        // After redoing the only undone step, redo shows its disabled icon again.
        assertEquals("icon_redo_button_disabled", icon(editor.toolOption5));

        // CLEAR asks first; only the positive answer wipes the drawing and disables undo and
        // trash.
        tap(LogoPremium.CLEAR, false);
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(editor.getString(R.string.EraseDrawingMessage), shadowOf(ask).getMessage().toString());
        answer(ask, DialogInterface.BUTTON_POSITIVE);
        assertEquals(0, Color.alpha(shot().getPixel(60, y)));
        assertEquals("icon_undo_button_disabled", icon(editor.toolOption4));
        assertEquals("icon_trash_disabled", icon(editor.toolOption6));
    }

    @Test
    public void leave() {
        tap(LogoPremium.TEXT, true);
        keyboard(true);
        editor.hidenEdit.setText("Hi");
        editor.findViewById(R.id.textOption3).performClick();
        // With text options open and the keyboard down, Back is tested on the text state rather
        // than the main menu.
        keyboard(false);
        editor.onBackPressed();
        assertFalse("Back during text editing closes the text options", editor.isFinishing());
        assertEquals(View.GONE, editor.findViewById(R.id.textManipulateLayout).getVisibility());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        // A duplicate gives the editor content, so the next Back asks before leaving.
        tap(LogoPremium.DUPLICATE, false);

        editor.onBackPressed();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(editor.getString(R.string.GoBackFromEditorMessage), shadowOf(ask).getMessage().toString());
        // The negative answer closes the dialog and keeps the editor open.
        answer(ask, DialogInterface.BUTTON_NEGATIVE);
        assertFalse(ask.isShowing());
        assertFalse(editor.isFinishing());

        editor.findViewById(R.id.buttonBack).performClick();
        answer(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
        assertTrue(editor.isFinishing());
        Intent start = shadowOf(editor).getNextStartedActivity();
        assertEquals(MainFirstStartActivity.class.getName(), start.getComponent().getClassName());
        // Confirmed leaving starts the start screen with CLEAR_TOP and empties the work area and
        // the text counter.
        assertTrue((start.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertEquals(0, work.images.size());
        assertEquals(0, LogoPremium.NUM_OF_TEXT);
    }

    @Test
    public void finishPicture() {
        tap(LogoPremium.STICKERS, true);
        pick(picker(), 0);
        touch(MotionEvent.ACTION_DOWN, 160, 160);
        touch(MotionEvent.ACTION_UP, 160, 160);
        // The sticker is selected by the tap, so the flip applies to it.
        tap(LogoPremium.FLIPX, false);
        tap(LogoPremium.TEXT, true);
        // Advances the clock 500 ms and runs one main-looper task at a time, at most 20 times (10
        // s), until the blinking cursor image appears.
        for (int i = 0; i < 20 && work.getLastImageByType(WorkArea.TYPE_CURSOR) == null; i++) {
            ShadowSystemClock.advanceBy(Duration.ofMillis(500));
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        assertNotNull("the text cursor blinks", work.getLastImageByType(WorkArea.TYPE_CURSOR));
        // Closing text options first; the finished picture must still show no cursor.
        editor.findViewById(R.id.textOption6).performClick();

        editor.findViewById(R.id.buttonFinish).performClick();
        Bitmap picture = LogoPremium.finishBitmap;
        assertEquals(MyFinishActivity.class.getName(), shadowOf(editor).getNextStartedActivity().getComponent().getClassName());
        // The finished picture must be drawn without the red selection border.
        assertEquals("no selection border", 0, count(picture, Color.RED));
        // The sticker lies unscaled at the centre: the picture shows it flipped, with no cursor.
        Bitmap sticker = flip(drawable("sticker_1"), -1, 1);
        // Centres the flipped sticker in the picture. Only fully opaque sticker pixels are
        // compared, since semi-transparent ones blend with what lies beneath.
        int left = (picture.getWidth() - sticker.getWidth()) / 2, top = (picture.getHeight() - sticker.getHeight()) / 2;
        for (int x = 0; x < sticker.getWidth(); x++)
            for (int y = 0; y < sticker.getHeight(); y++)
                if (Color.alpha(sticker.getPixel(x, y)) == 255)
                    assertEquals(sticker.getPixel(x, y), picture.getPixel(left + x, top + y));
    }

    @Test
    public void toolRowsFollowTheTagOrder() {
        tap(LogoPremium.STICKERS, true);
        assertRow(LogoPremium.ADD, LogoPremium.EDIT, LogoPremium.TRASH, LogoPremium.FLIPX, LogoPremium.FLIPY, LogoPremium.DUPLICATE);
        // The sticker picker is cancelled so the draw tools can be opened next.
        picker().findViewById(R.id.cancelButton).performClick();
        tap(LogoPremium.DRAW, true);
        assertRow(LogoPremium.BRUSH, LogoPremium.DRAW_COLOR, LogoPremium.ERASE, LogoPremium.UNDO, LogoPremium.REDO, LogoPremium.CLEAR);
    }

    @Test
    public void textBitmapSizeFollowsTheFontSize() {
        // Twice the default font size, the size the text is checked at below.
        int size = 2 * Integer.parseInt(editor.getString(R.string.DefaultFontSize));
        tap(LogoPremium.TEXT, true);
        keyboard(true);
        editor.hidenEdit.setText("Hi");
        assertEquals(textBox("Hi", size), textSize());
        // 1280x800 px at 160 dpi is about 1509 px on the diagonal, about 9.4 inches, which the
        // editor answers by doubling the font.
        RuntimeEnvironment.setQualifiers("w1280dp-h800dp-mdpi");
        // Setting the same text again makes the editor redraw it at the new size.
        editor.hidenEdit.setText("Hi");
        assertEquals("a 9.4 inch screen doubles the font", textBox("Hi", 2 * size), textSize());

        editor.hidenEdit.setText("ac\nwow\nac"); // lines are drawn a font size apart
        // Two line gaps of 2·size, plus one line's box less its margin, must fit in the bitmap's
        // height.
        assertTrue("the third line fits", textSize().y >= 2 * 2 * size + textBox("ac\nwow\nac", 2 * size).y - size);
    }

    @Test
    public void undoRedoStacks() {
        tap(LogoPremium.DRAW, true);
        stroke(20, 50, 300, 50);
        stroke(20, 100, 300, 100);
        // The third undo has nothing left, so both strokes end up on the undone list.
        for (int i = 0; i < 3; i++) tap(LogoPremium.UNDO, false);
        assertEquals(0, work.paths.size());
        assertEquals(2, work.undonePaths.size());
        tap(LogoPremium.REDO, false);
        assertEquals(1, work.paths.size());
        assertEquals(Color.BLACK, shot().getPixel(160, 50));
        // Zero is fully transparent: the second line was not redone.
        assertEquals(0, shot().getPixel(160, 100));
        stroke(20, 150, 300, 150);
        assertEquals("a new stroke drops what was undone", 0, work.undonePaths.size());
        assertEquals(2, work.paths.size());
        // Paths and their paints are kept as parallel lists of the same length.
        assertEquals(work.paths.size(), work.paints.size());
    }

    // ---- the user's hands and eyes, and the host's keyboard ----

    /** Taps the main (or tool) button that carries the tag. */
    private void tap(int tag, boolean main) {
        // Looks the button up by its tag in the main row or the tool row.
        ImageView button = editor.getImageViewByTypeInTag(tag, main);
        assertNotNull("no button tagged " + tag, button);
        button.performClick();
    }

    private void touch(int action, float... xy) {
        // Each x,y pair in xy becomes one pointer with id 0, 1, … in order; the event goes
        // straight to the work area, so coordinates are its own.
        int n = xy.length / 2;
        MotionEvent.PointerProperties[] ids = new MotionEvent.PointerProperties[n];
        MotionEvent.PointerCoords[] at = new MotionEvent.PointerCoords[n];
        for (int i = 0; i < n; i++) {
            ids[i] = new MotionEvent.PointerProperties();
            ids[i].id = i;
            at[i] = new MotionEvent.PointerCoords();
            at[i].x = xy[2 * i];
            at[i].y = xy[2 * i + 1];
        }
        work.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, n, ids, at, 0, 0, 1, 1, 0, 0, 0, 0));
    }

    private void stroke(float x0, float y0, float x1, float y1) {
        touch(MotionEvent.ACTION_DOWN, x0, y0);
        // A midpoint move before the end gives the path more than one segment.
        touch(MotionEvent.ACTION_MOVE, (x0 + x1) / 2, (y0 + y1) / 2);
        touch(MotionEvent.ACTION_MOVE, x1, y1);
        touch(MotionEvent.ACTION_UP, x1, y1);
    }

    /** The soft keyboard comes up or goes down: the window's content shrinks or grows. */
    private void keyboard(boolean up) {
        View root = editor.findViewById(R.id.rootLayout);
        // Up takes 300 px off the root's height; down restores the full screen height.
        root.layout(0, 0, root.getWidth(), AppTestSupport.SCREEN_HEIGHT - (up ? 300 : 0));
        // Firing the global layout lets the editor's listener see the new height.
        root.getViewTreeObserver().dispatchOnGlobalLayout();
    }

    /** The picker the editor just opened, once the device has shown it and its grid has loaded. */
    private CustomDialogActivity picker() {
        // Runs pending main-thread work so the editor's picker is shown before it is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        CustomDialogActivity dialog = (CustomDialogActivity) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        layout(dialog.getWindow().getDecorView());
        // The dialog waits for window focus; the test gives it by hand.
        dialog.onWindowFocusChanged(true);
        // The grid loads on another thread; polls up to 500 times 10 ms (about 5 s) while it is
        // busy or still empty.
        for (int i = 0; i < 500 && (dialog.inNewThread || dialog.adapter.getItemCount() == 0); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // A second layout creates the view holders that pick looks up.
        layout(dialog.getWindow().getDecorView());
        return dialog;
    }

    private static void answer(AlertDialog ask, int button) {
        ask.getButton(button).performClick();
        // Idling runs what the button's handler posted.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void pick(CustomDialogActivity dialog, int position) {
        RecyclerView grid = dialog.findViewById(R.id.dialogGridView);
        // findViewHolderForAdapterPosition only finds laid-out rows, which picker's last layout
        // provides.
        grid.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.imgQueue).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void layout(View view) {
        // Measures exactly at the test screen size, as a device window would.
        view.measure(View.MeasureSpec.makeMeasureSpec(AppTestSupport.SCREEN_WIDTH, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(AppTestSupport.SCREEN_HEIGHT, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, AppTestSupport.SCREEN_WIDTH, AppTestSupport.SCREEN_HEIGHT);
    }

    /** Taps a swatch of the text colour grid and gives its colour. */
    private int swatch(int position) {
        AppTestSupport.layout(editor);
        RecyclerView grid = editor.findViewById(R.id.gridTextColor);
        grid.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.imgQueue).performClick();
        // The colour is read at the same position from the list that getSourcePhotos returns for
        // LogoPremium.COLOR.
        return new Resources().getSourcePhotos(LogoPremium.COLOR, editor, true).get(position).color;
    }

    private WorkArea.Img lastText() {
        return work.getLastImageByType(WorkArea.TYPE_TEXT);
    }

    private TextOptions options() {
        // A text image's characteristic holds its TextOptions.
        return (TextOptions) lastText().characteristic;
    }

    private Point textSize() {
        return new Point(lastText().b.getWidth(), lastText().b.getHeight());
    }

    /** The text's bounds in its font at that size, with half the size as margin. */
    private Point textBox(String s, int size) {
        Paint paint = new Paint();
        paint.setTextSize(size);
        paint.setTypeface(Typeface.createFromAsset(editor.getAssets(), "fonts/" + options().font));
        Rect bounds = new Rect();
        paint.getTextBounds(s, 0, s.length(), bounds);
        // Half the font size is added to each side's total as the text bitmap's margin.
        return new Point(bounds.width() + size / 2, bounds.height() + size / 2);
    }

    /** The work area as it draws itself. */
    private Bitmap shot() {
        Bitmap b = Bitmap.createBitmap(work.getWidth(), work.getHeight(), Bitmap.Config.ARGB_8888);
        work.draw(new Canvas(b));
        return b;
    }

    private String icon(ImageView v) {
        // The drawable's source resource name tells which icon state the button shows.
        return editor.getResources().getResourceEntryName(shadowOf(v.getDrawable()).getCreatedFromResId());
    }

    private void assertRow(int... tags) {
        // Tool buttons are numbered from 1, so row position i maps to button i + 1.
        for (int i = 0; i < tags.length; i++) assertEquals(tags[i], editor.getImageViewByNumber(i + 1, false).getTag());
    }

    private Bitmap drawable(String name) {
        return BitmapFactory.decodeResource(editor.getResources(), editor.getResources().getIdentifier(name, "drawable", editor.getPackageName()));
    }

    private static Bitmap flip(Bitmap b, float sx, float sy) {
        Matrix m = new Matrix();
        m.preScale(sx, sy);
        // Scaling by −1 mirrors about the origin; createBitmap moves the result back, so the size
        // stays the same.
        return Bitmap.createBitmap(b, 0, 0, b.getWidth(), b.getHeight(), m, true);
    }

    private static int count(Bitmap b, int colour) {
        int n = 0;
        for (int x = 0; x < b.getWidth(); x++)
            for (int y = 0; y < b.getHeight(); y++)
                if (b.getPixel(x, y) == colour) n++;
        return n;
    }

    /** Same pixels, leaving out the 2 px edge where the selection border lies. */
    private static boolean sameInside(Bitmap a, Bitmap b) {
        for (int x = 2; x < a.getWidth() - 2; x++)
            for (int y = 2; y < a.getHeight() - 2; y++)
                if (a.getPixel(x, y) != b.getPixel(x, y)) return false;
        // The sizes are compared last, after the inner pixels, which are read from both bitmaps.
        return a.getWidth() == b.getWidth() && a.getHeight() == b.getHeight();
    }
}
