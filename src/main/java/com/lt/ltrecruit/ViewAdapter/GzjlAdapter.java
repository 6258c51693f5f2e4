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

/**
 * Work entries on the résumé hub. A row tap (handled by the list) opens the entry for editing.
 */
public class GzjlAdapter extends BaseAdapter {

    private ArrayList<HashMap<String, Object>> list;
    private Context context;

    public GzjlAdapter(Context context, ArrayList<HashMap<String, Object>> list) {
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
        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_gzjl, null);
            viewHolder = new ViewHolder();
            viewHolder.gzjl_text_company = (TextView) convertView.findViewById(R.id.gzjl_text_company);
            viewHolder.gzjl_text_time = (TextView) convertView.findViewById(R.id.gzjl_text_time);
            viewHolder.gzjl_text_position = (TextView) convertView.findViewById(R.id.gzjl_text_position);
            viewHolder.gzjl_text_content = (TextView) convertView.findViewById(R.id.gzjl_text_content);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        //数据
        HashMap<String, Object> map = list.get(position);
        viewHolder.gzjl_text_company.setText(getstr(map, "corporation"));
        viewHolder.gzjl_text_time.setText(getstr(map, "jobtime"));
        viewHolder.gzjl_text_position.setText(getstr(map, "position"));
        viewHolder.gzjl_text_content.setText(getstr(map, "jobcontent"));
        return convertView;
    }

    // A missing key shows as "" (jobtime may be absent).
    private String getstr(HashMap<String, Object> map, String key) {
        return map.containsKey(key) ? map.get(key).toString() : "";
    }

    static class ViewHolder {
        TextView gzjl_text_company, gzjl_text_time, gzjl_text_position, gzjl_text_content;
    }
}
