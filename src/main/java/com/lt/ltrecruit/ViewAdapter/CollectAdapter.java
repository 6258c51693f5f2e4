/*
 * Binds saved job maps to the same homeitem row layout, using a ViewHolder kept in each row's tag
 * so recycled rows skip lookups. getView resets every view it uses on every call: photo, names,
 * the joined address-education-worktime line, interview time, wage or fixed price, head count and
 * welfare labels. The distance view is hidden when the row is first created and is never filled.
 * The time rule is stricter here: the combined time shows only when both interview fields have
 * values, and every other case shows the fixed text. The caller owns the list and must notify the
 * adapter after changing it.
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

import java.util.ArrayList;
import java.util.HashMap;

public class CollectAdapter extends BaseAdapter {
    private Context context;
    /**
     * The maps are read through toString(), so a key that is present with a null value throws
     * NullPointerException during binding.
     */
    private ArrayList<HashMap<String, Object>> list;

    public CollectAdapter(Context context, ArrayList<HashMap<String, Object>> list) {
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
        // The position doubles as the row id, so ids change when items move.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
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
            // Hidden once, when the row is inflated. Nothing in getView makes it visible again, so
            // rows from this adapter never show a distance.
            viewHolder.homeitem_site.setVisibility(View.GONE);
            viewHolder.homeitem_num = (TextView) convertView.findViewById(R.id.homeitem_num);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        if (list.get(position).containsKey("photo") && !list.get(position).get("photo").toString().equals("")) {
            // The photo path is relative and is loaded from get_URLPIC() plus that path.
            Glidehelper.Getgeneralimg(context, dataaplication.getInstance().get_URLPIC() + list.get(position).get("photo").toString(), viewHolder.homeitem_img_company);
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
        // Keeps only the non-empty values of address, education and worktime, joined by "-". For
        // example, "" with "B" and "C" gives "B-C".
        String str = "";
        if (list.get(position).containsKey("workaddress") && !list.get(position).get("workaddress").toString().equals("")) {
            str = list.get(position).get("workaddress").toString();
        }
        if (list.get(position).containsKey("education") && !list.get(position).get("education").toString().equals("")) {
            if (str.equals("")) {
                str = list.get(position).get("education").toString();
            } else {
                str = str + "-" + list.get(position).get("education").toString();
            }

        }
        if (list.get(position).containsKey("worktime") && !list.get(position).get("worktime").toString().equals("")) {
            if (str.equals("")) {
                str = list.get(position).get("worktime").toString();
            } else {
                str = str + "-" + list.get(position).get("worktime").toString();
            }
        }
        viewHolder.homeitem_text_js.setText(str);

        // GONE instead of INVISIBLE, so a row without stern text closes the gap.
        if (list.get(position).containsKey("stern") && !list.get(position).get("stern").toString().equals("")) {
            viewHolder.homeitem_zwjs.setVisibility(View.VISIBLE);
            viewHolder.homeitem_zwjs.setText(list.get(position).get("stern").toString());
        } else {
            viewHolder.homeitem_zwjs.setVisibility(View.GONE);
        }

        // The date and time show only when both keys exist and both are non-empty, for example "X"
        // and "Y" give "X Y". A missing or empty part shows 等待通知.
        if (list.get(position).containsKey("msnyr") && !list.get(position).get("msnyr").toString().equals("") && list.get(position).containsKey("mstime") && !list.get(position).get("mstime").toString().equals("")) {
            viewHolder.homeitem_text_time.setText(list.get(position).get("msnyr").toString() + " " + list.get(position).get("mstime").toString());
        } else {
            viewHolder.homeitem_text_time.setText("等待通知");
        }
        // Each bound is divided by 1000 in integer division and dropped if the result is 0. For
        // example, "3000" and "6999" give "3k-6k", and a minwage of "999" leaves only the max.
        // Values that fail RegularUtil.is_num count as 0.
        String pay = "";
        if (list.get(position).containsKey("minwage") && !list.get(position).get("minwage").toString().equals("")) {
            int min = 0;
            if (RegularUtil.is_num(list.get(position).get("minwage").toString())) {
                min = Integer.parseInt(list.get(position).get("minwage").toString()) / 1000;
            }
            if (min > 0) {
                pay = min + "k";
            }
        }
        if (list.get(position).containsKey("maxwage") && !list.get(position).get("maxwage").toString().equals("")) {
            int max = 0;
            if (RegularUtil.is_num(list.get(position).get("maxwage").toString())) {
                max = Integer.parseInt(list.get(position).get("maxwage").toString()) / 1000;
            }
            if (max > 0) {
                if (!pay.equals("")) {
                    pay = pay + "-" + max + "k";
                } else {
                    pay = max + "k";
                }
            }
        }
        viewHolder.homeitem_money.setText(pay);
        // A non-empty jzprice overwrites the wage text. The wage is still set first, so a recycled
        // row never shows a stale price.
        if (list.get(position).containsKey("jzprice") && !list.get(position).get("jzprice").toString().equals("")) {
            viewHolder.homeitem_money.setText(list.get(position).get("jzprice").toString());
        }

        // Cleared when missing, so a reused row never shows another item's count.
        if (list.get(position).containsKey("num") && !list.get(position).get("num").toString().equals("")) {
            viewHolder.homeitem_num.setText(list.get(position).get("num").toString());
        } else {
            viewHolder.homeitem_num.setText("");
        }


        // Hides the label strip when welfare is missing or empty. Otherwise Util.stringToList
        // supplies the labels.
        if (list.get(position).containsKey("welfare") && !list.get(position).get("welfare").toString().equals("")) {
            viewHolder.homehead_labels.setVisibility(View.VISIBLE);
            viewHolder.homehead_labels.setLabels(Util.stringToList(list.get(position).get("welfare").toString()));
        } else {
            viewHolder.homehead_labels.setVisibility(View.GONE);
        }
        return convertView;
    }

    /**
     * Caches the row's views between binds. homeitem_site is looked up only so it can be hidden.
     */
    static class ViewHolder {
        LabelsView homehead_labels;
        RoundImageViewByXfermode homeitem_img_company;
        TextView homeitem_jobname;
        TextView homeitem_money;
        TextView homeitem_site;
        TextView homeitem_text_company;
        TextView homeitem_text_js;
        TextView homeitem_text_time;
        TextView homeitem_zwjs;
        TextView homeitem_num;
    }
}
