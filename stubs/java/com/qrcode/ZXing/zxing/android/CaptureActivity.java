// Stand-in for the app's unserved ZXing scanning module: a screen that says no camera is there, with a way back.
package com.qrcode.ZXing.zxing.android;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public class CaptureActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER);
        root.setBackgroundColor(Color.BLACK);
        TextView text = new TextView(this);
        text.setText("没有可用的相机");
        text.setTextColor(Color.WHITE);
        text.setTextSize(18);
        root.addView(text);
        Button back = new Button(this);
        back.setText("返回");
        back.setOnClickListener(v -> finish());
        root.addView(back);
        setTitle("扫一扫");
        setContentView(root);
    }
}
