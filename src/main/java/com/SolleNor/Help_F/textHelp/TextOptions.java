package com.SolleNor.Help_F.textHelp;

/**
 * How a text image was drawn, kept as its characteristic so the text can be edited again.
 */
public class TextOptions {
    public String text;
    public String font;
    public int textColor;
    public int textOpacity;
    public int outlineColor;
    public int outlineOpacity;
    public float outlineWidth;

    public TextOptions(String text, String font, int textColor, int textOpacity, int outlineColor, int outlineOpacity, float outlineWidth) {
        this.text = text;
        this.font = font;
        this.textColor = textColor;
        this.textOpacity = textOpacity;
        this.outlineColor = outlineColor;
        this.outlineOpacity = outlineOpacity;
        this.outlineWidth = outlineWidth;
    }

    public TextOptions copy() {
        return new TextOptions(text, font, textColor, textOpacity, outlineColor, outlineOpacity, outlineWidth);
    }
}
