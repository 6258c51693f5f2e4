/*
 * Shows the companies the user follows as a paged, swipe-refreshable list with slide-to-reveal
 * rows. adddata fetches one page from getUserCompany and appends it. A scroll to the bottom, a tap
 * on the reload footer or a pull to refresh each call it. The flags isdown, candown and isfresh,
 * with the counter ask, decide whether a load may start and whether its reply is used. Three
 * footers report state: loading while a page is fetched, an end footer once the server returns an
 * empty page, and a reload footer after a failed request. Tapping a row opens its detail page in
 * SharewebActivity, and the row's slide button unfollows it through quxgz.
 */
package com.lt.ltrecruit;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lt.ltrecruit.Utils.IntentUtil;
import com.lt.ltrecruit.Utils.JsonUtil;
import com.lt.ltrecruit.Utils.OkhttpHelper;
import com.lt.ltrecruit.Utils.ToastUtil;
import com.lt.ltrecruit.Utils.Util;
import com.lt.ltrecruit.Utils.myprogressdialog;
import com.lt.ltrecruit.ViewAdapter.CompanyAdapter;
import com.lt.ltrecruit.view.VpSwipeRefreshLayout;
import com.solo.library.ISlide;
import com.solo.library.OnClickSlideItemListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AttentioncActivity extends AppCompatActivity {
    /**
     * Footers built once in findid, then added to and removed from the list as the load state
     * changes.
     */
    private View relodingview, footview, footviewn;
    private TextView foottext;
    private ImageView title_back_img;
    private VpSwipeRefreshLayout company_sref;
    private ListView company_list;
    /**
     * Backing list shared with the adapter; every change to it is followed by
     * notifyDataSetChanged.
     */
    private ArrayList<HashMap<String, Object>> listindata = new ArrayList<>();
    private CompanyAdapter adapter_company;
    /**
     * candown turns false once the server reports no more pages; isdown is true while a load
     * started by a scroll or a reload tap is pending.
     */
    private boolean candown = true, isdown = false;
    /**
     * Next page to request; starts at 1 and grows by one per non-empty reply.
     */
    private int page = 1;
    /**
     * True during a pull-to-refresh load, so no loading footer is added while the swipe spinner
     * already shows.
     */
    private boolean isfresh = false;
    public myprogressdialog progressdialog;
    /**
     * VisibleItem is the furthest row position revealed so far, and oldVisibleItem the first
     * visible row at the last scroll event; both drive the row entrance animation.
     */
    int VisibleItem = 0, oldVisibleItem = 0;
    private int ask = 0;//最近一次列表请求的序号

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_attentionc);
        findid();
        setonclick();
        adddata();
    }

    private void setonclick() {
        title_back_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Util.back();
            }
        });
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
        company_sref.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Starts over from page 1 with an empty list and allows paging again. The new
                // request's higher ask number makes any older reply be dropped.
                isfresh = true;
                page = 1;
                listindata.clear();
                adapter_company.notifyDataSetChanged();
                candown = true;
                adddata();
            }
        });
        company_list.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {


            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // The animation runs only when scrolling down and a row past the furthest one seen
                // appears. For example, with VisibleItem 7, first 3 and 5 visible rows give 8, so
                // the bottom child is animated and VisibleItem becomes 8. Scrolling back up
                // animates nothing.
                if (firstVisibleItem > oldVisibleItem) {

                    if (firstVisibleItem + visibleItemCount > VisibleItem) {
                        company_list.getChildAt(visibleItemCount - 1).
                                setAnimation(AnimationUtils.loadAnimation(AttentioncActivity.this, R.anim.list_anim));
                    }
                    if (VisibleItem < firstVisibleItem + visibleItemCount) {
                        VisibleItem = firstVisibleItem + visibleItemCount;
                    }
                }
                oldVisibleItem = firstVisibleItem;
                // Loads the next page when the last item, footers included, is on screen. The size
                // check stops this before the first page arrives, and candown and isdown block
                // loading past the end or twice at once.
                if (firstVisibleItem + visibleItemCount == totalItemCount && listindata.size() > 0 && candown && !isdown) {
                    isdown = true;
                    adddata();
                }
            }
        });
    }


    private void findid() {
        footview = View.inflate(this, R.layout.loadingfoot, null);
        footviewn = View.inflate(this, R.layout.footviewn, null);
        relodingview = View.inflate(this, R.layout.reloding, null);
        foottext = (TextView) footviewn.findViewById(R.id.foot_text);
        foottext.setText("去收藏关注公司");
        foottext.setTextSize(13);
        company_sref = (VpSwipeRefreshLayout) findViewById(R.id.company_sref);
        title_back_img = (ImageView) findViewById(R.id.title_back_img);
        company_list = (ListView) findViewById(R.id.company_list);
        adapter_company = new CompanyAdapter(this, listindata);
        company_list.setAdapter(adapter_company);
        adapter_company.setupListView(company_list);
        adapter_company.setOnClickSlideItemListener(new OnClickSlideItemListener() {
            @Override
            public void onItemClick(ISlide iSlide, View view, int position) {
                // Positions past the data belong to footer rows, which open nothing.
                if(listindata.size()>position) {
                    Bundle bundle = new Bundle();
                    // The detail screen gets the H5 company page URL with token and company id,
                    // plus the id, the photo and a fixed type and title.
                    bundle.putString("url", dataaplication.getInstance().getURLH5() + "company_pro.html?token=" + Util.getsp("token") + "&companyid=" + listindata.get(position).get("id").toString());
                    bundle.putString("id", listindata.get(position).get("id").toString());
                    bundle.putString("picurl", listindata.get(position).get("photo").toString());
                    bundle.putString("type", "company");
                    bundle.putString("title", "公司详情");
                    IntentUtil.startA(AttentioncActivity.this, SharewebActivity.class, bundle);
                }
            }

            @Override
            public void onClick(ISlide iSlide, View view, int position) {
                switch (view.getId()) {
                    case R.id.tv_qx: //取消关注
                        quxgz(listindata.get(position).get("id").toString(), position);
                        break;
                }
            }
        });
    }

    private void adddata() {
        // During a refresh the swipe spinner stands in for the loading footer.
        if (!isfresh) {
            company_list.addFooterView(footview);
        }
        String url = dataaplication.getInstance().get_URL() + "getUserCompany?token=" + Util.getsp("token") + "&page=" + page;
        // Numbers this request; only the reply to the most recent one is applied.
        final int myask = ++ask;
        OkhttpHelper.GetStringGet(this, url, new OkhttpHelper.okhttpGetString() {
            @Override
            public void getSucceedString(String json) {
                // These run even for a stale reply, clearing the loading state and the footers
                // left by earlier loads.
                company_sref.setEnabled(true);
                isdown = false;
                company_list.removeFooterView(relodingview);
                company_list.removeFooterView(footview);
                // A reply to a request made before a newer one (refresh) is dropped.
                if (myask != ask) {
                    return;
                }
                if (company_sref.isRefreshing()) {
                    company_sref.setRefreshing(false);
                }
                // An empty string or "[]" marks the end: paging stops and the end footer is shown,
                // removed first so it is never added twice.
                if (json.equals("[]") || json.equals("")) {
                    company_list.removeFooterView(footviewn);
                    candown = false;
                    company_list.addFooterView(footviewn);
                } else {
                    company_list.removeFooterView(footviewn);
                    if (!json.equals("")) {
                        // The page advances before parsing, so a reply that JsonUtil cannot turn
                        // into a list still moves on to the next page.
                        page = page + 1;
                        List<HashMap<String, Object>> listc;
                        listc = JsonUtil.json2List(json);
                        if (listc != null) {
                            listindata.addAll(listc);
                            // Util.GeturlCache3 is handed the whole list after each append.
                            Util.GeturlCache3(AttentioncActivity.this, listindata);
                            adapter_company.notifyDataSetChanged();
                        }
                    }
                }
                isfresh = false;
            }

            @Override
            public void getFailure() {
                // A failed current load disables pull-to-refresh and shows the reload footer, and
                // tapping it retries the same page. The next successful load turns pull-to-refresh
                // back on.
                company_list.removeFooterView(footview);
                if (myask != ask) {
                    return;
                }
                company_list.removeFooterView(relodingview);
                company_list.removeFooterView(footviewn);
                company_sref.setRefreshing(false);
                company_sref.setEnabled(false);
                company_list.addFooterView(relodingview);
                isdown = false;
                isfresh = false;
            }
        });
    }

    //取消关注
    public void quxgz(String id, final int position) {
        progressdialog = new myprogressdialog(this, "取消关注中....");
        progressdialog.showd();
        String url = dataaplication.getInstance().get_URL() + "getConcernCompany?token=" + Util.getsp("token") + "&companyid=" + id;

        OkhttpHelper.GetStringGet(AttentioncActivity.this, url, new OkhttpHelper.okhttpGetString() {
            @Override
            public void getSucceedString(String json) {
                progressdialog.dismis();
                // Only the reply "1" counts as unfollowed; the row is then removed by the position
                // captured when its button was tapped.
                if (json.equals("1")) {
                    ToastUtil.show(AttentioncActivity.this, "取消关注成功！");
                    listindata.remove(position);
                    adapter_company.notifyDataSetChanged();
                }
            }

            @Override
            public void getFailure() {
                progressdialog.dismis();
            }
        });

    }


    @Override
    protected void onPause() {
        super.onPause();
        ToastUtil.toastStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (progressdialog != null && progressdialog.isshowing()) {
            progressdialog.cancel();
        }
    }
}
