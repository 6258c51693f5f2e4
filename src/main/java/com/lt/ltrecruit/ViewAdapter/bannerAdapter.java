/*
 * Feeds a looping RollPagerView banner with one full-size image page per map in the list. Each
 * page is a new ImageView whose image is loaded by Glidehelper from the application's picture URL
 * prefix plus the map's "photo" value. getRealCount reports the list size, which the looping base
 * class takes as the number of distinct pages.
 */
package com.lt.ltrecruit.ViewAdapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.jude.rollviewpager.RollPagerView;
import com.jude.rollviewpager.adapter.LoopPagerAdapter;
import com.lt.ltrecruit.Utils.Glidehelper;
import com.lt.ltrecruit.dataaplication;

import java.util.ArrayList;
import java.util.HashMap;

public class bannerAdapter extends LoopPagerAdapter {
    private ArrayList<HashMap<String, Object>> list;
    private Context context;

    public bannerAdapter(Context context,RollPagerView viewPager, ArrayList<HashMap<String, Object>> list) {
        super(viewPager);
        this.list = list;
        this.context = context;
    }

    @Override
    public View getView(ViewGroup container, final int position) {
        ImageView view = new ImageView(container.getContext());
       // Each map must hold a non-null "photo" value, which is appended to the picture prefix to
       // form the image URL.
       Glidehelper.Getgeneralimg(context, dataaplication.getInstance().get_URLPIC() + list.get(position).get("photo").toString(), view);
        view.setScaleType(ImageView.ScaleType.FIT_XY);
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        return view;
    }

    @Override
    public int getRealCount() {
        // The looping base class takes this as the number of distinct pages; an empty list means
        // no pages.
        return list.size();
    }



}
