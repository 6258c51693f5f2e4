/*
 * Builds a help-center screen whose rows open help pages, feedback and interview results.
 * onCreateView finds the rows and calls Geturlcache, which asks CacheWebView to preload the seven
 * questionList.html pages, m=1 to m=7. onActivityCreated then sets the row listeners. Seven rows
 * open WebActivity with a "url" pointing at one of those pages and a display "title". The feedback
 * row opens FeedbackActivity. The interview-result row opens JobproActivity with a title and type
 * "js". geturllist requests getHelpList and appends the parsed entries to listdata. The context
 * from onAttach is used for every activity start and preload.
 */
package com.lt.ltrecruit.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.lt.ltrecruit.FeedbackActivity;
import com.lt.ltrecruit.JobproActivity;
import com.lt.ltrecruit.R;
import com.lt.ltrecruit.Utils.IntentUtil;
import com.lt.ltrecruit.Utils.JsonUtil;
import com.lt.ltrecruit.Utils.OkhttpHelper;
import com.lt.ltrecruit.Utils.ToastUtil;
import com.lt.ltrecruit.WebActivity;
import com.lt.ltrecruit.dataaplication;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import ren.yale.android.cachewebviewlib.CacheWebView;

/**
 * 帮助中心
 */

public class HelpFragment extends Fragment {
    /**
     * Set in onAttach, which runs before onCreateView, so both Geturlcache and the click handlers
     * can use it.
     */
    private Context context;
    private RelativeLayout help_rl_qz, help_rl_wz, help_rl_ys, help_rl_qt, my_rl_zw, help_rl_jlzd, help_rl_fp,help_rl_jg,help_rl_yj;
    /**
     * Collects help entries returned by getHelpList; entries are appended, never replaced.
     */
    private ArrayList<HashMap<String, Object>> listdata = new ArrayList<>();

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_help, container, false);
        help_rl_yj= (RelativeLayout) view.findViewById(R.id.help_rl_yj);
        help_rl_qz = (RelativeLayout) view.findViewById(R.id.help_rl_qz);
        help_rl_wz = (RelativeLayout) view.findViewById(R.id.help_rl_wz);
        help_rl_ys = (RelativeLayout) view.findViewById(R.id.help_rl_ys);
        help_rl_jlzd = (RelativeLayout) view.findViewById(R.id.help_rl_jlzd);
        my_rl_zw = (RelativeLayout) view.findViewById(R.id.my_rl_zw);
        help_rl_qt = (RelativeLayout) view.findViewById(R.id.help_rl_qt);
        help_rl_fp= (RelativeLayout) view.findViewById(R.id.help_rl_fp);
        help_rl_jg= (RelativeLayout) view.findViewById(R.id.help_rl_jg);
        // Preloading starts as soon as the view exists, so the pages may be cached before any row
        // is tapped.
        Geturlcache();
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Listeners are attached here, after onCreateView has found every row; each handler
        // launches a new screen through IntentUtil with the stored context.
        help_rl_yj.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                IntentUtil.startA(context, FeedbackActivity.class);
            }
        });
        //求职攻略
        help_rl_qz.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle b = new Bundle();
                // The web rows differ only in the m value and title; m=1 to m=7 select the seven
                // categories that Geturlcache preloads.
                b.putString("url", dataaplication.getInstance().getURLH5() + "questionList.html?m=1");
                b.putString("title", "求职攻略");
                IntentUtil.startA(context, WebActivity.class, b);
            }
        });
        //玩转云帆
        help_rl_wz.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle b = new Bundle();
                b.putString("url", dataaplication.getInstance().getURLH5() + "questionList.html?m=2");
                b.putString("title", "玩转云帆");
                IntentUtil.startA(context, WebActivity.class, b);
            }
        });
        //隐私保护
        help_rl_ys.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle b = new Bundle();
                b.putString("url", dataaplication.getInstance().getURLH5() + "questionList.html?m=3");
                b.putString("title", "隐私保护");
                IntentUtil.startA(context, WebActivity.class, b);
            }
        });
        //简历填写
        help_rl_jlzd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle b = new Bundle();
                b.putString("url", dataaplication.getInstance().getURLH5() + "questionList.html?m=4");
                b.putString("title", "简历填写指导");
                IntentUtil.startA(context, WebActivity.class, b);
            }
        });
        //大家都在问
        my_rl_zw.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle b = new Bundle();
                // This row's field uses the my_ prefix rather than help_, but it follows the same
                // pattern with m=5.
                b.putString("url", dataaplication.getInstance().getURLH5() + "questionList.html?m=5");
                b.putString("title", "大家都在问");
                IntentUtil.startA(context, WebActivity.class, b);
            }
        });
        //其他
        help_rl_qt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle b = new Bundle();
                b.putString("url", dataaplication.getInstance().getURLH5() + "questionList.html?m=6");
                b.putString("title", "其他功能使用");
                IntentUtil.startA(context, WebActivity.class, b);
            }
        });
        //防骗
        help_rl_fp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle b = new Bundle();
                b.putString("url", dataaplication.getInstance().getURLH5() + "questionList.html?m=7");
                b.putString("title", "防骗指南");
                IntentUtil.startA(context, WebActivity.class, b);
            }
        });
        //面试结果
        help_rl_jg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle=new Bundle();
                // Unlike the web rows, this passes no URL: JobproActivity receives a title and the
                // type "js".
                bundle.putString("title","面试结果");
                bundle.putString("type","js");
                IntentUtil.startA(context, JobproActivity.class,bundle);
            }
        });

    }


    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (hidden) {
            // Stops any pending toast when this fragment is hidden.
            ToastUtil.toastStop();
        }
    }
    private void geturllist(){
        String url = dataaplication.getInstance().get_URL() + "getHelpList";
        OkhttpHelper.GetStringGet(getActivity(), url, new OkhttpHelper.okhttpGetString() {
            @Override
            public void getSucceedString(String str) {
                // A null parse result leaves listdata unchanged; otherwise every entry is
                // appended, so repeated calls accumulate duplicates.
                List<HashMap<String, Object>> jsonlist = JsonUtil.json2List(str);
                if (jsonlist != null) {
                    listdata.addAll(jsonlist);
                }

            }

            // A failed request is ignored, leaving listdata as it was.
            @Override
            public void getFailure() {


            }
        });
    }


    /**
     * The seven preloaded URLs match the row URLs exactly, so if a row's URL changes, its preload
     * line here must change too, or that page will not come from the cache.
     */
    public void Geturlcache() {
        CacheWebView.servicePreload(context, dataaplication.getInstance().getURLH5() + "questionList.html?m=1");
        CacheWebView.servicePreload(context, dataaplication.getInstance().getURLH5() + "questionList.html?m=2");
        CacheWebView.servicePreload(context, dataaplication.getInstance().getURLH5() + "questionList.html?m=3");
        CacheWebView.servicePreload(context, dataaplication.getInstance().getURLH5() + "questionList.html?m=4");
        CacheWebView.servicePreload(context, dataaplication.getInstance().getURLH5() + "questionList.html?m=5");
        CacheWebView.servicePreload(context, dataaplication.getInstance().getURLH5() + "questionList.html?m=6");
        CacheWebView.servicePreload(context, dataaplication.getInstance().getURLH5() + "questionList.html?m=7");
    }
}
