/*
 * Backs a grid of picture tiles in which the last list entry is not a picture but the slot for the
 * end tile. Entries before it show the image Glide loads from their string, with a delete icon;
 * the last entry becomes an add tile while the list has fewer than 10 entries, else an inert end
 * tile. One click listener, given through setOnClickListener, serves both the delete icons, which
 * carry their position as a tag, and the add tile.
 */
package com.lt.ltrecruit.ViewAdapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.lt.ltrecruit.R;

import java.util.List;

public class MypicaddAdapter extends BaseAdapter{
    private Context context;
    private View.OnClickListener onClickListener;
    private List<String>list;
    public MypicaddAdapter(Context context,List<String>list){
        this.context=context;
        this.list=list;
    }

    /**
     * Each getView attaches whatever listener is held at that moment, so it should be set before
     * the grid builds its tiles.
     */
    public void setOnClickListener(View.OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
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
    public View getView(final int position, View convertView, ViewGroup parent) {
        View itemView;
        // convertView is ignored. Every call inflates one of three layouts chosen by position,
        // into the grid, so each tile keeps its layout's 76dp height whatever its picture is.
        if (position  <getCount()-1){
            itemView= LayoutInflater.from(context).inflate(R.layout.addpicitem, parent, false);
            final ImageView additem_img=itemView.findViewById(R.id.additem_img);
            ImageView delet_img=itemView.findViewById(R.id.delet_img);
            delet_img.setOnClickListener(onClickListener);
            // The tag tells the shared listener which entry's delete icon was tapped.
            delet_img.setTag(position);
            // An empty string skips loading and leaves additem_img as inflated.
            if(!list.get(position).equals("")){
                Glide.with(context).load(list.get(position)).into(new SimpleTarget<GlideDrawable>() {
                    @Override
                    public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> glideAnimation) {
                        additem_img.setImageDrawable(resource);
                    }
                });
            }
        } else {
            // The count includes the end slot, so 10 entries mean 9 pictures and the add tile is
            // replaced.
            if (getCount()<10){
                itemView = LayoutInflater.from(context).inflate(R.layout.gridviewend, parent, false);
                RelativeLayout ll_add_img = itemView.findViewById(R.id.ll_add_img);
                ll_add_img.setOnClickListener(onClickListener);
            }else{
                itemView=LayoutInflater.from(context).inflate(R.layout.emend, parent, false);
            }
        }
        return itemView;
    }
}
