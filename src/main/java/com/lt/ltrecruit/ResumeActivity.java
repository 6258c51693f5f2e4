/*
 * Shows the signed-in user's resume summary and opens the screen for each resume section. onCreate
 * binds the views and adapters in finid, then wires clicks in setonclick. onResume calls initdata,
 * which sends four independent GET requests carrying the stored token: profile, resume details,
 * work history and education history. The first two callbacks write straight into text and image
 * views. The last two refill the two lists shared with the adapters. Row clicks copy one list
 * entry into a Bundle for an edit screen, so the lists must hold what is currently shown.
 */
package com.lt.ltrecruit;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lt.ltrecruit.Utils.Glidehelper;
import com.lt.ltrecruit.Utils.IntentUtil;
import com.lt.ltrecruit.Utils.JsonUtil;
import com.lt.ltrecruit.Utils.OkhttpHelper;
import com.lt.ltrecruit.Utils.ToastUtil;
import com.lt.ltrecruit.Utils.Util;
import com.lt.ltrecruit.ViewAdapter.GzjlAdapter;
import com.lt.ltrecruit.ViewAdapter.Jyjladpter;
import com.lt.ltrecruit.view.MyListview;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/*
简历
 */
public class ResumeActivity extends Baseactivity implements View.OnClickListener{
    private ImageView title_back_img,resume_img_resumehelp,
            resume_img_headpic;//返回,简历帮助,头像
    private TextView resum_text_toyl,resume_text_num,
            resume_text_bfb,resume_text_name,resume_text_intro,resum_text_fjsc,
            resum_text_qzyx,resum_text_grys,resum_text_xlrz;

    private RelativeLayout resum_rl_info,resum_rl_fj,
            resum_rl_qzyx,resum_rl_grys,resum_rl_xlrz,
            resum_rl_jyjl,resum_rl_gzjl;//个人信息，附件上传，求职意向，个人优势，学历认证，教育经历,工作经历

    /**
     * Both lists are MyListview instances filled from the two HashMap lists below through their
     * adapters.
     */
    private MyListview resume_list_gzjl,resume_list_jyjl;
    private GzjlAdapter gzjlAdapter;
    private Jyjladpter jyjladpter;
    /**
     * Handed to GzjlAdapter in finid and only cleared and refilled afterwards, never reassigned,
     * so the adapter and the row click handler both work on this same object.
     */
    private ArrayList<HashMap<String, Object>> gzjldata=new ArrayList<>();
    /**
     * Same arrangement as gzjldata, for Jyjladpter and the second list's click handler.
     */
    private ArrayList<HashMap<String, Object>> jyjldata=new ArrayList<>();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_resume);
        finid();
        setonclick();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Running here rather than in onCreate means every return from a screen opened below
        // reloads all four sections, so edits made there show up.
        initdata();
    }

    /**
     * The four requests are sent back to back, and nothing assumes an order among their replies.
     * Each callback touches only its own views or its own list.
     */
    private void initdata(){

        // The token read through Util.getsp is appended as-is as the query value. The other three
        // URLs are built the same way.
        final String url1 = dataaplication.getInstance().get_URL()+"getuser?token="
                + Util.getsp("token");
        OkhttpHelper.GetStringGet(ResumeActivity.this, url1, new OkhttpHelper.okhttpGetString() {
            @Override
            public void getSucceedString(String str) {
                // An empty body is ignored, so every view keeps its previous content.
                if(!str.equals("")){
                    try {
                        JSONObject jsonObject=new JSONObject(str);
                        if(!jsonObject.isNull("userid")){
                            // Stores the returned userid through Util.setsp whenever the field is
                            // present.
                            Util.setsp("userid",jsonObject.getString("userid"));
                        }

                        if(!jsonObject.isNull("username")){
                            resume_text_name.setText(jsonObject.getString("username"));
                        }
                        // Builds a "·"-joined intro line. For example, sex "1", an age from the
                        // birthday, education "本科" and worktime "3年" give "男·<age>·本科·3年". Any sex
                        // value other than "1" gives 女, and when sex is absent the line starts
                        // with "·".
                        String strinfo="";
                        if(!jsonObject.isNull("sex")){
                            if(jsonObject.getString("sex").equals("1")){
                                strinfo="男";
                            }else{
                                strinfo="女";
                            }
                        }
                        // The birthday string is converted to an age by Util.getAgeFromBirthTime
                        // before it is appended.
                        if(!jsonObject.isNull("birthday")&&!jsonObject.getString("birthday").equals("")){
                            strinfo +="·"+ Util.getAgeFromBirthTime(jsonObject.getString("birthday"));
                        }
                        if(!jsonObject.isNull("education")&&!jsonObject.getString("education").equals("")){
                            strinfo+="·"+jsonObject.getString("education");
                        }
                        if(!jsonObject.isNull("worktime")&&!jsonObject.getString("worktime").equals("")){
                            strinfo+="·"+jsonObject.getString("worktime");
                        }
                        resume_text_intro.setText(strinfo);
                        if(!jsonObject.isNull("userphoto")&&!jsonObject.getString("userphoto").equals("")){
                            // The relative photo path is appended to the picture base URL and
                            // loaded by Glidehelper into the head picture view. An empty path
                            // leaves the current image.
                            Glidehelper.Getcircleimg(getApplicationContext(),dataaplication.getInstance().get_URLPIC()+jsonObject.getString("userphoto"),resume_img_headpic);
                        }
                    } catch (JSONException e) {
                        // If parsing fails, fields set before the failing read keep their new
                        // values and the rest stay unchanged.
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void getFailure() {
                // Only this profile request reports a failure to the user. The other three fail
                // silently.
                ToastUtil.show(getApplicationContext(),"网络连接失败！");
            }
        });

        final String url2 = dataaplication.getInstance().get_URL()+"getResume?token="
                + Util.getsp("token");
        OkhttpHelper.GetStringGet(ResumeActivity.this, url2, new OkhttpHelper.okhttpGetString() {
            @Override
            public void getSucceedString(String str) {
                if(!str.equals("")){
                    try {
                        JSONObject jsonObject=new JSONObject(str);
                        // Position takes precedence. Jobaddress is shown only when position is
                        // missing or empty, and if both are missing the text is left unchanged.
                        if(!jsonObject.isNull("position")&&!jsonObject.getString("position").equals("")){
                            resum_text_qzyx.setText(jsonObject.getString("position"));
                        }else{
                            if(!jsonObject.isNull("jobaddress")){
                                resum_text_qzyx.setText(jsonObject.getString("jobaddress"));
                            }
                        }
                        if(!jsonObject.isNull("explain1")){
                            resum_text_grys.setText(jsonObject.getString("explain1"));
                        }
                        // Any non-empty credential value shows 已上传. Otherwise the view keeps
                        // whatever text it already had.
                        if(!jsonObject.isNull("credential")&&!jsonObject.getString("credential").equals("")){
                            resum_text_xlrz.setText("已上传");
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

        //全部工作经历
        String url3= dataaplication.getInstance().get_URL() +"getWorkhistory?token="
                + Util.getsp("token");
        OkhttpHelper.GetStringGet(ResumeActivity.this, url3, new OkhttpHelper.okhttpGetString() {
            @Override
            public void getSucceedString(String str) {
                // Clearing first makes each onResume replace the entries instead of appending a
                // second copy. The adapter is told even when nothing comes back, so no stale row
                // stays.
                gzjldata.clear();
                if(!str.equals("")) {
                    // A null parse result leaves the list empty after the clear, and the notify
                    // below still empties the shown rows.
                    List<HashMap<String, Object>> listshopin = JsonUtil.json2List(str);
                    if (listshopin != null) {
                        gzjldata.addAll(listshopin);
                    }
                }
                gzjlAdapter.notifyDataSetChanged();
            }
            @Override
            public void getFailure() {
            }
        });

        //获取全部教育经历
        String url4= dataaplication.getInstance().get_URL() +"getSchool?token="
                + Util.getsp("token");
        OkhttpHelper.GetStringGet(ResumeActivity.this, url4, new OkhttpHelper.okhttpGetString() {
            @Override
            public void getSucceedString(String str) {
                // Same clear, refill and notify pattern as the work history callback, applied to
                // jyjldata and its adapter.
                jyjldata.clear();
                if(!str.equals("")) {
                    List<HashMap<String, Object>> listshopin = JsonUtil.json2List(str);
                    if (listshopin != null) {
                        jyjldata.addAll(listshopin);
                    }
                }
                jyjladpter.notifyDataSetChanged();
            }
            @Override
            public void getFailure() {
            }
        });
    }

    /**
     * Nine views share this activity's onClick. The two lists get their own item listeners, which
     * read the shared lists by position.
     */
    private void setonclick(){
        resum_rl_info.setOnClickListener(this);
        resum_rl_fj.setOnClickListener(this);
        resum_rl_qzyx.setOnClickListener(this);
        resum_rl_grys.setOnClickListener(this);
        resum_rl_xlrz.setOnClickListener(this);
        resum_rl_jyjl.setOnClickListener(this);
        resum_rl_gzjl.setOnClickListener(this);
        title_back_img.setOnClickListener(this);
        resum_text_toyl.setOnClickListener(this);

        resume_list_gzjl.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The id, corporation, position and jobcontent entries must be present in the row
                // map, since toString on a missing value throws NullPointerException. Only jobtime
                // is optional and defaults to "".
                Bundle bundle=new Bundle();
                bundle.putString("id",gzjldata.get(position).get("id").toString());
                bundle.putString("corporation",gzjldata.get(position).get("corporation").toString());
                bundle.putString("position",gzjldata.get(position).get("position").toString());
                if(gzjldata.get(position).containsKey("jobtime")){
                    bundle.putString("jobtime",gzjldata.get(position).get("jobtime").toString());
                }else{
                    bundle.putString("jobtime","");
                }

                bundle.putString("jobcontent",gzjldata.get(position).get("jobcontent").toString());
                // Opens the same screen that resum_rl_gzjl opens in onClick, but passes this row's
                // fields.
                IntentUtil.startA(ResumeActivity.this,AddgzActivity.class,bundle);
            }
        });

        resume_list_jyjl.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Bundle bundle=new Bundle();
                // All five keys must be present in the row map for the same reason as in the work
                // history handler.
                bundle.putString("id",jyjldata.get(position).get("id").toString());
                bundle.putString("school",jyjldata.get(position).get("school").toString());
                bundle.putString("specialty",jyjldata.get(position).get("specialty").toString());
                bundle.putString("credential",jyjldata.get(position).get("credential").toString());
                bundle.putString("schooltime",jyjldata.get(position).get("schooltime").toString());
                // Like the work history case, this opens the screen used by resum_rl_jyjl, with
                // the row's fields attached.
                IntentUtil.startA(ResumeActivity.this,AddjyActivity.class,bundle);
            }
        });
    }


    /**
     * Looks up every view. The two adapters are created here over the shared lists, before any
     * request in initdata can fill them.
     */
    private void finid(){
        title_back_img=(ImageView)findViewById(R.id.title_back_img);
        resume_img_resumehelp=(ImageView)findViewById(R.id.resume_img_resumehelp);
        resume_img_headpic=(ImageView)findViewById(R.id.resume_img_headpic);
        resum_text_toyl=(TextView)findViewById(R.id.resum_text_toyl);
        resume_text_num=(TextView) findViewById(R.id.resume_text_num);
        resume_text_bfb=(TextView) findViewById(R.id.resume_text_bfb);
        resume_text_name=(TextView) findViewById(R.id.resume_text_name);
        resume_text_intro=(TextView) findViewById(R.id.resume_text_intro);
        resum_text_fjsc=(TextView) findViewById(R.id.resum_text_fjsc);
        resum_text_qzyx=(TextView) findViewById(R.id.resum_text_qzyx);
        resum_text_grys=(TextView) findViewById(R.id.resum_text_grys);
        resum_text_xlrz=(TextView)findViewById(R.id.resum_text_xlrz);//学历认证

        resum_rl_info=(RelativeLayout)findViewById(R.id.resum_rl_info);
        resum_rl_fj=(RelativeLayout)findViewById(R.id.resum_rl_fj);
        resum_rl_qzyx=(RelativeLayout)findViewById(R.id.resum_rl_qzyx);
        resum_rl_grys=(RelativeLayout)findViewById(R.id.resum_rl_grys);
        resum_rl_xlrz=(RelativeLayout)findViewById(R.id.resum_rl_xlrz);
        resum_rl_jyjl=(RelativeLayout)findViewById(R.id.resum_rl_jyjl);
        resum_rl_gzjl=(RelativeLayout)findViewById(R.id.resum_rl_gzjl);
        //工作经历
        resume_list_gzjl=(MyListview) findViewById(R.id.resume_list_gzjl);
        gzjlAdapter=new GzjlAdapter(this,gzjldata);
        resume_list_gzjl.setAdapter(gzjlAdapter);
        //教育经历
        resume_list_jyjl=(MyListview) findViewById(R.id.resume_list_jyjl);
        jyjladpter=new Jyjladpter(this,jyjldata);
        resume_list_jyjl.setAdapter(jyjladpter);
    }

    @Override
    public void onClick(View v) {
        // Dispatches on the tapped view's id. Ids without a case fall through, so the tap does
        // nothing.
        switch (v.getId()){
            case R.id.title_back_img:
                Util.back();
                break;

            case R.id.resum_rl_info:
                // Opens UserinfoActivity with no extras. The other cases below do the same for
                // their own screens.
                IntentUtil.startA(this,UserinfoActivity.class);
                break;
            case R.id.resum_text_toyl:
                IntentUtil.startA(this,MyResumeActivity.class);
                break;
            case R.id.resum_rl_qzyx://求职意向
                IntentUtil.startA(this,IntentionActivity.class);
                break;
            case R.id.resum_rl_grys://个人优势
                IntentUtil.startA(this,AdvantageActivity.class);
                break;
            case R.id.resum_rl_gzjl://工作经历
                IntentUtil.startA(this,AddgzActivity.class);
                break;
            case R.id.resum_rl_jyjl://教育经历
                IntentUtil.startA(this,AddjyActivity.class);
                break;
            case R.id.resum_rl_xlrz://学历认证
                IntentUtil.startA(this,EducationActivity.class);
                break;
        }
    }
}
