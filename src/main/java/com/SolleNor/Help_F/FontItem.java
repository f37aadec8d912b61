package com.SolleNor.Help_F;

import android.content.Context;
import android.graphics.Typeface;

/**
 * A row of the font list: the font's file under assets/fonts and the loaded typeface. The list
 * shows the current text in that typeface, not the font's name or position.
 */
public class FontItem {
    public final String file;
    public final Typeface typeface;

    public FontItem(int position, String name, String file, Context context) {
        this.file = file;
        this.typeface = Typeface.createFromAsset(context.getAssets(), "fonts/" + file);
    }
}
