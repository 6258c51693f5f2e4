/*
 * Lists place search results. Each row's two TextViews are found once and kept in a ViewHolder set
 * as the view tag, so recycled rows only have their text replaced.
 */
package com.lt.ltrecruit.ViewAdapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.baidu.mapapi.search.core.PoiInfo;
import com.lt.ltrecruit.R;

import java.util.List;

/**
 * Place search rows: the name and address of each PoiInfo.
 */
public class FuzzyAdapter extends CommonBaseAdapter<PoiInfo> {
    public FuzzyAdapter(List<PoiInfo> list, Context context) {
        super(context);
        // The given list is held directly, so results put into it show after notifyDataSetChanged.
        itemList = list;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            // Inflating with a null parent drops the layout params of item_fuzzy's root, so the
            // row takes the list's default sizing.
            convertView = inflater.inflate(R.layout.item_fuzzy, null);
            viewHolder = new ViewHolder();
            viewHolder.fuzzy_text_name = (TextView) convertView.findViewById(R.id.fuzzy_text_name);
            viewHolder.fuzzy_text_address = (TextView) convertView.findViewById(R.id.fuzzy_text_address);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // A null name or address shows as empty text, because TextView.setText treats null as
        // empty.
        viewHolder.fuzzy_text_name.setText(itemList.get(position).name);
        viewHolder.fuzzy_text_address.setText(itemList.get(position).address);
        return convertView;
    }

    static class ViewHolder {
        TextView fuzzy_text_name, fuzzy_text_address;
    }
}
