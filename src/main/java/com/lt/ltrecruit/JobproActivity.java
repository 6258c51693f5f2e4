/*
 * Shows a server-fed, paged list of job entries and opens a detail page for the tapped one.
 * onCreate calls findid first, because setonclick and adddata both use the views and adapter it
 * creates. adddata then fetches page 1, and later pages are fetched when the list is scrolled to
 * its end, on pull-to-refresh, or when the retry footer is tapped. The listeners and adddata share
 * page, isdown, candown, isfresh and ask: isdown blocks overlapping scroll and retry loads,
 * candown stops paging once the server sends an empty reply, and ask tags each request so that a
 * reply overtaken by a newer request is ignored.
 */
package com.lt.ltrecruit;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lt.ltrecruit.Utils.IntentUtil;
import com.lt.ltrecruit.Utils.JsonUtil;
import com.lt.ltrecruit.Utils.OkhttpHelper;
import com.lt.ltrecruit.Utils.ToastUtil;
import com.lt.ltrecruit.Utils.Util;
import com.lt.ltrecruit.ViewAdapter.ProAdapter;
import com.lt.ltrecruit.view.VpSwipeRefreshLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class JobproActivity extends Baseactivity {
    /**
     * Three footers: footview shows a loading indicator while a request runs, footviewn ends the
     * list and links to the full job list, and relodingview is added after a failed request so the
     * user can retry.
     */
    private View footview,footviewn,relodingview;
    private TextView foottext;
    private TextView title_text_title;
    private ListView zw_list;
    private ImageView title_back_img;
    private VpSwipeRefreshLayout zw_sref;
    private ImageView title_img_share;
    /**
     * Backing list for ProAdapter, which gets this same object, so rows must be changed in place
     * and followed by notifyDataSetChanged; each page's JSON rows are appended and a refresh
     * clears it.
     */
    private ArrayList<HashMap<String, Object>> listindata = new ArrayList<HashMap<String, Object>>();
    private ProAdapter adapter_collct;
    private boolean candown = true;//是否还能加载更多
    private boolean isdown = false;//是否正在加载
    private int ask = 0;//最近一次列表请求的序号
    /**
     * Next page to request: it starts at 1, rises only after a reply parses to a non-null list,
     * and a refresh resets it to 1.
     */
    private int page = 1;
    /**
     * True while a pull-to-refresh load runs, so adddata skips the loading footer because the
     * refresh spinner already shows progress; both callbacks reset it.
     */
    private boolean isfresh = false;
    /**
     * VisibleItem holds the furthest end of the visible range (first + count) reached so far, and
     * oldVisibleItem holds the last first-visible position; onScroll compares them to decide when
     * a row gets the entry animation.
     */
    int VisibleItem = 0;
    int oldVisibleItem = 0;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_jobpro);
        title_text_title= (TextView) findViewById(R.id.title_text_title);
        // The title extra is optional; without it the title view keeps the text the layout gives
        // it.
        if(getIntent().getExtras()!=null&&getIntent().getExtras().getString("title")!=null){
            title_text_title.setText(getIntent().getExtras().getString("title"));
        }
        findid();
        setonclick();
        adddata();
    }

    private void setonclick() {
        title_back_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Util.back();
            }
        });
        title_img_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });
        zw_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // Positions at or past listindata.size() belong to footer views, so only data rows
                // open details.
                if(listindata.size()>position){
                    // A jobid of "0" only raises the cancelled-posting toast and opens nothing.
                    if (listindata.get(position).get("jobid").equals("0")){
                        ToastUtil.show(JobproActivity.this,"此职位已取消招聘！");
                    }else{
                        Bundle bundle=new Bundle();
                        // The page is picked by the row's type: "1" opens companyW_pro1.html, "2"
                        // opens companyW_pro.html, and any other value opens duanGong.html, each
                        // with token and id in the query; for example type "2" with jobid "57"
                        // gives getURLH5() + "companyW_pro.html?token=<token>&id=57".
                        if(listindata.get(position).get("type").toString().equals("1")){
                            bundle.putString("joburl", dataaplication.getInstance().getURLH5()+"companyW_pro1.html?token="+Util.getsp("token")+"&id="+listindata.get(position).get("jobid").toString());
                        }else if(listindata.get(position).get("type").toString().equals("2")){
                            bundle.putString("joburl", dataaplication.getInstance().getURLH5()+"companyW_pro.html?token="+Util.getsp("token")+"&id="+listindata.get(position).get("jobid").toString());
                        }else{
                            bundle.putString("joburl", dataaplication.getInstance().getURLH5()+"duanGong.html?token="+Util.getsp("token")+"&id="+listindata.get(position).get("jobid").toString());
                        }
                        bundle.putString("jobid", listindata.get(position).get("jobid").toString());
                        IntentUtil.startA(JobproActivity.this,DetailsActivity.class,bundle);
                    }
                }
            }
        });
        relodingview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Like the scroll, a tap starts no second load while one runs.
                if (!isdown) {
                    isdown = true;
                    adddata();
                }
            }
        });
        footviewn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The no-more footer opens ZlistActivity with type "0" and the all-jobs title.
                Bundle bundle=new Bundle();
                bundle.putString("title", "全部职位");
                bundle.putString("type", "0");
                IntentUtil.startA(JobproActivity.this, ZlistActivity.class, bundle);
            }
        });
        zw_sref.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // isfresh is set before adddata so the loading footer is skipped, and rows are
                // cleared and the adapter notified first so old rows vanish at once. candown is
                // reset so paging resumes. isdown is not checked here; adddata's ask increment
                // makes any page reply still in flight stale instead.
                isfresh = true;
                page = 1;
                listindata.clear();
                adapter_collct.notifyDataSetChanged();
                candown = true;
                adddata();
            }
        });
        zw_list.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
                // Rows animate only when scrolling down past the furthest range seen: with
                // first=3, count=5 and VisibleItem=7, 8 > 7 animates the last child and
                // VisibleItem becomes 8; scrolling back up and down again over that range animates
                // nothing.
                if (firstVisibleItem > oldVisibleItem) { // 向下滚动
                    if (firstVisibleItem + visibleItemCount > VisibleItem) {
                        zw_list.getChildAt(visibleItemCount - 1).setAnimation(
                                AnimationUtils.loadAnimation(JobproActivity.this,R.anim.list_anim));
                    }
                    if (VisibleItem < firstVisibleItem + visibleItemCount) {
                        VisibleItem = firstVisibleItem + visibleItemCount;
                    }
                }
                oldVisibleItem = firstVisibleItem;

                // totalItemCount includes attached footers. The size check stops the empty list's
                // first scroll callback from starting a second load while the onCreate load runs,
                // since that load does not set isdown.
                if (firstVisibleItem + visibleItemCount == totalItemCount
                        && listindata.size() > 0 && candown && !isdown) {
                    isdown = true;
                    adddata();
                }
            }
        });
    }

    private void findid() {
        // Footers are inflated once and reused, added and removed as the load state changes.
        footview=View.inflate(this,R.layout.loadingfoot,null);
        footviewn=View.inflate(this,R.layout.footviewn,null);
        relodingview=View.inflate(this,R.layout.reloding,null);
        foottext= (TextView) footviewn.findViewById(R.id.foot_text);
        foottext.setText("去申请更多的面试");
        foottext.setTextSize(13);

        zw_sref = (VpSwipeRefreshLayout) findViewById(R.id.zw_sref);
        title_back_img= (ImageView) findViewById(R.id.title_back_img);
        zw_list= (ListView) findViewById(R.id.zw_list);
        adapter_collct=new ProAdapter(this,listindata);
        zw_list.setAdapter(adapter_collct);

        title_img_share= (ImageView) findViewById(R.id.title_img_share);

    }


    private void adddata(){
        if(!isfresh){
            // Every non-refresh load, including the first and each retry, shows the loading
            // footer; both callbacks remove it.
            zw_list.addFooterView(footview);
        }
        String url;
        // A "js" type extra selects the sendJS endpoint, and anything else selects getSendJob;
        // both take the stored token and the current page.
        if(getIntent().getExtras() != null && getIntent().getExtras().get("type") != null && getIntent().getExtras().get("type").equals("js")){
            url= dataaplication.getInstance().get_URL()+"sendJS?token="+ Util.getsp("token")+"&page="+page;
        }else{
            url= dataaplication.getInstance().get_URL()+"getSendJob?token="+ Util.getsp("token")+"&page="+page;
        }
        // Each request gets the next ask number; the callbacks compare their captured copy with
        // ask to tell whether a newer request has started since.
        final int myask=++ask;
        OkhttpHelper.GetStringGet(this, url, new OkhttpHelper.okhttpGetString() {
            @Override
            public void getSucceedString(String string) {
                Log.w("11111", string);
                // These steps run before the staleness check, so even an outdated reply re-enables
                // refresh, clears isdown and removes the loading and retry footers.
                zw_sref.setEnabled(true);
                isdown=false;
                zw_list.removeFooterView(relodingview);
                zw_list.removeFooterView(footview);
                // A reply to a request made before a newer one (refresh) is dropped.
                if(myask!=ask)
                    return;
                if(zw_sref.isRefreshing())
                    zw_sref.setRefreshing(false);
                // An empty reply or "[]" ends paging: candown goes false and the no-more footer is
                // removed and re-added, so it is attached only once.
                if(string.equals("[]")||string.equals("")){
                    zw_list.removeFooterView(footviewn);
                    candown=false;
                    zw_list.addFooterView(footviewn);
                }else if(!string.equals("")){
                    // When a page has data, the no-more footer is dropped because more may follow;
                    // if json2List returns null, the rows and page stay as they were.
                    zw_list.removeFooterView(footviewn);
                    List<HashMap<String,Object>> jsonlist= JsonUtil.json2List(string);
                    if(jsonlist!=null){
                        listindata.addAll(jsonlist);
                        Util.GeturlCache2(JobproActivity.this,listindata);
                        adapter_collct.notifyDataSetChanged();
                        page++;
                    }

                }
                isfresh =false;
            }

            @Override
            public void getFailure() {
                // The loading footer is removed even for a stale request, but the rest applies
                // only to the current one. Refresh is disabled so the retry footer is the way
                // back, and the next successful reply re-enables it. The retry footer is removed
                // before it is added, so only one copy is attached.
                zw_list.removeFooterView(footview);
                if(myask!=ask)
                    return;
                zw_list.removeFooterView(relodingview);
                zw_list.removeFooterView(footviewn);
                zw_sref.setRefreshing(false);
                zw_sref.setEnabled(false);
                zw_list.addFooterView(relodingview);
                isdown=false;
                isfresh =false;
            }
        });

    }
}
