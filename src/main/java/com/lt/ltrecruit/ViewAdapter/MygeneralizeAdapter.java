/*
 * Lists rows that each pair a time with a nested list of sub-records taken from "tguser" and its
 * count. getView reuses the ViewHolder tagged on a recycled view, writes the time, and builds a
 * new MygeneralizaAdapterin in "t" mode over a copy of the row's "tguser" list for the embedded
 * MyListview, so nested rows keep their "createym" time. A row with no or empty "tguser" gets an
 * empty count and no nested adapter.
 */
package com.lt.ltrecruit.ViewAdapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lt.ltrecruit.R;
import com.lt.ltrecruit.view.MyListview;

import java.util.ArrayList;
import java.util.HashMap;

public class MygeneralizeAdapter extends BaseAdapter{
    private Context context;
    private ArrayList<HashMap<String,Object>> list;
    /**
     * Holds just the adapter of the row bound last; the list views keep their own references.
     */
    private MygeneralizaAdapterin mygeneralizaAdapterin;
    public  MygeneralizeAdapter(Context context,ArrayList<HashMap<String,Object>> list){
        this.context=context;
        this.list=list;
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
        ViewHolder viewHolder=null;
        if (convertView==null){
            convertView= LayoutInflater.from(context).inflate(R.layout.mygeneralizelistitem,null);
            viewHolder =new ViewHolder();
            viewHolder.time_text=convertView.findViewById(R.id.time_text);
            viewHolder.num_text=convertView.findViewById(R.id.num_text);
            viewHolder.mygeneralizeinlist=convertView.findViewById(R.id.mygeneralizeinlist);
            convertView.setTag(viewHolder);
        }else {
            viewHolder=(ViewHolder)convertView.getTag();
        }
        // Cleared when absent or empty so a recycled row does not keep an older time.
        if (list.get(position).containsKey("time") && !list.get(position).get("time").toString().equals("")){
            viewHolder.time_text.setText(list.get(position).get("time").toString());
        }else {
            viewHolder.time_text.setText("");
        }
        if (list.get(position).containsKey("tguser") && !list.get(position).get("tguser").toString().equals("")){
            ArrayList<HashMap<String,Object>> lists=new ArrayList<>();
            // The unchecked cast needs "tguser" to hold an ArrayList of maps; an empty list prints
            // as "[]", passes the check and shows a count of 0.
            lists.addAll((ArrayList<HashMap<String,Object>>)list.get(position).get("tguser"));
            viewHolder.num_text.setText(""+lists.size());
            mygeneralizaAdapterin=new MygeneralizaAdapterin(context,lists,"t");
            viewHolder.mygeneralizeinlist.setAdapter(mygeneralizaAdapterin);
        }else {
            viewHolder.num_text.setText("");
            viewHolder.mygeneralizeinlist.setAdapter(null);
        }
        return convertView;
    }
    static class ViewHolder{
        TextView time_text,num_text;
        MyListview mygeneralizeinlist;
    }
}
