/*
 * Shows each keyword in one TextView, cached as the row's tag so a recycled row only has its text
 * replaced.
 */
package com.lt.ltrecruit.ViewAdapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lt.ltrecruit.R;

import java.util.ArrayList;

/**
 * Search history keywords, newest first. The caller changes the list and notifies.
 */
public class HistoryAdapter extends CommonBaseAdapter<String> {
    public HistoryAdapter(Context context, ArrayList<String> list) {
        super(context);
        // Holding the caller's list lets it add or remove keywords and then notify, without
        // handing over a new list.
        itemList = list;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView history_text;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_history, null);
            history_text = (TextView) convertView.findViewById(R.id.history_text);
            convertView.setTag(history_text);
        } else {
            history_text = (TextView) convertView.getTag();
        }
        history_text.setText(itemList.get(position));
        return convertView;
    }
}
