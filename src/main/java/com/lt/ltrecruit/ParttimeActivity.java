/*
 * Shows a paged list of part-time jobs near a latitude and longitude, filtered by area, job type
 * and settlement method. onCreate takes the area from a saved preference or waits for the
 * application's location, then fetches the area and job-type options. onResume clears the list and
 * requests page 1 once coordinates come from a saved home address or the current location.
 * Scrolling to the end, tapping the reload footer, pulling to refresh and confirming a filter
 * popup all lead to adddata, which shares page, candown, isdown, isfresh and ask with them and
 * uses footer views to show loading, end of data or failure.
 */
package com.lt.ltrecruit;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.lt.ltrecruit.Utils.IntentUtil;
import com.lt.ltrecruit.Utils.JsonUtil;
import com.lt.ltrecruit.Utils.OkhttpHelper;
import com.lt.ltrecruit.Utils.ToastUtil;
import com.lt.ltrecruit.Utils.Util;
import com.lt.ltrecruit.ViewAdapter.PtAdapter;
import com.lt.ltrecruit.model.Addressinfo;
import com.lt.ltrecruit.model.Search;
import com.lt.ltrecruit.view.MultiSelectPopupWindows;
import com.lt.ltrecruit.view.VpSwipeRefreshLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * @description: 兼职
 */
public class ParttimeActivity extends Baseactivity implements View.OnClickListener {
    /**
     * Footer that adddata attaches after a failed request; tapping it repeats the request for the
     * same page.
     */
    private View relodingview;

    private TextView zw_text_qb;
    private TextView zw_text_zw;
    private TextView zw_text_sx;

    private RelativeLayout zlist_rl_xu;
    private RelativeLayout zlist_rl_zw;
    private RelativeLayout zlist_rl_city;

    private LinearLayout zw_ll;
    private ImageView title_back_img;

    private VpSwipeRefreshLayout zw_sref;//刷新

    private ImageView zw_img_zw;
    private ImageView zw_img_qb;
    private ImageView zw_img_sx;

    private ListView zw_list;
    private PtAdapter adapter;
    /**
     * The same list instance is handed to PtAdapter, so rows are cleared and appended in place
     * rather than replaced.
     */
    private ArrayList<HashMap<String, Object>> listindata = new ArrayList<HashMap<String, Object>>();


    /**
     * Loading footer, attached by adddata except during a pull-to-refresh; footviewn below is the
     * end-of-data footer.
     */
    private View footview;
    private View footviewn;
    private PopupWindow sxwindow;
    private View sxview;



    private TextView foottext;

    /**
     * Cleared when a page comes back empty, which stops scroll-triggered loading until resetdata
     * sets it again.
     */
    private boolean candown = true;
    /**
     * True while a scroll- or tap-started request is in flight, so that further scroll events do
     * not send duplicates.
     */
    private boolean isdown = false;

    /**
     * One-based number of the next page to request; it advances only after a non-empty reply.
     */
    private int page = 1;
    /**
     * Set by pull-to-refresh so that adddata skips the loading footer while the refresh spinner is
     * showing.
     */
    private boolean isfresh = false;

    private MultiSelectPopupWindows znMultiSelectPopupWindows;
    /**
     * Highest "first visible + visible count" reached so far, used so each newly revealed row is
     * animated only once.
     */
    int VisibleItem = 0;
    int oldVisibleItem = 0;

    /**
     * Option lists for the three filter popups; index 0 of each is the default choice that the
     * popup callbacks compare against.
     */
    private List<Search> zwdatas = new ArrayList<Search>();
    private List<Search> areadatas = new ArrayList<Search>();
    private List<Search> jsdatas = new ArrayList<Search>();


    private Map<String, Object> smap = new HashMap<String, Object>();//筛选选择数据map
    /**
     * Area name sent to getArea; it comes from the saved preference or from the located city.
     */
    private String strcity = "";
    private boolean first = true;//是否是第一次进入
    private Handler handler = new Handler(), listhandler = new Handler();//等待定位的轮询，onDestroy 时移除
    private int ask = 0;//最近一次列表请求的序号

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_parttime);
        findid();
        setonclick();
        // With a saved city, the option label drops the 市 and 地区 suffixes while the option value
        // and area filter keep the full name; without one, caninit waits for a location.
        if (!Util.getsp("zwcity").equals("")) {
            strcity = Util.getsp("zwcity");
            areadatas.add(new Search("全" + Util.getsp("zwcity").replace("市", "").replace("地区", ""), true, Util.getsp("zwcity")));
            zw_text_qb.setText("全" + Util.getsp("zwcity").replace("市", "").replace("地区", ""));
            smap.put("area", Util.getsp("zwcity"));
            initdata();
        } else
            caninit();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onPause flips first, so the list reloads on the first resume and then on every second
        // resume after it.
        if (first == true) {
            page = 1;
            listindata.clear();
            adapter.notifyDataSetChanged();
            candown = true;
            // The saved home address supplies the coordinates only when the mylocation flag is set
            // and the address is non-empty; otherwise the live location is awaited.
            if (Util.getspb("mylocation")) {
                if (!Util.getsp("homeaddress").equals("")) {
                    Addressinfo addressinfo = JSON.parseObject(Util.getsp("homeaddress"), Addressinfo.class);
                    smap.put("lat", addressinfo.getLat());
                    smap.put("lng", addressinfo.getLon());
                    adddata();
                } else
                    caninitlist();
            } else {
                caninitlist();

            }
        }
    }

    protected void onPause() {
        super.onPause();
        if (first == false)
            first = true;
        else
            first = false;
    }

    /**
     * Polls every 100 ms with no retry limit until a location exists, then loads the first page.
     * A new call replaces a pending poll, so only one load follows.
     */
    public void caninitlist() {
        // Cancels any pending poll first, so repeated calls never leave two polls running.
        listhandler.removeCallbacksAndMessages(null);
        if (dataaplication.getInstance().getBdLocation() != null) {
            smap.put("lat", dataaplication.getInstance().getBdLocation().getLatitude());
            smap.put("lng", dataaplication.getInstance().getBdLocation().getLongitude());
            adddata();
        } else {
            listhandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    caninitlist();
                }
            }, 100);
        }
    }
    /**
     * Polls on handler every 100 ms until a location exists; here the option value has 市 removed
     * while the area filter keeps the full city name.
     */
    private void caninit() {
        if (dataaplication.getInstance().getBdLocation() != null) {
            strcity = dataaplication.getInstance().getBdLocation().getCity();
            areadatas.add(new Search("全" + strcity.replace("市", ""), true, strcity.replace("市", "")));
            zw_text_qb.setText("全" + strcity.replace("市", ""));
            smap.put("area", strcity);
            initdata();
        } else {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    caninit();
                }
            }, 100);
        }
    }

    /**
     * Both requests are asynchronous and append options as their replies arrive; on failure or an
     * empty reply the area list keeps only its "全" entry and the type list only 不限.
     */
    private void initdata() {
        //获取当前地区下的所有子地区
        String url = dataaplication.getInstance().get_URL() + "getArea?areaname=" + strcity;
        OkhttpHelper.GetStringGet(this, url, new OkhttpHelper.okhttpGetString() {
            @Override
            public void getSucceedString(String str) {
                if (!str.equals("")) {
                    JSONArray ja = JSONArray.parseArray(str);
                    for (int i = 0; i < ja.size(); i++)
                        areadatas.add(new Search(ja.getJSONObject(i).getString("simplename"), false, ja.getJSONObject(i).getString("cityname")));
                }
            }

            @Override
            public void getFailure() {

            }
        });
        //获取全部职位
        zwdatas.add(new Search("不限", true, ""));
        // 不限 is added before the request is sent, so it stays at index 0 ahead of the server's
        // types whenever the reply arrives.
        String urw = dataaplication.getInstance().get_URL() + "getJztype";
        OkhttpHelper.GetStringGet(this, urw, new OkhttpHelper.okhttpGetString() {
            @Override
            public void getSucceedString(String str) {
                if (!str.equals("")) {
                    JSONArray ja = JSONArray.parseArray(str);
                    for (int i = 0; i < ja.size(); i++)
                        zwdatas.add(new Search(ja.getJSONObject(i).getString("jztypename"), false, ja.getJSONObject(i).getString("jztypename")));
                }
            }

            @Override
            public void getFailure() {

            }
        });

        // The 不限 entry has an empty value, which makes adddata leave out the jiesuan parameter.
        jsdatas.add(new Search("不限", true, ""));
        jsdatas.add(new Search("日结", false, "日结"));
        jsdatas.add(new Search("周结", false, "周结"));
        jsdatas.add(new Search("月结", false, "月结"));
        jsdatas.add(new Search("完工结算", false, "完工结算"));

        // Network availability is checked only once here, so the filter bar stays hidden or shown
        // for the rest of the screen's life.
        if (Util.isNetworkAvalible(this))
            zw_ll.setVisibility(View.VISIBLE);
        else
            zw_ll.setVisibility(View.GONE);

    }


    private void setonclick() {
        zlist_rl_xu.setOnClickListener(this);
        zlist_rl_zw.setOnClickListener(this);
        zlist_rl_city.setOnClickListener(this);
        title_back_img.setOnClickListener(this);
        zw_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Footers come after the data rows, so a position at or beyond the row count is a
                // footer tap and is ignored.
                if (listindata.size() > position) {

                    Bundle bundle = new Bundle();
                    // The detail page depends on the row's type: "1" and "2" each have their own
                    // page and every other value uses a third, each given the stored token and the
                    // row id.
                    if (listindata.get(position).get("type").toString().equals("1"))
                        bundle.putString("joburl", dataaplication.getInstance().getURLH5() + "companyW_pro1.html?token=" + Util.getsp("token") + "&id=" + listindata.get(position).get("id").toString());
                    else if (listindata.get(position).get("type").toString().equals("2"))
                        bundle.putString("joburl", dataaplication.getInstance().getURLH5() + "companyW_pro.html?token=" + Util.getsp("token") + "&id=" + listindata.get(position).get("id").toString());
                    else
                        bundle.putString("joburl", dataaplication.getInstance().getURLH5() + "duanGong.html?token=" + Util.getsp("token") + "&id=" + listindata.get(position).get("id").toString());
                    bundle.putString("jobid", listindata.get(position).get("id").toString());

                    IntentUtil.startA(ParttimeActivity.this, DetailsActivity.class, bundle);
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
        // Pull-to-refresh restarts from page 1 with the current filters; isfresh stops the loading
        // footer from being added.
        zw_sref.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                isfresh = true;
                resetdata();
            }
        });

        zw_list.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // totalItemCount includes the footers.
                if (firstVisibleItem > oldVisibleItem) {
                    //当最后一个可见的item的索引增大时说明有新的item被触发
                    if (firstVisibleItem + visibleItemCount > VisibleItem) {
                        // Only the last visible child is animated, and only when scrolling down
                        // reveals a row beyond the high-water mark.
                        zw_list.getChildAt(visibleItemCount - 1).setAnimation(AnimationUtils.loadAnimation(ParttimeActivity.this, R.anim.list_anim));
                    }
                    //目前触发的新的item的索引值赋值给最大的一个可见item的索引值
                    if (VisibleItem < (firstVisibleItem + visibleItemCount)) {
                        VisibleItem = firstVisibleItem + visibleItemCount;
                    }
                }
                //重置最上面索引
                oldVisibleItem = firstVisibleItem;
                // Loads the next page when the last visible index reaches the end; e.g. 10 rows
                // plus the loading footer give 11 items, and first=5 with 6 visible gives 5+6=11.
                if ((firstVisibleItem + visibleItemCount == totalItemCount) && (listindata.size() > 0) && (candown) && (isdown == false)) {
                    isdown = true;
                    adddata();
                }
            }

        });
    }

    private void findid() {
        zw_text_qb = (TextView) findViewById(R.id.zw_text_qb);
        zw_text_zw = (TextView) findViewById(R.id.zw_text_zw);
        zw_text_sx = (TextView) findViewById(R.id.zw_text_sx);
        zlist_rl_xu = (RelativeLayout) findViewById(R.id.zlist_rl_xu);
        zlist_rl_zw = (RelativeLayout) findViewById(R.id.zlist_rl_zw);
        zlist_rl_city = (RelativeLayout) findViewById(R.id.zlist_rl_city);
        zw_ll = (LinearLayout) findViewById(R.id.zw_ll);
        title_back_img = (ImageView) findViewById(R.id.title_back_img);
        zw_sref = (VpSwipeRefreshLayout) findViewById(R.id.zw_sref);

        zw_img_zw = (ImageView) findViewById(R.id.zw_img_zw);
        zw_img_qb = (ImageView) findViewById(R.id.zw_img_qb);
        zw_img_sx = (ImageView) findViewById(R.id.zw_img_sx);

        zw_list = (ListView) findViewById(R.id.zw_list);

        // The adapter also sends its own click events to this activity's onClick.
        adapter = new PtAdapter(ParttimeActivity.this, listindata);
        adapter.setOnClickListener(this);

        zw_list.setAdapter(adapter);
        // Footers are only inflated here; adddata and its callbacks add and remove them as
        // requests start and finish.
        footview = View.inflate(ParttimeActivity.this, R.layout.loadingfoot, null);
        footviewn = View.inflate(ParttimeActivity.this, R.layout.footviewn, null);
        relodingview = View.inflate(ParttimeActivity.this, R.layout.reloding, null);
        foottext = (TextView) footviewn.findViewById(R.id.foot_text);
        foottext.setText("没有更多的了");
        foottext.setTextSize(13);


    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_back_img:
                Util.back();
                break;
            case R.id.zlist_rl_city:
                // The area list stays empty until the saved city or located city has been read, so
                // the popup cannot open before then.
                if (areadatas.size() < 1) {
                    ToastUtil.show(ParttimeActivity.this, "获取城市名中");
                    break;
                }
                znMultiSelectPopupWindows = new MultiSelectPopupWindows(this, zw_ll, areadatas, true, new MultiSelectPopupWindows.onclicks() {
                    @Override
                    public void sure(List<Search> selectlist) {
                        zw_text_qb.setText(selectlist.get(0).getKeyWord().replace("市", "").replace("地区", ""));
                        // Choosing index 0, the whole-city option, restores the neutral colour and
                        // icon; any other area is highlighted in red.
                        if (selectlist.get(0).getNo().equals(areadatas.get(0).getNo())) {
                            zw_text_qb.setTextColor(Color.parseColor("#333333"));
                            zw_img_qb.setImageResource(R.drawable.filtermenu_item_unselect);
                        } else {
                            zw_text_qb.setTextColor(Color.parseColor("#F04D52"));
                            zw_img_qb.setImageResource(R.drawable.filtermenu_item_select);
                        }
                        // The chosen option's value becomes the area parameter, and resetdata
                        // reloads from page 1.
                        smap.put("area",selectlist.get(0).getNo());
                        resetdata();
                    }
                });
                break;

            case R.id.zlist_rl_zw:
                znMultiSelectPopupWindows = new MultiSelectPopupWindows(this, zw_ll, zwdatas, true, new MultiSelectPopupWindows.onclicks() {
                    @Override
                    public void sure(List<Search> selectlist) {
                        zw_text_zw.setText(selectlist.get(0).getKeyWord());
                        if (selectlist.get(0).getNo().equals(zwdatas.get(0).getNo())) {
                            // Choosing 不限 puts back the default "职位" label instead of showing the
                            // option text.
                            zw_text_zw.setText("职位");
                            zw_text_zw.setTextColor(Color.parseColor("#333333"));
                            zw_img_zw.setImageResource(R.drawable.filtermenu_item_unselect);
                        } else {
                            zw_text_zw.setTextColor(Color.parseColor("#F04D52"));
                            zw_img_zw.setImageResource(R.drawable.filtermenu_item_select);
                        }
                        // An empty value from 不限 makes adddata omit jitype.
                        smap.put("jitype",selectlist.get(0).getNo());
                        resetdata();
                    }
                });
                break;
            case R.id.zlist_rl_xu:
                znMultiSelectPopupWindows = new MultiSelectPopupWindows(this, zw_ll, jsdatas, true, new MultiSelectPopupWindows.onclicks() {
                    @Override
                    public void sure(List<Search> selectlist) {
                        zw_text_sx.setText(selectlist.get(0).getKeyWord());
                        if (selectlist.get(0).getNo().equals(jsdatas.get(0).getNo())) {
                            zw_text_sx.setText("结算方式");
                            zw_text_sx.setTextColor(Color.parseColor("#333333"));
                            zw_img_sx.setImageResource(R.drawable.filtermenu_item_unselect);
                        } else {
                            zw_text_sx.setTextColor(Color.parseColor("#F04D52"));
                            zw_img_sx.setImageResource(R.drawable.filtermenu_item_select);
                        }
                        // As with the other filters, the new value takes effect only through the
                        // reload that resetdata starts.
                        smap.put("jiesuan",selectlist.get(0).getNo());
                        resetdata();
                    }
                });
                break;

        }
    }

    private void adddata() {
        // Each call adds the footer again; both reply callbacks remove it.
        if (!isfresh)
            zw_list.addFooterView(footview);
        String urladd="";
        // Filters are appended only when present and non-empty, e.g. area=X with empty jitype and
        // jiesuan gives "...&area=X&page=1".
        if(smap.containsKey("area")&&!smap.get("area").toString().equals(""))
            urladd+="&area="+smap.get("area").toString();
        if(smap.containsKey("jitype")&&!smap.get("jitype").toString().equals(""))
            urladd+="&jitype="+smap.get("jitype").toString();
        if(smap.containsKey("jiesuan")&&!smap.get("jiesuan").toString().equals(""))
            urladd+="&jiesuan="+smap.get("jiesuan").toString();
        // lat and lng are always sent, using whatever the map holds, ahead of the optional filters
        // and the page number.
        String url = dataaplication.getInstance().get_URL() + "getJianZhi?lat="+smap.get("lat")+"&lng="+smap.get("lng")+urladd+"&page=" + page;
        // Each request gets a new sequence number; e.g. if page 3 is in flight as request 3 and a
        // refresh sends request 4, the reply to 3 no longer matches ask.
        final int myask = ++ask;
        OkhttpHelper.GetStringGet(this, url, new OkhttpHelper.okhttpGetString() {
            @Override
            public void getSucceedString(String str) {
                // Flags and footers are reset before the staleness check, so even an outdated
                // reply clears isdown and the loading footer.
                zw_sref.setEnabled(true);
                isdown = false;
                zw_list.removeFooterView(relodingview);
                zw_list.removeFooterView(footview);
                // A reply to a request made before a newer one (refresh, filter change) is dropped.
                if (myask != ask)
                    return;
                // Only the newest reply stops the refresh spinner.
                if (zw_sref.isRefreshing())
                    zw_sref.setRefreshing(false);
                // An empty body or an empty JSON array means no more pages: scroll loading stops
                // and the end-of-data footer is shown once.
                if (str.equals("[]") || str.equals("")) {
                    zw_list.removeFooterView(footviewn);
                    candown = false;
                    zw_list.addFooterView(footviewn);
                } else {
                    zw_list.removeFooterView(footviewn);
                    // If parsing gives null, nothing is appended and page stays the same, so the
                    // next scroll asks for the same page again.
                    List<HashMap<String, Object>> jsonlist = JsonUtil.json2List(str);
                    if (jsonlist != null) {
                        listindata.addAll(jsonlist);
                        Util.GeturlCache(ParttimeActivity.this, listindata);
                        adapter.notifyDataSetChanged();
                        page++;
                    }
                }
                isfresh = false;
            }

            @Override
            public void getFailure() {
                // The loading footer is removed even for an outdated failure, but the reload
                // footer is shown only for the newest request.
                zw_list.removeFooterView(footview);
                if (myask != ask)
                    return;
                zw_list.removeFooterView(relodingview);
                zw_list.removeFooterView(footviewn);
                zw_sref.setRefreshing(false);
                // Pull-to-refresh stays disabled until a later successful reply enables it again,
                // leaving the reload footer as the way to retry.
                zw_sref.setEnabled(false);
                zw_list.addFooterView(relodingview);
                isdown = false;
                isfresh = false;
            }
        });
    }
    private void resetdata(){
        // Shared by refresh and all filter changes: it returns to page 1, clears the rows and
        // re-enables paging before requesting.
        page=1;
        listindata.clear();
        adapter.notifyDataSetChanged();
        candown=true;
        adddata();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes pending location polls so their runnables do not run after the activity is
        // destroyed.
        handler.removeCallbacksAndMessages(null);
        listhandler.removeCallbacksAndMessages(null);
    }
}
