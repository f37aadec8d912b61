/*
 * Drives the app's photo screens under Robolectric, from the start screen through the
 * storage-gated picker (EraserGallery), the eraser and the background chooser (GalleryActivity),
 * into the editor. Each test writes sample photos through AppTestSupport with its own centre
 * colour and time. Tests then check which image a screen listed or picked by decoding its centre
 * pixel, not by comparing paths. The helpers chain the screens: picker() clicks through the start
 * screen, and chooser() continues from it through the eraser. takePhoto and pickInDialog stand in
 * for the camera app and MyDialogActivity by reading the intent the screen started and feeding a
 * result back. Outcomes are read from static fields such as LogoPremium.allPaths and
 * EraserController.CURRENT_BGD_SELECTED, so every test begins with AppTestSupport.freshProcess()
 * and a host with a media store.
 */
package com.SolleNor.Gallery_F;

import static com.SolleNor.AppTestSupport.next;
import static com.SolleNor.AppTestSupport.show;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.SolleNor.AppTestSupport;
import com.SolleNor.BackgroundEraserActivity;
import com.SolleNor.MainFirstStartActivity;
import com.SolleNor.MainMyEditActivity;
import com.SolleNor.MyDialogActivity;
import com.SolleNor.R;
import com.SolleNor.Help_F.appHelpers.LogoPremium;
import com.SolleNor.Help_F.appHelpers.Resources;
import com.SolleNor.Help_F.eraser.EraserController;
import com.SolleNor.Help_F.eraser.EraserView;
import com.SolleNor.Model_F.Constants;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/** The photo pickers, the camera and the background chooser, as the start screen opens them. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GalleriesTest {

    @Before
    public void freshProcess() {
        AppTestSupport.freshProcess();
        AppTestSupport.hostWithMediaStore();
    }

    /** The start screen's gallery button, with storage granted. */
    private static EraserGallery picker() {
        // Storage is granted before the start screen shows, so the gallery click skips the
        // permission request that pickerListsThePhotosNewestFirstOnceStorageIsAllowed answers by
        // hand.
        AppTestSupport.grantStorage();
        MainFirstStartActivity start = show(MainFirstStartActivity.class, null).get();
        start.findViewById(R.id.start_gallery).performClick();
        return next(start, EraserGallery.class).get();
    }

    /** The chooser after the eraser, on the picker's newest photo. */
    private static GalleryActivity chooser() {
        EraserGallery picker = picker();
        // Row 0 is the newest photo, because the picker lists photos newest first.
        tapRow(picker, 0);
        BackgroundEraserActivity eraser = next(picker, BackgroundEraserActivity.class).get();
        // The eraser's next button opens the chooser. The eraser's photo stays in
        // LogoPremium.allPaths[0], where cameraPhotoInTheChooserBecomesTheBackground reads it.
        eraser.findViewById(R.id.next).performClick();
        return next(eraser, GalleryActivity.class).get();
    }

    /**
     * Clicks the imgQueue image inside the cell, not the cell itself.
     * findViewHolderForAdapterPosition returns null for a row that is not bound, so the grid must
     * already be laid out up to that row.
     */
    private static void tapRow(MainGalleryActivity gallery, int row) {
        RecyclerView grid = gallery.findViewById(R.id.gridGallery);
        grid.findViewHolderForAdapterPosition(row).itemView.findViewById(R.id.imgQueue).performClick();
    }

    private static List<Integer> checkedRows(MainGalleryActivity gallery) {
        RecyclerView grid = gallery.findViewById(R.id.gridGallery);
        List<Integer> rows = new ArrayList<>();
        for (int row = 0; row < grid.getAdapter().getItemCount(); row++) {
            // A row counts as checked only when its imgCheck mark is VISIBLE; INVISIBLE and GONE
            // both count as unchecked. Every row up to getItemCount() must be bound.
            if (grid.findViewHolderForAdapterPosition(row).itemView.findViewById(R.id.imgCheck).getVisibility() == View.VISIBLE) {
                rows.add(row);
            }
        }
        return rows;
    }

    /** The screen of this type that the activity started, or null; all its started intents are dropped. */
    private static Intent started(Activity from, Class<?> type) {
        Intent found = null;
        // Drains the whole queue of started intents, so later getNextStartedActivity calls see
        // only what starts after this call. With several matches, the last one wins.
        for (Intent intent; (intent = shadowOf(from).getNextStartedActivity()) != null; ) {
            // Intents without a component, such as implicit ones, never match but are still
            // dropped.
            if (intent.getComponent() != null && intent.getComponent().getClassName().equals(type.getName())) {
                found = intent;
            }
        }
        return found;
    }

    /** The colour at the centre of an image the app lists. */
    private static int centre(String uri) throws Exception {
        try (InputStream in = RuntimeEnvironment.getApplication().getContentResolver().openInputStream(Uri.parse(uri))) {
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            // For the 120×80 camera photo, this reads pixel (60, 40).
            return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
        }
    }

    private static List<Integer> centres(List<String> uris) throws Exception {
        List<Integer> colours = new ArrayList<>();
        for (String uri : uris) {
            colours.add(centre(uri));
        }
        return colours;
    }

    /** Plays the camera app: takes the capture the gallery asked for and writes a photo into its file. */
    private static String takePhoto(MainGalleryActivity gallery, int colour) throws Exception {
        gallery.findViewById(R.id.btnCamera).performClick();
        // The camera is never really launched; the test takes the capture request the gallery
        // queued and checks its action and request code.
        ShadowActivity.IntentForResult capture = shadowOf(gallery).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.getAction());
        assertEquals(1313, capture.requestCode);
        // The gallery picks where the photo goes; the test writes a single-colour PNG to that URI,
        // as the camera app would.
        Uri output = capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        Bitmap photo = Bitmap.createBitmap(120, 80, Bitmap.Config.ARGB_8888);
        photo.eraseColor(colour);
        try (OutputStream out = gallery.getContentResolver().openOutputStream(output)) {
            photo.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The result comes only after the file is written, because the gallery goes on with that
        // file once it sees RESULT_OK. No data intent is sent, so the gallery must rely on the
        // output URI it chose.
        shadowOf(gallery).receiveResult(capture.intent, Activity.RESULT_OK, null);
        return output.toString();
    }

    @Test
    public void pickerListsThePhotosNewestFirstOnceStorageIsAllowed() throws Exception {
        // The times are 3, 1, 2 and 4 million. Newest first gives d (yellow), a (red), c (blue), b
        // (green), which is the order asserted below.
        AppTestSupport.writePhoto("a.jpg", Color.RED, Color.WHITE, 3_000_000L);
        AppTestSupport.writePhoto("b.png", Color.GREEN, Color.WHITE, 1_000_000L);
        AppTestSupport.writePhoto("c.bmp", Color.BLUE, Color.WHITE, 2_000_000L);
        AppTestSupport.writePhoto("d.jpeg", Color.YELLOW, Color.WHITE, 4_000_000L);
        MainFirstStartActivity start = show(MainFirstStartActivity.class, null).get();
        String[] storage = {Manifest.permission.WRITE_EXTERNAL_STORAGE};

        start.findViewById(R.id.start_gallery).performClick();
        // The click asked for storage; the test answers with that request's own code and a
        // refusal, and no gallery may start.
        start.onRequestPermissionsResult(shadowOf(start).getLastRequestedPermission().requestCode,
                storage, new int[]{PackageManager.PERMISSION_DENIED});
        assertNull("refused: no gallery", started(start, EraserGallery.class));

        start.findViewById(R.id.start_gallery).performClick();
        // Storage is granted on the host before the granted answer, so any permission check the
        // app makes agrees with the result.
        AppTestSupport.grantStorage();
        start.onRequestPermissionsResult(shadowOf(start).getLastRequestedPermission().requestCode,
                storage, new int[]{PackageManager.PERMISSION_GRANTED});
        EraserGallery gallery = next(start, EraserGallery.class).get();
        assertEquals(List.of(Color.YELLOW, Color.RED, Color.BLUE, Color.GREEN), centres(gallery.arrPath));
        // The picker has one row per photo, with no fixed rows before them.
        assertEquals(4, ((RecyclerView) gallery.findViewById(R.id.gridGallery)).getAdapter().getItemCount());
    }

    @Test
    public void pickerKeepsJpgJpegPngAndBmpInAnyCase() throws Exception {
        AppTestSupport.writePhoto("kept.png", Color.RED, Color.WHITE, 1_000_000L);
        AppTestSupport.writePhoto("camera.JPG", Color.GREEN, Color.WHITE, 3_000_000L);
        // The gif and webp photos are blue with a time between the other two, so if either were
        // listed a blue centre would appear between green and red.
        for (String name : new String[]{"anim.gif", "shot.webp"}) {
            AppTestSupport.writePhoto(name, Color.BLUE, Color.WHITE, 2_000_000L);
        }
        // Only camera.JPG (3 million, green) and kept.png (1 million, red) stay, which shows an
        // upper-case extension is accepted.
        assertEquals(List.of(Color.GREEN, Color.RED), centres(picker().arrPath));
    }

    @Test
    public void galleryOpenedWithoutStorageClosesWithoutACrash() {
        // The gallery is only created and storage is never granted; it must already be finishing,
        // and destroy() must then run without throwing.
        ActivityController<EraserGallery> gallery = Robolectric.buildActivity(EraserGallery.class).create();
        assertTrue(gallery.get().isFinishing());
        gallery.destroy();
    }

    @Test
    public void cameraPhotoFromThePickerGoesToTheEraserAndOn() throws Exception {
        AppTestSupport.writePhoto("older.png", Color.RED, Color.WHITE, 1_000_000L);
        EraserGallery picker = picker();
        String photo = takePhoto(picker, Color.MAGENTA);

        // The picker starts the eraser from the camera result. started() finds that intent in the
        // queue, and showing it puts the photo into the EraserView.
        BackgroundEraserActivity eraser = show(BackgroundEraserActivity.class, started(picker, BackgroundEraserActivity.class)).get();
        Bitmap shown = ((EraserView) eraser.findViewById(R.id.eraserView)).tmpBitmap;
        assertEquals(Color.MAGENTA, shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2));
        eraser.findViewById(R.id.next).performClick();
        GalleryActivity chooser = next(eraser, GalleryActivity.class).get();
        // Row 3 is the first photo row after the chooser's three fixed rows, and it maps to
        // arrPath index 0, as the last assert checks.
        tapRow(chooser, 3);

        MainMyEditActivity editor = next(chooser, MainMyEditActivity.class).get();
        // The eraser's photo is stored in allPaths[0], here the URI string of the capture.
        assertEquals(photo, LogoPremium.allPaths[0]);
        assertEquals("the picked photo is the back layer", chooser.arrPath.get(0), editor.eraserArea.images.get(0).path);
    }

    @Test
    public void cameraPhotoInTheChooserBecomesTheBackground() throws Exception {
        AppTestSupport.writePhoto("only.png", Color.RED, Color.WHITE, 1_000_000L);
        GalleryActivity chooser = chooser();
        // This value is read before the camera is used, to check that the eraser's photo survives
        // beside the new one in the editor intent.
        String eraserPhoto = LogoPremium.allPaths[0];
        String photo = takePhoto(chooser, Color.CYAN);

        MainMyEditActivity editor = show(MainMyEditActivity.class, started(chooser, MainMyEditActivity.class)).get();
        // The all_path extra carries the eraser photo first and the background photo second.
        assertEquals(List.of(eraserPhoto, photo), List.of(editor.getIntent().getStringArrayExtra("all_path")));
        // The tests expect 3 after any photo background, 0 after the colour dialog and 1 after the
        // pattern dialog.
        assertEquals(3, EraserController.CURRENT_BGD_SELECTED);
        // The background photo is layer 0, and the eraser's cut-out makes the second of the two
        // layers.
        assertEquals(photo, editor.eraserArea.images.get(0).path);
        assertEquals(2, editor.eraserArea.images.size());
    }

    private static void awaitLoad(MyDialogActivity dialog) throws InterruptedException {
        // Polls while the dialog's load thread runs, for up to 60 seconds, sleeping 10 ms and
        // idling the main looper so work posted from that thread runs. On timeout it returns
        // quietly, and the later cell lookup fails instead.
        for (long start = System.currentTimeMillis(); dialog.inNewThread && System.currentTimeMillis() - start < 60_000; ) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Taps a dialog row of the chooser, picks the cell in MyDialogActivity and hands its result back. */
    private static MainMyEditActivity pickInDialog(GalleryActivity chooser, int row, int type, int cell, boolean leaveAndReturn) throws Exception {
        // Checks the request code, the type extra and the buttom extra, then shows
        // MyDialogActivity from that same intent, so the dialog sees exactly what the chooser
        // sent.
        tapRow(chooser, row);
        ShadowActivity.IntentForResult opened = shadowOf(chooser).getNextStartedActivityForResult();
        assertEquals(123, opened.requestCode);
        assertEquals(type, opened.intent.getIntExtra("type", 0));
        assertTrue("the extra MyDialogActivity reads", opened.intent.hasExtra("buttom"));
        ActivityController<MyDialogActivity> shown = show(MyDialogActivity.class, opened.intent);
        MyDialogActivity dialog = shown.get();
        RecyclerView grid = dialog.findViewById(R.id.dialogGridView);
        awaitLoad(dialog);
        if (leaveAndReturn) {
            // After the simulated leave and return, awaitLoad runs again before the grid is
            // touched.
            shown.pause().stop().restart().start().resume(); // the user left the app and came back
            awaitLoad(dialog);
        }
        // Laying out binds the dialog's cells; without it the view holder lookup below is null.
        AppTestSupport.layout(dialog);
        grid.findViewHolderForAdapterPosition(cell).itemView.findViewById(R.id.imgQueue).performClick();
        assertTrue(dialog.isFinishing());
        // Only the dialog's result code is passed back, with no data intent, so the chooser must
        // learn the pick from state the dialog left behind.
        shadowOf(chooser).receiveResult(opened.intent, shadowOf(dialog).getResultCode(), null);
        return next(chooser, MainMyEditActivity.class).get();
    }

    @Test
    public void colourRowPutsThePickedColourBehindTheCutOut() throws Exception {
        AppTestSupport.writePhoto("only.png", Color.RED, Color.WHITE, 1_000_000L);
        // The expected colour comes from the same Resources list the dialog is opened on, at cell
        // 5, so the test holds no colour value of its own.
        int colour = new Resources().getSourcePhotos(LogoPremium.BACKGROUND, RuntimeEnvironment.getApplication(), true).get(5).color;
        MainMyEditActivity editor = pickInDialog(chooser(), 1, LogoPremium.BACKGROUND, 5, true);
        assertEquals(0, EraserController.CURRENT_BGD_SELECTED);
        View canvas = editor.findViewById(R.id.centerContainer);
        assertEquals(colour, ((ColorDrawable) canvas.getBackground()).getColor());
    }

    @Test
    public void patternRowPutsThePickedPatternBehindTheCutOut() throws Exception {
        AppTestSupport.writePhoto("only.png", Color.RED, Color.WHITE, 1_000_000L);
        // Uses the same type and cell as the dialog below (type -6, cell 1), so the expected
        // texture is that cell's drawable resource.
        int texture = new Resources().getSourcePhotos(-6, RuntimeEnvironment.getApplication(), false).get(1).resource;
        MainMyEditActivity editor = pickInDialog(chooser(), 2, -6, 1, false);
        assertEquals(1, EraserController.CURRENT_BGD_SELECTED);
        assertEquals(texture, EraserController.CURRENT_ERASER_TEXTURE);
        Bitmap shown = ((BitmapDrawable) editor.findViewById(R.id.centerContainer).getBackground()).getBitmap();
        Bitmap pattern = BitmapFactory.decodeResource(editor.getResources(), texture);
        // Compares one pixel of the drawn background with the same pixel of the decoded texture
        // resource.
        assertEquals(pattern.getPixel(3, 3), shown.getPixel(3, 3));
    }

    @Test
    public void photoRowPutsThatPhotoBehindTheCutOutAfterTheColourDialogWasLeft() throws Exception {
        AppTestSupport.writePhoto("older.png", Color.RED, Color.WHITE, 1_000_000L);
        AppTestSupport.writePhoto("newer.png", Color.BLUE, Color.WHITE, 2_000_000L);
        GalleryActivity chooser = chooser();
        // Row 1 opens the colour dialog; it is cancelled and every queued intent is dropped before
        // the photo row is tapped.
        tapRow(chooser, 1);
        ShadowActivity.IntentForResult colours = shadowOf(chooser).getNextStartedActivityForResult();
        shadowOf(chooser).receiveResult(colours.intent, Activity.RESULT_CANCELED, null);
        started(chooser, MyDialogActivity.class); // drops the intents started so far

        // Row 4 is arrPath index 1. After the cancelled dialog, tapping it must start the editor
        // directly and open no second MyDialogActivity.
        tapRow(chooser, 4);
        Intent toEditor = shadowOf(chooser).getNextStartedActivity();
        assertNull("no second colour dialog", started(chooser, MyDialogActivity.class));
        MainMyEditActivity editor = show(MainMyEditActivity.class, toEditor).get();
        String older = chooser.arrPath.get(1);
        // A photo row's pick goes into allPaths[1], next to the eraser photo in slot 0.
        assertEquals(older, LogoPremium.allPaths[1]);
        assertEquals(3, EraserController.CURRENT_BGD_SELECTED);
        assertEquals(older, editor.eraserArea.images.get(0).path);

        AppTestSupport.layout(chooser);
        // The grid is laid out again before reading check marks. Tapping row 3 must move the
        // single mark from row 4 to row 3.
        assertEquals("the tapped photo is checked", List.of(4), checkedRows(chooser));
        tapRow(chooser, 3);
        AppTestSupport.layout(chooser);
        assertEquals(List.of(3), checkedRows(chooser));
    }

    @Test
    public void chooserRowsAfterTheThreeFixedOnesAreThePhotosInOrder() throws Exception {
        int[] colours = {Color.RED, Color.GREEN, Color.BLUE, Color.YELLOW};
        for (int i = 0; i < colours.length; i++) {
            // The times are (4 − i) million, so file 0 is newest and the chooser lists red, green,
            // blue, yellow at rows 3 to 6.
            AppTestSupport.writePhoto(i + ".png", colours[i], Color.WHITE, (4 - i) * 1_000_000L);
        }
        AppTestSupport.grantStorage();
        for (int row = 3; row < 7; row++) {
            // Each round starts a new chooser with a two-slot allPaths. Slot 0 holds a plain
            // string and is never checked; the row tap fills slot 1.
            LogoPremium.allPaths = new String[]{"eraser photo", null};
            GalleryActivity chooser = show(GalleryActivity.class, null).get();
            RecyclerView grid = chooser.findViewById(R.id.gridGallery);
            assertEquals(7, grid.getAdapter().getItemCount());
            ImageView image = grid.findViewHolderForAdapterPosition(row).itemView.findViewById(R.id.imgQueue);
            // Thumbnails load off the main thread; this polls up to 60 seconds, idling the main
            // looper, until the row's image has a drawable.
            for (long start = System.currentTimeMillis(); image.getDrawable() == null && System.currentTimeMillis() - start < 60_000; ) {
                Thread.sleep(10);
                shadowOf(Looper.getMainLooper()).idle();
            }
            Bitmap shown = ((BitmapDrawable) image.getDrawable()).getBitmap();
            assertEquals("row " + row + " shows", colours[row - 3], shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2));
            tapRow(chooser, row);
            // The pick is checked by decoding the centre of the path stored in slot 1.
            assertEquals("row " + row + " picks", colours[row - 3], centre(LogoPremium.allPaths[1]));
        }
    }

    @Test
    public void galleryOfAFreshStartReportsASettingsProblemOnly() {
        AppTestSupport.grantStorage();
        show(EraserGallery.class, null);
        // On default settings, opening the picker shows no alert dialog.
        assertNull("settings and drawables agree", ShadowAlertDialog.getLatestAlertDialog());

        // Appends a colour entry that is not a colour to the shared Constants list.
        // GalleryActivity then reports exactly that entry, prefixed with "#" and followed by a
        // space and a newline.
        Constants.getInstance(RuntimeEnvironment.getApplication()).getColors().add("notAColour");
        show(GalleryActivity.class, null);
        AlertDialog report = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(report.isShowing());
        assertEquals("#notAColour \n", shadowOf(report).getMessage().toString());
    }
}
