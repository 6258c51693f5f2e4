/*
 * Loads the given url in a WebView with JavaScript, DOM storage and wide-viewport fit turned on,
 * and sets the bar title from the extras. The page is shared through Util.showShare, with a
 * picture from the picture server base plus picurl. Links inside the page load in the same view,
 * and the back key steps through the history first.
 */
package com.lt.ltrecruit;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.lt.ltrecruit.Utils.Util;

/**
 * Web page with a share icon. Extras: url, title, picurl (raw picture path), id and type
 * ("company" or "jobkills").
 */
public class SharewebActivity extends Baseactivity {
    private ImageView title_back_img;
    private TextView title_text_title;
    private ImageView title_img_share;// 分享
    private WebView webview;
    /**
     * Missing keys give empty strings, because getString with a default returns "" when a key is
     * absent.
     */
    private String url = "", title = "", picurl = "", type = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shareweb);
        title_back_img = (ImageView) findViewById(R.id.title_back_img);
        title_text_title = (TextView) findViewById(R.id.title_text_title);
        title_img_share = (ImageView) findViewById(R.id.title_img_share);
        webview = (WebView) findViewById(R.id.shareweb_webview);
        Bundle bundle = getIntent().getExtras();
        url = bundle.getString("url", "");
        title = bundle.getString("title", "");
        picurl = bundle.getString("picurl", "");
        type = bundle.getString("type", "");
        title_text_title.setText(title);

        WebSettings webSettings = webview.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        // Wide viewport with overview mode scales a page laid out for a wider screen down to the
        // view's width.
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webview.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true after loading here keeps every followed link in this WebView.
                view.loadUrl(url);
                return true;
            }
        });
        webview.loadUrl(url);
        title_back_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Util.back();
            }
        });
        title_img_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The user's token is cut from the shared link.
                String shareurl = url.replace("token=" + Util.getsp("token"), "");
                // Only the type company gets the company text; jobkills, an empty type or any
                // other value gets the job-tips text.
                String text = type.equals("company") ? "发现一家好公司，快来看看吧！" : "求职技巧分享，快来看看吧！";
                Util.showShare(SharewebActivity.this, shareurl,
                        dataaplication.getInstance().get_URLPIC() + picurl, title, text);
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back walks the web history before falling through to the default close.
        if (keyCode == KeyEvent.KEYCODE_BACK && webview.canGoBack()) {
            webview.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        webview.destroy();
    }
}
