package com.SolleNor.Adpater_F;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.SolleNor.Help_F.FontItem;
import com.SolleNor.Help_F.appHelpers.LogoPremium;
import com.SolleNor.Model_F.Constants;
import com.SolleNor.R;

/**
 * The text tab's font list: each row previews the current text in its font and carries the font
 * file as the tag of its fontTextView. The selected font's row uses the selection colours.
 */
public class TextFontAdapter extends ArrayAdapter<FontItem> {
    private final int layout;

    public TextFontAdapter(Context context, int layout, FontItem[] items) {
        super(context, layout, items);
        this.layout = layout;
    }

    /** Shows the text being typed again in every row. */
    public void setTextForAdapter() {
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView != null ? convertView : LayoutInflater.from(getContext()).inflate(layout, parent, false);
        FontItem item = getItem(position);
        TextView fontTextView = row.findViewById(R.id.fontTextView);
        fontTextView.setText(LogoPremium.CURRENT_TEXT);
        fontTextView.setTypeface(item.typeface);
        fontTextView.setTag(item.file);
        boolean selected = item.file.equals(LogoPremium.CURRENT_FONT);
        fontTextView.setTextColor(Color.parseColor("#" + (selected ? Constants.fontSelectionSelectedColor : Constants.fontSelectionNotSelectedColor)));
        row.setBackgroundColor(selected ? Color.parseColor("#" + Constants.fontSelectionSelectedBackgroundColor) : Color.TRANSPARENT);
        return row;
    }
}
