/*
 * Feeds a list view with one row per map, showing a 1-based index, a name, a time and a phone
 * value passed through Util.getxing. getView inflates mygeneralizeinlistitem only when no recycled
 * view is given, caches its four text views in a ViewHolder stored as the view's tag, then
 * rewrites every field from the map at that position. The third constructor argument picks the
 * time source: with "y", a non-empty "updated" value run through Util.DateString replaces the
 * "createym" text.
 */
package com.lt.ltrecruit.ViewAdapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lt.ltrecruit.R;
import com.lt.ltrecruit.Utils.Util;

import java.util.ArrayList;
import java.util.HashMap;

public class MygeneralizaAdapterin  extends BaseAdapter{
    private Context context;
    private ArrayList<HashMap<String, Object>> list;
    /**
     * Compared only to "y" in getView, and any other value keeps the "createym" time; a null value
     * throws on that comparison.
     */
    private  String iswho;
    public  MygeneralizaAdapterin(Context context,ArrayList<HashMap<String, Object>> list,String iswho){
        this.context=context;
        this.list=list;
        this.iswho=iswho;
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
        return  position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder=null;
        if (convertView==null){
            // A null parent means the layout's root parameters are dropped and the list gives the
            // row default ones.
            convertView= LayoutInflater.from(context).inflate(R.layout.mygeneralizeinlistitem,null);
            viewHolder =new ViewHolder();
            viewHolder.number_text=convertView.findViewById(R.id.number_text);
            viewHolder.name_text=convertView.findViewById(R.id.name_text);
            viewHolder.time_text=convertView.findViewById(R.id.time_text);
            viewHolder.phone_text=convertView.findViewById(R.id.phone_text);
            convertView.setTag(viewHolder);
        }else {
            viewHolder=(ViewHolder)convertView.getTag();
        }
        // Int addition runs before string concatenation, so position 0 shows "1." and position 4
        // shows "5.".
        viewHolder.number_text.setText(position+1+".");
        // An absent or empty username, time or phone clears the field, so a recycled row does not
        // show the previous row's values.
        if (list.get(position).containsKey("username") && !list.get(position).get("username").toString().equals("")){
            viewHolder.name_text.setText(list.get(position).get("username").toString());
        }else {
            viewHolder.name_text.setText("");
        }
        if (list.get(position).containsKey("createym") && !list.get(position).get("createym").toString().equals("")){
            viewHolder.time_text.setText(list.get(position).get("createym").toString());
        }else {
            viewHolder.time_text.setText("");
        }
        // Runs after the "createym" branch so it overrides it; when "updated" is absent or empty,
        // the "createym" text or the cleared field stays.
        if (iswho.equals("y")){
            if (list.get(position).containsKey("updated")){
                if (!list.get(position).get("updated").toString().equals("")){
                    viewHolder.time_text.setText(Util.DateString((list.get(position).get("updated").toString())));
                }
            }
        }
        if (list.get(position).containsKey("phone") && !list.get(position).get("phone").toString().equals("")){
            viewHolder.phone_text.setText(Util.getxing(list.get(position).get("phone").toString()));
        }else {
            viewHolder.phone_text.setText("");
        }
        return convertView;
    }
    static  class ViewHolder{
        TextView number_text;
        TextView name_text;
        TextView time_text;
        TextView phone_text;
    }
}
