package com.lt.ltrecruit.ViewAdapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.baidu.mapapi.search.core.PoiInfo;
import com.lt.ltrecruit.R;

import java.util.List;

/**
 * Place search rows: the name and address of each PoiInfo.
 */
public class FuzzyAdapter extends BaseAdapter {
    private List<PoiInfo> list;
    private Context context;

    public FuzzyAdapter(List<PoiInfo> list, Context context) {
        this.list = list;
        this.context = context;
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
            convertView = LayoutInflater.from(context).inflate(R.layout.item_fuzzy, null);
            viewHolder = new ViewHolder();
            viewHolder.fuzzy_text_name = (TextView) convertView.findViewById(R.id.fuzzy_text_name);
            viewHolder.fuzzy_text_address = (TextView) convertView.findViewById(R.id.fuzzy_text_address);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        viewHolder.fuzzy_text_name.setText(list.get(position).name);
        viewHolder.fuzzy_text_address.setText(list.get(position).address);
        return convertView;
    }

    static class ViewHolder {
        TextView fuzzy_text_name, fuzzy_text_address;
    }
}
