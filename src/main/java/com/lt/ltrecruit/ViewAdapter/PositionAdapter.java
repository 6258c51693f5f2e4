/*
 * Renders each Search as one category cell, showing its keyword and colouring the cell from its
 * checked flag. The adapter keeps no selection of its own; it reads the flags each time a cell is
 * drawn.
 */
package com.lt.ltrecruit.ViewAdapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lt.ltrecruit.R;
import com.lt.ltrecruit.model.Search;

import java.util.List;

/**
 * Position categories on the left of the position picker. The checked category is highlighted.
 */
public class PositionAdapter extends CommonBaseAdapter<Search> {
    public PositionAdapter(List<Search> list, Context context) {
        super(context);
        // The list is shared with the caller, which is how flag changes reach the cells after
        // notifyDataSetChanged.
        itemList = list;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView position_text;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_position, null);
            position_text = (TextView) convertView.findViewById(R.id.position_text);
            convertView.setTag(position_text);
        } else {
            position_text = (TextView) convertView.getTag();
        }
        // Text, text colour and background are all set on every call, so a recycled cell never
        // keeps the colours of the category it showed before.
        position_text.setText(itemList.get(position).getKeyWord());
        // 选中：红字白底；未选中：黑字灰底
        if (itemList.get(position).isChecked()) {
            position_text.setTextColor(Color.parseColor("#F04D52"));
            convertView.setBackgroundColor(Color.parseColor("#ffffff"));
        } else {
            position_text.setTextColor(Color.parseColor("#333333"));
            convertView.setBackgroundColor(Color.parseColor("#f2f2f2"));
        }
        return convertView;
    }
}
