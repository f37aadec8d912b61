/*
 * Shows a full-screen grid picker with two tabs: plain colors in six columns (palette) and
 * drawable textures in four columns (pattern). onCreate runs init to build the grid, tabs and
 * header, then the first onWindowFocusChanged pads the grid and starts an InitTask, which loads
 * the items off the UI thread and hands them to the adapter. inNewThread is true while a load
 * runs, and the tab buttons do nothing until it clears. A tap stores the chosen color or texture
 * in static fields of LogoPremium or EraserController and finishes with RESULT_OK. onStop recycles
 * the adapter's bitmaps and empties its data, and onRestart loads the grid again.
 */
package com.SolleNor;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.SolleNor.Adpater_F.DialogAdapter;
import com.SolleNor.CustomComp_F.CustomDialogActivity;
import com.SolleNor.CustomComp_F.CustomGrid;
import jp.co.cyberagent.android.gpuimage.GPUImage;
import com.SolleNor.Help_F.PreferencesManager;
import com.SolleNor.Help_F.appHelpers.LogoPremium;
import com.SolleNor.Help_F.appHelpers.Resources;
import com.SolleNor.Help_F.eraser.EraserController;

import java.lang.reflect.Field;
import java.util.ArrayList;

public class MyDialogActivity extends Activity {
	int type;
	public boolean isSelected = false;
	public boolean inNewThread = false;
	RecyclerView gridDialog;
	GridLayoutManager gridLayoutManager;
	Context cont;
	DialogAdapter adapter;
	ImageView back, cancel;
	public ImageView progressBar;
	RelativeLayout header;
	LinearLayout bottom;
	public ArrayList<String> names;
	public ArrayList<Integer> resources;
	boolean enableBottom;
	LinearLayout paletteLay,patternLay;
	ImageView paletteBtn,patternBtn;
	boolean isPalette;
	/**
	 * Static, so the last tapped grid position outlives this activity instance.
	 */
	static int lastPosition = -1;
	MyEditActivity myEditActivity;
	boolean loadFirst;
	ArrayList<Bitmap> bitmaps;
	
	/**
	 * Adapter callback for a tapped cell; openReward does nothing here.
	 */
	DialogAdapter.CustomDialogInterface mCustomDialogInterface = new DialogAdapter.CustomDialogInterface() {
		@Override
		public void openReward(int id) {

		}

		@Override
		public boolean onClick(CustomGrid grid, int position) {
			lastPosition=position;
			
			isSelected=true;	
			// Palette tap: with an edit screen attached, recolor its center container, save the
			// color as a string under "BackGroundkey", rebuild the frame and clear the texture
			// flag; otherwise only EraserController's static fields are set.
			if(isPalette){
				if(myEditActivity!=null){
					MyEditActivity.centerContainer.setBackgroundColor(grid.color);
					myEditActivity.isBackgroundChanged = true;
					LogoPremium.CURRENT_BACKGROUND=grid.color;
					PreferencesManager.getInstance(getApplicationContext()).setStringValue("BackGroundkey", LogoPremium.CURRENT_BACKGROUND+"");
					myEditActivity.makeFrame();
					LogoPremium.IS_COLLAGE_TEXTURE_SELECT=false;
				}else {
					// 0 here, and 1 in the texture branch, decides which tab the next dialog opens
					// on, because onCreate sets isPalette from CURRENT_BGD_SELECTED != 1.
					EraserController. CURRENT_BGD_SELECTED=0;
					EraserController. CURRENT_BACKGROUND = grid.color;
				}
			}else{
				if(myEditActivity!=null){
					myEditActivity.makeFrame(grid.resource);
					LogoPremium.CURRENT_COLLAGE_TEXTURE = grid.resource;
					LogoPremium.IS_COLLAGE_TEXTURE_SELECT=true;
				}else {
					EraserController. CURRENT_BGD_SELECTED=1;
					EraserController. CURRENT_ERASER_TEXTURE = grid.resource;
				}
			}
			// Only a tap sets RESULT_OK; back and cancel call finish() without a result, so the
			// caller gets Activity.RESULT_CANCELED.
			setResult(Activity.RESULT_OK);
			finish();
			return true;
		}
	
	};

	/**
	 * Back and cancel close the dialog. A tab tap hides the grid, makes the chosen tab
	 * transparent, puts the pop-up drawable back on the other tab and reloads, but only when no
	 * load is running.
	 */
	private View.OnClickListener buttonClickListener=new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if(v.getId()==R.id.backButton||v.getId()==R.id.cancelButton){
				finish();
			}else if(v.getId()==R.id.palleteLayout){
				if(!inNewThread){
					gridDialog.setVisibility(View.GONE);
					paletteLay.setBackgroundColor(Color.TRANSPARENT);
					patternLay.setBackgroundResource(getResources().getIdentifier("pop_up_btn_right", "drawable",
							cont.getPackageName()));
					isPalette=true;
					
					// The task takes no parameters, so a null array is passed.
					new InitTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Boolean[]) null);
				}
			}else if(v.getId()==R.id.patternLayout){
				if(!inNewThread){
					gridDialog.setVisibility(View.GONE);
					patternLay.setBackgroundColor(Color.TRANSPARENT);
					paletteLay.setBackgroundResource(getResources().getIdentifier("pop_up_btn_left", "drawable",
							cont.getPackageName()));
					isPalette=false;
					
					new InitTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Boolean[]) null);
				}
			}
		}
	};
/**
 * Builds the grid for the current tab with an adapter that has no items yet (InitTask fills it),
 * then wires the tabs and header buttons. The bottom tab bar is shown only if the intent asked for
 * it and at least one drawable named "frame_texture_…" exists.
 */
private void init() {
		gridDialog = findViewById(R.id.dialogGridView);
		
		if(isPalette){
		gridLayoutManager = new GridLayoutManager(getApplicationContext(),6);
		setSpanSize();
		gridDialog.setLayoutManager(gridLayoutManager);
		// Kept in step with the span count; InitTask.onPreExecute sets this static field the same
		// way for each tab.
		CustomDialogActivity.numOfColumns= 6;
		}else{
			gridLayoutManager = new GridLayoutManager(getApplicationContext(),4);
			setSpanSize();
			gridDialog.setLayoutManager(gridLayoutManager);
			CustomDialogActivity.numOfColumns= 4;
		}
		adapter = new DialogAdapter(cont, type, true,  null,mCustomDialogInterface);
		gridDialog.setAdapter(adapter);
		
		header = findViewById(R.id.head);
		bottom = findViewById(R.id.bottomContainer);
		
		paletteLay = findViewById(R.id.palleteLayout);
		paletteLay.setBackgroundResource(getResources().getIdentifier("pop_up_btn_left", "drawable",
				cont.getPackageName()));
		patternLay = findViewById(R.id.patternLayout);
		patternLay.setBackgroundResource(getResources().getIdentifier("pop_up_btn_right", "drawable",
				cont.getPackageName()));
		paletteBtn = findViewById(R.id.palleteButton);
		paletteBtn.setBackgroundResource(getResources().getIdentifier("text_color_tab", "drawable",
				cont.getPackageName()));
		paletteLay.setOnClickListener(buttonClickListener);
		patternBtn = findViewById(R.id.patternButton);
		patternBtn.setBackgroundResource(getResources().getIdentifier("pattern_tab", "drawable",
				cont.getPackageName()));
		patternLay.setOnClickListener(buttonClickListener);
		
		back = header.findViewById(R.id.backButton);
		back.setOnClickListener(buttonClickListener);

		cancel = header.findViewById(R.id.cancelButton);
		cancel.setOnClickListener(buttonClickListener);
		
		if (enableBottom) {
				listRaw("frame_texture_");			
		// With no texture drawables there is nothing for the pattern tab to show, so the tab bar
		// is hidden.
		if(resources.size() == 0) {
				bottom.setVisibility(View.GONE);
			}else{
				if(isPalette){
					paletteLay.setBackgroundColor(Color.TRANSPARENT);
					patternLay.setBackgroundResource(getResources().getIdentifier("pop_up_btn_right", "drawable",
							cont.getPackageName()));

				}else{
					patternLay.setBackgroundColor(Color.TRANSPARENT);
					paletteLay.setBackgroundResource(getResources().getIdentifier("pop_up_btn_left", "drawable",
							cont.getPackageName()));
				}


				bottom.setVisibility(View.VISIBLE);
			paletteBtn.setVisibility(View.VISIBLE);
			patternBtn.setVisibility(View.VISIBLE);
			back.setVisibility(View.VISIBLE);
			enableBottom=false;
			}
			// Cleared on both branches, so a later init call would not show the bar again.
			enableBottom=false;
		}
	}
	public void darkSoftKey(){
    	 // Low-profile mode dims the system bars without hiding them.
    	 getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
      }
    @Override
	public void onWindowFocusChanged(boolean hasFocus) {
    	// View sizes are known only once the window has focus, which is why the padding is set
    	// here and not in onCreate. loadFirst makes this and the first load run once. Example: a
    	// 200 px header gives (int)(0.092 × 200) = 18 px of top padding.
    	if(loadFirst){
    		 int padding = (int) (0.092f * header.getHeight());
    		 gridDialog.setPadding(0, padding, 0, paletteLay.getHeight());	
    		 new InitTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Boolean[]) null);
    		 loadFirst=false;
    	}
		super.onWindowFocusChanged(hasFocus);
	}
    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The platform needs window features requested before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.custom_dialog);
		progressBar = findViewById(R.id.progressBar);
		Intent intent = getIntent();
		if (intent != null) {

			// Both extras fall back to their defaults: type 0 and no bottom bar.
			type = intent.getIntExtra("type", 0);
			
			enableBottom = intent.getBooleanExtra("buttom", false);
		}
		LogoPremium.isDialogUp=true;
		cont = this;
		myEditActivity = null;
		loadFirst=true;
		// Must be set before init, which picks the column count from it.
		isPalette=EraserController.CURRENT_BGD_SELECTED!=1;
		
		init();
	
		darkSoftKey();
if(findViewById(R.id.root)!=null)
	findViewById(R.id.root).setBackgroundColor(Color.parseColor("#AA000000")); 
		
	}

	/**
	 * The lookup reads adapter and gridLayoutManager each time it is called. With native ads
	 * present, position 0 takes one span and each ad slot takes the full row; without ads, every
	 * cell takes one span.
	 */
	private void setSpanSize() {

		if (gridLayoutManager != null)
    			gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
    				@Override
    				public int getSpanSize(int position) {
    					if (adapter != null && adapter.nativeAds != null && adapter.nativeAds.size() > 0) {
    						if (position==0) {
    							return 1;
    						}
    						// Example with 4 columns: 12 images between ads, so positions 12, 25,
    						// 38… take the full row.
    						int iNumberOfImagesBetweenAds=gridLayoutManager.getSpanCount()*3;
    						boolean isNative = IsElementNative(position, iNumberOfImagesBetweenAds);
    						if (isNative)
    							Log.i("TAGG", position + "");
    						// native ad rows take the whole width
    						return isNative ? gridLayoutManager.getSpanCount() : 1;
    					}
    					return 1;
    				}
    			});
	}
	/**
	 * True for every (n+1)-th position counting from 0: with n = 12, (12+1) % 13 == 0 makes
	 * position 12 an ad.
	 */
	private boolean IsElementNative(int iCurrentPos, int iNumberOfImagesBetweenAds) {

		return (iCurrentPos + 1) % (iNumberOfImagesBetweenAds + 1) == 0;
	}

/**
 * Scans the public fields of R.drawable by reflection and resolves each matching name to its id
 * through Resources.getIdentifier. names and resources are rebuilt on every call and hold each
 * match at the same index, in the order getFields returns them.
 */
public void listRaw(String prefix) {
		// use reflection - list drawable resources whose names start with the prefix
		Field[] fields = R.drawable.class.getFields();
		resources = new ArrayList<Integer>();
		names = new ArrayList<String>();

		for (Field field : fields) {
			if (field.getName().startsWith(prefix)) {
				fields[0].getGenericType().toString(); // eg. int
				int id = cont.getResources().getIdentifier(field.getName(), "drawable",
						cont.getPackageName());
			names.add(field.getName());
			resources.add(id);
			}

		}
	}



	/**
	 * onPreExecute runs on the UI thread: it sets inNewThread, shows the spinning progress image
	 * and swaps in a layout manager for the current tab. doInBackground gets the items from
	 * Resources (and bitmaps for the pattern tab). onPostExecute hands them to the adapter and
	 * clears inNewThread.
	 */
	public class InitTask extends AsyncTask<Boolean, Integer, Boolean> {
		ArrayList<CustomGrid> data;
		GPUImage gpuImage;
		Bitmap scaledBitmap;
		@Override
		protected void onProgressUpdate(Integer... progress) {
			super.onProgressUpdate(progress);
		}
		@Override
		protected void onPreExecute() {
			inNewThread = true;
			progressBar.setVisibility(View.VISIBLE);
			Animation rotateAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.rotate_picture);
					// The spin repeats 200 times, then stops on its own unless onPostExecute
					// clears it first.
					rotateAnimation.setRepeatCount(200);				
			progressBar.startAnimation(rotateAnimation);
			if(!isPalette){
				gridLayoutManager = new GridLayoutManager(getApplicationContext(),4);
				setSpanSize();
				gridDialog.setLayoutManager(gridLayoutManager);
			CustomDialogActivity.numOfColumns= 4;
			}else{
				gridLayoutManager = new GridLayoutManager(getApplicationContext(),6);
				setSpanSize();
				gridDialog.setLayoutManager(gridLayoutManager);
			CustomDialogActivity.numOfColumns= 6;
			}
			
			super.onPreExecute();
		}
		@Override
		protected Boolean doInBackground(Boolean... params) {
			
			
			Resources res=new Resources();
			// Runs on a worker thread, so it must not touch views; isPalette and type are read as
			// they are when the task starts.
			data = res.getSourcePhotos(type, getApplicationContext(),isPalette);
			
			
			if(!isPalette)
			bitmaps= res.populateBitmapArrayByTypeForAdapter(data, type, gpuImage);
		 			
		return true;
		}

		
		@Override
		protected void onPostExecute(Boolean result) {
			progressBar.setVisibility(View.GONE);
			progressBar.clearAnimation();
			if(scaledBitmap!=null)
				scaledBitmap.recycle();
			scaledBitmap=null;
			// Back on the UI thread: the adapter is filled before the grid is shown and
			// reattached, so the grid lays out with the new items.
			adapter.replaceItems(type, isPalette, bitmaps, data);
			gridDialog.setVisibility(View.VISIBLE);
			inNewThread=false;
			gridDialog.setAdapter(adapter);
			
			gridDialog.invalidate();
		}
		@Override
		protected void onCancelled() {
			progressBar.setVisibility(View.GONE);
		}
	}
	@Override
	public void onStop() {
		LogoPremium.isDialogUp = false;
		LogoPremium.isDialogFrameUp = false;

		if (myEditActivity != null && MyEditActivity.currentMainType == LogoPremium.STICKERS && LogoPremium.NUM_OF_STICKERS == 0 && LogoPremium.NUM_OF_STICKERS == 0) {
			myEditActivity.solveMissingStickersTextOrPhotos();
		}

		gridDialog.setAdapter(null);
		if (adapter.bitmapArray != null) {
			for (int i = 0; i < adapter.bitmapArray.size(); i++) {
				if (adapter.bitmapArray.get(i) != null) {
					adapter.bitmapArray.get(i).recycle();
					adapter.bitmapArray.set(i, null);
				}

			}
		}
		if (adapter.data != null) {
				for (int i = 0; i < adapter.data.size(); i++) {
					if (adapter.data.get(i) != null) {
						adapter.data.get(i).objectValue=null;
						adapter.data.set(i, null);
					}

				}
				adapter.data.clear();
		}

		super.onStop();
	}
	@Override
	protected void onRestart() {
		super.onRestart();
		// onStop emptied the grid, so it is loaded again; a load still running refills it itself.
		if(!inNewThread)
			new InitTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Boolean[]) null);
	}
}
