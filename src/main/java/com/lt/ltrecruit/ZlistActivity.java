/*
 * Shows a paged job list that can be filtered by city, sort order, date and a panel of welfare,
 * education and wage choices, with each page fetched over HTTP. Every filter writes a key into the
 * shared smap. resetdata then empties the list and page counter, and adddata builds the query URL
 * from smap, the intent's "type" extra, lat, lng and the page number. Startup first resolves a
 * city, either from the saved "zwcity" value or by polling for a location, and initdata fills the
 * filter options; onResume sets coordinates and fetches page one. The flags candown, isdown and
 * isfresh, together with the ask counter, keep scroll, tap, refresh and filter loads from
 * overlapping and keep stale replies from being applied.
 */
package com.lt.ltrecruit;

import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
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
import com.lt.ltrecruit.model.Addressinfo;
import com.lt.ltrecruit.model.Search;
import com.lt.ltrecruit.view.MultiSelectPopupWindows;
import com.lt.ltrecruit.view.VpSwipeRefreshLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The click handler serves the back button and the city, sort, time and detailed-filter bars. The
 * list, refresh, scroll and radio-row listeners are anonymous classes set up in setonclick.
 */
public class ZlistActivity extends Baseactivity implements View.OnClickListener {

    private RelativeLayout zlist_rl_zn;
    private RelativeLayout zlist_rl_city;
    private LinearLayout zlist_rl_time;
    private RelativeLayout zlist_rl_xu;
    private TextView zw_text_sx;
    private ImageView zw_img_zn;
    private ImageView zw_img_qb;
    private ImageView zw_img_ms;
    private LinearLayout zw_ll;
    private TextView zw_text_zn;
    private TextView zw_text_qb;
    private TextView zw_text_ms;
    private ImageView zw_img_sx;
    private VpSwipeRefreshLayout zw_sref;
    /**
     * Three footers are inflated in findid. footview shows while a page loads, relodingview shows
     * after a failed load, and footviewn shows once the server returns an empty page; adddata's
     * callbacks add and remove them.
     */
    private View footview;
    private View relodingview;
    private View footviewn;

    private ImageView title_back_img;
    private ListView zw_list;
    private TextView title_text_title;
    private Adapter_home adapter_collct;
    private TextView foottext;
    private RadioButton zlist_rb_today;
    private RadioButton zlist_rb1;
    private RadioButton zlist_rb2;
    private RadioButton zlist_rb3;
    private RadioButton zlist_rb4;
    private RadioGroup zlist_rg;
    private RadioButton zlist_rb_all;


    private MultiSelectPopupWindows znMultiSelectPopupWindows;//筛选下拉框
    private PopupWindow sxwindow;//详细筛选
    private View sxview;//详细筛选

    /**
     * Sort options, built in initdata; each Search value is sent as "rank".
     */
    private List<Search> zndatas = new ArrayList<>();
    /**
     * City options. Entry 0 is always the whole-city entry added before initdata, and the city
     * click handler compares selections against it to decide on highlighting.
     */
    private List<Search> areadatas = new ArrayList<>();
    private List<Search> timedatas = new ArrayList<>();
    private List<String> welfaredata = new ArrayList<>();
    /**
     * Indexes of the welfare labels chosen at the last confirm, restored into the panel each time
     * showxupw rebuilds it.
     */
    private List<Integer> welfareselect = new ArrayList<>();
    private List<String> educationdata = new ArrayList<>();
    private List<Integer> educationselect = new ArrayList<>();
    private List<String> wagedata = new ArrayList<>();
    private List<Integer> wageselect = new ArrayList<>();
    /**
     * Raw rows of the wage-list reply, in the same order as wagedata, so a selected label index
     * picks the matching row's "wagelv".
     */
    private ArrayList<HashMap<String, Object>> wageindata = new ArrayList<>();

    /**
     * The adapter holds this same list, so each change to it is followed by notifyDataSetChanged.
     */
    private ArrayList<HashMap<String, Object>> listindata = new ArrayList<>();


    /**
     * candown turns false when a page comes back empty and back to true in resetdata. isdown is
     * true while a scroll- or tap-started load is in flight. page is the next page to request.
     */
    private boolean candown = true;
    private boolean isdown = false;
    private int page = 1;
    /**
     * True during pull-to-refresh, so adddata adds no loading footer while the refresh spinner is
     * already showing; both callbacks of the current request reset it.
     */
    private boolean isfresh = false;

    /**
     * VisibleItem holds the highest first-plus-count value reached so far, and oldVisibleItem the
     * previous first visible index; onScroll uses both to animate only rows revealed for the first
     * time while scrolling down.
     */
    int VisibleItem = 0;
    int oldVisibleItem = 0;
    /**
     * Filter state keyed rank, area, date, welfare, education, wage, lat and lng; adddata leaves
     * out of the URL any filter key whose value is an empty string.
     */
    private Map<String, Object> smap = new HashMap<>();
    private String strcity = "";
    private Handler handler = new Handler(), listhandler = new Handler();//等待定位的轮询，onDestroy 时移除
    private int ask = 0;//最近一次列表请求的序号

    /**
     * findid and setonclick must run before the city branch, since both branches write zw_text_qb
     * and initdata uses the views. With a saved city such as "X市", the first area option becomes
     * "全X" with the value "X市", and area is set before any list request.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_zlist);
        findid();
        setonclick();
        if (!Util.getsp("zwcity").equals("")) {
            strcity = Util.getsp("zwcity");
            areadatas.add(new Search("全" + Util.getsp("zwcity").replace("市", "").replace("地区", ""), true, Util.getsp("zwcity")));
            zw_text_qb.setText("全" + Util.getsp("zwcity").replace("市", "").replace("地区", ""));
            smap.put("area", Util.getsp("zwcity").toString());
            initdata();
        } else {
            caninit();
        }
    }

    /**
     * Runs after onCreate as well, so the first list page is fetched here rather than in onCreate.
     * When the "mylocation" flag and a saved home address are both present, that address supplies
     * lat and lng; otherwise caninitlist waits for the device location.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (first) {
            // Same reset as resetdata, done before the coordinates are chosen, because adddata is
            // called from more than one branch below.
            page = 1;
            listindata.clear();
            adapter_collct.notifyDataSetChanged();
            candown = true;

            if (Util.getspb("mylocation")) {
                if (!Util.getsp("homeaddress").equals("")) {
                    Addressinfo addressinfo = JSON.parseObject(Util.getsp("homeaddress"), Addressinfo.class);
                    smap.put("lat", addressinfo.getLat());
                    smap.put("lng", addressinfo.getLon());
                    adddata();
                } else {
                    caninitlist();
                }
            } else {
                caninitlist();
            }
        }
    }

    /**
     * Starts true, so the first onResume loads. onPause inverts it on every call, so after that
     * the list reloads on every second resume only.
     */
    private boolean first = true;

    @Override
    protected void onPause() {
        super.onPause();
        if (!first) {
            first = true;
        } else {
            first = false;
        }
    }

    /**
     * Reads coordinates from the application's last known location. Both paths end in a page-one
     * fetch.
     */
    public void caninitlist() {
        // Removing pending callbacks here means a call from onResume and a running poll never both
        // fetch.
        listhandler.removeCallbacksAndMessages(null);
        if (dataaplication.getInstance().getBdLocation() != null) {
            smap.put("lat", dataaplication.getInstance().getBdLocation().getLatitude());
            smap.put("lng", dataaplication.getInstance().getBdLocation().getLongitude());
            adddata();
        } else {
            // Polls on the main thread every 100 ms until a location is known, with no limit on
            // attempts. Once it is known, coordinates are put into smap and the first page is
            // fetched. A new call replaces a pending poll.
            listhandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    caninitlist();
                }
            }, 100);
        }
    }

    /**
     * Resolves a city name from the location instead of coordinates, adds it as the whole-city
     * area option and then builds the filter options; it retries every 100 ms on handler while no
     * location exists.
     */
    public void caninit() {
        if (dataaplication.getInstance().getBdLocation() != null) {
            strcity = dataaplication.getInstance().getBdLocation().getCity();
            areadatas.add(new Search("全" + strcity.replace("市", "").replace("地区", ""), true, strcity));
            zw_text_qb.setText("全" + strcity.replace("市", "").replace("地区", ""));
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
     * Maps each date radio button's shown text to the date value sent as "date". The all button
     * maps to "", so adddata leaves date out. Keys are the texts set in initdata, and the
     * checked-change listener looks them up by the same text.
     */
    HashMap<String, Object> timemap = new HashMap<>();

    /**
     * Sets the title from the "title" extra, then builds one of two filter layouts depending on
     * the "type" extra. Outside type "1", four GET requests append options to their lists when
     * they reply, so a panel opened before a reply shows fewer choices.
     */
    private void initdata() {
        if (getIntent().getExtras() != null)
            title_text_title.setText(getIntent().getExtras().getString("title"));
        if (getIntent().getExtras() != null && getIntent().getExtras().getString("type").equals("1")) {

            // Type "1" shows the five-day radio row instead of the filter bar.
            zlist_rg.setVisibility(View.VISIBLE);
            zw_ll.setVisibility(View.GONE);
            List<String> timelist = Util.getdate(5);


            timemap.put(zlist_rb_all.getText().toString(), "");
            // The buttons are labelled and mapped only when exactly five dates come back. If
            // getDateString yields "3月5日", the second label line becomes "3/5".
            if (timelist.size() == 5) {
                zlist_rb_today.setText("今天\n" + Util.getDateString(timelist.get(0)).replace("月", "/").replace("日", ""));
                timemap.put(zlist_rb_today.getText().toString(), timelist.get(0));
                zlist_rb1.setText("明天\n" + Util.getDateString(timelist.get(1)).replace("月", "/").replace("日", ""));
                timemap.put(zlist_rb1.getText().toString(), timelist.get(1));
                zlist_rb2.setText("后天\n" + Util.getDateString(timelist.get(2)).replace("月", "/").replace("日", ""));
                timemap.put(zlist_rb2.getText().toString(), timelist.get(2));
                zlist_rb3.setText(Util.getWeek(timelist.get(3)) + "\n" + Util.getDateString(timelist.get(3)).replace("月", "/").replace("日", ""));
                timemap.put(zlist_rb3.getText().toString(), timelist.get(3));
                zlist_rb4.setText(Util.getWeek(timelist.get(4)) + "\n" + Util.getDateString(timelist.get(4)).replace("月", "/").replace("日", ""));
                timemap.put(zlist_rb4.getText().toString(), timelist.get(4));
            }
        } else {
            zlist_rg.setVisibility(View.GONE);
            // The first option is checked by default, and the sort click handler compares its
            // value "1" to decide whether to highlight.
            zndatas.add(new Search("智能排序", true, "1"));
            zndatas.add(new Search("工资从高到低", false, "2"));
            zndatas.add(new Search("距离由远到近", false, "3"));

            zndatas.add(new Search("公司规模从大到小", false, "4"));


            // Each row of the reply adds its "simplename" as label and "cityname" as value, after
            // the whole-city entry; an empty reply adds nothing.
            String url = dataaplication.getInstance().get_URL() + "getArea?areaname=" + strcity;
            OkhttpHelper.GetStringGet(this, url, new OkhttpHelper.okhttpGetString() {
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

            List<String> timelist = Util.getdate(4);
            // "不限" comes first with the value "", so choosing it removes date from the query. Then
            // come today, tomorrow and two weekday-labelled days.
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
            OkhttpHelper.GetStringGet(this, urw, new OkhttpHelper.okhttpGetString() {
                @Override
                public void getSucceedString(String str) {
                    if (!str.equals("")) {
                        JSONArray ja = JSONArray.parseArray(str);
                        for (int i = 0; i < ja.size(); i++) {
                            welfaredata.add(ja.getJSONObject(i).getString("welfarename"));
                        }
                    }
                }

                @Override
                public void getFailure() {

                }
            });
            String ure = dataaplication.getInstance().get_URL() + "getEducationlist";
            OkhttpHelper.GetStringGet(this, ure, new OkhttpHelper.okhttpGetString() {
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
            OkhttpHelper.GetStringGet(this, urwa, new OkhttpHelper.okhttpGetString() {
                @Override
                public void getSucceedString(String str) {
                    if (!str.equals("")) {
                        // The same reply is parsed twice: once into maps kept in wageindata, once
                        // for the names shown in wagedata. Matching order lets the confirm button
                        // map a selected label index back to its "wagelv".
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

            // The filter bar is shown only if the network was available at this moment.
            if (Util.isNetworkAvalible(this)) {
                zw_ll.setVisibility(View.VISIBLE);
            } else {
                zw_ll.setVisibility(View.GONE);
            }
        }


    }

    private void setonclick() {
        zlist_rl_zn.setOnClickListener(this);
        zlist_rl_city.setOnClickListener(this);
        zlist_rl_time.setOnClickListener(this);
        title_back_img.setOnClickListener(this);
        zlist_rl_xu.setOnClickListener(this);

        // Clicks on footer rows have positions at or beyond listindata's size and are ignored by
        // the size check. A row "type" of "1" or "2" picks one of two company pages, and anything
        // else picks a third page; the token and the row id go into the query.
        zw_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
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
                    IntentUtil.startA(ZlistActivity.this, DetailsActivity.class, bundle);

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
        // Pull-to-refresh restarts from page one; isfresh makes adddata skip the loading footer.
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
                // Animation runs only when scrolling down. For example, with first=3 and count=5
                // the sum 8 beats a VisibleItem of 7, so the last visible child animates and
                // VisibleItem becomes 8.
                if (firstVisibleItem > oldVisibleItem) {
                    // 新滑入的最后一项播放入场动画
                    if ((firstVisibleItem + visibleItemCount) > VisibleItem) {
                        // The child index is relative to the visible rows, so visibleItemCount - 1
                        // is the bottom visible child.
                        View v = zw_list.getChildAt(
                                visibleItemCount - 1);
                        Animation animation = AnimationUtils
                                .loadAnimation(ZlistActivity.this, R.anim.list_anim);
                        v.setAnimation(animation);

                    }
                    if (VisibleItem < firstVisibleItem + visibleItemCount) {
                        VisibleItem = firstVisibleItem + visibleItemCount;

                    }
                }
                oldVisibleItem = firstVisibleItem;

                // 滑到底部时加载下一页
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
        // Every case copies the date value for the checked button from timemap into smap and
        // restarts from page one.
        zlist_rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
                switch (checkedId) {
                    case R.id.zlist_rb_all: {
                        smap.put("date", timemap.get(zlist_rb_all.getText().toString()));
                        resetdata();
                    }
                    break;
                    case R.id.zlist_rb_today:
                        smap.put("date", timemap.get(zlist_rb_today.getText().toString()));
                        resetdata();
                        break;
                    case R.id.zlist_rb1:
                        smap.put("date", timemap.get(zlist_rb1.getText().toString()));
                        resetdata();
                        break;
                    case R.id.zlist_rb2:
                        smap.put("date", timemap.get(zlist_rb2.getText().toString()));
                        resetdata();
                        break;
                    case R.id.zlist_rb3:
                        smap.put("date", timemap.get(zlist_rb3.getText().toString()));
                        resetdata();
                        break;
                    case R.id.zlist_rb4:
                        smap.put("date", timemap.get(zlist_rb4.getText().toString()));
                        resetdata();
                        break;
                    default:
                        break;
                }
            }
        });
    }

    /**
     * Footers are inflated but not attached; adddata adds them to the list as needed. The adapter
     * is bound to listindata here, so the list and adapter share that one list.
     */
    private void findid() {
        title_text_title = (TextView) findViewById(R.id.title_text_title);
        zlist_rl_zn = (RelativeLayout) findViewById(R.id.zlist_rl_zn);
        zw_ll = (LinearLayout) findViewById(R.id.zw_ll);
        zw_text_zn = (TextView) findViewById(R.id.zw_text_zn);
        zw_text_qb = (TextView) findViewById(R.id.zw_text_qb);
        zlist_rl_city = (RelativeLayout) findViewById(R.id.zlist_rl_city);
        zlist_rl_time = (LinearLayout) findViewById(R.id.zlist_rl_time);
        zlist_rl_xu = (RelativeLayout) findViewById(R.id.zlist_rl_xu);
        zw_text_ms = (TextView) findViewById(R.id.zw_text_ms);
        zw_img_zn = (ImageView) findViewById(R.id.zw_img_zn);
        zw_img_qb = (ImageView) findViewById(R.id.zw_img_qb);
        zw_img_ms = (ImageView) findViewById(R.id.zw_img_ms);
        zw_img_sx = (ImageView) findViewById(R.id.zw_img_sx);
        zw_text_sx = (TextView) findViewById(R.id.zw_text_sx);
        footview = View.inflate(this, R.layout.loadingfoot, null);
        footviewn = View.inflate(this, R.layout.footviewn, null);
        relodingview = View.inflate(this, R.layout.reloding, null);
        foottext = (TextView) footviewn.findViewById(R.id.foot_text);
        foottext.setText("没有更多的了");
        foottext.setTextSize(13);
        zw_sref = (VpSwipeRefreshLayout) findViewById(R.id.zw_sref);
        title_back_img = (ImageView) findViewById(R.id.title_back_img);
        zw_list = (ListView) findViewById(R.id.zw_list);
        adapter_collct = new Adapter_home(this, listindata);
        zw_list.setAdapter(adapter_collct);

        zlist_rb_today = (RadioButton) findViewById(R.id.zlist_rb_today);
        zlist_rb1 = (RadioButton) findViewById(R.id.zlist_rb1);
        zlist_rb2 = (RadioButton) findViewById(R.id.zlist_rb2);
        zlist_rb3 = (RadioButton) findViewById(R.id.zlist_rb3);
        zlist_rb4 = (RadioButton) findViewById(R.id.zlist_rb4);
        zlist_rg = (RadioGroup) findViewById(R.id.zlist_rg);
        zlist_rb_all = (RadioButton) findViewById(R.id.zlist_rb_all);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_back_img:
                Util.back();
                break;
            // The city panel cannot open until at least the whole-city entry exists. On confirm,
            // the values are joined with commas, so values "A" and "B" give area "A,B", and the
            // bar is highlighted unless the first pick is the whole-city entry.
            case R.id.zlist_rl_city: {
                if (areadatas.size() < 1) {
                    ToastUtil.show(this, "获取城市名中");
                    break;
                }
                znMultiSelectPopupWindows = new MultiSelectPopupWindows(this, zw_ll, areadatas, false
                        , new MultiSelectPopupWindows.onclicks() {
                    @Override
                    public void sure(List<Search> selectlist) {
                        if (selectlist.size() > 0) {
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
                                    str += "," + selectlist.get(i).getNo();
                                }
                                if (strshow.equals("")) {
                                    strshow = selectlist.get(i).getKeyWord();
                                } else {
                                    strshow += "," + selectlist.get(i).getKeyWord();
                                }
                            }
                            zw_text_qb.setText(strshow);
                            smap.put("area", str);
                            resetdata();
                        }

                    }
                });
            }
            break;
            case R.id.zlist_rl_xu:
                showxupw();
                break;
            case R.id.zlist_rl_zn:
                // Only the first selection is used: its label replaces the bar text and its value
                // becomes "rank", and the bar is highlighted unless that value matches the default
                // sort option.
                znMultiSelectPopupWindows = new MultiSelectPopupWindows(this, zw_ll, zndatas, true
                        , new MultiSelectPopupWindows.onclicks() {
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
            // Same as the sort panel, but the first selection's value becomes "date"; picking the
            // "不限" entry, whose value is "", unhighlights the bar.
            case R.id.zlist_rl_time: {
                znMultiSelectPopupWindows = new MultiSelectPopupWindows(this, zw_ll, timedatas, true
                        , new MultiSelectPopupWindows.onclicks() {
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
            }
            break;
            default:
                break;
        }
    }

    /**
     * Appends each filter only when its key exists and its value is non-empty, so rank "2" and
     * area "X" give "&rank=2&area=X". lat, lng and page are always appended. The "type" extra must
     * be present, since it is read without a check.
     */
    private void adddata() {
        if (!isfresh) {
            zw_list.addFooterView(footview);
        }
        String urladd = "";
        if (smap.containsKey("rank")) {
            if (!smap.get("rank").toString().equals("")) {
                urladd += "&rank=" + smap.get("rank").toString();
            }
        }

        if (smap.containsKey("area")) {
            if (!smap.get("area").toString().equals("")) {
                urladd += "&area=" + smap.get("area").toString();
            }
        }
        if (smap.containsKey("date")) {
            if (!smap.get("date").toString().equals("")) {
                urladd += "&date=" + smap.get("date").toString();
            }
        }
        if (smap.containsKey("welfare")) {
            if (!smap.get("welfare").toString().equals("")) {
                urladd += "&welfare=" + smap.get("welfare").toString();
            }
        }
        if (smap.containsKey("education")) {
            if (!smap.get("education").toString().equals("")) {
                urladd += "&education=" + smap.get("education").toString();
            }
        }
        if (smap.containsKey("wage")) {
            if (!smap.get("wage").toString().equals("")) {
                urladd += "&wage=" + smap.get("wage").toString();
            }
        }

        String url = dataaplication.getInstance().get_URL() + "getJob?type=" + getIntent().getExtras().getString("type") + urladd + "&lat=" + smap.get("lat") + "&lng=" + smap.get("lng") + "&page=" + page;
        // ++ask numbers this request; the callbacks compare against ask so only the newest request
        // updates the list state.
        final int myask = ++ask;

        OkhttpHelper.GetStringGet(this, url, new OkhttpHelper.okhttpGetString() {
            @Override
            public void getSucceedString(String str) {
                // These steps run for every reply, stale or not: refresh is re-enabled, isdown is
                // cleared and the loading and reload footers are removed.
                zw_sref.setEnabled(true);
                isdown = false;
                zw_list.removeFooterView(relodingview);
                zw_list.removeFooterView(footview);
                // A reply to a request made before a newer one (refresh, filter change) is dropped.
                if (myask != ask)
                    return;
                if (zw_sref.isRefreshing())
                    zw_sref.setRefreshing(false);
                // "[]" or "" means no further pages. footviewn is removed before being added so it
                // never appears twice, and candown false stops further scroll loads.
                if (str.equals("[]") || str.equals("")) {
                    zw_list.removeFooterView(footviewn);
                    candown = false;
                    zw_list.addFooterView(footviewn);
                } else {
                    zw_list.removeFooterView(footviewn);
                    // page advances only after a non-empty reply, so a failed or empty load
                    // retries the same page.
                    page++;
                    List<HashMap<String, Object>> jsonlist = JsonUtil.json2List(str);
                    if (jsonlist != null) {
                        listindata.addAll(jsonlist);
                        Util.GeturlCache(ZlistActivity.this, listindata);
                        adapter_collct.notifyDataSetChanged();
                    }
                }
                // Cleared only for the current request, after the list is updated.
                isfresh = false;
            }

            @Override
            public void getFailure() {
                // The loading footer is removed even for a stale failure, so it cannot stay on
                // screen.
                zw_list.removeFooterView(footview);
                if (myask != ask)
                    return;
                zw_list.removeFooterView(relodingview);
                zw_list.removeFooterView(footviewn);
                zw_sref.setRefreshing(false);
                // After a failure, pull-to-refresh stays off until a later request succeeds. Only
                // the reload footer is left, and tapping it loads the list again.
                zw_sref.setEnabled(false);
                zw_list.addFooterView(relodingview);
                isdown = false;
                isfresh = false;
            }
        });
    }

    /**
     * Builds a new popup on each open and restores earlier selections from the saved index lists.
     * Being focusable and outside-touchable with a background drawable, it closes on a tap
     * outside.
     */
    public void showxupw() {
        sxview = View.inflate(this, R.layout.wewpw, null);
        sxwindow = new PopupWindow(sxview, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams
                .WRAP_CONTENT);
        sxwindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        sxwindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        sxwindow.setBackgroundDrawable(new BitmapDrawable());
        sxwindow.setFocusable(true);
        sxwindow.setOutsideTouchable(true);
        final LabelsView welfare = (LabelsView) sxview.findViewById(R.id.wewpw_labels_welfare);
        final LabelsView education = (LabelsView) sxview.findViewById(R.id.wewpw_labels_education);
        final LabelsView wage = (LabelsView) sxview.findViewById(R.id.wewpw_labels_wage);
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
                // Stores the selected label indexes so the next open shows them. Welfare and
                // education send the selected data as the list text with brackets and spaces
                // removed, so [a, b] becomes "a,b".
                if (welfare.getSelectLabels().size() > 0) {
                    welfareselect.clear();
                    welfareselect.addAll(welfare.getSelectLabels());
                } else {
                    welfareselect.clear();
                }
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
                // 按选中下标取出对应的 wagelv
                String str = "";
                // Each selected wage index looks up "wagelv" in wageindata; indexes 0 and 2 give
                // "v0,v2", where v0 and v2 are those rows' values.
                for (int i = 0; i < wage.getSelectLabels().size(); i++) {
                    if (str.equals("")) {
                        str = wageindata.get(wage.getSelectLabels().get(i)).get("wagelv").toString();
                    } else {
                        str += "," + wageindata.get(wage.getSelectLabels().get(i)).get("wagelv").toString();
                    }
                }
                smap.put("wage", str);
                // The detailed-filter bar is unhighlighted only when all three values are empty.
                if (smap.get("welfare").toString().equals("") && smap.get("education").toString().equals("") && smap.get("wage").toString().equals("")) {
                    zw_img_sx.setImageResource(R.drawable.filtermenu_item_unselect);
                    zw_text_sx.setTextColor(Color.parseColor("#333333"));
                } else {
                    zw_img_sx.setImageResource(R.drawable.filtermenu_item_select);
                    zw_text_sx.setTextColor(Color.parseColor("#F04D52"));
                }
                sxwindow.dismiss();
                resetdata();
            }
        });

        // Clears only the labels shown in the panel; smap and the saved indexes change only when
        // the confirm button is pressed.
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
     * Starts the list over with the current smap: page 1, empty list, further pages allowed.
     * isdown is left unchanged.
     */
    private void resetdata() {
        page = 1;
        listindata.clear();
        adapter_collct.notifyDataSetChanged();
        candown = true;
        adddata();
    }

    /**
     * Pending location polls are removed so neither can retry after the activity is gone.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        handler.removeCallbacksAndMessages(null);
        listhandler.removeCallbacksAndMessages(null);
    }
}
