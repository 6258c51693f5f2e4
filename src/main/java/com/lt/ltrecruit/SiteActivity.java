/*
 * Lets the user choose a target city and a location preference, then saves both to preferences and
 * closes. Cities come from the bundled city.json asset and are shown in an indexable list. A
 * header row in that list holds a fixed grid of popular cities and the current located city. The
 * location is requested only after both location permissions are granted. A located fix is stored
 * in the shared dataaplication instance, which caninit and the header read from. The save button
 * writes the chosen city under "zwcity" and the radio choice under "mylocation", and initview
 * reads both back on the next visit.
 */
package com.lt.ltrecruit;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import cn.addapp.pickers.entity.Province;
import cn.addapp.pickers.util.ConvertUtils;

import com.alibaba.fastjson.JSON;
import com.baidu.location.BDLocation;
import com.lt.ltrecruit.Utils.Baidulocation;
import com.lt.ltrecruit.Utils.IntentUtil;
import com.lt.ltrecruit.Utils.QGridView;
import com.lt.ltrecruit.Utils.ToastUtil;
import com.lt.ltrecruit.Utils.Util;
import com.lt.ltrecruit.ViewAdapter.CYBChangeCityGridViewAdapter;
import com.lt.ltrecruit.ViewAdapter.ContactAdapter;
import com.lt.ltrecruit.model.Addressinfo;
import com.lt.ltrecruit.model.UserEntity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.yokeyword.indexablerv.IndexableAdapter;
import me.yokeyword.indexablerv.IndexableHeaderAdapter;
import me.yokeyword.indexablerv.IndexableLayout;

public class SiteActivity extends AppCompatActivity {
    private LinearLayout ll_show;
    private ContactAdapter mAdapter;
    private IndexableLayout indexableLayout;
    private BannerHeaderAdapter mBannerHeaderAdapter;
    private TextView dqsite,zwtext,my_homesite;
    private Baidulocation baidulocation;
    private ImageView title_back_img;
    private ImageView resite_img,setmysite_img;
    private RadioButton privacy_rb1,privacy_rb2;
    private TextView infol_text_bc;
    private ArrayList<String> list;
    /**
     * Fixed set of cities for the header grid; onBindContentViewHolder copies it into list each
     * time the header is bound.
     */
    private String[] city={"北京","长沙","成都","重庆","广州","杭州","合肥","南京","上海","深圳","天津","武汉","西安"};
    private CYBChangeCityGridViewAdapter cybChangeCityGridViewAdapter;
    /**
     * Becomes true only after permissions are confirmed and getlocation has created baidulocation,
     * so the refresh icon never calls restart on a null locator.
     */
    private boolean isfresh=false;
    /**
     * Tracks which radio is checked: true for privacy_rb2, false for privacy_rb1; persisted as
     * "mylocation" on save.
     */
    private boolean ismy=false;
    /**
     * Full city name that the save button writes to "zwcity"; filled from the stored value in
     * initview or by any of the three selection paths.
     */
    private String saveaddress="";
    /**
     * Request code passed to requestPermissions and matched in onRequestPermissionsResult.
     */
    private final int REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS = 124;
    private Handler handler=new Handler();//等待定位城市的轮询，onDestroy 时移除

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_siite);
        // initview must run first because every later step uses the views it binds; setonclick
        // comes last since it registers a listener on mAdapter, which initAdapter creates.
        initview();
        checkPermissions();
        initAdapter();
        setonclick();
    }

    private void setonclick() {
        title_back_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Util.back();
            }
        });
        // The two radios uncheck each other by hand, so one stays checked and ismy always follows
        // the last one checked.
        privacy_rb1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked){
                    privacy_rb2.setChecked(false);
                    ismy=false;
                }
            }
        });
        privacy_rb2.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked){
                    privacy_rb1.setChecked(false);
                    ismy=true;
                }
            }
        });
        // Tapping the row shows or hides the whole city list; every selection path below hides it
        // again.
        ll_show.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(indexableLayout.getVisibility()==View.GONE){
                    indexableLayout.setVisibility(View.VISIBLE);
                }else{
                    indexableLayout.setVisibility(View.GONE);
                }

            }
        });
        mAdapter.setOnItemContentClickListener(new IndexableAdapter.OnItemContentClickListener<UserEntity>() {
            @Override
            public void onItemClick(View v, int originalPosition, int currentPosition, UserEntity entity) {
                // A non-negative original position is a city from initDatas; the label gets the
                // short name while the full name with its suffix is kept for saving.
                if (originalPosition >= 0) {
                    zwtext.setText(entity.getNick());
                    saveaddress=entity.getFullName();
                    indexableLayout.setVisibility(View.GONE);
                } else {
                    ToastUtil.show(SiteActivity.this, "选中Header/Footer:" + entity.getNick() + "  当前位置:" + currentPosition);
                }
            }
        });
        resite_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The icon spins on every tap, but the locator only restarts once isfresh is set,
                // so before permissions are granted the tap does nothing else.
                Animation operatingAnim = AnimationUtils.loadAnimation(SiteActivity.this, R.anim.version_image_rotate);
                LinearInterpolator lin = new LinearInterpolator();
                operatingAnim.setInterpolator(lin);
                if (operatingAnim != null) {
                    resite_img.startAnimation(operatingAnim);
                }
                if(isfresh){
                    dqsite.setText("重新定位中...");
                    baidulocation.restart();
                }

            }
        });
        setmysite_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Request code 1 is handled in onActivityResult, which only updates the home
                // address label.
                IntentUtil.startAForResult(SiteActivity.this,ChooseAddress.class,1);
            }
        });
        infol_text_bc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both values are persisted together, and the screen then closes; initview reads
                // them back the next time the screen opens.
                Util.setsp("zwcity", saveaddress);
                Util.setspb("mylocation", ismy);
                SiteActivity.this.finish();
            }
        });
    }

    /**
     * Binds views and restores state from preferences: the home address label, the radio choice,
     * and the city label with the 市 and 地区 suffixes stripped. With no stored city it falls back to
     * polling for the located city.
     */
    private void initview() {
        title_back_img=(ImageView)findViewById(R.id.title_back_img);
        privacy_rb2=(RadioButton)findViewById(R.id.privacy_rb2);
        privacy_rb1=(RadioButton)findViewById(R.id.privacy_rb1);
        ll_show=(LinearLayout)findViewById(R.id.ll_show);
        indexableLayout = (IndexableLayout) findViewById(R.id.indexableLayout);
        indexableLayout.setLayoutManager(new LinearLayoutManager(this));
        dqsite=(TextView)findViewById(R.id.dqsite);
        zwtext=(TextView)findViewById(R.id.zwtext);
        resite_img=(ImageView)findViewById(R.id.resite_img);
        setmysite_img=(ImageView)findViewById(R.id.setmysite_img);
        my_homesite=(TextView)findViewById(R.id.my_homesite);
        infol_text_bc=(TextView)findViewById(R.id.infol_text_bc);
        if(!Util.getsp("homeaddress").equals("")) {
            // The stored home address is JSON of an Addressinfo; only its A field is shown here.
            Addressinfo addressinfo = JSON.parseObject(Util.getsp("homeaddress"), Addressinfo.class);
            my_homesite.setText(addressinfo.getA());
        }
        // The stored flag decides the initial radio; checking one fires its listener, which also
        // unchecks the other.
        if(Util.getspb("mylocation")){
            privacy_rb2.setChecked(true);
            ismy=true;
        }else{
            privacy_rb1.setChecked(true);
            ismy=false;
        }
        if(!Util.getsp("zwcity").equals("")){
            saveaddress=Util.getsp("zwcity");
            zwtext.setText(Util.getsp("zwcity").replace("市","").replace("地区",""));
        }else{
            caninit();
        }
    }
    public void caninit(){
        // Polls every 100 ms on the main thread until the shared location has a city, with no
        // limit on retries, until the screen is destroyed. It only runs when no city was saved, so
        // the label stays empty until a location with a city arrives.
        if(dataaplication.getInstance().getBdLocation()==null||dataaplication.getInstance().getBdLocation().getCity()==null){
            Runnable runnable=new Runnable() {
                public void run() {
                    caninit();
                }
            };
            handler.postDelayed(runnable, 100);//0.1秒之后执行此runnable
        }else{
            zwtext.setText(dataaplication.getInstance().getBdLocation().getCity().replace("市","").replace("地区",""));
        }

    }
    /**
     * The header adapter gets a list with a single item so that exactly one header row, the city
     * grid, is rendered under the " #" index.
     */
    public void initAdapter() {
        mAdapter = new ContactAdapter(this);
        indexableLayout.setAdapter(mAdapter);
        indexableLayout.setOverlayStyle_Center();
        mAdapter.setDatas(initDatas());
        indexableLayout.setCompareMode(0);//设置排序模式
        List<String> bannerList = new ArrayList<>();
        bannerList.add("");
        mBannerHeaderAdapter = new BannerHeaderAdapter(" #", null, bannerList);
        indexableLayout.addHeaderAdapter(mBannerHeaderAdapter);
    }

    /**
     * Parses city.json into provinces and flattens every city into a UserEntity of short and full
     * name, e.g. "长沙市" gives short "长沙" and full "长沙市". Any read or parse failure is caught and
     * printed, leaving an empty list.
     */
    private List<UserEntity> initDatas() {
        List<UserEntity> list = new ArrayList<>();
        ArrayList<Province> data = new ArrayList<>();
        try {
            String json = ConvertUtils.toString(getAssets().open("city.json"));
            data.addAll(JSON.parseArray(json,Province.class));
        } catch (Exception e) {
            e.printStackTrace();
        }
        for (int i = 0; i < data.size(); i++) {
            for(int j=0;j<data.get(i).getCities().size();j++){
                String shortName=data.get(i).getCities().get(j).getAreaName().replace("市","").replace("地区","");
                String fullName=data.get(i).getCities().get(j).getAreaName();
                // These two grouping entries are skipped so they never appear as selectable
                // cities.
                if(shortName.equals("省直辖县级行政区划")||shortName.equals("自治区直辖县级行政区划")){
                }else{
                    UserEntity cityEntity = new UserEntity(shortName,fullName);
                    list.add(cityEntity);
                }
            }
        }
        return list;
    }
    /**
     * Starts a Baidulocation request. A fix with a city is stored app-wide, which ends the caninit
     * polling and lets the header show the city, and its address fills the current location label.
     * The first fix also becomes the home address when none is stored. A fix without a city goes
     * back through checkPermissions, which either asks again or starts a new locator.
     */
    public void getlocation() {
        baidulocation=new Baidulocation(this);
        baidulocation.getLocation(new Baidulocation.Bdlocation() {
            @Override
            public void getbdLocation(final BDLocation bdLocation) {
                if (bdLocation != null && bdLocation.getCity() != null) {
                    dataaplication.getInstance().setBD(bdLocation);
                    dqsite.setText(bdLocation.getAddress().address);
                    // The home address is seeded only once; later fixes leave an existing stored
                    // address untouched.
                    if(Util.getsp("homeaddress").equals("")) {
                        Addressinfo addressinfo = new Addressinfo();
                        addressinfo.setLat(bdLocation.getLatitude());
                        addressinfo.setLon(bdLocation.getLongitude());
                        addressinfo.setA(bdLocation.getAddress().address);
                        Util.setsp("homeaddress", JSON.toJSON(addressinfo).toString());
                        my_homesite.setText(bdLocation.getAddress().address);
                    }
                } else {
                    checkPermissions();
                }
            }
        });
    }
    /**
     * Collects the location permissions not yet granted. With none missing, locating starts at
     * once; otherwise the request is sent and the flow resumes in onRequestPermissionsResult.
     */
    public void checkPermissions() {
        final List<String> permissionsList = new ArrayList<String>();
        addPermission(permissionsList, Manifest.permission.ACCESS_COARSE_LOCATION);
        addPermission(permissionsList, Manifest.permission.ACCESS_FINE_LOCATION);
        if (permissionsList.size() > 0) {
            ActivityCompat.requestPermissions(this,
                    permissionsList.toArray(new String[permissionsList.size()]),
                    REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS);
        } else {
            isfresh=true;
            getlocation();
        }
    }

    /**
     * Adds the permission to the list only when it is not currently granted; the list is filled in
     * place.
     */
    public boolean addPermission(List<String> permissionsList, String permission) {
        if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
            permissionsList.add(permission);
        }
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS: {
                // Both location permissions start as granted, so one that was already held and
                // left out of the request still counts. Only the permissions in the response
                // overwrite these defaults. An interrupted request answers with empty arrays and
                // grants nothing.
                Map<String, Integer> perms = new HashMap<String, Integer>();
                perms.put(android.Manifest.permission.ACCESS_COARSE_LOCATION, PackageManager.PERMISSION_GRANTED);
                perms.put(android.Manifest.permission.ACCESS_FINE_LOCATION, PackageManager.PERMISSION_GRANTED);
                for (int i = 0; i < permissions.length; i++)
                    perms.put(permissions[i], grantResults[i]);
                // The length check rejects an interrupted request, whose empty arrays would
                // otherwise leave both defaults at granted.
                if (grantResults.length > 0 && perms.get(android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                        && perms.get(android.Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                    // Once both permissions are granted, locating starts and the refresh icon is
                    // enabled.
                    getlocation();
                    isfresh=true;
                } else {
                    // On denial no location is requested, so the header's located city stays empty
                    // and caninit keeps polling.
                    ToastUtil.show(this,"为了不影响您使用本APP的功能，请打开位置权限");
                }
            }
            break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops any pending caninit runnable so it cannot touch views after destruction, and stops
        // the locator only if getlocation created one.
        handler.removeCallbacksAndMessages(null);
        if(baidulocation!=null){
            baidulocation.stoploction();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode){
            case 1:
                // Only a non-empty address extra updates the label; a cancelled pick with no data
                // is ignored.
                if(data!=null&&!TextUtils.isEmpty(data.getExtras().getString("address"))){
                    my_homesite.setText(data.getExtras().getString("address"));
                }
                break;
        }
    }

    /**
     * Header row that shows the fixed city grid and the located city; picking either one sets the
     * label and saveaddress and hides the list, the same way the list items do.
     */
    class BannerHeaderAdapter extends IndexableHeaderAdapter<String> {
        private static final int TYPE = 1;

        public BannerHeaderAdapter(String index, String indexTitle, List<String> datas) {
            super(index, indexTitle, datas);
        }
        @Override
        public int getItemViewType() {
            return TYPE;
        }
        @Override
        public RecyclerView.ViewHolder onCreateContentViewHolder(ViewGroup parent) {
            View view = LayoutInflater.from(SiteActivity.this).inflate(R.layout.item_city_header, parent, false);
            return new VH(view);
        }
        @Override
        public void onBindContentViewHolder(RecyclerView.ViewHolder vh, String entity) {
            final VH holder = (VH) vh;
            // Rebuilt on every bind into the activity field; the grid click listener reads from
            // this field by position.
            list = new ArrayList<String>();
            for(int i=0;i<city.length;i++){
                list.add(city[i]);
            }
            cybChangeCityGridViewAdapter = new CYBChangeCityGridViewAdapter(SiteActivity.this, list);
            holder.head_home_change_city_gridview.setAdapter(cybChangeCityGridViewAdapter);
            holder.head_home_change_city_gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    zwtext.setText(list.get(position));
                    // Grid names lack the suffix, so 市 is appended to match the full-name form
                    // stored by the list, e.g. "杭州" is saved as "杭州市".
                    saveaddress=list.get(position)+"市";
                    indexableLayout.setVisibility(View.GONE);
                }
            });
            // The located city is filled in only if a fix already exists when the header is bound.
            if(dataaplication.getInstance().getBdLocation()!=null) {
                holder.item_header_city_dw.setText(dataaplication.getInstance().getBdLocation().getCity().replace("市", "").replace("地区", ""));
            }
            holder.item_header_city_dw.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // An empty label means no fix was available at bind time, so the user is asked
                    // to enable location instead.
                    if(!holder.item_header_city_dw.getText().toString().equals("")) {
                        zwtext.setText(holder.item_header_city_dw.getText().toString());
                        // The label shows the stripped name, while the full city from the shared
                        // location is what gets saved.
                        saveaddress=dataaplication.getInstance().getBdLocation().getCity();
                        indexableLayout.setVisibility(View.GONE);
                    }else{
                        ToastUtil.show(SiteActivity.this,"未获得定位信息，请查看是否开启了位置权限");
                    }
                }
            });
        }
        private class VH extends RecyclerView.ViewHolder {
            GridView head_home_change_city_gridview;
            TextView item_header_city_dw;
            public VH(View itemView) {
                super(itemView);
                // The view is looked up as a QGridView and held through its GridView type.
                head_home_change_city_gridview = (QGridView)itemView.findViewById(R.id.item_header_city_gridview);
                item_header_city_dw=(TextView)itemView.findViewById(R.id.item_header_city_dw);
            }
        }

    }
}
