/*
 * Tests the finish screen under Robolectric: its picture, save, share, the per-app hover buttons,
 * the store links, New and Back. Each test installs a paused executor for AsyncTask, so background
 * work waits until click() runs it and idles the main looper. Results are then read from the
 * Pictures/Photo Editor folder, the latest toast, the started intents and the media scanner
 * shadow. The picture is red with a blue centre, so a blue centre and a red corner show the right
 * image arrived, whether set in LogoPremium.finishBitmap directly or composed by the editor. Other
 * apps and the store are registered with intent filters in the shadow package manager.
 */
package com.SolleNor;

import static com.SolleNor.AppTestSupport.next;
import static com.SolleNor.AppTestSupport.show;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.widget.ImageView;



import com.SolleNor.Gallery_F.EraserGallery;
import com.SolleNor.Help_F.appHelpers.LogoPremium;
import com.SolleNor.Help_F.eraser.EraserController;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;

/** The finish screen's jobs: show, save, share, share to one app, store links, new image, back. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MyFinishActivityTest {
    /**
     * Holds every AsyncTask the screen starts until runAll(), so a test can assert both before and
     * after the work.
     */
    private final PausedExecutorService background = new PausedExecutorService();
    /**
     * Saves and the share file land here. The tests count files in it, so each expects it to start
     * empty.
     */
    private final File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Photo Editor");

    @Before
    public void freshProcess() {
        AppTestSupport.freshProcess();
        // The editor reference is static on MyFinishActivity, so it is cleared along with the rest
        // of the process state.
        MyFinishActivity.setEditor(null);
        AppTestSupport.hostWithMediaStore();
        AppTestSupport.grantStorage();
        // Installed after freshProcess, so each test's tasks go to this test's executor.
        ShadowPausedAsyncTask.overrideExecutor(background);
    }

    /** A blue square inside a red frame. */
    private static Bitmap picture() {
        Bitmap bitmap = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        Canvas canvas = new Canvas(bitmap);
        // The clip covers 50 to 150 on both axes: pixel (100, 100) is blue and pixel (10, 10)
        // stays red.
        canvas.clipRect(50, 50, 150, 150);
        canvas.drawColor(Color.BLUE);
        return bitmap;
    }

    private MyFinishActivity finishScreen() {
        // The finish screen is reached without the editor, by setting the finished bitmap
        // directly.
        LogoPremium.finishBitmap = picture();
        return show(MyFinishActivity.class, null).get();
    }

    /** The editor as the start screen and the gallery leave it, on the picture as the erased image. */
    private MainMyEditActivity editor() {
        return AppTestSupport.openEditor(picture(), 2, new Intent()).get();
    }

    private MyFinishActivity finishFrom(MainMyEditActivity editor) {
        editor.findViewById(R.id.buttonFinish).performClick();
        return next(editor, MyFinishActivity.class).get();
    }

    private void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        // Runs the queued background tasks first, then idles the main looper, so their results on
        // the main thread, such as a toast or a started intent, are visible to the caller.
        background.runAll();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static int centre(Bitmap bitmap) {
        return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
    }

    private static Bitmap read(Uri uri) throws Exception {
        try (InputStream in = RuntimeEnvironment.getApplication().getContentResolver().openInputStream(uri)) {
            return BitmapFactory.decodeStream(in);
        }
    }

    private static boolean isRed(int colour) {
        // The 200 and 50 limits let a colour pass after JPEG loss, which an exact compare would
        // not.
        return Color.red(colour) > 200 && Color.green(colour) < 50 && Color.blue(colour) < 50;
    }

    private static boolean isBlue(int colour) {
        return Color.blue(colour) > 200 && Color.red(colour) < 50 && Color.green(colour) < 50;
    }

    /** The host has an app that takes the intents matching the filter. */
    private static void hostApp(String pkg, IntentFilter filter) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        // Installs the package, adds its Main activity and gives it the filter, so resolveActivity
        // and the chooser can find it.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
        ComponentName component = new ComponentName(pkg, pkg + ".Main");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(component);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(component, filter);
    }

    private static IntentFilter shareFilter() throws Exception {
        IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataType("image/*");
        return filter;
    }

    private static IntentFilter storeFilter() {
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        // Both market and https links match, so a store link of either form resolves to this app.
        filter.addDataScheme("market");
        filter.addDataScheme("https");
        return filter;
    }

    @Test
    public void showsThePictureTheEditorComposed() {
        MyFinishActivity finish = finishFrom(editor());

        ImageView shown = finish.findViewById(R.id.finishImageView);
        Bitmap screen = AppTestSupport.screenshot(finish);
        int[] at = new int[2];
        // Window coordinates locate the image's centre in the screenshot; the blue found there
        // shows the editor's picture is on screen.
        shown.getLocationInWindow(at);
        assertTrue("the screen shows the editor's blue centre",
                isBlue(screen.getPixel(at[0] + shown.getWidth() / 2, at[1] + shown.getHeight() / 2)));
    }

    @Test
    public void saveWritesAPngAndTellsSoAndASecondSaveWritesAnother() throws Exception {
        MyFinishActivity finish = finishScreen();

        click(finish, R.id.mainOption4);
        assertEquals(finish.getString(R.string.ImageSavedToGalleryMessage), ShadowToast.getTextOfLatestToast());
        assertEquals(1, folder.list((d, n) -> n.endsWith(".png")).length);

        // Save files are named by the millisecond clock. Without the pause, both saves could share
        // a name, the second would overwrite the first, and the count would stay at 1.
        Thread.sleep(10);
        click(finish, R.id.mainOption4);
        assertEquals(2, folder.list((d, n) -> n.endsWith(".png")).length);
    }

    @Test
    public void withoutStorageTheScreenStaysAndSaveAsksForItFirst() {
        // Storage is refused before the screen is shown; the screen must still stay open.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MyFinishActivity finish = finishScreen();
        assertFalse(finish.isFinishing());

        click(finish, R.id.mainOption4);
        // Save only asks for storage; the folder is not even created yet.
        assertFalse("nothing saved yet", folder.exists());
        ShadowActivity.PermissionsRequest request = shadowOf(finish).getLastRequestedPermission();
        AppTestSupport.grantStorage();
        // The answer reuses the request's own code and permissions. The save then runs as a queued
        // task, hence runAll and idle.
        finish.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        background.runAll();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, folder.list((d, n) -> n.endsWith(".png")).length);
    }

    @Test
    public void shareOpensTheChooserWithAPictureOtherAppsCanRead() throws Exception {
        hostApp("com.example.share", shareFilter());
        MyFinishActivity finish = finishScreen();

        click(finish, R.id.mainOption5);
        Intent chooser = shadowOf(finish).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("com.example.share", finish.getPackageManager().resolveActivity(send, 0).activityInfo.packageName);
        // The target gets the read-grant flag and a content URI; reading that URI's centre back
        // shows another app could open the picture.
        assertTrue((send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", uri.getScheme());
        assertTrue("the share target reads the picture", isBlue(centre(read(uri))));
    }

    @Test
    public void hoverButtonsShareToTheirAppOrOpenItsStorePage() throws Exception {
        hostApp("com.facebook.katana", shareFilter());
        hostApp("com.instagram.android", shareFilter());
        hostApp("com.android.vending", storeFilter());
        MyFinishActivity finish = finishScreen();
        int[] buttons = {R.id.hoverOption1, R.id.hoverOption2, R.id.hoverOption3};
        String[] apps = {"com.facebook.katana", "com.twitter.android", "com.instagram.android"};

        for (int i = 0; i < 3; i++) {
            // The long click comes before each hover button, so every button is pressed while the
            // options are shown.
            finish.findViewById(R.id.mainOption1).performLongClick();
            assertTrue(finish.findViewById(R.id.hover_options).isShown());
            click(finish, buttons[i]);
            Intent started = shadowOf(finish).getNextStartedActivity();
            // No twitter app is installed, so that button opens its store page. The two installed
            // apps each receive ACTION_SEND aimed at their package.
            if (i == 1) {
                assertEquals(Uri.parse("market://details?id=com.twitter.android"), started.getData());
            } else {
                assertEquals(Intent.ACTION_SEND, started.getAction());
                assertEquals(apps[i], started.getPackage());
                assertTrue(isBlue(centre(read(started.getParcelableExtra(Intent.EXTRA_STREAM)))));
            }
        }
    }

    @Test
    public void moreAppsAndRateOpenTheStoreLinksWhenAnAppTakesThem() {
        MyFinishActivity finish = finishScreen();
        click(finish, R.id.mainOption2);
        click(finish, R.id.mainOption3);
        // With no app to take the links, both buttons start nothing and nothing fails.
        assertNull("no app takes the links: nothing opens", shadowOf(finish).getNextStartedActivity());

        hostApp("com.android.vending", storeFilter());
        click(finish, R.id.mainOption2);
        assertEquals(Uri.parse(finish.getString(R.string.link_to_store)), shadowOf(finish).getNextStartedActivity().getData());
        click(finish, R.id.mainOption3);
        assertEquals(Uri.parse(finish.getString(R.string.link_to_app)), shadowOf(finish).getNextStartedActivity().getData());
    }

    @Test
    public void newImageOnYesClosesTheEditorAndStartsAFreshStartScreen() {
        EraserGallery gallery = show(EraserGallery.class, null).get();
        // The gallery is registered in LogoPremium, so New has to close it as well.
        LogoPremium.getInstance().mEraserGallery = gallery; // as a pick leaves it when the gallery stays open
        MainMyEditActivity editor = editor();
        MyFinishActivity finish = finishFrom(editor);
        // Changed so the test can see New put back the default text.
        LogoPremium.CURRENT_TEXT = "edited";

        click(finish, R.id.buttonNew);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue("the editor closes", editor.isFinishing());
        assertTrue(gallery.isFinishing());
        assertTrue(finish.isFinishing());
        assertEquals("Sample text", LogoPremium.CURRENT_TEXT);
        assertNull(LogoPremium.finishBitmap);
        assertNull(EraserController.getMyInstance().erasedImage);
        assertNotNull(next(finish, MainFirstStartActivity.class).get());
    }

    @Test
    public void backReturnsToTheEditor() {
        MainMyEditActivity editor = editor();
        MyFinishActivity finish = finishFrom(editor);

        click(finish, R.id.buttonBack);
        assertTrue(finish.isFinishing());
        assertFalse(editor.isFinishing());
        assertNull(shadowOf(finish).getNextStartedActivity());
    }

    @Test
    public void aSaveIsAPngNamedByTheClockInPicturesAppNameAndScanned() {
        MyFinishActivity finish = finishScreen();
        // The file name is a clock reading, so it must lie between this moment and the time just
        // after the save.
        long before = System.currentTimeMillis();
        click(finish, R.id.mainOption4);

        File[] saved = folder.listFiles();
        assertEquals(1, saved.length);
        assertTrue(saved[0].getName().matches("\\d+\\.png"));
        long time = Long.parseLong(saved[0].getName().replace(".png", ""));
        assertTrue(before <= time && time <= System.currentTimeMillis());
        BitmapFactory.Options options = new BitmapFactory.Options();
        Bitmap bitmap = BitmapFactory.decodeFile(saved[0].getPath(), options);
        assertEquals("image/png", options.outMimeType);
        assertTrue(isBlue(centre(bitmap)) && isRed(bitmap.getPixel(10, 10)));
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(saved[0].getAbsolutePath()));
    }

    @Test
    public void theShareFileIsOneHiddenJpegKeptOutOfTheGallery() {
        MyFinishActivity finish = finishScreen();
        click(finish, R.id.mainOption5);
        click(finish, R.id.mainOption5);

        File[] files = folder.listFiles();
        // Sharing twice leaves one file, so the second share reuses the same hidden file. It is
        // JPEG, not PNG, and is never given to the media scanner.
        assertEquals(1, files.length);
        assertEquals(".share.jpg", files[0].getName());
        BitmapFactory.Options options = new BitmapFactory.Options();
        BitmapFactory.decodeFile(files[0].getPath(), options);
        assertEquals("image/jpeg", options.outMimeType);
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().isEmpty());
    }
}
