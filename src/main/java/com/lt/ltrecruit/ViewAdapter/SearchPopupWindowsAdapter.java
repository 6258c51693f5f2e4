/*
 * Drives a keyword list in single or multiple choice mode, keeping each Search item's checked flag
 * as the selection state and reporting the selection through the Selectitem callback. In single
 * mode a tap checks the tapped item, unchecks the others and reports a one-element list. In
 * multiple mode a tap toggles the item unless that would uncheck the last checked one, then
 * fistselect keeps item 0 exclusive and getselect reports every checked item. setselectlistener
 * must come before setItems and before any tap, since both call the listener without a null check.
 */
package com.lt.ltrecruit.ViewAdapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lt.ltrecruit.R;
import com.lt.ltrecruit.Utils.Util;
import com.lt.ltrecruit.model.Search;

import java.util.ArrayList;
import java.util.List;

public class SearchPopupWindowsAdapter extends CommonBaseAdapter<Search> {
    private Selectitem selectitem;
    /**
     * The same list object is cleared and refilled on each report, so a listener that keeps it
     * sees it change later.
     */
    private List<Search> selectlist=new ArrayList<>();
    private boolean issingle=true;//单选为true;多选为false
    public interface  Selectitem{
        void getselectlist(List<Search> list);
        void  getslist(List<Search> list);
    }
    /**
     * Holds what Util.deepCopy returns for the last items given to setItems; taps change flags in
     * itemList only.
     */
    private List<Search> slist;
    public SearchPopupWindowsAdapter(Context context,boolean issingle) {
        super(context);
        this.issingle=issingle;
    }
    public void setselectlistener(Selectitem selectitem){
        this.selectitem=selectitem;
    }
    @Override
    public View getView(final int i, View view, ViewGroup viewGroup) {
        // Inflated fresh on every call, ignoring the recycled view.
        View itemView=inflater.inflate(R.layout.item_list_selector,viewGroup,false);
        // In multiple mode each getView call reports the whole checked set to the listener again.
        if (!issingle) {
            getselect();
        }
        if(itemView!=null){
            RelativeLayout relativeLayout=(RelativeLayout)itemView.findViewById(R.id.relativeLayout_search);
            TextView textView=(TextView)itemView.findViewById(R.id.textView_listView_selector);
            final ImageView imageView=(ImageView)itemView.findViewById(R.id.image_search_check);
            textView.setText(itemList.get(i).getKeyWord());
            // Checked items get the red text and the selected icon, unchecked ones dark grey and
            // the unselected icon.
            textView.setTextColor(itemList.get(i).isChecked()? Color.parseColor("#F04D52"):Color.parseColor("#333333"));
            imageView.setImageResource(itemList.get(i).isChecked()? R.drawable.icon_selected :R.drawable.icon_unselected);
            //点击
            relativeLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (issingle) {
                        selectlist.clear();
                        itemList.get(i).setChecked(true);
                        // setallf ends with notifyDataSetChanged, which redraws every row so the
                        // others lose their checked look.
                        setallf(i, itemList);
                        selectlist.add(itemList.get(i));
                        selectitem.getselectlist(selectlist);
                    }else {
                        // With only item 2 checked, tapping item 2 is refused so one item always
                        // stays checked; tapping item 3 is allowed.
                        if (isselect(i)) {
                            itemList.get(i).setChecked(!itemList.get(i).isChecked());
                            // Updates the icon at once; fistselect then asks for a full redraw
                            // anyway.
                            imageView.setImageResource(itemList.get(i).isChecked()? R.drawable.icon_selected :R.drawable.icon_unselected);
                            fistselect(i);
                            getselect();
                        }
                    }
                }
            });
        }
        return itemView;
    }
    @Override
    public void setItems(List<Search> itemList) {
        super.setItems(itemList);
        slist= Util.deepCopy(itemList);
        selectitem.getslist(slist);
    }

    /**
     * Unchecks every item but index j in the given list and refreshes the view.
     */
    public   void setallf(int j,List<Search> slist){
        for (int i= 0;i<slist.size();i++){
            if (i!=j) {
                slist.get(i).setChecked(false);
            }
        }
        notifyDataSetChanged();
    }
    /**
     * Rebuilds the report list from the checked flags in list order and sends it to the listener.
     */
    public void getselect(){
        selectlist.clear();
       for (int i = 0;i<itemList.size();i++){
           if (itemList.get(i).isChecked()){
               selectlist.add(itemList.get(i));
           }
       }
        selectitem.getselectlist(selectlist);
    }
    /**
     * Returns false only when item i is checked and no other item is, so that tap would leave
     * nothing selected; an unchecked item can always be toggled.
     */
    public boolean isselect(int i){
        if (itemList.get(i).isChecked()){
            for (int j = 0;j<itemList.size();j++){
                if (i!=j){
                    if (itemList.get(j).isChecked()){
                        return true;
                    }
                }
            }
            return false;
        }else {
            return true;
        }
    }

    /**
     * Checking item 0 unchecks the rest, and any other tap unchecks item 0: with items 1 and 2
     * checked, checking 0 leaves only 0; with 0 checked, checking 3 leaves only 3. The list must
     * not be empty.
     */
    public void fistselect(int i){
        if (i==0 && itemList.get(0).isChecked()){
            setallf(i,itemList);
        }else {
            itemList.get(0).setChecked(false);
            notifyDataSetChanged();
        }
    }

}
