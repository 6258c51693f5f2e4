/*
 * Creates or edits one record with school, specialty, credential and schooltime fields. Unlike its
 * sibling screens, this class extends AppCompatActivity directly. Intent extras prefill the form
 * and enable deletion. Without extras, the delete button is hidden and only creating is possible.
 * The credential comes from a fixed single-choice picker and the time range from
 * DoubleDatePickerpw2. addandupdata validates these values and posts them to
 * postAddOrUpdateSchool. deletejy posts the id to postDeleteSchool. Either request closes the
 * screen only on the exact body "ok".
 */
package com.lt.ltrecruit;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.addapp.pickers.listeners.OnItemPickListener;
import cn.addapp.pickers.picker.SinglePicker;

import com.lt.ltrecruit.Utils.OkhttpHelper;
import com.lt.ltrecruit.Utils.ToastUtil;
import com.lt.ltrecruit.Utils.Util;
import com.lt.ltrecruit.Utils.myprogressdialog;
import com.lt.ltrecruit.view.DoubleDatePickerpw2;

import java.util.ArrayList;

import okhttp3.FormBody;
import okhttp3.RequestBody;

public class AddjyActivity extends AppCompatActivity implements View.OnClickListener {

    private ImageView title_back_img;
    private EditText jyjl_edit_major, jyjl_edit_school;
    private TextView  resum_text_tobc, jyjl_text_xl, jyjl_text_time;
    private Button jyjl_btn_bc, jyjl_btn_delete;
    private RelativeLayout gzjl_rl_xl, gzjl_rl_time;
    /**
     * Points at the dialog of the most recent request, because each save or delete replaces it.
     * onDestroy cancels only this one.
     */
    private myprogressdialog progressdialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_addjy);
        findid();
        initdata();
        setonclick();
    }


    private void initdata() {
        // With no extras, the record is new and deletejy cannot be reached. With extras, the
        // fields are filled from the same keys that addandupdata later sends.
        if (getIntent().getExtras() == null) {
            jyjl_btn_delete.setVisibility(View.GONE);
        } else {
            jyjl_btn_delete.setVisibility(View.VISIBLE);
            jyjl_edit_school.setText(getIntent().getExtras().getString("school"));
            // Moves the cursor to the end of the prefilled school name, so typing adds to it
            // instead of inserting at the start.
            jyjl_edit_school.setSelection(jyjl_edit_school.getText().toString().length());
            jyjl_edit_major.setText(getIntent().getExtras().getString("specialty"));
            jyjl_text_xl.setText(getIntent().getExtras().getString("credential"));
            jyjl_text_time.setText(getIntent().getExtras().getString("schooltime"));
        }
    }

    private void setonclick() {
        title_back_img.setOnClickListener(this);
        jyjl_btn_bc.setOnClickListener(this);
        jyjl_btn_delete.setOnClickListener(this);
        gzjl_rl_xl.setOnClickListener(this);
        gzjl_rl_time.setOnClickListener(this);
        resum_text_tobc.setOnClickListener(this);
    }

    private void findid() {
        title_back_img = findViewById(R.id.title_back_img);
        resum_text_tobc = findViewById(R.id.resum_text_tobc);
        jyjl_text_xl = findViewById(R.id.jyjl_text_xl);
        jyjl_text_time = findViewById(R.id.jyjl_text_time);
        jyjl_edit_school = findViewById(R.id.jyjl_edit_school);
        jyjl_edit_major = findViewById(R.id.jyjl_edit_major);
        jyjl_btn_bc = findViewById(R.id.jyjl_btn_bc);
        jyjl_btn_delete = findViewById(R.id.jyjl_btn_delete);
        gzjl_rl_xl = findViewById(R.id.gzjl_rl_xl);
        gzjl_rl_time = findViewById(R.id.gzjl_rl_time);
    }

    @Override
    public void onClick(View v) {
        // resum_text_tobc and jyjl_btn_bc both call addandupdata, so either control saves.
        switch (v.getId()) {
            case R.id.title_back_img:
                Util.back();

                break;
            case R.id.resum_text_tobc:
                addandupdata();
                break;
            case R.id.gzjl_rl_time:
                showtime();
                break;
            case R.id.gzjl_rl_xl:
                setxl();
                break;
            case R.id.jyjl_btn_delete:
                new AlertDialog.Builder(AddjyActivity.this).
                        setTitle("")
                        .setMessage("确定要删除此条记录！")
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                deletejy();
                            }
                        })
                        .setNegativeButton("取消", null)
                        .show();
                break;
            case R.id.jyjl_btn_bc:
                addandupdata();
                break;
        }
    }

    public void setxl() {

        // The list is rebuilt on every call with the same eight fixed entries, and the picker
        // shows them in this order.
        ArrayList<String> data = new ArrayList();
        data.add("小学");
        data.add("初中");
        data.add("高中");
        data.add("中专");
        data.add("大专");
        data.add("本科");
        data.add("硕士");
        data.add("博士");
        SinglePicker<String> picker = new SinglePicker<String>(AddjyActivity.this, data);
        picker.setCanLoop(false);
        picker.setLineVisible(false);
        picker.setTextSize(18);
        picker.setTitleText("学历");
        picker.setWeightEnable(true);
        picker.setWeightWidth(1);
        // Preselects the entry matching the current label, so reopening the picker starts at the
        // value chosen earlier.
        picker.setSelectedItem(jyjl_text_xl.getText().toString());
        picker.setWheelModeEnable(false);
        picker.setSelectedTextColor(Color.parseColor("#333333"));
        picker.setUnSelectedTextColor(Color.parseColor("#cccccc"));
        picker.setOnItemPickListener(new OnItemPickListener<String>() {
            @Override
            public void onItemPicked(int index, String item) {

                // The chosen entry becomes the label text, which addandupdata later sends as
                // credential. It also replaces the "必选" placeholder, so the credential check
                // passes.
                jyjl_text_xl.setText(item);

            }
        });

        picker.show();

    }

    private void showtime() {
        DoubleDatePickerpw2 doubleDatePickerpw = new DoubleDatePickerpw2();
        // The picker receives the current label as its last argument and returns either a range
        // string or the marker "f". The marker shows a toast about start and end times and keeps
        // the old label.
        doubleDatePickerpw.DbDatePickerpw(AddjyActivity.this, 1988, new DoubleDatePickerpw2.myonclick() {
            @Override
            public void sure(String string) {
                if (string.equals("f")) {
                    ToastUtil.show(AddjyActivity.this, "起始时间不能超过结束时间");
                } else {
                    jyjl_text_time.setText(string);
                }
            }

            @Override
            public void cancel() {

            }
        }, jyjl_text_time.getText().toString());
    }

    /**
     * Reached only through the confirm dialog of the delete button, which is visible only when
     * extras exist, so getExtras() is non-null here.
     */
    private void deletejy() {

        progressdialog = new myprogressdialog(this, "删除中....");
        progressdialog.showd();

        String url = dataaplication.getInstance().get_URL() + "postDeleteSchool";
        RequestBody requestBody = new FormBody.Builder().add("id", getIntent().getExtras().getString("id")).build();
        OkhttpHelper.GetStringPost(this, url, requestBody, new OkhttpHelper.okhttpGetString() {
            @Override
            public void getSucceedString(String str) {
                progressdialog.dismis();
                // The exact body "ok" closes the screen. Any other body shows a failure toast and
                // leaves the form open.
                if (str.equals("ok")) {
                    ToastUtil.show(AddjyActivity.this, "教育经历删除成功！");
                    AddjyActivity.this.finish();
                } else {
                    ToastUtil.show(AddjyActivity.this, "教育经历删除失败！");
                }
            }

            @Override
            public void getFailure() {
                // A network failure only dismisses the dialog, with no toast.
                progressdialog.dismis();

            }
        });


    }

    /**
     * The checks stop at the first failure: empty school, then empty major, then credential or
     * time still showing "必选". For example, a filled school and major with no credential picked
     * shows a toast, and no request is made. Only the two text fields get focus, because the other
     * two are filled by pickers.
     */
    private void addandupdata() {
        if (jyjl_edit_school.getText().toString().equals("")) {
            ToastUtil.show(this, "请输入学校名称");
            jyjl_edit_school.requestFocus();
        } else if (jyjl_edit_major.getText().toString().equals("")) {
            ToastUtil.show(this, "请输入专业");
            jyjl_edit_major.requestFocus();
        } else if (jyjl_text_xl.getText().toString().equals("必选")) {
            ToastUtil.show(this, "请选择学历");
        } else if (jyjl_text_time.getText().toString().equals("必选")) {
            ToastUtil.show(this, "请选择时间");
        } else {


            progressdialog = new myprogressdialog(this, "更新中....");
            progressdialog.showd();

            String url = dataaplication.getInstance().get_URL() + "postAddOrUpdateSchool";
            RequestBody requestBody;
            // The update body adds the id from the extras. Otherwise both bodies send the same
            // token and four fields.
            if (getIntent().getExtras() != null) {
                requestBody = new FormBody.Builder().add("token", Util.getsp("token")).add("id", getIntent().getExtras().getString("id"))
                        .add("school", jyjl_edit_school.getText().toString())
                        .add("specialty", jyjl_edit_major.getText().toString())
                        .add("credential", jyjl_text_xl.getText().toString())
                        .add("schooltime", jyjl_text_time.getText().toString()).build();
            } else {
                requestBody = new FormBody.Builder().add("token", Util.getsp("token"))
                        .add("school", jyjl_edit_school.getText().toString())
                        .add("specialty", jyjl_edit_major.getText().toString())
                        .add("credential", jyjl_text_xl.getText().toString())
                        .add("schooltime", jyjl_text_time.getText().toString()).build();
            }

            OkhttpHelper.GetStringPost(this, url, requestBody, new OkhttpHelper.okhttpGetString() {
                @Override
                public void getSucceedString(String str) {
                    progressdialog.dismis();
                    if (str.equals("ok")) {
                        ToastUtil.show(AddjyActivity.this, "教育经历更新成功！");
                        AddjyActivity.this.finish();
                    } else {
                        ToastUtil.show(AddjyActivity.this, "教育经历更新失败！");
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
        // Cancels the latest dialog if it is still showing, so it does not stay attached to the
        // destroyed activity.
        if (progressdialog != null) {
            if (progressdialog.isshowing()) {
                progressdialog.cancel();
            }
        }
    }
}
