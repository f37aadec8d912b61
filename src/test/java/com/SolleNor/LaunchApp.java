package com.SolleNor;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.os.Looper;

import com.SolleNor.standin.MediaStoreProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * Starts the app under Robolectric, its Android host here: the manifest's launcher activity is
 * shown, its loading overlay is let go, and what the screen shows is written to
 * target/start-screen.png. Run it with the command
 * in README.md; the test run leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LaunchApp {

    @Test
    public void start() throws Exception {
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(launcher, 0);
        assertNotNull("the manifest names a launcher activity", info);
        Class<?> type = Class.forName(info.activityInfo.name);
        android.app.Activity activity = AppTestSupport.show(type.asSubclass(android.app.Activity.class),
                launcher.setClassName(info.activityInfo.packageName, info.activityInfo.name)).get();
        // The start screen's loading overlay goes once its time has passed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        AppTestSupport.layout(activity);
        File png = new File(System.getProperty("user.dir"), "target/start-screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            AppTestSupport.screenshot(activity).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("The start screen is in " + png);
    }
}
