/*
 * Fills findlistitem rows, one per map in the shared list, for a list view. getView inflates a row
 * only when no recycled view is passed in, keeps its child views in a ViewHolder stored as the
 * row's tag, and then sets the picture, title, browse count and sender name from the map at that
 * position. A missing or empty value always clears its view or sets the placeholder image, so
 * reused rows show no leftovers.
 */
package com.lt.ltrecruit.ViewAdapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.lt.ltrecruit.R;
import com.lt.ltrecruit.Utils.Glidehelper;
import com.lt.ltrecruit.dataaplication;

import java.util.ArrayList;
import java.util.HashMap;

public class Findin_Adapter extends BaseAdapter {
    private Context context;
    /**
     * The adapter reads this list on every call and does not copy it. Its maps are read with
     * toString(), so a present null value throws.
     */
    private ArrayList<HashMap<String, Object>> list;

    public Findin_Adapter(Context context, ArrayList<HashMap<String, Object>> list) {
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
        // Row ids are positions, so they are not stable when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            // Inflating with a null parent uses the layout's own root params. The holder avoids
            // repeated findViewById calls on reuse.
            convertView = LayoutInflater.from(context).inflate(R.layout.findlistitem, null);
            viewHolder = new ViewHolder();
            viewHolder.finditem_img_pic = (ImageView) convertView.findViewById(R.id.finditem_img_pic);
            viewHolder.find_text_title = (TextView) convertView.findViewById(R.id.find_text_title);
            viewHolder.finditem_num = (TextView) convertView.findViewById(R.id.finditem_num);
            viewHolder.finditem_text_type = (TextView) convertView.findViewById(R.id.finditem_text_type);
            viewHolder.find_text = (TextView) convertView.findViewById(R.id.find_text);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        if (list.get(position).containsKey("photo") && !list.get(position).get("photo").toString().equals("")) {
            // The picture path is relative. It loads from get_URLPIC() plus that path into the
            // row's image view.
            Glidehelper.Getgeneralimg(context, dataaplication.getInstance().get_URLPIC() + list.get(position).get("photo").toString(), viewHolder.finditem_img_pic);
        } else {
            // No photo: drop an earlier row's load still running, show the placeholder.
            Glide.clear(viewHolder.finditem_img_pic);
            viewHolder.finditem_img_pic.setImageResource(R.drawable.placeholder);
        }
        if (list.get(position).containsKey("title") && !list.get(position).get("title").toString().equals("")) {
            viewHolder.find_text_title.setText(list.get(position).get("title").toString());
        } else {
            viewHolder.find_text_title.setText("");
        }
        // An empty or missing value clears the view, so a recycled row keeps nothing it showed
        // before.
        if (list.get(position).containsKey("browsenum") && !list.get(position).get("browsenum").toString().equals("")) {
            viewHolder.finditem_num.setText(list.get(position).get("browsenum").toString());
        } else {
            viewHolder.finditem_num.setText("");
        }
        // sendname fills find_text and is cleared when empty, just like the fields above.
        if (list.get(position).containsKey("sendname") && !list.get(position).get("sendname").toString().equals("")) {
            viewHolder.find_text.setText(list.get(position).get("sendname").toString());
        } else {
            viewHolder.find_text.setText("");
        }
        return convertView;
    }

    /**
     * Cached child views of one row, created when the row is inflated and read back from its tag
     * after that.
     */
    static class ViewHolder {
        TextView find_text_title;
        TextView find_text;
        ImageView finditem_img_pic;
        TextView finditem_num;
        TextView finditem_text_type;
    }
}
