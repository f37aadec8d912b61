/*
 * Shows colour swatches for either the text colour or the outline colour, chosen by
 * MyEditActivity.outlineSettings. The constructor marks the item whose colour equals the current
 * LogoPremium colour and remembers its index. onBindViewHolder paints each swatch as a solid
 * colour clipped by the thumb_mask drawable and shows the check mark from isSelected. A click
 * moves the selection and stores the colour in LogoPremium only when mInterface.onClick returns
 * true.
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
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.SolleNor.CustomComp_F.CustomGrid;
import com.SolleNor.Help_F.appHelpers.LogoPremium;
import com.SolleNor.MyEditActivity;
import com.SolleNor.R;

import java.util.ArrayList;

/**
 * Colour swatch list. Selection is tracked through CustomGrid.isSelected and lastPosition.
 */
public class TextColorAdapter extends RecyclerView.Adapter<TextColorAdapter.ViewHolder> {

    ArrayList<CustomGrid> data;
    Context context;
    LayoutInflater inflater;
    /**
     * Index of the selected item; it stays 0 when no colour matches, so the first accepted click
     * clears row 0.
     */
    private int lastPosition;
    CustomDialogInterface mInterface;

    public TextColorAdapter(Context context, ArrayList<CustomGrid> data, CustomDialogInterface mInterface) {
        this.context = context;
        // The list is copied, so adding or removing items in the caller's list leaves the rows
        // unchanged. The CustomGrid objects are still shared, so isSelected changes are visible to
        // the caller.
        this.data = new ArrayList<>();
        this.data.addAll(data);
        inflater = LayoutInflater.from(this.context);
        this.mInterface = mInterface;

        for (int i = 0; i < this.data.size(); i++) {
            CustomGrid currentItem = this.data.get(i);

            // A current colour of 0 leaves every isSelected flag as the caller passed it;
            // otherwise only the matching item is set. Any duplicates of that colour are all set,
            // and lastPosition ends on the last of them.
            if (MyEditActivity.outlineSettings) {
                if (LogoPremium.CURRENT_OUTLINE_COLOR != 0) {
                    if (LogoPremium.CURRENT_OUTLINE_COLOR == currentItem.color) {
                        currentItem.isSelected = true;
                        lastPosition = i;
                    } else {
                        currentItem.isSelected = false;
                    }
                }
            } else {
                if (LogoPremium.CURRENT_TEXT_COLOR != 0) {
                    if (LogoPremium.CURRENT_TEXT_COLOR == currentItem.color) {
                        currentItem.isSelected = true;
                        lastPosition = i;
                    } else {
                        currentItem.isSelected = false;
                    }
                }
            }
        }
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(inflater.inflate(R.layout.item_dialog_text_color, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        holder.position = position;
        holder.imgCheckDialog.setVisibility(View.INVISIBLE);

        // A 120 by 120 bitmap filled with the item's colour, or with black if filling throws.
        Bitmap bitmap = Bitmap.createBitmap(120, 120, Bitmap.Config.ARGB_8888);
        try {
            bitmap.eraseColor(data.get(position).color);
        } catch (Exception e) {
            bitmap.eraseColor(Color.BLACK);
        }

        Bitmap bitmapMask = BitmapFactory.decodeResource(context.getResources(),
                context.getResources().getIdentifier("thumb_mask", "drawable", context.getPackageName()));

        // The result is the mask's size: the mask is drawn first, and SRC_IN then keeps the colour
        // only where the mask has alpha. The matrix stretches 120 pixels to the mask size, so a
        // 240-pixel mask gives a scale of 2.
        Bitmap result = Bitmap.createBitmap(bitmapMask.getWidth(), bitmapMask.getHeight(), Bitmap.Config.ARGB_4444);
        Canvas canvas = new Canvas(result);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);
        paint.setDither(false);
        canvas.drawBitmap(bitmapMask, new Matrix(), paint);

        Matrix matrix = new Matrix();
        matrix.postScale((float) bitmapMask.getWidth() / (float) bitmap.getWidth(), (float) bitmapMask.getHeight() / (float) bitmap.getHeight());
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap.copy(bitmap.getConfig(), true), matrix, paint);

        holder.imgQueue.setImageBitmap(result);
        // The source bitmap is recycled once drawn; the ImageView holds only result.
        bitmap.recycle();

        if (data.get(position).isSelected) {
            holder.imgCheckDialog.setVisibility(View.VISIBLE);
        } else {
            holder.imgCheckDialog.setVisibility(View.INVISIBLE);
        }

        // The click handler reads the position back from the tag, so a rebound view reports its
        // current row.
        holder.imgQueue.setTag(position);
        holder.imgQueue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int currentPosition = (Integer) v.getTag();

                // The old row is cleared before the new one is set, so a click on the row that is
                // already selected leaves it selected.
                if (mInterface.onClick(data.get(currentPosition).color)) {
                    data.get(lastPosition).isSelected = false;
                    notifyItemChanged(lastPosition);

                    data.get(currentPosition).isSelected = true;
                    notifyItemChanged(currentPosition);
                    if (MyEditActivity.outlineSettings) {
                        LogoPremium.CURRENT_OUTLINE_COLOR = data.get(currentPosition).color;
                    } else {
                        LogoPremium.CURRENT_TEXT_COLOR = 0;
                        LogoPremium.CURRENT_TEXT_COLOR = data.get(currentPosition).color;
                    }
                    lastPosition = currentPosition;
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        private ImageView imgQueue, imgCheckDialog;
        int position;
        private RelativeLayout rootView;

        public ViewHolder(View itemView) {
            super(itemView);

            imgQueue = itemView.findViewById(R.id.imgQueue);
            imgCheckDialog = itemView.findViewById(R.id.imgCheckDialog);
        }
    }

    public interface CustomDialogInterface {
        /**
         * Return true to accept the colour and move the selection; false leaves everything
         * unchanged.
         */
        public boolean onClick(int color);
    }
}
