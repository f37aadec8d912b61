/*
 * A BaseAdapter version of the colour swatch grid for text or outline colour. It keeps the
 * caller's list itself, so CustomGrid selection flags and timestamps change in place. getView
 * draws a swatch clipped by thumb_mask and selects the row whose colour matches the current
 * LogoPremium colour, recording it in lastPosition and lastPositionView. A click that mInterface
 * accepts stores the colour in LogoPremium, turns off the previously recorded view and toggles the
 * clicked one.
 */
package com.SolleNor.Adpater_F;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.SolleNor.CustomComp_F.CustomGrid;
import com.SolleNor.Help_F.appHelpers.LogoPremium;
import com.SolleNor.MyEditActivity;
import com.SolleNor.R;

import java.util.ArrayList;

@Deprecated
public class TextColorGridAdapter extends BaseAdapter {
  Context context;
  ArrayList<CustomGrid> data;
  /**
   * Static, so all instances share one inflater, and each new instance replaces it.
   */
  static LayoutInflater inflater;
  boolean firstIn;
  CustomDialogInterface mInterface;

  public TextColorGridAdapter(MyEditActivity context, ArrayList<CustomGrid> arrayList, CustomDialogInterface mInterface) {
    this.context = context;
    this.mInterface = mInterface;
    data = arrayList;
    inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    firstIn = true;
  }

  @Override
  public int getCount() {
    return data.size();
  }

  @Override
  public CustomGrid getItem(int position) {
    return data.get(position);
  }

  /**
   * Toggles the item: selecting stamps the current time, deselecting resets it to 0, and the new
   * state is returned. v's tag must be a Holder.
   */
  public boolean changeSelection(View v, int position) {
    if (data.get(position).isSelected) {
      data.get(position).isSelected = false;
      data.get(position).timestamp = 0L;
      ((Holder)v.getTag()).imgCheckDialog.setVisibility(View.INVISIBLE);
      return false;
    } else {
      data.get(position).isSelected = true;
      data.get(position).timestamp = System.currentTimeMillis();
      ((Holder)v.getTag()).imgCheckDialog.setVisibility(View.VISIBLE);
      return true;
    }
  }

  /**
   * Sets the state given instead of toggling, with the same timestamp and check-mark handling as
   * changeSelection.
   */
  public boolean changeSelectionTo(View v, int position, boolean selected) {
    if (!selected) {
      data.get(position).isSelected = false;
      data.get(position).timestamp = 0L;
      ((Holder)v.getTag()).imgCheckDialog.setVisibility(View.INVISIBLE);
      return false;
    } else {
      data.get(position).isSelected = true;
      data.get(position).timestamp = System.currentTimeMillis();
      ((Holder)v.getTag()).imgCheckDialog.setVisibility(View.VISIBLE);
      return true;
    }
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    View vi = convertView;
    Holder holder;
    // A recycled view is reused only when its holder was made for this same position; for example,
    // a view tagged 3 offered for position 5 is replaced by a fresh one.
    if(convertView == null || ((Holder)convertView.getTag()).position != position){
      vi = inflater.inflate(R.layout.item_dialog_text_color, null);
      holder = new Holder();
      holder.position = position;
      holder.img = vi.findViewById(R.id.imgQueue);
      holder.imgCheckDialog = vi.findViewById(R.id.imgCheckDialog);
      vi.setTag(holder);
    }else{
      holder = (Holder)vi.getTag();
    }


    // The mark is hidden first and shown again below only if this row holds the current colour.
    holder.imgCheckDialog.setVisibility(View.INVISIBLE);

    Bitmap bitmap = Bitmap.createBitmap(120, 120, Bitmap.Config.ARGB_8888);
    try {
      bitmap.eraseColor(data.get(position).color);
    } catch(Exception e) {
      bitmap.eraseColor(Color.BLACK);
    }

    Bitmap bitmapMask = BitmapFactory.decodeResource(context.getResources(),
            context.getResources().getIdentifier("thumb_mask", "drawable", context.getPackageName()));

    Bitmap result = Bitmap.createBitmap(bitmapMask.getWidth(), bitmapMask.getHeight(), Bitmap.Config.ARGB_4444);
    Canvas canvas = new Canvas(result);
    Paint paint = new Paint();
    paint.setAntiAlias(true);
    paint.setFilterBitmap(true);
    paint.setDither(false);
    canvas.drawBitmap(bitmapMask, new Matrix(), paint);

    Matrix matrix = new Matrix();
    // Scales the 120-pixel swatch to the mask size before SRC_IN keeps only the masked area.
    matrix.postScale((float)bitmapMask.getWidth() / (float)bitmap.getWidth(), (float)bitmapMask.getHeight() / (float)bitmap.getHeight());
    paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
    canvas.drawBitmap(bitmap.copy(bitmap.getConfig(), true), matrix, paint);

    holder.img.setImageBitmap(result);

    // mark the current text or outline color as selected
    if (MyEditActivity.outlineSettings) {
      if (LogoPremium.CURRENT_OUTLINE_COLOR != 0) {
        if (LogoPremium.CURRENT_OUTLINE_COLOR == data.get(position).color) {
          changeSelectionTo(vi, position, true);
          lastPosition = position;
          lastPositionView = vi;
        }
      }
    } else {
      if (LogoPremium.CURRENT_TEXT_COLOR != 0) {
        if (LogoPremium.CURRENT_TEXT_COLOR == data.get(position).color) {
          changeSelectionTo(vi, position, true);
          lastPosition = position;
          lastPositionView = vi;
        }
      }
    }

      bitmap.recycle();

    vi.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        Holder holder = (Holder) v.getTag();
        // The position comes from the clicked view's holder, not from the getView argument.
        int position = holder.position;

        if (mInterface.onClick(data.get(position).color)) {
          if (MyEditActivity.outlineSettings) {
            LogoPremium.CURRENT_OUTLINE_COLOR = data.get(position).color;
          } else {
            LogoPremium.CURRENT_TEXT_COLOR = 0;
            LogoPremium.CURRENT_TEXT_COLOR = data.get(position).color;
          }
          // The previous view is turned off, whatever its state.
          if (lastPositionView != null) {
            changeSelectionTo(lastPositionView, lastPosition, false);
          }
          // When the clicked view is the recorded one, the previous line has just cleared it, so
          // this toggle turns it back on and a repeated click keeps it selected.
          changeSelection(v, position);
          lastPosition = position;
          lastPositionView = v;
        }
      }
    });
    return vi;
  }

  public class Holder {
    ImageView imgCheckDialog;
    ImageView img;
    int position;
    String colorValue;
  }

  @Override
  public long getItemId(int position) {
    // The row position serves as the item id.
    return position;
  }

  /**
   * Per adapter; getView marks the current colour's row again. A lastPosition of -1 means nothing
   * is selected yet.
   */
  View lastPositionView;
  int lastPosition = -1;

  public interface CustomDialogInterface {
    public boolean onClick(int color);
  }
}
