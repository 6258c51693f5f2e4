/*
 * Builds the help menu screen. After inflating its layout, it asks CacheWebView to preload seven
 * help-list pages. It then binds a click handler to each row and to the back image. Seven rows
 * open WebActivity with a URL made from the application's H5 base, questionList.html and a fixed m
 * value, plus a title. Those URLs are the same ones preloaded at startup, m=1 through m=7. The
 * remaining rows open FeedbackActivity and JobproActivity.
 */
package com.lt.ltrecruit;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.lt.ltrecruit.Utils.IntentUtil;
import com.lt.ltrecruit.Utils.JsonUtil;
import com.lt.ltrecruit.Utils.OkhttpHelper;
import com.lt.ltrecruit.Utils.Util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import ren.yale.android.cachewebviewlib.CacheWebView;

public class HelpActivity extends Baseactivity {

    /**
     * Each row is looked up once in onCreate. The cast assumes the matching id in activity_help is
     * a RelativeLayout; otherwise it fails at runtime with a ClassCastException.
     */
    private RelativeLayout help_rl_yj;
    private RelativeLayout help_rl_qz;
    private RelativeLayout help_rl_wz;
    private RelativeLayout help_rl_ys;
    private RelativeLayout help_rl_jlzd;
    private RelativeLayout my_rl_zw;
    private RelativeLayout help_rl_qt;
    private RelativeLayout help_rl_fp;
    private RelativeLayout help_rl_jg;
    private ImageView title_back_img;

    private ArrayList<HashMap<String, Object>> listdata = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The content view must be set before any findViewById below. Otherwise every lookup
        // returns null and the first setOnClickListener throws.
        setContentView(R.layout.activity_help);

        // Preloading is started before the views are bound because it needs only the H5 base URL
        // and the context, not any view.
        Geturlcache();

        help_rl_yj = (RelativeLayout) findViewById(R.id.help_rl_yj);
        help_rl_qz = (RelativeLayout) findViewById(R.id.help_rl_qz);
        help_rl_wz = (RelativeLayout) findViewById(R.id.help_rl_wz);
        help_rl_ys = (RelativeLayout) findViewById(R.id.help_rl_ys);
        help_rl_jlzd = (RelativeLayout) findViewById(R.id.help_rl_jlzd);
        my_rl_zw = (RelativeLayout) findViewById(R.id.my_rl_zw);
        help_rl_qt = (RelativeLayout) findViewById(R.id.help_rl_qt);
        help_rl_fp = (RelativeLayout) findViewById(R.id.help_rl_fp);
        help_rl_jg = (RelativeLayout) findViewById(R.id.help_rl_jg);

        title_back_img = (ImageView) findViewById(R.id.title_back_img);
        // The back image ends this screen through Util.back rather than finishing the activity
        // directly.
        title_back_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Util.back();
            }
        });

        help_rl_yj.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Feedback opens with no extras, unlike the web rows, which always pass a bundle.
                IntentUtil.startA(HelpActivity.this, FeedbackActivity.class);
            }
        });

        help_rl_qz.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each web row builds a fresh Bundle with the keys url and title. For a base B,
                // this row opens B + questionList.html?m=1, the first URL preloaded in
                // Geturlcache.
                Bundle bundle = new Bundle();
                bundle.putString("url", dataaplication.getInstance().getURLH5() + "questionList.html?m=1");
                bundle.putString("title", "求职攻略");
                IntentUtil.startA(HelpActivity.this, WebActivity.class, bundle);
            }
        });

        help_rl_wz.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                // Same pattern with m=2. The m value is the only part of the URL that differs
                // between rows, so it decides which help list the page shows.
                bundle.putString("url", dataaplication.getInstance().getURLH5() + "questionList.html?m=2");
                bundle.putString("title", "玩转狼图");
                IntentUtil.startA(HelpActivity.this, WebActivity.class, bundle);
            }
        });

        help_rl_ys.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putString("url", dataaplication.getInstance().getURLH5() + "questionList.html?m=3");
                bundle.putString("title", "隐私保护");
                IntentUtil.startA(HelpActivity.this, WebActivity.class, bundle);
            }
        });

        help_rl_jlzd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putString("url", dataaplication.getInstance().getURLH5() + "questionList.html?m=4");
                bundle.putString("title", "简历填写指导");
                IntentUtil.startA(HelpActivity.this, WebActivity.class, bundle);
            }
        });

        my_rl_zw.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The field prefix differs from the other rows, but the id must still match one in
                // activity_help, or the lookup above returns null and this call throws.
                Bundle bundle = new Bundle();
                bundle.putString("url", dataaplication.getInstance().getURLH5() + "questionList.html?m=5");
                bundle.putString("title", "大家都在问");
                IntentUtil.startA(HelpActivity.this, WebActivity.class, bundle);
            }
        });

        help_rl_qt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putString("url", dataaplication.getInstance().getURLH5() + "questionList.html?m=6");
                bundle.putString("title", "其他功能使用");
                IntentUtil.startA(HelpActivity.this, WebActivity.class, bundle);
            }
        });

        help_rl_fp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putString("url", dataaplication.getInstance().getURLH5() + "questionList.html?m=7");
                bundle.putString("title", "防骗指南");
                IntentUtil.startA(HelpActivity.this, WebActivity.class, bundle);
            }
        });

        help_rl_jg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This row passes no url, only a title and a type of js, and opens JobproActivity
                // instead of WebActivity. That is why it has no entry among the preloaded pages.
                Bundle bundle = new Bundle();
                bundle.putString("title", "面试结果");
                bundle.putString("type", "js");
                IntentUtil.startA(HelpActivity.this, JobproActivity.class, bundle);
            }
        });
    }

    private void geturllist() {
        String url = dataaplication.getInstance().get_URL() + "getHelpList";

        OkhttpHelper.GetStringGet(this, url, new OkhttpHelper.okhttpGetString() {
            @Override
            public void getSucceedString(String str) {
                List<HashMap<String, Object>> jsonlist = JsonUtil.json2List(str);
                if (jsonlist != null) {
                    listdata.addAll(jsonlist);
                }
            }

            @Override
            public void getFailure() {
            }
        });
    }

    // Preloads the help pages into the web view cache
    public void Geturlcache() {
        // Each string here is exactly the one the matching row builds in onCreate, m=1 through m=7
        // in the same order. Changing a row's target means changing its entry here too, or the
        // preloaded page and the opened page no longer match.
        CacheWebView.servicePreload(this, dataaplication.getInstance().getURLH5() + "questionList.html?m=1");
        CacheWebView.servicePreload(this, dataaplication.getInstance().getURLH5() + "questionList.html?m=2");
        CacheWebView.servicePreload(this, dataaplication.getInstance().getURLH5() + "questionList.html?m=3");
        CacheWebView.servicePreload(this, dataaplication.getInstance().getURLH5() + "questionList.html?m=4");
        CacheWebView.servicePreload(this, dataaplication.getInstance().getURLH5() + "questionList.html?m=5");
        CacheWebView.servicePreload(this, dataaplication.getInstance().getURLH5() + "questionList.html?m=6");
        // The last preload pairs with the help_rl_fp row. The help_rl_jg and help_rl_yj rows open
        // native screens, so they need no preload.
        CacheWebView.servicePreload(this, dataaplication.getInstance().getURLH5() + "questionList.html?m=7");
    }
}
