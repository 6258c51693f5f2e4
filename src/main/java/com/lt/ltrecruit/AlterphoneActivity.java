/*
 * Changes the account's phone number. The old number arrives in the intent extra "phone" and is
 * shown through Util.getxing; if that extra is empty it is fetched from the getuser endpoint
 * instead. The user enters a new number and requests an SMS code from getcodeByphone, which also
 * starts a 60-second countdown on the code label driven by the Handler. They then submit old
 * number, new number and code to updatephone. A reply of "203" means a wrong code; any other reply
 * is stored as the new token and used to reset the JPush alias before the screen closes.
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

import cn.jpush.android.api.JPushInterface;

import com.lt.ltrecruit.Utils.OkhttpHelper;
import com.lt.ltrecruit.Utils.RegularUtil;
import com.lt.ltrecruit.Utils.ToastUtil;
import com.lt.ltrecruit.Utils.Util;
import com.lt.ltrecruit.Utils.myprogressdialog;

import okhttp3.FormBody;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

public class AlterphoneActivity extends Baseactivity {

    private ImageView title_back_img;
    private TextView aler_num;
    private TextView aler_text_getcode;
    private Button aler_btn;
    private EditText aler_edit_phone, aler_edit_password;
    /**
     * Replaced by each code request or submit; onDestroy cancels whichever one is still showing.
     */
    public myprogressdialog progressdialog;
    /**
     * The old number sent as oldphone, taken from the intent, or from getuser when the intent gave
     * an empty string.
     */
    private String phone;
    /**
     * Seconds left before another code may be requested; set back to 60 when the countdown ends.
     */
    private int countdown = 60;
    /**
     * Each message 1 ticks the countdown once and re-posts itself one second later. Trace from 60:
     * the first tick shows "59s" and disables the label, and the tick at 1 shows "0s". The next
     * tick finds 0, so the label reads "重新发送", turns white with red text, is enabled again, and
     * countdown returns to 60, about a minute after the tap.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    if (countdown == 0) {
                        handler.removeMessages(1);
                        aler_text_getcode.setText("重新发送");
                        aler_text_getcode.setBackgroundColor(Color.parseColor("#ffffff"));
                        aler_text_getcode.setTextColor(Color.parseColor("#F04D52"));
                        aler_text_getcode.setEnabled(true);
                        countdown = 60;
                    } else {
                        countdown--;
                        aler_text_getcode.setBackgroundResource(R.drawable.login_yzm_bg1);
                        aler_text_getcode.setTextColor(Color.parseColor("#ffffff"));
                        aler_text_getcode.setEnabled(false);
                        aler_text_getcode.setText(countdown + "s");
                        handler.sendEmptyMessageDelayed(1, 1000);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_alterphone);
        findid();
        phone = getIntent().getStringExtra("phone");
        aler_num.setText(Util.getxing(getIntent().getStringExtra("phone")));
        setonclik();
        // Only an empty extra triggers the lookup; until its reply arrives, phone stays empty and
        // loginy refuses to submit.
        if (phone.equals("")) {
            intdata();
        }
    }

    private void setonclik() {
        title_back_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Util.back();
            }
        });
        aler_text_getcode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The new number must be non-empty and pass RegularUtil.isMobile before a code is
                // requested; each problem gets its own dialog.
                if (aler_edit_phone.getText().toString().equals("")) {
                    new AlertDialog.Builder(AlterphoneActivity.this).setTitle("").setMessage("手机号不能为空！").setPositiveButton("知道啦", null).show();
                } else if (!RegularUtil.isMobile(aler_edit_phone.getText().toString())) {
                    new AlertDialog.Builder(AlterphoneActivity.this).setTitle("").setMessage("手机号不合法，请重新输入！").setPositiveButton("知道啦", null).show();
                } else {
                    getcode(aler_edit_phone.getText().toString());
                    // The countdown starts at once, whatever the code request returns, so the
                    // label stays disabled for the full minute even if the request fails.
                    handler.sendEmptyMessage(1);
                }
            }
        });
        aler_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same phone checks as for the code, plus a non-empty code, before loginy runs.
                if (aler_edit_phone.getText().toString().equals("")) {
                    new AlertDialog.Builder(AlterphoneActivity.this).setTitle("").setMessage("手机号不能为空！").setPositiveButton("知道啦", null).show();
                } else if (!RegularUtil.isMobile(aler_edit_phone.getText().toString())) {
                    new AlertDialog.Builder(AlterphoneActivity.this).setTitle("").setMessage("手机号不合法，请重新输入！").setPositiveButton("知道啦", null).show();
                } else if (aler_edit_password.getText().toString().equals("")) {
                    new AlertDialog.Builder(AlterphoneActivity.this).setTitle("").setMessage("验证码不能为空！").setPositiveButton("知道啦", null).show();
                } else {
                    loginy();
                }
            }
        });
    }

    private void findid() {
        aler_num = (TextView) findViewById(R.id.aler_num);
        aler_text_getcode = (TextView) findViewById(R.id.aler_text_getcode);
        title_back_img = (ImageView) findViewById(R.id.title_back_img);
        aler_edit_phone = (EditText) findViewById(R.id.aler_edit_phone);
        aler_edit_password = (EditText) findViewById(R.id.aler_edit_password);
        aler_btn = (Button) findViewById(R.id.aler_btn);
    }

    //获取验证码
    private void getcode(String phone) {
        progressdialog = new myprogressdialog(this, "获取验证码中....");
        progressdialog.showd();
        String url = dataaplication.getInstance().get_URL() + "getcodeByphone?phone=" + phone;

        OkhttpHelper.GetStringGet(AlterphoneActivity.this, url, new OkhttpHelper.okhttpGetString() {
            @Override
            public void getSucceedString(String json) {
                progressdialog.dismis();
                ToastUtil.show(AlterphoneActivity.this, "获取验证码成功！");
            }

            @Override
            public void getFailure() {
                progressdialog.dismis();
            }
        });
    }

    private void loginy() {
        // phone is still empty when neither the intent nor getuser supplied it, and nothing is
        // sent then.
        if (phone.equals("")) {
            ToastUtil.show(AlterphoneActivity.this, "修改手机号失败！");
        } else {
            progressdialog = new myprogressdialog(this, "修改中....");
            progressdialog.showd();
            String url = dataaplication.getInstance().get_URL() + "updatephone";
            // The form carries the old number, the typed new number and the typed code together.
            RequestBody requestBody = new FormBody.Builder().add("oldphone", phone).add("newphone", aler_edit_phone.getText().toString()).add("code", aler_edit_password.getText().toString()).build();
            OkhttpHelper.GetStringPost(this, url, requestBody, new OkhttpHelper.okhttpGetString() {
                @Override
                public void getSucceedString(String json) {
                    progressdialog.dismis();
                    // The string "203" is the only reply read as a wrong code, and focus returns
                    // to the code box.
                    if (json.equals("203")) {
                        ToastUtil.show(AlterphoneActivity.this, "验证码错误，请重新输入！");
                        aler_edit_password.requestFocus();
                    } else {
                        // Any other reply is taken as the new token and replaces the stored one,
                        // so later requests in the app use it.
                        Util.setsp("token", json);
                        // The push alias is "ltzp" plus the token, so token abc gives alias
                        // ltzpabc. It is set only when no alias is stored or the stored one
                        // differs from that value.
                        if (Util.getsp("alias").equals("") || !Util.getsp("alias").equals("ltzp" + json)) {
                            JPushInterface.setAlias(AlterphoneActivity.this, 1, "ltzp" + json);
                        }
                        ToastUtil.show(AlterphoneActivity.this, "修改成功！");
                        finish();
                    }
                }

                @Override
                public void getFailure() {
                    progressdialog.dismis();
                }
            });
        }
    }

    /**
     * Fills phone from the user record when the intent had none; a failure, an empty reply or a
     * missing phone key leave it empty, and the shown number is not updated.
     */
    private void intdata() {
        String url = dataaplication.getInstance().get_URL() + "getuser?token=" + Util.getsp("token");
        OkhttpHelper.GetStringGet(this, url, new OkhttpHelper.okhttpGetString() {
            @Override
            public void getSucceedString(String json) {
                if (!json.equals("")) {
                    try {
                        JSONObject json1 = new JSONObject(json);
                        if (!json1.isNull("phone")) {
                            phone = json1.getString("phone");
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
        if (progressdialog != null && progressdialog.isshowing()) {
            progressdialog.cancel();
        }
    }
}
