/*
 * Lets the user pick desired job positions from categories supplied by the server, then saves the
 * chosen set to the resume. getjobpid loads the categories and builds one PositionFragment per
 * category. It adds them all to one container and shows the first; tapping a list row hides all of
 * them and shows the matching one. Fragments report picks through getposi, which keeps the select
 * list and redraws the removable labels via setlabs. Tapping a label removes that pick and tells
 * every fragment about it, and the title action joins the picks and posts them with updata.
 */
package com.lt.ltrecruit;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.donkingliang.labels.LabelsView;
import com.lt.ltrecruit.Utils.IntentUtil;
import com.lt.ltrecruit.Utils.JsonUtil;
import com.lt.ltrecruit.Utils.OkhttpHelper;
import com.lt.ltrecruit.Utils.ToastUtil;
import com.lt.ltrecruit.Utils.Util;
import com.lt.ltrecruit.Utils.myprogressdialog;
import com.lt.ltrecruit.ViewAdapter.PositionAdapter;
import com.lt.ltrecruit.fragment.PositionFragment;
import com.lt.ltrecruit.model.Positioninfo;
import com.lt.ltrecruit.model.Search;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.RequestBody;

/**
 * Serves as the Setposi callback for every category fragment, so the whole selection is held here
 * rather than in the fragments.
 */
public class PositionselActivity extends Baseactivity implements PositionFragment.Setposi{
    private ImageView title_back_img;
    private TextView title_text_to;
    private ListView zw_ll;
    private LabelsView wewpw_labels_welfare;
    /**
     * Category rows for the list, index-aligned with positionFragmentList so a row position
     * selects the fragment at the same index.
     */
    private List<Search> listzw = new ArrayList<>();
    private List<PositionFragment> positionFragmentList = new ArrayList<>();
    /**
     * Current picks in the order they were made; this order sets the order of the names and ids
     * that updata sends.
     */
    private List<Positioninfo> select=new ArrayList<>();
    /**
     * Label texts built from select, each keyword with a trailing " ×" that the label click
     * handler strips off again to find its match.
     */
    private List<String> list = new ArrayList<>();
    private PositionAdapter positionAdapter;
    private FragmentManager fragmentManager;
    /**
     * Comma-joined names, ids and deduplicated parent numbers built by updata; zwstr is also
     * handed back to the caller on success.
     */
    private String zwstr="",zwpid="",zwid="";
    private myprogressdialog progressdialog;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_positionsel);
        positionAdapter = new PositionAdapter(listzw,this);
        title_back_img = (ImageView) findViewById(R.id.title_back_img);
        title_text_to = (TextView) findViewById(R.id.title_text_to);
        wewpw_labels_welfare = (LabelsView) findViewById(R.id.wewpw_labels_welfare);
        zw_ll = (ListView) findViewById(R.id.zw_ll);
        zw_ll.setAdapter(positionAdapter);
        fragmentManager = getSupportFragmentManager();
        title_back_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Util.back();
            }
        });
        title_text_to.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Saving is refused until at least one position is picked.
                if (select.size()>0){
                    updata();
                }else{
                    ToastUtil.show(PositionselActivity.this,"请选择期望职位！");
                }
            }
        });
        wewpw_labels_welfare.setOnLabelClickListener(new LabelsView.OnLabelClickListener() {
            @Override
            public void onLabelClick(TextView label, Object data, int position) {
                Positioninfo search = null;
                for (int i=0;i<select.size();i++){
                    if (select.get(i).getKeyWord().equals(label.getText().toString().replace(" ×",""))){
                        search=select.get(i);
                        select.remove(i);
                    }
                }
                // Passes the removed keyword with its number and id to every fragment, not only
                // the one on screen.
                for (int i=0;i<positionFragmentList.size();i++){
                    positionFragmentList.get(i).updata(label.getText().toString().replace(" ×",""),search.getNo(),search.getId());
                }
                // Labels are rebuilt from select rather than dropping one label, which keeps list
                // and the view in step.
                list.clear();
                for (int i=0;i<select.size();i++){
                    list.add(select.get(i).getKeyWord()+" ×");
                }
                wewpw_labels_welfare.setLabels(list);
            }
        });
        zw_ll.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Single-choice highlight: every row is cleared, then the tapped one is checked,
                // and the adapter redraw shows it.
                for (int i=0;i<listzw.size();i++){
                    listzw.get(i).setChecked(false);
                }
                listzw.get(position).setChecked(true);
                if (positionAdapter!=null){
                    positionAdapter.notifyDataSetChanged();
                }
                // Guards taps made before getjobpid has filled the fragment list.
                if (positionFragmentList.size()>0){
                    showFragment(position);
                }
            }
        });

        // Fragments exist only once this request returns, so the list and labels start empty.
        getjobpid();
    }

    public void getjobpid(){
        String url = dataaplication.getInstance().get_URL() + "getPositionByPid";

        OkhttpHelper.GetStringGet(this, url, new OkhttpHelper.okhttpGetString() {
            @Override
            public void getSucceedString(String str) {
                // An empty body, or a null parse result, leaves the screen empty with no message.
                if (!str.equals("")){
                    List<HashMap<String,Object>> jsonlist= JsonUtil.json2List(str);
                    if (jsonlist!=null){
                        for (int i=0;i<jsonlist.size();i++){
                            Search search;
                            // Only the first category starts checked, matching showFragment(0)
                            // below.
                            if (i==0){
                                search = new Search(jsonlist.get(i).get("name").toString(),true,jsonlist.get(i).get("id").toString());
                            }else{
                                search = new Search(jsonlist.get(i).get("name").toString(),false,jsonlist.get(i).get("id").toString());
                            }
                            listzw.add(search);
                            // Each fragment gets its category id and this activity as callback, in
                            // the same order as listzw.
                            positionFragmentList.add(PositionFragment.newInstance(jsonlist.get(i).get("id").toString()).setSetposi(PositionselActivity.this));
                        }
                        // Fragments must be added before showFragment, since show and hide act on
                        // fragments already added; commitAllowingStateLoss lets both commits run
                        // even after the activity state was saved.
                        addFragment();
                        showFragment(0);
                        positionAdapter.notifyDataSetChanged();
                    }
                }
            }

            @Override
            public void getFailure() {
                ToastUtil.show(PositionselActivity.this,"网络连接失败！");
            }
        });
    }

    /**
     * Hides every fragment and shows the one at pos in a single transaction, so exactly one
     * category is visible after the commit.
     */
    public void showFragment(int pos){
        FragmentTransaction ft = fragmentManager.beginTransaction();
        hideFragment(ft);
        ft.show(positionFragmentList.get(pos));
        ft.commitAllowingStateLoss();
    }

    /**
     * All fragments go into R.id.replaceFl at once and stay there; switching categories only
     * toggles visibility.
     */
    public void addFragment(){
        FragmentTransaction ft = fragmentManager.beginTransaction();
        for (int i=0;i<positionFragmentList.size();i++){
            ft.add(R.id.replaceFl,positionFragmentList.get(i));
        }
        ft.commitAllowingStateLoss();
    }

    public void hideFragment(FragmentTransaction ft){
        for (int i=0;i<positionFragmentList.size();i++){
            ft.hide(positionFragmentList.get(i));
        }
    }

    @Override
    public void getposi(Positioninfo search) {
        if (!search.isChecked()){
            for (int i=0;i<select.size();i++){
                if (select.get(i).getKeyWord().equals(search.getKeyWord())){
                    select.remove(i);
                    break;
                }
            }
        }else{
            select.add(search);
        }
        setlabs();
    }


    /**
     * Besides redrawing the labels, pushes the current pick count to every fragment; for example,
     * three picks send setnum(3) to each.
     */
    public void setlabs(){
        list.clear();
        for (int i=0;i<select.size();i++){
            list.add(select.get(i).getKeyWord()+" ×");
        }
        wewpw_labels_welfare.setLabels(list);
        for (int i=0;i<positionFragmentList.size();i++){
            positionFragmentList.get(i).setnum(list.size());
        }
    }


    /**
     * Example: picks A (no 5, id 11) and B (no 5, id 12) give zwstr "A,B" and zwid "11,12", while
     * the map holds key 5 once, so repeated parent numbers collapse before Util.MaptoString builds
     * positionpids.
     */
    private void updata(){
        Map<String,String> map = new HashMap<>();
        for (int i=0;i<select.size();i++){
            if (i==0){
                zwstr=select.get(i).getKeyWord();
                zwid=select.get(i).getId();
            }else{
                zwstr=zwstr+","+select.get(i).getKeyWord();
                zwid=zwid+","+select.get(i).getId();
            }
            // Entries with an empty number add nothing to positionpids.
            if (!select.get(i).getNo().equals("")){
                map.put(select.get(i).getNo(),select.get(i).getNo());
            }
        }
        zwpid = Util.MaptoString((HashMap) map);
        progressdialog=new myprogressdialog(this,"更新中....");
        progressdialog.showd();
        String url = dataaplication.getInstance().get_URL() + "postUpdateResume";
        RequestBody requestBody = new FormBody.Builder()
                .add("token", Util.getsp("token"))
                .add("position", zwstr)
                .add("positionids", zwid)
                .add("positionpids", zwpid)
                .build();
        OkhttpHelper.GetStringPost(this, url, requestBody, new OkhttpHelper.okhttpGetString() {
            @Override
            public void getSucceedString(String str) {
                progressdialog.dismis();
                // Only the literal body "ok" counts as success; the joined names go back to the
                // opening screen with result code 233 before this screen closes.
                if (str.equals("ok")){
                    Bundle bundle = new Bundle();
                    bundle.putString("positions",zwstr);
                    IntentUtil.setResult(PositionselActivity.this,bundle,233);
                    PositionselActivity.this.finish();
                }else{
                    ToastUtil.show(PositionselActivity.this,"求职意向更新失败！");
                }
            }

            @Override
            public void getFailure() {
                // A network failure only closes the dialog, and the selection stays so the user
                // can send again.
                progressdialog.dismis();
            }
        });
    }
}
