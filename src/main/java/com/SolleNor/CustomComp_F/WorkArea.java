/*
 * Shows a stack of movable bitmaps (photos, a frame, stickers, text and a cursor) with a freehand
 * drawing layer over them, and routes touches either to stroke drawing or to a
 * MultiTouchController that drags, scales and rotates the images. Images come from the background
 * InitTask or from the addImage variants. Each Img.load places its image through setPos, and
 * onDraw paints the layers in a fixed type order. The static lastX, lastY, lastScaleX, lastScaleY
 * and lastAngle hold the last accepted placement: setPos writes them on success and restores from
 * them on rejection, and load reads them when lookAtLastValues is set. Strokes are built by
 * touch_start, touch_move and touch_up into the bitmap that onSizeChanged creates, and are kept in
 * parallel path and paint lists so undo and redo can rebuild that bitmap.
 */
package com.SolleNor.CustomComp_F;

import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.Pair;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import com.SolleNor.Help_F.ExifUtil;
import com.SolleNor.Help_F.Frame;
import com.SolleNor.Help_F.ImageHelper;
import com.SolleNor.Help_F.MultiTouchController;
import com.SolleNor.Help_F.appHelpers.LogoPremium;
import com.SolleNor.Help_F.textHelp.TextOptions;
import com.SolleNor.Model_F.Constants;
import com.SolleNor.MyEditActivity;
import com.SolleNor.R;

import java.util.ArrayList;
import java.util.Arrays;

public class WorkArea extends View implements MultiTouchController.MultiTouchObjectCanvas<WorkArea.Img>{
	/**
	 * Codes stored in Img.resourceType. onDraw draws one type per pass, and the touch lookups
	 * search by type. The value 5 that InitTask gives images in blender mode matches none of these
	 * codes.
	 */
	public static final int TYPE_STICKER=0;
	public static final int TYPE_PHOTO=1;
	public static final int TYPE_TEXT=2;
	public static final int TYPE_FRAME=3;
	public static final int TYPE_CURSOR=4;
	/**
	 * Static, so shared by every WorkArea and every Img: the last placement that setPos accepted
	 * or that a selection recorded.
	 */
	public static float lastX=0;
	public static float lastY=0;
	public static float lastScaleX=1;
	public static float lastScaleY=1;
	public static float lastAngle=0;
	/**
	 * One-shot flag: the next Img.load places its image at the last* values and then clears the
	 * flag.
	 */
	public static boolean lookAtLastValues=false;
	public static boolean firstCanvasInit = true;
	public static boolean isImageSelected=false;
	public static int penultimateImagePosition=-1;
    /**
     * Set only during InitTask's grid layout. While it is true, Img.load fits each image to a grid
     * cell, setPos skips its scale limits, and addImage(String) does not count photos.
     */
    public static boolean firstInit=false;
    public float centerContainerHeight;
    public float centerContainerWidth;
    /**
     * Static. While it is set, touches become strokes, getDraggableObjectAtPoint returns null and
     * selectObject does nothing.
     */
    public static boolean DRAW_MODE=false;
	/**
	 * bitmapPaint is created only in InitTask when it is given paths. bitmap is the offscreen
	 * drawing layer that mCanvas draws into, path is the stroke in progress and paint is the
	 * current brush.
	 */
	public Paint bitmapPaint;
	private Bitmap  bitmap;
	public Canvas  mCanvas;
	public Path  path;
	public Paint  paint;

    public float mX, mY;
    /**
     * Minimum movement in pixels along x or y before a drawing stroke gets a new segment. The
     * eraser uses 2 instead.
     */
    private static final float TOUCH_TOLERANCE =8;
	/**
	 * List order is the stacking order within each type: later entries draw over earlier ones.
	 * Selecting an image moves it to the end.
	 */
	public ArrayList<Img> images = new ArrayList<>();
    public int currentImageId=-1;
	/**
	 * Incremented before each new Img, so IDs handed out by this view start at 1.
	 */
	int nextImageID=0;
	private MultiTouchController<Img> multiTouchController = new MultiTouchController<>(this);
	private MultiTouchController.PointInfo currTouchPoint = new MultiTouchController.PointInfo();
	/**
	 * UIMode is read as bit flags. trackballClicked cycles it 1, 2, 0: bit 1 allows rotation, bit
	 * 2 allows separate X and Y scaling, and 0 allows neither.
	 */
	private static final int UI_MODE_ROTATE = 1;
	private static final int UI_MODE_ANISOTROPIC_SCALE = 2;
    /**
     * Static. setPos rejects a move that puts an image wholly within this many pixels of the
     * container edge or beyond it. setScale overwrites the value from the screen width.
     */
    private static float SCREEN_MARGIN=100;
	private int UIMode = UI_MODE_ROTATE;
	private Paint linePaintTouchPointCircle = new Paint();
	MyEditActivity myEditActivity;
	public boolean eraser;
	float scale=0;
	/**
	 * paths and paints are parallel: paints.get(i) is the brush for paths.get(i). The undone lists
	 * mirror them as the redo stack.
	 */
	public ArrayList<Path> paths;
	public ArrayList<Paint> paints;
	public ArrayList<Path> undonePaths;
	public ArrayList<Paint> undonePaints;
	/**
	 * Set by touch_up and cleared by touch_start. While it is true, each onDraw paints the last
	 * stored path onto the bitmap again.
	 */
	public boolean touchUp;
	/**
	 * Size taken from the current Frame. setPos uses it for frame bounds when it is non-zero.
	 */
	public int realWidth=0;
	public int realHeight=0;
    Bitmap bmpForText;
    static float cellWidth;
    static float cellHeight;
	/**
	 * The current frame image. It is also an entry in images.
	 */
	public Img  frame;
    /**
     * One-shot flag set by undo and redo so the next onDraw replays every stored path onto the
     * fresh bitmap.
     */
    boolean drawAll=false;
	public static boolean isFirstText=true;
	public void setMyEditActivity(MyEditActivity myEditActivity){
		this.myEditActivity=myEditActivity;
	}
	Context context;
	/**
	 * Delegates through the two-argument constructor to the three-argument one. Each level of that
	 * chain creates the lists again, and the ones created here are the ones kept, all empty.
	 */
	public WorkArea(Context context) {
		this(context,null);
		this.context=context;
		frame=null;
		paths = new ArrayList<>();
		undonePaths = new ArrayList<>();
		paints = new ArrayList<>();
		undonePaints = new ArrayList<>();
	}
    public static interface OnSelectInterface {
        void onSelectImage(int imageId);
    }
    OnSelectInterface listener;
    public void setListener(OnSelectInterface listener) {
        this.listener = listener;
    }
	/**
	 * Derives the image decode factor from screen density and the diagonal size in inches, and
	 * sets SCREEN_MARGIN from the screen width.
	 */
	public void setScale(){
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		int widthPixels = metrics.widthPixels;
		int heightPixels = metrics.heightPixels;

		int densityDpi = metrics.densityDpi;
		float density = metrics.density;

		// Example: 1080x1920 at 480 dpi gives a diagonal of about 2203 px, or 4.59 inches, so
		// scale stays at the density. 1600x2560 at 320 dpi gives 9.43 inches, so density 2 becomes
		// 4.
		double diagonalPixels = Math.sqrt(widthPixels * widthPixels + heightPixels * heightPixels);
		double diagonalInches = diagonalPixels / densityDpi;
		 scale = density;
		 if (diagonalInches > 9) {
			 scale = scale * 2;
		 } else if (diagonalInches > 6) {
			 scale = (float) (scale * 1.5);
		 }
		// Integer arithmetic: a width of 1080 gives 108 - 10 = 98 px.
		SCREEN_MARGIN=metrics.widthPixels/10-10;

	}
	public WorkArea(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
		this.context=context;
		setScale();
		frame=null;
		path=new Path();
		paint=new Paint();
		paths = new ArrayList<>();
		undonePaths = new ArrayList<>();
		paints = new ArrayList<>();
		undonePaints = new ArrayList<>();
	}

	/**
	 * Unloads every image, recycles the drawing bitmap, empties all lists and then sets images to
	 * null. Afterwards onDraw, onTouchEvent, unloadImages and the other methods that test images
	 * for null still run, while those that index images directly throw NullPointerException.
	 */
	public void clearWorkArea(){
		unloadImages();
		if(bitmap!=null)
			bitmap.recycle();
		bitmap=null;
		if(path!=null)
		paths.clear();
		if(paints!=null)
		paints.clear();
		if(undonePaths!=null)
		undonePaths.clear();
		if(undonePaints!=null)
		undonePaints.clear();
		if(images!=null)
		images.clear();
		images=null;
	}
    public WorkArea(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
		this.context=context;
		setScale();
		frame=null;
		path=new Path();
		paint=new Paint();
		paths = new ArrayList<>();
		undonePaths = new ArrayList<>();
		paints = new ArrayList<>();
		undonePaints = new ArrayList<>();
    }


    public void setCenterContainerWidth(float centerContainerWidth) {
        this.centerContainerWidth = centerContainerWidth;
    }

    public void setCenterContainerHeight(float centerContainerHeight) {
        this.centerContainerHeight = centerContainerHeight;
    }

    /**
     * rez is read as {columns, rows} for the grid. The task runs on the thread pool executor on
     * API 11 and above, otherwise with plain execute. The result is shown only when onPostExecute
     * runs on the UI thread.
     */
    public void init(ArrayList<String> imagesPath, int[] rez) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            new InitTask(imagesPath, rez).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Boolean[])null);
        } else {
            new InitTask(imagesPath, rez).execute((Boolean[])null);
        }
    }
	public void loadImages(int [] rez){


	}
	/**
	 * Background loader for the editor's starting photos. It creates an Img for each path, lays
	 * the images out in a grid when rez is given, and then selects the top photo on the UI thread.
	 */
	public class InitTask extends AsyncTask<Boolean, Void, Boolean> {

		ArrayList<String> imagesPath;
        int[] rez;

        public InitTask(ArrayList<String> imagesPath, int[] rez) {
            super();
            this.imagesPath = imagesPath;

            this.rez=rez;
        }
		/**
		 * Returns true in every case. All work happens through the images list and the static
		 * layout fields.
		 */
		@Override
		protected Boolean doInBackground(Boolean... params) {
			Resources res = context.getResources();
              if(imagesPath!=null){
                  // IDs for this batch start one above the current counter, and each image in the
                  // loop takes the next one.
                  nextImageID++;
                 if(rez!=null)
                     firstInit=true;
                  for(int i=0;i<imagesPath.size();i++){
                      // In blender mode the last path gets no Img, and the rest get type 5 instead
                      // of TYPE_PHOTO.
                      if(Constants.getInstance(context).isBlender()){
                          if(i<imagesPath.size()-1)
                            images.add(new Img(nextImageID,imagesPath.get(i), -1, res,5,imagesPath.get(i)));
                      }else {
                          images.add(new Img(nextImageID,imagesPath.get(i), -1, res,TYPE_PHOTO,imagesPath.get(i)));
                      }
                      nextImageID++;
                  }

                  paint=new Paint();
                  path=new Path();
                  bitmapPaint = new Paint(Paint.DITHER_FLAG);
              }
			int numOfImages=  images.size();
			ArrayList<Pair<Integer,Integer>> coordinates = new ArrayList<>();
			if(firstInit&&rez!=null){
				// Example: a 1000x800 container with rez {2,2} gives 500x400 cells. A count of 0
				// makes a single cell that spans that whole side.
				cellWidth = rez[0]>0? centerContainerWidth/rez[0] : centerContainerWidth;
				cellHeight = rez[1]>0?centerContainerHeight/rez[1] : centerContainerHeight;
				// Columns form the outer loop, so the cell centers run down each column first:
				// (250,200), (250,600), (750,200), (750,600).
				for(int i =0;i<(rez[0]>0?rez[0]:1);i++){
					for(int j =0;j<(rez[1]>0?rez[1]:1);j++){
						coordinates.add(new Pair<>((int)((cellWidth/2 + i*cellWidth)),(int)(cellHeight/2 + j*cellHeight)));
					}

				}
				lookAtLastValues=true;

                // Only as many images as there are cells are loaded, each placed at its cell center
                // through lastX/lastY. Outside free-edit mode, nothing is loaded on this branch.
                if(Constants.getInstance(context).isFreeEdit()){
					for(int i =0; i<numOfImages;i++){
						if(coordinates.size()>i){
							// The flag is set again for each image because the load before it
							// cleared it.
							lookAtLastValues = true;
							lastX =coordinates.get(i).first;
							lastY = coordinates.get(i).second;
							images.get(i).load(res);
						}
					}

				}
			}
			else{

				// Without a grid, each load uses the last* values when lookAtLastValues is set and
				// otherwise centers the image in the container.
				for(int i =0; i<numOfImages;i++){
					images.get(i).load(res);
	            }
            }

			// Cleared after all loads, so later setPos calls apply the scale limits again.
			firstInit=false;
			return true;
		}



		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		/**
		 * Runs on the UI thread. setMyEditActivity must have been called before this point,
		 * because the progress bar is reached through it.
		 */
		@Override
		protected void onPostExecute(Boolean success) {
			if(images.size()>0)
				selectLastImageByType(TYPE_PHOTO);
			invalidate();
			myEditActivity.progressBar.setVisibility(GONE);
			myEditActivity.progressBar.clearAnimation();

			
		}

		@Override
		protected void onCancelled() {

		}
	}

    public int getNumOfImages(){
        return images.size();
    }
    public boolean noImages(){
        return images.size()==0;
    }
    public Img getImage(int position){
        return images.get(position);
    }
    /**
     * Returns the replaced image without unloading it, so its bitmaps stay with the caller.
     */
    public Img changeImageAt(int position,Img img){
        Img oldImage = images.get(position);
        images.set(position,img);
        return oldImage;
    }
    /**
     * Recycles each image's bitmaps but keeps the entries in the list. Their draw then finds a
     * null drawable and only logs.
     */
    public void unloadImages(){
        if(images != null) {
            int numOfImages = images.size();
            for (int i = 0; i < numOfImages; i++) {
                Img img = images.get(i);
                img.unload();
            }
        }
    }

	/**
	 * Draws in layers: photos, then the frame, stickers, text, the topmost cursor only, and
	 * finally the drawing bitmap over all of them. Within each layer, list order decides which
	 * image covers which.
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		 super.onDraw(canvas);
        int numOfImages=(images!=null)?images.size():0;
        if(images!=null) {
            for (int i = 0; i < numOfImages; i++) {
                if (images.get(i).resourceType == TYPE_PHOTO) {
                    images.get(i).draw(canvas);
                }
            }
            if(frame!=null)
            frame.draw(canvas);


            // While saving, each sticker and text bitmap is first restored from nativeBitmap, so a
            // red selection border is not drawn into the output.
            if(MyEditActivity.SAVE)
                resetStickerStroke();
            for (int i = 0; i < numOfImages; i++) {
                if (images.get(i).resourceType == TYPE_STICKER) {
                    images.get(i).draw(canvas);
                }
            }
            for (int i = 0; i < numOfImages; i++) {
                if (images.get(i).resourceType == TYPE_TEXT) {
                    images.get(i).draw(canvas);
                }
            }
            // Searches from the end and stops at the first match, so only the last cursor in the
            // list is drawn.
            for (int i = numOfImages-1; i >= 0; i--) {
                if (images.get(i).resourceType == TYPE_CURSOR) {
                    images.get(i).draw(canvas);
                    break;
                }
            }
        }
		// After undo or redo the bitmap is a new blank one. Every stored path is drawn into it
		// with its own paint, and only then is it shown. The stroke in progress is not drawn in
		// this frame.
		if (drawAll) {
			for (int i = 0; i < paths.size(); i++) {
				mCanvas.drawPath(paths.get(i), paints.get(i));
			}
			canvas.drawBitmap(bitmap, 0, 0, bitmapPaint);
			drawAll = false;
		} else {
			// touchUp stays true until the next touch_start, so each redraw until then paints the
			// last stored path onto the bitmap again.
			if (touchUp) {
				if (paths.size() > 0)
					mCanvas.drawPath(paths.get(paths.size() - 1), paints.get(paints.size() - 1));
			}
			if (bitmap != null)
				canvas.drawBitmap(bitmap, 0, 0, bitmapPaint);
			// The eraser's live path is not shown, because touch_start and touch_move already
			// cleared its pixels directly in mCanvas.
			if (!eraser)
				canvas.drawPath(path, paint);

		}
		
	}

	/**
	 * Replaces the shown bitmap with a fresh copy of nativeBitmap for each sticker and text image
	 * that has one, which removes a border drawn by drawSelectObj. Path-loaded images have no
	 * nativeBitmap and are left as they are.
	 */
	private void resetStickerStroke(){
		int numOfImages=images.size();
		for (int i =0; i<numOfImages;i++){
			if((images.get(i).resourceType==TYPE_STICKER||images.get(i).resourceType==TYPE_TEXT)&&images.get(i).nativeBitmap!=null){
				Bitmap b = images.get(i).nativeBitmap;
				images.get(i).b = Bitmap.createBitmap(b);
				images.get(i).drawable = new BitmapDrawable(getResources(), images.get(i).b);
			}
		}
	}

	/**
	 * Cycles UIMode 1 → 2 → 0 → 1. See getPositionAndScale for how each value limits gestures.
	 */
	public void trackballClicked() {
		UIMode = (UIMode + 1) % 3;
		invalidate();
	}

	
	//////////////Drawing////////////////////////
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// In draw mode, the first pointer's coordinates drive the stroke methods, and the event
		// still goes to the multitouch controller, whose object lookup returns null while
		// DRAW_MODE is set.
		float x = event.getX();
		float y = event.getY();
		//for scribbling
		 if(DRAW_MODE){
               float x1 = event.getX(0);
               float y1 = event.getY(0);
               switch (event.getAction()) {
                   case MotionEvent.ACTION_DOWN:
                       touch_start(x1, y1);
                       invalidate();
                       break;
                   case MotionEvent.ACTION_MOVE:
                       touch_move(x1, y1);
                       invalidate();
                       break;
                   case MotionEvent.ACTION_UP:
                       touch_up();
                       invalidate();
                       break;
               }
			 return multiTouchController.onTouchEvent(event);
           }else {
			// An ACTION_DOWN that lands on any non-frame image, checked from the top down, goes
			// straight to the controller. This skips the mode checks below, so images stay movable
			// in those modes.
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				if (images != null) {
					for (int i = images.size() - 1; i >= 0; i--) {
						Img img = images.get(i);
						if (img.resourceType != TYPE_FRAME) {
							if (img.containsPoint(x, y)) {
								return multiTouchController.onTouchEvent(event);
							}
						}
					}
				}
			}
			// With no image hit, these editor modes return false. Returning false on ACTION_DOWN
			// tells Android that this view does not want the rest of the gesture.
			if((Constants.getInstance(context).isBlender()&&MyEditActivity.currentMainType == LogoPremium.BLENDER)
				 ||(Constants.getInstance(context).isMirror()&&MyEditActivity.currentMainType==LogoPremium.MIRROR)
                ||(Constants.getInstance(context).isPip()&&MyEditActivity.currentMainType==LogoPremium.PIP&&
                    (MyEditActivity.WHAT_IS_SELECTED==LogoPremium.PIP_PIP||
                        MyEditActivity.WHAT_IS_SELECTED==LogoPremium.PIP_BACKGROUND))
                 ||(Constants.getInstance(context).isSplash()&&MyEditActivity.currentMainType==LogoPremium.SPLASH) ){
                 return false;
             }else if (Constants.getInstance(context).isCollage() && MyEditActivity.currentMainType == LogoPremium.PHOTO) {
                 return false;
             }else if (Constants.getInstance(context).isBackgroundEraser() && MyEditActivity.currentMainType == LogoPremium.PHOTO) {
                return false;
            }
			return multiTouchController.onTouchEvent(event);
		}
	}

    /**
     * Starting a stroke empties the redo lists, because a new stroke replaces that history. The
     * undo and redo button icons are updated to match.
     */
    private void touch_start(float x, float y) {
        myEditActivity.getImageViewByNumber(Constants.drawResIDs.size(),false).setImageResource(getResources().getIdentifier("icon_trash", "drawable", myEditActivity.getPackageName()));
        touchUp=false;
		undonePaths.clear();
		undonePaints.clear();
		myEditActivity.toolOption4.setImageResource(context.getResources().getIdentifier("icon_undo_button", "drawable", context.getPackageName()));
		myEditActivity.toolOption5.setImageResource(context.getResources().getIdentifier("icon_redo_button_disabled", "drawable", context.getPackageName()));

        path.reset();
        path.moveTo(x, y);
		// The tiny quad to (x+1, y+1) gives the path length, so a tap with no movement still
		// leaves a dot.
		path.quadTo(x, y, x+1, y+1);
		// The eraser clears a filled circle of the eraser width right away, then returns the paint
		// to STROKE for the moves that follow.
		if(eraser){
			paint.setStyle(Paint.Style.FILL);
			if(mCanvas!=null)
				mCanvas.drawCircle(x,y,LogoPremium.CURRENT_ERASE_STROKE/2.0f, paint);
			paint.setStyle(Paint.Style.STROKE);
		}
        mX = x;
        mY = y;
    }
	
	/**
	 * Adds a smoothed segment once the finger moves far enough: 2 px for the eraser,
	 * TOUCH_TOLERANCE for drawing. Example: from (0,0) to (10,0) the curve uses control point
	 * (0,0) and ends at the midpoint (5,0), and the anchor moves to (10,0).
	 */
	private void touch_move(float x, float y) {
	    float dx = Math.abs(x - mX);
	    float dy = Math.abs(y - mY);
	    if(eraser){
            if (dx >=2 || dy >= 2) {
				if(mCanvas!=null)
					mCanvas.drawLine(mX, mY, x, y, paint);
				path.quadTo(mX, mY, (x + mX) / 2, (y + mY) / 2);
                mX = x;
		 	       mY = y;

		 	    }
		}else {
            if (dx >=TOUCH_TOLERANCE || dy >= TOUCH_TOLERANCE) {
				path.quadTo(mX, mY, (x + mX) / 2, (y + mY) / 2);
                mX = x;
	  	        mY = y;

            }
		}
	}

    /**
     * Closes the stroke at the last anchor and draws it into the bitmap. It then stores the path
     * with a separate Paint copied from the current brush settings, so later brush changes do not
     * alter stored strokes. A new Path is started so the stored one is never reset.
     */
    private void touch_up() {
    	try{
	    	touchUp=true;
	        path.lineTo(mX, mY);
            // commit the path to our offscreen
	        mCanvas.drawPath(path, paint);
			paths.add(path);
			Paint pnt = new Paint();
			pnt.setStyle(paint.getStyle());
			pnt.setAntiAlias(true);
			pnt.setDither(true);
			pnt.setStrokeJoin(Paint.Join.ROUND);
			pnt.setStrokeCap(Paint.Cap.ROUND);
			pnt.setXfermode(paint.getXfermode());
			pnt.setAlpha(paint.getAlpha());
			pnt.setColor(paint.getColor());
			pnt.setStrokeWidth(paint.getStrokeWidth());
			paints.add(pnt);
	        // If mCanvas is still null, the drawPath call above throws before anything is stored,
	        // and the catch leaves both lists unchanged.
	        path = new Path();
	        if(eraser)
	        	setErase();
	        else setDraw();
    	}catch(NullPointerException ex){
    		
    	}
    }
	/**
	 * Moves the last undone path and its paint back onto the stored lists. It then swaps in a
	 * blank bitmap of the same size and sets drawAll, so onDraw replays every stroke. The bitmap
	 * must already exist, which onSizeChanged provides.
	 */
	public void onClickRedo(){
		if (!eraser)
			setDraw();
		else
			setErase();
		if(undonePaths.size()>0) {
			bitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
			mCanvas = new Canvas(bitmap);
			paths.add(undonePaths.remove(undonePaths.size() - 1));
			paints.add(undonePaints.remove(undonePaints.size() - 1));
			if (undonePaths.size() == 0)
				myEditActivity.toolOption5.setImageResource(context.getResources().getIdentifier("icon_redo_button_disabled", "drawable", context.getPackageName()));
			myEditActivity.toolOption4.setImageResource(context.getResources().getIdentifier("icon_undo_button", "drawable", context.getPackageName()));
			drawAll = true;
			invalidate();

        }
	}
	/**
	 * Example: with stored strokes [A, B, C], undo leaves [A, B] and pushes C onto the redo stack,
	 * and a redo restores [A, B, C]. The bitmap is rebuilt by the drawAll replay in onDraw.
	 */
	public void onClickUndo(){
		if(paths.size()>0){

			bitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
			mCanvas = new Canvas(bitmap);
			undonePaths.add(paths.remove(paths.size()-1));
			undonePaints.add(paints.remove(paints.size()-1));
			if(paths.size()==0)
				myEditActivity.toolOption4.setImageResource(context.getResources().getIdentifier("icon_undo_button_disabled", "drawable", context.getPackageName()));
			myEditActivity.toolOption5.setImageResource(context.getResources().getIdentifier("icon_redo_button", "drawable", context.getPackageName()));
			drawAll=true;
			invalidate();
		}
		if(!eraser)
			setDraw();
		else setErase();
	}
	/**
	 * Each work area makes its drawing bitmap on its first size change (the static
	 * firstCanvasInit would leave it to the first instance, which is EraserArea in the editor).
	 * Later size changes keep the old bitmap and its size.
	 */
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
		if (bitmap == null) {
			bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
			mCanvas = new Canvas(bitmap);
			firstCanvasInit = false;
	    }
	}
	
	
    /**
     * Builds a new Paint from the current brush color and width. The null xfermode makes strokes
     * paint normally over the bitmap.
     */
    public void setDraw(){
      	DRAW_MODE = true;
      	eraser=false;
      	paint = new Paint();
      	paint.setAntiAlias(true);
      	paint.setDither(true);
      	paint.setColor(LogoPremium.CURRENT_DRAW_COLOR);
      	paint.setStyle(Paint.Style.STROKE);
      	paint.setStrokeJoin(Paint.Join.ROUND);
      	paint.setStrokeCap(Paint.Cap.ROUND);
      	paint.setStrokeWidth(LogoPremium.CURRENT_BRUSH_STROKE);
      	paint.setXfermode(null);

      }
    /**
     * Changes the current Paint in place. The CLEAR mode sets the pixels it covers to transparent,
     * so the images drawn under the drawing bitmap show through.
     */
    public  void setErase(){
    	DRAW_MODE = true;
    	eraser=true;
    	paint.setXfermode(null);
    	paint.setAlpha(0);
		paint.setColor(Color.TRANSPARENT);
	      	paint.setStrokeWidth(LogoPremium.CURRENT_ERASE_STROKE);
    	paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
      }
    

    
	/**
	 * Picks the touched object in priority order: text, then stickers, then any type other than
	 * sticker and frame, each searched from the top down. A text hit is moved to the top and its
	 * text is copied into the hidden edit field with the cursor at the end.
	 */
	public Img getDraggableObjectAtPoint(MultiTouchController.PointInfo touchPoint) {
		int numOfImages = images.size();
		if(!DRAW_MODE){
			float x = touchPoint.getX(), y = touchPoint.getY();
			for (int i = numOfImages - 1; i >= 0; i--) {
				 if(images.get(i).resourceType == TYPE_TEXT){
					Img im = images.get(i);
                     if(im.containsPoint(x, y)){
						 images.remove(im);
						 images.add(im);
                         MyEditActivity.startFromEditText = true;
						 myEditActivity.hidenEdit.setText(((TextOptions) im.characteristic).text);
						 myEditActivity.hidenEdit.setSelection(myEditActivity.hidenEdit.getText().toString().length());
                         return im;
                     }
				}
			}
			for (int i = numOfImages - 1; i >= 0; i--) {
				if(images.get(i).resourceType == TYPE_STICKER){
					Img im = images.get(i);
					if(im.containsPoint(x, y))
						return im;
				}
			}
			for (int i = numOfImages - 1; i >= 0; i--) {
				if(images.get(i).resourceType != TYPE_STICKER&&images.get(i).resourceType != TYPE_FRAME){
					Img im = images.get(i);
					if(im.containsPoint(x, y))
						return im;
				}
			}
		}
        return null;
    }
	public int countImagesByType(int imageType){
		int num=0;
		for(int i =images.size()-1;i>=0;i--){
			if(images.get(i).resourceType==imageType){
				num++;
			}
		}
		return num;
	}
    public boolean isImageSelected(){
        return isImageSelected;
    }
    /**
     * Finds the image by ID and returns null when no image has currentImageId.
     */
    public Img getSelectedImage(){
        for(Img img:images){
            if(img.id==currentImageId)
                return img;
        }
        return null;
    }
	/**
	 * Selects the topmost non-frame image. It notifies the listener, moves the image to the end of
	 * the list, and records its placement in the last* values that setPos falls back to.
	 */
	public Img selectLastImage(){
		for(int i = images.size()-1; i >= 0;i--){
			if(images.get(i).resourceType!=TYPE_FRAME){
				Img img = images.get(i);
				currentImageId=img.id;
                if (listener != null) {
                    listener.onSelectImage(currentImageId);
                }
				images.remove(img);
				images.add(img);
				if(img.path!=null)
					LogoPremium.selectedPath = img.path;
				lastX=img.getCenterX();
				lastY=img.getCenterY();
				lastScaleX=img.getScaleX();
				lastScaleY=img.getScaleY();
				lastAngle=img.getAngle();
				isImageSelected=true;
				return img;
			}
		}
		return null;
	}
	/**
	 * First restores every sticker and text bitmap from nativeBitmap to remove an older border.
	 * Then, for a sticker or text with a nativeBitmap (the only images restored), it draws a 2 px
	 * red rectangle on a copy of this image's bitmap. The returned Img is the same object that was
	 * passed in.
	 */
	private Img drawSelectObj(Img img){
		resetStickerStroke();

		if((img.resourceType!=TYPE_STICKER&&img.resourceType!=TYPE_TEXT)||img.nativeBitmap==null) return img;
		Bitmap bordered = Bitmap.createBitmap(img.b);
		Canvas canvas = new Canvas(bordered);
		Paint paint = new Paint();
		paint.setColor(Color.RED);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(2);
		canvas.drawRect(0, 0, bordered.getWidth(), bordered.getHeight(), paint);
		img.b =Bitmap.createBitmap(bordered);
		img.drawable = new BitmapDrawable(getResources(), img.b);
		return img;
	}
	/**
	 * Same steps as selectLastImage, but only for the given type. Returns null, with nothing
	 * selected, when no image has that type.
	 */
	public Img selectLastImageByType(int type){
        if (images != null) {
            for (int i = images.size() - 1; i >= 0; i--) {
                Img img = images.get(i);
                if (img.resourceType == type) {
                    currentImageId = img.id;
                    if (listener != null) {
                        listener.onSelectImage(currentImageId);
                    }
                    images.remove(img);
                    images.add(img);
					if(img.path!=null)
						LogoPremium.selectedPath = img.path;
					lastX=img.getCenterX();
					lastY=img.getCenterY();
					lastScaleX=img.getScaleX();
					lastScaleY=img.getScaleY();
					lastAngle=img.getAngle();
					isImageSelected = true;
                    return img;
                }
            }
        }
        return null;
    }
	
    /**
     * Called by the controller on touch-down with the object found, or with null. A null object
     * only triggers a redraw and leaves isImageSelected as it is. A non-null one gets a red border
     * if it is a sticker or text, moves to the top, records its placement, and opens the footer
     * for its type.
     */
    public void selectObject(Img obj, MultiTouchController.PointInfo touchPoint) {
    	if(!DRAW_MODE){
        currTouchPoint.set(touchPoint);
        if (obj != null) {
            currentImageId = obj.id;
            if(listener != null){
                listener.onSelectImage(currentImageId);
            }
            Img selectedImg =drawSelectObj(obj);
			images.remove(obj);
			images.add(selectedImg);
			if(obj.path!=null)
				LogoPremium.selectedPath = obj.path;
			lastX=obj.getCenterX();
			lastY=obj.getCenterY();
			lastScaleX=obj.getScaleX();
			lastScaleY=obj.getScaleY();
			lastAngle=obj.getAngle();
			isImageSelected = true;
			if(obj.resourceType==TYPE_PHOTO){
				LogoPremium.selectedPath = obj.path;
				MyEditActivity.permissionToCloseTextOptions=true;
				myEditActivity.populatePhotoFooter();
			}else if(obj.resourceType==TYPE_STICKER){
				MyEditActivity.permissionToCloseTextOptions=true;
				myEditActivity.populateStickerFooter();
				if(obj.characteristic!=null)
					LogoPremium.CURRENT_STICKER = (String)obj.characteristic;
			}else if(obj.resourceType==TYPE_TEXT){
				// The text footer is populated only while the keyboard is hidden. onTextSelected
				// runs in both cases.
				if(!MyEditActivity.isKeyboardVisible) {
					MyEditActivity.cursorLookAtLastPlace=true;
					LogoPremium.CURRENT_TEXT = ((TextOptions) obj.characteristic).text;
					myEditActivity.populateTextFooter();
				}
				myEditActivity.onTextSelected();
			}
        }
        invalidate();
    	}
    }

    public Img getLastImage(){
		if(images.size()>0)
			return images.get(images.size()-1);
        else return null;
	}
	public Img getLastImageByType(int type){
		if (images!=null) {
			for (int i = images.size() - 1; i >= 0; i--) {
				if (images.get(i).resourceType==type) {
					return images.get(i);
				}
			}
		}
		return null;
	}
	/**
	 * A cursor entry is removed without unload, so its bitmaps are not recycled here.
	 */
	public void removeLastImage(){
		if(images!=null&&images.size()>0) {
			if(images.get(images.size()-1).resourceType!=TYPE_CURSOR)
				images.get(images.size() - 1).unload();
			images.remove(images.size() - 1);
			invalidate();
		}
	}
	/**
	 * Matches by identity and removes only the first match found from the top. The LogoPremium
	 * counters are not changed.
	 */
	public void removeImage(Img img){
		for (int i = images.size() - 1; i >= 0; i--) {
			if (images.get(i)==img){
				images.get(i).unload();
				images.remove(i);
				return;
			}
		}
	}
	/**
	 * Unloads and removes every entry. The LogoPremium counters and the frame field are not
	 * touched.
	 */
	public void removeAllImages(){
		if(images!=null){
			int pos = images.size()-1;
			for(; pos >=0; pos--){
				images.get(pos).unload();
				images.remove(pos);
			}
			images.clear();
		}

	}
	/**
	 * A cursor entry of the given type is removed without being unloaded.
	 */
	public void removeLastImageByType(int type){

		for (int i = images.size() - 1; i >= 0; i--) {
			if (images.get(i).resourceType == type) {
				if(type!=TYPE_CURSOR)
					images.get(i).unload();
				images.remove(i);
				invalidate();
				return;
			}
		}
	}
	/**
	 * Reports the image's state to the controller, with the gestures UIMode allows. With mode 1 it
	 * gives a uniform scale and allows rotation. For example, scaleX 1.2 and scaleY 0.8 are
	 * reported as 1.0. With mode 2 it gives separate X and Y scales and no rotation.
	 */
	public void getPositionAndScale(Img img, MultiTouchController.PositionAndScale objPosAndScaleOut) {
		objPosAndScaleOut.set(img.getCenterX(), img.getCenterY(), (UIMode & UI_MODE_ANISOTROPIC_SCALE) == 0,
				(img.getScaleX() + img.getScaleY()) / 2, (UIMode & UI_MODE_ANISOTROPIC_SCALE) != 0, img.getScaleX(),
				img.getScaleY(), (UIMode & UI_MODE_ROTATE) != 0, img.getAngle());
	}
	/**
	 * Redraws only when the image accepts the new placement. The return value tells the controller
	 * whether it was taken.
	 */
	public boolean setPositionAndScale(Img img, MultiTouchController.PositionAndScale newImgPosAndScale, MultiTouchController.PointInfo touchPoint) {
		currTouchPoint.set(touchPoint);
		boolean ok = img.setPos(newImgPosAndScale);
		if (ok) invalidate();
		return ok;
	}
    /**
     * One layer on the work area. Its axis-aligned bounds minX to maxX and minY to maxY come from
     * the image size times the scale around the center, and angle is in radians, turned about that
     * center when drawn. characteristic holds the type's data: TextOptions for text, a String for
     * stickers, a Frame for frames, or the path for InitTask photos.
     */
    public class Img{
		public boolean flipX;
		private int resourceId;
    	public Drawable drawable;
        public int id;
    	public int width, height;
    	public int displayWidth, displayHeight;
    	public float centerX, centerY, scaleX, scaleY, minX, maxX, minY, maxY, angle;
    	/**
    	 * b is the bitmap being shown. nativeBitmap, for sticker and text images, is the version
    	 * without a border that resetStickerStroke copies back into b.
    	 */
    	public Bitmap b;
		public Object characteristic;
		public String path;
    	public int resourceType;
        public int filterPosition = 38;
        private boolean firstLoad = true;
		public boolean flipY;
		public Bitmap nativeBitmap;
    	/**
    	 * nativeBitmap starts as the same object as b. drawSelectObj and resetStickerStroke later
    	 * give b new copies, so nativeBitmap never gets a border.
    	 */
    	public Img(int id,Bitmap b, int resourceId , Resources res, int resourceType,Object characteristic){

			this.id=id;
    		this.b=b;
    		this.resourceId = resourceId;
			this.resourceType = resourceType;
            firstLoad = true;
			this.characteristic = characteristic;
			flipY=false;
			flipX=false;
			nativeBitmap = b;
			filterPosition = 38;
            getMetrics(res);
    	}
		/**
		 * nativeBitmap stays null, so the border code and resetStickerStroke skip images made this
		 * way.
		 */
		public Img(int id,String path, int resourceId , Resources res, int resourceType,Object characteristic){

			this.id=id;
			this.path=path;
			this.resourceId = resourceId;
			this.resourceType = resourceType;
			this.characteristic = characteristic;
			flipY=false;
			flipX=false;
			nativeBitmap = null;
			filterPosition = 38;
			getMetrics(res);
		}

		public boolean isFlipY() {
			return flipY;
		}

		public boolean isFlipX() {
			return flipX;
		}

        /**
         * Orders the screen size by orientation. For example, a 1080x1920 screen gives 1080x1920
         * in portrait and 1920x1080 in landscape.
         */
        private void getMetrics(Resources res) {
            DisplayMetrics metrics = res.getDisplayMetrics();
            displayWidth = res.getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE
                                   ? Math.max(metrics.widthPixels, metrics.heightPixels)
                                   : Math.min(metrics.widthPixels, metrics.heightPixels);
            displayHeight = res.getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE
                                    ? Math.min(metrics.widthPixels, metrics.heightPixels)
                                    : Math.max(metrics.widthPixels, metrics.heightPixels);
        }
    	
        /**
         * Runs only on the first call. It decodes from the resource ID when that is positive and
         * otherwise from the path URI, at sizes tied to scale: with scale 3, that is 750 px for
         * resources and 375 px for paths. It then applies the EXIF rotation and places the image.
         */
        public void load(Resources res) {
            if (firstLoad) {
                getMetrics(res);
                if(resourceId>0) {
                    b = ImageHelper.decodeSampledBitmapFromResource(res, resourceId,
                            (int) (scale * 250 + 0.5f), (int) (scale * 250 + 0.5f));
					if(path !=null)
						b = ExifUtil.rotateBitmap(context, path, b);
                }else{
                    b = ImageHelper.decodeSampledBitmapFromResource(Uri.parse(path),context,
                           (int)(scale *125+ 0.5f),(int)(scale*125+0.5f));
					if(path !=null)
						b = ExifUtil.rotateBitmap(context, path, b);
				}
                drawable = new BitmapDrawable(getResources(), b);
                width = drawable.getIntrinsicWidth();
    	        height = drawable.getIntrinsicHeight();
                float cX = MyEditActivity.centerContainer.getLayoutParams().width / 2;
                float cY = MyEditActivity.centerContainer.getLayoutParams().height / 2;    //centers the image in the canvas
                float fitScale = 1.0f;
                if (firstInit) {
                    // Only during the grid layout: the scale grows in 10% steps until the image
                    // covers the cell on both sides, then shrinks in 0.5% steps while both sides
                    // still exceed it. Example: 400x300 in a 500x400 cell grows to about 1.46,
                    // then shrinks to about 1.33, or 532x399.
                    while (( width * fitScale) < cellWidth || ( height * fitScale) < cellHeight) {
                        fitScale = (float) (fitScale * 1.1);
                    }
                    while (( width * fitScale) > cellWidth && ( height * fitScale) > cellHeight) {
                        fitScale = (float) (fitScale - (0.005 * fitScale));
                    }
                }
                firstLoad = false;
                // Grid placement puts the image at its cell center with the fit scale and no
                // rotation. Otherwise it uses the last* values when asked to, or the container
                // center at the fit scale, which is 1.0 outside the grid.
                if(firstInit&&lookAtLastValues) {
                    setPos(lastX, lastY, fitScale, fitScale, 0f);
                    lookAtLastValues=false;
                }
                else if (lookAtLastValues) {
                    setPos(lastX, lastY, lastScaleX,lastScaleY, lastAngle);
                    lookAtLastValues=false;
                }
                else setPos(cX, cY, fitScale, fitScale, 0);

            }
    	}
    	/**
    	 * Uses the given bitmap as it is, at scale 1. Text is centered on the display with 0 to 10
    	 * px of random x offset. Other types go to the container center, unless lookAtLastValues
    	 * asks for the last placement.
    	 */
    	public void load(Bitmap b) {
    		if(firstLoad){
                this.b=b;
			    drawable = new BitmapDrawable(getResources(), this.b);
				width = drawable.getIntrinsicWidth();
	    	    height = drawable.getIntrinsicHeight();
                float cX;
                float cY;
                if(resourceType == TYPE_TEXT){
                    cX = (displayWidth / 2) + (float)Math.random()*10;
                    cY = (displayHeight / 2);
				}else {
                    cX = MyEditActivity.centerContainer.getLayoutParams().width / 2;
                    cY = MyEditActivity.centerContainer.getLayoutParams().height / 2;
                }
	            float sX = 1, sY = 1;
                firstLoad = false;
                if(lookAtLastValues){
                	setPos(lastX, lastY, lastScaleX,lastScaleY, lastAngle);
					lookAtLastValues=false;
				}
                else
                	setPos(cX, cY, sX, sY, 0);
    		}
    	}
		/**
		 * Decodes the path at a size of 180 times scale, then shrinks the image so its width is at
		 * most a third of the container width. For example, a 900 px container and a 600 px image
		 * give a scale of 0.5.
		 */
		public void load(String path) {
			if(firstLoad){
				this.b= ImageHelper.decodeSampledBitmapFromResource(Uri.parse(path),context,
						(int)(scale *180+ 0.5f),(int)(scale*180+0.5f));
				if(path !=null)
					b = ExifUtil.rotateBitmap(context, path, b);
				drawable = new BitmapDrawable(getResources(), this.b);
				width = drawable.getIntrinsicWidth();
				height = drawable.getIntrinsicHeight();
				float cX = MyEditActivity.centerContainer.getLayoutParams().width / 2;
				float cY = MyEditActivity.centerContainer.getLayoutParams().height / 2;    //centers the image in the canvas

				float fitScale = 1.0f;
				if (width > MyEditActivity.centerContainer.getLayoutParams().width / 3) {
					fitScale = (float) (MyEditActivity.centerContainer.getLayoutParams().width / 3) / width;
				}
				firstLoad = false;
				if(lookAtLastValues) {
					setPos(lastX, lastY, lastScaleX, lastScaleY, lastAngle);
					lookAtLastValues=false;
				}
				else setPos(cX, cY, fitScale, fitScale, 0);

			}
		}
    	/**
    	 * Recycles both bitmaps and drops the drawable and characteristic. After this, draw only
    	 * logs, and a text image's characteristic can no longer be read as TextOptions.
    	 */
    	public void unload() {
			drawable=null;
            if (b != null) {
            	b.recycle();
            	b = null;
            }
			if(nativeBitmap!=null){
				nativeBitmap.recycle();
				nativeBitmap=null;
			}
            characteristic = null;
        }
    	
    	/**
    	 * In anisotropic mode it uses the controller's separate X and Y scales. Otherwise it uses
    	 * the one uniform scale for both.
    	 */
    	public boolean setPos(MultiTouchController.PositionAndScale newImgPosAndScale) {
    		return setPos(newImgPosAndScale.getXOff(),
    				newImgPosAndScale.getYOff(),
    				(UIMode & UI_MODE_ANISOTROPIC_SCALE) != 0 ? newImgPosAndScale.getScaleX() : newImgPosAndScale.getScale(),
    				(UIMode & UI_MODE_ANISOTROPIC_SCALE) != 0 ? newImgPosAndScale.getScaleY() : newImgPosAndScale.getScale(),
							newImgPosAndScale.getAngle());
    	}
    	/**
    	 * Applies a placement or rejects it. When it rejects one, it restores the shared last*
    	 * values into this image and returns false, leaving the bounds as they were. When it
    	 * accepts one, it stores the placement, updates the last* values and returns true.
    	 */
    	public boolean setPos(float centerX, float centerY, float scaleX, float scaleY, float angle) {
    		// (width/2) is integer division. Example: width 400, scale 0.5 and center 300 give a
    		// half width of 100, so the bounds run from 200 to 400.
    		float halfWidth=(width/2)*scaleX, halfHeight=(height/2)*scaleY;
            float newMinX = centerX - halfWidth, newMinY = centerY - halfHeight, newMaxX=centerX + halfWidth, newMaxY=centerY + halfHeight;
			// Frames skip every limit below and always cover the container, or realWidth by
			// realHeight once a frame size is set.
			if(resourceType==WorkArea.TYPE_FRAME){
				if(realWidth==0) {
					newMinX = 0;
					newMinY = 0;
					newMaxX = MyEditActivity.centerContainer.getWidth();
					newMaxY = MyEditActivity.centerContainer.getHeight();
					centerX = MyEditActivity.centerContainer.getWidth()/2;
					centerY = MyEditActivity.centerContainer.getHeight()/2;
				}else{
					newMinX = 0;
					newMinY = 0;
					newMaxX = realWidth;
					newMaxY = realHeight;
					centerX = realWidth/2;
					centerY = realHeight/2;

				}
				// frames are never rotated
				angle=0f;
			}
			else {
    		// Example: with a 1000 px container and a margin of 98, a move is rejected when minX
    		// is over 902 or maxX is under 98. LogoPremium.changeAspect turns this check off.
    		if (((newMinX > MyEditActivity.centerContainer.getLayoutParams().width - SCREEN_MARGIN) ||
                    (newMaxX < SCREEN_MARGIN) ||
                    (newMinY > MyEditActivity.centerContainer.getLayoutParams().height - SCREEN_MARGIN) ||
                    (newMaxY < SCREEN_MARGIN))&&!LogoPremium.changeAspect){
    			this.centerX=lastX;
    			this.centerY=lastY;
    			this.scaleX=lastScaleX;
    			this.scaleY=lastScaleY;
    			this.angle=lastAngle;
    			return false;
    		}
			// Outside the grid layout, scales above 3 (1.5 for text) or below 0.1 on either axis
			// are rejected.
			float maxScale = 3.0f;
    		if(this.resourceType == TYPE_TEXT) maxScale = 1.5f;
    		if ((scaleX > maxScale && !firstInit) || (scaleY > maxScale && !firstInit)) {
    			this.centerX=lastX;
    			this.centerY=lastY;
    			this.scaleX=lastScaleX;
    			this.scaleY=lastScaleY;
    			this.angle=lastAngle;
    			return false;
    		}
    		else if (((scaleX < 0.1) && !firstInit) || ((scaleY < 0.1) && !firstInit)) {
				this.centerX=lastX;
    			this.centerY=lastY;
    			this.scaleX=lastScaleX;
    			this.scaleY=lastScaleY;
    			this.angle=lastAngle;
    			return false;
    		}
			}
			lastX=centerX;
			lastY=centerY;
			lastScaleX=scaleX;
			lastScaleY=scaleY;
			lastAngle=angle;
            this.centerX = centerX;
            this.centerY = centerY;
            // This clamp matters only during the grid layout, because other calls have already
            // rejected scales above 3.
            this.scaleX = scaleX > 3.0f ? 3.0f : scaleX;
            this.scaleY = scaleY > 3.0f ? 3.0f : scaleY;
            this.angle = angle;
    		minX=newMinX;
            minY=newMinY;
            maxX=newMaxX;
            maxY=newMaxY;
    		return true;
    	}
		/**
		 * Rotates the point back by the rect's rotation about the rect's center, then tests it
		 * against the unrotated rect. Example: for the rect 0..100 by 0..50 turned 90°, the point
		 * (50,70) maps back to (95,25), which is inside.
		 */
		public boolean pointInRotatedRect(float[] point, RectF rect, float rotationInDegrees) {

			Matrix m = new Matrix();
			float[] unrotated = Arrays.copyOf(point, 2);
			m.setRotate(rotationInDegrees , rect.centerX(), rect.centerY());
			Matrix inverse = new Matrix();
			if(!m.invert(inverse)){
				return false;
			}
			inverse.mapPoints(unrotated);

			return inclusiveContains(rect, unrotated[0], unrotated[1]);
		}

		/**
		 * Edges count as inside, whereas RectF.contains leaves out the right and bottom edges.
		 */
		public boolean inclusiveContains(RectF r, float x, float y) {

			if (x > r.right || x < r.left || y > r.bottom || y < r.top) {
				return false;
			}
			return true;
		}
		/**
		 * The stored angle is in radians, and the Matrix rotation takes degrees.
		 */
		public boolean containsPoint(float x, float y){
			float[] point = {x,y};
			RectF rect = new RectF(minX, minY, maxX, maxY);
			return pointInRotatedRect(point, rect, (float) (angle * 180.f / Math.PI));

		}
    	
    	/**
    	 * Sets the drawable to the bounds, cut to whole pixels, and rotates the canvas about the
    	 * bounds' center for this draw only. save and restore keep the rotation from reaching
    	 * later images.
    	 */
    	public void draw(Canvas canvas) {
    		if( null != drawable ) {
			   canvas.save();
			   float cX = (minX + maxX) / 2.0f;
			   float cY = (minY + maxY) / 2.0f;
			   drawable.setBounds((int) minX, (int) minY, (int) maxX, (int) maxY);
			   canvas.translate(cX, cY);
			   canvas.rotate(angle * 180.f / (float)Math.PI);
			   canvas.translate(-cX, -cY);
			   drawable.draw(canvas);
			   canvas.restore();
            }else Log.v("testLog","drawable null");
    	}

		public Drawable getDrawable() {
			return drawable;
		}

		public int getWidth() {
			return width;
		}

		public int getHeight() {
			return height;
		}

		public float getCenterX() {
			return centerX;
		}

		public float getCenterY() {
			return centerY;
		}

		public float getScaleX() {
			return scaleX;
		}

		public float getScaleY() {
			return scaleY;
		}

		public float getAngle() {
			return angle;
		}

		public float getMinX() {
			return minX;
		}

		public float getMaxX() {
			return maxX;
		}

		public float getMinY() {
			return minY;
		}

		public float getMaxY() {
			return maxY;
		}
    }
	/**
	 * Adds an image from a resource ID, refusing it when that type's counter has reached
	 * MAX_PHOTOS. The sticker and photo counters are raised here, while the text counter is only
	 * checked.
	 */
	public void addImage(int id, int resourceType,Object characteristic) {
		if((LogoPremium.NUM_OF_SELECTED_IMAGES >= LogoPremium.MAX_PHOTOS&&resourceType==TYPE_PHOTO)||(LogoPremium.NUM_OF_STICKERS >= LogoPremium.MAX_PHOTOS&&resourceType==TYPE_STICKER)||(LogoPremium.NUM_OF_TEXT >= LogoPremium.MAX_PHOTOS&&resourceType==TYPE_TEXT)){
			Toast.makeText(context, context.getString(R.string.too_many_photos), Toast.LENGTH_SHORT).show();
			return;
		}
		nextImageID++;
		images.add(new Img(nextImageID,"", id, context.getResources(),resourceType,characteristic));
        images.get(images.size() - 1).load(context.getResources());
		if(resourceType==TYPE_STICKER)LogoPremium.NUM_OF_STICKERS++;
		 else if(resourceType==TYPE_PHOTO)LogoPremium.NUM_OF_SELECTED_IMAGES++;
		invalidate();
	}
    boolean toast=true;
	/**
	 * Returns false when the type's limit is reached. The text limit applies only while
	 * isFirstText is set. The limit toast is shown once until an add succeeds and resets the toast
	 * flag.
	 */
	public boolean addImage(Bitmap b, int resourceType,Object characteristic) {
		if((LogoPremium.NUM_OF_SELECTED_IMAGES >= LogoPremium.MAX_PHOTOS&&resourceType==TYPE_PHOTO)||(LogoPremium.NUM_OF_STICKERS >= LogoPremium.MAX_PHOTOS&&resourceType==TYPE_STICKER)||(LogoPremium.NUM_OF_TEXT >= LogoPremium.MAX_PHOTOS&&resourceType==TYPE_TEXT&&isFirstText)){
			try {
				if (toast) {
					toast = false;
					if (resourceType == TYPE_PHOTO)
						Toast.makeText(context, context.getString(R.string.too_many_photos), Toast.LENGTH_SHORT).show();
					else if (resourceType == TYPE_STICKER)
						Toast.makeText(context, context.getString(R.string.TooManyStickersMessage), Toast.LENGTH_SHORT).show();
					else if (resourceType == TYPE_TEXT)
						Toast.makeText(context, context.getString(R.string.TooManyTextMessage), Toast.LENGTH_SHORT).show();
				}
			}catch (Exception e){
				e.printStackTrace();
				Toast.makeText(context, "You have too many photos on your work area", Toast.LENGTH_SHORT).show();
			}
			return false;
		}

		toast=true;
		nextImageID++;
		// A text image stores the copy returned by copy(), not the caller's TextOptions object.
		if(resourceType==TYPE_TEXT&&characteristic!=null)
			images.add(new Img(nextImageID,b, 0, context.getResources(),resourceType,((TextOptions)characteristic).copy()));
		else
			images.add(new Img(nextImageID,b, 0, context.getResources(),resourceType,characteristic));
        images.get(images.size() - 1).load(b);
		if(resourceType==TYPE_STICKER)LogoPremium.NUM_OF_STICKERS++;
		else if(resourceType==TYPE_PHOTO)LogoPremium.NUM_OF_SELECTED_IMAGES++;
		invalidate();
		return true;
	}

	/**
	 * Decodes from the path with load(String), after the same limit check as the other add
	 * methods.
	 */
	public void addImage(String path, int resourceType,Object characteristic) {
		if((LogoPremium.NUM_OF_SELECTED_IMAGES >= LogoPremium.MAX_PHOTOS&&resourceType==TYPE_PHOTO)||(LogoPremium.NUM_OF_STICKERS >= LogoPremium.MAX_PHOTOS&&resourceType==TYPE_STICKER)||(LogoPremium.NUM_OF_TEXT >= LogoPremium.MAX_PHOTOS&&resourceType==TYPE_TEXT)){
			Toast.makeText(context, context.getString(R.string.too_many_photos), Toast.LENGTH_SHORT).show();
			return;
		}
		nextImageID++;
		images.add(new Img(nextImageID,path, -1, context.getResources(),resourceType,characteristic));
		images.get(images.size() - 1).load(path);
		if(resourceType==TYPE_STICKER)LogoPremium.NUM_OF_STICKERS++;
		else if(resourceType==TYPE_PHOTO){
			// Photos added during the grid layout are not counted.
			if(!firstInit)
			LogoPremium.NUM_OF_SELECTED_IMAGES++;
		}
		invalidate();
	}
	public void removeFrame(){
		if(frame!=null) {
			removeImage(frame);
			frame = null;
			LogoPremium.NUM_OF_FRAMES--;
			invalidate();
		}
	}
	/**
	 * Replaces the current frame, counted by the static NUM_OF_FRAMES, and adds the new one as a
	 * TYPE_FRAME image whose bounds setPos pins to the frame size. Afterwards, selectLastImage
	 * selects the topmost non-frame image, not the frame.
	 */
	public void addFrame(Frame frame){
		// The old frame is taken out of the list without being unloaded.
		if(LogoPremium.NUM_OF_FRAMES>0) {
			images.remove(this.frame);
			LogoPremium.NUM_OF_FRAMES--;
		}
		// A pattern frame uses the base resource as a mask. Its opaque pixels are filled with a
		// texture tile or a solid color, and all other pixels stay transparent.
		if(frame.isPattern()){
			Bitmap baseB = BitmapFactory.decodeResource(context.getResources(), frame.getResource());
			if (baseB == null) {
				// A failed decode returns here with no new frame added.
				return;
			}
			Bitmap newBmp = Bitmap.createBitmap(baseB.getWidth(), baseB.getHeight(), Bitmap.Config.ARGB_8888);
			Canvas cnv = new Canvas(newBmp);
			Paint paint = new Paint();
			paint.setAntiAlias(true);
			paint.setFilterBitmap(true);
			paint.setDither(false);
			cnv.drawBitmap(baseB, new Matrix(), paint);
			Bitmap overlayB = null;
			Matrix matrix = new Matrix();
			if (frame.getTextureResource() != 0) {
				Bitmap b = BitmapFactory.decodeResource(context.getResources(), frame.getTextureResource());
				overlayB = makeBitmapFromTexture(b,baseB.getWidth(),baseB.getHeight());
			} else {
				overlayB = Bitmap.createBitmap(baseB.getWidth(), baseB.getHeight(), Bitmap.Config.ARGB_8888);
				try {
					overlayB.eraseColor(frame.getColor());
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			float scaleX = (float) baseB.getWidth() / overlayB.getWidth();
			float scaleY = (float) baseB.getHeight() / overlayB.getHeight();
			matrix.postScale(scaleX, scaleY);
			// SRC_IN keeps the overlay only where the base bitmap already has alpha, so the frame
			// keeps its shape and takes the overlay's color.
			paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
			cnv.drawBitmap(overlayB, matrix, paint);
			realWidth = frame.getFrameWidth();
			realHeight = frame.getFrameHeight();
			// The Img is built with one copy, and load replaces b with a second copy, so the
			// temporary bitmaps can be recycled below.
			images.add(new Img(++nextImageID,newBmp.copy(newBmp.getConfig(), true), 0, context.getResources(),TYPE_FRAME,frame));
			images.get(images.size() - 1).load(newBmp.copy(newBmp.getConfig(), true));
			this.frame = images.get(images.size() - 1);

			LogoPremium.NUM_OF_FRAMES++;
			invalidate();
			overlayB.recycle();
			baseB.recycle();
			if(newBmp!=null)
				newBmp.recycle();
		}else {
			realWidth = frame.getFrameWidth();
			realHeight = frame.getFrameHeight();
			images.add(new Img(++nextImageID, "", frame.getResource(), context.getResources(), TYPE_FRAME, frame));
			images.get(images.size() - 1).load(context.getResources());
			this.frame = images.get(images.size() - 1);

			LogoPremium.NUM_OF_FRAMES++;
			invalidate();
		}
		selectLastImage();
	}

	/**
	 * Tiles the texture to fill width by height. Example: a 1000x700 area with a 300x300 texture
	 * gives repeats of 4 by 3 and tiles of 250x233. The integer division leaves a 1 px row
	 * uncovered at the bottom.
	 */
	public Bitmap makeBitmapFromTexture(Bitmap b,float width,float height) {
        Bitmap scaledBitmap;
        Bitmap texture;

        int scaledBitmapWidth;
        int scaledBitmapHeight;

        int repeatX;
        int repeatY;

        texture = b;

        repeatX = (int) width / texture.getWidth() + 1;
        repeatY = (int) height / texture.getHeight() + 1;

        scaledBitmapWidth = (int) width / repeatX;
        scaledBitmapHeight = (int) height / repeatY;

        scaledBitmap = Bitmap.createScaledBitmap(texture, scaledBitmapWidth, scaledBitmapHeight, false);

        texture = Bitmap.createBitmap((int) width, (int) height, Bitmap.Config.ARGB_8888);
        Canvas tempCanvas = new Canvas(texture);

        for (int x = 0; x < repeatX; x++) {
            for (int y = 0; y < repeatY; y++) {
                tempCanvas.drawBitmap(scaledBitmap, x * scaledBitmap.getWidth(), y * scaledBitmap.getHeight(), null);
            }
        }
        return texture;
    }
	/**
	 * Removes only the first image whose ID matches currentImageId. It lowers that type's counter,
	 * resets CURRENT_TEXT for text, unloads the image and clears the selection. currentImageId
	 * keeps the removed ID, which nothingSelected then passes to the listener.
	 */
	public void removeSelected(){
		for(int i =0; i <images.size();i++){
			if(currentImageId==images.get(i).id){

				if(images.get(i).resourceType==TYPE_STICKER) LogoPremium.NUM_OF_STICKERS--;
                else if(images.get(i).resourceType==TYPE_PHOTO) LogoPremium.NUM_OF_SELECTED_IMAGES--;
				else if(images.get(i).resourceType==TYPE_TEXT)LogoPremium.NUM_OF_TEXT--;
				if(images.get(i).resourceType==TYPE_TEXT)
					LogoPremium.CURRENT_TEXT = "Sample text";
				images.get(i).unload();
				images.remove(i);
				nothingSelected();
				return;
			}
		}
	}
    /**
     * Renders text to a bitmap as an outline with a fill on top. It then either refreshes the last
     * text image in place or, for the first text, adds a new text image. Text over 30 characters,
     * or any call while dontDrawText is set, does nothing.
     */
    public void makeBitmapByText(String text,int  textOpacity,int  textColor,String fontPath,int outlineOpacity,int outlineColor,float strokeWidth,boolean noPermitToChangeScale) {
    	if (LogoPremium.dontDrawText)
            return;
		if(text!=null&&text.length()>30){
			return;
		}
        DisplayMetrics metrics = new DisplayMetrics();
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

        windowManager.getDefaultDisplay().getMetrics(metrics);

        int w = metrics.widthPixels;
        int h = metrics.heightPixels;
        int dens = metrics.densityDpi;
        double widthInches = (double) w / (double) dens;
        double heightInches = (double) h / (double) dens;
        double widthInchesSquared = Math.pow(widthInches, 2);
        double heightInchesSquared = Math.pow(heightInches, 2);
        // Truncated to whole inches. Example: 1080x1920 at 480 dpi is 2.25 by 4 inches, which
        // gives 4.
        int screenInches = (int) java.lang.Math.sqrt(widthInchesSquared + heightInchesSquared);
    	String fontSize = context.getString(R.string.DefaultFontSize);
    	// The font size is twice the DefaultFontSize resource, doubled again on screens of 9
    	// inches or more. It is capped at 256 only on API levels 19 and 20.
    	int fontHeight = Integer.parseInt(fontSize)*2;
    	if (screenInches>=9) fontHeight = fontHeight * 2;
        // text paint
        Paint colorPaint = new Paint();
        colorPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        if(outlineColor == 0){
            colorPaint.setColor(Color.BLACK);
        }
        else {
        	colorPaint.setColor(outlineColor);
        	colorPaint.setAlpha(outlineOpacity);
        }
        Typeface myTypeFace=null;
        // "normal", "bold" and "italic" map to built-in typefaces. Any other name loads from the
        // fonts asset folder and falls back to normal if that throws. A null fontPath leaves the
        // typeface null, which is the paint default.
        if (fontPath != null) {
        	if (fontPath.equals("normal")) myTypeFace = Typeface.create((Typeface) null, Typeface.NORMAL);
        	else if (fontPath.equals("bold")) myTypeFace = Typeface.create((Typeface) null, Typeface.BOLD);
        	else if (fontPath.equals("italic")) myTypeFace = Typeface.create((Typeface) null, Typeface.ITALIC);
            else {
            	try {
            		AssetManager assetManager = context.getAssets();
            		myTypeFace = Typeface.createFromAsset(assetManager, "fonts/" + fontPath);
            	} catch (Exception e) {
            		myTypeFace = Typeface.create((Typeface) null, Typeface.NORMAL);
            	}
            }
        }
        colorPaint.setTypeface(myTypeFace);
        colorPaint.setStyle(Paint.Style.STROKE);
        colorPaint.setStrokeWidth(strokeWidth);
        colorPaint.setStrokeJoin(Paint.Join.ROUND);
        colorPaint.setStrokeCap(Paint.Cap.ROUND);
        if(fontHeight > 256) {
            if(Build.VERSION.SDK_INT>18 && Build.VERSION.SDK_INT<21) {
                fontHeight = 256;
            }
        }
        colorPaint.setTextSize(fontHeight);
        int textWidth = 0;
        Rect bounds = new Rect();
        colorPaint.getTextBounds(text, 0, text.length(), bounds);
        String lines[] = text.split("\n");
        int maxLineLength = 0;
        String longestLine = "";
        // The longest line is picked by character count, not by measured width, and its pixel
        // width sets the bitmap width.
        for(String line : lines) {
            if(maxLineLength < line.length()) {
                maxLineLength = line.length();
                longestLine = line;
            }
        }
        Rect longestLineBounds = new Rect();
        colorPaint.getTextBounds(longestLine, 0,maxLineLength, longestLineBounds);
        textWidth = longestLineBounds.width();
        // A string that measures zero width gets a 1x1 bitmap, so the drawing code below still has
        // a canvas.
        if(textWidth == 0) {
            this.bmpForText = Bitmap.createBitmap(1,1,Bitmap.Config.ARGB_4444);
        }
        else {
            try {
                // Lines are drawn fontHeight apart: height is the bounds of the whole string for
                // the first line, fontHeight for each further line, plus half a font height of
                // padding.
                this.bmpForText = Bitmap.createBitmap(textWidth + (fontHeight / 2), (bounds.height() + fontHeight * (text.split("\n").length - 1)) + (fontHeight / 2), Bitmap.Config.ARGB_4444);
            }catch (Exception ex){
                this.bmpForText = Bitmap.createBitmap(1,1,Bitmap.Config.ARGB_4444);
            }
        }
        Canvas canvasTemp = new Canvas(this.bmpForText);
        // This works out to -left, so the first glyph's left edge lands at x 0, and the
        // fontHeight/4 pad is added when drawing.
        float textX = (longestLineBounds.width()/2.0f)-(textWidth/2.0f)-longestLineBounds.left;
        // This works out to height - bottom, which equals -top. Example: top -50 and bottom 20
        // give 50, so the top of the glyphs sits at y 0 before the pad.
        float textY = (bounds.height()/2.0f)+((bounds.height()/2.0f)-bounds.bottom);
        int lineCount = 0;
        // The first pass strokes the glyphs in outlineColor (black if 0). The second pass fills
        // them in textColor (cyan if 0) at stroke width 0, so the stroke shows as a rim
        // around the fill.
        for(String line : text.split("\n")) {
            canvasTemp.drawText(line, (int)textX+(fontHeight / 4), (int)textY + lineCount * fontHeight+(fontHeight / 4), colorPaint);
            lineCount++;
        }
        colorPaint.setStrokeWidth(0);
        colorPaint.setStyle(Paint.Style.FILL);
        if(textColor == 0){
            colorPaint.setColor(Color.CYAN);
        }
        else {
        	colorPaint.setColor(textColor);
        	colorPaint.setAlpha(textOpacity);
        }
        colorPaint.setTextSize(fontHeight);
        colorPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        lineCount = 0;
        for(String line : text.split("\n")) {
            canvasTemp.drawText(line, (int) textX+(fontHeight / 4), (int) textY + lineCount * fontHeight+(fontHeight / 4), colorPaint);
            lineCount++;
        }
        // After the first text, the last text image, which is the one a tap last moved to the top,
        // gets the new bitmap in place. It keeps its center, scale and angle, and setPos
        // recomputes its bounds for the new size.
        if(!isFirstText){
        	lookAtLastValues=true;
        	if(!noPermitToChangeScale){
				lastY = MyEditActivity.centerContainer.getHeight()/2;
				lastX = MyEditActivity.centerContainer.getWidth()/2;
				lastScaleX=.5f;
				lastScaleY=.5f;
			}
            Img lastImage = getLastImageByType(TYPE_TEXT);
			Matrix matrix = new Matrix();
			Bitmap copy= bmpForText.copy(bmpForText.getConfig(), true);
			// Both preScale calls act on one matrix, so when both flags are set the second
			// createBitmap flips X and Y together.
			if(lastImage.flipX){
				matrix.preScale(-1, 1);
				copy = Bitmap.createBitmap(bmpForText.copy(bmpForText.getConfig(), true), 0, 0, bmpForText.getWidth(), bmpForText.getHeight(), matrix, true);
			}
			if(lastImage.flipY){
				matrix.preScale(1, -1);
				copy = Bitmap.createBitmap(bmpForText.copy(bmpForText.getConfig(), true), 0, 0, bmpForText.getWidth(), bmpForText.getHeight(), matrix, true);
			}
			lastImage.b=copy;
			lastImage.nativeBitmap=copy;
			lastImage.drawable = new BitmapDrawable(getResources(), lastImage.b);
			lastImage.width = lastImage.drawable.getIntrinsicWidth();
			lastImage.height = lastImage.drawable.getIntrinsicHeight();
			lastImage.characteristic = new TextOptions( text,  fontPath,  textColor,textOpacity,  outlineColor,  outlineOpacity,  strokeWidth);
			lastImage.setPos(lastImage.centerX,lastImage.centerY,lastImage.scaleX,lastImage.scaleY,lastImage.angle);
			// No load ran to use the flag, so the next image added is not placed here.
			lookAtLastValues=false;
			invalidate();
        }else {
			// For the first text, the last* values place it through load(Bitmap): at the container
			// center at half scale, or where the last placement was when noPermitToChangeScale is
			// set.
			lookAtLastValues=true;
			if(!noPermitToChangeScale){
				lastY = MyEditActivity.centerContainer.getHeight()/2;
				lastX = MyEditActivity.centerContainer.getWidth()/2;
				lastScaleX=.5f;
				lastScaleY=.5f;
			}
			TextOptions textOptions = new TextOptions( text,  fontPath,textColor,textOpacity, outlineColor, outlineOpacity,strokeWidth);

			// NUM_OF_TEXT is raised only here, on a successful add. isFirstText is cleared either
			// way.
			boolean result = addImage(bmpForText.copy(bmpForText.getConfig(), true), TYPE_TEXT, textOptions);
            if (isFirstText && result)
                LogoPremium.NUM_OF_TEXT++;
            isFirstText = false;
        }

        // The image holds its own copy, so recycling the working bitmap here does not affect it.
        bmpForText.recycle();
        bmpForText = null;

		LogoPremium.CURRENT_TEXT = text;
    }

	/**
	 * Clears only the selection flag. currentImageId is kept and passed to the listener as it is.
	 */
	@Override
	public void nothingSelected() {
        if (listener != null) {
            listener.onSelectImage(currentImageId);
        }
		isImageSelected=false;
		invalidate();
	}
}
