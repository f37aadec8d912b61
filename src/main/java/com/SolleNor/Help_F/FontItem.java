package com.SolleNor.Help_F;

import android.content.Context;
import android.graphics.Typeface;

/**
 * A row of the font list: the font's name, its file under assets/fonts and the loaded typeface.
 */
public class FontItem {
    public final int position;
    public final String name;
    public final String file;
    public final Typeface typeface;

    public FontItem(int position, String name, String file, Context context) {
        this.position = position;
        this.name = name;
        this.file = file;
        this.typeface = Typeface.createFromAsset(context.getAssets(), "fonts/" + file);
    }
}
