/*
 * Creates or edits one record with corporation, position, jobtime and jobcontent fields. If the
 * launching intent has extras, the form is prefilled from them and the record can be updated or
 * deleted; with no extras, only creating is possible. onCreate runs findid first because initdata
 * and setonclick both use the view fields it assigns. Saving goes through addandupdata, which
 * checks the fields in a fixed order and posts them to postAddOrUpdateWorkhistory. Deleting asks
 * for confirmation, then posts only the id to postDeleteWorkhistory. Both requests finish the
 * activity only when the body is exactly "ok".
 */
package com.lt.ltrecruit;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lt.ltrecruit.Utils.OkhttpHelper;
import com.lt.ltrecruit.Utils.ToastUtil;
import com.lt.ltrecruit.Utils.Util;
import com.lt.ltrecruit.Utils.myprogressdialog;
import com.lt.ltrecruit.view.DoubleDatePickerpw;

import okhttp3.FormBody;
import okhttp3.RequestBody;

public class AddgzActivity extends Baseactivity implements View.OnClickListener {

    private ImageView title_back_img;
    private EditText gzjl_edit_gs, gzjl_edit_zw, advantage_edit;
    private TextView advantage_text_look, advantage_text_num, advantage_text_time, resum_text_tobc;
    private Button gzjl_btn_delete, gzjl_btn_bc;
    private RelativeLayout gzjl_rl_time;
    /**
     * Holds the dialog of the latest request, because each save or delete creates a new one and
     * overwrites this field. onDestroy checks only this instance.
     */
    private myprogressdialog progressdialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_addgz);
        findid();
        initdata();
        setonclick();
    }


    private void initdata() {
        // The presence of extras sets the mode. With none, the delete button is hidden, so
        // deletegz cannot run. With any extras, the record is treated as existing, and later
        // requests read its "id" from them.
        if (getIntent().getExtras() == null) {
            gzjl_btn_delete.setVisibility(View.GONE);
        } else {
            gzjl_btn_delete.setVisibility(View.VISIBLE);
            gzjl_edit_gs.setText(getIntent().getExtras().getString("corporation"));
            gzjl_edit_zw.setText(getIntent().getExtras().getString("position"));
            advantage_text_time.setText(getIntent().getExtras().getString("jobtime"));
            advantage_edit.setText(getIntent().getExtras().getString("jobcontent"));
            // initdata runs before setonclick attaches the TextWatcher, so the prefilled content
            // never reaches the watcher. The counter is therefore set here by hand; for example,
            // content 12 characters long shows "12".
            advantage_text_num.setText("" + advantage_edit.getText().toString().length());
        }
    }

    private void setonclick() {
        title_back_img.setOnClickListener(this);
        advantage_text_look.setOnClickListener(this);
        gzjl_btn_delete.setOnClickListener(this);
        gzjl_btn_bc.setOnClickListener(this);
        gzjl_rl_time.setOnClickListener(this);
        resum_text_tobc.setOnClickListener(this);
        advantage_edit.addTextChangedListener(new TextWatcher() {

            // Keeps the text passed to onTextChanged so that afterTextChanged can count it. The
            // counter always shows the length of the whole field, not the size of the change.
            CharSequence temp;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                temp = s;
            }

            @Override
            public void afterTextChanged(Editable s) {
                // For example, typing "abc" into an empty field sets the counter to 3.
                if (!temp.equals("")) {
                    advantage_text_num.setText("" + temp.toString().length());
                }
            }
        });
    }

    private void findid() {
        title_back_img = findViewById(R.id.title_back_img);
        gzjl_edit_gs = findViewById(R.id.gzjl_edit_gs);
        gzjl_edit_zw = findViewById(R.id.gzjl_edit_zw);
        advantage_edit = findViewById(R.id.advantage_edit);
        advantage_text_look = findViewById(R.id.advantage_text_look);
        advantage_text_num = findViewById(R.id.advantage_text_num);
        resum_text_tobc = findViewById(R.id.resum_text_tobc);
        gzjl_btn_delete = findViewById(R.id.gzjl_btn_delete);
        gzjl_btn_bc = findViewById(R.id.gzjl_btn_bc);
        gzjl_rl_time = findViewById(R.id.gzjl_rl_time);
        advantage_text_time = findViewById(R.id.advantage_text_time);
    }

    @Override
    public void onClick(View v) {
        // The title text resum_text_tobc and the button gzjl_btn_bc both lead to addandupdata, so
        // the two controls behave the same.
        switch (v.getId()) {
            case R.id.title_back_img:
                Util.back();;
                break;
            case R.id.advantage_text_look:
                break;
            case R.id.resum_text_tobc:
                addandupdata();
                break;
            case R.id.gzjl_rl_time:
                showtime();
                break;
            case R.id.gzjl_btn_delete:
                // deletegz runs only from the positive button. The negative button has a null
                // listener, so it just closes the dialog and sends nothing.
                new AlertDialog.Builder(AddgzActivity.this).
                        setTitle("")
                        .setMessage("确定要删除此条记录！")
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                deletegz();
                            }
                        })
                        .setNegativeButton("取消", null)
                        .show();
                break;
            case R.id.gzjl_btn_bc:
                addandupdata();

                break;
        }
    }

    private void showtime() {
        DoubleDatePickerpw doubleDatePickerpw = new DoubleDatePickerpw();
        // The picker gets the current label text as its last argument and calls sure with either
        // the chosen range string or the marker "f". The marker triggers a toast about start and
        // end times and leaves the label unchanged. Any other string replaces the label, so the
        // "必选" check in addandupdata then passes.
        doubleDatePickerpw.DbDatePickerpw(AddgzActivity.this, 1968, new DoubleDatePickerpw.myonclick() {
            @Override
            public void sure(String string) {
                if (string.equals("f")) {
                    ToastUtil.show(AddgzActivity.this, "起始时间不能超过结束时间");
                } else {
                    advantage_text_time.setText(string);
                }
            }

            @Override
            public void cancel() {

            }
        }, advantage_text_time.getText().toString());
    }

    /**
     * Called only from the delete button, which is visible only when extras exist, so getExtras()
     * is non-null here. A progress dialog is shown before the POST and dismissed in both
     * callbacks.
     */
    private void deletegz() {

        progressdialog = new myprogressdialog(this, "删除中....");
        progressdialog.showd();

        String url = dataaplication.getInstance().get_URL() + "postDeleteWorkhistory";
        RequestBody requestBody = new FormBody.Builder().add("id", getIntent().getExtras().getString("id")).build();
        OkhttpHelper.GetStringPost(this, url, requestBody, new OkhttpHelper.okhttpGetString() {
            @Override
            public void getSucceedString(String str) {
                progressdialog.dismis();
                // Only the exact body "ok" counts as success and closes the screen. Any other body
                // shows a failure toast and keeps the form open.
                if (str.equals("ok")) {
                    ToastUtil.show(AddgzActivity.this, "工作经历删除成功！");
                    AddgzActivity.this.finish();
                } else {
                    ToastUtil.show(AddgzActivity.this, "工作经历删除失败！");
                }
            }

            @Override
            public void getFailure() {
                // A network failure only removes the dialog. No toast appears, and the form stays
                // as it was.
                progressdialog.dismis();

            }
        });


    }

    /**
     * The checks run in order: company, position, content, then the time label. The first failure
     * shows a toast and stops, and nothing is sent. For example, a filled company with an empty
     * position moves focus to the position field. The time check only compares against the
     * placeholder "必选", so any other label text passes.
     */
    private void addandupdata() {
        if (gzjl_edit_gs.getText().toString().equals("")) {
            ToastUtil.show(this, "请输入公司名称");
            gzjl_edit_gs.requestFocus();
        } else if (gzjl_edit_zw.getText().toString().equals("")) {
            ToastUtil.show(this, "请输入职位");
            gzjl_edit_zw.requestFocus();
        } else if (advantage_edit.getText().toString().equals("")) {
            ToastUtil.show(this, "请输入工作内容描述");
            advantage_edit.requestFocus();
        } else if (advantage_text_time.getText().toString().equals("必选")) {
            ToastUtil.show(this, "请选择工作时间");
        } else {


            progressdialog = new myprogressdialog(this, "更新中....");
            progressdialog.showd();

            String url = dataaplication.getInstance().get_URL() + "postAddOrUpdateWorkhistory";
            RequestBody requestBody;
            // The two bodies differ only in the id field, which is added when extras exist. Both
            // carry the token that Util.getsp("token") returns.
            if (getIntent().getExtras() != null) {
                requestBody = new FormBody.Builder().add("token", Util.getsp("token")).add("id", getIntent().getExtras().getString("id"))
                        .add("corporation", gzjl_edit_gs.getText().toString())
                        .add("position", gzjl_edit_zw.getText().toString())
                        .add("jobtime", advantage_text_time.getText().toString())
                        .add("jobcontent", advantage_edit.getText().toString()).build();
            } else {
                requestBody = new FormBody.Builder().add("token", Util.getsp("token"))
                        .add("corporation", gzjl_edit_gs.getText().toString())
                        .add("position", gzjl_edit_zw.getText().toString())
                        .add("jobtime", advantage_text_time.getText().toString())
                        .add("jobcontent", advantage_edit.getText().toString()).build();
            }

            OkhttpHelper.GetStringPost(this, url, requestBody, new OkhttpHelper.okhttpGetString() {
                @Override
                public void getSucceedString(String str) {
                    progressdialog.dismis();
                    if (str.equals("ok")) {
                        ToastUtil.show(AddgzActivity.this, "工作经历更新成功！");
                        AddgzActivity.this.finish();
                    } else {
                        ToastUtil.show(AddgzActivity.this, "工作经历更新失败！");
                    }
                }

                @Override
                public void getFailure() {
                    progressdialog.dismis();

                }
            });

        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels a dialog still showing when the activity is destroyed, so it is not left on a
        // window that no longer exists. Dialogs from earlier requests are no longer referenced
        // here.
        if (progressdialog != null) {
            if (progressdialog.isshowing()) {
                progressdialog.cancel();
            }
        }
    }
}
