/*
 * Binds a list of education maps to list rows showing school, time, and a combined specialty and
 * credential line. Rows are inflated once, their children cached in a ViewHolder set as the tag,
 * and recycled rows reuse that holder. School and time are copied as stored, or blanked when a key
 * is missing or empty. The third text is built from two optional keys joined by a separator. The
 * list is kept by reference.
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

public class YLJyjlAdapter extends BaseAdapter {

    private ArrayList<HashMap<String, Object>> list;
    private Context context;

    public YLJyjlAdapter(Context context, ArrayList<HashMap<String, Object>> list) {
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
        // Position is returned as the id, so ids shift when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        // Only a new row is inflated; a recycled row already carries its holder in its tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.yljyjlitem, null);
            viewHolder = new ViewHolder();
            viewHolder.text_sname = (TextView) convertView.findViewById(R.id.text_sname);
            viewHolder.text_time = (TextView) convertView.findViewById(R.id.text_time);
            viewHolder.text_zx = (TextView) convertView.findViewById(R.id.text_zx);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        //数据
        if (list.get(position).containsKey("school") && !list.get(position).get("school").toString().equals("")) {
            viewHolder.text_sname.setText(list.get(position).get("school").toString());
        } else {
            viewHolder.text_sname.setText("");
        }
        if (list.get(position).containsKey("schooltime") && !list.get(position).get("schooltime").toString().equals("")) {
            viewHolder.text_time.setText(list.get(position).get("schooltime").toString());
        } else {
            viewHolder.text_time.setText("");
        }
        // Starts empty so that a missing or empty specialty adds nothing before the credential is
        // considered.
        String tem = "";
        if (list.get(position).containsKey("specialty")) {
            if (!list.get(position).get("specialty").toString().equals("")) {
                tem = list.get(position).get("specialty").toString();
            }
        }
        // The separator is added whenever a credential is present, even without a specialty:
        // "Math" and "Bachelor" give "Math | Bachelor", only "Math" gives "Math", and only
        // "Bachelor" gives " | Bachelor".
        if (list.get(position).containsKey("credential")) {
            if (!list.get(position).get("credential").toString().equals("")) {
                tem = tem + " | " + list.get(position).get("credential").toString();
            }
        }
        // It is "" when neither key has a value.
        viewHolder.text_zx.setText(tem);


        return convertView;
    }


    /**
     * Caches the three text views of one row, so binding does no lookups.
     */
    static class ViewHolder {
        TextView text_sname, text_time, text_zx;
    }
}
