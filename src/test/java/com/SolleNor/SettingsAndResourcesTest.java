/*
 * Checks the settings that Constants parses from the bundled asset, and the drawable lists that
 * Resources builds from the bundled drawables, against what ships with the app. Every test reads
 * the Constants instance obtained through getInstance. Constants.resetSettings runs after each
 * test because the last test adds a bad entry to the colour list that the instance holds, and that
 * entry would otherwise reach the tests that follow.
 */
package com.SolleNor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.util.Pair;

import org.robolectric.RuntimeEnvironment;

import com.SolleNor.CustomComp_F.CustomGrid;
import com.SolleNor.Help_F.appHelpers.LogoPremium;
import com.SolleNor.Help_F.appHelpers.Resources;
import com.SolleNor.Model_F.Constants;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** The shipped settings and drawables, as the settings parser and Resources read them. */
@RunWith(RobolectricTestRunner.class)
public class SettingsAndResourcesTest {
    /**
     * The Robolectric application context, which every Constants and Resources call in these tests
     * uses.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @After
    public void reloadSettings() {
        Constants.resetSettings();
    }

    /**
     * Turns a list of (icon id, tool type) pairs into the tool types in their order. A pair with
     * icon id 0 fails the test, since that would mean the footer icon was not found.
     */
    private static List<Integer> types(ArrayList<Pair<Integer, Integer>> list) {
        List<Integer> types = new ArrayList<>();
        for (Pair<Integer, Integer> pair : list) {
            assertNotEquals("every footer icon exists", 0, (int) pair.first);
            types.add(pair.second);
        }
        return types;
    }

    @Test
    public void settingsLoadFromTheShippedAsset() {
        Constants constants = Constants.getInstance(context);
        assertTrue(constants.isPhoto() && constants.isStickers() && constants.isText() && constants.isDraw());
        assertTrue(constants.isBackground() && constants.isFrame() && constants.isFlip() && constants.isDuplicate());
        // These four features are switched off in the shipped settings. A single true value fails
        // the test, and the message does not say which one it was.
        assertFalse(constants.isBlender() || constants.isMirror() || constants.isPip() || constants.isCollage());
        // The footer lists are static fields filled while the settings load, so getInstance above
        // must run before they are read.
        assertEquals(List.of(LogoPremium.PHOTO, LogoPremium.STICKERS, LogoPremium.TEXT, LogoPremium.DRAW), types(Constants.mainResIDs));
        assertEquals(List.of(LogoPremium.ASPECT, LogoPremium.BACKGROUND, LogoPremium.FRAME), types(Constants.formatResIDs));
        assertEquals(List.of(LogoPremium.BRUSH, LogoPremium.DRAW_COLOR, LogoPremium.ERASE, LogoPremium.UNDO,
                LogoPremium.REDO, LogoPremium.CLEAR), types(Constants.drawResIDs));
        // Only the first entry of the sticker footer is pinned; the entries after the ADD button
        // are left free.
        assertEquals(LogoPremium.ADD, (int) types(Constants.stickersResIDs).get(0));
        assertEquals(List.of("1:1", "4:3", "3:4", "16:9"), constants.getAspects());
        assertEquals(2, constants.getFonts().size());
        assertEquals("sans.ttf", constants.getFonts().get(0).getFile());
        assertTrue(constants.getColors().contains("F44336"));
        assertEquals("000000", Constants.defaultFontColor);
    }

    @Test
    public void gridListsComeFromTheShippedDrawables() {
        Resources resources = new Resources();
        List<String> stickers = new ArrayList<>();
        // The ADD type yields the sticker drawables. Each one must resolve to a non-zero resource
        // id, and its name is collected for the checks that follow.
        for (CustomGrid grid : resources.getSourcePhotos(LogoPremium.ADD, context, false)) {
            assertNotEquals(0, grid.resource);
            stickers.add(grid.resourceName);
        }
        assertEquals(10, stickers.size());
        assertTrue(stickers.contains("sticker_1") && stickers.contains("sticker_10"));

        ArrayList<CustomGrid> frames = resources.getSourcePhotos(LogoPremium.FRAME, context, false);
        // The first entry is the empty choice, so 7 is one no_frame entry plus three default
        // frames and three pattern frames.
        assertEquals("no_frame, three default and three pattern frames", 7, frames.size());
        assertEquals("no_frame", frames.get(0).value);

        ArrayList<CustomGrid> aspects = resources.getSourcePhotos(LogoPremium.ASPECT, context, false);
        assertEquals(4, aspects.size());
        for (CustomGrid aspect : aspects) {
            // The assertion message is the aspect's value, so a failure names the ratio that has
            // no drawable.
            assertNotEquals(aspect.value, 0, aspect.resource);
        }
        // The colour list size is pinned at 222 entries.
        assertEquals(222, resources.getSourcePhotos(LogoPremium.COLOR, context, false).size());
        for (int type : new int[]{LogoPremium.BRUSH, LogoPremium.ERASE}) {
            ArrayList<CustomGrid> strokes = resources.getSourcePhotos(type, context, false);
            assertEquals(6, strokes.size());
            for (CustomGrid stroke : strokes) {
                // The message is the stroke's resource name, so a failure names the brush or
                // eraser stroke whose drawable is missing.
                assertNotEquals(stroke.resourceName, 0, stroke.resource);
            }
        }
    }

    @Test
    public void settingsCheckReportsOnlyWhatIsWrong() {
        // An empty report means every shipped setting passed the check.
        assertEquals("", new Resources().checkSettingsConfiguration(context));
        // getColors returns the list that the check reads, so adding to it changes what
        // checkSettingsConfiguration sees without reloading the settings.
        Constants.getInstance(context).getColors().add("notAColour");
        // Each bad colour is reported as "#" plus the value plus " \n". For "notAColour" that
        // gives "#notAColour \n", and it is the only line because the shipped colours all pass.
        assertEquals("#notAColour \n", new Resources().checkSettingsConfiguration(context));
    }
}
