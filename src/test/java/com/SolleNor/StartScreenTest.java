/*
 * Drives the start screen under Robolectric with native graphics, so views are drawn for real and
 * pixels can be compared. Each test starts from AppTestSupport's fresh process and media store
 * host, then launches MainFirstStartActivity through AppTestSupport.show. drawn renders a drawable
 * into a bitmap to get the expected pixel colours. tapUntilTheRateDialog clicks the gallery button
 * until the rate dialog opens, and it relies on the tap counter and the latest-dialog record
 * starting empty. Follow-on screens are taken from the started intents with AppTestSupport.next.
 */
package com.SolleNor;

import static com.SolleNor.AppTestSupport.next;
import static com.SolleNor.AppTestSupport.show;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.SolleNor.Gallery_F.GalleryActivity;
import com.SolleNor.Help_F.appHelpers.LogoPremium;
import com.SolleNor.Help_F.eraser.EraserController;
import com.SolleNor.Model_F.Constants;
import com.google.android.gms.ads.AdView;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** The start screen: launch, its links and buttons, the rate prompt and leaving it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartScreenTest {

    /**
     * Runs before every test, so no test inherits static state such as the rate tap count from an
     * earlier one.
     */
    @Before
    public void freshProcess() {
        AppTestSupport.freshProcess();
        AppTestSupport.hostWithMediaStore();
    }

    /** What a drawable shows at (x, y) when drawn at w x h. */
    private static int drawn(int drawable, int w, int h, int x, int y) {
        Drawable d = RuntimeEnvironment.getApplication().getDrawable(drawable);
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        // A drawable's bounds start empty, so without this call nothing would be drawn and every
        // sampled pixel would be transparent.
        d.setBounds(0, 0, w, h);
        d.draw(new Canvas(bitmap));
        return bitmap.getPixel(x, y);
    }

    /**
     * Taps the gallery button countTop times and asserts that no dialog has appeared, then taps
     * once more and returns the dialog that opens. With countTop = N, taps 1 to N stay silent and
     * tap N + 1 shows the prompt, so the counter must start at zero.
     */
    private static Dialog tapUntilTheRateDialog(MainFirstStartActivity start) {
        for (int tap = 0; tap < LogoPremium.countTop; tap++) {
            start.findViewById(R.id.start_gallery).performClick();
        }
        // getLatestDialog is Robolectric's record of the last dialog shown. It must be null here,
        // which is why the counter test resets it before its second round.
        assertNull(ShadowDialog.getLatestDialog());
        start.findViewById(R.id.start_gallery).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }

    @Test
    @Config(qualifiers = "w600dp-h960dp-xhdpi")
    public void launchShowsTheStartScreenAndTheOverlayGoesByItself() {
        // The loader is a singleton that outlives a test: drop it and replay the launch's onCreate.
        if (ImageLoader.getInstance().isInited()) {
            ImageLoader.getInstance().destroy();
        }
        ((UIApplication) RuntimeEnvironment.getApplication()).onCreate();
        // Confirms that the replayed onCreate initialised the loader again.
        assertTrue(ImageLoader.getInstance().isInited());
        // A 7-inch screen at density 2: the app's scale is density x 1.5.
        assertEquals(3.0f, UIApplication.scale, 0.001f);
        // The qualifier makes the screen 600dp wide at xhdpi, a density of 2, so the width in
        // pixels is 600 × 2 = 1200.
        assertEquals(1200f, UIApplication.WIDTH, 0.5f);

        MainFirstStartActivity start = show(MainFirstStartActivity.class, null).get();
        View logo = start.findViewById(R.id.logoContainer);
        // The background drawable drawn at full screen size gives the corner colour that is
        // expected once the overlay is gone.
        int corner = drawn(R.drawable.bg, AppTestSupport.SCREEN_WIDTH, AppTestSupport.SCREEN_HEIGHT, 4, 4);
        // No looper time has passed yet, so the loading overlay still sits over the corner and its
        // pixel differs from the background.
        assertNotEquals("the loading overlay covers the screen", corner, AppTestSupport.screenshot(start).getPixel(4, 4));

        // Advances the main looper's fake clock by four seconds, so the delayed work that hides
        // the loading overlay runs without any user action.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        // Lays the views out again after the visibility change, so the next screenshot reflects
        // the overlay being gone.
        AppTestSupport.layout(start);
        assertEquals(View.GONE, start.findViewById(R.id.loadingContainerR).getVisibility());
        Bitmap screen = AppTestSupport.screenshot(start);
        assertEquals("background", corner, screen.getPixel(4, 4));
        // Samples the logo at its horizontal centre, 8 pixels below its top edge. The expected
        // colour comes from the logo drawable drawn at the view's own size, and the screen pixel
        // is read at the same point shifted by the view's left and top.
        assertEquals("logo", drawn(R.drawable.logo, logo.getWidth(), logo.getHeight(), logo.getWidth() / 2, 8),
                screen.getPixel(logo.getLeft() + logo.getWidth() / 2, logo.getTop() + 8));
        for (int id : new int[]{R.id.start_gallery, R.id.start_scratch, R.id.privacyPolicy}) {
            assertTrue(start.findViewById(id).isShown());
        }
        assertEquals(start.getString(R.string.privacy_policy), ((TextView) start.findViewById(R.id.privacyPolicy)).getText().toString());
        // The ad container must hold an AdView as its first child.
        assertTrue(((ViewGroup) start.findViewById(R.id.adView)).getChildAt(0) instanceof AdView);
    }

    @Test
    public void privacyLinkOpensThePolicyAndBackReturns() {
        MainFirstStartActivity start = show(MainFirstStartActivity.class, null).get();
        start.findViewById(R.id.privacyPolicy).performClick();
        PrivacyPolicyActivity policy = next(start, PrivacyPolicyActivity.class).get();
        policy.onBackPressed();
        assertTrue(policy.isFinishing());
        assertFalse(start.isFinishing());
    }

    @Test
    public void rateDialogAfterCountTopTapsOpensTheStoreLink() {
        // The expected store intent, built from the same link_to_app string that the app uses.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse(RuntimeEnvironment.getApplication().getString(R.string.link_to_app)));
        ComponentName store = new ComponentName("com.example.store", "com.example.store.Details");
        // Registers an activity with the package manager, and the filter below lets it answer
        // ACTION_VIEW with the default category for the link's scheme. The link can then be
        // resolved, and the app takes its open-the-store path rather than the "Rate not
        // available." path tested next.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(store);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addDataScheme(link.getData().getScheme());
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(store, filter);
        MainFirstStartActivity start = show(MainFirstStartActivity.class, null).get();

        Dialog dialog = tapUntilTheRateDialog(start);
        assertEquals(start.getString(R.string.rate_dialog_text), ((TextView) dialog.findViewById(R.id.dialog_text)).getText().toString());
        dialog.findViewById(R.id.dialog_button_yes).performClick();
        // Tapping yes records RATED_SP = true in the "Start" preferences.
        assertTrue(start.getSharedPreferences("Start", Context.MODE_PRIVATE).getBoolean("RATED_SP", false));
        assertFalse(dialog.isShowing());
        // The store link is started for a result, and the test pins request code 1234 and the
        // link's Uri.
        ShadowActivity.IntentForResult opened = shadowOf(start).getNextStartedActivityForResult();
        assertEquals(1234, opened.requestCode);
        assertEquals(link.getData(), opened.intent.getData());
    }

    @Test
    public void rateDialogWithoutAStoreSaysSoAndNoClosesIt() {
        MainFirstStartActivity start = show(MainFirstStartActivity.class, null).get();
        Dialog dialog = tapUntilTheRateDialog(start);
        dialog.findViewById(R.id.dialog_button_yes).performClick();
        // Even though the link cannot be opened, RATED_SP is still set, and the dialog stays open
        // until no is tapped.
        assertEquals("Rate not available.", ShadowToast.getTextOfLatestToast());
        assertTrue(start.getSharedPreferences("Start", Context.MODE_PRIVATE).getBoolean("RATED_SP", false));
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.dialog_button_no).performClick();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void rateCounterStartsOverWhenTheDialogOpens() {
        MainFirstStartActivity start = show(MainFirstStartActivity.class, null).get();
        tapUntilTheRateDialog(start).dismiss();
        // Opening the dialog sets the tap counter back to zero, so the next prompt needs the full
        // countTop + 1 taps again.
        assertEquals(0, LogoPremium.counter);
        // Clears Robolectric's record of the last dialog. Without this, the helper's null check
        // would see the first, dismissed dialog and fail.
        ShadowDialog.reset();
        // Passing a second time proves that the prompt returns after another countTop + 1 taps.
        tapUntilTheRateDialog(start);
    }

    @Test
    public void backClosesTheStartScreen() {
        MainFirstStartActivity start = show(MainFirstStartActivity.class, null).get();
        start.onBackPressed();
        assertTrue(start.isFinishing());
    }

    @Test
    public void scratchOpensTheEditorAtOnceOnAnEmptySquareCanvas() {
        // Storage access is granted before launch so that the scratch button reaches the gallery
        // and the editor.
        AppTestSupport.grantStorage();
        MainFirstStartActivity start = show(MainFirstStartActivity.class, null).get();
        start.findViewById(R.id.start_scratch).performClick();
        GalleryActivity chooser = next(start, GalleryActivity.class).get();
        // The gallery has no image to offer, so it finishes at once and passes straight on to the
        // editor.
        assertTrue("nothing to pick", chooser.isFinishing());

        MainMyEditActivity editor = next(chooser, MainMyEditActivity.class).get();
        assertEquals(2, EraserController.CURRENT_BGD_SELECTED);
        assertTrue(Constants.getInstance(start).isSinglePhoto() && Constants.getInstance(start).isBackgroundEraser());
        View canvas = editor.findViewById(R.id.centerContainer);
        // A scratch canvas is square: its width equals its height.
        assertEquals(canvas.getWidth(), canvas.getHeight());
        // The eraser area starts with no images placed on the canvas.
        assertEquals(0, editor.eraserArea.images.size());
        Bitmap screen = AppTestSupport.screenshot(editor);
        int[] at = new int[2];
        // The screenshot covers the whole window, so the canvas position must be in window
        // coordinates; getLeft and getTop would only give the offset within its parent.
        canvas.getLocationInWindow(at);
        assertEquals("the empty background", drawn(getId("empty_background"), canvas.getWidth(), canvas.getHeight(), 4, 4),
                screen.getPixel(at[0] + 4, at[1] + 4));
    }

    /**
     * Looks a drawable up by its name at runtime. getIdentifier returns 0 when no drawable has
     * that name.
     */
    private static int getId(String drawable) {
        Context app = RuntimeEnvironment.getApplication();
        return app.getResources().getIdentifier(drawable, "drawable", app.getPackageName());
    }
}
