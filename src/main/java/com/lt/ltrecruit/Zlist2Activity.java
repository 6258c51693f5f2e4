/*
 * Shows a paged list of jobs for the category named by the intent's "type" extra, fetched with the
 * user's coordinates and city. onCreate sets the city, and onResume, on every other resume because
 * onPause flips the first flag, resets the list and gets coordinates from a saved home address or
 * by polling the shared location every 100 ms, then calls adddata. Each page is appended to
 * listindata, the list the adapter draws from; scrolling to the end, pull-to-refresh and tapping
 * the reload footer all call adddata, gated by isdown and candown. Every request gets a sequence
 * number so only the newest reply changes the list, and tapping a row opens a detail screen whose
 * URL depends on the row's type.
 */
package com.lt.ltrecruit;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.lt.ltrecruit.Utils.IntentUtil;
import com.lt.ltrecruit.Utils.JsonUtil;
import com.lt.ltrecruit.Utils.OkhttpHelper;
import com.lt.ltrecruit.Utils.Util;
import com.lt.ltrecruit.ViewAdapter.Adapter_home;
import com.lt.ltrecruit.model.Addressinfo;
import com.lt.ltrecruit.view.VpSwipeRefreshLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Zlist2Activity extends Baseactivity {
    /**
     * footview shows while a page loads, footviewn says there is no more data, and relodingview
     * appears after a failed load and retries when tapped; they are added to and removed from the
     * list as the load state changes.
     */
    private View footview, footviewn, relodingview;
    private TextView foottext;
    private VpSwipeRefreshLayout zw_sref;
    private ImageView title_back_img;
    private ListView zw_list;
    /**
     * The adapter is built on this same list, so adding or clearing rows and then calling
     * notifyDataSetChanged is what updates the screen.
     */
    private ArrayList<HashMap<String, Object>> listindata = new ArrayList<HashMap<String, Object>>();
    /**
     * candown turns false when the server returns an empty page, which stops scroll loading until
     * a refresh or a reloading resume sets it back; isdown is true while a scroll or reload
     * request runs.
     */
    private boolean candown = true;
    private boolean isdown = false;
    /**
     * Next page to request: reset to 1 on refresh and on a reloading resume, raised by one after
     * each reply that parses into rows.
     */
    private int page = 1;
    /**
     * Set by pull-to-refresh so adddata skips the loading footer while the spinner shows; cleared
     * when the reply or failure arrives.
     */
    private boolean isfresh = false;
    private TextView title_text_title;
    private Adapter_home adapter_collct;
    /**
     * VisibleItem is the furthest end position (first + count) reached so far; oldVisibleItem is
     * the previous first visible position, used to detect downward scrolling.
     */
    int VisibleItem = 0, oldVisibleItem = 0;
    /**
     * Holds lat, lng and area, which adddata writes into the request query.
     */
    private Map<String, Object> smap = new HashMap<String, Object>();
    private ImageView title_img_share;
    private Handler handler = new Handler(), listhandler = new Handler();//等待定位的轮询，onDestroy 时移除
    private int ask = 0;//最近一次列表请求的序号

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_zlist2);
        title_text_title = (TextView) findViewById(R.id.title_text_title);
        if (getIntent().getExtras() != null) {
            if (getIntent().getExtras().getString("title") != null) {
                title_text_title.setText(getIntent().getExtras().getString("title"));
            }
        }
        findid();
        setonclick();
        // A saved city under "zwcity" becomes the area; otherwise caninitcity waits for the
        // located city.
        if (!Util.getsp("zwcity").equals("")) {
            smap.put("area", Util.getsp("zwcity"));
        } else {
            caninitcity();
        }
    }

    /**
     * Starts true so the first onResume after onCreate loads the list.
     */
    private boolean first = true;

    @Override
    protected void onResume() {
        super.onResume();
        if (first) {
            page = 1;
            listindata.clear();
            adapter_collct.notifyDataSetChanged();

            candown = true;
            // With "mylocation" set and a saved home address, that address's coordinates are used;
            // in every other case caninit waits for the current location.
            if (Util.getspb("mylocation")) {
                if (!Util.getsp("homeaddress").equals("")) {
                    Addressinfo addressinfo = JSON.parseObject(Util.getsp("homeaddress"), Addressinfo.class);
                    smap.put("lat", addressinfo.getLat());
                    smap.put("lng", addressinfo.getLon());
                    adddata();
                } else {
                    caninit();
                }
            } else {
                caninit();
            }
        }

    }

    /**
     * Puts the located city into smap as "area", checking again every 100 ms on handler until a
     * location exists; it sends no request, so a request made before the city arrives goes without
     * an area.
     */
    public void caninitcity() {
        if (dataaplication.getInstance().getBdLocation() != null) {
            smap.put("area", dataaplication.getInstance().getBdLocation().getCity());
        } else {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    caninitcity();
                }
            }, 100);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Alternates whether the next onResume reloads the list
        if (!first) {
            // Trace: the load on the first resume leaves first true; the next pause sets it false,
            // so the next resume keeps the list; the pause after that sets it true, so the
            // following resume reloads.
            first = true;
        } else {
            first = false;
        }
    }

    /**
     * Waits for the shared location, then stores its latitude and longitude and requests a page.
     */
    private void caninit() {
        listhandler.removeCallbacksAndMessages(null);//只留一条轮询
        if (dataaplication.getInstance().getBdLocation() != null) {
            smap.put("lat", dataaplication.getInstance().getBdLocation().getLatitude());
            smap.put("lng", dataaplication.getInstance().getBdLocation().getLongitude());
            adddata();
        } else {
            listhandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    caninit();
                }
            }, 100);
        }
    }

    private void setonclick() {
        title_back_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Util.back();
            }
        });

        title_img_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        zw_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // ListView also reports clicks on footer rows, whose positions lie past the data,
                // so those are ignored.
                if (listindata.size() > position) {
                    Bundle ss = new Bundle();
                    // Type "1" and "2" pick two different company pages and any other value picks
                    // the short-job page; the stored token and the row id go into the query
                    // string.
                    if (listindata.get(position).get("type").toString().equals("1")) {
                        ss.putString("joburl", dataaplication.getInstance().getURLH5() + "companyW_pro1.html?token=" + Util.getsp("token") + "&id=" + listindata.get(position).get("id").toString());
                    } else if (listindata.get(position).get("type").toString().equals("2")) {
                        ss.putString("joburl", dataaplication.getInstance().getURLH5() + "companyW_pro.html?token=" + Util.getsp("token") + "&id=" + listindata.get(position).get("id").toString());
                    } else {
                        ss.putString("joburl", dataaplication.getInstance().getURLH5() + "duanGong.html?token=" + Util.getsp("token") + "&id=" + listindata.get(position).get("id").toString());
                    }
                    ss.putString("jobid", listindata.get(position).get("id").toString());
                    IntentUtil.startA(Zlist2Activity.this, DetailsActivity.class, ss);
                }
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
        // Refresh does not check isdown, so it can overlap a scroll load; the newer sequence
        // number makes the older reply get dropped.
        zw_sref.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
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
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {


                // Only downward scrolls animate: the last visible child gets list_anim when the
                // visible end passes the furthest end reached before. Example: first 3, count 5,
                // VisibleItem 7 gives end 8 > 7, so the row animates and VisibleItem becomes 8.
                if (firstVisibleItem > oldVisibleItem) {
                    if (firstVisibleItem + visibleItemCount > VisibleItem) {
                        zw_list.getChildAt(visibleItemCount - 1).setAnimation(AnimationUtils.loadAnimation(Zlist2Activity.this, R.anim.list_anim));
                    }
                    if (VisibleItem < firstVisibleItem + visibleItemCount) {
                        VisibleItem = firstVisibleItem + visibleItemCount;
                    }

                }
                oldVisibleItem = firstVisibleItem;

                // totalItemCount includes footers, so this fires when the last row or footer is in
                // view; a page loads only if rows exist, more may exist, and no load is running.
                if (firstVisibleItem + visibleItemCount == totalItemCount) {
                    if (listindata.size() > 0) {
                        if (candown) {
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

    private void findid() {
        footview = View.inflate(this, R.layout.loadingfoot, null);
        footviewn = View.inflate(this, R.layout.footviewn, null);
        relodingview = View.inflate(this, R.layout.reloding, null);
        foottext = (TextView) footviewn.findViewById(R.id.foot_text);
        foottext.setText("没有更多数据了");
        foottext.setTextSize(13);

        zw_sref = (VpSwipeRefreshLayout) findViewById(R.id.zw_sref);
        title_back_img = (ImageView) findViewById(R.id.title_back_img);
        zw_list = (ListView) findViewById(R.id.zw_list);
        adapter_collct = new Adapter_home(this, listindata);
        zw_list.setAdapter(adapter_collct);
        title_img_share = (ImageView) findViewById(R.id.title_img_share);
    }

    /**
     * Builds the request URL from the intent's type and smap, fetches one page, and sets footers
     * and flags when the reply or failure comes back.
     */
    private void adddata() {

        if (!isfresh) {
            zw_list.addFooterView(footview);
        }
        String url = "";
        // "banner" sends the title extra as the welfare filter and "good" adds the token; if the
        // intent has no extras the URL stays empty.
        if (getIntent().getExtras() != null) {
            if (getIntent().getExtras().getString("type").equals("hot")) {
                url = dataaplication.getInstance().get_URL() + "getJobList1?";
            } else if (getIntent().getExtras().getString("type").equals("banner")) {
                url = dataaplication.getInstance().get_URL() + "getByWelfareJob?welfare=" + getIntent().getExtras().getString("title") + "&";
            } else if (getIntent().getExtras().getString("type").equals("weekend")) {
                url = dataaplication.getInstance().get_URL() + "getJobList3?";
            } else if (getIntent().getExtras().getString("type").equals("civil")) {
                url = dataaplication.getInstance().get_URL() + "getJobList4?";
            } else if (getIntent().getExtras().getString("type").equals("good")) {
                url = dataaplication.getInstance().get_URL() + "getJobList5?token=" + Util.getsp("token") + "&";
            } else {
                url = dataaplication.getInstance().get_URL() + "getJobList2?";
            }
        }


        // No area yet (no saved city, not located, but a home address): the area is left out.
        String url1 = "lat=" + smap.get("lat") + "&lng=" + smap.get("lng") + (smap.containsKey("area") ? "&area=" + smap.get("area").toString() : "") + "&page=" + page;
        // Each request raises ask and its callbacks keep this copy. Example: a scroll sends 4, a
        // refresh sends 5; when reply 4 arrives, 4 != 5, so it is dropped.
        final int myask = ++ask;
        OkhttpHelper.GetStringGet(this, url + url1, new OkhttpHelper.okhttpGetString() {
            @Override
            public void getSucceedString(String result) {
                // These steps run for stale replies too: refresh is enabled again after a failure
                // disabled it, isdown is cleared and the loading and reload footers come off.
                zw_sref.setEnabled(true);
                isdown = false;
                zw_list.removeFooterView(relodingview);
                zw_list.removeFooterView(footview);
                // A reply to a request made before a newer one (refresh, reload) is dropped.
                if (myask != ask) {
                    return;
                }
                if (zw_sref.isRefreshing()) {
                    zw_sref.setRefreshing(false);
                }
                // An empty array or empty body counts as the last page; removing the no-more-data
                // footer before adding it keeps it from showing twice.
                if (result.equals("[]") || result.equals("")) {
                    zw_list.removeFooterView(footviewn);
                    candown = false;
                    zw_list.addFooterView(footviewn);
                } else {
                    zw_list.removeFooterView(footviewn);
                    if (!result.equals("")) {
                        // page rises only when the reply parses to a list; a null parse leaves
                        // both page and rows as they were.
                        List<HashMap<String, Object>> listmap = JsonUtil.json2List(result);
                        if (listmap != null) {
                            listindata.addAll(listmap);
                            Util.GeturlCache(Zlist2Activity.this, listindata);
                            adapter_collct.notifyDataSetChanged();
                            page++;
                        }
                    }
                }
                isfresh = false;
            }

            @Override
            public void getFailure() {
                zw_list.removeFooterView(footview);
                if (myask != ask) {
                    return;
                }
                zw_list.removeFooterView(relodingview);
                zw_list.removeFooterView(footviewn);
                zw_sref.setRefreshing(false);
                zw_sref.setEnabled(false);
                zw_list.addFooterView(relodingview);
                isdown = false;
                isfresh = false;
            }
        });


    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops pending location polls so they do not run after the screen is gone.
        handler.removeCallbacksAndMessages(null);
        listhandler.removeCallbacksAndMessages(null);
    }
}
