/*
 * Lets the user edit the personal-advantage text of their resume. On creation it binds the views,
 * wires the listeners, then loads the saved text from the server's getResume endpoint into the
 * edit box. A text watcher keeps a character-count label in step with the box. The save label
 * posts the text to postUpdateResume and closes the screen only when the server answers "ok". Both
 * requests carry the token read through Util.getsp, and a save dialog still showing is cancelled
 * in onDestroy.
 */
package com.lt.ltrecruit;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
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

public class AdvantageActivity extends Baseactivity {
    private ImageView title_back_img;//返回
    private TextView advantage_text_look;//看看别人怎么写的
    private TextView advantage_text_num;//字数
    private TextView resum_text_tobc;//保存
    private EditText advantage_edit;
    /**
     * Created afresh on each save and null until the first one, which is why onDestroy checks it
     * before cancelling.
     */
    private myprogressdialog progressdialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_advantage);
        finid();
        setonclick();
        initdata();
    }

    /**
     * Prefills the box from the stored resume. An empty reply, a missing or null explain1 key, or
     * unparseable JSON all leave the box and the count untouched.
     */
    private void initdata() {
        String url1 = dataaplication.getInstance().get_URL() + "getResume?token=" + Util.getsp("token");
        OkhttpHelper.GetStringGet(this, url1, new OkhttpHelper.okhttpGetString() {
            @Override
            public void getSucceedString(String json) {
                if (!json.equals("")) {
                    try {
                        JSONObject json1 = new JSONObject(json);
                        if (!json1.isNull("explain1")) {
                            advantage_edit.setText(json1.getString("explain1"));
                            // Moves the cursor to the end of the loaded text and sets the count
                            // directly, so a 12-character text shows "12" before any typing.
                            advantage_edit.setSelection(advantage_edit.getText().toString().length());
                            advantage_text_num.setText(advantage_edit.getText().toString().length() + "");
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

    private void setonclick() {
        title_back_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Util.back();
            }
        });
        advantage_text_look.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ToastUtil.show(AdvantageActivity.this, "看看别人怎么写的");
            }
        });
        resum_text_tobc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty box is refused here, so tijiao only ever sends non-empty text.
                if (advantage_edit.getText().toString().equals("")) {
                    ToastUtil.show(AdvantageActivity.this, "请输入个人优势！");
                    advantage_edit.requestFocus();
                } else {
                    tijiao();
                }
            }
        });
        advantage_edit.addTextChangedListener(new TextWatcher() {
            CharSequence temp;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Keeps the latest text so that afterTextChanged, which runs after this call, can
                // size the count label from it.
                temp = s;
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (!temp.equals("")) {
                    advantage_text_num.setText(temp.toString().length() + "");
                }
            }
        });
    }

    private void tijiao() {
        progressdialog = new myprogressdialog(this, "更新中....");
        progressdialog.showd();
        String url = dataaplication.getInstance().get_URL() + "postUpdateResume";
        // Sends the token and the box's full text as form fields; the key explain1 is the same one
        // initdata reads back.
        RequestBody requestBody = new FormBody.Builder().add("token", Util.getsp("token")).add("explain1", advantage_edit.getText().toString()).build();
        OkhttpHelper.GetStringPost(this, url, requestBody, new OkhttpHelper.okhttpGetString() {
            @Override
            public void getSucceedString(String json) {
                progressdialog.dismis();
                // Only the exact reply "ok" counts as saved and finishes the screen; any other
                // text keeps the user here with a failure toast.
                if (json.equals("ok")) {
                    ToastUtil.show(AdvantageActivity.this, "个人优势更新成功！");
                    finish();
                } else {
                    ToastUtil.show(AdvantageActivity.this, "个人优势更新失败！");
                }
            }

            @Override
            public void getFailure() {
                // A network failure only removes the dialog, and the text stays in the box for
                // another try.
                progressdialog.dismis();
            }
        });

    }

    private void finid() {
        title_back_img = (ImageView) findViewById(R.id.title_back_img);
        advantage_text_look = (TextView) findViewById(R.id.advantage_text_look);
        advantage_text_num = (TextView) findViewById(R.id.advantage_text_num);
        resum_text_tobc = (TextView) findViewById(R.id.resum_text_tobc);
        advantage_edit = (EditText) findViewById(R.id.advantage_edit);

    }

    @Override
    protected void onPause() {
        super.onPause();
        ToastUtil.toastStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A save still in flight when the screen closes would leave its dialog on screen, so it is
        // cancelled here.
        if (progressdialog != null && progressdialog.isshowing()) {
            progressdialog.cancel();
        }
    }
}
