/*
 * Checks a phone number the user types: it validates the number, asks the server for a
 * verification code, and posts number and code to the server. On acceptance it opens SetPWActivity
 * with both values. Each action reads the number from the text field when it runs, and both
 * actions check it with RegularUtil.isMobile first. A code request starts a 60-second Handler
 * countdown that disables the code button, and onDestroy removes pending ticks and cancels an open
 * progress dialog.
 */
package com.lt.ltrecruit;

import android.app.AlertDialog;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.lt.ltrecruit.Utils.IntentUtil;
import com.lt.ltrecruit.Utils.OkhttpHelper;
import com.lt.ltrecruit.Utils.RegularUtil;
import com.lt.ltrecruit.Utils.ToastUtil;
import com.lt.ltrecruit.Utils.Util;
import com.lt.ltrecruit.Utils.myprogressdialog;

import okhttp3.FormBody;
import okhttp3.RequestBody;

public class VerifyPhoActivity extends AppCompatActivity implements View.OnClickListener {
    private EditText verify_edit_phone,verify_edit_password;
    private ImageView title_back_img;
    private TextView verify_text_getcode;
    private Button verify_btn_lg;
    /**
     * Assigned only by getcode, so it can be null when the user verifies without having requested
     * a code on this screen.
     */
    public myprogressdialog progressdialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_verify_pho);
        findid();
        setonclick();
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
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_back_img://返回
                Util.back();
                break;
            case R.id.verify_text_getcode://获取验证码
                // The field is read again on each click, so editing the number after a code
                // request sends the new number in any later request.
                if (verify_edit_phone.getText().toString().equals("")) {
                    new AlertDialog.Builder(VerifyPhoActivity.this)
                            .setTitle("")
                            .setMessage("手机号不能为空！")
                            .setPositiveButton("知道啦",null)
                            .show();
                } else if (!RegularUtil.isMobile(verify_edit_phone.getText().toString())) {
                    new AlertDialog.Builder(VerifyPhoActivity.this)
                            .setTitle("")
                            .setMessage("手机号不合法，请重新输入！")
                            .setPositiveButton("知道啦",null)
                            .show();
                } else {
                    getcode();
                    // The countdown starts whether or not the request succeeds; its first tick
                    // runs at once and shows "59s".
                    handler.sendEmptyMessage(1);
                }
                break;
            case R.id.verify_btn_lg://下一步
                if (verify_edit_phone.getText().toString().equals("")) {
                    new AlertDialog.Builder(VerifyPhoActivity.this)
                            .setTitle("")
                            .setMessage("手机号不能为空！")
                            .setPositiveButton("知道啦",null)
                            .show();
                } else if (!RegularUtil.isMobile(verify_edit_phone.getText().toString())) {
                    new AlertDialog.Builder(VerifyPhoActivity.this)
                            .setTitle("")
                            .setMessage("手机号不合法，请重新输入！")
                            .setPositiveButton("知道啦",null)
                            .show();
                } else if (verify_edit_password.getText().toString().equals("")) {
                    new AlertDialog.Builder(VerifyPhoActivity.this)
                            .setTitle("")
                            .setMessage("验证码不能为空！")
                            .setPositiveButton("知道啦",null)
                            .show();
                } else {
                    // Reached only when the number is non-empty, passes isMobile and a code has
                    // been typed.
                    yznext();
                }
                break;
        }
    }


    /**
     * Sends the field values as form parameters "phone" and "code" to isCode. Only the body "203"
     * is treated as a wrong code; every other body moves on.
     */
    private void yznext() {
        String myurl = dataaplication.getInstance().get_URL() + "isCode";
        RequestBody body = new FormBody.Builder()
                .add("phone", verify_edit_phone.getText().toString())
                .add("code", verify_edit_password.getText().toString())
                .build();
        OkhttpHelper.GetStringPost(this, myurl, body, new OkhttpHelper.okhttpGetString() {
            @Override
            public void getSucceedString(String response) {
                // This only closes a dialog left from getcode; verification shows none of its own.
                if (progressdialog != null) {
                    progressdialog.dismis();
                }
                if (response.equals("203")) {
                    ToastUtil.show(VerifyPhoActivity.this,"验证码错误，请重新输入！");
                    // Focus returns to the code field so the user can retype it; the phone number
                    // is kept.
                    verify_edit_password.requestFocus();
                } else {
                    Bundle bundle=new Bundle();
                    // The values are read from the fields again here, after the response, not
                    // captured when the request was sent.
                    bundle.putString("phone", verify_edit_phone.getText().toString());
                    bundle.putString("code", verify_edit_password.getText().toString());
                    IntentUtil.startA(VerifyPhoActivity.this, SetPWActivity.class, bundle);
                    // Finishing this screen means back navigation from SetPWActivity skips it.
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
        // A new dialog replaces the field on each request, so its callbacks close the one made for
        // this call.
        progressdialog = new myprogressdialog(this, "获取验证码中....");
        progressdialog.showd();
        String myurl = dataaplication.getInstance().get_URL() + "getcodeByphone?phone=" + verify_edit_phone.getText().toString();
        OkhttpHelper.GetStringGet(this, myurl, new OkhttpHelper.okhttpGetString() {
            @Override
            public void getSucceedString(String response) {
                progressdialog.dismis();
                ToastUtil.show(VerifyPhoActivity.this,"获取验证码成功！");
            }

            @Override
            public void getFailure() {
                progressdialog.dismis();
            }
        });
    }

    /**
     * Seconds left in the countdown; the handler keeps it in the range 0 to 60 and sets it back to
     * 60 at the end.
     */
    private int countdown = 60;
    /**
     * Message 1 is one tick: above zero it decrements, shows "Ns" and schedules the next tick 1000
     * ms later; at zero it restores the button. Starting from 60, the display runs "59s" to "0s",
     * and the reset comes one tick after "0s".
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    if (countdown == 0) {
                        // Removes any other pending tick so that exactly one countdown stops here.
                        handler.removeMessages(1);
                        verify_text_getcode.setText("重新发送");
                        verify_text_getcode.setBackgroundColor(Color.parseColor("#ffffff"));
                        verify_text_getcode.setTextColor(Color.parseColor("#F04D52"));
                        verify_text_getcode.setEnabled(true);
                        // Reset so the next code request counts down from 60 again.
                        countdown = 60;
                    } else {
                        countdown--;
                        verify_text_getcode.setBackgroundResource(R.drawable.login_yzm_bg1);
                        verify_text_getcode.setTextColor(Color.parseColor("#ffffff"));
                        // While the button is disabled, a second click cannot queue another tick
                        // chain.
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

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The countdown's pending ticks go with the screen.
        handler.removeCallbacksAndMessages(null);
        // isshowing is checked so that only a dialog still waiting on a code request is cancelled
        // when the screen goes away.
        if (progressdialog!=null && progressdialog.isshowing()){
            progressdialog.cancel();
        }
    }
}
