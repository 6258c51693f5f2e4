/*
 * Shows one row per map with a company name, a job name, a time formatted by Util.DateString and a
 * status label chosen from a numeric code. getView inflates progressitem only when no recycled
 * view is given, caches the four text views in a ViewHolder stored as the view's tag, and refills
 * all four from the map at the given position on every call.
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

public class ProAdapter extends BaseAdapter{
    private Context context;
    private ArrayList<HashMap<String, Object>> list;
    public  ProAdapter(Context context,ArrayList<HashMap<String, Object>> list){
        this.context=context;
        this.list=list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the map held in the list itself, so changes made through it change what the row
        // shows after the next refresh.
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they shift when entries are added or removed.
        return  position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder=null;
        if (convertView==null){
            // A null parent drops the layout's root parameters and the list supplies defaults.
            convertView= LayoutInflater.from(context).inflate(R.layout.progressitem,null);
            viewHolder =new ViewHolder();
            viewHolder.pro_text_companyname=convertView.findViewById(R.id.pro_text_companyname);
            viewHolder.pro_text_status=convertView.findViewById(R.id.pro_text_status);
            viewHolder.pro_text_jobname=convertView.findViewById(R.id.pro_text_jobname);
            viewHolder.pro_text_time=convertView.findViewById(R.id.pro_text_time);
            convertView.setTag(viewHolder);
        }else {
            // A recycled view was built in the branch above, so its tag is always a ViewHolder.
            viewHolder=(ViewHolder)convertView.getTag();
        }
        // Each field is written when its key exists and its value is non-empty, else cleared, so a
        // recycled row keeps nothing of the row it showed before. A key mapped to null throws on
        // toString.
        if (list.get(position).containsKey("companyname") && !list.get(position).get("companyname").toString().equals("")){
            viewHolder.pro_text_companyname.setText(list.get(position).get("companyname").toString());
        }else {
            viewHolder.pro_text_companyname.setText("");
        }
        if (list.get(position).containsKey("jobname") && !list.get(position).get("jobname").toString().equals("")){
            viewHolder.pro_text_jobname.setText(list.get(position).get("jobname").toString());
        }else {
            viewHolder.pro_text_jobname.setText("");
        }
        if (list.get(position).containsKey("updated") && !list.get(position).get("updated").toString().equals("")){
            // The raw "updated" string is shown only after Util.DateString reformats it.
            viewHolder.pro_text_time.setText(Util.DateString(list.get(position).get("updated").toString()));
        }else {
            viewHolder.pro_text_time.setText("");
        }
        if (list.get(position).containsKey("status") && !list.get(position).get("status").toString().equals("")){
            // Codes "3" to "8" each have a fixed label; any other non-empty code falls to the last
            // one, so "4" shows "已申请" while "1" or "9" shows "招聘中".
            String statu=list.get(position).get("status").toString();
            if(statu.equals("4")){
                viewHolder.pro_text_status.setText("已申请");
            }else if (statu.equals("5")){
                viewHolder.pro_text_status.setText("邀面试");
            }else if(statu.equals("6")){
                viewHolder.pro_text_status.setText("面试通过");
            }else if(statu.equals("7")){
                viewHolder.pro_text_status.setText("面试未通过");
            }else if(statu.equals("8")){
                viewHolder.pro_text_status.setText("拒绝");
            }else if(statu.equals("3")){
                viewHolder.pro_text_status.setText("招聘结束");
            }else {
                viewHolder.pro_text_status.setText("招聘中");
            }
        }else {
            viewHolder.pro_text_status.setText("");
        }

        return convertView;
    }
    static  class ViewHolder{
        TextView pro_text_companyname,pro_text_status,pro_text_jobname,pro_text_time;
    }
}
