package com.SolleNor;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.Makeup.Artist.Logo.Design.Maker.OGG";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "comMakeupArtistLogoDesignMakerOGG";
  public static final int VERSION_CODE = 4;
  public static final String VERSION_NAME = "4.0";
}
