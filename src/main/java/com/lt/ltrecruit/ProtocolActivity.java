/*
 * Shows the H5 server's agreement.html in a WebView under the shared title bar. Navigation stays
 * inside the view, and the back key steps through the page history before closing the screen.
 */
package com.lt.ltrecruit;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.lt.ltrecruit.Utils.Util;

/**
 * User agreement page of the H5 server, in the web page layout. Not login-gated: the login
 * screen opens it.
 */
public class ProtocolActivity extends AppCompatActivity {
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
        title_text_title.setText("用户协议");
        webview.getSettings().setJavaScriptEnabled(true);
        // Setting a WebViewClient makes links open inside this WebView instead of being handed to
        // a browser app.
        webview.setWebViewClient(new WebViewClient());
        webview.loadUrl(dataaplication.getInstance().getURLH5() + "agreement.html");
        title_back_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Util.back();
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first walks the page history; only on the first page does it fall through to the
        // default handling that closes the screen.
        if (keyCode == KeyEvent.KEYCODE_BACK && webview.canGoBack()) {
            webview.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The WebView is destroyed together with the activity to free its resources.
        webview.destroy();
    }
}
