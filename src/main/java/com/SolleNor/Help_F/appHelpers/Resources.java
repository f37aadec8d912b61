/*
 * Builds the item lists for the editor's picker grids and audits the app's drawable and settings
 * setup. getSourcePhotos turns a panel type into CustomGrid items: aspect icons, a generated color
 * palette, frame and texture drawables, stroke sizes, GPUImage filters, stickers and mode
 * thumbnails. populateBitmapArrayByTypeForAdapter then renders those items into thumbnail bitmaps.
 * checkSettingsConfiguration reads the feature flags from Constants and returns a text report of
 * drawables, colors and fonts that are missing or invalid. Drawable lookups by name go through
 * listRaw, which refills the shared resources and names lists, so callers read those lists right
 * after their own listRaw call.
 */
package com.SolleNor.Help_F.appHelpers;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.DisplayMetrics;
import android.util.Log;

import com.SolleNor.CustomComp_F.CustomGrid;
import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.filter.GPUImage3x3ConvolutionFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageBoxBlurFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageBrightnessFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageBulgeDistortionFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageCGAColorspaceFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageColorBalanceFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageColorBurnBlendFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageColorDodgeBlendFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageColorInvertFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageContrastFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageDarkenBlendFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageDifferenceBlendFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageDilationFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageDirectionalSobelEdgeDetectionFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageDissolveBlendFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageEmbossFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageExclusionBlendFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFalseColorFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilterGroup;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageGammaFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageGaussianBlurFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageGlassSphereFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageGrayscaleFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageHazeFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageHueFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageKuwaharaFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageLaplacianFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageMonochromeFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageNonMaximumSuppressionFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageRGBDilationFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSaturationFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSepiaToneFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSharpenFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSketchFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSmoothToonFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSobelEdgeDetectionFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSphereRefractionFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSwirlFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageToonFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageTwoInputFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageVignetteFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageWeakPixelInclusionFilter;
import com.SolleNor.Model_F.Constants;
import com.SolleNor.Model_F.Font;
import com.SolleNor.R;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * Instance methods depend on the context field, which getSourcePhotos and
 * checkSettingsConfiguration set. listRaw, isNetworkOnline and populateBitmapArrayByTypeForAdapter
 * therefore need one of those two to have been called first on the same instance.
 */
public class Resources {


    /**
     * Static flag that is read only in the aspect-icon check of checkSettingsConfiguration; it is
     * never assigned here.
     */
    public static boolean isMultiDerivats;
    /**
     * Holds the palette from the latest generateColors call; each call replaces it with a new
     * list.
     */
    ArrayList<Integer> colors;

    /**
     * Builds the grid items for the panel selected by type and stores c as context for later
     * calls. A type matching no branch gives an empty list.
     */
    public ArrayList<CustomGrid> getSourcePhotos(int type, Context c, boolean isPalette) {
        // Kept for the helper calls below (listRaw, getIdentifier through context) and for later
        // calls such as populateBitmapArrayByTypeForAdapter.
        context = c;
        ArrayList<CustomGrid> list = new ArrayList<CustomGrid>();
        if (type == LogoPremium.ASPECT) {
            for (String aspect : Constants.getInstance(c).getAspects()) {
                // Each aspect is a "W:H" string: "16:9" gives widthName "16", heightName "9" and
                // resourceName "16_9".
                String widthName = aspect.split(":")[0];
                String heightName = aspect.split(":")[1];
                String resourceName = widthName + "_" + heightName;


                CustomGrid customGrid = new CustomGrid();

                // getIdentifier returns 0 when no drawable has that name, so aspect_16_9 is tried
                // first and icon_aspect_16_9 is the fallback. If neither exists, resource stays 0
                // and resourceName still holds the fallback name.
                int resource = c.getResources().getIdentifier("aspect_" + resourceName, "drawable", c.getPackageName());

                if (resource == 0) {
                    resource = c.getResources().getIdentifier("icon_aspect_" + resourceName, "drawable", c.getPackageName());
                    customGrid.resourceName = "icon_aspect_" + resourceName;
                } else {
                    customGrid.resourceName = "aspect_" + resourceName;
                }
                customGrid.resource = resource;
                proveri(customGrid.resourceName);
                customGrid.type = LogoPremium.ASPECT;
                customGrid.value = aspect;
                list.add(customGrid);

            }
            // This reverse and the shared one before return cancel out, so aspect items come back
            // in the order Constants lists the aspects. The color, brush, eraser, blender, mirror,
            // pip and palette branches work the same way.
            Collections.reverse(list);

        } else if (type == LogoPremium.COLOR || type == LogoPremium.DRAW_COLOR) {

            // Both COLOR and DRAW_COLOR get the same palette, and every item is typed COLOR, so
            // later code cannot tell the two panels apart by item type.
            for (Integer color : generateColors()) {
                CustomGrid customGrid = new CustomGrid();
                customGrid.color = color;
                customGrid.hasColor = true;
                customGrid.type = LogoPremium.COLOR;
                list.add(customGrid);
            }
            Collections.reverse(list);
        } else if (type == LogoPremium.FRAME) {
            String aspr = LogoPremium.CURRENT_ASPECT;

            // The number of icon_frame_pattern_ drawables sets the highest frame number tried. A
            // number is kept only if its 1:1 frame drawable exists.
            listRaw("icon_frame_pattern_");
            // Walking down from the highest number and then reversing once at the end yields
            // frames in ascending order. The final order is no_frame, then defaults 1..M, then
            // patterns 1..N.
            for (int i = resources.size() - 1; i >= 0; i--) {
                int resource = context.getResources().getIdentifier("frame_pattern_1_1_" + (i + 1), "drawable", context.getPackageName());
                if (resource > 0) {
                    // Every frame_pattern_1_1_N that exists needs a matching icon_frame_pattern_N.
                    // Otherwise indexOf returns -1 and the get below fails.
                    int pos = names.indexOf("icon_frame_pattern_" + (i + 1));
                    CustomGrid customGrid = new CustomGrid();
                    customGrid.resource = resources.get(pos);
                    customGrid.value = names.get(pos);
                    // "icon_frame_pattern_" is 19 characters long, so substring(19) keeps only the
                    // number: "icon_frame_pattern_12" gives "12", which parses to 12.
                    String number = names.get(pos).substring(19, names.get(pos).length());
                    customGrid.redniBroj = Integer.parseInt(number);
                    customGrid.type = LogoPremium.FRAME;
                    list.add(customGrid);
                }
            }


            // listRaw replaces resources and names, so the pattern results above are no longer
            // available from this point on.
            listRaw("icon_frame_default_");
            for (int i = resources.size() - 1; i >= 0; i--) {
                int resource = context.getResources().getIdentifier("frame_default_1_1_" + (i + 1), "drawable", context.getPackageName());
                if (resource > 0) {
                    int pos = names.indexOf("icon_frame_default_" + (i + 1));
                    CustomGrid customGrid = new CustomGrid();
                    customGrid.resource = resources.get(pos);
                    customGrid.value = names.get(pos);
                    String number = names.get(pos).substring(19, names.get(pos).length());
                    customGrid.redniBroj = Integer.parseInt(number);

                    customGrid.type = LogoPremium.FRAME;
                    list.add(customGrid);
                }
            }

            // no_frame is added last but, after the final reverse, shows first.
            CustomGrid customGrid = new CustomGrid();
            customGrid.resource = context.getResources().getIdentifier("no_frame", "drawable", context.getPackageName());
            customGrid.value = "no_frame";
            customGrid.type = LogoPremium.FRAME;
            list.add(customGrid);


        } else if (type == LogoPremium.BACKGROUND) {

            // With isPalette true this branch lists plain colors; otherwise it lists the
            // frame_texture_ drawables, typed FRAME2.
            if (isPalette) {
                for (Integer color : generateColors()) {
                    CustomGrid customGrid = new CustomGrid();
                    customGrid.color = color;
                    customGrid.hasColor = true;
                    customGrid.type = LogoPremium.COLOR;
                    list.add(customGrid);
                }
                Collections.reverse(list);
            } else {
                // The order of texture items follows the reflection order of the R.drawable
                // fields, which Java does not guarantee. The list is reversed once at the end.
                listRaw("frame_texture_");

                for (int i = 0; i < resources.size(); i++) {
                    CustomGrid customGrid = new CustomGrid();

                    customGrid.resource = resources.get(i);
                    customGrid.hasColor = false;
                    customGrid.type = LogoPremium.FRAME2;
                    list.add(customGrid);

                }

            }
        } else if (type == LogoPremium.FRAME2) {

            if (isPalette) {
                for (Integer color : generateColors()) {
                    CustomGrid customGrid = new CustomGrid();
                    customGrid.color = color;
                    customGrid.hasColor = true;
                    customGrid.type = LogoPremium.FRAME2;
                    // Palette items for FRAME2 carry the currently selected frame drawable along
                    // with the color. The thumbnail code ignores that resource when hasColor is
                    // true.
                    customGrid.resource = LogoPremium.SELECTED_FRAME_RESOURCE;


                    list.add(customGrid);

                }
                Collections.reverse(list);

            } else {
                listRaw("frame_texture_");

                for (int i = 0; i < resources.size(); i++) {
                    CustomGrid customGrid = new CustomGrid();
                    customGrid.resource = resources.get(i);
                    customGrid.hasColor = false;
                    customGrid.type = LogoPremium.FRAME2;


                    list.add(customGrid);

                }

            }
        } else if (type == LogoPremium.BRUSH) {
            DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
            // Stroke widths are fractions of the screen width, from thinnest to thickest. With
            // widthPixels 1080 the values are 21, 32, 45, 72, 127 and 216 pixels, because the int
            // cast truncates 1080/33 = 32.7 to 32.
            float[] widthFactors = {50f, 33f, 23.5f, 15f, 8.5f, 5f};

            for (int i = 0; i < 6; i++) {
                CustomGrid customGrid = new CustomGrid();
                customGrid.type = LogoPremium.BRUSH;
                customGrid.resource = c.getResources().getIdentifier("icon_brush_stroke_" + (i + 1), "drawable", c.getPackageName());
                customGrid.resourceName = "icon_brush_stroke_" + (i + 1);
                // The width is stored as a decimal string in value, not as a number field.
                customGrid.value = "" + (int) (displayMetrics.widthPixels / widthFactors[i]);
                list.add(customGrid);
            }
            // Reversed here and again before return, so stroke 1 (thinnest) comes first.
            Collections.reverse(list);
        } else if (type == LogoPremium.SPLASH_DRAW) {

            DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
            float[] widthFactors = {50f, 33f, 23.5f, 15f, 8.5f, 5f};
            for (int i = 0; i < 6; i++) {
                CustomGrid customGrid = new CustomGrid();
                customGrid.type = LogoPremium.SPLASH_DRAW;
                customGrid.resource = c.getResources().getIdentifier("icon_brush_stroke_" + (i + 1), "drawable", c.getPackageName());
                customGrid.resourceName = "icon_brush_stroke_" + (i + 1);
                customGrid.value = "" + (int) (displayMetrics.widthPixels / widthFactors[i]);
                list.add(customGrid);
            }
            Collections.reverse(list);

        } else if (type == LogoPremium.ERASE) {
            DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
            float[] widthFactors = {50f, 33f, 23.5f, 15f, 8.5f, 5f};
            for (int i = 0; i < 6; i++) {
                CustomGrid customGrid = new CustomGrid();
                customGrid.type = LogoPremium.ERASE;
                // Eraser strokes use the same six width factors as the brush, but their icons are
                // eraser_stroke_1 to eraser_stroke_6. checkSettingsConfiguration checks that those
                // six exist.
                customGrid.resource = c.getResources().getIdentifier("eraser_stroke_" + (i + 1), "drawable", c.getPackageName());
                customGrid.resourceName = "eraser_stroke_" + (i + 1);
                customGrid.value = "" + (int) (displayMetrics.widthPixels / widthFactors[i]);
                list.add(customGrid);
            }
            Collections.reverse(list);
        } else if (type == LogoPremium.SPLASH_ERASE) {
            DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
            float[] widthFactors = {50f, 33f, 23.5f, 15f, 8.5f, 5f};
            for (int i = 0; i < 6; i++) {
                CustomGrid customGrid = new CustomGrid();
                customGrid.type = LogoPremium.SPLASH_ERASE;
                customGrid.resource = c.getResources().getIdentifier("eraser_stroke_" + (i + 1), "drawable", c.getPackageName());
                customGrid.resourceName = "eraser_stroke_" + (i + 1);
                customGrid.value = "" + (int) (displayMetrics.widthPixels / widthFactors[i]);
                list.add(customGrid);
            }
            Collections.reverse(list);
        } else if (type == LogoPremium.FILTER) {

            // Filter items carry a GPUImageFilter instance in objectValue. Only one final reverse
            // applies here, so the vignette filter added last ends up first.
            list.add(new CustomGrid(LogoPremium.FILTER, new GPUImageColorBalanceFilter()));
            list.add(new CustomGrid(LogoPremium.FILTER, new GPUImageFalseColorFilter()));
            list.add(new CustomGrid(LogoPremium.FILTER, new GPUImageWeakPixelInclusionFilter()));

            list.add(new CustomGrid(LogoPremium.FILTER, new GPUImageSwirlFilter()));
            list.add(new CustomGrid(LogoPremium.FILTER, new GPUImageSphereRefractionFilter()));
            list.add(new CustomGrid(LogoPremium.FILTER, new GPUImageNonMaximumSuppressionFilter()));
            list.add(new CustomGrid(LogoPremium.FILTER, new GPUImageLaplacianFilter()));
            list.add(new CustomGrid(LogoPremium.FILTER, new GPUImageHazeFilter()));

            list.add(new CustomGrid(LogoPremium.FILTER, new GPUImageGlassSphereFilter()));
            list.add(new CustomGrid(LogoPremium.FILTER, new GPUImageBulgeDistortionFilter()));

            list.add(new CustomGrid(LogoPremium.FILTER, new GPUImageSmoothToonFilter()));
            list.add(new CustomGrid(LogoPremium.FILTER, new GPUImageToonFilter()));
            list.add(new CustomGrid(LogoPremium.FILTER, new GPUImageSketchFilter()));

            list.add(new CustomGrid(LogoPremium.FILTER, new GPUImageRGBDilationFilter()));
            list.add(new CustomGrid(LogoPremium.FILTER, new GPUImageKuwaharaFilter()));
            list.add(new CustomGrid(LogoPremium.FILTER, new GPUImageDilationFilter()));
            list.add(new CustomGrid(LogoPremium.FILTER, new GPUImageCGAColorspaceFilter()));
            list.add(new CustomGrid(LogoPremium.FILTER, new GPUImageBoxBlurFilter()));
            list.add(new CustomGrid(LogoPremium.FILTER, new GPUImageGaussianBlurFilter()));
            // Blend filters are made by reflection from their class. A failed construction yields
            // null, so that grid item carries a null filter.
            list.add(new CustomGrid(LogoPremium.FILTER, createBlendFilter(context, GPUImageExclusionBlendFilter.class)));
            list.add(new CustomGrid(LogoPremium.FILTER, createBlendFilter(context, GPUImageDissolveBlendFilter.class)));
            list.add(new CustomGrid(LogoPremium.FILTER, createBlendFilter(context, GPUImageDarkenBlendFilter.class)));
            list.add(new CustomGrid(LogoPremium.FILTER, createBlendFilter(context, GPUImageColorDodgeBlendFilter.class)));
            list.add(new CustomGrid(LogoPremium.FILTER, createBlendFilter(context, GPUImageColorBurnBlendFilter.class)));
            list.add(new CustomGrid(LogoPremium.FILTER, createBlendFilter(context, GPUImageDifferenceBlendFilter.class)));
            // Monochrome at full intensity, tinted with an RGBA color of 0.6, 0.45, 0.3 and 1.0.
            list.add(new CustomGrid(LogoPremium.FILTER, new GPUImageMonochromeFilter(1.0f, new float[]{0.6f, 0.45f, 0.3f, 1.0f})));
            list.add(new CustomGrid(LogoPremium.FILTER, new GPUImageSaturationFilter(1.0f)));
            list.add(new CustomGrid(LogoPremium.FILTER, new GPUImageEmbossFilter()));
            list.add(new CustomGrid(LogoPremium.FILTER, new GPUImageSobelEdgeDetectionFilter()));

            list.add(new CustomGrid(LogoPremium.FILTER, new GPUImageSepiaToneFilter()));
            list.add(new CustomGrid(LogoPremium.FILTER, new GPUImageGrayscaleFilter()));
            list.add(new CustomGrid(LogoPremium.FILTER, new GPUImageBrightnessFilter(0.5f)));

            list.add(new CustomGrid(LogoPremium.FILTER, new GPUImageHueFilter(90.0f)));
            list.add(new CustomGrid(LogoPremium.FILTER, new GPUImageGammaFilter(2.0f)));
            list.add(new CustomGrid(LogoPremium.FILTER, new GPUImageContrastFilter(2.0f)));
            list.add(new CustomGrid(LogoPremium.FILTER, new GPUImageColorInvertFilter()));

            GPUImageSharpenFilter sharpenFilter = new GPUImageSharpenFilter();
            sharpenFilter.setSharpness(2.0f);
            list.add(new CustomGrid(LogoPremium.FILTER, sharpenFilter));


            GPUImage3x3ConvolutionFilter convolutionFilter = new GPUImage3x3ConvolutionFilter();
            convolutionFilter.setConvolutionKernel(new float[]{-1.0f, 0.0f, 1.0f, -2.0f, 0.0f, 2.0f, -1.0f, 0.0f, 1.0f});
            List<GPUImageFilter> filters = new LinkedList<GPUImageFilter>();
            // The group runs contrast, then directional Sobel edge detection, then grayscale, in
            // list order, and appears as a single grid entry.
            filters.add(new GPUImageContrastFilter());
            filters.add(new GPUImageDirectionalSobelEdgeDetectionFilter());
            filters.add(new GPUImageGrayscaleFilter());
            list.add(new CustomGrid(LogoPremium.FILTER, new GPUImageFilterGroup(filters)));


            // The center is given in normalized coordinates, so 0.5 and 0.5 is the middle of the
            // image.
            PointF centerPoint = new PointF();
            centerPoint.x = 0.5f;
            centerPoint.y = 0.5f;
            // Black vignette whose darkening starts at 0.3 and is full at 0.75 of the distance
            // from the center.
            list.add(new CustomGrid(LogoPremium.FILTER, new GPUImageVignetteFilter(centerPoint, new float[]{0.0f, 0.0f, 0.0f}, 0.3f, 0.75f)));

        } else if (type == LogoPremium.ADD || type == LogoPremium.EDIT) {
            // Each drawable starting with sticker_ counts toward the highest sticker number. A gap
            // in the numbering gives an item whose resource is 0.
            listRaw("sticker_");
            // Counting down from N and reversing once at the end gives sticker_1..sticker_N in
            // ascending order.
            for (int i = resources.size(); i >= 1; i--) {
                int resource = c.getResources().getIdentifier("sticker_" + i, "drawable", c.getPackageName());
                CustomGrid customGrid = new CustomGrid();
                customGrid.resource = resource;
                customGrid.resourceName = "sticker_" + i;
                if (type == LogoPremium.ADD) {
                    customGrid.type = LogoPremium.ADD;

                } else {
                    customGrid.type = LogoPremium.EDIT;

                }
                list.add(customGrid);
            }

        } else if (type == LogoPremium.BLENDER_CHOSE) {
            // Only blender_N drawables that exist become items. Because the loop runs only up to
            // the count of blender_ drawables, a gap in the numbering drops the highest numbers.
            listRaw("blender_");

            for (int i = 1; i <= resources.size(); i++) {
                int resource = c.getResources().getIdentifier("blender_" + i, "drawable", c.getPackageName());
                if (resource > 0) {
                    CustomGrid customGrid = new CustomGrid();
                    customGrid.resource = resource;
                    customGrid.resourceName = "blender_" + i;
                    customGrid.type = LogoPremium.BLENDER_CHOSE;
                    customGrid.redniBroj = i;
                    list.add(customGrid);
                }

            }
            Collections.reverse(list);

        } else if (type == LogoPremium.MIRROR_CHOSE) {
            // Unlike the blender branch, no existence check is done here, so a missing mirror_N
            // gives an item with resource 0.
            listRaw("mirror_");

            for (int i = 1; i <= resources.size(); i++) {
                int resource = c.getResources().getIdentifier("mirror_" + i, "drawable", c.getPackageName());
                CustomGrid customGrid = new CustomGrid();
                customGrid.resource = resource;
                customGrid.resourceName = "mirror_" + i;
                customGrid.type = LogoPremium.MIRROR_CHOSE;
                customGrid.redniBroj = i;
                list.add(customGrid);
            }
            Collections.reverse(list);

        } else if (type == LogoPremium.PIP_CHOSE) {
            listRaw("pip_");

            // Each pip picture has two drawables, pip_N and pip_N_mask, both starting with pip_.
            // Halving the count gives the number of pictures, so 6 pip_ drawables yield
            // pip_1..pip_3.
            for (int i = 1; i <= resources.size() / 2; i++) {
                int resource = c.getResources().getIdentifier("pip_" + (i), "drawable", c.getPackageName());
                CustomGrid customGrid = new CustomGrid();
                customGrid.resource = resource;
                customGrid.resourceName = "pip_" + i;
                customGrid.type = LogoPremium.PIP_CHOSE;
                customGrid.redniBroj = i;
                list.add(customGrid);
            }
            Collections.reverse(list);

        } else if (type == -6) {

            if (isPalette) {
                for (Integer color : generateColors()) {
                    CustomGrid customGrid = new CustomGrid();
                    customGrid.color = color;
                    customGrid.hasColor = true;
                    customGrid.type = LogoPremium.FRAME2;
                    customGrid.resource = LogoPremium.SELECTED_FRAME_RESOURCE;


                    list.add(customGrid);

                }
                Collections.reverse(list);

            } else {
                listRaw("frame_texture_");

                for (int i = 0; i < resources.size(); i++) {
                    CustomGrid customGrid = new CustomGrid();
                    customGrid.resource = resources.get(i);
                    customGrid.hasColor = false;
                    customGrid.type = LogoPremium.FRAME2;


                    list.add(customGrid);

                }

            }
        }
        // Applied to every branch. Branches that already reversed their list end up in build
        // order, and the others end up reversed.
        Collections.reverse(list);
        return list;
    }

    /**
     * Returns the largest power of two that keeps both halved dimensions above the requested size.
     * For a 4000x3000 bitmap and a 500x500 request, half is 2000x1500: 1 and 2 pass the test, and
     * 4 gives 500, which is not greater than 500, so the result is 4 (decode at 1000x750).
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {

        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        // When the bitmap already fits, the result is 1, meaning no downsampling.
        if (height > reqHeight || width > reqWidth) {
            final int halfHeight = height / 2;
            final int halfWidth = width / 2;

            // The loop stops as soon as either halved side would drop to the requested size or
            // below, so the decoded bitmap stays at least as large as requested on both sides.
            while (((halfHeight / inSampleSize) > reqHeight) && ((halfWidth / inSampleSize) > reqWidth)) {
                inSampleSize *= 2;
            }
        }
        return inSampleSize;
    }

    /**
     * The context parameter is not used; the filter comes from the class's no-argument
     * constructor.
     */
    public GPUImageFilter createBlendFilter(Context context, Class<? extends GPUImageTwoInputFilter> filterClass) {
        try {
            // Any failure, such as a missing public no-argument constructor, is printed and turned
            // into a null return.
            return filterClass.newInstance();

        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    Context context;
    /**
     * Shared scratch lists filled by listRaw: resources holds drawable ids and names the matching
     * field names, at the same index.
     */
    public ArrayList<Integer> resources = new ArrayList<Integer>();
    public ArrayList<String> names = new ArrayList<String>();

    /**
     * Collects every drawable whose field name starts with prefix, using reflection on R.drawable.
     * Prefixes match loosely, so "icon_aspect" also takes "icon_aspect_1_1_small";
     * checkSettingsConfiguration filters those out afterwards.
     */
    public void listRaw(String prefix) {

        // getFields returns fields in no guaranteed order, so the lists are not sorted by number.
        // Callers that need numbering look names up by string instead.
        Field[] fields = com.SolleNor.R.drawable.class.getFields();
        // Clearing before replacing also empties any list a caller kept from an earlier listRaw
        // call.
        if (resources != null) {
            resources.clear();
        }
        resources = new ArrayList<Integer>();
        if (names != null) {
            names.clear();
        }
        names = new ArrayList<String>();
        for (Field f : fields) {

            if (f.getName().startsWith(prefix)) {
                String type = fields[0].getGenericType().toString();

                // The id is looked up by name through the context, so context must already be set.
                int resource = context.getResources().getIdentifier(f.getName(), "drawable", context.getPackageName());

                names.add(f.getName());
                resources.add(resource);
            }
        }
    }

    // Builds a report of missing drawables and invalid settings for the enabled features.
    public String checkSettingsConfiguration(Context c) {
        context = c;
        String errors = "";


        // Each feature flag comes from the Constants singleton, which is fetched again for every
        // check.
        if (com.SolleNor.Model_F.Constants.getInstance(context).isBackground()) {
            errors += proveri("icon_bgd");

        }


        if (com.SolleNor.Model_F.Constants.getInstance(context).isText()) {
            errors += proveri("icon_font");
            errors += proveri("icon_text");
            errors += proveri("icon_text_color");
            errors += proveri("icon_text_outline");
            errors += proveri("icon_text_outline_size");
            errors += proveri("text_btn_selected");
            errors += proveri("text_color_tab");
            errors += proveri("text_editor_bg");

        }


        if (com.SolleNor.Model_F.Constants.getInstance(context).isDraw()) {
            errors += proveri("icon_draw");
            errors += proveri("icon_eraser");
            errors += proveri("icon_pick_color");
            // The six eraser strokes match the eraser_stroke_1..6 names that the ERASE panel in
            // getSourcePhotos loads.
            for (int i = 1; i <= 6; i++) {
                errors += proveri("eraser_stroke_" + i);
            }

        }


        if (com.SolleNor.Model_F.Constants.getInstance(context).isPhoto()) {
            errors += proveri("icon_photo");


            if (com.SolleNor.Model_F.Constants.getInstance(context).isFlip()) {

                errors += proveri("icon_flip_x");
                errors += proveri("icon_flip_x_disabled");
                errors += proveri("icon_flip_y");
                errors += proveri("icon_flip_y_disabled");


            }

        }

        if (com.SolleNor.Model_F.Constants.getInstance(context).isDuplicate()) {

            errors += proveri("icon_duplicate");
            errors += proveri("icon_duplicate_disabled");

        }

        if (com.SolleNor.Model_F.Constants.getInstance(context).isStickers()) {

            errors += proveri("icon_sticker");
        }
        if (com.SolleNor.Model_F.Constants.getInstance(context).isFrame()) {
            errors += proveri("icon_frame");
            errors += proveri("no_frame");

            // For each aspect, one frame_default drawable is expected for every default frame
            // icon. With aspects "1:1" and "4:3" and two icons, it needs frame_default_1_1_1,
            // frame_default_1_1_2, frame_default_4_3_1 and frame_default_4_3_2.
            listRaw("icon_frame_default_");
            for (String aspect : com.SolleNor.Model_F.Constants.getInstance(this.context).getAspects()) {
                int count = 0;
                for (int i = 0; i < resources.size(); i++) {
                    count++;
                    // count runs from 1 to the number of icons and is the only value used in the
                    // name; i just drives the loop.
                    if (this.context.getResources().getIdentifier("frame_default_" + aspect.split(":")[0] + "_" + aspect.split(":")[1] + "_" + count, "drawable", this.context.getPackageName()) <= 0) {
                        errors += "frame_default_" + aspect.split(":")[0] + "_" + aspect.split(":")[1] + "_" + count + " \n";
                    }
                }
            }


            listRaw("icon_frame_pattern_");
            // The pop-up buttons and tabs are required only when at least one pattern frame icon
            // exists.
            if (resources.size() > 0) {

                errors += proveri("pop_up_btn_left");
                errors += proveri("pop_up_btn_right");
                errors += proveri("text_color_tab");
                errors += proveri("pattern_tab");
            }


            // resources still holds the icon_frame_pattern_ results here, so the expected count
            // per aspect is the number of pattern icons.
            for (String aspect : com.SolleNor.Model_F.Constants.getInstance(this.context).getAspects()) {
                int count = 0;
                for (int i = 0; i < resources.size(); i++) {
                    count++;
                    if (this.context.getResources().getIdentifier("frame_pattern_" + aspect.split(":")[0] + "_" + aspect.split(":")[1] + "_" + count, "drawable", this.context.getPackageName()) <= 0) {
                        errors += "frame_pattern_" + aspect.split(":")[0] + "_" + aspect.split(":")[1] + "_" + count + " \n";
                    }
                }
            }

        }

        // Counts aspect icons without their _small variants. The count is then compared with the
        // number of configured aspects.
        listRaw("icon_aspect");
        // The loop runs from the end so that remove(i) does not shift the indexes still to be
        // checked.
        for (int i = names.size() - 1; i >= 0; i--) {
            if (names.get(i).contains("_small")) {
                names.remove(i);
            }
        }
        // Extra aspect icons are reported only if collage is off, more than one mode is on, or
        // isMultiDerivats is false.
        if ((names.size() > com.SolleNor.Model_F.Constants.getInstance(this.context).getAspects().size()) && (!com.SolleNor.Model_F.Constants.getInstance(this.context).isCollage() || checkMultiDerivats() || !isMultiDerivats)) {

            errors += "Ne trebaju vam ikonice za aspecte koji nisu ukljuceni kroz XML ili ste u modu koji ima samo jednu velicinu aspekta pa vam i ne trebaju ikonice za aspect \n";
        }
        // Too few icons is not reported when exactly one aspect is configured.
        if (names.size() < com.SolleNor.Model_F.Constants.getInstance(this.context).getAspects().size()) {
            if (com.SolleNor.Model_F.Constants.getInstance(this.context).getAspects().size() != 1) {
                errors += "Nedostaju ikonice za neki aspect  \n";
            }
        }

        if (com.SolleNor.Model_F.Constants.getInstance(this.context).getAspects().size() == 0) {
            errors += "Morate ukljuciti barem jedan aspect !  \n";
        }

        // Colors are stored without the leading #. Color.parseColor throws
        // IllegalArgumentException for a malformed value, and the value is then listed with its #.
        for (String color : com.SolleNor.Model_F.Constants.getInstance(this.context).getColors()) {
            try {
                Color.parseColor("#" + color);

            } catch (Exception e) {
                errors += "#" + color + " \n";
            }
        }

        for (Font f : com.SolleNor.Model_F.Constants.getInstance(this.context).getFonts()) {
            try {
                // A font file is reported whether loading returns null or throws.
                if (Typeface.createFromAsset(c.getAssets(), "fonts/" + f.getFile()) == null) {

                    errors += "fonts/" + f.getFile() + " \n";
                }
            } catch (Exception e) {

                errors += "fonts/" + f.getFile() + " \n";
            }
        }
        if (com.SolleNor.Model_F.Constants.getInstance(this.context).isCollage()) {
            // The mode's start button icon is needed only when some other mode is also enabled.
            if (checkStartIcon("collage")) {
                errors += proveri("collage_btn");
            }

            errors += proveri("collage_thumb_indicator");
            errors += proveri("icon_collage");
            errors += proveri("remove_thumb_picture");


        }

        if (com.SolleNor.Model_F.Constants.getInstance(this.context).isBlender()) {
            if (checkStartIcon("blender")) {
                errors += proveri("blenders_btn");
            }

            errors += proveri("icon_blender_switch");
            errors += proveri("icon_blender_switch_sel");

            errors += proveri("next_btn");
            errors += proveri("previous_btn");
            errors += proveri("icon_edit");

            listRaw("blender_");
            // Integer.valueOf throws NumberFormatException if the numOfBlenders string resource is
            // not a plain integer.
            int requiredBlenders = Integer.valueOf(c.getString(R.string.numOfBlenders));
            // Any drawable starting with blender_ counts toward the requirement, whatever its
            // number.
            if (resources.size() < requiredBlenders) {

                errors += "Nema dovoljno grafike za prikaz dostupnih blendera (prikaz u dialogu) \n \nblender_1, blender_2 ... blender_" + c.getString(R.string.numOfBlenders);
            }

            // The prefix also matches names such as icon_blender_switch, so this check passes
            // whenever any icon_blender drawable exists.
            listRaw("icon_blender");
            if (resources.size() == 0) {
                errors += "Ne postoji grafika za blender (footer u editoru) \n \n" + "icon_blender.png";
            }


        }

        if (com.SolleNor.Model_F.Constants.getInstance(this.context).isMirror()) {
            if (checkStartIcon("mirror")) {
                errors += proveri("mirrors_btn");
            }


            errors += proveri("next_btn");
            errors += proveri("previous_btn");
            errors += proveri("icon_edit");

            listRaw("mirror_");
            int requiredMirrors = Integer.valueOf(c.getString(R.string.numOfMirrors));
            if (resources.size() < requiredMirrors) {

                errors += "Nema dovoljno grafike za prikaz dostupnih mirrora (prikaz u dialogu) \n \nmirror_1, mirror_2 ... mirror_" + c.getString(R.string.numOfMirrors);
            }

            listRaw("icon_mirror");
            if (resources.size() == 0) {
                errors += "Ne postoji grafika za mirror (footer u editoru) \n \n" + "icon_mirror.png";
            }


        }


        if (com.SolleNor.Model_F.Constants.getInstance(this.context).isPip()) {
            errors += proveri("icon_picture_in_picture2");
            errors += proveri("icon_picture_in_picture2_sel");
            errors += proveri("icon_picture_in_picture3");
            errors += proveri("icon_picture_in_picture3_sel");

        }

        // Expects a pip_N and pip_N_mask pair for each picture, using the same half count as the
        // PIP_CHOSE branch.
        if (com.SolleNor.Model_F.Constants.getInstance(this.context).isPip()) {
            listRaw("pip_");
            int pictureCount = resources.size() / 2;

            for (int i = 0; i < pictureCount; i++) {
                errors += proveri("pip_" + (i + 1) + "_mask");
                errors += proveri("pip_" + (i + 1));

            }


            if (checkStartIcon("pip")) {
                errors += proveri("picture_in_picture_btn");
            }
            errors += proveri("picture_in_picture");
        }

        if (com.SolleNor.Model_F.Constants.getInstance(this.context).isFaceSwap()) {

            if (checkStartIcon("faceSwap")) {
                errors += proveri("face_swap_btn");
            }

            errors += proveri("face_select");
            // Either face_swap or face_shuffle is enough; the report line is added only when both
            // are missing.
            if (this.context.getResources().getIdentifier("face_swap", "drawable", this.context.getPackageName()) == 0 && this.context.getResources().getIdentifier("face_shuffle", "drawable", this.context.getPackageName()) == 0) {
                errors += "Nedostaje face_shuffle ili face_swap \n";
            }

            errors += proveri("radial");


        }


        if (com.SolleNor.Model_F.Constants.getInstance(this.context).isSplash()) {
            if (checkStartIcon("splash")) {
                errors += proveri("color_splash_btn");
            }

            errors += proveri("color_splash");


        }

        // The free edit button is required only when free edit is on together with at least one of
        // background eraser, splash, blender, mirror, face swap or pip.
        if (com.SolleNor.Model_F.Constants.getInstance(this.context).isFreeEdit() && (com.SolleNor.Model_F.Constants.getInstance(this.context).isBackgroundEraser() || com.SolleNor.Model_F.Constants.getInstance(this.context).isSplash() || com.SolleNor.Model_F.Constants.getInstance(this.context).isBlender() || com.SolleNor.Model_F.Constants.getInstance(this.context).isMirror() || com.SolleNor.Model_F.Constants.getInstance(this.context).isFaceSwap() || com.SolleNor.Model_F.Constants.getInstance(this.context).isPip())) {
            errors += proveri("free_edit_btn");

        }
        if (com.SolleNor.Model_F.Constants.getInstance(this.context).isBackgroundEraser()) {
            if (checkStartIcon("backgroundEraser")) {
                errors += proveri("bgd_eraser_btn");
            }


            errors += proveri("background_slider_btn");
            errors += proveri("background_slider_empty");
            errors += proveri("background_slider_full");
            errors += proveri("choose_bgd_btn");
            errors += proveri("color_bgd");
            errors += proveri("empty_background");
            errors += proveri("icon_background_eraser");
            errors += proveri("icon_bg_eraser");
            errors += proveri("icon_eraser_back");
            errors += proveri("icon_eraser_back_sel");
            errors += proveri("icon_eraser_front");
            errors += proveri("icon_eraser_front_sel");
            errors += proveri("icon_select_area");
            errors += proveri("icon_select_color");
            errors += proveri("icon_undo_eraser");
            errors += proveri("no_bgd");
            errors += proveri("offset");
            errors += proveri("patterns_bgd");
            errors += proveri("threshold");
            errors += proveri("width");


        }
        return errors;

    }

    /**
     * Returns true when any of the eight modes other than mode is enabled. The caller then
     * requires that mode's start button icon.
     */
    private boolean checkStartIcon(String mode) {
        boolean otherModeEnabled = false;
        // The named mode is skipped, so its own flag never counts. A mode string matching none of
        // the names checks all eight flags.
        if (!mode.equals("blender")) {
            otherModeEnabled = com.SolleNor.Model_F.Constants.getInstance(this.context).isBlender();
        }
        if (!mode.equals("mirror")) {
            otherModeEnabled = otherModeEnabled || com.SolleNor.Model_F.Constants.getInstance(this.context).isMirror();
        }
        if (!mode.equals("collage")) {
            otherModeEnabled = otherModeEnabled || com.SolleNor.Model_F.Constants.getInstance(this.context).isCollage();
        }
        if (!mode.equals("pip")) {
            otherModeEnabled = otherModeEnabled || com.SolleNor.Model_F.Constants.getInstance(this.context).isPip();
        }
        if (!mode.equals("faceSwap")) {
            otherModeEnabled = otherModeEnabled || com.SolleNor.Model_F.Constants.getInstance(this.context).isFaceSwap();
        }
        if (!mode.equals("splash")) {
            otherModeEnabled = otherModeEnabled || com.SolleNor.Model_F.Constants.getInstance(this.context).isSplash();
        }
        if (!mode.equals("freeEdit")) {
            otherModeEnabled = otherModeEnabled || com.SolleNor.Model_F.Constants.getInstance(this.context).isFreeEdit();
        }
        if (!mode.equals("backgroundEraser")) {
            otherModeEnabled = otherModeEnabled || com.SolleNor.Model_F.Constants.getInstance(this.context).isBackgroundEraser();
        }
        return otherModeEnabled;
    }

    /**
     * Counts the eight mode flags and reports whether more than one is on; collage alone, for
     * example, gives false.
     */
    public boolean checkMultiDerivats() {
        int counter = 0;
        if (com.SolleNor.Model_F.Constants.getInstance(this.context).isBlender()) {
            counter++;
        }
        if (com.SolleNor.Model_F.Constants.getInstance(this.context).isBackgroundEraser()) {
            counter++;
        }
        if (com.SolleNor.Model_F.Constants.getInstance(this.context).isFreeEdit()) {
            counter++;
        }
        if (com.SolleNor.Model_F.Constants.getInstance(this.context).isSplash()) {
            counter++;
        }
        if (com.SolleNor.Model_F.Constants.getInstance(this.context).isFaceSwap()) {
            counter++;
        }
        if (com.SolleNor.Model_F.Constants.getInstance(this.context).isMirror()) {
            counter++;
        }
        if (com.SolleNor.Model_F.Constants.getInstance(this.context).isCollage()) {
            counter++;
        }
        if (com.SolleNor.Model_F.Constants.getInstance(this.context).isPip()) {
            counter++;
        }
        if (counter > 1) {
            return true;
        }
        return false;
    }

    /**
     * Returns an empty string when the drawable exists, or one report line naming the missing
     * drawable, ending with a newline.
     */
    public String proveri(String name) {
        // getIdentifier returns 0 for an unknown name, which is the only case treated as missing.
        int resource = this.context.getResources().getIdentifier(name, "drawable", this.context.getPackageName());
        if (resource == 0) {
            return "Nedostaje " + name + " \n";
        }
        return "";
    }

    /**
     * Mobile data is checked first. Wi-Fi is checked only when mobile is absent or not CONNECTED,
     * and either one being CONNECTED gives true.
     */
    public boolean isNetworkOnline() {
        boolean status = false;
        try {
            NetworkInfo netInfo;
            netInfo = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            if (netInfo == null || netInfo.getState() != NetworkInfo.State.CONNECTED) {
                netInfo = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                if (netInfo != null && netInfo.getState() == NetworkInfo.State.CONNECTED) {
                    status = true;
                }
            } else {
                status = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return status;
    }
    /**
     * Two-pass decode: the first pass reads only the bounds, then the bitmap is decoded with the
     * power-of-two sample size from calculateInSampleSize.
     */
    public static Bitmap decodeSampledBitmapFromResource(android.content.res.Resources res, int resId,
                                                         int reqWidth, int reqHeight) {
        final BitmapFactory.Options options = new BitmapFactory.Options();
        // With inJustDecodeBounds set, decodeResource fills only outWidth and outHeight and does
        // not allocate pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(res, resId, options);
        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
        // Must be reset, or the second decode would again return no bitmap.
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeResource(res, resId, options);
    }

    /**
     * Builds a 222-color HSV palette. It starts with 6 grays, then gives each of 36 hues (10
     * degrees apart) 4 tints at full brightness and 2 shades at full saturation.
     */
    public ArrayList<Integer> generateColors() {
        colors = new ArrayList<Integer>();
        float saturationLevels = 4f;
        float saturationStep = 1f / saturationLevels;

        float hueLevels = 36;
        float hueStep;

        hueStep = 360 / hueLevels;
        float[] hueColorSat = new float[3];
        // Six grays with brightness (5 - i) / 5: 1.0, 0.8, 0.6, 0.4, 0.2 and 0.0, which runs from
        // white to black.
        for (int i = 0; i < saturationLevels + 2; i++) {
            hueColorSat[0] = 0;
            hueColorSat[1] = 0;
            hueColorSat[2] = (saturationLevels + 1 - i) / (saturationLevels + 1);
            colors.add(Color.HSVToColor(hueColorSat));
        }
        // hueStep is 360 / 36 = 10, so the hues are 0, 10, ... 350 degrees.
        for (double hueStepIndex = 0; hueStepIndex < 360; hueStepIndex += hueStep) {
            // Saturation goes 0.25, 0.5, 0.75 and 1.0. The step 0.25 is exact in binary, so 1.0 is
            // reached and the loop gives four colors.
            for (double satStepIndex = saturationStep; satStepIndex <= 1; satStepIndex += saturationStep) {
                hueColorSat[0] = (float) hueStepIndex;
                hueColorSat[1] = (float) satStepIndex;
                hueColorSat[2] = 1f;

                colors.add(Color.HSVToColor(hueColorSat));
                if (colors.size() == 42) {
                    Log.e("", "");

                }
            }

            // Brightness goes 0.75, then 0.5, at full saturation. The loop stops before 0.25, so
            // it gives two darker shades per hue.
            for (double brightStepIndex = 1 - saturationStep; brightStepIndex >= 2 * saturationStep; brightStepIndex -= saturationStep) {
                hueColorSat[0] = (float) hueStepIndex;
                hueColorSat[1] = 1f;
                hueColorSat[2] = (float) brightStepIndex;

                colors.add(Color.HSVToColor(hueColorSat));
                if (colors.size() == 42) {
                    Log.e("", "");

                }
            }

        }
        return colors;

    }


    /**
     * Renders one thumbnail per item. The branch is chosen by type for FRAME2 and -6, and
     * otherwise by the first item's type; any other case returns an empty list.
     */
    public ArrayList<Bitmap> populateBitmapArrayByTypeForAdapter(ArrayList<CustomGrid> items, int type, GPUImage gpuImage) {
        ArrayList<Bitmap> itemBitmaps = new ArrayList<Bitmap>();
        Bitmap tmp = null;
        Bitmap mask = null;
        if (type == LogoPremium.FRAME2 || type == -6) {
            CustomGrid item;
            for (Iterator<CustomGrid> iterator = items.iterator(); iterator.hasNext(); ) {
                item = iterator.next();
                // thumb_mask is decoded again for each item and sets the size of that item's
                // thumbnail.
                mask = BitmapFactory.decodeResource(context.getResources(), context.getResources().getIdentifier("thumb_mask", "drawable", context.getPackageName()));
                // The mask is drawn first. The SRC_IN paint below then keeps the swatch only where
                // the mask has alpha, so the swatch takes the mask's shape.
                Bitmap result = Bitmap.createBitmap(mask.getWidth(), mask.getHeight(), Bitmap.Config.ARGB_4444);
                Canvas canvas = new Canvas(result);
                Paint paint = new Paint();
                paint.setAntiAlias(true);
                paint.setFilterBitmap(true);
                paint.setDither(false);
                canvas.drawBitmap(mask, new Matrix(), paint);
                Matrix matrix = new Matrix();
                Bitmap swatch;
                // Color items are filled as a 120x120 square. Texture items are decoded and scaled
                // to the same 120x120 before being stretched to the mask.
                if (item.hasColor) {
                    swatch = Bitmap.createBitmap(120, 120, Bitmap.Config.ARGB_8888);
                    swatch.eraseColor(item.color);
                } else {
                    swatch = BitmapFactory.decodeResource(context.getResources(), item.resource);
                    swatch = Bitmap.createScaledBitmap(swatch, 120, 120, false);
                }

                // Stretches the 120x120 swatch to the mask size without keeping its aspect ratio;
                // a 240x180 mask gives scales of 2.0 and 1.5.
                float widthScale = (float) mask.getWidth() / swatch.getWidth();
                float heightScale = (float) mask.getHeight() / swatch.getHeight();
                matrix.postScale(widthScale, heightScale);


                paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
                canvas.drawBitmap(swatch, matrix, paint);
                itemBitmaps.add(result);
                // Only the swatch is recycled; the rendered result is kept in the returned list.
                swatch.recycle();

            }

        } else if (items.size() > 0) {

            // Frame thumbnails are the frame drawables themselves, with no mask.
            if (items.get(0).type == LogoPremium.FRAME) {
                for (Iterator<CustomGrid> iterator = items.iterator(); iterator.hasNext(); ) {
                    CustomGrid item = iterator.next();
                    // The previous decode is recycled before the next one because only its copy
                    // goes into the list. The last decode is recycled after the loop.
                    if (tmp != null) {
                        tmp.recycle();
                    }
                    tmp = BitmapFactory.decodeResource(context.getResources(), item.resource);
                    itemBitmaps.add(tmp.copy(tmp.getConfig(), true));

                }

            } else if (items.get(0).type == LogoPremium.FILTER) {
                for (Iterator<CustomGrid> iterator = items.iterator(); iterator.hasNext(); ) {
                    CustomGrid item = iterator.next();
                    // Each filter is applied to the image already loaded in gpuImage, so the
                    // caller must set that image before this call.
                    gpuImage.setFilter((GPUImageFilter) item.objectValue);
                    tmp = gpuImage.getBitmapWithFilterApplied();
                    mask = BitmapFactory.decodeResource(context.getResources(), context.getResources().getIdentifier("thumb_mask", "drawable", context.getPackageName()));
                    Bitmap result = Bitmap.createBitmap(mask.getWidth(), mask.getHeight(), Bitmap.Config.ARGB_4444);
                    Canvas canvas = new Canvas(result);
                    Paint paint = new Paint();
                    paint.setAntiAlias(true);
                    paint.setFilterBitmap(true);
                    paint.setDither(false);
                    canvas.drawBitmap(mask, new Matrix(), paint);
                    Matrix matrix = new Matrix();
                    canvas.drawBitmap(mask, matrix, new Paint(Paint.DITHER_FLAG));
                    // Both scales divide by the longer side, so the filtered image fits inside the
                    // mask with its proportions kept.
                    float widthScale = (float) mask.getWidth() / Math.max(tmp.getWidth(), tmp.getHeight());
                    float heightScale = (float) mask.getHeight() / Math.max(tmp.getWidth(), tmp.getHeight());
                    matrix.postScale(widthScale, heightScale);
                    // Centers the image along its shorter side. With a 200x200 mask and a 400x300
                    // image the scale is 0.5, x stays 0 and y is 100 - 150 * 0.5 = 25, so the
                    // 200x150 image sits 25 pixels down.
                    matrix.postTranslate(tmp.getWidth() > tmp.getHeight() ? 0 : (mask.getWidth() / 2 - tmp.getWidth() / 2 * widthScale), tmp.getWidth() < tmp.getHeight() ? 0 : (mask.getHeight() / 2 - tmp.getHeight() / 2 * heightScale));
                    paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
                    canvas.drawBitmap(tmp, matrix, paint);
                    itemBitmaps.add(result);



                }
                // The image is released from gpuImage once all thumbnails are made, so a later
                // filter run needs a new image.
                gpuImage.deleteImage();

            }
        }
        // Frees the last decoded frame or filter output and the last mask; the returned thumbnails
        // are separate bitmaps.
        if (tmp != null) {
            tmp.recycle();
        }
        if (mask != null) {
            mask.recycle();
        }

        return itemBitmaps;
    }
}
