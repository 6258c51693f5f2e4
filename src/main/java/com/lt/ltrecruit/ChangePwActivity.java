/*
 * Lets a logged-in user change their password. Baseactivity.onCreate runs first, doing the login
 * check and the permission request, and only then is the layout inflated and wired. Pressing the
 * button checks the three fields in order, and the first failed check shows a dialog and focuses
 * that field. When all checks pass, the stored token and the old and new passwords are posted to
 * the server, and a reply of "ok" closes the screen.
 */
package com.lt.ltrecruit;

import android.app.AlertDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.lt.ltrecruit.Utils.IntentUtil;
import com.lt.ltrecruit.Utils.OkhttpHelper;
import com.lt.ltrecruit.Utils.ToastUtil;
import com.lt.ltrecruit.Utils.Util;

import okhttp3.FormBody;
import okhttp3.RequestBody;

public class ChangePwActivity extends Baseactivity {
    private EditText setpw_edit_pw,setpw_edit_password,setpw_edit_oldpassword;
    private Button verify_btn_lg;
    private TextView texttocode;
    private ImageView title_back_img;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_pw);
        findid();
        setonclick();
    }

    private void setonclick() {
        title_back_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Util.back();
            }
        });
        texttocode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes on the "phone" extra this screen was started with; if the starter set
                // none, a null value is forwarded.
                IntentUtil.startA(ChangePwActivity.this,VerfyphoneActivity.class,"phone",getIntent().getStringExtra("phone"));
            }
        });
        verify_btn_lg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The order is: old password empty, new password empty, new password rejected by
                // Util.isright, confirmation empty, confirmation different from the new password.
                // Example: old "abc" with an empty new field stops at the second dialog.
                if (setpw_edit_oldpassword.getText().toString().equals("")) {
                    new AlertDialog.Builder(ChangePwActivity.this).setTitle("").setMessage("旧密码不能为空！").setPositiveButton("知道啦", null).show();
                    setpw_edit_oldpassword.requestFocus();
                } else if (setpw_edit_pw.getText().toString().equals("")) {
                    new AlertDialog.Builder(ChangePwActivity.this).setTitle("").setMessage("新密码不能为空！").setPositiveButton("知道啦", null).show();
                    setpw_edit_pw.requestFocus();
                } else if(!Util.isright(setpw_edit_pw.getText().toString())){
                    new AlertDialog.Builder(ChangePwActivity.this).setTitle("").setMessage("新密码必须包含字母和数字或符号至少两种，长度为6-20字符。\n如：hello2018").setPositiveButton("知道啦", null).show();
                    setpw_edit_pw.requestFocus();
                }else if (setpw_edit_password.getText().toString().equals("")) {
                    new AlertDialog.Builder(ChangePwActivity.this).setTitle("").setMessage("确认密码不能为空！").setPositiveButton("知道啦", null).show();
                    setpw_edit_password.requestFocus();
                } else if (!setpw_edit_password.getText().toString().equals(setpw_edit_pw.getText().toString())) {
                    new AlertDialog.Builder(ChangePwActivity.this).setTitle("").setMessage("前后密码不一致！").setPositiveButton("知道啦", null).show();
                    setpw_edit_password.requestFocus();
                } else {
                    setpassword();
                }
            }
        });
    }
    private void setpassword() {
       // The endpoint path is appended to the base URL held by the application instance.
       String url=dataaplication.getInstance().get_URL()+"updatePwdByPwd";
        // The token is the same stored value getislogin checks, so the server can tell which
        // account to change.
        RequestBody requestBody=new FormBody.Builder()
                .add("token",Util.getsp("token"))
                .add("oldpassword",setpw_edit_oldpassword.getText().toString())
                .add("newpassword",setpw_edit_pw.getText().toString())
                .build();
        OkhttpHelper.GetStringPost(ChangePwActivity.this, url, requestBody, new OkhttpHelper.okhttpGetString() {
            @Override
            public void getSucceedString(String result) {
                // Only "203" and "ok" are handled; any other reply, and a failed request, do
                // nothing visible.
                if(result.equals("203")){
                    ToastUtil.show(ChangePwActivity.this,"旧密码输入错误！");
                    setpw_edit_oldpassword.requestFocus();
                }else if(result.equals("ok")){
                    ToastUtil.show(ChangePwActivity.this,"密码重置成功！");
                    finish();
                }
            }
            @Override
            public void getFailure() {

            }
        });



    }

    /**
     * Must run after setContentView and before setonclick, or the listener calls would hit null
     * views.
     */
    private void findid() {
        setpw_edit_pw = (EditText) findViewById(R.id.setpw_edit_pw);
        setpw_edit_password = (EditText) findViewById(R.id.setpw_edit_password);
        verify_btn_lg = (Button) findViewById(R.id.verify_btn_lg);
        setpw_edit_oldpassword = (EditText) findViewById(R.id.setpw_edit_oldpassword);
        texttocode= (TextView) findViewById(R.id.texttocode);
        title_back_img = (ImageView) findViewById(R.id.title_back_img);
    }
}
