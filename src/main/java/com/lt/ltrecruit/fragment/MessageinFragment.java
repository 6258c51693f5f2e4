/*
 * Shows a paged message list fetched over HTTP, with pull-to-refresh, loading more at the end of a
 * scroll, and a tap on a row opening its URL in WebActivity. Every load goes through adddata,
 * which requests the current page and, on success, appends rows to listdata, which the adapter
 * shares. Four flags coordinate the loads: page is the next page to fetch, candown says more pages
 * may exist, isdown blocks a second load while one runs, and isfresh marks a pull-to-refresh load.
 * Footer views signal loading, end of data or a failed load with retry. Each onResume resets to
 * page 1 and reloads.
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
import android.widget.AdapterView;
import android.widget.ListView;

import com.lt.ltrecruit.R;
import com.lt.ltrecruit.Utils.IntentUtil;
import com.lt.ltrecruit.Utils.JsonUtil;
import com.lt.ltrecruit.Utils.OkhttpHelper;
import com.lt.ltrecruit.Utils.ToastUtil;
import com.lt.ltrecruit.ViewAdapter.MessageAdapter;
import com.lt.ltrecruit.WebActivity;
import com.lt.ltrecruit.dataaplication;
import com.lt.ltrecruit.view.VpSwipeRefreshLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

//消息列表
public class MessageinFragment extends Fragment {
    private Context context;
    /**
     * footview is the loading footer, footviewn the end-of-data footer, relodingview the retry
     * footer added on failure; context is already set because onAttach runs before onCreateView.
     */
    private View footview, footviewn, relodingview;
    private ListView generalizelist;

    private MessageAdapter mygene_adapter;
    private VpSwipeRefreshLayout findin_swp;
    /**
     * The adapter holds this same list, so it is cleared and refilled in place, never replaced.
     */
    private ArrayList<HashMap<String, Object>> listdata = new ArrayList<>();
    private boolean candown = true;
    private boolean isdown = false;
    private int page = 1;
    private boolean isfresh = false;
    /**
     * VisibleItem is the furthest row count ever reached (first visible plus visible count);
     * oldVisibleItem is the previous first visible position. Together they animate only rows newly
     * revealed while scrolling down.
     */
    int VisibleItem = 0;
    int oldVisibleItem = 0;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_messagein, container, false);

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
        mygene_adapter = new MessageAdapter(context, listdata);
        generalizelist.setAdapter(mygene_adapter);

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

        findin_swp.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // isfresh keeps adddata from adding the loading footer, since the refresh spinner
                // already shows progress.
                isfresh = true;
                page = 1;
                listdata.clear();
                mygene_adapter.notifyDataSetChanged();
                candown = true;
                adddata();
            }
        });

        generalizelist.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                                 int totalItemCount) {

                // Example: first visible 3, visible count 5 gives 8; if VisibleItem was 7, the
                // last visible child is animated and VisibleItem becomes 8. Scrolling up and back
                // down to 8 animates nothing again.
                if (firstVisibleItem > oldVisibleItem) {
                    if ((firstVisibleItem + visibleItemCount) > VisibleItem) {
                        generalizelist.getChildAt(visibleItemCount - 1)
                                .setAnimation(
                                        AnimationUtils.loadAnimation(context, R.anim.list_anim));
                    }
                    if (VisibleItem < (firstVisibleItem + visibleItemCount)) {
                        VisibleItem = firstVisibleItem + visibleItemCount;
                    }
                }
                oldVisibleItem = firstVisibleItem;
                // totalItemCount includes footer rows. The listdata.size() check stops an empty
                // list from triggering a load here, so the first page comes from onResume or a
                // refresh.
                if (firstVisibleItem + visibleItemCount == totalItemCount && listdata.size() > 0 && candown && !isdown) {
                    isdown = true;
                    adddata();
                }
            }
        });
        generalizelist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // footer rows have no data entry
                if (position >= listdata.size()) {
                    return;
                }
                Bundle b = new Bundle();
                b.putString("url", listdata.get(position).get("url").toString());
                b.putString("title", "提示消息");
                IntentUtil.startA(context, WebActivity.class, b);
            }
        });
    }

    /*
   隐藏显示
    */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (hidden) {
            ToastUtil.toastStop();
        }
    }

    /**
     * Callers set isdown and isfresh before calling; the response callback clears both.
     */
    private void adddata() {
        if (!isfresh) {
            generalizelist.addFooterView(footview);
        }

        // p keeps the page this request was made for; if a refresh or onResume resets page before
        // the reply arrives, p no longer matches and the reply is dropped.
        final int p = page;
        String url = dataaplication.getInstance().get_URL() + "getxiaomi?&page=" + page;
        OkhttpHelper.GetStringGet(getActivity(), url, new OkhttpHelper.okhttpGetString() {
            @Override
            public void getSucceedString(String str) {
                // Pull-to-refresh is turned back on here after a failure disabled it. All footers
                // are removed first, so at most one of them is shown after the reply.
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

                if (p != page) {
                    // 重新加载前请求的页，不再追加到新列表
                } else if (str.equals("[]") || str.equals("")) {
                    candown = false;
                    generalizelist.addFooterView(footviewn);
                } else {
                    // page advances before parsing, so the next scroll asks for the following
                    // page; for example, after page 1 succeeds the next URL ends in page=2.
                    page++;
                    List<HashMap<String, Object>> jsonlist = JsonUtil.json2List(str);
                    if (jsonlist != null) {
                        listdata.addAll(jsonlist);
                        mygene_adapter.notifyDataSetChanged();
                    }
                }
                isfresh = false;
            }

            @Override
            public void getFailure() {
                // On failure every footer and the spinner are cleared, pull-to-refresh is disabled
                // and only the retry footer remains; isdown is cleared so a tap on that footer can
                // start a new load.
                generalizelist.removeFooterView(footview);
                generalizelist.removeFooterView(relodingview);
                generalizelist.removeFooterView(footviewn);
                findin_swp.setRefreshing(false);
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
        // Each resume drops the shown rows and reloads from page 1.
        page = 1;
        listdata.clear();
        mygene_adapter.notifyDataSetChanged();
        candown = true;
        adddata();
    }
}
