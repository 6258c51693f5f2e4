/*
 * Shows one row per map with a time, a nested list of sub-records under "yquser" and their count,
 * an amount and a settlement state. For each bound row getView copies the "yquser" list into a
 * fresh ArrayList and binds it to the row's embedded MyListview through a new
 * MygeneralizaAdapterin in "y" mode, so nested rows take their time from "updated". Any field with
 * no key or an empty value is cleared, so a recycled row keeps nothing of the row it showed
 * before.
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

public class Mygeneralize2Adapter extends BaseAdapter{
    private Context context;
    private ArrayList<HashMap<String,Object>> list;
    /**
     * Refers only to the adapter built for the row bound last; each MyListview keeps its own
     * adapter through setAdapter.
     */
    private MygeneralizaAdapterin mygeneralizaAdapterin;
    public  Mygeneralize2Adapter(Context context,ArrayList<HashMap<String,Object>> list){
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
            convertView= LayoutInflater.from(context).inflate(R.layout.mygeneralizelist2item,null);
            viewHolder =new ViewHolder();
            viewHolder.time_text=convertView.findViewById(R.id.time_text);
            viewHolder.num_text=convertView.findViewById(R.id.num_text);
            viewHolder.mygeneralizeinlist=convertView.findViewById(R.id.mygeneralizeinlist);
            viewHolder.text_money=convertView.findViewById(R.id.text_money);
            viewHolder.text_js=convertView.findViewById(R.id.text_js);
            convertView.setTag(viewHolder);
        }else {
            viewHolder=(ViewHolder)convertView.getTag();
        }
        if (list.get(position).containsKey("time") && !list.get(position).get("time").toString().equals("")){
            viewHolder.time_text.setText(list.get(position).get("time").toString());
        }else {
            viewHolder.time_text.setText("");
        }
        if (list.get(position).containsKey("yquser") && !list.get(position).get("yquser").toString().equals("")){
            // The nested adapter gets its own list; the cast throws if "yquser" holds anything but
            // an ArrayList. An empty ArrayList prints as "[]", so it passes the emptiness check
            // and shows a count of 0.
            ArrayList<HashMap<String,Object>> lists=new ArrayList<>();
            lists.addAll((ArrayList<HashMap<String,Object>>)list.get(position).get("yquser"));
            viewHolder.num_text.setText(""+lists.size());
            mygeneralizaAdapterin=new MygeneralizaAdapterin(context,lists,"y");
            viewHolder.mygeneralizeinlist.setAdapter(mygeneralizaAdapterin);
        }else {
            viewHolder.num_text.setText("");
            // Dropping the adapter keeps a recycled row from showing another row's nested entries.
            viewHolder.mygeneralizeinlist.setAdapter(null);
        }
        if (list.get(position).containsKey("money") && !list.get(position).get("money").toString().equals("")){
            // The stored amount is divided by 100 before display: "1250" becomes 12.5 and shows
            // "12.5元". A value that is not a number throws NumberFormatException.
            double money=Double.parseDouble(list.get(position).get("money").toString());
            viewHolder.text_money.setText(money/100+"元");
        }else {
            viewHolder.text_money.setText("");
        }
        if (list.get(position).containsKey("state") && !list.get(position).get("state").toString().equals("")){
            // Only "1" and "2" map to fixed labels; any other non-empty state is shown as stored.
            if (list.get(position).get("state").toString().equals("1")){
                viewHolder.text_js.setText("未结算");
            }else if (list.get(position).get("state").toString().equals("2")){
                viewHolder.text_js.setText("已结算");
            }else {
                viewHolder.text_js.setText(list.get(position).get("state").toString());
            }
        }else {
            viewHolder.text_js.setText("");
        }

        return convertView;
    }
    static class ViewHolder{
        TextView time_text,num_text,text_money,text_js;
        MyListview mygeneralizeinlist;
    }
}
