package com.SolleNor.Help_F;

/**
 * Helper the gallery creates with its views. The gallery lists images through the media store
 * itself, so this helper holds nothing.
 */
public class GalleryHelper {
}
