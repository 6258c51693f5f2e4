/*
 * Binds company maps to companyitem rows that the slide library can swipe. getView creates a row
 * and its ViewHolder only when no recycled view is passed in, and registers the SlideTouchView
 * with bindSlideState just once per new row. On every call it rebinds the slide view to the
 * current position, then sets name, the companyrz badge, industry and scale with their prefixes,
 * and the logo. getBindOnClickViewsIds gives the base class the one inner view id it handles
 * clicks for.
 */
package com.lt.ltrecruit.ViewAdapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.lt.ltrecruit.R;
import com.lt.ltrecruit.Utils.Glidehelper;
import com.lt.ltrecruit.dataaplication;
import com.solo.library.SlideBaseAdapter;
import com.solo.library.SlideTouchView;

import java.util.ArrayList;
import java.util.HashMap;

public class CompanyAdapter extends SlideBaseAdapter {
    private Context context;
    private ArrayList<HashMap<String, Object>> list;

    /**
     * The list is shared with the caller, not copied. Changes show after the adapter is notified.
     */
    public CompanyAdapter(Context context, ArrayList<HashMap<String, Object>> list) {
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
        // Slide positions and item ids are both plain list positions.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CompanyAdapter.ViewHolder viewHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.companyitem, null);
            viewHolder = new CompanyAdapter.ViewHolder();
            viewHolder.companyname = (TextView) convertView.findViewById(R.id.companyname);
            viewHolder.companyrz = (TextView) convertView.findViewById(R.id.companyrz);
            viewHolder.companyhy = (TextView) convertView.findViewById(R.id.companyhy);
            viewHolder.companygm = (TextView) convertView.findViewById(R.id.companygm);
            viewHolder.homeitem_img_company = (ImageView) convertView.findViewById(R.id.homeitem_img_company);
            viewHolder.mSlideTouchView = (SlideTouchView) convertView.findViewById(R.id.mSlideTouchView);
            convertView.setTag(viewHolder);

            bindSlideState(viewHolder.mSlideTouchView); // 关键点，自己管理滑动状态
        } else {
            viewHolder = (CompanyAdapter.ViewHolder) convertView.getTag();
        }
        // This runs on every bind, not only on inflation, because a recycled row must carry the
        // position it now shows.
        bindSlidePosition(viewHolder.mSlideTouchView, position); // 必须保证用自己标记的坐标来绑定，两个关键的接口
        if (list.get(position).containsKey("companyname") && !list.get(position).get("companyname").toString().equals("")) {
            viewHolder.companyname.setText(list.get(position).get("companyname").toString());
        } else {
            viewHolder.companyname.setText("");
        }
        // Only "1" shows companyrz. A missing or empty state hides it, as the layout does.
        if (list.get(position).containsKey("state") && !list.get(position).get("state").toString().equals("")) {
            if (list.get(position).get("state").toString().equals("1")) {
                viewHolder.companyrz.setVisibility(View.VISIBLE);
            } else {
                viewHolder.companyrz.setVisibility(View.GONE);
            }
        } else {
            viewHolder.companyrz.setVisibility(View.GONE);
        }
        if (list.get(position).containsKey("industry") && !list.get(position).get("industry").toString().equals("")) {
            // The label is added only when there is a value. An empty industry clears the view
            // instead of leaving "行业:" alone.
            viewHolder.companyhy.setText("行业:" + list.get(position).get("industry").toString());
        } else {
            viewHolder.companyhy.setText("");
        }
        if (list.get(position).containsKey("scale") && !list.get(position).get("scale").toString().equals("")) {
            // Same rule for scale: no value means empty text, not a bare "规模:".
            viewHolder.companygm.setText("规模:" + list.get(position).get("scale").toString());
        } else {
            viewHolder.companygm.setText("");
        }

        if (list.get(position).containsKey("photo") && !list.get(position).get("photo").toString().equals("")) {
            // The logo path is relative and loads from get_URLPIC() plus that path.
            Glidehelper.Getgeneralimg(context, dataaplication.getInstance().get_URLPIC() + list.get(position).get("photo").toString(), viewHolder.homeitem_img_company);
        } else {
            // No photo: drop an earlier row's load still running, show the placeholder.
            Glide.clear(viewHolder.homeitem_img_company);
            viewHolder.homeitem_img_company.setImageResource(R.drawable.placeholder);
        }
        return convertView;
    }

    @Override
    public int[] getBindOnClickViewsIds() {
        return new int[]{R.id.tv_qx};
    }

    /**
     * One per inflated row, stored as its tag. mSlideTouchView is the view passed to both slide
     * binding calls.
     */
    static class ViewHolder {
        TextView companyname;
        TextView companygm;
        TextView companyrz;
        ImageView homeitem_img_company;
        TextView companyhy;
        SlideTouchView mSlideTouchView;
    }
}
