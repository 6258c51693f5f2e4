/*
 * Binds each map in the list to a parttimeitem row that shows job name, work address, time, price
 * and settlement text, each copied as a plain string. Views are recycled through a ViewHolder kept
 * in the row's tag, and every getView call rewrites all five text views from the map at its
 * position.
 */
package com.lt.ltrecruit.ViewAdapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lt.ltrecruit.R;

import java.util.ArrayList;
import java.util.HashMap;

public class PtAdapter extends BaseAdapter{
    private  Context context;
    private View.OnClickListener onClickListener;
    private ArrayList<HashMap<String,Object>> list;
    public PtAdapter(Context context,ArrayList<HashMap<String,Object>> list){
        this.context=context;
        this.list=list;
    }

    public void setOnClickListener(View.OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        // Hands out the stored map itself, so edits through it change the adapter's data.
        return  list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Position doubles as id, so ids move when the list changes.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder=null;
        if (convertView==null){
            // With a null parent the row's root layout parameters are dropped and the list gives
            // it defaults.
            convertView=LayoutInflater.from(context).inflate(R.layout.parttimeitem,null);
            viewHolder=new ViewHolder();
            viewHolder.ptitem_text_jobname=convertView.findViewById(R.id.ptitem_text_jobname);
            viewHolder.ptitem_text_site=convertView.findViewById(R.id.ptitem_text_site);
            viewHolder.ptitem_text_time=convertView.findViewById(R.id.ptitem_text_time);
            viewHolder.ptitem_text_jzprice=convertView.findViewById(R.id.ptitem_text_jzprice);
            viewHolder.ptitem_text_jzjiesuan=convertView.findViewById(R.id.ptitem_text_jzjiesuan);
            convertView.setTag(viewHolder);
        }else {
            // Only views built in the branch above come back here, so the tag is a ViewHolder.
            viewHolder=(ViewHolder)convertView.getTag();
        }
        // A field is set when its key exists and the value is non-empty, else cleared, so a recycled
        // row keeps nothing of the row it showed before. A key mapped to null throws on toString.
        if (list.get(position).containsKey("jobname") && !list.get(position).get("jobname").toString().equals("")){
            viewHolder.ptitem_text_jobname.setText(list.get(position).get("jobname").toString());
        }else {
            viewHolder.ptitem_text_jobname.setText("");
        }
        if (list.get(position).containsKey("workaddress") && !list.get(position).get("workaddress").toString().equals("")){
            viewHolder.ptitem_text_site.setText(list.get(position).get("workaddress").toString());
        }else {
            viewHolder.ptitem_text_site.setText("");
        }
        if (list.get(position).containsKey("mstime") && !list.get(position).get("mstime").toString().equals("")){
            viewHolder.ptitem_text_time.setText(list.get(position).get("mstime").toString());
        }else {
            viewHolder.ptitem_text_time.setText("");
        }
        // Price and settlement values are shown exactly as stored, with no unit or formatting
        // added.
        if (list.get(position).containsKey("jzprice") && !list.get(position).get("jzprice").toString().equals("")){
            viewHolder.ptitem_text_jzprice.setText(list.get(position).get("jzprice").toString());
        }else {
            viewHolder.ptitem_text_jzprice.setText("");
        }
        if (list.get(position).containsKey("jzjiesuan") && !list.get(position).get("jzjiesuan").toString().equals("")){
            viewHolder.ptitem_text_jzjiesuan.setText(list.get(position).get("jzjiesuan").toString());
        }else {
            viewHolder.ptitem_text_jzjiesuan.setText("");
        }
        return convertView;
    }
    static class ViewHolder{
        TextView ptitem_text_jobname,ptitem_text_site,ptitem_text_time,ptitem_text_jzprice,ptitem_text_jzjiesuan;
    }
}
