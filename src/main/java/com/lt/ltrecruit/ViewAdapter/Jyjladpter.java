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
 * Education entries on the résumé hub. A row tap (handled by the list) opens the entry for editing.
 */
public class Jyjladpter extends BaseAdapter {

    private ArrayList<HashMap<String, Object>> list;
    private Context context;

    public Jyjladpter(Context context, ArrayList<HashMap<String, Object>> list) {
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
            convertView = LayoutInflater.from(context).inflate(R.layout.item_jyjl, null);
            viewHolder = new ViewHolder();
            viewHolder.jyjl_text_school = (TextView) convertView.findViewById(R.id.jyjl_text_school);
            viewHolder.jyjl_text_schooltime = (TextView) convertView.findViewById(R.id.jyjl_text_schooltime);
            viewHolder.jyjl_text_major = (TextView) convertView.findViewById(R.id.jyjl_text_major);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        //数据
        HashMap<String, Object> map = list.get(position);
        viewHolder.jyjl_text_school.setText(getstr(map, "school"));
        viewHolder.jyjl_text_schooltime.setText(getstr(map, "schooltime"));
        // 专业 | 学历，例如 "计算机 | 本科"
        String tem = getstr(map, "specialty");
        if (!getstr(map, "credential").equals("")) {
            tem = tem.equals("") ? getstr(map, "credential") : tem + " | " + getstr(map, "credential");
        }
        viewHolder.jyjl_text_major.setText(tem);
        return convertView;
    }

    private String getstr(HashMap<String, Object> map, String key) {
        return map.containsKey(key) ? map.get(key).toString() : "";
    }

    static class ViewHolder {
        TextView jyjl_text_school, jyjl_text_schooltime, jyjl_text_major;
    }
}
