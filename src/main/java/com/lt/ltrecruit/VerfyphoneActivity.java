/*
 * Verifies a phone number that arrives in the intent extra "phone". The screen shows that number,
 * asks the server for a verification code for it, and posts the typed code to the server. On
 * acceptance it opens SetPWActivity with the phone and code. When the extra is empty, it fetches
 * the user by the stored token and takes the phone from the reply. The phone field is the state
 * that every click path reads. A code request also starts a 60-second Handler countdown on the
 * code button, and onDestroy clears the pending ticks and any open progress dialog.
 */
package com.lt.ltrecruit;

import android.app.AlertDialog;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.lt.ltrecruit.Utils.IntentUtil;
import com.lt.ltrecruit.Utils.OkhttpHelper;
import com.lt.ltrecruit.Utils.ToastUtil;
import com.lt.ltrecruit.Utils.Util;
import com.lt.ltrecruit.Utils.myprogressdialog;

import okhttp3.FormBody;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

public class VerfyphoneActivity extends Baseactivity implements View.OnClickListener {
    private EditText verify_edit_phone,verify_edit_password;
    private ImageView title_back_img;
    private TextView verify_text_getcode,aler_num;
    private Button verify_btn_lg;
    /**
     * Created only in getcode, so it stays null until the first code request on this screen; the
     * callbacks in yznext check for null for that reason.
     */
    public myprogressdialog progressdialog;
    /**
     * Raw number used in every request. An empty string means no number is known, and both buttons
     * then only show an alert.
     */
    private String phone;
    /**
     * Seconds left on the code button; it holds 60 while idle and is reset to 60 when the
     * countdown ends.
     */
    private int countdown = 60;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_verfyphone);
        // The caller must supply the "phone" extra, even if empty, because equals is called on
        // this value below.
        phone = getIntent().getStringExtra("phone");
        findid();
        // Both views show the value returned by Util.getxing, not the raw number, which stays in
        // the phone field.
        verify_edit_phone.setText(Util.getxing(phone));
        aler_num.setText(Util.getxing(phone));
        setonclick();
        // The lookup is asynchronous, so phone can still be empty if the user clicks before the
        // reply arrives.
        if (phone.equals("")) {
            intdata();
        }
    }

    private void setonclick() {
        title_back_img.setOnClickListener(this);
        verify_text_getcode.setOnClickListener(this);
        verify_btn_lg.setOnClickListener(this);
    }

    private void findid() {
        title_back_img = (ImageView) findViewById(R.id.title_back_img);
        verify_text_getcode = (TextView) findViewById(R.id.verify_text_getcode);
        verify_edit_phone = (EditText) findViewById(R.id.verify_edit_phone);
        verify_edit_password = (EditText) findViewById(R.id.verify_edit_password);
        verify_btn_lg = (Button) findViewById(R.id.verify_btn_lg);
        aler_num = (TextView) findViewById(R.id.aler_num);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_back_img://返回
                Util.back();
                break;
            case R.id.verify_text_getcode://获取验证码
                if (phone.equals("")) {
                    new AlertDialog.Builder(VerfyphoneActivity.this)
                            .setTitle("")
                            .setMessage("获取手机号失败！")
                            .setPositiveButton("知道啦",null)
                            .show();
                } else {
                    getcode();
                    // The countdown starts at once, whatever the code request returns; the first
                    // tick runs immediately and shows "59s".
                    handler.sendEmptyMessage(1);
                }
                break;
            case R.id.verify_btn_lg://下一步
                if (phone.equals("")) {
                    new AlertDialog.Builder(VerfyphoneActivity.this)
                            .setTitle("")
                            .setMessage("获取手机号失败！")
                            .setPositiveButton("知道啦",null)
                            .show();
                } else if (verify_edit_password.getText().toString().equals("")) {
                    new AlertDialog.Builder(VerfyphoneActivity.this)
                            .setTitle("")
                            .setMessage("验证码不能为空！")
                            .setPositiveButton("知道啦",null)
                            .show();
                } else {
                    yznext();
                }
                break;
        }
    }


    /**
     * Posts phone and code as form fields to isCode. A body of exactly "203" means a wrong code;
     * any other body, including unexpected text, counts as accepted.
     */
    private void yznext() {
        String myurl = dataaplication.getInstance().get_URL() + "isCode";
        RequestBody body = new FormBody.Builder()
                .add("phone", phone)
                .add("code", verify_edit_password.getText().toString())
                .build();
        OkhttpHelper.GetStringPost(this, myurl, body, new OkhttpHelper.okhttpGetString() {
            @Override
            public void getSucceedString(String response) {
                // yznext shows no dialog of its own; this dismisses the one getcode created, if
                // any.
                if (progressdialog != null) {
                    progressdialog.dismis();
                }
                if (response.equals("203")) {
                    ToastUtil.show(VerfyphoneActivity.this,"验证码错误，请重新输入！");
                    verify_edit_password.requestFocus();
                } else {
                    Bundle bundle=new Bundle();
                    bundle.putString("phone", phone);
                    bundle.putString("code", verify_edit_password.getText().toString());
                    IntentUtil.startA(VerfyphoneActivity.this, SetPWActivity.class, bundle);
                    // Finishing removes this screen from the back stack, so leaving SetPWActivity
                    // does not return here.
                    finish();
                }
            }

            @Override
            public void getFailure() {
                if (progressdialog != null) {
                    progressdialog.dismis();
                }
            }
        });
    }

    private void getcode() {
        // Each request makes a new dialog and overwrites the field, so onDestroy can only cancel
        // the latest one.
        progressdialog = new myprogressdialog(this, "获取验证码中....");
        progressdialog.showd();
        String myurl = dataaplication.getInstance().get_URL() + "getcodeByphone?phone=" + phone;
        OkhttpHelper.GetStringGet(this, myurl, new OkhttpHelper.okhttpGetString() {
            @Override
            public void getSucceedString(String response) {
                progressdialog.dismis();
                ToastUtil.show(VerfyphoneActivity.this,"获取验证码成功！");
            }

            @Override
            public void getFailure() {
                progressdialog.dismis();
            }
        });
    }

    /**
     * Drives the countdown with message 1: each tick decrements, shows the seconds and reposts
     * itself after 1000 ms. For example, 60 → "59s" … 1 → "0s"; the next tick sees 0 and restores
     * the button, about 60 s after the click.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    if (countdown == 0) {
                        // Drops any other tick still queued, so no second chain keeps running
                        // after the reset.
                        handler.removeMessages(1);
                        verify_text_getcode.setText("重新发送");
                        verify_text_getcode.setBackgroundColor(Color.parseColor("#ffffff"));
                        verify_text_getcode.setTextColor(Color.parseColor("#F04D52"));
                        verify_text_getcode.setEnabled(true);
                        countdown = 60;
                    } else {
                        countdown--;
                        verify_text_getcode.setBackgroundResource(R.drawable.login_yzm_bg1);
                        verify_text_getcode.setTextColor(Color.parseColor("#ffffff"));
                        // The disabled button cannot be clicked again, so a second code request
                        // and countdown cannot start while one is running.
                        verify_text_getcode.setEnabled(false);
                        verify_text_getcode.setText(countdown + "s");
                        handler.sendEmptyMessageDelayed(1, 1000);
                    }
                    break;
            }
        }

    };


    @Override
    protected void onPause() {
        super.onPause();
        ToastUtil.toastStop();
    }

    /**
     * Fetches the user with the token from Util.getsp("token"). Only a non-empty reply that parses
     * as JSON and has a non-null "phone" changes the field; on a parse error or a failure the
     * field stays empty.
     */
    private void intdata() {
        String myurl = dataaplication.getInstance().get_URL() + "getuser?token=" + Util.getsp("token");
        OkhttpHelper.GetStringGet(this, myurl, new OkhttpHelper.okhttpGetString() {
            @Override
            public void getSucceedString(String response) {
                if (!response.equals("")) {
                    try {
                        JSONObject j = new JSONObject(response);
                        if (!j.isNull("phone")) {
                            // Only the field is updated; the texts set in onCreate keep their
                            // earlier value, while later clicks read the new number.
                            phone = j.getString("phone");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void getFailure() {

            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The countdown's pending ticks go with the screen.
        handler.removeCallbacksAndMessages(null);
        // The dialog is still showing only if a code request is unanswered; a dismissed one is
        // left as it is.
        if (progressdialog!=null && progressdialog.isshowing()){
            progressdialog.cancel();
        }
    }
}
