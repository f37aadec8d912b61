package com.SolleNor;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ConfigurationInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Environment;
import android.os.Looper;
import android.view.View;

import androidx.core.content.FileProvider;

import com.SolleNor.Help_F.appHelpers.LogoPremium;
import com.SolleNor.Help_F.eraser.EraserController;
import com.SolleNor.Model_F.Constants;
import com.SolleNor.standin.MediaStoreProvider;
import com.bumptech.glide.Glide;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.Map;

/** What the tests share: photos in the media store, the host's answers, and showing a screen. */
public final class AppTestSupport {
    public static final int SCREEN_WIDTH = 480, SCREEN_HEIGHT = 800;

    private AppTestSupport() {
    }

    /**
     * Puts back the state a new process starts with: Robolectric keeps the app's and the
     * libraries' static fields (Glide's images, FileProvider's storage roots) from one test to the next.
     */
    public static void freshProcess() {
        Glide.tearDown();
        try {
            Field roots = FileProvider.class.getDeclaredField("sCache");
            roots.setAccessible(true);
            ((Map<?, ?>) roots.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        LogoPremium.resetToDefaults();
        LogoPremium.LOADING_HIDE = false;
        LogoPremium.counter = 0;
        LogoPremium.isCameraOn = false;
        EraserController.CURRENT_BGD_SELECTED = 0;
        EraserController.CURRENT_SELECTED = 1;
        EraserController.CLICKED_ON_EDIT = false;
        EraserController.BACK_FROM_EDIT = false;
        EraserController.getMyInstance().erasedImage = null;
        FirstStartActivity.STILL_ALIVE = false;
        Constants.resetSettings();
    }

    /** Mounts the shared storage, with Pictures in its root as on a device, and registers the media store stand-in. */
    public static void hostWithMediaStore() {
        // A load still running from the last test can have fixed the storage in that test's folder.
        ShadowEnvironment.reset();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        ShadowEnvironment.setExternalStorageDirectory(pictures.getParentFile().toPath());
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
    }

    /** The host's user allows the storage access the app asks for. */
    public static void grantStorage() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    /** Writes a PNG photo into Pictures/: a square of one colour inside a frame of another. */
    public static File writePhoto(String name, int inside, int outside, long time) throws IOException {
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        dir.mkdirs();
        File file = new File(dir, name);
        Bitmap bitmap = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(outside);
        Canvas canvas = new Canvas(bitmap);
        canvas.clipRect(50, 50, 150, 150);
        canvas.drawColor(inside);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        file.setLastModified(time);
        return file;
    }

    /** The host's GPU: GPUImage asks for OpenGL ES 2 before it filters or builds previews. */
    public static void hostWithGpu() {
        ConfigurationInfo gles2 = new ConfigurationInfo();
        gles2.reqGlEsVersion = 0x20000;
        shadowOf((ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE))
                .setDeviceConfigurationInfo(gles2);
    }

    /**
     * Opens the editor as the background chooser leaves it: the start screen's mode flags, the
     * eraser's result and the chosen background.
     */
    public static ActivityController<MainMyEditActivity> openEditor(Bitmap erased, int background, Intent intent) {
        Constants flags = Constants.getInstance(RuntimeEnvironment.getApplication());
        flags.setFreeEdit(false);
        flags.setBlender(false);
        flags.setPip(false);
        flags.setSinglePhoto(true);
        flags.setMirror(false);
        flags.setSplash(false);
        flags.setCollage(false);
        flags.setFaceSwap(false);
        flags.setBackgroundEraser(true);
        EraserController.getMyInstance().erasedImage = erased;
        EraserController.CURRENT_BGD_SELECTED = background;
        return show(MainMyEditActivity.class, intent);
    }

    /** Creates, shows and lays out the screen, then gives it window focus, as a device does. */
    public static <T extends Activity> ActivityController<T> show(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).create().start().postCreate(null).resume();
        layout(controller.get());
        controller.visible();
        layout(controller.get());
        controller.windowFocusChanged(true);
        shadowOf(Looper.getMainLooper()).idle();
        layout(controller.get());
        return controller;
    }

    public static void layout(Activity activity) {
        View decor = activity.getWindow().getDecorView();
        decor.measure(View.MeasureSpec.makeMeasureSpec(SCREEN_WIDTH, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(SCREEN_HEIGHT, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The next screen the activity started, shown as the host would show it. */
    public static <T extends Activity> ActivityController<T> next(Activity from, Class<T> expected) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null || !intent.getComponent().getClassName().equals(expected.getName())) {
            throw new AssertionError("expected " + expected.getSimpleName() + " to start, got " + intent);
        }
        return show(expected, intent);
    }

    /** What the window shows, drawn into a bitmap. */
    public static Bitmap screenshot(Activity activity) {
        View decor = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLACK);
        decor.draw(new Canvas(bitmap));
        return bitmap;
    }
}
