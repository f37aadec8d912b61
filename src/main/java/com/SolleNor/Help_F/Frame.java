package com.SolleNor.Help_F;

/**
 * A frame over the canvas: the drawable prefix + W_H + "_" + number for the aspect. A pattern
 * frame is tinted with a colour or a texture through its drawable's alpha.
 */
public class Frame {
    private int resource;
    private String name;
    private String prefix = "frame_default_";
    private String aspect = "1:1";
    private int redniBroj;
    private boolean pattern;
    private int color;
    private int textureResource;
    private int frameWidth;
    private int frameHeight;

    public Frame() {
    }

    public Frame(int resource, String name, String prefix, String aspect, int redniBroj, boolean pattern, int color, int textureResource) {
        this.resource = resource;
        this.name = name;
        this.prefix = prefix;
        this.aspect = aspect;
        this.redniBroj = redniBroj;
        this.pattern = pattern;
        this.color = color;
        this.textureResource = textureResource;
    }

    public int getResource() {
        return resource;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPrefix() {
        return prefix;
    }

    public void setAspect(String aspect) {
        this.aspect = aspect;
    }

    /** The frame's number in its series, from 1. */
    public int getRedniBroj() {
        return redniBroj;
    }

    public boolean isPattern() {
        return pattern;
    }

    public void setIsPattern(boolean pattern) {
        this.pattern = pattern;
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    /** Drawable id of the texture; 0 means the colour is used. */
    public int getTextureResource() {
        return textureResource;
    }

    public void setTextureResource(int textureResource) {
        this.textureResource = textureResource;
    }

    /** Width in px; 0 spans the container. */
    public int getFrameWidth() {
        return frameWidth;
    }

    public void setFrameWidth(int frameWidth) {
        this.frameWidth = frameWidth;
    }

    public int getFrameHeight() {
        return frameHeight;
    }

    public void setFrameHeight(int frameHeight) {
        this.frameHeight = frameHeight;
    }
}
