package com.lt.ltrecruit.ViewAdapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lt.ltrecruit.R;

import java.util.ArrayList;

/**
 * Hot-city cells of the city header grid. Taps are handled by the grid's listener.
 */
public class CYBChangeCityGridViewAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<String> list;

    public CYBChangeCityGridViewAdapter(Context context, ArrayList<String> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView city_text;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_change_city_grid, parent, false);
            city_text = (TextView) convertView.findViewById(R.id.city_text);
            convertView.setTag(city_text);
        } else {
            city_text = (TextView) convertView.getTag();
        }
        city_text.setText(list.get(position));
        return convertView;
    }
}
