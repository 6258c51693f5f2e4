/*
 * Shows and edits the user's profile. initdata loads it from the getuser endpoint into the form.
 * Each row opens a picker that writes its choice back into a text view. The save button checks
 * name and email, then posts the whole form to updateuser. The avatar takes its own path: a bottom
 * popup chooses camera or gallery, missing runtime permissions are requested, and the image is
 * cropped into one shared file under external Pictures, compressed and uploaded, and the returned
 * server path is saved with a second updateuser call. The work-time and birthday pickers keep
 * state fields beside the visible text, so the values sent can differ from what is shown.
 */
package com.lt.ltrecruit;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.addapp.pickers.entity.City;
import cn.addapp.pickers.entity.County;
import cn.addapp.pickers.entity.Province;
import cn.addapp.pickers.listeners.OnItemPickListener;
import cn.addapp.pickers.listeners.OnMoreItemPickListener;
import cn.addapp.pickers.picker.DatePicker;
import cn.addapp.pickers.picker.LinkagePicker;
import cn.addapp.pickers.picker.SinglePicker;

import com.lt.ltrecruit.Utils.AddressPickTask;
import com.lt.ltrecruit.Utils.FileUtils;
import com.lt.ltrecruit.Utils.Glidehelper;
import com.lt.ltrecruit.Utils.OkhttpHelper;
import com.lt.ltrecruit.Utils.RegularUtil;
import com.lt.ltrecruit.Utils.ToastUtil;
import com.lt.ltrecruit.Utils.Util;
import com.lt.ltrecruit.Utils.compressImage;
import com.lt.ltrecruit.Utils.myprogressdialog;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

public class UserinfoActivity extends Baseactivity implements View.OnClickListener {
    private ImageView title_back_img;
    private RelativeLayout infor_rl_headpic;
    private RelativeLayout infor_rl_sex;
    private RelativeLayout infor_rl_bir;
    private RelativeLayout infor_rl_edu;
    private RelativeLayout infor_rl_by;
    private RelativeLayout infor_rl_gz;
    private RelativeLayout infor_rl_site;
    private EditText infor_edit_name;
    private EditText infor_edit_email;
    private TextView infor_text_bir;
    private TextView infor_text_xl;
    private TextView infor_text_by;
    private TextView infor_text_gz;
    private TextView infor_text_sex;
    private TextView infor_text_site;
    private ImageView infor_img_headpic;
    private TextView infol_text_bc;
    private myprogressdialog progressdialog;
    /**
     * Set only by initdata and never by a pick, so the work-time picker reopens on the loaded
     * values even after the user has chosen new ones.
     */
    private String inity = "";///原入职时间的年
    private String initm = "";///原入职时间的月
    /**
     * Empty until loaded or picked; update() sends them as they are, empty strings included.
     */
    private String workYear = "";//工作年数
    private String workMonth = "";//工作月数
    /**
     * Holds only the loaded birthday. A date picked in setbir changes infor_text_bir but not this
     * field, so reopening the picker preselects the loaded date again.
     */
    private String birstr = "";///原生日
    private View picview;
    private PopupWindow picwindow;
    /**
     * Camera and storage are asked for together under this code; onRequestPermissionsResult opens
     * the camera only when both end up granted. The storage code is used only by the gallery
     * option.
     */
    private final int REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS = 124;
    private final int REQUEST_CODE_ASK_STORAGE = 125;//相册要的存储权限
    /**
     * Request codes for onActivityResult: the camera and gallery results each start a crop sent
     * with PHOTO_ZOOM, and the crop result is what gets shown and uploaded.
     */
    private static final int PHOTO_GRAPH = 1;   //拍照
    private static final int PHOTO_ZOOM = 2;    //剪切
    private static final int PHOTO_RESOULT = 3; //从相册选取
    /**
     * Content uri for the shared file, built in onCreate so the camera and crop apps can be handed
     * write access to it.
     */
    Uri imagePhotoUri = null;
    /**
     * The single working file shared by the camera capture, both crop targets and the compression
     * step; each new avatar overwrites it.
     */
    File file = new File(Environment.getExternalStorageDirectory() + "/Pictures", "langtupic.jpg");
    Calendar calendar = null;//获取日历
    /**
     * Field initializers run in declaration order: calendar is set inside this initializer and
     * then read by mMonth, so these lines must keep their order. Both values are fixed when the
     * activity object is created.
     */
    final int mYear = (calendar = Calendar.getInstance()).get(Calendar.YEAR);// 获取当前年份
    /**
     * Calendar.MONTH counts from 0, so adding 1 gives 1 to 12, the same scale as the month strings
     * the pickers return.
     */
    final int mMonth = calendar.get(Calendar.MONTH) + 1;// 获取当前月份

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_userinfo);
        // The authority must match a FileProvider declared in the manifest, or getUriForFile
        // throws IllegalArgumentException. It is built before any click can need it.
        imagePhotoUri = FileProvider.getUriForFile(getApplicationContext(), getApplicationContext().getPackageName() + ".provider", file);
        // findid must run before setonclik and initdata, since both use the view fields it fills.
        findid();
        setonclik();
        initdata();
    }

    /**
     * Shows a progress dialog, fetches the profile with the stored token and copies each present
     * JSON field into its view or state field. Both callbacks dismiss the dialog.
     */
    private void initdata() {
        progressdialog = new myprogressdialog(UserinfoActivity.this, "获取资料中...");
        progressdialog.showd();
        String url = dataaplication.getInstance().get_URL() + "getuser?token=" + Util.getsp("token");
        OkhttpHelper.GetStringGet(UserinfoActivity.this, url, new OkhttpHelper.okhttpGetString() {
            @Override
            public void getSucceedString(String body) {
                progressdialog.dismis();
                // An empty body leaves every view at its layout default and every state field
                // empty.
                if (body.equals("")) return;
                try {
                    JSONObject object = new JSONObject(body);
                    // isNull is true for an absent key and for JSON null, so each view is set only
                    // when the server sent a value.
                    if (!object.isNull("userid")) {
                        Util.setsp("userid", object.getString("userid"));
                    }
                    if (!object.isNull("username")) {
                        infor_edit_name.setText(object.getString("username"));
                        infor_edit_name.setSelection(infor_edit_name.getText().length());
                    }
                    if (!object.isNull("sex")) {
                        // Any value other than "1" shows the second label; update() maps the
                        // labels back to "1" or "2".
                        if (object.get("sex").toString().equals("1")) {
                            infor_text_sex.setText("男");
                        } else {
                            infor_text_sex.setText("女");
                        }
                    }
                    // A blank photo path keeps the layout's default image. A non-blank one is
                    // appended to the picture base URL and loaded as a circle.
                    if (!object.isNull("userphoto") && !object.getString("userphoto").equals("")) {
                        Glidehelper.Getcircleimg(getApplicationContext(), dataaplication.getInstance().get_URLPIC() + object.getString("userphoto"), infor_img_headpic);
                    }
                    if (!object.isNull("email")) {
                        infor_edit_email.setText(object.getString("email"));
                        infor_edit_email.setSelection(infor_edit_email.getText().length());
                    }
                    if (!object.isNull("birthday")) {
                        infor_text_bir.setText(object.getString("birthday"));
                        birstr = object.getString("birthday");
                    }
                    if (!object.isNull("education")) {
                        infor_text_xl.setText(object.getString("education"));
                    }
                    if (!object.isNull("graduationtime")) {
                        infor_text_by.setText(object.getString("graduationtime"));
                    }
                    if (!object.isNull("worktime")) {
                        infor_text_gz.setText(object.getString("worktime"));
                    }
                    if (!object.isNull("address")) {
                        infor_text_site.setText(object.getString("address"));
                    }
                    if (!object.isNull("workyear")) {
                        inity = object.getString("workyear");
                        workYear = inity;
                    }
                    if (!object.isNull("workmonth")) {
                        initm = object.getString("workmonth");
                        workMonth = initm;
                    }
                } catch (JSONException e) {
                    // Parsing stops at the first bad key; fields set before it stay filled.
                    e.printStackTrace();
                }
            }

            @Override
            public void getFailure() {
                ToastUtil.show(UserinfoActivity.this, "网络连接失败！");
                progressdialog.dismis();
            }
        });
    }

    private void setonclik() {
        infor_rl_headpic.setOnClickListener(this);
        infor_rl_sex.setOnClickListener(this);
        infor_rl_bir.setOnClickListener(this);
        infor_rl_edu.setOnClickListener(this);
        infor_rl_by.setOnClickListener(this);
        infor_rl_gz.setOnClickListener(this);
        infor_rl_site.setOnClickListener(this);
        title_back_img.setOnClickListener(this);
        infol_text_bc.setOnClickListener(this);
    }

    /**
     * Binds every view field. findViewById returns null for an id not found in activity_userinfo,
     * and later calls on that field would then fail.
     */
    private void findid() {
        title_back_img = (ImageView) findViewById(R.id.title_back_img);
        infor_text_bir = (TextView) findViewById(R.id.infor_text_bir);
        infor_text_xl = (TextView) findViewById(R.id.infor_text_xl);
        infor_text_by = (TextView) findViewById(R.id.infor_text_by);
        infor_text_gz = (TextView) findViewById(R.id.infor_text_gz);
        infol_text_bc = (TextView) findViewById(R.id.infol_text_bc);
        infor_text_sex = (TextView) findViewById(R.id.infor_text_sex);
        infor_edit_name = (EditText) findViewById(R.id.infor_edit_name);
        infor_edit_email = (EditText) findViewById(R.id.infor_edit_email);
        infor_text_site = (TextView) findViewById(R.id.infor_text_site);
        infor_rl_headpic = (RelativeLayout) findViewById(R.id.infor_rl_headpic);
        infor_rl_sex = (RelativeLayout) findViewById(R.id.infor_rl_sex);
        infor_rl_bir = (RelativeLayout) findViewById(R.id.infor_rl_bir);
        infor_rl_edu = (RelativeLayout) findViewById(R.id.infor_rl_edu);
        infor_rl_by = (RelativeLayout) findViewById(R.id.infor_rl_by);
        infor_rl_gz = (RelativeLayout) findViewById(R.id.infor_rl_gz);
        infor_rl_site = (RelativeLayout) findViewById(R.id.infor_rl_site);
        infor_img_headpic = (ImageView) findViewById(R.id.infor_img_headpic);
    }

    /**
     * Dispatches clicks from the back icon, the save text and each editable row registered in
     * setonclik.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.title_back_img://返回
                Util.back();
                break;
            case R.id.infol_text_bc://保存
                // The name is required. An empty name keeps the user on the form and sends
                // nothing.
                if (infor_edit_name.getText().toString().equals("")) {
                    ToastUtil.show(UserinfoActivity.this, "请输入姓名");
                    infor_edit_name.requestFocus();
                } else {
                    // Email is optional: an empty field is sent empty, and a non-empty one must
                    // pass RegularUtil.isemail before the confirmation appears.
                    if (!infor_edit_email.getText().toString().equals("")) {
                        if (!RegularUtil.isemail(infor_edit_email.getText().toString())) {
                            ToastUtil.show(UserinfoActivity.this, "请输入正确的邮箱地址！");
                            infor_edit_email.requestFocus();
                            infor_edit_email.setSelection(infor_edit_email.getText().length());
                            return;
                        }
                    }
                    // Nothing is sent until the user confirms; the negative button only closes the
                    // dialog.
                    new AlertDialog.Builder(UserinfoActivity.this).setTitle("").setMessage("确定要更改个人信息吗！").setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            update();
                        }
                    }).setNegativeButton("放弃", null).show();
                }
                break;
            case R.id.infor_rl_sex:
                setsex();
                break;
            case R.id.infor_rl_bir:
                setbir();
                break;
            case R.id.infor_rl_edu:
                setxl();
                break;
            case R.id.infor_rl_by:
                setby();
                break;
            case R.id.infor_rl_gz:
                setgz();
                break;
            case R.id.infor_rl_headpic:
                showpicpw();
                break;
            case R.id.infor_rl_site:
                setsite();
                break;
            default:
                break;
        }
    }

    /**
     * Offers a fixed list of eight education levels and writes the chosen one into infor_text_xl.
     * The current text, when not empty, is handed to setSelectedItem to preselect it.
     */
    public void setxl() {
        ArrayList<String> dataxl = new ArrayList<>();
        dataxl.add("小学");
        dataxl.add("初中");
        dataxl.add("高中");
        dataxl.add("中专");
        dataxl.add("大专");
        dataxl.add("本科");
        dataxl.add("硕士");
        dataxl.add("博士");
        SinglePicker<String> picker = new SinglePicker<String>(this, dataxl);
        picker.setCanLoop(false);//不循环
        picker.setLineVisible(false);
        picker.setTextSize(18);
        picker.setTitleText("请选择学历");
        if (!infor_text_xl.getText().toString().equals("")) {
            picker.setSelectedItem(infor_text_xl.getText().toString());
        }
        picker.setWeightEnable(true);
        picker.setWeightWidth(1);
        picker.setWheelModeEnable(false);
        picker.setSelectedTextColor(Color.parseColor("#333333"));
        picker.setUnSelectedTextColor(Color.parseColor("#cccccc"));
        picker.setOnItemPickListener(new OnItemPickListener<String>() {
            @Override
            public void onItemPicked(int index, String item) {
                infor_text_xl.setText(item);
            }
        });
        picker.show();
    }

    /**
     * Offers the two sex labels that update() maps to codes, preselecting the current label when
     * one is shown.
     */
    public void setsex() {
        ArrayList<String> datasex = new ArrayList<>();
        datasex.add("男");
        datasex.add("女");
        SinglePicker<String> picker = new SinglePicker<String>(this, datasex);
        picker.setLineVisible(false);
        picker.setCanLoop(false);//不循环
        picker.setWheelModeEnable(false);
        picker.setWeightEnable(true);
        picker.setWeightWidth(1);
        picker.setItemWidth(250);
        picker.setTextSize(18);
        if (!infor_text_sex.getText().toString().equals("")) {
            picker.setSelectedItem(infor_text_sex.getText().toString());
        }
        picker.setTitleText("请选择性别");
        picker.setSelectedTextColor(Color.parseColor("#333333"));
        picker.setUnSelectedTextColor(Color.parseColor("#cccccc"));
        picker.setOnItemPickListener(new OnItemPickListener<String>() {
            @Override
            public void onItemPicked(int index, String item) {
                infor_text_sex.setText(item);
            }
        });
        picker.show();
    }

    /**
     * Birth-date picker with day precision, limited to ages between 16 and 50 by calendar year.
     */
    public void setbir() {
        DatePicker picker = new DatePicker(this);
        picker.setCanLoop(false);//不循环
        picker.setTopPadding(15);
        // For a current year Y the range runs from Y-50, January 1, to Y-16, December 31.
        picker.setRangeStart(mYear - 50, 1, 1);
        picker.setRangeEnd(mYear - 16, 12, 31);
        if (!birstr.equals("")) {
            // The loaded birthday is split on '-' and needs year, month and day, each numeric for
            // parseInt. A year later than mYear-16 lies outside the range and is replaced by
            // mYear-23, October 4. With fewer than three parts nothing is preselected.
            String[] birs = birstr.split("-");
            if (birs.length > 2) {
                if (Integer.parseInt(birs[0]) <= mYear - 16) {
                    picker.setSelectedItem(Integer.parseInt(birs[0]), Integer.parseInt(birs[1]), Integer.parseInt(birs[2]));
                } else {
                    picker.setSelectedItem(mYear - 23, 10, 4);
                }
            }
        } else {
            picker.setSelectedItem(mYear - 23, 10, 4);
        }

        picker.setWeightEnable(true);
        picker.setLabel("", "", "");
        picker.setLineVisible(false);
        picker.setTitleText("出生日期");
        picker.setSelectedTextColor(Color.parseColor("#333333"));
        picker.setOnDatePickListener(new DatePicker.OnYearMonthDayPickListener() {
            @Override
            public void onDatePicked(String year, String month, String day) {
                // Written as year-month-day joined by '-', the shape this method parses when the
                // value came from the server.
                infor_text_bir.setText(year + "-" + month + "-" + day);
            }
        });
        picker.show();
    }

    /**
     * Graduation picker in year-month mode, from fifty years back to five years ahead, so future
     * graduations can be entered.
     */
    public void setby() {
        DatePicker picker = new DatePicker(this, 1);//年月模式
        picker.setRangeStart(mYear - 50, 1, 1);
        picker.setRangeEnd(mYear + 5, 12, 31);
        // Reads back its own "year-month" text. With fewer than two parts nothing is preselected,
        // and an empty field starts at July three years ago.
        if (!infor_text_by.getText().toString().equals("")) {
            String[] bystr = infor_text_by.getText().toString().split("-");
            if (bystr.length > 1) {
                picker.setSelectedItem(Integer.parseInt(bystr[0]), Integer.parseInt(bystr[1]));
            }
        } else {
            picker.setSelectedItem(mYear - 3, 7);
        }
        picker.setWheelModeEnable(false);
        picker.setWeightEnable(true);
        picker.setCanLoop(false);//不循环
        picker.setLabel("", "", "");
        picker.setLineVisible(false);
        picker.setTitleText("毕业时间");
        picker.setSelectedTextColor(Color.parseColor("#333333"));
        picker.setOnDatePickListener(new DatePicker.OnYearMonthPickListener() {
            @Override
            public void onDatePicked(String year, String month) {
                infor_text_by.setText(year + "-" + month);
            }
        });
        picker.show();
    }

    /**
     * Two-column picker for when work started: the first column is a year or one of two non-year
     * choices, the second a month. On a pick it stores the raw pair for update() and writes a
     * length-of-experience text into infor_text_gz.
     */
    public void setgz() {
        LinkagePicker.DataProvider provider = new LinkagePicker.DataProvider() {

            @Override
            public boolean isOnlyTwo() {
                return true;
            }

            @Override
            public List<String> provideFirstData() {
                ArrayList<String> firstList = new ArrayList<>();
                // Years from 1978 through the current year, then two non-year choices, which
                // always sit at indexes size-2 and size-1.
                for (int i = 1978; i < mYear + 1; i++) {
                    firstList.add(i + "");
                }
                firstList.add("在读");
                firstList.add("暂无");
                return firstList;
            }

            @Override
            public List<String> provideSecondData(int firstIndex) {
                ArrayList<String> secondList = new ArrayList<>();
                // Real years get months 1 to 12 plus a thirteenth "don't remember" entry. The two
                // trailing choices get a single empty month, so the second value on pick is "".
                // The year list is rebuilt on each call just to read its size.
                if (firstIndex < provideFirstData().size() - 2) {
                    for (int i = 1; i <= 13; i++) {
                        if (i == 13) {
                            secondList.add("不记得了");
                        } else {
                            secondList.add(i + "");
                        }
                    }
                } else {
                    secondList.add("");
                }

                return secondList;
            }

            @Override
            public List<String> provideThirdData(int firstIndex, int secondIndex) {
                // isOnlyTwo returns true, so no third column is built from this.
                return null;
            }

        };
        LinkagePicker picker = new LinkagePicker(this, provider);
        picker.setCanLoop(false);//不循环
        picker.setLabel("", "");
        if (!inity.equals("")) {
            // Preselects by value, so the loaded workyear and workmonth must match wheel strings
            // exactly.
            picker.setSelectedItem(inity, initm);
        } else {
            // Without a loaded year the wheels start at year index 10 and month index 6.
            picker.setSelectedIndex(10, 6);
        }
        picker.setSelectedTextColor(Color.parseColor("#333333"));
        picker.setOnMoreItemPickListener(new OnMoreItemPickListener<String>() {
            @Override
            public void onItemPicked(String first, String second, String third) {
                // These are sent by update() as "workyear" and "workmonth". They start from the
                // loaded inity and initm, which also preselect the wheels.
                workYear = first;
                workMonth = second;
                // A non-numeric first value can only be one of the two trailing choices, which
                // lead to the no-experience text in the last else.
                if (RegularUtil.is_num(first)) {
                    // The span is measured up to the current month, in the "yyyy-MM" pattern
                    // passed to Util.countmouth.
                    String endMonth = mYear + "-" + mMonth;
                    // An unknown month counts from January of that year. A count under 12 shows
                    // the under-one-year text, exactly 12 shows one year, and more goes through
                    // mm. If Util.countmouth gives 30, mm(30, 12) returns "2-3".
                    if (second.equals("不记得了")) {
                        String startMonth = first + "-1";
                        try {
                            if (Util.countmouth(startMonth, endMonth, "yyyy-MM") < 12) {
                                infor_text_gz.setText("1年以内");
                            } else if (Util.countmouth(startMonth, endMonth, "yyyy-MM") == 12) {
                                infor_text_gz.setText("1年");
                            } else {
                                String cc = mm(Util.countmouth(startMonth, endMonth, "yyyy-MM"), 12);
                                infor_text_gz.setText(cc + "年");
                            }
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                    } else {
                        // A start in the current year at or after the current month has not begun
                        // yet, so it shows no experience instead of a count.
                        if (Integer.parseInt(first) == mYear && Integer.parseInt(second) >= mMonth) {
                            infor_text_gz.setText("无经验");
                        } else {
                            // With a known month, every count goes through mm. For example, 24
                            // months gives "2", 25 gives "2-3", and 5 gives "0-1".
                            String startMonth = first + "-" + second;
                            try {
                                String cc = mm(Util.countmouth(startMonth, endMonth, "yyyy-MM"), 12);
                                infor_text_gz.setText(cc + "年");
                            } catch (ParseException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                } else {
                    infor_text_gz.setText("无经验");
                }
            }
        });
        picker.show();
    }

    /**
     * Formats a divided by b as one whole number when the division is exact, otherwise as the
     * range from the floor to the next integer. mm(36, 12) returns "3"; mm(30, 12) has a/b = 2 and
     * y = 3, so it returns "2-3". A zero b throws ArithmeticException.
     */
    public String mm(int a, int b) {
        int y;
        if (a % b == 0) {
            y = a / b;
        } else {
            y = a / b + 1;
        }
        // y equals a/b only when the remainder was zero, so this test repeats the first branch's
        // check.
        if (y == a / b) {
            return y + "";
        } else {
            return (a / b) + "-" + (y);
        }
    }

    /**
     * Opens the province, city and county picker through AddressPickTask and writes the chosen
     * area as text joined by '-'. The current text, split again, chooses the start position.
     */
    public void setsite() {
        AddressPickTask task = new AddressPickTask(this);

        task.setHideProvince(false);
        task.setHideCounty(false);
        task.setCallback(new AddressPickTask.Callback() {
            @Override
            public void onAddressInitFailed() {
            }

            @Override
            public void onAddressPicked(Province province, City city, County county) {
                // When province and city are both the placeholder area, only the county name is
                // written. That one-part text matches no branch of the split below, so the next
                // opening starts from the fixed default.
                if (province.getAreaName().equals("其他") && city.getAreaName().equals("其他")) {
                    infor_text_site.setText(county.getAreaName());
                } else {
                    // A province equal to its city is written as two parts; the two-part branch
                    // below rebuilds it by passing the first part as both province and city.
                    if (province.getAreaName().equals(city.getAreaName())) {
                        infor_text_site.setText(city.getAreaName() + "-" + county.getAreaName());
                    } else {
                        infor_text_site.setText(province.getAreaName() + "-" + city.getAreaName() + "-" + county.getAreaName());
                    }
                }
            }
        });
        // The split parts are passed to the task as province, city and county. Any other part
        // count, or an empty field, falls back to the fixed default region.
        if (!infor_text_site.getText().toString().equals("")) {
            String[] strsite = infor_text_site.getText().toString().split("-");
            if (strsite.length == 2) {
                task.execute(strsite[0], strsite[0], strsite[1]);
            } else if (strsite.length == 3) {
                task.execute(strsite[0], strsite[1], strsite[2]);
            } else {
                task.execute("四川省", "成都市", "金牛区");
            }
        } else {
            task.execute("四川省", "成都市", "金牛区");
        }
    }

    /**
     * Builds a bottom popup with gallery, camera and cancel options. Every option dismisses it
     * first, which also restores the window alpha through the dismiss listener.
     */
    private void showpicpw() {
        picview = View.inflate(this, R.layout.my_setheadpic, null);
        picwindow = new PopupWindow(picview, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        picwindow.setTouchable(true);
        // A background drawable is set so outside touches can dismiss the popup on older platform
        // versions; its colour is almost fully transparent.
        picwindow.setBackgroundDrawable(new ColorDrawable(0x00000001));
        picwindow.setFocusable(true);
        picwindow.setTouchable(true);
        picwindow.setOutsideTouchable(true);
        picwindow.setAnimationStyle(R.style.MyPW_anim_style_BtoT);
        TextView picx = (TextView) picview.findViewById(R.id.mysetpic_text_x);
        TextView picp = (TextView) picview.findViewById(R.id.mysetpic_text_p);
        TextView cancel = (TextView) picview.findViewById(R.id.mysetpic_text_q);

        picwindow.showAtLocation(picview, Gravity.BOTTOM, 0, 0);
        // The activity window is dimmed to 0.6 while the popup shows; the dismiss listener sets it
        // back to 1 however the popup closes.
        backgroundAlpha(0.6f);//设置屏幕透明度
        picwindow.setOnDismissListener(new PopupWindow.OnDismissListener() {//窗户消失恢复透明度
            @Override
            public void onDismiss() {
                backgroundAlpha(1f);
            }
        });
        picx.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                picwindow.dismiss();
                // The gallery is only opened when storage permission is already granted. Otherwise
                // the tap closes the popup and asks for it; onRequestPermissionsResult opens it.
                if (ContextCompat.checkSelfPermission(UserinfoActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                    Intent it = null;
                    // Chooses the gallery intent by API level. Every branch returns under
                    // PHOTO_RESOULT with the chosen image's uri in data.getData().
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                        // 4.4 以下
                        it = new Intent(Intent.ACTION_GET_CONTENT);
                        it.setType("image/*");
                    } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                        //4.4以上 6.0以下
                        it = new Intent(Intent.ACTION_PICK);
                        it.setType("image/*");
                    } else {
                        //6.0及以上
                        it = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    }
                    startActivityForResult(it, PHOTO_RESOULT);
                } else {
                    ActivityCompat.requestPermissions(UserinfoActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_CODE_ASK_STORAGE);
                }
            }
        });
        // The camera option goes through paizhao, which checks both camera and storage permissions
        // before opening the camera.
        picp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                picwindow.dismiss();
                paizhao();
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                picwindow.dismiss();
            }
        });
    }

    @Override
    public void backgroundAlpha(float bgAlpha) {
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = bgAlpha; //0.0-1.0
        getWindow().setAttributes(lp);
    }

    /**
     * Collects whichever of storage and camera are not yet granted. The camera opens at once only
     * when the list stays empty; otherwise it opens from onRequestPermissionsResult.
     */
    public void paizhao() {
        List<String> permissionsList = new ArrayList<>();
        addPermission(permissionsList, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        addPermission(permissionsList, Manifest.permission.CAMERA);
        if (permissionsList.size() > 0) {//有权限没有通过，需要申请
            ActivityCompat.requestPermissions(this, permissionsList.toArray(new String[permissionsList.size()]), REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS);
        } else {
            opencamera();
        }
    }

    private void opencamera() {
        // External storage must be mounted, since the photo is written to a file under it.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) { // 检查SD卡是否存在
            Intent intentCamera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE); // 拍照
            intentCamera.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);//添加这一句表示对目标应用临时授权该Uri所代表的文件
            // With EXTRA_OUTPUT set, the camera writes the full picture to the shared file, so
            // PHOTO_GRAPH reads imagePhotoUri and not the result intent.
            intentCamera.putExtra(MediaStore.EXTRA_OUTPUT, imagePhotoUri); // 指定图片输出地址
            startActivityForResult(intentCamera, PHOTO_GRAPH); // 启动照相
        } else {
            ToastUtil.show(UserinfoActivity.this, "请确认已经插入SD卡！");
        }
    }

    @Override
    public boolean addPermission(List<String> permissionsList, String permission) {
        if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
            permissionsList.add(permission);
        }
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS:
                // Both permissions start as granted, so one left out of the request because it was
                // already held does not block the camera. For example, when only CAMERA was asked
                // for and granted, storage keeps its preset value and opencamera runs.
                Map<String, Integer> perms = new HashMap<String, Integer>();
                perms.put(android.Manifest.permission.WRITE_EXTERNAL_STORAGE, PackageManager.PERMISSION_GRANTED);
                perms.put(android.Manifest.permission.CAMERA, PackageManager.PERMISSION_GRANTED);
                for (int i = 0; i < permissions.length; i++) {
                    perms.put(permissions[i], grantResults[i]);
                }
                // grantResults is empty when the request was interrupted, and that counts as
                // refused.
                if (grantResults.length > 0 && perms.get(android.Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED &&
                        perms.get(android.Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                    opencamera();
                } else {
                    ToastUtil.show(UserinfoActivity.this, "请在设置应用权限中，允许狼图招聘访问照相机和存储！");
                }
                break;
            // Runtime permissions start at API 23, where the album picks from the MediaStore images.
            case REQUEST_CODE_ASK_STORAGE:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), PHOTO_RESOULT);
                } else {
                    ToastUtil.show(UserinfoActivity.this, "请在设置应用权限中，允许本应用访问存储！");
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Drives the avatar flow: a captured or picked image is sent to a crop, and the crop
        // result is shown, compressed and uploaded.
        switch (requestCode) {
            case PHOTO_GRAPH:
                if (resultCode == Activity.RESULT_OK) { // 判断是否拍照成功，拍没拍 RESULT_OK 成功  CANCELED 取消
                    if (imagePhotoUri != null) {
                        // Crops the captured photo into the same file at 200 by 200; the result
                        // returns under PHOTO_ZOOM.
                        cropImageUri(imagePhotoUri, imagePhotoUri, 200, 200, PHOTO_ZOOM);
                    } else {
                        ToastUtil.show(UserinfoActivity.this, "没有得到拍照图片");
                    }
                } else if (resultCode == Activity.RESULT_CANCELED) {
                    ToastUtil.show(UserinfoActivity.this, "取消拍照");
                } else {
                    ToastUtil.show(UserinfoActivity.this, "拍照失败");
                }
                break;
            case PHOTO_ZOOM:
                if (resultCode == Activity.RESULT_OK) { // 判断是否剪切成功，RESULT_OK 成功  CANCELED 取消
                    // Both the camera crop and the gallery crop write to the shared file, so
                    // reading imagePhotoUri gets the cropped image either way.
                    Bitmap bitmap = decodeUriAsBitmap(UserinfoActivity.this, imagePhotoUri);
                    infor_img_headpic.setImageBitmap(bitmap);
                    // The same path is given as both source and target, and the path returned is
                    // the one uploaded.
                    String path = compressImage.getcompressImage(new File(Environment.getExternalStorageDirectory() + "/Pictures", "langtupic.jpg").getPath(), new File(Environment.getExternalStorageDirectory() + "/Pictures", "langtupic.jpg").getPath(), 60);
                    uppic(path);
                } else if (resultCode == Activity.RESULT_CANCELED) {
                    ToastUtil.show(UserinfoActivity.this, "取消剪切图片");
                } else {
                    ToastUtil.show(UserinfoActivity.this, "剪切失败");
                }
                break;
            case PHOTO_RESOULT:
                if (resultCode == Activity.RESULT_OK) { // 判断是否选取成功，RESULT_OK 成功  CANCELED 取消
                    Uri selectedImage = data.getData();
                    String[] filePathColumns = {MediaStore.Images.Media.DATA};
                    // The crop reads the uri itself, so a missing cursor, row or column is no failure.
                    Cursor c = selectedImage == null ? null : getContentResolver().query(selectedImage, filePathColumns, null, null, null);
                    if (c != null) {
                        int columnIndex = c.getColumnIndex(filePathColumns[0]);
                        String imagePath = c.moveToFirst() && columnIndex >= 0 ? c.getString(columnIndex) : null;
                        c.close();
                    }
                    if (selectedImage != null) {
                        // The gallery crop targets a file uri for the shared file rather than
                        // imagePhotoUri. PHOTO_ZOOM still reads that same file through
                        // imagePhotoUri.
                        Uri imageCropUri = Uri.fromFile(file);
                        cropImageUri(selectedImage, imageCropUri, 200, 200, PHOTO_ZOOM);
                    } else {
                        ToastUtil.show(UserinfoActivity.this, "没有得到相册图片");
                    }
                } else if (resultCode == Activity.RESULT_CANCELED) {
                    ToastUtil.show(UserinfoActivity.this, "从相册选取取消");
                } else {
                    ToastUtil.show(UserinfoActivity.this, "从相册选取失败");
                }
                break;
            default:
                break;
        }
    }

    /**
     * Asks a crop activity for a square crop of oUri, written as JPEG to uri at outputX by
     * outputY. With return-data false, the image comes back only through that target. The two
     * grant flags let the crop app read the source and write the target.
     */
    public void cropImageUri(Uri oUri, Uri uri, int outputX, int outputY, int requestCode) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(oUri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", outputX);
        intent.putExtra("outputY", outputY);
        intent.putExtra("scaleUpIfNeeded", true);
        intent.putExtra("scale", true);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        intent.putExtra("return-data", false);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra("noFaceDetection", true); // no face detection
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);//添加这一句表示对目标应用临时授权该Uri所代表的文件
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        startActivityForResult(intent, requestCode);
    }

    /**
     * Uploads the compressed avatar with its own progress dialog, then passes the server's answer
     * to uploadtparh.
     */
    private void uppic(final String path) {
        progressdialog = new myprogressdialog(UserinfoActivity.this, "头像上传中....");
        progressdialog.showd();

        String url = dataaplication.getInstance().get_URLUPLOAD();
        File file = null;
        file = new File(path);
        RequestBody filebody = RequestBody
                .create(MediaType.parse("image/jpg"), file);
        // Sent as a multipart form with a single part named "file", under a fixed file name.
        RequestBody requestBody = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("file", "langtupic.jpg", filebody)
                .build();
        OkhttpHelper.GetStringPost(UserinfoActivity.this, url, requestBody, new OkhttpHelper.okhttpGetString() {
            @Override
            public void getSucceedString(String body) {
                progressdialog.dismis();
                // The success body is taken as the server-side photo path and saved through
                // updateuser. The local file is deleted on both outcomes, after the request
                // finishes.
                uploadtparh(body);
                FileUtils.deletefile(path);
            }

            @Override
            public void getFailure() {
                progressdialog.dismis();
                FileUtils.deletefile(path);
                ToastUtil.show(UserinfoActivity.this, "网络连接失败！");
            }
        });
    }


    /**
     * Returns null when the uri cannot be opened or read. decodeStream also gives null for data it
     * cannot decode, and setImageBitmap(null) then clears the view.
     */
    private Bitmap decodeUriAsBitmap(Context context, Uri uri) {
        Bitmap bitmap = null;
        // The stream is closed once decoded.
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            bitmap = BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        return bitmap;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first key-down of a back press asks for confirmation; repeats from holding the
        // key fall through to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            {
                new AlertDialog.Builder(UserinfoActivity.this).setTitle("").setMessage("是否放弃编辑！").setPositiveButton("放弃", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                }).setNegativeButton("继续编辑", null).show();
                return true; // 返回为true则activity不处理此按键，false则处理
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Saves the uploaded photo path on the user record with the stored token. It shows no progress
     * dialog and nothing on network failure; only the exact body "ok" counts as success.
     */
    public void uploadtparh(String path) {
        String url = dataaplication.getInstance().get_URL() + "updateuser";
        RequestBody requestBody = new FormBody.Builder()
                .add("token", Util.getsp("token"))
                .add("userphoto", path)
                .build();
        OkhttpHelper.GetStringPost(UserinfoActivity.this, url, requestBody, new OkhttpHelper.okhttpGetString() {
            @Override
            public void getSucceedString(String body) {
                if (body.equals("ok")) {
                    ToastUtil.show(UserinfoActivity.this, "头像更改成功！");
                } else {
                    ToastUtil.show(UserinfoActivity.this, "头像更改失败！");
                }
            }

            @Override
            public void getFailure() {
            }
        });
    }

    /**
     * Sends every form field in one updateuser request, changed or not, taking the values straight
     * from the views and the work-time state fields.
     */
    public void update() {
        progressdialog = new myprogressdialog(UserinfoActivity.this, "更新中....");
        progressdialog.showd();
        String url = dataaplication.getInstance().get_URL() + "updateuser";
        RequestBody requestBody = new FormBody.Builder()
                .add("token", Util.getsp("token"))
                .add("email", infor_edit_email.getText().toString())
                .add("username", infor_edit_name.getText().toString())
                .add("birthday", infor_text_bir.getText().toString())
                .add("sex", (infor_text_sex.getText().toString().equals("男") ? "1" : "2"))
                .add("education", infor_text_xl.getText().toString())
                .add("graduationtime", infor_text_by.getText().toString())
                .add("worktime", infor_text_gz.getText().toString())
                .add("address", infor_text_site.getText().toString())
                .add("workyear", workYear)
                .add("workmonth", workMonth)
                .build();
        OkhttpHelper.GetStringPost(UserinfoActivity.this, url, requestBody, new OkhttpHelper.okhttpGetString() {
            @Override
            public void getSucceedString(String body) {
                progressdialog.dismis();
                // Only the exact body "ok" counts as saved, and the activity then closes. A
                // network failure just hides the dialog.
                if (body.equals("ok")) {
                    ToastUtil.show(UserinfoActivity.this, "个人信息更新成功！");
                    finish();
                } else {
                    ToastUtil.show(UserinfoActivity.this, "个人信息更新失败！");
                }
            }

            @Override
            public void getFailure() {
                progressdialog.dismis();
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        ToastUtil.toastStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A dialog still showing when the activity is destroyed would leak its window, so it is
        // cancelled here. progressdialog holds only the most recently created dialog.
        if (progressdialog != null && progressdialog.isshowing()) {
            progressdialog.cancel();
        }
    }
}
