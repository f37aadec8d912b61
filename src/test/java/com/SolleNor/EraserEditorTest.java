/*
 * Robolectric tests that open the editor in eraser mode on a 200×200 cut-out and check the result
 * by drawing the centre container into a bitmap and reading pixels. The background code passed to
 * the editor picks the mode the assertions bear out: 0 is a plain colour, 1 a tiled pattern, 2 no
 * background, and 3 a photo behind the cut-out. The helpers below drive the editor like a user
 * would: they click footer buttons, pick items in the grid dialogs, and send synthetic touch
 * streams. Much of the state is static and shared across the editor (LogoPremium,
 * EraserController, MyEditActivity's container and work area). For that reason each setup, and
 * each second editor within a test, begins with AppTestSupport.freshProcess().
 */
package com.SolleNor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.opengl.GLSurfaceView;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.SolleNor.CustomComp_F.CustomDialogActivity;
import com.SolleNor.CustomComp_F.WorkArea;
import com.SolleNor.Gallery_F.GalleryActivity;
import com.SolleNor.Help_F.Frame;
import com.SolleNor.Help_F.appHelpers.LogoPremium;
import com.SolleNor.Help_F.eraser.EraserController;
import com.SolleNor.Model_F.Constants;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import jp.co.cyberagent.android.gpuimage.PixelBuffer;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** The editor in background-eraser mode: its canvas, the photo layers and the format tab. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w480dp-h800dp", shadows = EraserEditorTest.DeviceGpu.class, instrumentedPackages = "jp.co.cyberagent.android.gpuimage")
public class EraserEditorTest {
    /**
     * Each layer has its own colour, so one pixel read tells which layer is showing. The back
     * photo's inside and border colours differ, so a read also shows whether it landed on the
     * photo's edge.
     */
    private static final int CUT_OUT = Color.RED, BACK_INSIDE = Color.BLUE, BACK_BORDER = Color.GREEN;
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * source is the photo passed as the eraser's input, and back is the photo used as the
     * background in mode 3. Both are rewritten before every test.
     */
    private File source, back;

    /**
     * Runs before each test, so that no static choice made in an earlier test (background,
     * texture, selected layer) leaks into the next one.
     */
    @Before
    public void hostWithPhotos() throws Exception {
        // Must come first: the assignments below would otherwise be undone by the reset.
        AppTestSupport.freshProcess();
        LogoPremium.countTop = 15;
        // A white default colour is what lets the frame tests read white wherever no frame lies
        // over a mode-0 canvas.
        EraserController.CURRENT_BACKGROUND = Color.WHITE;
        AppTestSupport.hostWithMediaStore();
        AppTestSupport.grantStorage();
        AppTestSupport.hostWithGpu();
        // The dialogs load their grids at once, on the calling thread.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // Each photo is written with one colour inside and another at its border. The last
        // argument differs per photo, just as it does for the chooser photos written later.
        source = AppTestSupport.writePhoto("source.png", Color.MAGENTA, Color.WHITE, 1_000L);
        back = AppTestSupport.writePhoto("back.png", BACK_INSIDE, BACK_BORDER, 2_000L);
    }

    /**
     * The device's GPU, which GPUImage renders each filter on offscreen: here every filter
     * renders its picture as one colour.
     */
    @Implements(PixelBuffer.class)
    public static class DeviceGpu {
        /**
         * The single colour every filtered picture comes back as. A pixel of this value on the
         * canvas shows that the filtered copy is what is displayed.
         */
        static final int RENDERED = 0xFF123456;
        /**
         * Kept from the constructor so that getBitmap hands back a picture of exactly the size
         * that was requested.
         */
        private int width, height;

        /**
         * Replaces the constructor body: only the size is recorded, and no GL context is created.
         */
        @Implementation
        protected void __constructor__(int width, int height) {
            this.width = width;
            this.height = height;
        }

        /**
         * The renderer is dropped, because the output never depends on it.
         */
        @Implementation
        protected void setRenderer(GLSurfaceView.Renderer renderer) {
        }

        @Implementation
        protected Bitmap getBitmap() {
            // A new bitmap is made on every call, so callers can recycle or modify it without
            // affecting later renders.
            Bitmap rendered = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            rendered.eraseColor(RENDERED);
            return rendered;
        }

        /**
         * Nothing was allocated, so there is nothing to free.
         */
        @Implementation
        protected void destroy() {
        }
    }

    /**
     * Returns the created activity, for tests that never need to drive its lifecycle.
     */
    private MainMyEditActivity open(int background) {
        return show(background).get();
    }

    /** Opens the editor as the background chooser does, on a cut-out: a red square, transparent around it. */
    private ActivityController<MainMyEditActivity> show(int background) {
        // The red square covers 50..150 on each axis, so the cut-out's centre (100, 100) is red
        // and its corners are transparent. On a 480-wide square canvas the cut-out sits centred,
        // so (240, 240) reads red.
        Bitmap cutOut = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        Paint red = new Paint();
        red.setColor(CUT_OUT);
        new Canvas(cutOut).drawRect(50, 50, 150, 150, red);
        // The second path is filled only in photo mode, where it names the back photo; in the
        // other modes it stays null.
        LogoPremium.allPaths = new String[]{source.getPath(), background == 3 ? back.getPath() : null};
        return AppTestSupport.openEditor(cutOut, background, new Intent().putExtra("all_path", LogoPremium.allPaths));
    }

    /** What the canvas (the centre container) shows. */
    private static Bitmap canvas(MainMyEditActivity editor) {
        // Before layout the container has zero size, and creating a 0×0 bitmap would throw.
        AppTestSupport.layout(editor);
        View container = MyEditActivity.centerContainer;
        // The bitmap matches the container, so a pixel's coordinates are the container's
        // coordinates. draw also paints the container's background and every child, stickers and
        // frame included.
        Bitmap bitmap = Bitmap.createBitmap(container.getWidth(), container.getHeight(), Bitmap.Config.ARGB_8888);
        container.draw(new Canvas(bitmap));
        return bitmap;
    }

    /**
     * The window manager gives a dialog focus when it shows, on which the dialog loads its grid,
     * once.
     */
    private static void focus(CustomDialogActivity dialog) {
        // This stands in for the window manager. The idle then runs whatever the focus change
        // posted; because tasks run inline, the grid is filled once this returns.
        dialog.getWindow().getDecorView().dispatchWindowFocusChanged(true);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the grid item at the position, or the one whose value is given. */
    private static void pick(CustomDialogActivity dialog, Object item) {
        focus(dialog);
        // An Integer is taken as the position itself. Any other value is searched for in the
        // adapter's data; if it is absent, the search runs off the end and get throws.
        int position = item instanceof Integer ? (Integer) item : -1;
        // The loop stops on position, not on i: it ends at the first match.
        for (int i = 0; position < 0; i++) {
            if (item.equals(dialog.adapter.data.get(i).value)) position = i;
        }
        View window = dialog.getWindow().getDecorView();
        // Without a measure and layout pass at screen size the RecyclerView binds no view holders,
        // and findViewHolderForAdapterPosition would return null.
        window.measure(View.MeasureSpec.makeMeasureSpec(AppTestSupport.SCREEN_WIDTH, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(AppTestSupport.SCREEN_HEIGHT, View.MeasureSpec.EXACTLY));
        window.layout(0, 0, AppTestSupport.SCREEN_WIDTH, AppTestSupport.SCREEN_HEIGHT);
        RecyclerView grid = dialog.findViewById(R.id.dialogGridView);
        // The click goes to the item's imgQueue child, which holds the listener, rather than to
        // the row view.
        grid.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.imgQueue).performClick();
        // Runs the work the click posted, such as closing the dialog or redrawing the canvas.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The tags of the visible buttons of a footer row, in order. */
    private static List<Object> tags(MainMyEditActivity editor, boolean main) {
        List<Object> tags = new ArrayList<>();
        // The main row is read from slot 0 and the secondary row from slot 1, both up to slot 6.
        // Hidden slots are skipped, so the list gives only the order in which visible buttons
        // appear.
        for (int i = main ? 0 : 1; i <= 6; i++) {
            View button = editor.getImageViewByNumber(i, main);
            if (button.getVisibility() == View.VISIBLE) tags.add(button.getTag());
        }
        return tags;
    }

    /**
     * One or two fingers go down at from (x, y pairs), move to to and lift, on the canvas, which
     * hands the touch to the layer under its stickers.
     */
    private static void gesture(float[] from, float[] to) {
        View container = MyEditActivity.centerContainer;
        // from holds x, y pairs: two values give one finger, four values give two fingers.
        int fingers = from.length / 2;
        container.dispatchTouchEvent(event(MotionEvent.ACTION_DOWN, 1, from));
        // The second finger joins with pointer index 1 shifted into the action, and this event
        // carries both pointers.
        if (fingers == 2) container.dispatchTouchEvent(event(MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, 2, from));
        // A single move jumps straight to the end points. The layer therefore sees the whole
        // offset, scale change and turn in one step.
        container.dispatchTouchEvent(event(MotionEvent.ACTION_MOVE, fingers, to));
        // The second finger lifts before the first, mirroring the order in which they went down.
        if (fingers == 2) container.dispatchTouchEvent(event(MotionEvent.ACTION_POINTER_UP | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, 2, to));
        container.dispatchTouchEvent(event(MotionEvent.ACTION_UP, 1, to));
    }

    /**
     * Pointer ids run from 0 to fingers-1, in the same order as the pairs in xy.
     */
    private static MotionEvent event(int action, int fingers, float[] xy) {
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[fingers];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[fingers];
        for (int i = 0; i < fingers; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        // Down time and event time are both 0. Meta state, button state, device, edge flags,
        // source and flags are all 0, and precision is 1 on both axes.
        return MotionEvent.obtain(0, 0, action, fingers, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    @Test
    public void theCanvasIsBuiltForEachBackgroundWithTheCutOutInFront() {
        MainMyEditActivity editor = open(2);
        RelativeLayout.LayoutParams size = (RelativeLayout.LayoutParams) MyEditActivity.centerContainer.getLayoutParams();
        // Equal width and height mean the no-background canvas is square.
        assertEquals("no background: a square", size.width, size.height);
        assertEquals(R.drawable.empty_background, shadowOf(MyEditActivity.centerContainer.getBackground()).getCreatedFromResId());
        Bitmap shown = canvas(editor);
        assertEquals("the cut-out in front", CUT_OUT, shown.getPixel(size.width / 2, size.height / 2));
        // Two points a sixteenth of the width apart show different colours, which is what a
        // checkerboard's neighbouring squares would do.
        assertNotEquals("a checkerboard around it", shown.getPixel(5, 5), shown.getPixel(5 + size.width / 16, 5));
        assertEquals(List.of(LogoPremium.PHOTO, LogoPremium.FORMAT, LogoPremium.STICKERS, LogoPremium.TEXT, LogoPremium.DRAW), tags(editor, true));

        AppTestSupport.freshProcess();
        EraserController.CURRENT_BACKGROUND = Color.YELLOW;
        shown = canvas(open(0));
        assertEquals("a colour", Color.YELLOW, shown.getPixel(5, 5));
        assertEquals(CUT_OUT, shown.getPixel(240, 240));

        AppTestSupport.freshProcess();
        EraserController.CURRENT_ERASER_TEXTURE = R.drawable.frame_texture_1;
        shown = canvas(open(1));
        Bitmap pattern = ((BitmapDrawable) MyEditActivity.centerContainer.getBackground()).getBitmap();
        // The tile width is the pattern width divided by the number of whole textures that fit
        // plus one. For example, a 480-wide pattern over a 100-wide texture gives 480 / (4 + 1) =
        // 96, so the pixel 96 further along should repeat.
        int tile = pattern.getWidth() / (pattern.getWidth() / BitmapFactory.decodeResource(context.getResources(), R.drawable.frame_texture_1).getWidth() + 1);
        assertEquals("a pattern", pattern.getPixel(5, 5), shown.getPixel(5, 5));
        assertEquals("tiled", pattern.getPixel(5, 5), pattern.getPixel(5 + tile, 5));
        assertEquals(CUT_OUT, shown.getPixel(240, 240));

        AppTestSupport.freshProcess();
        editor = open(3);
        shown = canvas(editor);
        assertEquals("a photo behind", back.getPath(), editor.eraserArea.images.get(0).path);
        // (170, 240) lies left of the red square, where the back photo's border shows through.
        assertEquals(BACK_BORDER, shown.getPixel(170, 240));
        assertEquals(CUT_OUT, shown.getPixel(240, 240));
    }

    @Test
    public void theBackAndFrontButtonsChooseTheLayerThatMoves() {
        MainMyEditActivity editor = open(3);
        WorkArea.Img backLayer = editor.eraserArea.images.get(0), frontLayer = editor.eraserArea.images.get(1);
        // Secondary button 1 selects the back layer, which is index 0 in images.
        editor.getImageViewByNumber(1, false).performClick();
        assertEquals(0, EraserController.CURRENT_SELECTED);
        // The finger lands outside both pictures: the chosen layer moves all the same.
        gesture(new float[]{100, 100}, new float[]{130, 110});
        assertEquals(270, backLayer.getCenterX(), 0.01);
        assertEquals(250, backLayer.getCenterY(), 0.01);
        assertEquals(240, frontLayer.getCenterX(), 0.01);

        editor.getImageViewByNumber(2, false).performClick();
        assertEquals(1, EraserController.CURRENT_SELECTED);
        // The fingers start 80 apart horizontally and end 160 apart vertically, so the scale
        // doubles and the turn is a quarter. The midpoint stays at (240, 240), so the centre does
        // not move.
        gesture(new float[]{200, 240, 280, 240}, new float[]{240, 160, 240, 320});
        assertEquals("two fingers twice as far apart", 2, frontLayer.getScaleX(), 0.01);
        assertEquals("turned a quarter", Math.PI / 2, frontLayer.getAngle(), 0.01);
        assertEquals(240, frontLayer.getCenterX(), 0.01);
        // 0.8 is the back photo's starting scale, so the back layer was not touched by the second
        // gesture.
        assertEquals("the back layer as it was", 0.8, backLayer.getScaleX(), 0.01);
        assertSame("the layers keep their order", frontLayer, editor.eraserArea.getLastImage());
    }

    @Test
    public void editOnTheBackLayerReplacesItWithThePickedBackground() throws Exception {
        MainMyEditActivity editor = open(3);
        // The chooser's first rows are no background, colour and pattern; every photo row after
        // them holds a new, yellow, background.
        for (int i = 1; i <= 4; i++) AppTestSupport.writePhoto("pick" + i + ".png", Color.YELLOW, Color.YELLOW, 10_000L * i);
        editor.getImageViewByNumber(1, false).performClick();
        // With the back layer selected, secondary button 4 opens the background chooser for a
        // result instead of the eraser.
        editor.getImageViewByNumber(4, false).performClick();
        ShadowActivity.IntentForResult chooser = shadowOf(editor).getNextStartedActivityForResult();
        assertEquals(LogoPremium.ERASER_FIRST, chooser.requestCode);
        GalleryActivity gallery = AppTestSupport.show(GalleryActivity.class, chooser.intent).get();
        RecyclerView rows = gallery.findViewById(R.id.gridGallery);
        // Row 3 is the first photo row after the three fixed rows.
        rows.findViewHolderForAdapterPosition(3).itemView.findViewById(R.id.imgQueue).performClick();
        // Feeds the gallery's result back to the editor the way the system would on return.
        shadowOf(editor).receiveResult(chooser.intent, shadowOf(gallery).getResultCode(), shadowOf(gallery).getResultIntent());

        assertEquals(2, editor.eraserArea.images.size());
        // The pick is expected both in allPaths[1] and as the back layer's path. The layer count
        // stays at two, so the old back layer was replaced rather than a new one added.
        assertEquals(LogoPremium.allPaths[1], editor.eraserArea.images.get(0).path);
        Bitmap shown = canvas(editor);
        assertEquals("the new background", Color.YELLOW, shown.getPixel(170, 240));
        assertEquals("the cut-out still in front", CUT_OUT, shown.getPixel(240, 240));
    }

    @Test
    public void editOnTheFrontLayerErasesAgainAndTakesTheResult() {
        MainMyEditActivity earlier = open(0);
        earlier.getImageViewByNumber(3, false).performClick();
        focus(earlier.dialog);
        pick(earlier.dialog, 2); // a filter picked in an earlier editor
        ActivityController<MainMyEditActivity> shown = show(0);
        MainMyEditActivity editor = shown.get();
        // The front layer is the one selected in a fresh editor, so button 4 asks for the eraser.
        editor.getImageViewByNumber(4, false).performClick();
        ShadowActivity.IntentForResult eraserRequest = shadowOf(editor).getNextStartedActivityForResult();
        assertEquals(BackgroundEraserActivity.class.getName(), eraserRequest.intent.getComponent().getClassName());
        assertTrue((eraserRequest.intent.getFlags() & Intent.FLAG_ACTIVITY_REORDER_TO_FRONT) != 0);
        // The eraser the editor came from comes to the front, still holding the source photo.
        BackgroundEraserActivity eraser = AppTestSupport.show(BackgroundEraserActivity.class,
                new Intent(eraserRequest.intent).putExtra("all_path", LogoPremium.allPaths)).get();
        eraser.findViewById(R.id.next).performClick();
        assertEquals(MainMyEditActivity.class.getName(), shadowOf(eraser).getNextStartedActivity().getComponent().getClassName());
        // The editor leaves and returns through the full lifecycle; on that return it takes the
        // erased image.
        shown.pause().stop().restart().start().resume();

        assertSame(EraserController.getMyInstance().erasedImage, editor.eraserArea.getLastImage().b);
        // Magenta is the source photo's inside colour, not the rendered filter colour. So the
        // filter picked in the earlier editor does not carry over onto the new result.
        assertEquals("the source photo, not erased this time", Color.MAGENTA, canvas(editor).getPixel(240, 240));
    }

    @Test
    public void theFilterButtonOnTheFrontLayerPutsTheFilteredCopyOnIt() {
        MainMyEditActivity editor = open(0);
        WorkArea.Img front = editor.eraserArea.getLastImage();
        editor.getImageViewByNumber(3, false).performClick();
        CustomDialogActivity filters = editor.dialog;
        assertTrue(filters.isShowing());
        focus(filters);
        // The filter grid has 39 entries.
        assertEquals(39, filters.adapter.data.size());
        pick(filters, 2);

        assertEquals(2, front.filterPosition);
        assertEquals("the filter's picture on the layer", DeviceGpu.RENDERED, canvas(editor).getPixel(240, 240));
        // (100, 100) is the centre of the 200×200 cut-out. Red there shows that the unfiltered
        // bitmap is still kept on the layer.
        assertEquals("the unfiltered picture kept", CUT_OUT, front.nativeBitmap.getPixel(100, 100));
        assertFalse(filters.isShowing());
    }

    @Test
    public void eachAspectResizesTheCanvasAndKeepsTheImagesPlaces() {
        MainMyEditActivity editor = open(3);
        WorkArea.Img backLayer = editor.eraserArea.images.get(0), frontLayer = editor.eraserArea.images.get(1);
        editor.getImageViewByNumber(1, false).performClick();
        // Moves the back layer's centre to (270, 250), as in the layer test, so its offset can be
        // followed through the aspect change.
        gesture(new float[]{100, 100}, new float[]{130, 110});
        MyEditActivity.workArea.addFrame(new Frame(R.drawable.frame_default_1_1_1, "icon_frame_default_1", "frame_default_", "1:1", 1, false, 0, 0));
        editor.addSticker(Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888), "sticker_1");
        editor.addSticker(Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888), "sticker_2");

        editor.getImageViewByNumber(1, true).performClick();
        editor.getImageViewByNumber(1, false).performClick();
        // 16:9 on the 480-wide container gives a height of 480 × 9 / 16 = 270.
        pick(editor.dialog, "16:9");

        assertEquals(270, canvas(editor).getHeight());
        assertEquals(480, canvas(editor).getWidth());
        assertEquals(270, backLayer.getCenterX(), 0.01);
        // The canvas shrinks by (480 - 270) / 2 = 105 on each side, so every centre moves up by
        // 105. The back layer goes from 250 to 145, the front from 240 to 135, and the stickers
        // from 240 to 135. x stays at 270.
        assertEquals(145, backLayer.getCenterY(), 0.01);
        assertEquals(135, frontLayer.getCenterY(), 0.01);
        for (WorkArea.Img sticker : MyEditActivity.workArea.images) {
            if (sticker.resourceType == WorkArea.TYPE_STICKER) assertEquals(135, sticker.getCenterY(), 0.01);
        }
        // The aspect button changes its icon to show the chosen aspect.
        assertEquals(R.drawable.icon_aspect_16_9_small, shadowOf(editor.getImageViewByNumber(1, false).getDrawable()).getCreatedFromResId());
    }

    @Test
    public void framesLieOverTheCanvasAndALockedOneStaysLocked() {
        MainMyEditActivity editor = open(0);
        Bitmap frameDrawable = BitmapFactory.decodeResource(context.getResources(), R.drawable.frame_default_1_1_1);
        editor.getImageViewByNumber(1, true).performClick();
        editor.getImageViewByNumber(3, false).performClick();
        pick(editor.dialog, "icon_frame_default_1");
        // (5, 240) lies on the left edge of the canvas, where the frame's border is drawn over the
        // cut-out's background.
        assertEquals("the default frame", frameDrawable.getPixel(0, 120), canvas(editor).getPixel(5, 240));

        editor.getImageViewByNumber(3, false).performClick();
        pick(editor.dialog, "icon_frame_pattern_1");
        CustomDialogActivity colours = (CustomDialogActivity) ShadowDialog.getLatestDialog();
        focus(colours);
        // Picking a pattern frame opens a second dialog of colours, with the FRAME2 adapter type.
        assertEquals(LogoPremium.FRAME2, colours.adapter.myType);
        int colour = colours.adapter.data.get(3).color;
        pick(colours, 3);
        assertEquals("the pattern frame in the colour", colour, canvas(editor).getPixel(5, 240));

        editor.getImageViewByNumber(3, false).performClick();
        CustomDialogActivity frames = editor.dialog;
        pick(frames, "icon_frame_pattern_1");
        colours = (CustomDialogActivity) ShadowDialog.getLatestDialog();
        // Colour 8 is locked. The pick closes the colour dialog, keeps the frame dialog open, and
        // shows its no-ad popup instead of applying the colour.
        pick(colours, 8);
        assertTrue(!colours.isShowing() && frames.isShowing());
        assertEquals("no ad is available", View.VISIBLE, frames.findViewById(R.id.no_ad_popup).getVisibility());
        frames.findViewById(R.id.btn_ok_ad_popup).performClick();
        assertEquals(View.GONE, frames.findViewById(R.id.no_ad_popup).getVisibility());
        // The stored value reads 7, which is also the default returned when the key is absent. The
        // canvas keeps the colour picked before the locked one.
        assertEquals("still locked", 7, context.getSharedPreferences("rewarded_preference", Context.MODE_PRIVATE).getInt("frame_locked_key", 7));
        assertEquals(colour, canvas(editor).getPixel(5, 240));

        pick(frames, "no_frame");
        assertEquals("no frame", Color.WHITE, canvas(editor).getPixel(5, 240));

        // Ends on no_frame after frames were set, so the aspect change below has a frame that was
        // removed, not one that was never set.
        for (String frame : new String[]{"no_frame", "icon_frame_default_1", "icon_frame_default_3", "no_frame"}) {
            editor.getImageViewByNumber(3, false).performClick();
            pick(editor.dialog, frame);
        }
        editor.getImageViewByNumber(1, false).performClick();
        pick(editor.dialog, "4:3");
        // At 4:3 the canvas is 360 high, so (5, 180) is on its left edge halfway down, where a
        // re-added frame would draw.
        assertEquals("a removed frame stays removed", Color.WHITE, canvas(editor).getPixel(5, 180));
    }

    @Test
    public void fromScratchTheStickerAndFramePickersAdd() {
        MainFirstStartActivity start = AppTestSupport.show(MainFirstStartActivity.class, null).get();
        start.findViewById(R.id.start_scratch).performClick();
        // The start screen leads through the gallery into the editor, with no cut-out and no
        // eraser layers.
        MainMyEditActivity editor = AppTestSupport.next(AppTestSupport.next(start, GalleryActivity.class).get(), MainMyEditActivity.class).get();
        editor.getImageViewByTypeInTag(LogoPremium.STICKERS, true).performClick();
        // The first sticker in the grid is added as one sticker image.
        pick(editor.dialog, 0);
        assertEquals(1, MyEditActivity.workArea.countImagesByType(WorkArea.TYPE_STICKER));

        editor.getImageViewByTypeInTag(LogoPremium.FORMAT, true).performClick();
        editor.getImageViewByTypeInTag(LogoPremium.FRAME, false).performClick();
        pick(editor.dialog, "icon_frame_default_1");
        // From scratch the canvas is square, so the 1:1 drawable of the default frame is chosen.
        assertEquals(R.drawable.frame_default_1_1_1, ((Frame) MyEditActivity.workArea.frame.characteristic).getResource());
    }

    @Test
    public void theFormatTabSetsABackgroundTextureOrColour() {
        ActivityController<MainMyEditActivity> shown = show(2);
        MainMyEditActivity editor = shown.get();
        editor.getImageViewByNumber(1, true).performClick();
        // Secondary button 2 opens the background dialog, which has a texture tab in this mode.
        editor.getImageViewByNumber(2, false).performClick();
        CustomDialogActivity backgrounds = editor.dialog;
        focus(backgrounds);
        assertTrue("a texture tab", backgrounds.findViewById(R.id.patternLayout).isShown());
        backgrounds.findViewById(R.id.patternLayout).performClick();
        // Runs the tab switch, which refills the grid with textures.
        shadowOf(Looper.getMainLooper()).idle();
        int texture = backgrounds.adapter.data.get(2).resource;
        pick(backgrounds, 2);
        // The picked texture is stored in LogoPremium's static field.
        assertEquals(texture, LogoPremium.CURRENT_COLLAGE_TEXTURE);
        Bitmap pattern = ((BitmapDrawable) MyEditActivity.centerContainer.getBackground()).getBitmap();
        assertEquals("a texture", pattern.getPixel(5, 5), canvas(editor).getPixel(5, 5));
        // A pause and resume must redraw the same texture, not fall back to the no-background
        // drawable.
        shown.pause().resume();
        assertEquals("kept when the editor comes back", pattern.getPixel(5, 5), canvas(editor).getPixel(5, 5));

        editor.getImageViewByNumber(2, false).performClick();
        backgrounds = editor.dialog;
        focus(backgrounds);
        // Reopened, the dialog's data holds colours, read from entry 10.
        int colour = backgrounds.adapter.data.get(10).color;
        pick(backgrounds, 10);
        assertEquals("a colour", colour, canvas(editor).getPixel(5, 5));
    }

    @Test
    public void theFootersFollowTheOrderOfTheLogoPremiumValues() {
        MainMyEditActivity editor = open(0);
        editor.getImageViewByNumber(1, true).performClick();
        // The format tab's secondary row shows aspect, background and frame, in that order.
        assertEquals(List.of(LogoPremium.ASPECT, LogoPremium.BACKGROUND, LogoPremium.FRAME), tags(editor, false));

        AppTestSupport.freshProcess();
        // Stickers are turned off after the reset and before the editor opens, so the footer is
        // built without them.
        Constants.getInstance(context).setStickers(false);
        editor = open(0);
        assertEquals("without stickers each format tool gets a main button",
                List.of(LogoPremium.PHOTO, LogoPremium.ASPECT, LogoPremium.BACKGROUND, LogoPremium.FRAME, LogoPremium.TEXT, LogoPremium.DRAW), tags(editor, true));
    }

    @Test
    public void aMovePastTheMarginIsRefused() {
        WorkArea.Img frontLayer = open(0).eraserArea.getLastImage();
        // An offset of 1000 would push the centre far past the 480-wide canvas, and the move is
        // refused.
        gesture(new float[]{240, 240}, new float[]{1240, 240});
        assertEquals(240, frontLayer.getCenterX(), 0.01);
        // A small move of 60 is accepted, which shows the refusal depends on how far the layer
        // moves.
        gesture(new float[]{240, 240}, new float[]{300, 240});
        assertEquals(300, frontLayer.getCenterX(), 0.01);
    }

    @Test
    public void aFrameTakesTheDrawableOfTheAspect() {
        MainMyEditActivity editor = open(0);
        editor.getImageViewByNumber(1, true).performClick();
        editor.getImageViewByNumber(1, false).performClick();
        pick(editor.dialog, "4:3");
        editor.getImageViewByNumber(3, false).performClick();
        pick(editor.dialog, "icon_frame_default_1");
        // At 4:3 the default frame takes its 4:3 drawable.
        assertEquals(R.drawable.frame_default_4_3_1, ((Frame) MyEditActivity.workArea.frame.characteristic).getResource());
        editor.getImageViewByNumber(1, false).performClick();
        pick(editor.dialog, "16:9");
        // Changing the aspect with a frame set swaps in the frame's drawable for the new aspect.
        assertEquals(R.drawable.frame_default_16_9_1, ((Frame) MyEditActivity.workArea.frame.characteristic).getResource());
    }
}
