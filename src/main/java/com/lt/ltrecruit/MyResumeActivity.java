/*
 * Shows a read-only preview of the signed-in user's resume. The preview is filled from four GET
 * requests (getuser, getResume, getWorkhistory, getSchool), and each one carries the stored token.
 * onCreate creates the progress dialog, binds the views and attaches two list adapters to the
 * work-history and education lists, and only then calls initdata to send the requests. Each
 * callback writes only to its own views, and none of them uses another request's result. The two
 * list callbacks clear their backing list, refill it, then show or hide their section. onDestroy
 * cancels the dialog if it is still showing.
 */
package com.lt.ltrecruit;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lt.ltrecruit.Utils.Glidehelper;
import com.lt.ltrecruit.Utils.JsonUtil;
import com.lt.ltrecruit.Utils.OkhttpHelper;
import com.lt.ltrecruit.Utils.ToastUtil;
import com.lt.ltrecruit.Utils.Util;
import com.lt.ltrecruit.Utils.myprogressdialog;
import com.lt.ltrecruit.ViewAdapter.YLGzjlAdapter;
import com.lt.ltrecruit.ViewAdapter.YLJyjlAdapter;
import com.lt.ltrecruit.view.MyListview;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

//自制简历
public class MyResumeActivity extends Baseactivity {

    private ImageView title_back_img;
    private myprogressdialog progressdialog;
    private ImageView resume_img_headpic;
    private TextView resume_text_intro;
    private TextView resume_text_name;
    private TextView resum_text_grys;
    private TextView text_number;
    private TextView title_text;
    private TextView text_email;
    private LinearLayout email_ll;
    private TextView intention_edit_site;
    private TextView intention_edit_hy;
    private TextView intention_edit_zw;
    private TextView intention_edit_xz;
    private TextView intention_edit_qz;
    private LinearLayout intention_ll_xz;
    private LinearLayout intention_ll_zw;
    private LinearLayout intention_ll_hy;
    private LinearLayout intention_ll_site;
    private MyListview resume_list_gzjl;
    /**
     * These two lists are the data sources for the work and education adapters built in finid.
     * They are only ever cleared and refilled in place, never reassigned, so the adapters keep
     * pointing at the lists being updated.
     */
    private ArrayList<HashMap<String, Object>> gzjldata = new ArrayList<HashMap<String, Object>>();
    private ArrayList<HashMap<String, Object>> jyjldata = new ArrayList<HashMap<String, Object>>();
    private YLGzjlAdapter gzjlAdapter;
    private YLJyjlAdapter jyjladpter;
    private MyListview resume_list_jyjl;
    private RelativeLayout rl_gz;
    private RelativeLayout rl_jy;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_resume);

        // The dialog is created before initdata runs, because initdata calls showd on it straight
        // away; onDestroy also relies on this field.
        progressdialog = new myprogressdialog(MyResumeActivity.this, "....");
        // finid must run before initdata, because every response callback writes into the views
        // and adapters that finid binds.
        finid();
        initdata();
    }

    private void finid() {
        title_back_img = findViewById(R.id.title_back_img);
        resume_img_headpic = findViewById(R.id.resume_img_headpic);
        resume_text_intro = findViewById(R.id.resume_text_intro);
        resume_text_name = findViewById(R.id.resume_text_name);
        resum_text_grys = findViewById(R.id.resum_text_grys);
        text_number = findViewById(R.id.text_number);
        title_text = findViewById(R.id.title_text);
        text_email = findViewById(R.id.text_email);
        email_ll = findViewById(R.id.email_ll);
        intention_edit_site = findViewById(R.id.intention_edit_site);
        intention_edit_hy = findViewById(R.id.intention_edit_hy);
        intention_edit_zw = findViewById(R.id.intention_edit_zw);
        intention_edit_xz = findViewById(R.id.intention_edit_xz);
        intention_edit_qz = findViewById(R.id.intention_edit_qz);
        intention_ll_xz = findViewById(R.id.intention_ll_xz);
        intention_ll_zw = findViewById(R.id.intention_ll_zw);
        intention_ll_hy = findViewById(R.id.intention_ll_hy);
        intention_ll_site = findViewById(R.id.intention_ll_site);
        rl_gz = findViewById(R.id.rl_gz);
        rl_jy = findViewById(R.id.rl_jy);
        resume_list_gzjl = findViewById(R.id.resume_list_gzjl);// 工作记录区域
        // Each adapter starts over an empty list. Rows appear only after the matching request
        // fills the list and calls notifyDataSetChanged.
        gzjlAdapter = new YLGzjlAdapter(MyResumeActivity.this, gzjldata);
        resume_list_gzjl.setAdapter(gzjlAdapter);
        resume_list_jyjl = findViewById(R.id.resume_list_jyjl);// 教育记录区域
        jyjladpter = new YLJyjlAdapter(MyResumeActivity.this, jyjldata);
        resume_list_jyjl.setAdapter(jyjladpter);

        title_back_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Util.back();
            }
        });
    }

    /**
     * The dialog shown here is dismissed by the getuser callbacks, on success or failure; the
     * other three requests never touch it.
     */
    private void initdata() {
        progressdialog.showd();
        // The stored token is appended straight into the query string, and the other three
        // requests build their URLs the same way.
        String url = dataaplication.getInstance().get_URL() + "getuser?token=" + Util.getsp("token");
        OkhttpHelper.GetStringGet(this, url, new OkhttpHelper.okhttpGetString() {
            @Override
            public void getSucceedString(String re) {
                // The dialog is dismissed before the body is checked, so it also closes when the
                // body is empty or is not valid JSON.
                progressdialog.dismis();
                if (!re.equals("")) {
                    try {
                        JSONObject json = new JSONObject(re);
                        if (!json.isNull("userid")) {
                            // The userid is saved under the key "userid", which MyqrActivity later
                            // reads to build its QR link.
                            Util.setsp("userid", json.getString("userid"));
                        }

                        if (!json.isNull("username")) {
                            if (!json.getString("username").equals("")) {
                                resume_text_name.setText(json.getString("username"));
                                title_text.setText(json.getString("username"));
                            }
                        }
                        // strinfo joins the available parts with "·". For example, sex "1",
                        // education "本科" and address "深圳", with no birthday or worktime, give
                        // "男·本科·深圳".
                        String strinfo = "";
                        if (!json.isNull("sex")) {
                            // Any non-null sex value other than "1", including an empty string, is
                            // shown as 女.
                            if (json.getString("sex").equals("1")) {
                                strinfo = "男";
                            } else {
                                strinfo = "女";
                            }
                        }
                        if (!json.isNull("birthday")) {
                            if (!json.getString("birthday").equals("")) {
                                strinfo = strinfo + "·" + Util.getAgeFromBirthTime(json.getString("birthday"));
                            }
                        }
                        if (!json.isNull("education")) {
                            if (!json.getString("education").equals("")) {
                                strinfo = strinfo + "·" + json.getString("education");
                            }
                        }
                        if (!json.isNull("worktime")) {
                            if (!json.getString("worktime").equals("")) {
                                strinfo = strinfo + "·" + json.getString("worktime");
                            }
                        }
                        if (!json.isNull("address")) {
                            if (!json.getString("address").equals("")) {
                                strinfo = strinfo + "·" + json.getString("address");
                            }
                        }
                        // setText runs whenever parsing gets this far, even when no part was
                        // found, so an empty string then replaces the layout's placeholder.
                        resume_text_intro.setText(strinfo);

                        if (!json.isNull("userphoto")) {
                            if (!json.getString("userphoto").equals("")) {
                                // userphoto holds a path relative to the picture base URL. It is
                                // loaded as a circular image using the application context rather
                                // than the activity.
                                Glidehelper.Getcircleimg(getApplicationContext(), dataaplication.getInstance().get_URLPIC() + json.getString("userphoto"), resume_img_headpic);
                            }
                        }


                        // Phone is shown whenever the key is non-null, even if it is empty. Unlike
                        // the email row below, this row is never hidden.
                        if (!json.isNull("phone")) {
                            text_number.setText(json.getString("phone"));
                        }
                        if (!json.isNull("email")) {
                            if (!json.getString("email").equals("")) {
                                text_email.setText(json.getString("email"));
                                email_ll.setVisibility(View.VISIBLE);
                            } else {
                                email_ll.setVisibility(View.GONE);
                            }
                        } else {
                            email_ll.setVisibility(View.GONE);
                        }
                    } catch (JSONException e) {
                        // A parse error is only printed. Views already set from keys read before
                        // the failing one keep their new values.
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void getFailure() {
                progressdialog.dismis();
                ToastUtil.show(getApplicationContext(), "网络连接失败！");
            }
        });

        String url1 = dataaplication.getInstance().get_URL() + "getResume?token=" + Util.getsp("token");
        OkhttpHelper.GetStringGet(this, url1, new OkhttpHelper.okhttpGetString() {
            @Override
            public void getSucceedString(String re) {
                if (!re.equals("")) {
                    try {
                        JSONObject json = new JSONObject(re);
                        // The self-description text is shown only when explain1 is present and
                        // non-empty; otherwise it is hidden.
                        if (!json.isNull("explain1")) {
                            if (!json.getString("explain1").equals("")) {
                                resum_text_grys.setText(json.getString("explain1"));
                                resum_text_grys.setVisibility(View.VISIBLE);
                            } else {
                                resum_text_grys.setVisibility(View.GONE);
                            }
                        } else {
                            resum_text_grys.setVisibility(View.GONE);
                        }
                        // jobstatus and jobaddress are set whenever they are non-null and never
                        // change visibility. Wage, position and trade instead hide their rows when
                        // they are null or empty.
                        if (!json.isNull("jobstatus")) {
                            intention_edit_qz.setText(json.getString("jobstatus"));
                        }
                        if (!json.isNull("wage")) {
                            if (!json.getString("wage").equals("")) {
                                intention_edit_xz.setText(json.getString("wage"));
                                intention_ll_xz.setVisibility(View.VISIBLE);
                            } else {
                                intention_ll_xz.setVisibility(View.GONE);
                            }
                        } else {
                            intention_ll_xz.setVisibility(View.GONE);
                        }
                        if (!json.isNull("position")) {
                            if (!json.getString("position").equals("")) {
                                intention_edit_zw.setText(json.getString("position"));
                                intention_ll_zw.setVisibility(View.VISIBLE);
                            } else {
                                intention_ll_zw.setVisibility(View.GONE);
                            }
                        } else {
                            intention_ll_zw.setVisibility(View.GONE);
                        }
                        if (!json.isNull("trade")) {
                            if (!json.getString("trade").equals("")) {
                                intention_edit_hy.setText(json.getString("trade"));
                                intention_ll_hy.setVisibility(View.VISIBLE);
                            } else {
                                intention_ll_hy.setVisibility(View.GONE);
                            }
                        } else {
                            intention_ll_hy.setVisibility(View.GONE);
                        }
                        if (!json.isNull("jobaddress")) {
                            intention_edit_site.setText(json.getString("jobaddress"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            // Failures of getResume, getWorkhistory and getSchool are ignored, so their views keep
            // their layout defaults.
            @Override
            public void getFailure() {

            }
        });

        String url2 = dataaplication.getInstance().get_URL() + "getWorkhistory?token=" + Util.getsp("token");
        OkhttpHelper.GetStringGet(this, url2, new OkhttpHelper.okhttpGetString() {
            @Override
            public void getSucceedString(String re) {
                // Clearing first means that an empty body or a null parse result leaves no work
                // records, which in turn hides the section.
                gzjldata.clear();
                if (!re.equals("")) {
                    // A null result from json2List is treated the same as an empty body.
                    List<HashMap<String, Object>> data = JsonUtil.json2List(re);
                    if (data != null) {
                        gzjldata.addAll(data);
                        gzjlAdapter.notifyDataSetChanged();
                    }
                }
                // The work-history section is visible only when at least one record was loaded.
                if (gzjldata.size() > 0) {
                    rl_gz.setVisibility(View.VISIBLE);
                } else {
                    rl_gz.setVisibility(View.GONE);
                }
            }

            @Override
            public void getFailure() {

            }
        });

        String url3 = dataaplication.getInstance().get_URL() + "getSchool?token=" + Util.getsp("token");
        OkhttpHelper.GetStringGet(this, url3, new OkhttpHelper.okhttpGetString() {
            @Override
            public void getSucceedString(String re) {
                // Education data follows the same clear, refill and show-or-hide steps as the
                // work-history callback above.
                jyjldata.clear();
                if (!re.equals("")) {
                    List<HashMap<String, Object>> data = JsonUtil.json2List(re);
                    if (data != null) {
                        jyjldata.addAll(data);
                        jyjladpter.notifyDataSetChanged();
                    }
                }
                if (jyjldata.size() > 0) {
                    rl_jy.setVisibility(View.VISIBLE);
                } else {
                    rl_jy.setVisibility(View.GONE);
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
        // Cancelling a dialog that is still showing keeps it from staying attached to the
        // activity's window after destroy.
        if (progressdialog != null) {
            if (progressdialog.isshowing()) {
                progressdialog.cancel();
            }
        }
    }
}
