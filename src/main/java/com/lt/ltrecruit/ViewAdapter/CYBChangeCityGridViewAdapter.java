/*
 * Adapter for the hot-city cells. Each cell inflates item_change_city_grid once and stores its
 * TextView as the view tag, so recycled cells are refilled without another lookup.
 */
package com.lt.ltrecruit.ViewAdapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lt.ltrecruit.R;

import java.util.ArrayList;

/**
 * Hot-city cells of the city header grid. Taps are handled by the grid's listener.
 */
public class CYBChangeCityGridViewAdapter extends CommonBaseAdapter<String> {
    public CYBChangeCityGridViewAdapter(Context context, ArrayList<String> list) {
        super(context);
        // The caller's list itself is kept, so cities it adds show after notifyDataSetChanged.
        itemList = list;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView city_text;
        if (convertView == null) {
            // Passing parent with false applies the grid's layout params without attaching the
            // cell twice.
            convertView = inflater.inflate(R.layout.item_change_city_grid, parent, false);
            city_text = (TextView) convertView.findViewById(R.id.city_text);
            convertView.setTag(city_text);
        } else {
            city_text = (TextView) convertView.getTag();
        }
        city_text.setText(itemList.get(position));
        return convertView;
    }
}
