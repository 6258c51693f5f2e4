/*
 * Binds a list of work-experience maps to list rows: company, time, position and description, each
 * read from its own key. New rows are inflated from ylgzjlitem and their children cached in a
 * ViewHolder stored as the row's tag, and recycled rows fetch that holder back. Every bind sets
 * all four texts, using an empty string when a key is missing or its value prints as empty. Values
 * are shown as stored, with no reformatting. The list is kept by reference.
 */
package com.lt.ltrecruit.ViewAdapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lt.ltrecruit.R;

import java.util.ArrayList;
import java.util.HashMap;

public class YLGzjlAdapter extends BaseAdapter {

    private ArrayList<HashMap<String, Object>> list;
    private Context context;

    public YLGzjlAdapter(Context context, ArrayList<HashMap<String, Object>> list) {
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
        // The row position serves as the id, so it changes whenever items before it are added or
        // removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        // Inflation and view lookup happen only for a fresh row; recycled rows skip straight to
        // binding.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.ylgzjlitem, null);
            viewHolder = new ViewHolder();
            viewHolder.text_cname = (TextView) convertView.findViewById(R.id.text_cname);
            viewHolder.text_time = (TextView) convertView.findViewById(R.id.text_time);
            viewHolder.text_zw = (TextView) convertView.findViewById(R.id.text_zw);
            viewHolder.text_ms = (TextView) convertView.findViewById(R.id.text_ms);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        //数据
        if (list.get(position).containsKey("corporation") && !list.get(position).get("corporation").toString().equals("")) {
            viewHolder.text_cname.setText(list.get(position).get("corporation").toString());
        } else {
            // Every field is reset on each bind, because a recycled row would otherwise keep the
            // previous item's text.
            viewHolder.text_cname.setText("");
        }
        // jobtime is shown exactly as stored; for example "2015-2018" appears unchanged.
        if (list.get(position).containsKey("jobtime") && !list.get(position).get("jobtime").toString().equals("")) {
            viewHolder.text_time.setText(list.get(position).get("jobtime").toString());
        } else {
            viewHolder.text_time.setText("");
        }
        if (list.get(position).containsKey("position") && !list.get(position).get("position").toString().equals("")) {
            viewHolder.text_zw.setText(list.get(position).get("position").toString());
        } else {
            viewHolder.text_zw.setText("");
        }
        // As with the other keys, a present key needs a non-null value, because toString is called
        // on it.
        if (list.get(position).containsKey("jobcontent") && !list.get(position).get("jobcontent").toString().equals("")) {
            viewHolder.text_ms.setText(list.get(position).get("jobcontent").toString());
        } else {
            viewHolder.text_ms.setText("");
        }


        return convertView;
    }


    /**
     * Holds the four text views of one row so that binding does no view lookups.
     */
    static class ViewHolder {
        TextView text_cname, text_time, text_zw, text_ms;
    }
}
