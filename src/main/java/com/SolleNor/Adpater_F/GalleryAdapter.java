/*
 * Shows a selectable grid of background choices. When LogoPremium.FIRST_ERASER is false, three
 * fixed drawable rows come first, followed by the photo URI strings in array; when it is true,
 * only the URIs are shown. The selected row index is saved in the "Image" preferences under
 * "Check" and read back on every bind to decide where the check mark goes. A click saves the new
 * choice, sets LogoPremium.CHOSEN_ONE and CHOSEN_ONE_CLICKED, rebinds the old and new rows and
 * passes "0", "1", "2" or the URI string to the listener.
 */
package com.SolleNor.Adpater_F;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.SolleNor.Help_F.GlideApp;
import com.SolleNor.Help_F.appHelpers.LogoPremium;
import com.SolleNor.R;

import java.util.ArrayList;

public class GalleryAdapter extends RecyclerView.Adapter<GalleryAdapter.ViewHolder> {

    /**
     * URI strings, one per photo row, parsed with Uri.parse when bound.
     */
    ArrayList<String> array;
    private Context cont;
    private OnItemClickListener listener;
    SharedPreferences sp_image;
    /**
     * Row index of the current selection; onBindViewHolder reloads it from "Check" each time, so
     * the saved value decides which row shows the mark.
     */
    int checked;
    SharedPreferences.Editor edit;
    String path;
    boolean hideCheckMark;
    ImageView image;
    ImageView checkMark;
    ArrayList<Object> objects;


    public GalleryAdapter(Context cont, ArrayList<String> array, OnItemClickListener listener) {
        this.cont = cont;
        this.array = array;
        this.listener = listener;
        sp_image = cont.getSharedPreferences("Image", Context.MODE_PRIVATE);
        // While hideCheckMark is true (the default when "FirstCam" is absent), no row shows the
        // check mark; the first click sets it to false.
        hideCheckMark = sp_image.getBoolean("FirstCam", true);
        objects = new ArrayList<>();
        // Resource ids for the three fixed rows, looked up by drawable name and handed to Glide in
        // row order 0, 1, 2.
        objects.add(cont.getResources().getIdentifier("no_bgd", "drawable", cont.getPackageName()));
        objects.add(cont.getResources().getIdentifier("color_bgd", "drawable", cont.getPackageName()));
        objects.add(cont.getResources().getIdentifier("patterns_bgd", "drawable", cont.getPackageName()));
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_gallery, parent, false);
        return new ViewHolder(view);
    }


    /**
     * The check mark shows only on the row equal to checked, and only once hideCheckMark is
     * false.
     */
    private void checkVis(GalleryAdapter.ViewHolder holder, int position) {
        if (!hideCheckMark) {
            if (position == checked) {
                checkMark.setVisibility(View.VISIBLE);
            } else {
                checkMark.setVisibility(View.INVISIBLE);
            }
        } else {
            checkMark.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, int position) {
        image = holder.itemView.findViewById(R.id.imgQueue);
        checkMark = holder.itemView.findViewById(R.id.imgCheck);
        // With nothing saved, the default 0 makes row 0 the selected row, though hideCheckMark
        // keeps its mark hidden until the first click.
        checked = sp_image.getInt("Check", 0);
        checkVis(holder, position);
        // Photo rows come after the three fixed rows, so row 3 shows array entry 0.
        int index = LogoPremium.FIRST_ERASER ? position : position - 3;
        // Errors from a load, including OutOfMemoryError, stop here, so the row is left without an
        // image instead of failing the bind; the toast appears only in FIRST_ERASER mode.
        try {
            if (position == 0 && !LogoPremium.FIRST_ERASER) {
                GlideApp.with(cont).load(objects.get(0)).into(image);
            } else if (position == 1 && !LogoPremium.FIRST_ERASER) {
                GlideApp.with(cont).load(objects.get(1)).into(image);
            }else if (position == 2 && !LogoPremium.FIRST_ERASER) {
                GlideApp.with(cont).load(objects.get(2)).into(image);
            } else {
                path = array.get(index);
                GlideApp.with(cont).load(Uri.parse(path)).into(image);
            }
        } catch (Exception | OutOfMemoryError e) {
            if (LogoPremium.FIRST_ERASER) {
                Toast.makeText(cont, "Glide error", Toast.LENGTH_SHORT).show();
            }
        }

        // One editor serves the click handler of this bind; each branch calls apply before
        // notifying, so the rebinds read the new "Check".
        edit = sp_image.edit();
        image.setOnClickListener(v -> {
            // Clicking the row that is already selected does nothing, except row 0, which goes
            // through every time. For example, with checked 5 a click on row 5 is ignored, but
            // with checked 0 a click on row 0 calls the listener with "0" again.
            if (position != checked || position == 0) {
                // The previous index is kept so that both rows are rebound: the old one hides its
                // mark and the new one shows it.
                int before = checked;
                checked = position;
                if (position == 0 && !LogoPremium.FIRST_ERASER) {
                    LogoPremium.CHOSEN_ONE = 0;
                    LogoPremium.CHOSEN_ONE_CLICKED = true;
                    edit.putInt("Check", checked);
                    edit.apply();
                    notifyItemChanged(before);
                    notifyItemChanged(position);
                    // The rebinds requested by notifyItemChanged run on a later layout pass, so
                    // they already see false here and show the mark.
                    hideCheckMark = false;
                    listener.onItemClick("0");
                } else if (position == 1 && !LogoPremium.FIRST_ERASER) {
                    LogoPremium.CHOSEN_ONE = 1;
                    LogoPremium.CHOSEN_ONE_CLICKED = true;
                    edit.putInt("Check", checked);
                    edit.apply();
                    notifyItemChanged(before);
                    notifyItemChanged(position);
                    hideCheckMark = false;
                    listener.onItemClick("1");
                } else if (position == 2 && !LogoPremium.FIRST_ERASER) {
                    LogoPremium.CHOSEN_ONE = 2;
                    LogoPremium.CHOSEN_ONE_CLICKED = true;
                    edit.putInt("Check", checked);
                    edit.apply();
                    notifyItemChanged(before);
                    notifyItemChanged(position);
                    hideCheckMark = false;
                    listener.onItemClick("2");
                } else {
                    // Image rows also store the URI string as "PathTemp" and its index in array as
                    // "Check2".
                    LogoPremium.CHOSEN_ONE_CLICKED = false;
                    path = array.get(index);
                    edit.putString("PathTemp", path);
                    edit.putInt("Check", checked);
                    edit.apply();
                    edit.putInt("Check2", index);
                    edit.apply();
                    notifyItemChanged(before);
                    notifyItemChanged(position);
                    hideCheckMark = false;
                    listener.onItemClick(array.get(index));
                }
            }
        });
    }


    @Override
    public int getItemCount() {
        // The three fixed rows are added to the count only outside FIRST_ERASER mode; with 4
        // photos the grid has 7 rows.
        if (LogoPremium.FIRST_ERASER)
            return array.size();
        else
            return array.size()+3;
    }

    public interface OnItemClickListener {
        void onItemClick(String item);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        public ViewHolder(View itemView) {
            super(itemView);
        }

    }
}
