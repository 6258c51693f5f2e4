/*
 * Shows a paged list of items for the type passed to newInstance, loading one page per request and
 * appending it to listdata behind Findin_Adapter. onResume and pull-to-refresh both reset to page
 * 1 and reload. Scrolling to the bottom, or tapping the reload footer after a failure, asks for
 * the next page. The flags isdown, candown and isfresh, together with page, decide whether a load
 * may start, whether more pages exist and which footer is shown. Tapping a row opens
 * SharewebActivity with that item's fields.
 */
package com.lt.ltrecruit.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.ListView;

import com.lt.ltrecruit.R;
import com.lt.ltrecruit.SharewebActivity;
import com.lt.ltrecruit.Utils.IntentUtil;
import com.lt.ltrecruit.Utils.JsonUtil;
import com.lt.ltrecruit.Utils.OkhttpHelper;
import com.lt.ltrecruit.Utils.ToastUtil;
import com.lt.ltrecruit.Utils.Util;
import com.lt.ltrecruit.ViewAdapter.Findin_Adapter;
import com.lt.ltrecruit.dataaplication;
import com.lt.ltrecruit.view.VpSwipeRefreshLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class infindFragment extends Fragment {
    private Context context;
    /**
     * Loading footer shown under the list while a page is fetched, except during pull-to-refresh.
     */
    private View footview;
    /**
     * Footer shown once the server returns no more items.
     */
    private View footviewn;
    /**
     * Footer shown after a failed request; tapping it retries.
     */
    private View relodingview;
    private ListView findin_listview;
    private Findin_Adapter findin_adapter;
    private VpSwipeRefreshLayout findin_swp;
    private String type;
    private ArrayList<HashMap<String, Object>> listdata=new ArrayList<>();
    /**
     * Turns false once an empty page arrives and stops scroll-triggered loads until a reset sets
     * it back.
     */
    private boolean candown=true;
    /**
     * True while a scroll or reload-footer request is in flight, so a second one does not start.
     */
    private boolean isdown=false;
    /**
     * Next page to request, starting at 1; raised only when a page comes back non-empty.
     */
    private int page=1;
    /**
     * Set by pull-to-refresh so that adddata skips the loading footer, since the refresh spinner
     * already shows progress.
     */
    private boolean isfresh=false;
    /**
     * One past the highest item index seen at the bottom of the screen so far; items beyond it get
     * the entry animation.
     */
    int VisibleItem = 0;
    /**
     * First visible index from the previous scroll event, used to detect scrolling down.
     */
    int oldVisibleItem = 0;
    public static infindFragment newInstance(String type) {
        Bundle args = new Bundle();
        args.putString("type", type);
        infindFragment fragment = new infindFragment();
        fragment.setArguments(args);
        return fragment;
    }
    public infindFragment() {
        // Required empty public constructor
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_infind, container, false);
        footview= View.inflate(context, R.layout.loadingfoot,null);
        footviewn=View.inflate(context,R.layout.footviewn,null);
        relodingview= View.inflate(context,R.layout.reloding,null);
        findin_listview= (ListView) view.findViewById(R.id.findin_listview);
        findin_swp= (VpSwipeRefreshLayout) view.findViewById(R.id.findin_swp);
        // getArguments is read without a null check, so the fragment must be built through
        // newInstance.
        type = getArguments().getString("type");
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Later loads change listdata and then call notifyDataSetChanged on this adapter.
        findin_adapter=new Findin_Adapter(context,listdata);
        findin_listview.setAdapter(findin_adapter);
        // The reload footer appears after a failure and retries the same page, because page only
        // advances on a non-empty response.
        // Like the scroll, a tap starts no second load while one runs.
        relodingview.setOnClickListener((v)-> { if (!isdown) { isdown = true; adddata(  ); } });
        findin_swp.setOnRefreshListener(()->{
            // Resets paging before the reload and clears the old rows at once. A reply for an
            // earlier page is then dropped in adddata because page no longer matches.
            isfresh = true;
            candown = true;
            page = 1;
            listdata.clear();
            findin_adapter.notifyDataSetChanged();
            adddata();
        });
        findin_listview.setOnItemClickListener((parent, view, position, id)->{
            // Positions at or past the size of listdata are footer rows, which carry no item.
            if (listdata.size()>position) {
                Bundle bundle = new Bundle();
                bundle.putString("id", listdata.get(position).get("id").toString());
                bundle.putString("picurl", listdata.get(position).get("photo").toString());
                // The web page URL carries the stored token and the item id.
                bundle.putString("url",dataaplication.getInstance().getURLH5()+"airect.html?token="+Util.getsp("token")+"&skillid="+listdata.get(position).get("id").toString());
                bundle.putString("title", listdata.get(position).get("title").toString());
                bundle.putString("type", "jobkills");
                IntentUtil.startA(context, SharewebActivity.class, bundle);
            }
        });
        findin_listview.setOnScrollListener(new AbsListView.OnScrollListener() {
                                                @Override
                                                public void onScrollStateChanged(AbsListView absListView, int scrollState) {

                                                }

                                                @Override
                                                public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

                                                    // Example: with VisibleItem 7, scrolling to
                                                    // firstVisibleItem 3 with 5 rows visible gives 8, so
                                                    // the last visible child animates and VisibleItem
                                                    // becomes 8. Scrolling back up and down to the same
                                                    // spot animates nothing.
                                                    if (firstVisibleItem > oldVisibleItem) {
                                                        // 手指上滑时，给新出现的最后一个可见item加动画
                                                        if ((firstVisibleItem + visibleItemCount) > VisibleItem) {
                                                            findin_listview.getChildAt(visibleItemCount - 1).setAnimation(AnimationUtils.loadAnimation(context, R.anim.list_anim));
                                                        }
                                                        // 获取最新的最后一个可见的item的下标
                                                        if (VisibleItem < firstVisibleItem + visibleItemCount) {
                                                            VisibleItem = firstVisibleItem + visibleItemCount;
                                                        }
                                                    }
                                                    oldVisibleItem = firstVisibleItem;
                                                    // 滑到底部时加载下一页
                                                    if (firstVisibleItem  + visibleItemCount== totalItemCount && listdata.size() > 0 && candown && !isdown) {
                                                        isdown = true;
                                                        adddata();
                                                    }
                                                }

                                            }
        );
    }
    private void adddata() {
        if (!isfresh){
            // During pull-to-refresh the swipe spinner stands in for the loading footer.
            findin_listview.addFooterView(footview);
        }
        // Captures the page this request asks for, so the reply can tell whether a reset happened
        // while it was in flight. Example: a page 3 request answered after a refresh has set page
        // to 1 is discarded.
        final int p = page;
        String url=dataaplication.getInstance().get_URL()+"getJobskillByPid?pid="+type+"&page="+page;
        OkhttpHelper.GetStringGet(getActivity(), url, new OkhttpHelper.okhttpGetString() {
            @Override
            public void getSucceedString(String response) {
                // Re-enables pull-to-refresh, which a failure turns off.
                findin_swp.setEnabled(true);
                isdown = false;
                // All three footers are removed first, so the list never keeps a stale state
                // footer.
                findin_listview.removeFooterView(relodingview);
                findin_listview.removeFooterView(footview);
                findin_listview.removeFooterView(footviewn);
                if (findin_swp.isRefreshing()) {
                    findin_swp.setRefreshing(false);
                }
                if (p != page) {
                    // 重新加载前请求的页，不再追加到新列表
                } else if (!response.equals("[]")&&!response.equals("")){
                    // page is raised before parsing, so a body that fails to parse still moves on
                    // to the next page.
                    page++;
                    List<HashMap<String, Object>> jsonlist = JsonUtil.json2List(response);
                    if (jsonlist!=null){
                        listdata.addAll(jsonlist);
                        Util.GeturlCache4(context,listdata);
                        findin_adapter.notifyDataSetChanged();
                    }
                }else {
                    findin_listview.removeFooterView(footviewn);
                    // An empty body or an empty JSON array means there are no more pages; scroll
                    // loads stop until the next reset.
                    candown = false;
                    findin_listview.addFooterView(footviewn);
                }
                // Cleared on every reply, so later page loads show the loading footer again.
                isfresh=false;
            }

            @Override
            public void getFailure() {
                findin_listview.removeFooterView(footview);
                findin_listview.removeFooterView(relodingview);
                findin_listview.removeFooterView(footviewn);
                findin_swp.setRefreshing(false);
                // Pull-to-refresh stays disabled until a later request succeeds, so a retry goes
                // through the reload footer.
                findin_swp.setEnabled(false);
                findin_listview.addFooterView(relodingview);
                isdown = false;
                isfresh=false;
            }
        });
    }
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (hidden) {
            ToastUtil.toastStop();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Every resume reloads from page 1 and discards the loaded rows; a reply still in flight
        // for a different page is dropped by the page check in adddata.
        candown = true;
        page = 1;
        listdata.clear();
        findin_adapter.notifyDataSetChanged();
        adddata();
    }
}
