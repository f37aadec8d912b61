package com.SolleNor.Gallery_F;

/**
 * Per-image record; isSeleted and failed start false for every new instance.
 */
public class CustomGallery {
    public int id;
    public String sdcardPath;
    public boolean isSeleted = false;
    public boolean failed = false;
    public long timestamp;
}
