/*
 * Password-setting screen opened with "phone" and "code" extras and, optionally, "type" equal to
 * "first". The submit button checks the two password fields in order and then posts phone, code
 * and password to updatepassword. The raw reply picks the outcome. "204" and "201" each show a
 * message, and "201" also closes the screen. Any other reply starts register when type is "first",
 * which posts the same data to postuser. A register reply other than "204" or "203" is stored as
 * the token, used for the push alias, and the screen moves to InterimActivity.
 */
package com.lt.ltrecruit;

import android.app.AlertDialog;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.lt.ltrecruit.Utils.IntentUtil;
import com.lt.ltrecruit.Utils.OkhttpHelper;
import com.lt.ltrecruit.Utils.ToastUtil;
import com.lt.ltrecruit.Utils.Util;

import okhttp3.FormBody;
import okhttp3.RequestBody;

public class SetPWActivity extends AppCompatActivity {

    private EditText setpw_edit_pw, setpw_edit_password;
    private Button verify_btn_lg;
    private ImageView title_back_img;
    private TextView title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_pw);
        findid();
        setonclick();
        // The "first" type changes only the title here, and later decides whether an unmatched
        // updatepassword reply leads to registration.
        if(getIntent().getExtras().containsKey("type")&&getIntent().getExtras().getString("type").equals("first")){
            title.setText("设置密码");
        }
    }

    private void setonclick() {
        title_back_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Util.back();
            }
        });

        verify_btn_lg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //密码和确认密码不能为空，格式正确且前后一致
                if (setpw_edit_pw.getText().toString().equals("")) {
                    new AlertDialog.Builder(SetPWActivity.this).setTitle("")
                            .setMessage("密码不能为空！").setPositiveButton("知道啦", null).show();
                    setpw_edit_pw.requestFocus();
                } else if (!Util.isright(setpw_edit_pw.getText().toString())) {
                    new AlertDialog.Builder(SetPWActivity.this).setTitle("")
                            .setMessage("新密码必须包含字母和数字或符号至少两种，长度为6-20字符。\n如：langtu2018").setPositiveButton("知道啦", null).show();
                    setpw_edit_pw.requestFocus();
                } else if (setpw_edit_password.getText().toString().equals("")) {
                    new AlertDialog.Builder(SetPWActivity.this).setTitle("")
                            .setMessage("确认密码不能为空！").setPositiveButton("知道啦", null).show();
                    setpw_edit_password.requestFocus();
                } else if (!setpw_edit_password.getText().toString().equals(setpw_edit_pw.getText().toString())) {
                    new AlertDialog.Builder(SetPWActivity.this).setTitle("")
                            .setMessage("前后密码不一致！").setPositiveButton("知道啦", null).show();
                    setpw_edit_password.requestFocus();
                } else {
                    setpassword();
                }
            }
        });
    }

    private void setpassword() {
        String url = dataaplication.getInstance().get_URL() + "updatepassword";
        // The password sent is read from the confirm field, which equals the first field once
        // validation has passed.
        RequestBody requestBody = new FormBody.Builder()
                .add("phone", getIntent().getExtras().getString("phone"))
                .add("code", getIntent().getExtras().getString("code"))
                .add("password", setpw_edit_password.getText().toString())
                .build();
        OkhttpHelper.GetStringPost(this, url, requestBody, new OkhttpHelper.okhttpGetString() {
            @Override
            public void getSucceedString(String str) {
                // The reply is compared as a raw string, not parsed as JSON.
                if (str.equals("204")) {
                    ToastUtil.show(SetPWActivity.this, "验证码错误，请重新输入！");
                } else if (str.equals("201")) {
                    ToastUtil.show(SetPWActivity.this, "重置密码成功！");
                    finish();
                } else {
                    // Any reply other than "204" or "201" reaches this branch, so without the
                    // "first" type the user is told the number is not registered.
                    if(getIntent().getExtras().containsKey("type")&&getIntent().getExtras().getString("type").equals("first")){
                        register();
                    }else {
                        ToastUtil.show(SetPWActivity.this, "此手机号未注册，去注册");
                    }

                }

            }

            @Override
            public void getFailure() {

            }
        });
    }

    private void findid() {
        setpw_edit_pw = (EditText) findViewById(R.id.setpw_edit_pw);
        setpw_edit_password = (EditText) findViewById(R.id.setpw_edit_password);
        verify_btn_lg = (Button) findViewById(R.id.verify_btn_lg);
        title_back_img = (ImageView) findViewById(R.id.title_back_img);
        title = (TextView) findViewById(R.id.title);
    }

    /*
   *注册
  * */
    public void register() {
        //注册，post，发送phone、验证码和密码
        String url1 = dataaplication.getInstance().get_URL() + "postuser";
        // Registration sends the same phone, code and confirmed password as setpassword, plus a
        // fixed name field.
        RequestBody requestBody = new FormBody.Builder()
                .add("phone", getIntent().getExtras().getString("phone"))
                .add("code", getIntent().getExtras().getString("code"))
                .add("password", setpw_edit_password.getText().toString())
                .add("name", "狼图找工作")
                .build();
        OkhttpHelper.GetStringPost(this, url1, requestBody, new OkhttpHelper.okhttpGetString() {
            @Override
            public void getSucceedString(String str) {
                if (str.equals("204")) {
                    ToastUtil.show(SetPWActivity.this, "验证码错误，请重新输入！");
                } else if (str.equals("203")) {
                    ToastUtil.show(SetPWActivity.this, "改手机号已注册！");
                } else {
                    // Any reply other than "204" or "203" is taken as the token and stored under
                    // "token".
                    Util.setsp("token", str);
                    // The alias is "ltzp" followed by the token; a token "abc" gives "ltzpabc". It
                    // is set only when the stored "alias" value is empty or differs.
                    if (Util.getsp("alias").equals("") || !Util.getsp("alias").equals("ltzp" + str)) {
                        JPushInterface.setAlias(SetPWActivity.this, 1, "ltzp" + str);
                    }
                    // The new screen starts before this one finishes, so Back from it does not
                    // return here.
                    IntentUtil.startA(SetPWActivity.this, InterimActivity.class);
                    finish();
                }

            }

            @Override
            public void getFailure() {

            }
        });
    }

}
