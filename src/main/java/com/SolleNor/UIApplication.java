/*
 * At startup it measures the screen into static fields (size in inches, a UI scale factor, pixel
 * width and height) and sets up the shared image loader. getNativeColor reads a text color for
 * native ads from Constants.
 */
package com.SolleNor;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import androidx.multidex.MultiDexApplication;

import com.SolleNor.Model_F.Constants;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

public class UIApplication extends MultiDexApplication {
	public static float scale;
	public static double screenInches;
	public static double inches;
	public static float WIDTH ;
	public static float HEIGHT ;
 @Override
	public void onCreate() {
		super.onCreate();
		screenInches = getScreenSizeInInches(getApplicationContext());
		initImageLoader();
	}

	private void initImageLoader() {
		// Caches images on disk, scales them exactly to the target size and decodes them as
		// RGB_565 (2 bytes per pixel, with no alpha). The weak memory cache lets the garbage
		// collector reclaim cached bitmaps.
		DisplayImageOptions options = new DisplayImageOptions.Builder().cacheOnDisc(true)
				.imageScaleType(ImageScaleType.EXACTLY).bitmapConfig(Bitmap.Config.RGB_565).build();
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getApplicationContext())
				.defaultDisplayImageOptions(options).memoryCache(new WeakMemoryCache()).build();
		ImageLoader.getInstance().init(config);

	}
	/**
	 * Returns the screen diagonal in inches: 1080×1920 px at 480 dpi gives 2.25 and 4 inches, so
	 * √21.0625 ≈ 4.59. It also sets inches, scale, WIDTH and HEIGHT as side effects, so onCreate
	 * must run it before anything reads them.
	 */
	public static double getScreenSizeInInches(Context context) {
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics dm = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(dm);
		int width = dm.widthPixels;
		int height = dm.heightPixels;

		int dens = dm.densityDpi;
		double wi = (double) width / (double) dens;
		double hi = (double) height / (double) dens;
		double widthSquared = Math.pow(wi, 2);
		double heightSquared = Math.pow(hi, 2);

		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		double screenDiagonal = Math.sqrt((metrics.widthPixels * metrics.widthPixels)
				+ (metrics.heightPixels * metrics.heightPixels));
		inches = screenDiagonal / metrics.densityDpi;
		scale = metrics.density;
		// Scale grows with screen size: above 9 inches density 2.0 becomes 4.0, and above 6 inches
		// it becomes 3.0; smaller screens keep the plain density.
		if (inches > 9) {
			
			scale =scale *2;
		} else if (inches > 6) {
			scale = (float) (scale * 1.5);

		}
		Display display = wm.getDefaultDisplay();
		WIDTH=display.getWidth();
		HEIGHT=display.getHeight();
		return Math.sqrt(widthSquared + heightSquared);
	}
	
	/**
	 * Tries "nativeTextColor", then "nativeAdsTextColor", as hex after a "#", e.g. "FF0000"
	 * becomes red. A malformed value makes parseColor throw, which is caught, and the color stays
	 * white.
	 */
	public static int getNativeColor(Context mContext){
		int color=Color.WHITE;
		try {
			if(Constants.getInstance(mContext).getValue("nativeTextColor")!=null)
			color=Color.parseColor("#"+Constants.getInstance(mContext).getValue("nativeTextColor"));
			else if(Constants.getInstance(mContext).getValue("nativeAdsTextColor")!=null)
				color=Color.parseColor("#"+Constants.getInstance(mContext).getValue("nativeAdsTextColor"));
		} catch (Exception e) {
		}
		return color;
	}
}
