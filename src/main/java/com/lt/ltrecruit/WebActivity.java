/*
 * Opens the page from the url extra in a WebView with JavaScript and DOM storage on, and keeps
 * followed links inside that WebView. Both the hardware back key and the title bar's back image
 * step back through page history before leaving. The back image calls Util.back(), which sends a
 * BACK press to the front activity, so it goes through onKeyDown below.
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
 * Plain web page under a title bar. Extras: url (the page) and title (the bar text).
 */
public class WebActivity extends Baseactivity {
    private ImageView title_back_img;
    private TextView title_text_title;
    private WebView webview;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);
        title_back_img = (ImageView) findViewById(R.id.title_back_img);
        title_text_title = (TextView) findViewById(R.id.title_text_title);
        webview = (WebView) findViewById(R.id.web_webview);
        // Starting the screen without extras throws here, since getExtras() returns null when none
        // were put.
        title_text_title.setText(getIntent().getExtras().getString("title"));

        WebSettings webSettings = webview.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        // Wide viewport with overview mode scales pages that set no viewport down to the screen
        // width.
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        // 链接在本页内打开
        webview.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Loading the url here and returning true keeps navigation in this WebView and
                // records it in the history that onKeyDown walks back.
                view.loadUrl(url);
                return true;
            }
        });
        webview.loadUrl(getIntent().getExtras().getString("url"));
        title_back_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Util.back();
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back steps through the page history first, then closes.
        if (keyCode == KeyEvent.KEYCODE_BACK && webview.canGoBack()) {
            webview.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The WebView is destroyed with the screen and must not be touched after this point.
        webview.destroy();
    }
}
