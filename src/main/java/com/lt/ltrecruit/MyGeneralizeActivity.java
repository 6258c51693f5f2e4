/*
 * Shows a QR code built from a registration address that carries the stored userid, plus a button
 * that asks for an upgrade and is hidden once the request is on record. initview draws the QR
 * image, then asks the getuser endpoint for the user's sjstate and shows the button only when that
 * value is not "1". Tapping the button posts sjstate "1" with the token to updateuser behind a
 * progress dialog, and a plain "ok" reply hides the button. onDestroy cancels the dialog if a
 * request still has it open.
 */
package com.lt.ltrecruit;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lt.ltrecruit.Utils.OkhttpHelper;
import com.lt.ltrecruit.Utils.ToastUtil;
import com.lt.ltrecruit.Utils.Util;
import com.lt.ltrecruit.Utils.myprogressdialog;

import okhttp3.FormBody;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

public class MyGeneralizeActivity extends AppCompatActivity {
    private ImageView title_back_img;
    private TextView text_up;
    private ImageView myqr;
    private myprogressdialog progressdialog;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_generalize);
        // One dialog is made per activity and reused for every tap, so showd and dismis always act
        // on the same instance.
        progressdialog=new myprogressdialog(this,"申请升级中...");
        initview();
        setonclick();
    }

    private void setonclick(){
        title_back_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Util.back();
            }
        });
        text_up.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog opens before the request and is closed in both callbacks, so it does
                // not stay up after a failure.
                progressdialog.showd();
                String url=dataaplication.getInstance().get_URL()+"updateuser";

                // The form sends the stored token together with sjstate "1", the same value that
                // initview treats as an upgrade already requested.
                RequestBody requestBody=new FormBody.Builder()
                        .add("token", Util.getsp("token"))
                        .add("sjstate", "1")
                        .build();
                OkhttpHelper.GetStringPost(MyGeneralizeActivity.this, url, requestBody, new OkhttpHelper.okhttpGetString() {
                    @Override
                    public void getSucceedString(String response) {
                        progressdialog.dismis();
                        // Only an exact "ok" body counts as success; any other text, including an
                        // empty body, shows the failure toast and leaves the button visible.
                        if(response.equals("ok")){
                            ToastUtil.show(MyGeneralizeActivity.this,"申请成功，我们会尽快处理！");
                            text_up.setVisibility(View.GONE);
                        }else {
                            ToastUtil.show(MyGeneralizeActivity.this,"申请失败！");
                        }
                    }

                    @Override
                    public void getFailure() {
                        // A failed post only closes the dialog and shows no toast, unlike the
                        // getuser failure in initview.
                        progressdialog.dismis();
                    }
                });

            }
        });
    }

    private void initview() {
        title_back_img = (ImageView) findViewById(R.id.title_back_img);
        text_up = (TextView) findViewById(R.id.text_up);
        myqr = (ImageView) findViewById(R.id.myqr);

        // The QR bitmap is drawn at once from the userid already in storage, before the getuser
        // reply arrives.
        myqr.setImageBitmap(Util.createBitmap("http://www.recruit.example/lt/register.html?userid="+Util.getsp("userid")));

        String url=dataaplication.getInstance().get_URL()+"getuser?token="+Util.getsp("token");
        OkhttpHelper.GetStringGet(this, url, new OkhttpHelper.okhttpGetString() {
            @Override
            public void getSucceedString(String response) {
                if(!response.equals("")) {
                    try {
                        JSONObject json=new JSONObject(response);
                        // The button is hidden only when sjstate is present, not null and exactly
                        // "1"; a missing key or any other value, such as "0", shows it. A body
                        // that is not JSON is caught and leaves the visibility set by the layout.
                        if(!json.isNull("sjstate")&&json.getString("sjstate").equals("1")){
                            text_up.setVisibility(View.GONE);
                        }else{
                            text_up.setVisibility(View.VISIBLE);
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void getFailure() {
                ToastUtil.show(MyGeneralizeActivity.this,"网络连接失败！");
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The dialog is cancelled only while it is showing, which is the case when the activity
        // closes before a post callback has dismissed it.
        if (progressdialog!=null&&progressdialog.isshowing()){
            progressdialog.cancel();
        }
    }
}
