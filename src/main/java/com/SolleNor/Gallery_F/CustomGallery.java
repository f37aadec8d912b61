package com.SolleNor.Gallery_F;

/**
 * Per-image record; isSelected and failed start false for every new instance.
 */
public class CustomGallery {
    public int id;
    public String sdcardPath;
    public boolean isSelected = false;
    public boolean failed = false;
    public long timestamp;
}
