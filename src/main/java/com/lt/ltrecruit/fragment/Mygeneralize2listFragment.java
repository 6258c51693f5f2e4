/*
 * Lists the people the user has invited, fetched from getYQList one page at a time. adddata
 * requests the current page. On success it appends the rows to listdata, which the adapter shows,
 * and advances page; footers signal loading, end of data or a failed load. Every onResume and
 * every swipe refresh clears the list and restarts from page 1. Scrolling to the bottom loads the
 * next page, and tapping the retry footer repeats the last requested page. The shared flags
 * isdown, candown and isfresh decide when a scroll or retry may load and which footer is shown.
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
import com.lt.ltrecruit.ViewAdapter.Mygeneralize2Adapter;
import com.lt.ltrecruit.dataaplication;
import com.lt.ltrecruit.view.VpSwipeRefreshLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 推广邀请列表fragment
 */
public class Mygeneralize2listFragment extends Fragment {
    private Context context;
    private ListView generalizelist;
    private VpSwipeRefreshLayout findin_swp;
    /**
     * Passed to the adapter once, so it is cleared and extended in place and never replaced; each
     * change is followed by notifyDataSetChanged.
     */
    private ArrayList<HashMap<String, Object>> listdata = new ArrayList<>();
    private Mygeneralize2Adapter mygene_adapter;
    private View footview, footviewn, relodingview;
    /**
     * candown turns false once the server returns an empty page and back to true on any restart.
     * isdown is true from a scroll- or retry-triggered load until its reply or failure arrives.
     */
    private boolean candown = true, isdown = false;
    /**
     * Next page to request, starting at 1; it only advances after a non-empty reply for that same
     * page.
     */
    private int page = 1;
    /**
     * True during a swipe refresh, when the swipe indicator replaces the loading footer; cleared
     * when the reply or failure arrives.
     */
    private boolean isfresh = false;//是否刷新

    int VisibleItem = 0;   //已显示过的最大可见位置（不含）
    int oldVisibleItem = 0;   //上一次的第一可见项

    public Mygeneralize2listFragment() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_mygeneralize2y, container, false);
        // The three footers are inflated once here, and adddata adds or removes them as needed.
        footview = View.inflate(context, R.layout.loadingfoot, null);
        footviewn = View.inflate(context, R.layout.footviewn, null);
        relodingview = View.inflate(context, R.layout.reloding, null);
        generalizelist = (ListView) view.findViewById(R.id.generalizelist);
        findin_swp = (VpSwipeRefreshLayout) view.findViewById(R.id.findin_swp);

        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        mygene_adapter = new Mygeneralize2Adapter(context, listdata);
        generalizelist.setAdapter(mygene_adapter);

        //重新加载刷新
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

        //刷新
        findin_swp.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                isfresh = true;
                page = 1;
                listdata.clear();
                mygene_adapter.notifyDataSetChanged();
                candown = true;

                adddata();
            }
        });

        //滚动加载更多
        generalizelist.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

                // Rows are animated only while scrolling down into positions not shown before. For
                // example, first=4 and count=6 with VisibleItem 9 gives an end of 10, which is
                // more than 9, so the last visible child is animated and VisibleItem becomes 10;
                // scrolling up and back down to the same end animates nothing.
                if (firstVisibleItem > oldVisibleItem) {
                    if (firstVisibleItem + visibleItemCount > VisibleItem) {
                        //最后一个可见的位置 visibleItem + visibleItemCount = firstVisibleItem + visibleItemCount
                        generalizelist.getChildAt((visibleItemCount - 1)).setAnimation(
                                AnimationUtils.loadAnimation(context, R.anim.list_anim));
                    }
                    if (VisibleItem < firstVisibleItem + visibleItemCount) {
                        VisibleItem = firstVisibleItem + visibleItemCount;
                    }
                }
                oldVisibleItem = firstVisibleItem;

                // At the bottom, the next page loads only if rows already exist, more pages may
                // exist, and no scroll or retry load is running.
                if (firstVisibleItem + visibleItemCount == totalItemCount) {
                    if (listdata.size() > 0 && candown && !isdown) {
                        isdown = true;
                        adddata();
                    }
                }
            }
        });

    }

    //加载数据
    private void adddata() {

        // During a swipe refresh no loading footer is added, so the success path below also skips
        // removing it.
        if (!isfresh) {
            generalizelist.addFooterView(footview);
        }

        // Remembers which page this request asked for, so it can be compared with page when the
        // reply arrives.
        final int p = page;
        String api = dataaplication.getInstance().get_URL() + "getYQList?token=" + Util.getsp("token") + "&page="
                + page;
        OkhttpHelper.GetStringGet(getActivity(), api, new OkhttpHelper.okhttpGetString() {
            @Override
            public void getSucceedString(String s) {
                findin_swp.setEnabled(true);
                isdown = false;
                generalizelist.removeFooterView(relodingview);//加载失败的
                generalizelist.removeFooterView(footviewn);//没有更多了的

                if (!isfresh) {
                    generalizelist.removeFooterView(footview);//加载loading
                }

                if (findin_swp.isRefreshing()) {
                    findin_swp.setRefreshing(false);
                }

                // If page changed in the meantime, the reply is dropped. For example, a request
                // for page 3 that is still running when a refresh resets page to 1 comes back with
                // p=3, so its rows are not appended to the fresh list.
                if (p != page) {
                    // 重新加载前请求的页，不再追加到新列表
                } else if (s.equals("[]") || s.equals("")) {
                    candown = false;
                    generalizelist.addFooterView(footviewn);//提醒他已经是全部数据了
                } else {
                    page++;//当前加载完成之后 +1
                    List<HashMap<String, Object>> list = JsonUtil.json2List(s);
                    if (list != null) {
                        listdata.addAll(list);
                        mygene_adapter.notifyDataSetChanged();
                    }
                }

                isfresh = false;
            }

            @Override
            public void getFailure() {
                generalizelist.removeFooterView(footview);//加载loading
                generalizelist.removeFooterView(relodingview);//加载失败的
                generalizelist.removeFooterView(footviewn);//没有更多了的

                findin_swp.setRefreshing(false);
                // Swipe refresh stays disabled until a later successful load turns it back on,
                // leaving the retry footer or onResume as the ways to reload.
                findin_swp.setEnabled(false);
                generalizelist.addFooterView(relodingview);
                isdown = false;
                isfresh = false;
            }
        });

    }

    @Override
    public void onResume() {
        super.onResume();
        // Resets to page 1 and refetches on every resume, so the list is rebuilt each time the
        // fragment comes back to the foreground.
        page = 1;
        listdata.clear();
        mygene_adapter.notifyDataSetChanged();
        candown = true;
        adddata();
    }

}
