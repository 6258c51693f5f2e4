/*
 * Lets a job seeker edit a job intention: desired work location, industry, position, monthly
 * salary range and job-hunting status. On create it fetches the saved resume and fills the five
 * text fields. Only after that does it load the industry list, so the saved industry can be
 * pre-checked. Each row opens its own chooser: an address picker, an industry popup, a position
 * screen returned through request code 233, a two-wheel salary picker or a fixed status popup. The
 * title button posts location, industry, salary and status to the server, and the back key asks
 * for confirmation before discarding edits.
 */
package com.lt.ltrecruit;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.addapp.pickers.entity.City;
import cn.addapp.pickers.entity.County;
import cn.addapp.pickers.entity.Province;
import cn.addapp.pickers.listeners.OnMoreItemPickListener;
import cn.addapp.pickers.picker.LinkagePicker;

import com.lt.ltrecruit.Utils.AddressPickTask;
import com.lt.ltrecruit.Utils.IntentUtil;
import com.lt.ltrecruit.Utils.JsonUtil;
import com.lt.ltrecruit.Utils.OkhttpHelper;
import com.lt.ltrecruit.Utils.ToastUtil;
import com.lt.ltrecruit.Utils.Util;
import com.lt.ltrecruit.Utils.myprogressdialog;
import com.lt.ltrecruit.ViewAdapter.listselectAdapter;
import com.lt.ltrecruit.model.Search;
import com.lt.ltrecruit.view.MaxListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.FormBody;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The intention_edit_* TextViews hold the current values. The save request reads them as it finds
 * them, so whatever text a chooser wrote there is what gets sent.
 */
public class IntentionActivity extends Baseactivity implements View.OnClickListener {
    private ImageView title_back_img;
    private TextView title_text_to;
    private TextView intention_edit_site;
    private TextView intention_edit_hy;
    private TextView intention_edit_zw;
    private TextView intention_edit_xz;
    private TextView intention_edit_qz;
    private LinearLayout intention_ll_qz;
    private LinearLayout intention_ll_xz;
    private LinearLayout intention_ll_zw;
    private LinearLayout intention_ll_hy;
    private LinearLayout intention_ll_site;
    private myprogressdialog progressdialog;
    private TextView title;
    private View hyview;
    private PopupWindow hywindow;
    /**
     * Industry options from the server. Each Search holds a display name, a checked flag and a
     * keyword set to that same name. The list is shared with hyadapter, so a checked item stays
     * checked across popup openings.
     */
    private ArrayList<Search> hylist = new ArrayList<>();
    private listselectAdapter hyadapter;

    private View statuview;
    private PopupWindow statuwindow;
    /**
     * Four fixed status options built in initstatudata.
     */
    private ArrayList<Search> statulist = new ArrayList<>();
    private listselectAdapter statudapter;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_intention);
        findid();
        setonclick();
        // Both adapters must exist before initstatudata and initdata run, because each of those
        // ends by calling notifyDataSetChanged on its adapter.
        hyadapter = new listselectAdapter(this,hylist,true);
        statudapter = new listselectAdapter(this,statulist,false);
        initstatudata();
        // A "type" extra equal to "first" marks this screen as step two of two in the title. The
        // same check in updata decides where to go after a successful save.
        if (getIntent().getExtras() != null &&getIntent().getExtras().containsKey("type")){
            if(getIntent().getExtras().getString("type").equals("first")){
                title.setText("管理求职意向2/2");
            }
        }
        initdata();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void initstatudata(){
        Search search = new Search("正在找工作-随时到岗", false,"正在找工作-随时到岗");
        statulist.add(search);
        search = new Search("在职-正考虑换工作", false,"在职-正考虑换工作");
        statulist.add(search);
        search = new Search("在职-有更好的机会也可以考虑", false,"在职-有更好的机会也可以考虑");
        statulist.add(search);
        search = new Search("在职-暂无跳槽打算", false,"在职-暂无跳槽打算");
        statulist.add(search);
        statudapter.notifyDataSetChanged();
    }
    private void setonclick(){
        title_back_img.setOnClickListener(this);
        title_text_to.setOnClickListener(this);
        intention_ll_qz.setOnClickListener(this);
        intention_ll_xz.setOnClickListener(this);
        intention_ll_zw.setOnClickListener(this);
        intention_ll_hy.setOnClickListener(this);
        intention_ll_site.setOnClickListener(this);
    }
    private void findid(){
        title_back_img = (ImageView) findViewById(R.id.title_back_img);
        title_text_to = (TextView) findViewById(R.id.title_text_to);
        intention_edit_site = (TextView) findViewById(R.id.intention_edit_site);
        intention_edit_hy = (TextView) findViewById(R.id.intention_edit_hy);
        intention_edit_zw = (TextView) findViewById(R.id.intention_edit_zw);
        intention_edit_xz = (TextView) findViewById(R.id.intention_edit_xz);
        intention_edit_qz = (TextView) findViewById(R.id.intention_edit_qz);
        intention_ll_qz = (LinearLayout)findViewById(R.id.intention_ll_qz);
        intention_ll_xz = (LinearLayout)findViewById(R.id.intention_ll_xz);
        intention_ll_zw = (LinearLayout)findViewById(R.id.intention_ll_zw);
        intention_ll_hy = (LinearLayout)findViewById(R.id.intention_ll_hy);
        intention_ll_site = (LinearLayout)findViewById(R.id.intention_ll_site);
        title = (TextView)findViewById(R.id.title);
    }

    public void initdata(){
        // Fetches the saved resume using the stored token. An empty response body leaves every
        // field as laid out.
        String url = dataaplication.getInstance().get_URL() +"getResume?token="+Util.getsp("token");
        OkhttpHelper.GetStringGet(this, url, new OkhttpHelper.okhttpGetString() {
            @Override
            public void getSucceedString(String str) {
                if(!str.equals("")){
                    try {
                        JSONObject json = new JSONObject(str);
                        // isNull is true both for an absent key and for a JSON null, so either
                        // case leaves that row unchanged instead of showing the text "null".
                        if(!json.isNull("jobstatus")){
                            intention_edit_qz.setText(json.getString("jobstatus"));
                        }
                        if(!json.isNull("wage")){
                            intention_edit_xz.setText(json.getString("wage"));
                        }
                        if(!json.isNull("position")){
                            intention_edit_zw.setText(json.getString("position"));
                        }
                        if(!json.isNull("trade")) {
                            intention_edit_hy.setText(json.getString("trade"));
                        }
                        if(!json.isNull("jobaddress")){
                            intention_edit_site.setText(json.getString("jobaddress"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // Runs after the fields are filled so that getinitdatahy can compare each industry
                // name with intention_edit_hy and check the saved one. On network failure this
                // line is never reached, and the industry list stays empty.
                getinitdatahy();
            }
            @Override
            public void getFailure() {
                ToastUtil.show(IntentionActivity.this,"网络连接失败！");
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Dispatches every clickable row plus the two title views to their chooser or action.
        switch (v.getId()){
            case R.id.title_back_img:
                Util.back();
                break;
            case R.id.title_text_to:
                updata();
                break;
            case R.id.intention_ll_site:
                setsite();
                break;
            case R.id.intention_ll_hy:
                showhypw();
                break;
            case R.id.intention_ll_zw:
                // Request code 233 must match the case handled in onActivityResult.
                IntentUtil.startAForResult(IntentionActivity.this, PositionselActivity.class,233);
                break;
            case R.id.intention_ll_xz:
                showxz();
                break;
            case R.id.intention_ll_qz:
                showstatupw();
                break;
        }
    }
    private void updata(){
        // Location is the only required value; the other rows may be sent as empty strings.
        if(intention_edit_site.getText().toString().equals("")){
            ToastUtil.show(this,"请选择期望工作地");
        }
        else {
            progressdialog = new myprogressdialog(IntentionActivity.this, "更新中....");
            progressdialog.showd();
            String url = dataaplication.getInstance().get_URL() + "postUpdateResume";
            // The form carries the token plus four values copied from the row TextViews exactly as
            // displayed, e.g. wage as "3000-5000元".
            RequestBody    requestBody = new FormBody.Builder()
                    .add("token", Util.getsp("token"))
                    .add("jobaddress", intention_edit_site.getText().toString())
                    .add("trade",intention_edit_hy.getText().toString())
                    .add("wage",intention_edit_xz.getText().toString())
                    .add("jobstatus",intention_edit_qz.getText().toString())
                    .build();
            OkhttpHelper.GetStringPost(this, url, requestBody, new OkhttpHelper.okhttpGetString() {
                @Override
                public void getSucceedString(String str) {
                    progressdialog.dismis();
                    // Success means the body is exactly "ok". Any other text, including an empty
                    // body, shows the failure toast and keeps the screen open.
                    if (str.equals("ok")) {
                        // In the first-time flow a save leads on to MainActivity; otherwise the
                        // screen simply closes and returns to its caller.
                        if(getIntent().getExtras() != null &&getIntent().getExtras().containsKey("type")
                                && getIntent().getExtras().getString("type").equals("first")){
                            ToastUtil.show(IntentionActivity.this, "求职意向保存成功！");
                            IntentUtil.startA(IntentionActivity.this, MainActivity.class);
                            IntentionActivity.this.finish();
                        }
                        else {
                            ToastUtil.show(IntentionActivity.this, "求职意向更新成功！");
                            IntentionActivity.this.finish();
                        }
                    }
                    else {
                        ToastUtil.show(IntentionActivity.this,"求职意向更新失败！");
                    }
                }
                @Override
                public void getFailure() {
                    // A network failure only closes the progress dialog, with no message, so the
                    // user can tap save again.
                    progressdialog.dismis();
                }
            });
        }
    }
    public void setsite(){
        final AddressPickTask task = new AddressPickTask(this);
        task.setHideProvince(false);
        task.setHideCounty(false);
        task.setCallback(new AddressPickTask.Callback() {
            @Override
            public void onAddressInitFailed() {
            }
            @Override
            public void onAddressPicked(Province province, City city, County county) {
                // How the picked levels are formatted: "其他" for both province and city keeps only
                // the county name. A province equal to its city gives "city-county". Anything else
                // joins all three levels with "-".
                if (province.getAreaName().equals("其他")&&city.getAreaName().equals("其他")){
                    intention_edit_site.setText(county.getAreaName());
                }
                else {
                    if(province.getAreaName().equals(city.getAreaName())){
                        intention_edit_site.setText(city.getAreaName()+ "-" + county.getAreaName());
                    }
                    else {
                        intention_edit_site.setText(province.getAreaName()+ "-" + city.getAreaName() + "-" + county.getAreaName());
                    }
                }
            }
        });
        // Reverses the formatting above to preselect the picker. Two parts repeat the first as
        // province, e.g. "A-B" runs execute(A, A, B). Three parts map directly. Any other count,
        // such as the single name from the "其他" case, or an empty field falls back to a fixed
        // default province, city and county.
        if(!intention_edit_site.getText().toString().equals("")){
            String strsite[] =intention_edit_site.getText().toString().split("-");
            if (strsite.length == 2){
                task.execute(strsite[0],strsite[0],strsite[1]);
            }
            else if (strsite.length == 3){
                task.execute(strsite[0], strsite[1], strsite[2]);
            }
            else {
                task.execute("四川省", "成都市", "金牛区");
            }
        }
        else {
            task.execute("四川省", "成都市", "金牛区");
        }
    }

    //获取行业
    public void getinitdatahy(){
        String url = dataaplication.getInstance().get_URL() +"getTrade";
        OkhttpHelper.GetStringGet(this, url, new OkhttpHelper.okhttpGetString() {
            @Override
            public void getSucceedString(String str) {
                // Each server item becomes a Search whose checked flag is true only when its name
                // equals the current industry text. Items are appended to hylist without clearing
                // it first.
                if(!str.equals("")){
                    List<HashMap<String,Object>> jsonlist = JsonUtil.json2List(str);
                    if(jsonlist != null) {
                        for(int i = 0;i<jsonlist.size();i++){
                            Search search;
                            if(jsonlist.get(i).get("name").toString().equals(intention_edit_hy.getText().toString())){
                                search = new Search(jsonlist.get(i).get("name").toString(), true,jsonlist.get(i).get("name").toString());
                            }
                            else {
                                search = new Search(jsonlist.get(i).get("name").toString(), false,jsonlist.get(i).get("name").toString());
                            }
                            hylist.add(search);
                        }
                    }
                    // Notifies even when parsing yields null, so an open list always reflects
                    // hylist.
                    hyadapter.notifyDataSetChanged();
                }
            }

            @Override
            public void getFailure() {
                ToastUtil.show(IntentionActivity.this,"网络连接失败！");
            }
        });
    }

    //选择行业
    private void showhypw(){
        // A new view and PopupWindow are built on every open, but hyadapter and hylist are reused,
        // so selection state carries over between openings.
        hyview = View.inflate(this, R.layout.listselect, null);
        hywindow = new PopupWindow(hyview, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        hywindow.setTouchable(true);
        // The background drawable, together with focusable and outside-touchable, lets a tap
        // outside the popup close it.
        hywindow.setBackgroundDrawable(new ColorDrawable(0x00000001));
        hywindow.setFocusable(true);
        hywindow.setTouchable(true);
        hywindow.setOutsideTouchable(true);
        hywindow.setAnimationStyle(R.style.MyPW_anim_style_BtoT);
        ((TextView) hyview.findViewById(R.id.title_text)).setText("选择期望行业");
        MaxListView listView = (MaxListView) hyview.findViewById(R.id.list);
        listView.setListViewHeight(900);
        listView.setAdapter(hyadapter);
        hywindow.showAtLocation(hyview, Gravity.BOTTOM, 0, 0);
        // Dims the activity behind the popup. The dismiss listener restores full alpha on every
        // close path, whether through an item pick or an outside tap.
        backgroundAlpha(0.6f);
        hywindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                backgroundAlpha(1f);
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Single selection: first clears every flag, then checks the tapped row, so the
                // list shows exactly one mark, matching the text written back.
                for (int i = 0; i < hylist.size(); i++) {
                    hylist.get(i).setChecked(false);
                }
                hylist.get(position).setChecked(true);
                if (hyadapter != null) {
                    hyadapter.notifyDataSetChanged();
                }
                intention_edit_hy.setText(hylist.get(position).getKeyWord());
                hywindow.dismiss();
            }
        });
    }

    //选择求职状态
    private void showstatupw(){
        statuview = View.inflate(this, R.layout.listselect, null);
        statuwindow = new PopupWindow(statuview, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        statuwindow.setTouchable(true);
        statuwindow.setBackgroundDrawable(new ColorDrawable(0x00000001));
        statuwindow.setFocusable(true);
        statuwindow.setTouchable(true);
        statuwindow.setOutsideTouchable(true);
        statuwindow.setAnimationStyle(R.style.MyPW_anim_style_BtoT);
        ((TextView) statuview.findViewById(R.id.title_text)).setText("选择求职状态");
        ListView listView = (ListView) statuview.findViewById(R.id.list);
        listView.setAdapter(statudapter);
        statuwindow.showAtLocation(statuview, Gravity.BOTTOM, 0, 0);
        backgroundAlpha(0.6f);
        statuwindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                backgroundAlpha(1f);
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Only the row text changes here; statulist's checked flags stay as built in
                // initstatudata.
                intention_edit_qz.setText(statulist.get(position).getKeyWord());
                statuwindow.dismiss();
            }
        });
    }

    //设置期望薪资
    private void showxz(){
        LinkagePicker.DataProvider provider = new LinkagePicker.DataProvider() {
            @Override
            public boolean isOnlyTwo() {
                return true;
            }
            @Override
            public List<String> provideFirstData() {
                ArrayList<String> firstList = new ArrayList<>();
                // The first wheel runs from 1000 to 50000 in steps of 1000; index k holds
                // (k+1)*1000.
                for (int i = 1; i < 51;i++){
                    int a= i*1000;
                    firstList.add(""+a);
                }
                return firstList;
            }
            @Override
            public List<String> provideSecondData(int firstIndex) {
                ArrayList<String> secondList = new ArrayList<>();
                // The second wheel starts at the value picked on the first wheel, so the maximum
                // can never be below the minimum. For example, firstIndex 2 (3000) gives 3000,
                // 4000, … 50000, which is 48 entries.
                for (int i = (firstIndex+1); i < 51;i++){
                    int b = i*1000;
                    secondList.add(""+b);
                }
                return secondList;
            }
            @Override
            public List<String> provideThirdData(int firstIndex, int secondIndex) {
                return null;
            }
        };
        LinkagePicker picker = new LinkagePicker(this, provider);
        picker.setCanLoop(false);
        picker.setTitleText("期望工资(元/月)");
        // An existing "min-max元" value preselects both wheels. Text without a "-" leaves the
        // picker at its default position.
        if (!intention_edit_xz.getText().toString().equals("")) {
            // "3000-5000元" splits into "3000" and "5000元"; the second wheel holds "5000" without "元".
            String strxz[] = intention_edit_xz.getText().toString().split("-");
            if (strxz.length > 1) {
                picker.setSelectedItem(strxz[0], strxz[1].replace("元", ""));
            }
        }
        picker.setSelectedTextColor(Color.parseColor("#333333"));
        picker.setOnMoreItemPickListener(new OnMoreItemPickListener<String>() {
            @Override
            public void onItemPicked(String first, String second, String third) {
                // Writes the value back in the same "min-max元" form that the split above parses,
                // so reopening the picker restores this choice.
                intention_edit_xz.setText(first + "-" + second+"元");
            }
        });
        picker.show();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean flag;
        // Only the initial back-key event opens the dialog. Returning true consumes it, so the
        // activity stays open until "放弃" is tapped; "继续编辑" just closes the dialog.
        if(keyCode == KeyEvent.KEYCODE_BACK&& event.getRepeatCount()==0){
            new AlertDialog.Builder(this).setTitle("").setMessage("是否放弃编辑！")
                    .setPositiveButton("放弃",
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            IntentionActivity.this.finish();
                                        }
                                    })
                    .setNegativeButton("继续编辑", null).show();
            flag = true;
        }else {
            flag = super.onKeyDown(keyCode, event);
        }
        return flag;
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels an update dialog that is still showing, so it does not outlive the activity if
        // the screen is destroyed mid-request.
        if (progressdialog != null && progressdialog.isshowing())
            progressdialog.cancel();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode){
            case 233:
                // If data is null, for example when the position screen closes without setting a
                // result, the position field keeps its previous text.
                if(data !=null){
                    intention_edit_zw.setText(data.getExtras().getString("positions"));
                }
                break;
        }
    }
}
