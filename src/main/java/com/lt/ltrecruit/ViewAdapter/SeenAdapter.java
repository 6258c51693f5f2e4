/*
 * Binds a list of string-keyed maps to list rows, one row per map, showing a company name and a
 * formatted time. getView reuses recycled rows through a ViewHolder kept in the row's tag, then
 * fills both texts from the map at that position. A field is blanked when its key is missing or
 * its value prints as empty. The list is stored by reference, not copied, so changes to it show
 * once the owning list view is refreshed.
 */
package com.lt.ltrecruit.ViewAdapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lt.ltrecruit.R;
import com.lt.ltrecruit.Utils.Util;

import java.util.ArrayList;
import java.util.HashMap;

public class SeenAdapter extends BaseAdapter {

    private ArrayList<HashMap<String, Object>> list;
    private Context context;

    public SeenAdapter(Context context, ArrayList<HashMap<String, Object>> list) {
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
        // The position doubles as the id, so ids are not stable when items are inserted or
        // removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        // Only a new row is inflated and searched for its children; a recycled row brings its
        // holder back through getTag.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.seeneditem, null);
            viewHolder = new ViewHolder();
            viewHolder.seen_text_name = (TextView) convertView.findViewById(R.id.seen_text_name);
            viewHolder.seen_text_xx = (TextView) convertView.findViewById(R.id.seen_text_xx);
            viewHolder.seen_text_time = (TextView) convertView.findViewById(R.id.seen_text_time);
            viewHolder.infor_img_headpic = (ImageView) convertView.findViewById(R.id.infor_img_headpic);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // 数据
        if (list.get(position).containsKey("companyname") && !list.get(position).get("companyname").toString().equals("")) {
            viewHolder.seen_text_name.setText(list.get(position).get("companyname").toString());
        } else {
            // Blanking matters because a recycled row still shows the text of the item it last
            // displayed.
            viewHolder.seen_text_name.setText("");
        }
        // A present key must map to a non-null value, since toString is called on it; the raw
        // value is reformatted by Util.DateString before display.
        if (list.get(position).containsKey("updated") && !list.get(position).get("updated").toString().equals("")) {
            viewHolder.seen_text_time.setText(Util.DateString(list.get(position).get("updated").toString()));
        } else {
            viewHolder.seen_text_time.setText("");
        }

        return convertView;
    }

    /**
     * Caches the row's child views so findViewById runs once per inflated row instead of on every
     * bind.
     */
    static class ViewHolder {
        ImageView infor_img_headpic;
        TextView seen_text_name,seen_text_xx,seen_text_time;
    }

}
