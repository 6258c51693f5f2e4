/*
 * Shows a paged list of jobs tied to the user, loaded from one of two endpoints chosen by the type
 * argument, and opens a job's detail page when its row is tapped. Paging works as in
 * MygeneralizelistFragment: adddata sends one GET with the stored token and page. Its callback
 * updates page, isdown (a load is running), candown (more pages may exist) and isfresh (no loading
 * footer while the swipe spinner shows). onResume, pull-to-refresh, the reload footer and reaching
 * the list bottom all go through adddata. The end-of-list footer also works as a link to a full
 * job list.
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
import android.widget.TextView;

import com.lt.ltrecruit.DetailsActivity;
import com.lt.ltrecruit.R;
import com.lt.ltrecruit.Utils.IntentUtil;
import com.lt.ltrecruit.Utils.JsonUtil;
import com.lt.ltrecruit.Utils.OkhttpHelper;
import com.lt.ltrecruit.Utils.ToastUtil;
import com.lt.ltrecruit.Utils.Util;
import com.lt.ltrecruit.ViewAdapter.ProAdapter;
import com.lt.ltrecruit.ZlistActivity;
import com.lt.ltrecruit.dataaplication;
import com.lt.ltrecruit.view.VpSwipeRefreshLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MyinterviewFragment extends Fragment {

    private Context context;
    private View relodingview,footview,footviewn;
    private ListView pro_listview;
    private ProAdapter pro_adapter;
    private ArrayList<HashMap<String, Object>> listdata=new ArrayList<>();
    private boolean candown=true;
    private boolean isdown=false;
    private int page=1;
    private boolean isfresh=false;
    private VpSwipeRefreshLayout pro_swp;
    private TextView foottext;
    private String type;
    int VisibleItem=0;
    int oldVisibleItem=0;

    public MyinterviewFragment() {
        // Required empty public constructor
    }

    /**
     * The arguments must hold type before onCreateView, which reads it from getArguments() with no
     * null check, so creating the fragment through this method meets that rule.
     */
    public static MyinterviewFragment newInstance(String type) {
        MyinterviewFragment fr=new MyinterviewFragment();
        Bundle bundle=new Bundle();
        bundle.putString("type",type);
        fr.setArguments(bundle);
        return fr;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context=context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view=inflater.inflate(R.layout.fragment_myinterview, container, false);
        footview = View.inflate(context, R.layout.loadingfoot, null);
        footviewn = View.inflate(context, R.layout.footviewn, null);
        // The shared end-of-list layout gets its own prompt text and a 13sp size here; the click
        // handler set in onActivityCreated turns the footer into a link.
        foottext=(TextView) footviewn.findViewById(R.id.foot_text);
        foottext.setText("去申请更多的面试");
        foottext.setTextSize(13f);
        relodingview=View.inflate(context, R.layout.reloding, null);
        pro_listview=(ListView)view.findViewById(R.id.findin_listview);
        pro_swp=(VpSwipeRefreshLayout) view.findViewById(R.id.findin_swp);
        type=getArguments().getString("type");
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        pro_adapter = new ProAdapter(context, listdata);
        pro_listview.setAdapter(pro_adapter);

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
        pro_swp.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                isfresh=true;
                page=1;
                listdata.clear();
                pro_adapter.notifyDataSetChanged();
                candown=true;
                adddata();
            }
        });

        //list单击监听事件
        pro_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions at or past listdata.size() belong to footer views, which have no row
                // data, so taps on them fall through here.
                if (listdata.size()>position) {
                    // A jobid of "0" gets a toast instead of the detail screen.
                    if (listdata.get(position).get("jobid").equals("0")) {
                        ToastUtil.show(context, "此职位已取消招聘！");
                    } else {
                        android.os.Bundle bundle=new Bundle();
                        // The row's type picks the H5 page: "1" and "2" map to two company pages,
                        // and any other value maps to a third. Example: type "2" with jobid "57"
                        // gives the H5 base plus companyW_pro.html?token=...&id=57.
                        if (listdata.get(position).get("type").toString().equals("1")) {
                            bundle.putString("joburl",dataaplication.getInstance().getURLH5()+"companyW_pro1.html?token="+ Util.getsp("token")+"&id="+listdata.get(position).get("jobid").toString());
                        } else if(listdata.get(position).get("type").toString().equals("2")){
                            bundle.putString("joburl",dataaplication.getInstance().getURLH5()+"companyW_pro.html?token="+ Util.getsp("token")+"&id="+listdata.get(position).get("jobid").toString());
                        } else {
                            bundle.putString("joburl",dataaplication.getInstance().getURLH5()+"duanGong.html?token="+ Util.getsp("token")+"&id="+listdata.get(position).get("jobid").toString());
                        }
                        // DetailsActivity receives both the built page address and the raw jobid.
                        bundle.putString("jobid",listdata.get(position).get("jobid").toString());
                        IntentUtil.startA(context, DetailsActivity.class, bundle);
                    }
                }
            }
        });

        //list滑动监听
        pro_listview.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                //过滤向上滑动
                if (firstVisibleItem>oldVisibleItem) {
                    //判断刚出现item是否是最后一个
                    if ((firstVisibleItem+visibleItemCount)>VisibleItem) {
                        pro_listview.getChildAt(visibleItemCount-1).setAnimation(AnimationUtils.loadAnimation(context, R.anim.list_anim));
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

        // Tapping the end footer opens ZlistActivity with type "0" and a title for all jobs,
        // instead of loading more.
        footviewn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle=new Bundle();
                bundle.putString("title","全部职位");
                bundle.putString("type","0");
                IntentUtil.startA(context, ZlistActivity.class, bundle);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Unlike MygeneralizelistFragment, onResume sets isfresh, so the load after returning
        // shows no loading footer and its success does not try to remove one.
        isfresh=true;
        page=1;
        listdata.clear();
        pro_adapter.notifyDataSetChanged();
        candown = true;
        adddata();
    }

    private void adddata() {
        if (!isfresh) {
            pro_listview.addFooterView(footview);
        }
        String url,url1;
        // A type of "1" requests sendMS and any other value requests sendJS; both take the same
        // token and page query appended below.
        if (type.equals("1")) {
            url1 = dataaplication.getInstance().get_URL() + "sendMS?";
        } else {
            url1 = dataaplication.getInstance().get_URL() + "sendJS?";
        }
        // p records the requested page so the callback can drop an answer whose page was reset by
        // a refresh or resume while it was in flight.
        final int p = page;
        url="token="+ Util.getsp("token")+"&page=" + page + "";
        OkhttpHelper.GetStringGet(getActivity(), url1+url, new OkhttpHelper.okhttpGetString() {
            @Override
            public void getSucceedString(String str) {
                // A failure disables the swipe; a success turns it back on.
                pro_swp.setEnabled(true);
                isdown = false;
                // Every answer removes the reload and end footers, also after a reload started with isfresh true.
                pro_listview.removeFooterView(relodingview);
                pro_listview.removeFooterView(footviewn);
                if (!isfresh){
                    pro_listview.removeFooterView(footview);
                }

                if (pro_swp.isRefreshing()) {
                    pro_swp.setRefreshing(false);
                }

                // Example: page 2 is in flight and a resume sets page to 1; when page 2 arrives, p
                // is 2 and page is 1, so its rows are skipped.
                if (p != page) {
                    // 重新加载前请求的页，不再追加到新列表
                } else if (str.equals("[]") || str.equals("")) {
                    // An empty body or empty JSON array ends paging: candown stays false until a
                    // reset, and the end footer with its link appears.
                    pro_listview.removeFooterView(footviewn);
                    candown = false;
                    pro_listview.addFooterView(footviewn);
                } else {
                    List<HashMap<String, Object>> jsonlist = JsonUtil.json2List(str);
                    if (jsonlist != null) {
                        listdata.addAll(jsonlist);//添加后才做下载
                        // GeturlCache2 receives the whole list, including rows from earlier pages,
                        // before the adapter redraws.
                        Util.GeturlCache2(context, listdata);
                        pro_adapter.notifyDataSetChanged();
                        // page advances only when json2List returns a list, so a body it cannot
                        // parse leaves page unchanged and the next load asks for the same page
                        // again.
                        page++;
                    }
                }
                isfresh=false;

            }

            @Override
            public void getFailure() {
                pro_listview.removeFooterView(footview);
                pro_listview.removeFooterView(relodingview);
                pro_listview.removeFooterView(footviewn);
                //在请求数据失败的时候手动调用setRefreshing(false)方法
                pro_swp.setRefreshing(false);
                // With the swipe disabled, the reload footer is the way to retry, and the retry
                // asks for the same page because page did not advance.
                pro_swp.setEnabled(false);
                pro_listview.addFooterView(relodingview);
                isdown = false;
                isfresh=false;
            }
        });
    }

    // 隐藏时停止Toast
    @Override
    public void onHiddenChanged(boolean hidden) {
        // toastStop runs only on the hide transition; showing the fragment again changes nothing
        // here.
        super.onHiddenChanged(hidden);
        if(hidden){
            ToastUtil.toastStop();
        }
    }
}
