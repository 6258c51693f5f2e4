/*
 * Shows a dropdown popup listing Search items through SearchPopupWindowsAdapter, in single- or
 * multi-select mode, and reports the choice through onclicks.sure. The constructor builds the
 * popup and shows it below parent at once. In single mode, the adapter's getselectlist callback
 * delivers the pick and closes the popup. In multi mode, the sure button delivers the latest list
 * from that callback. Closing a multi-select popup without pressing sure refills the data list
 * from the snapshot the adapter passed to getslist.
 */
package com.lt.ltrecruit.view;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.lt.ltrecruit.R;
import com.lt.ltrecruit.ViewAdapter.SearchPopupWindowsAdapter;
import com.lt.ltrecruit.model.Search;

import java.util.ArrayList;
import java.util.List;

public class MultiSelectPopupWindows extends PopupWindow implements SearchPopupWindowsAdapter.Selectitem {

    private Context context;
    private View parent;
    private List<Search> data;
    private boolean issingle = true;
    private SearchPopupWindowsAdapter adapter;
    private onclicks onclicks;
    /**
     * Latest selection from the adapter; it stays null until getselectlist runs, so pressing sure
     * before any pick passes null.
     */
    private List<Search> selctdata;
    private List<Search> sdata = new ArrayList<>();
    /**
     * Set by the sure button so the dismiss listener can tell a confirmed close from any other; it
     * is cleared again by that listener.
     */
    private boolean issure=false;

    public MultiSelectPopupWindows(Context context, View parent, List<Search> data, boolean issingle, onclicks onclicks) {
        this.context = context;
        this.parent = parent;
        this.data = data;
        this.issingle = issingle;
        this.onclicks = onclicks;
        initView();
    }

    private void initView() {
        View view = View.inflate(context, R.layout.popupwindows_multiselect, null);
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        this.setBackgroundDrawable(new BitmapDrawable());
        this.setFocusable(true);
        this.setOutsideTouchable(true);
        this.setContentView(view);
        final MaxListView listView = (MaxListView) view.findViewById(R.id.listView_selector);
        Button btnsure = (Button) view.findViewById(R.id.sure);
        // The sure button is made visible here only in multi mode; in single mode, a pick closes
        // the popup instead.
        if (!issingle) {
            btnsure.setVisibility(View.VISIBLE);
        }
        listView.setListViewHeight(800);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            }
        });

        // The popup is shown before the adapter is attached; the list fills once initListView sets
        // the adapter.
        this.showAsDropDown(parent);
        this.update();
        initListView(listView, data);
        btnsure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                issure=true;
                onclicks.sure(selctdata);
                dismiss();
            }
        });
        this.setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss() {
                // An unconfirmed multi-select close refills the caller's data list from sdata and
                // refreshes the adapter, so the list returns to the snapshot contents.
                if (!issingle && !issure) {
                    data.clear();
                    data.addAll(sdata);
                    adapter.notifyDataSetChanged();
                } else {
                    issure = false;

                }

            }
        });
    }


    private void initListView(ListView listView, List<Search> data) {
        adapter = new SearchPopupWindowsAdapter(context, issingle);
        adapter.setselectlistener(this);
        adapter.setItems(data);
        listView.setAdapter(adapter);
    }


    public List getItemList() {//  获取数组方法
        return adapter.getItemList();
    }

    @Override
    public void getselectlist(List<Search> selectlist) {
        // Single mode reports the pick and closes at once. dismiss runs before selctdata is
        // stored, and the dismiss listener takes its else branch because issingle is true.
        if (issingle) {
            onclicks.sure(selectlist);
            dismiss();
        }
        this.selctdata = selectlist;
    }

    @Override
    public void getslist(List<Search> slist) {
        // Appends without clearing, so each call adds to the rollback snapshot, and repeated calls
        // would leave duplicates in it.
        sdata.addAll(slist);
    }


    public interface onclicks {
        void sure(List<Search> list);

    }


}
