/*
 * Shows a paged list fetched from the getTGList endpoint, keyed by the stored token and a page
 * number, and grows the list as the user scrolls down. onResume, pull-to-refresh, the reload
 * footer and reaching the bottom of the list all call adddata, which sends one GET request. Its
 * callback updates the shared flags: page is the next page to ask for, isdown blocks overlapping
 * loads, candown stops paging after an empty answer, and isfresh keeps the loading footer off
 * while the swipe spinner shows. Three footer views show the state: loading, end of list, or
 * reload after a failure.
 */
package com.lt.ltrecruit.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.ListView;

import com.lt.ltrecruit.R;
import com.lt.ltrecruit.Utils.JsonUtil;
import com.lt.ltrecruit.Utils.OkhttpHelper;
import com.lt.ltrecruit.Utils.Util;
import com.lt.ltrecruit.ViewAdapter.MygeneralizeAdapter;
import com.lt.ltrecruit.dataaplication;
import com.lt.ltrecruit.view.VpSwipeRefreshLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MygeneralizelistFragment extends Fragment {

    private Context context;
    private View relodingview,footview,footviewn;
    private ListView generalizelist;
    private ArrayList<HashMap<String, Object>> listdata=new ArrayList<>();
    /**
     * Cleared when a page comes back empty; only a reset in onResume or onRefresh sets it again,
     * so later bottom scrolls stop requesting.
     */
    private boolean candown=true;
    private boolean isdown=false;
    private int page=1;
    private boolean isfresh=false;
    private MygeneralizeAdapter mygene_adapter;
    private VpSwipeRefreshLayout findin_swp;
    /**
     * VisibleItem holds the largest first+visible position reached so far, and oldVisibleItem
     * holds the previous first visible index; together they limit the entry animation to rows
     * newly revealed while scrolling down.
     */
    int VisibleItem=0;
    int oldVisibleItem=0;

    public MygeneralizelistFragment() {
        // Required empty public constructor
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view=inflater.inflate(R.layout.fragment_mygeneralizelist, container, false);
        // context was set in onAttach, which runs before onCreateView. The footers are only
        // inflated here; adddata and its callbacks add and remove them.
        footview = View.inflate(context, R.layout.loadingfoot, null);
        footviewn = View.inflate(context, R.layout.footviewn, null);
        relodingview=View.inflate(context, R.layout.reloding, null);
        generalizelist=(ListView)view.findViewById(R.id.generalizelist);
        findin_swp=(VpSwipeRefreshLayout) view.findViewById(R.id.findin_swp);
        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context=context;
    }


    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The adapter is given listdata itself, so later clear and addAll calls on it appear once
        // notifyDataSetChanged runs.
        mygene_adapter=new MygeneralizeAdapter(context,listdata);
        generalizelist.setAdapter(mygene_adapter);

        //布局重新加载按钮点击事件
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

        //下拉刷新：重置分页并重新加载
        findin_swp.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                isfresh=true;
                page=1;
                listdata.clear();
                mygene_adapter.notifyDataSetChanged();
                candown=true;
                adddata();
            }
        });

        //list滑动监听
        generalizelist.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                //过滤向上滑动
                if (firstVisibleItem>oldVisibleItem) {
                    //判断刚出现item是否是最后一个
                    if ((firstVisibleItem+visibleItemCount)>VisibleItem) {
                        generalizelist.getChildAt(visibleItemCount-1).setAnimation(AnimationUtils.loadAnimation(context, R.anim.list_anim));
                    }
                    if (VisibleItem<(firstVisibleItem+visibleItemCount)) {
                        VisibleItem=(firstVisibleItem+visibleItemCount);
                    }
                }
                oldVisibleItem=firstVisibleItem;
                //滑到底部时加载下一页
                if ((firstVisibleItem + visibleItemCount == totalItemCount)&&listdata.size()>0&&candown&&!isdown) {
                    isdown=true;
                    adddata();
                }
            }
        });
    }

    private void adddata() {
        if (!isfresh) {
            generalizelist.addFooterView(footview);
        }

        // p records the page this request asks for, so the callback can tell whether a reset moved
        // page in the meantime.
        final int p = page;
        String url=dataaplication.getInstance().get_URL() + "getTGList?token=" + Util.getsp("token") + "&page=" + page + "";
        OkhttpHelper.GetStringGet(getActivity(), url, new OkhttpHelper.okhttpGetString() {

            @Override
            public void getSucceedString(String str) {
                // A failure disables the swipe; a success turns it back on.
                findin_swp.setEnabled(true);
                isdown = false;
                generalizelist.removeFooterView(relodingview);
                generalizelist.removeFooterView(footviewn);
                if (!isfresh) {
                    generalizelist.removeFooterView(footview);
                }

                if (findin_swp.isRefreshing()) {
                    findin_swp.setRefreshing(false);
                }

                // Example: page 3 is in flight, the user pulls to refresh and page becomes 1; when
                // page 3 arrives, p is 3 and page is 1, so its rows are dropped.
                if (p != page) {
                    // 重新加载前请求的页，不再追加到新列表
                } else if (str.equals("[]") || str.equals("")) {
                    candown=false;
                    generalizelist.addFooterView(footviewn);
                } else {
                    // page advances before parsing, so a body that json2List cannot turn into a
                    // list still moves on to the next page.
                    page++;
                    List<HashMap<String, Object>> jsonlist = JsonUtil.json2List(str);
                    if (jsonlist!=null) {
                        listdata.addAll(jsonlist);
                        mygene_adapter.notifyDataSetChanged();
                    }
                }
                isfresh=false;
            }

            @Override
            public void getFailure() {
                generalizelist.removeFooterView(footview);
                generalizelist.removeFooterView(relodingview);
                generalizelist.removeFooterView(footviewn);
                //在请求数据失败的时候手动调用setRefreshing(false)方法
                findin_swp.setRefreshing(false);
                // With the swipe disabled, the reload footer is the way to retry, and the retry
                // asks for the same page because page was not advanced.
                findin_swp.setEnabled(false);
                generalizelist.addFooterView(relodingview);
                isdown = false;
                isfresh=false;
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each resume discards the loaded rows and reloads from page 1; isfresh is left unchanged,
        // so unless a refresh is running the loading footer is shown.
        page=1;
        listdata.clear();
        mygene_adapter.notifyDataSetChanged();
        candown=true;
        adddata();
    }

}
