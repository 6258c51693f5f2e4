/*
 * Shows a QR code that encodes a link to the user's resume web page, with a caption underneath.
 * The link is the H5 base URL plus resume.html, with the stored userid as a query parameter. The
 * back icon calls Util.back, and initdata fills the image and caption once both views are bound.
 */
package com.lt.ltrecruit;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lt.ltrecruit.Utils.Util;

//投递二维码
public class MyqrActivity extends AppCompatActivity {

    private ImageView title_back_img;
    private ImageView title_img_share;
    private ImageView myqr_img;
    private TextView myqr_text;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_myqr);
        title_back_img = findViewById(R.id.title_back_img);
        title_back_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Util.back();
            }
        });
        title_img_share = findViewById(R.id.title_img_share);
        title_img_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        myqr_img = findViewById(R.id.myqr_img);
        myqr_text = findViewById(R.id.myqr_text);
        // initdata runs after myqr_img and myqr_text are found, because it writes into both views.
        initdata();
    }

    private void initdata() {
        // 简历页的二维码，扫码即可查看并接收简历
        myqr_img.setImageBitmap(Util.createBitmap(dataaplication.getInstance().getURLH5() + "resume.html?userid=" + Util.getsp("userid")));
        myqr_text.setText("扫一扫二维码，查看我的简历");
    }
}
