/*
 * Lists who viewed the user's resume, loaded page by page from getLookResume into a ListView.
 * Loads start in onCreate, at the bottom of the list, on swipe refresh and on a tap of the retry
 * footer. They share page, candown, isdown, isfresh and ask. Three footer views show loading, end
 * of data and retry, and each reply adds or removes them. The ask counter stamps each request so
 * that only the newest reply changes the list.
 */
package com.lt.ltrecruit;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lt.ltrecruit.Utils.JsonUtil;
import com.lt.ltrecruit.Utils.OkhttpHelper;
import com.lt.ltrecruit.Utils.Util;
import com.lt.ltrecruit.ViewAdapter.SeenAdapter;
import com.lt.ltrecruit.view.VpSwipeRefreshLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/*
谁看过我
 */
public class SeenActivity extends Baseactivity {
    private VpSwipeRefreshLayout zw_sref;
    private ImageView title_back_img;
    private View footview,footviewn,relodingview;//foot  页脚点条目
    private TextView foottext;
    private ListView zw_list;
    private SeenAdapter adapter_collct;
    private ArrayList<HashMap<String, Object>> listindata=new ArrayList<>();
    /**
     * Set to false by an empty page. Only a refresh sets it back to true.
     */
    private boolean candown=true;//是否还能加载更多
    /**
     * Guards the scroll and retry paths so only one of them starts a load at a time. Every reply
     * clears it, and a stale failure leaves it set.
     */
    private boolean isdown=false;//是否正在加载
    private int page=1;
    /**
     * True while a swipe refresh load runs, so adddata skips the loading footer because the
     * refresh spinner already shows progress.
     */
    private boolean isfresh=false;
    /**
     * Highest first-visible plus visible count reached so far, so only rows that go further than
     * before get the entry animation.
     */
    int VisibleItem = 0;
    int oldVisibleItem = 0;
    /**
     * Each adddata call takes the next number, so a reply whose captured number differs has been
     * superseded.
     */
    private int ask=0;//最近一次列表请求的序号

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_seen);
        findid();
        setonclick();
        adddata();
    }

    private void setonclick(){
        title_back_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Util.back();
            }
        });

        zw_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if(listindata.size()>position){
                }
            }
        });
        //点击重新加载
        relodingview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Like the scroll, a tap starts no second load while one runs.
                if (!isdown) {
                    isdown = true;
                    adddata();
                }
            }
        });
        zw_sref.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The refresh resets to page 1 and re-enables paging. Because adddata increments
                // ask, any reply still in flight from an earlier request is ignored.
                isfresh=true;
                page=1;
                listindata.clear();
                adapter_collct.notifyDataSetChanged();
                candown=true;
                adddata();
            }
        });
        //页面上拉监听
        zw_list.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // For example, with firstVisibleItem 3 and visibleItemCount 5, the end index is 8.
                // If VisibleItem was 7, the last child is animated and VisibleItem becomes 8.
                // Scrolling back up never animates.
                if (firstVisibleItem > oldVisibleItem) {
                    //上滑
                    if (firstVisibleItem + visibleItemCount > VisibleItem) {
                        zw_list.getChildAt(visibleItemCount - 1)
                                .setAnimation(AnimationUtils.loadAnimation(SeenActivity.this, R.anim.list_anim));
                    }
                    if (VisibleItem < firstVisibleItem + visibleItemCount) {
                        VisibleItem = firstVisibleItem + visibleItemCount;
                    }
                }
                oldVisibleItem = firstVisibleItem;
                //滑到底部后自动加载，判断listView已经滑到最底部
                if (firstVisibleItem + visibleItemCount == totalItemCount) {//滑到底部
                    if (listindata.size() > 0) {
                        if (candown) {//可以加载
                            if (!isdown) {
                                isdown = true;
                                adddata();
                            }
                        }
                    }
                }
            }
        });
    }
    private void findid(){
        // Each footer is inflated once and then added or removed as needed. Removing a footer that
        // is not attached does nothing, so removals before an add keep at most one copy of each.
        footview= View.inflate(this,R.layout.loadingfoot,null);
        footviewn= View.inflate(this,R.layout.footviewn,null);
        relodingview= View.inflate(this,R.layout.reloding,null);
        foottext=(TextView)footviewn.findViewById(R.id.foot_text);
        foottext.setText("没有更多人看过我了");
        foottext.setTextSize(13);
        zw_sref=(VpSwipeRefreshLayout)findViewById(R.id.zw_sref);
        title_back_img=(ImageView)findViewById(R.id.title_back_img);
        zw_list=(ListView) findViewById(R.id.zw_list);
        adapter_collct=new SeenAdapter(this,listindata);
        zw_list.setAdapter(adapter_collct);
    }

    private void adddata(){
        // A refresh load gets no loading footer.
        if(!isfresh){
            zw_list.addFooterView(footview);
        }
        String url= dataaplication.getInstance().get_URL()+"getLookResume?token="
                + Util.getsp("token")+"&page="+page;
        // Captures this request's number for comparison when its reply arrives.
        final int myask=++ask;
        OkhttpHelper.GetStringGet(SeenActivity.this, url, new OkhttpHelper.okhttpGetString() {
            @Override
            public void getSucceedString(String str) {
                // These steps run even for a stale reply: swipe is re-enabled, isdown is cleared,
                // and the loading and retry footers are removed.
                zw_sref.setEnabled(true);
                isdown=false;
                zw_list.removeFooterView(relodingview);
                zw_list.removeFooterView(footview);
                // A reply to a request made before a newer one (refresh) is dropped.
                if(myask!=ask){
                    return;
                }
                if(zw_sref.isRefreshing()){
                    zw_sref.setRefreshing(false);
                }
                // A "[]" or empty body marks the end: candown stops further scroll loads and the
                // end footer is shown.
                if(str.equals("[]")||str.equals("")){
                    zw_list.removeFooterView(footviewn);
                    candown=false;
                    zw_list.addFooterView(footviewn);
                }else{
                    zw_list.removeFooterView(footviewn);
                    if(!str.equals("")) {
                        // Page advances only when the body parses, so a null parse leaves the same
                        // page to be requested again.
                        List<HashMap<String, Object>> listshopin = JsonUtil.json2List(str);
                        if (listshopin != null) {
                            listindata.addAll(listshopin);
                            adapter_collct.notifyDataSetChanged();
                            page++;
                        }
                    }
                }
                isfresh=false;
            }
            @Override
            public void getFailure() {
                // A stale failure only removes the loading footer. The rest applies to the newest
                // request.
                zw_list.removeFooterView(footview);
                if(myask!=ask){
                    return;
                }
                zw_list.removeFooterView(relodingview);
                zw_list.removeFooterView(footviewn);
                zw_sref.setRefreshing(false);
                // Swipe refresh is disabled while the retry footer is shown, and is enabled again
                // by the next successful reply.
                zw_sref.setEnabled(false);
                zw_list.addFooterView(relodingview);
                isdown=false;
                isfresh=false;
            }
        });
    }
}
