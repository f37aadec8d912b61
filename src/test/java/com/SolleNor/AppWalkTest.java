/*
 * Drives the whole app on two PNG photos written with different colours and timestamps. It goes
 * from the start screen through the storage permission, the photo grid, the background eraser, a
 * second chooser and the editor to the finish screen. Each later screen is taken with next from
 * the one before it. The centre colour of the chosen photo is checked at the eraser and again in
 * the finished picture. EraserController's singleton and LogoPremium.finishBitmap are read to see
 * what one screen hands to the next.
 */
package com.SolleNor;

import static com.SolleNor.AppTestSupport.next;
import static com.SolleNor.AppTestSupport.show;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.SolleNor.Gallery_F.EraserGallery;
import com.SolleNor.Gallery_F.GalleryActivity;
import com.SolleNor.Help_F.appHelpers.LogoPremium;
import com.SolleNor.Help_F.eraser.EraserController;
import com.SolleNor.Help_F.eraser.EraserView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** The joined app, from the start screen to the finish screen, on two photos it writes. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppWalkTest {

    @Before
    public void freshProcess() {
        AppTestSupport.freshProcess();
    }

    @Test
    public void startToFinishOnAPickedPhoto() throws Exception {
        // The later timestamp on the blue photo is what the test relies on when it expects the
        // grid's first cell to open blue rather than red.
        AppTestSupport.writePhoto("older.png", Color.RED, Color.WHITE, 1_000_000L);
        AppTestSupport.writePhoto("newer.png", Color.BLUE, Color.WHITE, 2_000_000L);
        AppTestSupport.hostWithMediaStore();

        MainFirstStartActivity start = show(MainFirstStartActivity.class, null).get();
        start.findViewById(R.id.start_gallery).performClick();
        // The click must ask for write storage first. The test then gives the answer itself,
        // reusing the request code the activity asked with.
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(start).getLastRequestedPermission().requestedPermissions[0]);
        AppTestSupport.grantStorage();
        start.onRequestPermissionsResult(shadowOf(start).getLastRequestedPermission().requestCode,
                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_GRANTED});

        EraserGallery gallery = next(start, EraserGallery.class).get();
        RecyclerView grid = gallery.findViewById(R.id.gridGallery);
        // Both written photos must show up as cells, so the grid sees exactly the two files.
        assertEquals(2, grid.getAdapter().getItemCount());
        grid.getChildAt(0).findViewById(R.id.imgQueue).performClick();

        BackgroundEraserActivity eraser = next(gallery, BackgroundEraserActivity.class).get();
        // The eraser view's tmpBitmap is read directly; its centre pixel tells which photo was
        // opened.
        Bitmap photo = ((EraserView) eraser.findViewById(R.id.eraserView)).tmpBitmap;
        assertEquals("the eraser opens on the newest photo", Color.BLUE, photo.getPixel(photo.getWidth() / 2, photo.getHeight() / 2));
        eraser.findViewById(R.id.next).performClick();
        // Next must leave the cut-out in the controller singleton, where the following screens
        // look for it.
        Bitmap erased = EraserController.getMyInstance().erasedImage;
        assertNotNull(erased);

        GalleryActivity chooser = next(eraser, GalleryActivity.class).get();
        RecyclerView rows = chooser.findViewById(R.id.gridGallery);
        rows.getChildAt(0).findViewById(R.id.imgQueue).performClick();

        MainMyEditActivity editor = next(chooser, MainMyEditActivity.class).get();
        // The editor starts with one image: the cut-out passed on from the eraser.
        assertEquals(1, editor.eraserArea.images.size());
        editor.findViewById(R.id.buttonFinish).performClick();

        MyFinishActivity finish = next(editor, MyFinishActivity.class).get();
        ImageView picture = finish.findViewById(R.id.finishImageView);
        Bitmap shown = ((BitmapDrawable) picture.getDrawable()).getBitmap();
        // An identity check, not sameAs: the finish screen must show the very bitmap object that
        // LogoPremium.finishBitmap holds.
        assertTrue(shown == LogoPremium.finishBitmap);
        assertEquals("the picture holds the photo's blue centre", Color.BLUE,
                shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2));
    }
}
