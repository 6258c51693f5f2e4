/*
 * Fills recycled homeitem rows in a list view, one row per job map in the shared list. getView
 * inflates a row only when no recycled view is passed in. It keeps the row's child views in a
 * ViewHolder stored as the row's tag, then sets every view from the map at that position: photo,
 * job and company names, a joined address-education-worktime line, interview time, wage or fixed
 * price, distance and welfare labels. Each view is set or cleared on every path, so a reused row
 * never keeps the last item's values. The list is held by reference, so edits to it appear only
 * after the adapter is notified.
 */
package com.lt.ltrecruit.ViewAdapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.donkingliang.labels.LabelsView;
import com.lt.ltrecruit.R;
import com.lt.ltrecruit.Utils.Glidehelper;
import com.lt.ltrecruit.Utils.RegularUtil;
import com.lt.ltrecruit.Utils.Util;
import com.lt.ltrecruit.dataaplication;
import com.lt.ltrecruit.view.RoundImageViewByXfermode;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;

public class Adapter_home extends BaseAdapter {
    private Context context;
    /**
     * Each map's values are read through toString(), so any value type works. A key that is
     * present with a null value throws NullPointerException when the row is bound.
     */
    private ArrayList<HashMap<String, Object>> list;

    public Adapter_home(Context context, ArrayList<HashMap<String, Object>> list) {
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
        // The id is the position itself, so it does not follow an item when the list is reordered
        // or shrinks.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // Inflating with a null parent skips the ListView's layout params and uses the layout's
        // own. The holder saves findViewById lookups each time the row is reused.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.homeitem, null);
            viewHolder = new ViewHolder();
            viewHolder.homehead_labels = (LabelsView) convertView.findViewById(R.id.homehead_labels);
            viewHolder.homeitem_img_company = (RoundImageViewByXfermode) convertView.findViewById(R.id.homeitem_img_company);
            viewHolder.homeitem_jobname = (TextView) convertView.findViewById(R.id.homeitem_jobname);
            viewHolder.homeitem_text_company = (TextView) convertView.findViewById(R.id.homeitem_text_company);
            viewHolder.homeitem_text_js = (TextView) convertView.findViewById(R.id.homeitem_text_js);
            viewHolder.homeitem_money = (TextView) convertView.findViewById(R.id.homeitem_money);
            viewHolder.homeitem_zwjs = (TextView) convertView.findViewById(R.id.homeitem_zwjs);
            viewHolder.homeitem_text_time = (TextView) convertView.findViewById(R.id.homeitem_text_time);
            viewHolder.homeitem_site = (TextView) convertView.findViewById(R.id.homeitem_site);
            viewHolder.homeitem_num = (TextView) convertView.findViewById(R.id.homeitem_num);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // The stored path is relative. The image loads from get_URLPIC() plus that path, and the
        // path is also kept on the image view under the R.id.imageid tag.
        if (list.get(position).containsKey("photo") && !list.get(position).get("photo").toString().equals("")) {
            String url = list.get(position).get("photo").toString();
            viewHolder.homeitem_img_company.setTag(R.id.imageid, url);
            if (viewHolder.homeitem_img_company.getTag(R.id.imageid) != null && url == viewHolder.homeitem_img_company.getTag(R.id.imageid)) {
                Glidehelper.Getgeneralimg(context, dataaplication.getInstance().get_URLPIC() + url, viewHolder.homeitem_img_company);
            }
        } else {
            // No photo: drop an earlier row's load still running, show the placeholder.
            Glide.clear(viewHolder.homeitem_img_company);
            viewHolder.homeitem_img_company.setImageResource(R.drawable.placeholder);
        }
        if (list.get(position).containsKey("jobname") && !list.get(position).get("jobname").toString().equals("")) {
            viewHolder.homeitem_jobname.setText(list.get(position).get("jobname").toString());
        } else {
            viewHolder.homeitem_jobname.setText("");
        }
        if (list.get(position).containsKey("companyname") && !list.get(position).get("companyname").toString().equals("")) {
            viewHolder.homeitem_text_company.setText(list.get(position).get("companyname").toString());
        } else {
            viewHolder.homeitem_text_company.setText("");
        }
        // Joins the non-empty values of workaddress, education and worktime with "-" and skips
        // empty ones. For example, address "A", no education and worktime "C" give "A-C". All
        // three empty leave the line blank.
        String info = "";
        if (list.get(position).containsKey("workaddress") && !list.get(position).get("workaddress").toString().equals("")) {
            info = list.get(position).get("workaddress").toString();
        }
        if (list.get(position).containsKey("education") && !list.get(position).get("education").toString().equals("")) {
            if (info.equals("")) {
                info = list.get(position).get("education").toString();
            } else {
                info = info + "-" + list.get(position).get("education").toString();
            }
        }
        if (list.get(position).containsKey("worktime") && !list.get(position).get("worktime").toString().equals("")) {
            if (info.equals("")) {
                info = list.get(position).get("worktime").toString();
            } else {
                info = info + "-" + list.get(position).get("worktime").toString();
            }
        }
        viewHolder.homeitem_text_js.setText(info);
        // An empty or missing stern hides the view as GONE, so it takes no space in the row.
        if (list.get(position).containsKey("stern") && !list.get(position).get("stern").toString().equals("")) {
            viewHolder.homeitem_zwjs.setVisibility(View.VISIBLE);
            viewHolder.homeitem_zwjs.setText(list.get(position).get("stern").toString());
        } else {
            viewHolder.homeitem_zwjs.setVisibility(View.GONE);
        }
        // When both keys exist and both are empty, the fixed text 等待通知 is shown. When both exist
        // and either one has a value, they are joined with a space, so "A" and "" give "A ". When
        // only one key exists, its value is shown alone, even if empty. With neither key, 等待通知 is
        // shown again.
        if (list.get(position).containsKey("msnyr") && list.get(position).get("msnyr").toString().equals("") && list.get(position).containsKey("mstime") && list.get(position).get("mstime").toString().equals("")) {
            viewHolder.homeitem_text_time.setText("等待通知");
        } else if (list.get(position).containsKey("msnyr") && list.get(position).containsKey("mstime")) {
            viewHolder.homeitem_text_time.setText(list.get(position).get("msnyr").toString() + " " + list.get(position).get("mstime").toString());
        } else if (list.get(position).containsKey("msnyr") && !list.get(position).containsKey("mstime")) {
            viewHolder.homeitem_text_time.setText(list.get(position).get("msnyr").toString());
        } else if (!list.get(position).containsKey("msnyr") && list.get(position).containsKey("mstime")) {
            viewHolder.homeitem_text_time.setText(list.get(position).get("mstime").toString());
        } else {
            viewHolder.homeitem_text_time.setText("等待通知");
        }
        // Wages are divided by 1000 in integer division and shown with "k". For example, minwage
        // "4500" and maxwage "8000" give "4k-8k". minwage "500" gives 0, which is dropped, so only
        // "8k" is left. A value that RegularUtil.is_num rejects counts as 0.
        String wage = "";
        if (list.get(position).containsKey("minwage") && !list.get(position).get("minwage").toString().equals("")) {
            int min = 0;
            if (RegularUtil.is_num(list.get(position).get("minwage").toString())) {
                min = Integer.parseInt(list.get(position).get("minwage").toString()) / 1000;
            }
            if (min > 0) {
                wage = min + "k";
            }
        }
        if (list.get(position).containsKey("maxwage") && !list.get(position).get("maxwage").toString().equals("")) {
            int max = 0;
            if (RegularUtil.is_num(list.get(position).get("maxwage").toString())) {
                max = Integer.parseInt(list.get(position).get("maxwage").toString()) / 1000;
            }
            if (max > 0) {
                if (!wage.equals("")) {
                    wage = wage + "-" + max + "k";
                } else {
                    wage = max + "k";
                }
            }
        }
        viewHolder.homeitem_money.setText(wage);
        // A non-empty jzprice replaces the wage text set just above. The wage is still written
        // first, so a row with no jzprice shows its own wage and not an old one.
        if (list.get(position).containsKey("jzprice") && !list.get(position).get("jzprice").toString().equals("")) {
            viewHolder.homeitem_money.setText(list.get(position).get("jzprice").toString());
        }
        if (list.get(position).containsKey("distance") && !list.get(position).get("distance").toString().equals("")) {
            // The distance is in metres and is shown in kilometres. With "##.0", 2300 gives
            // "距离2.3公里", and 800 gives "距离.8公里" because the integer digits are optional. A
            // distance that cannot be parsed makes parseDouble throw NumberFormatException.
            DecimalFormat decimalFormat = new DecimalFormat("##.0");
            viewHolder.homeitem_site.setText("距离" + decimalFormat.format(Double.parseDouble(list.get(position).get("distance").toString()) / 1000.0d) + "公里");
        } else {
            viewHolder.homeitem_site.setText("");
        }
        if (list.get(position).containsKey("num") && !list.get(position).get("num").toString().equals("")) {
            viewHolder.homeitem_num.setText(list.get(position).get("num").toString());
        } else {
            viewHolder.homeitem_num.setText("");
        }
        // Util.stringToList turns the welfare string into the label list. With no welfare, the
        // whole LabelsView is hidden, not just emptied.
        if (list.get(position).containsKey("welfare") && !list.get(position).get("welfare").toString().equals("")) {
            viewHolder.homehead_labels.setVisibility(View.VISIBLE);
            viewHolder.homehead_labels.setLabels(Util.stringToList(list.get(position).get("welfare").toString()));
        } else {
            viewHolder.homehead_labels.setVisibility(View.GONE);
        }
        return convertView;
    }

    /**
     * Holds one row's child views. getView creates it once for each inflated row and reads it back
     * from the row's tag after that.
     */
    static class ViewHolder {
        LabelsView homehead_labels;
        TextView homeitem_jobname;
        TextView homeitem_money;
        TextView homeitem_site;
        TextView homeitem_text_company;
        TextView homeitem_text_js;
        TextView homeitem_text_time;
        TextView homeitem_zwjs;
        RoundImageViewByXfermode homeitem_img_company;
        TextView homeitem_num;
    }
}
