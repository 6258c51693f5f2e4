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
 * Search history keywords, newest first. The caller changes the list and notifies.
 */
public class HistoryAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<String> list;

    public HistoryAdapter(Context context, ArrayList<String> list) {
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
        TextView history_text;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_history, null);
            history_text = (TextView) convertView.findViewById(R.id.history_text);
            convertView.setTag(history_text);
        } else {
            history_text = (TextView) convertView.getTag();
        }
        history_text.setText(list.get(position));
        return convertView;
    }
}
