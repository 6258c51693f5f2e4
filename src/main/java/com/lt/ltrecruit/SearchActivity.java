/*
 * Runs a keyword job search screen. It waits for a city and a location, fills the sort, area, date
 * and extra filter choices from fixed lists and server lookups, and pages job results from the
 * getJob endpoint into a list. All search conditions live in the shared smap: the filter popups
 * write it and adddata reads it to build each query string. The fields page, candown, isdown,
 * isfresh and ask track paging, the end of results, a running load, a pull-to-refresh and the
 * newest request. A search started from the search button, a tag or a history entry records the
 * keyword in a saved history and calls caninitlist, which waits for coordinates before adddata
 * runs. Filter changes and refreshes go through resetdata, which clears the list and loads page
 * one again.
 */
package com.lt.ltrecruit;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.donkingliang.labels.LabelsView;
import com.lt.ltrecruit.Utils.IntentUtil;
import com.lt.ltrecruit.Utils.JsonUtil;
import com.lt.ltrecruit.Utils.OkhttpHelper;
import com.lt.ltrecruit.Utils.ToastUtil;
import com.lt.ltrecruit.Utils.Util;
import com.lt.ltrecruit.ViewAdapter.Adapter_home;
import com.lt.ltrecruit.ViewAdapter.HistoryAdapter;
import com.lt.ltrecruit.model.Addressinfo;
import com.lt.ltrecruit.model.Search;
import com.lt.ltrecruit.view.MultiSelectPopupWindows;
import com.lt.ltrecruit.view.MyListview;
import com.lt.ltrecruit.view.VpSwipeRefreshLayout;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SearchActivity extends Baseactivity implements View.OnClickListener {
    private RelativeLayout zlist_rl_zn, zlist_rl_city, zlist_rl_xu;
    private TextView zw_text_zn, zw_text_qb, zw_text_ms, zw_text_sx, text_search;
    private ImageView zw_img_zn, zw_img_qb, zw_img_ms, zw_img_sx;
    private LinearLayout zw_ll, zlist_rl_time;
    private MyListview historylist;
    private ListView zw_list;
    private View sxview, footview, footviewn, relodingview, historyhead;
    private MultiSelectPopupWindows znMultiSelectPopupWindows;
    private EditText home_text_search;
    private TextView foottext;
    private Adapter_home adapter_collct;
    private HistoryAdapter historyAdapter;
    private VpSwipeRefreshLayout zw_sref;
    /**
     * Sort choices. Entry 0 is the default, and its value is sent as rank.
     */
    private List<Search> zndatas = new ArrayList<>();
    /**
     * Area choices. Entry 0 is the whole-city entry added in onCreate or caninit, and the getArea
     * lookup appends the rest after it.
     */
    private List<Search> areadatas = new ArrayList<>();
    /**
     * Date choices. Entry 0 has an empty value, so adddata sends no date filter while it is
     * chosen.
     */
    private List<Search> timedatas = new ArrayList<>();
    /**
     * Welfare, education and wage label texts, each with the indices the user last confirmed. The
     * filter popup is rebuilt on every opening, so these lists carry its selection from one
     * opening to the next.
     */
    private List<String> welfaredata = new ArrayList<>();
    private List<Integer> welfareselect = new ArrayList<>();
    private List<String> educationdata = new ArrayList<>();
    private List<Integer> educationselect = new ArrayList<>();
    private List<String> wagedata = new ArrayList<>();
    private List<Integer> wageselect = new ArrayList<>();
    /**
     * Full rows of the wage lookup. They are read by the same index as wagedata, so a selected
     * wage label can be turned into its wagelv value.
     */
    private ArrayList<HashMap<String, Object>> wageindata = new ArrayList<>();
    private PopupWindow sxwindow;
    private ImageView home_img_back, imgclearh;
    /**
     * Result rows. The adapter holds this list directly, so every change here must be followed by
     * notifyDataSetChanged.
     */
    private ArrayList<HashMap<String, Object>> listindata = new ArrayList<>();
    /**
     * candown turns false after an empty page and stops loading on scroll until resetdata or
     * onResume sets it again. isdown is true while a scroll or retry load is running.
     */
    private boolean candown = true, isdown = false;
    /**
     * Number of the next page to request. It is reset to 1 for each new search and advanced only
     * after a non-empty reply.
     */
    private int page = 1;
    /**
     * Set during pull-to-refresh so that adddata does not add the loading footer under the refresh
     * spinner.
     */
    private boolean isfresh = false;
    /**
     * VisibleItem is the highest first-plus-count reached so far, and oldVisibleItem is the
     * previous first visible position. Both are used only to animate rows on downward scrolling.
     */
    int VisibleItem = 0;
    int oldVisibleItem = 0;
    /**
     * Current search conditions under the keys rank, area, date, welfare, education, wage, lat and
     * lng.
     */
    private Map<String, Object> smap = new HashMap<>();
    private String strcity = "";
    private RelativeLayout rl_bq;
    private LabelsView labels;
    private ArrayList<String> labellist = new ArrayList<>();
    private ArrayList<String> historylistdata = new ArrayList<>();
    private Handler handler = new Handler(), listhandler = new Handler();//等待定位的轮询，onDestroy 时移除
    private int ask = 0;//最近一次列表请求的序号

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        findid();
        setonclick();
        // A city saved under zwcity wins. Only without it does caninit wait for the located city.
        if (!Util.getsp("zwcity").equals("")) {
            strcity = Util.getsp("zwcity");
            // The area tab shows "全" plus the city name with "市" and "地区" removed. For example, a
            // saved "X市" is shown as "全X".
            zw_text_qb.setText("全" + Util.getsp("zwcity").replace("市", "").replace("地区", ""));
            // The whole-city entry starts selected and sends the full saved city name as its area
            // value.
            areadatas.add(new Search("全" + Util.getsp("zwcity").replace("市", "").replace("地区", ""), true, Util.getsp("zwcity")));
            smap.put("area", Util.getsp("zwcity"));
            initdata();
        } else {
            caninit();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (zw_sref.getVisibility() == View.VISIBLE) {
            page = 1;
            listindata.clear();
            adapter_collct.notifyDataSetChanged();
            candown = true;
            caninitlist();
        }
    }

    public void caninitlist() {
        // With the "mylocation" flag set, a saved home address wins over the live location.
        // Otherwise the live location is used. When no location is known yet, the method retries
        // every 100 ms and does not query until one arrives. A new call replaces a pending retry.
        listhandler.removeCallbacksAndMessages(null);
        if (Util.getspb("mylocation")) {
            if (!Util.getsp("homeaddress").equals("")) {
                // The saved home address is JSON, and its lat and lon fill the lat and lng
                // conditions.
                Addressinfo addressinfo = JSON.parseObject(Util.getsp("homeaddress"), Addressinfo.class);
                smap.put("lat", addressinfo.getLat());
                smap.put("lng", addressinfo.getLon());
                adddata();
            } else {
                // With the flag set but no saved home address, the live location is the fallback.
                if (dataaplication.getInstance().getBdLocation() != null) {
                    smap.put("lat", dataaplication.getInstance().getBdLocation().getLatitude());
                    smap.put("lng", dataaplication.getInstance().getBdLocation().getLongitude());
                    adddata();
                } else {
                    listhandler.postDelayed(new Runnable() {
                        public void run() {
                            caninitlist();
                        }
                    }, 100);
                }
            }
        } else {
            if (dataaplication.getInstance().getBdLocation() != null) {
                smap.put("lat", dataaplication.getInstance().getBdLocation().getLatitude());
                smap.put("lng", dataaplication.getInstance().getBdLocation().getLongitude());
                adddata();
            } else {
                listhandler.postDelayed(new Runnable() {
                    public void run() {
                        caninitlist();
                    }
                }, 100);
            }
        }
    }

    /**
     * Polls every 100 ms until the application has a location. It then uses the located city as
     * the default area and runs initdata once. Each run posts at most one new poll.
     */
    private void caninit() {
        if (dataaplication.getInstance().getBdLocation() != null) {
            strcity = dataaplication.getInstance().getBdLocation().getCity();
            areadatas.add(new Search("全" + strcity.replace("市", "").replace("地区", ""), true, strcity));
            zw_text_qb.setText("全" + strcity.replace("市", "").replace("地区", ""));
            smap.put("area", strcity);
            initdata();
        } else {
            handler.postDelayed(new Runnable() {
                public void run() {
                    caninit();
                }
            }, 100);
        }
    }

    /**
     * Builds the fixed tag, sort and date choices, starts four independent lookups for area,
     * welfare, education and wage options, and restores the saved history. The lookups finish
     * asynchronously, so their option lists stay empty until the replies arrive, and they stay
     * empty if a lookup fails.
     */
    private void initdata() {
        labellist.add("催收");
        labellist.add("审核");
        labellist.add("银行");
        labellist.add("客服");
        labellist.add("前台");
        labellist.add("行政");
        labellist.add("销售");
        labellist.add("京东");
        labellist.add("头条");
        labellist.add("腾讯");
        labels.setLabels(labellist);
        // The launching intent must carry extras, because getExtras() is dereferenced directly.
        // The keyword extra prefills the search box, and the cursor is moved to the end of the
        // text.
        home_text_search.setText(getIntent().getExtras().getString("keyword"));
        home_text_search.setSelection(home_text_search.getText().toString().length());
        zndatas.add(new Search("智能排序", true, "1"));
        zndatas.add(new Search("工资从高到低", false, "2"));
        zndatas.add(new Search("距离由远到近", false, "3"));
        zndatas.add(new Search("公司规模从大到小", false, "4"));
        // Each returned area row appends a choice that shows simplename and sends cityname. An
        // empty reply or a failure leaves only the whole-city entry.
        String url = dataaplication.getInstance().get_URL() + "getArea?areaname=" + strcity;
        OkhttpHelper.GetStringGet(SearchActivity.this, url, new OkhttpHelper.okhttpGetString() {
            @Override
            public void getSucceedString(String str) {
                if (!str.equals("")) {
                    JSONArray ja = JSONArray.parseArray(str);
                    for (int i = 0; i < ja.size(); i++) {
                        areadatas.add(new Search(ja.getJSONObject(i).getString("simplename"), false, ja.getJSONObject(i).getString("cityname")));
                    }
                }
            }

            @Override
            public void getFailure() {

            }
        });
        // The first date is labelled as today and the second as tomorrow. Later dates use their
        // weekday name. Each choice sends its date string as the date condition.
        List<String> timelist = Util.getdate(4);
        timedatas.add(new Search("不限", true, ""));
        for (int i = 0; i < timelist.size(); i++) {
            if (i == 0) {
                timedatas.add(new Search("今天(" + Util.getDateString(timelist.get(i)) + ")", false, timelist.get(i)));
            } else if (i == 1) {
                timedatas.add(new Search("明天(" + Util.getDateString(timelist.get(i)) + ")", false, timelist.get(i)));
            } else {
                timedatas.add(new Search(Util.getWeek(timelist.get(i)) + "(" + Util.getDateString(timelist.get(i)) + ")", false, timelist.get(i)));
            }
        }
        String urw = dataaplication.getInstance().get_URL() + "getWelfareList";
        OkhttpHelper.GetStringGet(SearchActivity.this, urw, new OkhttpHelper.okhttpGetString() {
            @Override
            public void getSucceedString(String str) {
                if (!str.equals("")) {
                    JSONArray ja = JSONArray.parseArray(str);
                    for (int i = 0; i < ja.size(); i++) {
                        // Welfare names serve both as labels and as the values sent in the welfare
                        // condition.
                        welfaredata.add(ja.getJSONObject(i).getString("welfarename"));
                    }
                }
            }

            @Override
            public void getFailure() {

            }
        });
        String ure = dataaplication.getInstance().get_URL() + "getEducationlist";
        OkhttpHelper.GetStringGet(SearchActivity.this, ure, new OkhttpHelper.okhttpGetString() {
            @Override
            public void getSucceedString(String str) {
                if (!str.equals("")) {
                    JSONArray ja = JSONArray.parseArray(str);
                    for (int i = 0; i < ja.size(); i++) {
                        educationdata.add(ja.getJSONObject(i).getString("educationname"));
                    }
                }
            }

            @Override
            public void getFailure() {

            }
        });
        String urwa = dataaplication.getInstance().get_URL() + "getWageList";
        OkhttpHelper.GetStringGet(SearchActivity.this, urwa, new OkhttpHelper.okhttpGetString() {
            @Override
            public void getSucceedString(String str) {
                if (!str.equals("")) {
                    // The wage reply is parsed twice. json2List keeps the whole rows so that
                    // wagelv can later be read by index, and the second pass collects the wagename
                    // labels. A JSONException in the second pass leaves the labels empty but keeps
                    // the rows.
                    List<HashMap<String, Object>> jsonlist = JsonUtil.json2List(str);
                    if (jsonlist != null) {
                        wageindata.addAll(jsonlist);
                    }
                    try {
                        JSONArray ja = JSONArray.parseArray(str);
                        for (int i = 0; i < ja.size(); i++) {
                            wagedata.add(ja.getJSONObject(i).getString("wagename"));
                        }
                    } catch (JSONException e) {
                    }
                }
            }

            @Override
            public void getFailure() {

            }
        });
        if (!Util.getsp("historylist").equals("")) {
            // History is stored as the list's toString with the brackets removed, as written by
            // changehistorylist and the clear action.
            historylistdata.addAll(Util.stringToList(Util.getsp("historylist")));
            historyAdapter.notifyDataSetChanged();
        }
        // With no saved entries, both the history list and its header are hidden.
        if (historylistdata.size() < 1) {
            historylist.setVisibility(View.GONE);
            historyhead.setVisibility(View.GONE);
        } else {
            historylist.setVisibility(View.VISIBLE);
            historyhead.setVisibility(View.VISIBLE);
        }
    }

    private void setonclick() {
        zlist_rl_zn.setOnClickListener(this);
        zlist_rl_city.setOnClickListener(this);
        zlist_rl_time.setOnClickListener(this);
        zlist_rl_xu.setOnClickListener(this);
        text_search.setOnClickListener(this);
        home_img_back.setOnClickListener(this);
        zw_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions past the data, such as footer rows, are ignored. The row's type picks
                // the detail page: type 1 and type 2 each have a company page, and any other type
                // uses the third page. The token and the job id are appended to the page address.
                if (listindata.size() > position) {
                    Bundle bundle = new Bundle();
                    if (listindata.get(position).get("type").toString().equals("1")) {
                        bundle.putString("joburl", dataaplication.getInstance().getURLH5() + "companyW_pro1.html?token=" + Util.getsp("token") + "&id=" + listindata.get(position).get("id").toString());
                    } else if (listindata.get(position).get("type").toString().equals("2")) {
                        bundle.putString("joburl", dataaplication.getInstance().getURLH5() + "companyW_pro.html?token=" + Util.getsp("token") + "&id=" + listindata.get(position).get("id").toString());
                    } else {
                        bundle.putString("joburl", dataaplication.getInstance().getURLH5() + "duanGong.html?token=" + Util.getsp("token") + "&id=" + listindata.get(position).get("id").toString());
                    }
                    bundle.putString("jobid", listindata.get(position).get("id").toString());
                    IntentUtil.startA(SearchActivity.this, DetailsActivity.class, bundle);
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
        zw_sref.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // isfresh keeps adddata from adding the loading footer while the refresh spinner
                // already shows progress.
                isfresh = true;
                resetdata();
            }
        });
        zw_list.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Rows animate only while scrolling down past positions not reached before. For
                // example, first=0 and count=8 set VisibleItem to 8. Scrolling to first=1 gives
                // 1+8=9, which is greater than 8, so the last visible child animates and
                // VisibleItem becomes 9. Scrolling back up and down again within those rows
                // animates nothing.
                if (firstVisibleItem > oldVisibleItem) {
                    if ((firstVisibleItem + visibleItemCount) > VisibleItem) {
                        zw_list.getChildAt(visibleItemCount - 1).setAnimation(AnimationUtils.loadAnimation(SearchActivity.this, R.anim.list_anim));
                    }
                    if (VisibleItem < firstVisibleItem + visibleItemCount) {
                        VisibleItem = firstVisibleItem + visibleItemCount;
                    }
                }
                oldVisibleItem = firstVisibleItem;
                // The next page loads when the last item is in view. The list must be non-empty,
                // so this never starts the first page. More pages must still be possible, and no
                // load may be running. totalItemCount includes footers.
                if ((firstVisibleItem + visibleItemCount) == totalItemCount && listindata.size() > 0 && candown && !isdown) {
                    isdown = true;
                    adddata();
                }
            }
        });
        labels.setOnLabelSelectChangeListener(new LabelsView.OnLabelSelectChangeListener() {
            @Override
            public void onLabelSelectChange(TextView label, Object data, boolean isSelect, int position) {
                // A tapped tag runs the same path as the search button. It sets the keyword,
                // clears the results, switches the button to "取消", hides the tags and history,
                // records the keyword in the history, shows the filter bar only when the network
                // is available, and queries through caninitlist.
                home_text_search.setText(data.toString());
                home_text_search.setSelection(home_text_search.getText().toString().length());
                page = 1;
                listindata.clear();
                adapter_collct.notifyDataSetChanged();
                text_search.setText("取消");
                rl_bq.setVisibility(View.GONE);
                historylist.setVisibility(View.GONE);
                changehistorylist();
                if (Util.isNetworkAvalible(SearchActivity.this)) {
                    zw_ll.setVisibility(View.VISIBLE);
                } else {
                    zw_ll.setVisibility(View.GONE);
                }
                zw_sref.setVisibility(View.VISIBLE);
                caninitlist();
            }
        });
        imgclearh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new AlertDialog.Builder(SearchActivity.this).setTitle("").setMessage("清除历史记录！")
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // After confirmation, the history is cleared and saved. The empty
                                // list's toString "[]" becomes an empty string once the brackets
                                // are stripped.
                                historylistdata.clear();
                                historylist.setVisibility(View.GONE);
                                historyhead.setVisibility(View.GONE);
                                historyAdapter.notifyDataSetChanged();
                                Util.setsp("historylist", historylistdata.toString().replace("[", "").replace("]", ""));
                            }
                        }).setNegativeButton("放弃", null).show();
            }
        });
        historylist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 is the history header view, so entries are read at position minus
                // one.
                if (position > 0) {
                    home_text_search.setText(historylistdata.get(position - 1));
                    home_text_search.setSelection(home_text_search.getText().toString().length());
                    page = 1;
                    listindata.clear();
                    adapter_collct.notifyDataSetChanged();
                    text_search.setText("取消");
                    rl_bq.setVisibility(View.GONE);
                    historylist.setVisibility(View.GONE);
                    changehistorylist();
                    if (Util.isNetworkAvalible(SearchActivity.this)) {
                        zw_ll.setVisibility(View.VISIBLE);
                    } else {
                        zw_ll.setVisibility(View.GONE);
                    }
                    zw_sref.setVisibility(View.VISIBLE);
                    caninitlist();
                }
            }
        });
    }

    /**
     * Must run before setonclick and initdata, which use these views. The loading, end and retry
     * footers are inflated once here, then added to and removed from the list as loads start and
     * finish.
     */
    private void findid() {
        labels = (LabelsView) findViewById(R.id.labels);
        zlist_rl_zn = (RelativeLayout) findViewById(R.id.zlist_rl_zn);
        zw_ll = (LinearLayout) findViewById(R.id.zw_ll);
        zw_text_zn = (TextView) findViewById(R.id.zw_text_zn);
        zw_text_qb = (TextView) findViewById(R.id.zw_text_qb);
        zlist_rl_city = (RelativeLayout) findViewById(R.id.zlist_rl_city);
        zlist_rl_time = (LinearLayout) findViewById(R.id.zlist_rl_time);
        zlist_rl_xu = (RelativeLayout) findViewById(R.id.zlist_rl_xu);
        rl_bq = (RelativeLayout) findViewById(R.id.rl_bq);
        zw_text_ms = (TextView) findViewById(R.id.zw_text_ms);
        zw_img_zn = (ImageView) findViewById(R.id.zw_img_zn);
        zw_img_qb = (ImageView) findViewById(R.id.zw_img_qb);
        zw_img_ms = (ImageView) findViewById(R.id.zw_img_ms);
        zw_img_sx = (ImageView) findViewById(R.id.zw_img_sx);
        zw_text_sx = (TextView) findViewById(R.id.zw_text_sx);
        home_text_search = (EditText) findViewById(R.id.home_text_search);
        text_search = (TextView) findViewById(R.id.text_search);
        footview = View.inflate(this, R.layout.loadingfoot, null);
        footviewn = View.inflate(this, R.layout.footviewn, null);
        relodingview = View.inflate(this, R.layout.reloding, null);
        foottext = (TextView) footviewn.findViewById(R.id.foot_text);
        foottext.setText("没有更多相关的数据了");
        foottext.setTextSize(13);
        zw_sref = (VpSwipeRefreshLayout) findViewById(R.id.zw_sref);
        zw_list = (ListView) findViewById(R.id.zw_list);
        adapter_collct = new Adapter_home(SearchActivity.this, listindata);
        zw_list.setAdapter(adapter_collct);
        home_img_back = (ImageView) findViewById(R.id.home_img_back);
        historylist = (MyListview) findViewById(R.id.historylist);
        historyhead = View.inflate(this, R.layout.historyhead, null);
        imgclearh = (ImageView) historyhead.findViewById(R.id.img_clear);
        // The header is added before setAdapter, and history clicks depend on it occupying
        // position 0.
        historylist.addHeaderView(historyhead);
        historyAdapter = new HistoryAdapter(this, historylistdata);
        historylist.setAdapter(historyAdapter);
    }

    /**
     * Builds the getJob query from smap and the keyword, then appends the reply as the next page.
     * Optional conditions are added only when present and non-empty. For example, rank "2" and
     * area "X" with nothing else give "&rank=2&area=X". lat and lng are always included, as set by
     * caninitlist before the call.
     */
    private void adddata() {
        if (!isfresh) {
            zw_list.addFooterView(footview);
        }
        String urladd = "";
        if (smap.containsKey("rank") && !smap.get("rank").toString().equals("")) {
            urladd = urladd + "&rank=" + smap.get("rank").toString();
        }
        if (smap.containsKey("area") && !smap.get("area").toString().equals("")) {
            urladd = urladd + "&area=" + smap.get("area").toString();
        }
        if (smap.containsKey("date") && !smap.get("date").toString().equals("")) {
            urladd = urladd + "&date=" + smap.get("date").toString();
        }
        if (smap.containsKey("welfare") && !smap.get("welfare").toString().equals("")) {
            urladd = urladd + "&welfare=" + smap.get("welfare").toString();
        }
        if (smap.containsKey("education") && !smap.get("education").toString().equals("")) {
            urladd = urladd + "&education=" + smap.get("education").toString();
        }
        if (smap.containsKey("wage") && !smap.get("wage").toString().equals("")) {
            urladd = urladd + "&wage=" + smap.get("wage").toString();
        }
        // the keyword is user input, so it is encoded before it goes into the query string
        String jobname;
        try {
            jobname = URLEncoder.encode(home_text_search.getText().toString(), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            jobname = home_text_search.getText().toString();
        }
        String url = dataaplication.getInstance().get_URL() + "getJob?lat=" + smap.get("lat") + "&lng=" + smap.get("lng") + urladd + "&jobname=" + jobname + "&page=" + page;
        // Each request takes a new sequence number, and its reply is compared against the newest
        // one.
        final int myask = ++ask;
        OkhttpHelper.GetStringGet(SearchActivity.this, url, new OkhttpHelper.okhttpGetString() {
            @Override
            public void getSucceedString(String str) {
                // These steps run before the staleness check, so any reply re-enables
                // pull-to-refresh, clears isdown, and removes the loading and retry footers.
                zw_sref.setEnabled(true);
                isdown = false;
                zw_list.removeFooterView(relodingview);
                zw_list.removeFooterView(footview);
                // A reply to a request made before a newer one (new keyword, filter, refresh) is
                // dropped.
                if (myask != ask) {
                    return;
                }
                if (zw_sref.isRefreshing()) {
                    zw_sref.setRefreshing(false);
                }
                // A non-empty page removes the end footer, advances page and appends the rows. An
                // empty string or "[]" ends paging and shows the end footer. The footer is removed
                // first so it is never added twice.
                if (!str.equals("[]") && !str.equals("")) {
                    zw_list.removeFooterView(footviewn);
                    page++;
                    List<HashMap<String, Object>> jsonlist = JsonUtil.json2List(str);
                    if (jsonlist != null) {
                        listindata.addAll(jsonlist);
                        Util.GeturlCache(SearchActivity.this, listindata);
                        adapter_collct.notifyDataSetChanged();
                    }
                } else {
                    zw_list.removeFooterView(footviewn);
                    candown = false;
                    zw_list.addFooterView(footviewn);
                }
                // Clearing isfresh here lets the next scroll load show its loading footer again.
                isfresh = false;
            }

            @Override
            public void getFailure() {
                // On failure, the loading footer is always removed. Only the newest request then
                // shows the retry footer, stops the spinner and disables pull-to-refresh until a
                // later success. A retry tap repeats the same page, because page was not advanced.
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

    /**
     * Creates a new filter popup on every call and restores the last confirmed selections from the
     * saved index lists. Confirming copies the selections back and writes the three conditions,
     * while resetting only clears the labels in the open popup without applying anything.
     */
    public void showxupw() {
        sxview = View.inflate(this, R.layout.wewpw, null);
        sxwindow = new PopupWindow(sxview, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        sxwindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        sxwindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // The background drawable, together with focusable and outside-touchable, lets a touch
        // outside the popup close it.
        sxwindow.setBackgroundDrawable(new BitmapDrawable());
        sxwindow.setFocusable(true);
        sxwindow.setOutsideTouchable(true);
        LabelsView welfare = (LabelsView) sxview.findViewById(R.id.wewpw_labels_welfare);
        LabelsView education = (LabelsView) sxview.findViewById(R.id.wewpw_labels_education);
        LabelsView wage = (LabelsView) sxview.findViewById(R.id.wewpw_labels_wage);
        welfare.setLabels(welfaredata);
        welfare.setSelects(welfareselect);
        education.setLabels(educationdata);
        education.setSelects(educationselect);
        wage.setLabels(wagedata);
        wage.setSelects(wageselect);
        Button btnsure = (Button) sxview.findViewById(R.id.sx_btn_sure);
        Button btncz = (Button) sxview.findViewById(R.id.sx_btn_cz);
        sxwindow.showAsDropDown(zw_ll);
        sxwindow.update();
        btnsure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (welfare.getSelectLabels().size() > 0) {
                    welfareselect.clear();
                    welfareselect.addAll(welfare.getSelectLabels());
                } else {
                    welfareselect.clear();
                }
                // Welfare and education send label texts. The bracket and space stripping turns a
                // selection printed as "[A, B]" into "A,B", and it also drops spaces inside the
                // labels.
                smap.put("welfare", welfare.getSelectLabelDatas().toString().replace("[", "").replace("]", "").replace(" ", "").trim());
                if (education.getSelectLabels().size() > 0) {
                    educationselect.clear();
                    educationselect.addAll(education.getSelectLabels());
                } else {
                    educationselect.clear();
                }
                smap.put("education", education.getSelectLabelDatas().toString().replace("[", "").replace("]", "").replace(" ", "").trim());
                if (wage.getSelectLabels().size() > 0) {
                    wageselect.clear();
                    wageselect.addAll(wage.getSelectLabels());
                } else {
                    wageselect.clear();
                }
                // Wage sends the wagelv values, not the label texts. Each selected label index is
                // looked up in wageindata, and the values are joined with commas.
                String str = "";
                for (int i = 0; i < wage.getSelectLabels().size(); i++) {
                    if (str.equals("")) {
                        str = wageindata.get(wage.getSelectLabels().get(i)).get("wagelv").toString();
                    } else {
                        str = str + "," + wageindata.get(wage.getSelectLabels().get(i)).get("wagelv").toString();
                    }
                }
                smap.put("wage", str);
                // The filter tab is highlighted when at least one of the three conditions is
                // non-empty.
                if (smap.get("welfare").toString().equals("") && smap.get("education").toString().equals("") && smap.get("wage").toString().equals("")) {
                    zw_img_sx.setImageResource(R.drawable.filtermenu_item_unselect);
                    zw_text_sx.setTextColor(Color.parseColor("#333333"));
                } else {
                    zw_img_sx.setImageResource(R.drawable.filtermenu_item_select);
                    zw_text_sx.setTextColor(Color.parseColor("#F04D52"));
                }
                sxwindow.dismiss();
                // Applying the filters always restarts the search from page one.
                resetdata();
            }
        });
        btncz.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                welfare.clearAllSelect();
                education.clearAllSelect();
                wage.clearAllSelect();
            }
        });
    }

    /**
     * Shared restart for filter changes and pull-to-refresh. It returns to page one, clears the
     * rows and reopens paging. Through caninitlist and adddata it raises ask, so replies to older
     * requests are dropped.
     */
    private void resetdata() {
        page = 1;
        listindata.clear();
        adapter_collct.notifyDataSetChanged();
        candown = true;
        caninitlist();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_back_img:
                Util.back();
                break;
            case R.id.zlist_rl_city:
                // The values of all selected areas, joined with commas, become the area condition,
                // and their names joined the same way become the tab text. An empty selection
                // changes nothing.
                znMultiSelectPopupWindows = new MultiSelectPopupWindows(SearchActivity.this, zw_ll, areadatas, false, new MultiSelectPopupWindows.onclicks() {
                    @Override
                    public void sure(List<Search> selectlist) {
                        if (selectlist.size() > 0) {
                            // Only the first selected item decides the highlight. If that item is
                            // the whole-city entry, the tab keeps its default look.
                            if (selectlist.get(0).getNo().equals(areadatas.get(0).getNo())) {
                                zw_text_qb.setTextColor(Color.parseColor("#333333"));
                                zw_img_qb.setImageResource(R.drawable.filtermenu_item_unselect);
                            } else {
                                zw_text_qb.setTextColor(Color.parseColor("#F04D52"));
                                zw_img_qb.setImageResource(R.drawable.filtermenu_item_select);
                            }
                            String str = "";
                            String strshow = "";
                            for (int i = 0; i < selectlist.size(); i++) {
                                if (str.equals("")) {
                                    str = selectlist.get(i).getNo();
                                } else {
                                    str = str + "," + selectlist.get(i).getNo();
                                }
                                if (strshow.equals("")) {
                                    strshow = selectlist.get(i).getKeyWord();
                                } else {
                                    strshow = strshow + "," + selectlist.get(i).getKeyWord();
                                }
                            }
                            zw_text_qb.setText(strshow);
                            smap.put("area", str);
                            resetdata();
                        }
                    }
                });
                break;
            case R.id.zlist_rl_xu:
                showxupw();
                break;
            case R.id.home_img_back:
                Util.back();
                break;
            case R.id.text_search:
                // The results are emptied in both branches. The button text decides the action:
                // "搜索" starts a search, or shows a toast when the box is empty, while "取消" returns
                // to the tags and history view.
                page = 1;
                listindata.clear();
                adapter_collct.notifyDataSetChanged();
                if (text_search.getText().toString().equals("搜索")) {
                    if (home_text_search.getText().toString().equals("")) {
                        ToastUtil.show(SearchActivity.this, "请输入关键字，再搜索");
                        home_text_search.requestFocus();
                    } else {
                        text_search.setText("取消");
                        rl_bq.setVisibility(View.GONE);
                        historylist.setVisibility(View.GONE);
                        changehistorylist();
                        if (Util.isNetworkAvalible(SearchActivity.this)) {
                            zw_ll.setVisibility(View.VISIBLE);
                        } else {
                            zw_ll.setVisibility(View.GONE);
                        }
                        zw_sref.setVisibility(View.VISIBLE);
                        caninitlist();
                    }
                } else {
                    text_search.setText("搜索");
                    zw_ll.setVisibility(View.GONE);
                    zw_sref.setVisibility(View.GONE);
                    rl_bq.setVisibility(View.VISIBLE);
                    if (historylistdata.size() == 0) {
                        historyhead.setVisibility(View.GONE);
                    } else {
                        historyhead.setVisibility(View.VISIBLE);
                    }
                    historylist.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.zlist_rl_zn:
                // An open filter popup is closed before the sort popup opens. Sort uses only the
                // first selection, and its value becomes rank.
                if (sxwindow != null && sxwindow.isShowing()) {
                    sxwindow.dismiss();
                }
                znMultiSelectPopupWindows = new MultiSelectPopupWindows(SearchActivity.this, zw_ll, zndatas, true, new MultiSelectPopupWindows.onclicks() {
                    @Override
                    public void sure(List<Search> selectlist) {
                        zw_text_zn.setText(selectlist.get(0).getKeyWord());
                        if (selectlist.get(0).getNo().equals(zndatas.get(0).getNo())) {
                            zw_text_zn.setTextColor(Color.parseColor("#333333"));
                            zw_img_zn.setImageResource(R.drawable.filtermenu_sort_unselect);
                        } else {
                            zw_text_zn.setTextColor(Color.parseColor("#F04D52"));
                            zw_img_zn.setImageResource(R.drawable.filtermenu_item_select);
                        }
                        smap.put("rank", selectlist.get(0).getNo());
                        resetdata();
                    }
                });
                break;
            case R.id.zlist_rl_time:
                // The first selection's value becomes the date condition. The "不限" entry's empty
                // value drops the date filter in adddata.
                znMultiSelectPopupWindows = new MultiSelectPopupWindows(SearchActivity.this, zw_ll, timedatas, true, new MultiSelectPopupWindows.onclicks() {
                    @Override
                    public void sure(List<Search> selectlist) {
                        zw_text_ms.setText(selectlist.get(0).getKeyWord());
                        if (selectlist.get(0).getNo().equals(timedatas.get(0).getNo())) {
                            zw_text_ms.setTextColor(Color.parseColor("#333333"));
                            zw_img_ms.setImageResource(R.drawable.filtermenu_item_unselect);
                        } else {
                            zw_text_ms.setTextColor(Color.parseColor("#F04D52"));
                            zw_img_ms.setImageResource(R.drawable.filtermenu_item_select);
                        }
                        smap.put("date", selectlist.get(0).getNo());
                        resetdata();
                    }
                });
                break;
        }
    }

    // keeps at most five recent keywords, newest first
    private void changehistorylist() {
        // A keyword already present moves to the front, and the size stays the same. A new keyword
        // is added at the front, and the last entry is dropped first when five or more are held.
        // For example, [a,b,c,d,e] plus f gives [f,a,b,c,d], and plus c gives [c,a,b,d,e].
        if (historylistdata.size() < 5) {
            if (historylistdata.contains(home_text_search.getText().toString())) {
                if (historylistdata.remove(home_text_search.getText().toString())) {
                    historylistdata.add(0, home_text_search.getText().toString());
                }
            } else {
                historylistdata.add(0, home_text_search.getText().toString());
            }
        } else {
            if (historylistdata.contains(home_text_search.getText().toString())) {
                if (historylistdata.remove(home_text_search.getText().toString())) {
                    historylistdata.add(0, home_text_search.getText().toString());
                }
            } else {
                historylistdata.remove(historylistdata.size() - 1);
                historylistdata.add(0, home_text_search.getText().toString());
            }
        }
        historyAdapter.notifyDataSetChanged();
        // Saved as the list's toString with the brackets removed, which is the form initdata reads
        // back.
        Util.setsp("historylist", historylistdata.toString().replace("[", "").replace("]", ""));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Without this, the 100 ms polls would keep rescheduling themselves for as long as no
        // location arrives.
        handler.removeCallbacksAndMessages(null);
        listhandler.removeCallbacksAndMessages(null);
    }
}
