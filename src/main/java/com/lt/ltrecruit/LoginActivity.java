/*
 * Login screen offering password login and SMS-code login through the same phone and password
 * fields; the mode toggle's label is the state that the login button reads. Requesting a code
 * starts a 60-second countdown on a Handler that re-posts itself each second. Both login calls
 * post a form and compare the reply as a whole string: "203" marks a wrong password or code, "204"
 * marks an unregistered phone, and any other reply is stored as the token before the push alias is
 * set and MainActivity opens. The agreement checkbox switches the login button's enabled state and
 * look.
 */
package com.lt.ltrecruit;

import android.app.AlertDialog;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.lt.ltrecruit.Utils.IntentUtil;
import com.lt.ltrecruit.Utils.OkhttpHelper;
import com.lt.ltrecruit.Utils.RegularUtil;
import com.lt.ltrecruit.Utils.ToastUtil;
import com.lt.ltrecruit.Utils.Util;
import com.lt.ltrecruit.Utils.myprogressdialog;

import okhttp3.FormBody;
import okhttp3.RequestBody;

/**
 * 登录界面
 */
public class LoginActivity extends AppCompatActivity implements View.OnClickListener {
    private CheckBox login_ckb_pw_show_hide;
    private CheckBox login_ckb;
    /**
     * A new dialog is made for each request and replaces the previous one in this field; onDestroy
     * cancels whichever one is current.
     */
    public myprogressdialog progressdialog;
    private dataaplication daplication;
    private EditText login_edit_phone;
    private EditText login_edit_password;
    private TextView login_text_getcode;
    private TextView textforgetpw;
    private TextView login_text_lgtype;
    private Button login_btn_lg;
    private TextView login_text_xy;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        daplication= (dataaplication) getApplication();
        findid();
        initListener();
    }

    private void findid() {
        login_edit_phone= (EditText) findViewById(R.id.login_edit_phone);
        login_edit_password= (EditText) findViewById(R.id.login_edit_password);
        login_text_getcode= (TextView) findViewById(R.id.login_text_getcode);
        textforgetpw= (TextView) findViewById(R.id.textforgetpw);
        login_text_lgtype= (TextView) findViewById(R.id.login_text_lgtype);
        login_ckb_pw_show_hide= (CheckBox) findViewById(R.id.login_ckb_pw_show_hide);
        login_btn_lg= (Button) findViewById(R.id.login_btn_lg);
        login_text_xy= (TextView) findViewById(R.id.login_text_xy);
        login_ckb= (CheckBox) findViewById(R.id.login_ckb);
    }

    //验证码计时
    private int countdown = 60;
    /**
     * Created on the thread that builds the activity, so ticks run on the UI thread. On the first
     * tap 60 becomes 59 and "59s" shows; each tick disables the code text and posts the next one
     * after 1000 ms, down to "0s". On the tick after that, countdown is 0, so the text becomes the
     * resend label, is re-enabled, and countdown goes back to 60.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case 1:
                    if(countdown == 0){
                        // Drops any extra tick still queued, so the reset state is not
                        // overwritten.
                        handler.removeMessages(1);
                        login_text_getcode.setText("重新发送");
                        login_text_getcode.setBackgroundColor(Color.parseColor("#ffffff"));
                        login_text_getcode.setTextColor(Color.parseColor("#F04D52"));
                        login_text_getcode.setEnabled(true);
                        countdown = 60;
                    }else{
                        countdown --;
                        login_text_getcode.setBackgroundResource(R.drawable.login_yzm_bg1);
                        login_text_getcode.setTextColor(Color.parseColor("#ffffff"));
                        login_text_getcode.setEnabled(false);
                        login_text_getcode.setText(countdown + "s");
                        handler.sendEmptyMessageDelayed(1, 1000);
                    }
                    break;
            }
        }
    };

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.login_text_getcode:
                // The phone must be non-empty and pass RegularUtil.isMobile. The countdown starts
                // together with the request and does not wait for its outcome; the code text stays
                // disabled until the countdown resets, which blocks repeat requests.
                if(login_edit_phone.getText().toString().equals("")){
                    new AlertDialog.Builder(this).setTitle("").setMessage("手机号不能为空！").setPositiveButton("知道啦", null).show();
                }else if(!RegularUtil.isMobile(login_edit_phone.getText().toString())){
                    new AlertDialog.Builder(this).setTitle("").setMessage("手机号不合法，请重新输入！").setPositiveButton("知道啦", null).show();
                }else{
                    getcode(login_edit_phone.getText().toString());
                    handler.sendEmptyMessage(1);
                }
                break;
            case R.id.textforgetpw:
                IntentUtil.startA(this, VerifyPhoActivity.class);
                break;
            case R.id.login_btn_lg:
                if(login_edit_phone.getText().toString().equals("")){
                    new AlertDialog.Builder(this).setTitle("").setMessage("手机号不能为空！").setPositiveButton("知道啦", null).show();
                }else if(!RegularUtil.isMobile(login_edit_phone.getText().toString())){
                    new AlertDialog.Builder(this).setTitle("").setMessage("手机号不合法，请重新输入！").setPositiveButton("知道啦", null).show();
                }else if(login_text_lgtype.getText().toString().equals("密码登录")){
                    //当前为验证码登录
                    if(login_edit_password.getText().toString().equals("")){
                        //未输入验证码
                        new AlertDialog.Builder(this).setTitle("").setMessage("验证码不能为空！").setPositiveButton("知道啦", null).show();
                    }else{
                        //登陆
                        loginy();
                    }
                }else{
                    //当前为密码登录
                    if(login_edit_password.getText().toString().equals("")){
                    //未输入密码
                    new AlertDialog.Builder(this).setTitle("").setMessage("密码不能为空！").setPositiveButton("知道啦", null).show();
                }else{
                        //登陆
                        login();
                    }
                }
                break;
            case R.id.login_text_lgtype:
                // Switching mode clears the field so a code is never sent as a password or the
                // reverse, and it swaps the code button with the show/hide checkbox.
                if(login_text_lgtype.getText().toString().equals("密码登录")){
                    //点密码登陆
                    login_edit_password.setText("");
                    login_text_getcode.setVisibility(View.GONE);
                    login_ckb_pw_show_hide.setVisibility(View.VISIBLE);
                    login_text_lgtype.setText("验证码登录");
                    login_edit_password.setHint("输入密码");
                    textforgetpw.setText(Html.fromHtml("<u>忘记密码？</u>"));
                    if(login_ckb_pw_show_hide.isChecked()){
                        // In password mode a checked box masks the text (TYPE_CLASS_TEXT |
                        // TYPE_TEXT_VARIATION_PASSWORD), and an unchecked box shows it plainly,
                        // matching the checkbox listener below.
                        login_edit_password.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD|InputType.TYPE_CLASS_TEXT);
                    }else{
                        login_edit_password.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    }
                }else{
                    //点验证码登陆
                    login_edit_password.setText("");
                    login_text_getcode.setVisibility(View.VISIBLE);
                    login_ckb_pw_show_hide.setVisibility(View.GONE);
                    textforgetpw.setText("");
                    login_text_lgtype.setText("密码登录");
                    login_edit_password.setHint("输入验证码");
                    // Code mode uses the number keypad and has no masking.
                    login_edit_password.setInputType(InputType.TYPE_CLASS_NUMBER);
                }
                break;
            case R.id.login_text_xy:
                IntentUtil.startA(this, ProtocolActivity.class);
                break;
        }
    }
    //登陆
    private void login(){
        progressdialog=new myprogressdialog(this,"登陆中....");
        progressdialog.showd();
        // Posts phone and password as a form to the login endpoint.
        String url=daplication.get_URL()+"login";
        RequestBody requestBody=new FormBody.Builder()
                .add("phone",login_edit_phone.getText().toString())
                .add("password", login_edit_password.getText().toString())
                .build();

        OkhttpHelper.GetStringPost(this, url, requestBody, new OkhttpHelper.okhttpGetString() {
            @Override
            public void getSucceedString(String string) {
                progressdialog.dismis();
                // "204" keeps the user here with a hint to switch to code login, and "203" returns
                // focus to the password field.
                if(string.equals("204")){
                    ToastUtil.show(LoginActivity.this, "此手机号未注册，请换登录手机号或者选择验证码注册");
                    login_edit_phone.requestFocus();
                }else if(string.equals("203")){
                    ToastUtil.show(LoginActivity.this, "密码错误，请重新输入！");
                    login_edit_password.requestFocus();
                }else{
                    // The token is stored before the alias and MainActivity steps, so the next
                    // screen can read it.
                    Util.setsp("token", string);

                    //设置推送别名
                    if(Util.getsp("alias").equals("")){
                        JPushInterface.setAlias(LoginActivity.this,1,"ltzp"+string);
                    }else{
                        if(!Util.getsp("alias").equals("ltzp"+string)){
                            JPushInterface.setAlias(LoginActivity.this,1,"ltzp"+string);
                        }
                    }
                    ToastUtil.show(LoginActivity.this, "登录成功！");
                    IntentUtil.startA(LoginActivity.this, MainActivity.class);
                    // Finishing removes the login screen from the back stack after a successful
                    // login.
                    finish();
                }

            }

            @Override
            public void getFailure() {
                // A failed request only closes the dialog; the fields keep their input for another
                // try.
                progressdialog.dismis();
            }
        });

    }
    //验证码登陆
    private void loginy(){
        progressdialog=new myprogressdialog(this,"登陆中....");
        progressdialog.showd();
        // Posts the phone and the code from the shared password field to loginByCode.
        String url=daplication.get_URL()+"loginByCode";
        RequestBody requestBody=new FormBody.Builder()
                .add("phone",login_edit_phone.getText().toString())
                .add("code", login_edit_password.getText().toString())
                .build();

        OkhttpHelper.GetStringPost(this, url, requestBody, new OkhttpHelper.okhttpGetString() {
            @Override
            public void getSucceedString(String string) {
                progressdialog.dismis();
                // For an unregistered phone, code login opens SetPWActivity with the phone, the
                // code and type "first" to continue sign-up, and finishes this screen.
                if(string.equals("204")){
                    //跳转注册
                    Bundle bundle=new Bundle();
                    bundle.putString("phone", login_edit_phone.getText().toString());
                    bundle.putString("code", login_edit_password.getText().toString());
                    bundle.putString("type","first");
                    IntentUtil.startA(LoginActivity.this, SetPWActivity.class,bundle);
                    finish();
                }else if(string.equals("203")){
                    ToastUtil.show(LoginActivity.this, "验证码错误，请重新输入！");
                    login_edit_password.requestFocus();
                }else {
                    Util.setsp("token", string);
                    //设置推送别名
                    if(Util.getsp("alias").equals("")){
                        JPushInterface.setAlias(LoginActivity.this,1,"ltzp"+string);
                    }else{
                        if(!Util.getsp("alias").equals("ltzp"+string)){
                            JPushInterface.setAlias(LoginActivity.this,1,"ltzp"+string);
                        }
                    }
                    ToastUtil.show(LoginActivity.this, "登录成功！");
                    IntentUtil.startA(LoginActivity.this, MainActivity.class);
                    finish();
                }

            }

            @Override
            public void getFailure() {
                progressdialog.dismis();
            }
        });

    }

    private void getcode(String phone) {
        progressdialog=new myprogressdialog(this,"获取验证码中....");
        progressdialog.showd();
        // The phone is appended to the query as typed; onClick has already checked it with
        // isMobile.
        String url=daplication.get_URL()+"getcodeByphone?phone="+phone;
        OkhttpHelper.GetStringGet(this, url, new OkhttpHelper.okhttpGetString() {
            @Override
            public void getSucceedString(String string) {
                progressdialog.dismis();
                ToastUtil.show(LoginActivity.this,"获取验证码成功！");

            }

            @Override
            public void getFailure() {
                progressdialog.dismis();

            }
        });

    }
    private void initListener() {
        login_ckb_pw_show_hide.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if (isChecked) {
                    //选择状态 隐藏密码
                    login_edit_password.
                            setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD
                                    | InputType.TYPE_CLASS_TEXT);
                    // 切换后将EditText光标置于末尾
                    login_edit_password.setSelection(login_edit_password.getText().length());
                } else {
                    //默认状态 显示明文
                    login_edit_password.
                            setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    // 切换后将EditText光标置于末尾
                    login_edit_password.setSelection(login_edit_password.getText().length());
                }
            }
        });
        // The login button is usable only while the agreement box is checked; its background
        // changes to match.
        login_ckb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if (isChecked) {
                    login_btn_lg.setBackgroundResource(R.drawable.loginbtnbg);
                    login_btn_lg.setEnabled(true);
                } else {
                    login_btn_lg.setBackgroundResource(R.drawable.login_yzm_bg1);
                    login_btn_lg.setEnabled(false);
                }
            }
        });

        // These five views share onClick, which dispatches on the view id.
        login_text_getcode.setOnClickListener(this);
        textforgetpw.setOnClickListener(this);
        login_text_lgtype.setOnClickListener(this);
        login_btn_lg.setOnClickListener(this);
        login_text_xy.setOnClickListener(this);
    }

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
        // The dialog is cancelled if a request is still running when the screen is destroyed.
        if(progressdialog!=null&&progressdialog.isshowing()){
            progressdialog.cancel();
        }
    }
}
