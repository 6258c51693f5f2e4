/*
 * Draws the popup's Search rows in one of two modes fixed at construction. With ischeck, each row
 * shows a selected or unselected icon and red or dark text according to its checked flag. Without
 * it, the icon is hidden and the text is dark. Selection lives in the Search objects' checked
 * flags; the adapter only reads them.
 */
package com.lt.ltrecruit.ViewAdapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lt.ltrecruit.R;
import com.lt.ltrecruit.model.Search;

import java.util.ArrayList;

/**
 * Rows of the listselect popup. With ischeck the checked row is marked; without it only the text
 * shows.
 */
public class listselectAdapter extends CommonBaseAdapter<Search> {
    /**
     * Set once in the constructor, so switching modes needs a new adapter.
     */
    private boolean ischeck;

    public listselectAdapter(Context context, ArrayList<Search> list, boolean ischeck) {
        super(context);
        itemList = list;
        this.ischeck = ischeck;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_listselect, null);
            viewHolder = new ViewHolder();
            viewHolder.listselect_text = (TextView) convertView.findViewById(R.id.listselect_text);
            viewHolder.listselect_img = (ImageView) convertView.findViewById(R.id.listselect_img);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        Search search = itemList.get(position);
        viewHolder.listselect_text.setText(search.getKeyWord());
        // Each branch sets visibility and text colour, so a row recycled from the other state is
        // fully reset.
        if (ischeck) {
            viewHolder.listselect_img.setVisibility(View.VISIBLE);
            viewHolder.listselect_text.setTextColor(search.isChecked() ? Color.parseColor("#F04D52") : Color.parseColor("#333333"));
            viewHolder.listselect_img.setImageResource(search.isChecked() ? R.drawable.icon_selected : R.drawable.icon_unselected);
        } else {
            // GONE rather than INVISIBLE also frees the space the icon would take in the row's
            // layout.
            viewHolder.listselect_img.setVisibility(View.GONE);
            viewHolder.listselect_text.setTextColor(Color.parseColor("#333333"));
        }
        return convertView;
    }

    static class ViewHolder {
        TextView listselect_text;
        ImageView listselect_img;
    }
}
