/*
 * Holds the app's parsed feature settings in one lazily created shared instance plus static
 * fields, and fills them by running SettingsParser over the bundled XML the first time getInstance
 * is called. The parser writes back into this same instance through getInstance, the setters, the
 * settings map and the static icon lists, so the instance must exist before parsing starts. After
 * parsing, each of the five static icon lists is sorted by the integer in each pair's second slot,
 * so screens get icons in that order rather than XML order. resetSettings drops the instance so
 * the next getInstance builds and parses afresh.
 */
package com.SolleNor.Model_F;

import android.content.Context;
import android.util.Log;
import android.util.Pair;

import com.SolleNor.Parse_F.SettingsParser;

import java.util.ArrayList;
import java.util.HashMap;

public class Constants {
    /**
     * Colour strings copied as raw element text by the parser; they are static and neither the
     * constructor nor resetSettings clears them, so after a reparse they keep their old values
     * unless the XML sets them again.
     */
    public static String defaultBackgroundColor, defaultDrawingColor, defaultFontColor, defaultFontStrokeColor,
            fontSelectionSelectedBackgroundColor,
            fontSelectionSelectedColor,
            fontSelectionNotSelectedColor,
            pipLivePreviewEffectsBgd;
    /**
     * Null until the first getInstance call, and null again after resetSettings.
     */
    private static Constants ourInstance;
    ArrayList<String> aspects;
    ArrayList<Font> fonts;
    ArrayList<String> colors;
    boolean singlePhoto, flip, duplicate, background, frame, photo, stickers, text, draw, blender,
            freeEdit, mirror, pip, faceSwap, splash, collage, backgroundEraser;
    String framePrefix, framePrefixResizable, patternPrefix, stickerPrefix;
    /**
     * Zero until parsed; the parser stores 1 when an element's text is not a plain integer.
     */
    int lockedFrames, lockedFramesResizable, lockedPatterns, lockedStickers, dialyUnlock;
    String selectedFontColor;
    /**
     * parseSuccess becomes true only when the parser reads the closing settings tag, and false
     * when loading throws inside getInstance; otherwise it keeps whatever value it last had.
     */
    public static boolean parseSuccess, dialogReturn;
    /**
     * formatCount, mainCount and photoCount are raised by the parser as it adds icons; being
     * instance fields, they start from zero again after resetSettings.
     */
    public int drawCount = 0, textCount = 0, stickersCount = 0, photoCount = 0, formatCount = 0,
            mainCount = 0;
    /**
     * Each pair is a drawable resource id and an ordering key; getInstance sorts every list
     * ascending by that key once loading ends. The constructor replaces these static lists, so a
     * new instance drops icons gathered by the old one.
     */
    public static ArrayList<Pair<Integer, Integer>> mainResIDs,
            formatResIDs, photoResIDs, drawResIDs,
            stickersResIDs;
    /**
     * Raw text of every element the parser closes, keyed by element name; a repeated name keeps
     * only the last text seen.
     */
    HashMap<String, String> settings = new HashMap<String, String>();
    static SettingsParser settingsParser;

    public static void resetSettings() {
        ourInstance = null;
    }

    /**
     * ourInstance is assigned before loading because the parser calls getInstance on every
     * element; with the field already set, those nested calls return this same object instead of
     * building another and recursing. If loading or sorting throws, the error is logged and the
     * partly filled instance is still kept and returned.
     */
    public static Constants getInstance(Context c) {
        if (ourInstance == null) {
            ourInstance = new Constants(c);
            settingsParser = new SettingsParser(c);
            try {
                settingsParser.loadSettings();
                // Sorting runs only after a load that did not throw, so a failed parse leaves the
                // lists in insertion order.
                bubbleSort(mainResIDs);
                bubbleSort(formatResIDs);
                bubbleSort(photoResIDs);
                bubbleSort(drawResIDs);
                bubbleSort(stickersResIDs);
            } catch (Exception e) {
                e.printStackTrace();
                Log.e("Figures", "Exception parse xml :" + e);
                parseSuccess = false;

            }
        }
        return ourInstance;
    }

    private Constants(Context c) {
        aspects = new ArrayList<>();
        fonts = new ArrayList<>();
        colors = new ArrayList<>();
        // the shared icon lists start empty for every new instance
        mainResIDs = new ArrayList<>();
        formatResIDs = new ArrayList<>();
        photoResIDs = new ArrayList<>();
        drawResIDs = new ArrayList<>();
        stickersResIDs = new ArrayList<>();

    }

    /**
     * Sorts in place ascending by each pair's second value, repeating passes until one makes no
     * swap. The test is strict, so equal keys never swap and pairs with the same key keep
     * insertion order. Example with keys [3, 1, 2]: the first pass gives [1, 3, 2] then [1, 2, 3];
     * the second pass swaps nothing and the loop ends. An empty or one-element list skips the
     * inner loop and ends after one pass.
     */
    public static void bubbleSort(ArrayList<Pair<Integer, Integer>> resIDs) {
        boolean doMore = true;
        while (doMore) {
            doMore = false;  // assume this is our last pass over the array
            for (int i = 0; i < resIDs.size() - 1; i++) {
                if (resIDs.get(i).second > resIDs.get(i + 1).second) {
                    Pair<Integer, Integer> tempVal = resIDs.get(i);
                    resIDs.set(i, resIDs.get(i + 1));
                    resIDs.set(i + 1, tempVal);
                    doMore = true;  // after an exchange, must look again
                }
            }
        }
    }

    public boolean isBackground() {
        return background;
    }

    public void setBackground(boolean background) {
        this.background = background;
    }

    public boolean isFrame() {
        return frame;
    }

    public void setFrame(boolean frame) {
        this.frame = frame;
    }

    public boolean isPhoto() {
        return photo;
    }

    public void setPhoto(boolean photo) {
        this.photo = photo;
    }

    public boolean isStickers() {
        return stickers;
    }

    public void setStickers(boolean stickers) {
        this.stickers = stickers;
    }

    public boolean isText() {
        return text;
    }

    public void setText(boolean text) {
        this.text = text;
    }

    public boolean isDraw() {
        return draw;
    }

    public void setDraw(boolean draw) {
        this.draw = draw;
    }

    public boolean isSinglePhoto() {
        return singlePhoto;
    }

    public void setSinglePhoto(boolean singlePhoto) {
        this.singlePhoto = singlePhoto;
    }

    public boolean isFlip() {
        return flip;
    }

    public void setFlip(boolean flip) {
        this.flip = flip;
    }

    public boolean isDuplicate() {
        return duplicate;
    }

    public void setDuplicate(boolean duplicate) {
        this.duplicate = duplicate;
    }

    public String getFramePrefix() {
        return framePrefix;
    }

    public void setFramePrefix(String framePrefix) {
        this.framePrefix = framePrefix;
    }

    public String getFramePrefixResizable() {
        return framePrefixResizable;
    }

    public void setFramePrefixResizable(String framePrefixResizable) {
        this.framePrefixResizable = framePrefixResizable;
    }

    public String getPatternPrefix() {
        return patternPrefix;
    }

    public void setPatternPrefix(String patternPrefix) {
        this.patternPrefix = patternPrefix;
    }

    public String getStickerPrefix() {
        return stickerPrefix;
    }

    public void setStickerPrefix(String stickerPrefix) {
        this.stickerPrefix = stickerPrefix;
    }

    public int getLockedFrames() {
        return lockedFrames;
    }

    public void setLockedFrames(int lockedFrames) {
        this.lockedFrames = lockedFrames;
    }

    public int getLockedFramesResizable() {
        return lockedFramesResizable;
    }

    public void setLockedFramesResizable(int lockedFramesResizable) {
        this.lockedFramesResizable = lockedFramesResizable;
    }

    public int getLockedPatterns() {
        return lockedPatterns;
    }

    public void setLockedPatterns(int lockedPatterns) {
        this.lockedPatterns = lockedPatterns;
    }

    public int getLockedStickers() {
        return lockedStickers;
    }

    public void setLockedStickers(int lockedStickers) {
        this.lockedStickers = lockedStickers;
    }

    public int getDialyUnlock() {
        return dialyUnlock;
    }

    public void setDialyUnlock(int dialyUnlock) {
        this.dialyUnlock = dialyUnlock;
    }

    public ArrayList<String> getAspects() {
        return aspects;
    }

    public void setAspects(ArrayList<String> aspects) {
        this.aspects = aspects;
    }

    /**
     * Returns the live list, which the parser appends fonts to directly.
     */
    public ArrayList<Font> getFonts() {
        return fonts;
    }

    public void setFonts(ArrayList<Font> fonts) {
        this.fonts = fonts;
    }

    public ArrayList<String> getColors() {
        return colors;
    }

    public void setColors(ArrayList<String> colors) {
        this.colors = colors;
    }

    public boolean isBlender() {
        return blender;
    }

    public void setBlender(boolean blender) {
        this.blender = blender;
    }

    public boolean isFreeEdit() {
        return freeEdit;
    }

    public void setFreeEdit(boolean freeEdit) {
        this.freeEdit = freeEdit;
    }

    public boolean isMirror() {
        return mirror;
    }

    public void setMirror(boolean mirror) {
        this.mirror = mirror;
    }

    public boolean isPip() {
        return pip;
    }

    public void setPip(boolean pip) {
        this.pip = pip;
    }

    public boolean isFaceSwap() {
        return faceSwap;
    }

    public void setFaceSwap(boolean faceSwap) {
        this.faceSwap = faceSwap;
    }

    public boolean isSplash() {
        return splash;
    }

    public void setSplash(boolean splash) {
        this.splash = splash;
    }

    public boolean isCollage() {
        return collage;
    }

    public void setCollage(boolean collage) {
        this.collage = collage;
    }

    public boolean isBackgroundEraser() {
        return backgroundEraser;
    }

    public void setBackgroundEraser(boolean backgroundEraser) {
        this.backgroundEraser = backgroundEraser;
    }

    public String getSelectedFontColor() {
        return selectedFontColor;
    }

    public void setSelectedFontColor(String selectedFontColor) {
        this.selectedFontColor = selectedFontColor;
    }

    /**
     * Returns true once the value is stored; a later put for the same key replaces the earlier
     * text.
     */
    public boolean putValue(String key, String value) {
        try {
            settings.put(key, value);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Returns null for any element name the parser never closed.
     */
    public String getValue(String key) {
        return settings.get(key);
    }


}
