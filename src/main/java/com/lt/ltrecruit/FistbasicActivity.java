/*
 * Runs a first-time profile form: the user sets a name, sex, birth date, education, graduation
 * month and work start, picks or shoots an avatar, and saves it all to the server. Each form row
 * opens a wheel picker from the cn.addapp library that writes its choice straight into a TextView,
 * and update() later reads those TextViews back as form fields. The avatar flow is a chain of
 * activity results: album (PHOTO_RESOULT) or camera (PHOTO_GRAPH) feeds a 200x200 crop
 * (PHOTO_ZOOM). The crop writes to one shared file, which is compressed and uploaded; uppic then
 * passes the server's reply to uploadtparh, which stores it as the user's photo. Runtime
 * permission requests hold the flow, and onRequestPermissionsResult resumes the album or camera
 * step once access is granted.
 */
package com.lt.ltrecruit;

import android.Manifest;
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
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.addapp.pickers.listeners.OnItemPickListener;
import cn.addapp.pickers.listeners.OnMoreItemPickListener;
import cn.addapp.pickers.picker.DatePicker;
import cn.addapp.pickers.picker.LinkagePicker;
import cn.addapp.pickers.picker.SinglePicker;

import com.lt.ltrecruit.Utils.FileUtils;
import com.lt.ltrecruit.Utils.IntentUtil;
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

/**
 * Handles every tap itself through onClick; the picker rows, the avatar image and both save
 * controls are routed there by view id.
 */
public class FistbasicActivity extends AppCompatActivity implements View.OnClickListener{
    private TextView infor_text_bir,infor_text_xl,infor_text_by,infor_text_gz,
            infol_text_bc,infor_text_sex;
    private ImageView title_back_img,infor_img_headpic;
    private EditText infor_edit_name;
    private RelativeLayout infor_rl_sex,infor_rl_bir,infor_rl_edu,infor_rl_by,infor_rl_gz;
    private myprogressdialog progressdialog;
    private View picview;
    private PopupWindow picwindow;
    private Button btn_bc;
    /**
     * Request codes that tie each startActivityForResult call to its branch in onActivityResult;
     * PHOTO_RESOULT is the album pick, not the final result.
     */
    private final static int PHOTO_GRAPH=1;// 拍照
    private final static int PHOTO_ZOOM=2;// 缩放
    private final static int PHOTO_RESOULT=3;// 结果
    /**
     * Content URI for the shared avatar file, built in onCreate; the camera writes through it and
     * the crop of a camera shot reads and writes it.
     */
    Uri  imagePhotoUri = null;
    /**
     * Single avatar file on external storage that both the camera and the album crop write into,
     * so PHOTO_ZOOM always decodes the same place whichever source was used.
     */
    File file = new File(Environment.getExternalStorageDirectory()+"/Pictures","avatarpic.jpg");
    Calendar c = Calendar.getInstance();

    final int mYear = c.get(Calendar.YEAR); //获取当前年份
    /**
     * Calendar.MONTH counts from 0, so the +1 gives 1 to 12, the same scale as the work-start
     * picker's month column and the "yyyy-MM" strings compared in setgz.
     */
    final int mMonth = c.get(Calendar.MONTH)+1;//获取当前月份
    /**
     * Separate codes let onRequestPermissionsResult tell the camera request (storage plus camera)
     * from the album request (storage only).
     */
    private final int REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS = 124;
    private final int REQUEST_CODE_ASK_STORAGE = 125;//相册要的存储权限
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fistbasic);
        // The authority must match a FileProvider declared for this package, or getUriForFile
        // throws and the activity fails to start.
        imagePhotoUri = FileProvider.getUriForFile(getApplicationContext(), getApplicationContext().getPackageName() + ".provider", file);
        // Views must be looked up before setonclik attaches listeners to them, or those calls
        // would hit null fields.
        findid();
        setonclik();
    }


    private void setonclik() {
        infor_img_headpic.setOnClickListener(this);
        infor_rl_sex.setOnClickListener(this);
        infor_rl_bir.setOnClickListener(this);
        infor_rl_edu.setOnClickListener(this);
        infor_rl_by.setOnClickListener(this);
        infor_rl_gz.setOnClickListener(this);
        title_back_img.setOnClickListener(this);
        infol_text_bc.setOnClickListener(this);
        btn_bc.setOnClickListener(this);
    }

    private void findid() {
        title_back_img=(ImageView) findViewById(R.id.title_back_img);
        infor_text_bir=(TextView)findViewById(R.id.infor_text_bir);
        infor_text_xl=(TextView)findViewById(R.id.infor_text_xl);
        infor_text_by=(TextView)findViewById(R.id.infor_text_by);
        infor_text_gz=(TextView)findViewById(R.id.infor_text_gz);
        infol_text_bc=(TextView)findViewById(R.id.infol_text_bc);
        infor_text_sex=(TextView)findViewById(R.id.infor_text_sex);
        infor_edit_name=(EditText)findViewById(R.id.infor_edit_name);
        infor_rl_sex=(RelativeLayout)findViewById(R.id.infor_rl_sex);
        infor_rl_bir=(RelativeLayout)findViewById(R.id.infor_rl_bir);
        infor_rl_edu=(RelativeLayout)findViewById(R.id.infor_rl_edu);
        infor_rl_by=(RelativeLayout)findViewById(R.id.infor_rl_by);
        infor_rl_gz=(RelativeLayout)findViewById(R.id.infor_rl_gz);
        infor_img_headpic=(ImageView)findViewById(R.id.infor_img_headpic);
        btn_bc=(Button)findViewById(R.id.btn_bc);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.title_back_img:
                Util.back();
                break;
            case R.id.infol_text_bc:
                update();
                break;
            case R.id.infor_img_headpic:
                showpicpw();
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
            case R.id.btn_bc:
                update();
                break;
        }
    }

    /**
     * Offers eight fixed education levels; the chosen string goes into infor_text_xl unchanged and
     * is later sent verbatim as the education field.
     */
    public void setxl(){
        ArrayList<String> list = new ArrayList<>();
        list.add("小学");
        list.add("初中");
        list.add("高中");
        list.add("中专");

        list.add("大专");
        list.add("本科");
        list.add("硕士");
        list.add("博士");


        SinglePicker<String> picker = new SinglePicker<>(this, list);
        picker.setCanLoop(false);
        picker.setLineVisible(false);
        picker.setCanLoop(true);
        picker.setTextSize(18);
        picker.setTitleText("请选择学历");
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
     * The chosen label is stored as shown; update() turns "男" into "1" and sends any other text,
     * including an unset row, as "2".
     */
    public void setsex(){
        ArrayList<String> list = new ArrayList<>();
        list.add("男");
        list.add("女");
        SinglePicker<String> picker = new SinglePicker<>(this,list);
        picker.setLineVisible(false);
        picker.setCanLoop(true);
        picker.setWheelModeEnable(false);
        picker.setWeightEnable(true);
        picker.setWeightWidth(1);
        picker.setTextSize(18);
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
     * Birth dates are limited to people aged about 16 to 50: from January 1 of mYear-50 to
     * December 31 of mYear-16, with a default inside that span.
     */
    public void setbir(){
        DatePicker picker = new DatePicker(this);
        picker.setCanLoop(false);
        picker.setTopPadding(15);
        picker.setRangeStart(mYear-50, 1, 1);
        picker.setRangeEnd(mYear-16, 12, 31);
        picker.setSelectedItem(mYear-23, 10, 14);
        picker.setWeightEnable(true);
        picker.setLabel("","","");
        picker.setLineVisible(false);
        picker.setTitleText("出生日期");
        picker.setSelectedTextColor(Color.parseColor("#333333"));
        picker.setOnDatePickListener(new DatePicker.OnYearMonthDayPickListener() {
            @Override
            public void onDatePicked(String year, String month, String day) {
                // Joins the picker's strings with dashes; update() sends this text as birthday as
                // it stands.
                infor_text_bir.setText(year + "-" + month + "-" + day);
            }
        });
        picker.show();
    }

    public void setby(){
        // The existing comment marks mode 1 as year-month, which is why the pick listener below
        // gets only year and month.
        DatePicker picker = new DatePicker(this, 1);// 年月模式
        // Graduation may lie up to 50 years back or 5 years ahead, to cover current students; the
        // wheel opens on July of three years ago.
        picker.setRangeStart(mYear - 50, 1, 1);
        picker.setRangeEnd(mYear + 5, 12, 31);
        picker.setSelectedItem(mYear-3, 7);
        picker.setWheelModeEnable(false);
        picker.setWeightEnable(true);
        picker.setCanLoop(false);
        picker.setLabel("","","");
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
     * Builds a two-column work-start picker: years, then months. It converts the pick into a label
     * for infor_text_gz that shows experience in whole years, a range of years, or no experience.
     */
    public void setgz(){
        LinkagePicker.DataProvider provider = new LinkagePicker.DataProvider() {

            @Override
            public boolean isOnlyTwo() {
                return true;
            }

            @Override
            public List<String> provideFirstData() {
                ArrayList<String> firstList = new ArrayList<>();
                int i;
                // Lists each year from 1978 up to and including mYear, then two non-year entries,
                // so the last two indexes never hold a number.
                for (i = 1978; i < mYear+1; i++) {
                    firstList.add(i + "");
                }
                firstList.add("在读");
                firstList.add("暂无");
                return firstList;
            }

            @Override
            public List<String> provideSecondData(int firstIndex) {
                ArrayList<String> secondList = new ArrayList<>();
                // Only a year row (any index before the last two) gets months 1 to 12 plus a 13th
                // "不记得了" entry; the two text rows get one blank month so the second column is
                // never empty.
                if(firstIndex<provideFirstData().size()-2){
                    for (int i = 1; i <= 13; i++) {
                        if(i==13){
                            secondList.add("不记得了");
                        }else{
                            secondList.add(i + "");
                        }
                    }
                }else{
                    secondList.add("");
                }
                return secondList;
            }

            @Override
            public List<String> provideThirdData(int firstIndex, int secondIndex) {
                // isOnlyTwo returns true, so no third column is built and this null is not used
                // for data.
                return null;
            }
        };
        LinkagePicker picker = new LinkagePicker(this, provider);
        picker.setCanLoop(false);
        picker.setLabel("","");
        // Index 10 in the first column is 1978+10 = 1988, and index 6 in the second is month "7",
        // so the wheel opens on 1988-7.
        picker.setSelectedIndex(10, 6);
        picker.setSelectedTextColor(Color.parseColor("#333333"));
        picker.setOnMoreItemPickListener(new OnMoreItemPickListener<String>() {
            @Override
            public void onItemPicked(String first, String second, String third) {
                // Any first value that RegularUtil.is_num rejects (the two text entries) gives
                // "无经验"; only a year goes on to the month arithmetic.
                if(RegularUtil.is_num(first)){
                    // c2 is the current year and month, the end of every span Util.countmouth
                    // measures here.
                    String c2 = mYear+"-"+mMonth;
                    // When the month is not remembered, January is assumed; results under 12 and
                    // exactly 12 get fixed labels, and longer spans go through mm.
                    if(second.equals("不记得了")){
                        String c1 = first+"-1";
                        try {
                            if(Util.countmouth(c1,c2,"yyyy-MM")<12){
                                infor_text_gz.setText("1年以内");
                            }else if(Util.countmouth(c1,c2,"yyyy-MM")==12){
                                infor_text_gz.setText("1年");
                            }else{
                                infor_text_gz.setText(mm(Util.countmouth(c1,c2,"yyyy-MM"),12) + "年");
                            }
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                    }else if( Integer.parseInt(first)==mYear&&Integer.parseInt(second)>=mMonth){
                        infor_text_gz.setText("无经验");
                    } else{
                        String c1 = first+"-"+second;
                        try {
                            // A known month goes straight to mm with no under-12 case, so a span
                            // of 5 gives mm(5,12) = "0-1" and the label "0-1年".
                            infor_text_gz.setText(mm(Util.countmouth(c1,c2,"yyyy-MM"),12) + "年");
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                    }
                }else{
                    infor_text_gz.setText("无经验");
                }
            }
        });
        picker.show();
    }

    /**
     * Formats a/b as a range of whole units: an exact division gives one number, otherwise floor
     * and ceiling joined by a dash, e.g. mm(24,12) = "2" and mm(30,12) = "2-3". It assumes b is
     * not zero.
     */
    public String mm(int a,int b){
        int i;
        if(a%b==0){
            i=a/b;
        }else{
            i=a/b+1;
        }
        return i==a/b?""+i:a/b+"-"+i;
    }

    /////////////////////设置头像//////////////////////////////////
    private void showpicpw() {
        // Inflates the three-choice avatar sheet (album, camera, cancel) and shows it at the
        // bottom of the screen while the rest of the window is dimmed.
        picview = View.inflate(this, R.layout.my_setheadpic, null);
        picwindow = new PopupWindow(picview, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        picwindow.setTouchable(true);
        // A background drawable is set so that touches outside the popup and the back key can
        // dismiss it, which relies on setFocusable and setOutsideTouchable below.
        picwindow.setBackgroundDrawable(new ColorDrawable(0x00000001));
        picwindow.setFocusable(true);
        picwindow.setTouchable(true);
        picwindow.setOutsideTouchable(true);
        picwindow.setAnimationStyle(R.style.MyPW_anim_style_BtoT);
        TextView picx = (TextView) picview.findViewById(R.id.mysetpic_text_x);
        TextView picp = (TextView) picview.findViewById(R.id.mysetpic_text_p);
        TextView cancel = (TextView) picview.findViewById(R.id.mysetpic_text_q);
        picwindow.showAtLocation(picview, Gravity.BOTTOM, 0, 0);
        // The dim is undone only in the dismiss listener, so every path that closes the sheet,
        // including an outside tap, restores full opacity.
        backgroundAlpha((float) 0.6);
        picwindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                backgroundAlpha((float) 1);
            }
        });
        picx.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The sheet is closed before the permission check, so the album or permission
                // dialog does not open on top of it.
                picwindow.dismiss();
                //验证是否许可权限
                if (ContextCompat.checkSelfPermission(FistbasicActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                    Intent intent;
                    //判断是否是KITKAT4.4及其以上版本
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                        intent = new Intent(Intent.ACTION_GET_CONTENT);
                        intent.setType("image/*");
                    } else {
                        intent = new Intent(Intent.ACTION_PICK,
                                MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    }
                    // The picked image comes back in onActivityResult under PHOTO_RESOULT, which
                    // starts the crop.
                    startActivityForResult(intent, PHOTO_RESOULT);
                } else {
                    // The album opens from onRequestPermissionsResult once storage is granted.
                    ActivityCompat.requestPermissions(FistbasicActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_CODE_ASK_STORAGE);
                }
            }
        });

        picp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                picwindow.dismiss();
                // paizhao checks both storage and camera access before the camera opens.
                paizhao();
            }
        });

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                picwindow.dismiss();
            }
        });

    }
    /**
     * @功能：动态设置背景透明度
     * @param bgAlpha
     *            背景透明度
     */
    public void backgroundAlpha(float bgAlpha) {
        // Alpha applies to the whole activity window: 0.6 while the avatar sheet is up, 1 after it
        // closes.
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = bgAlpha;
        getWindow().setAttributes(lp);
    }

    /////6.0以上系统相关权限
    public void paizhao() {
        // Collects only the permissions not yet granted; if none are missing the camera opens at
        // once, otherwise the request result reopens it through onRequestPermissionsResult.
        List<String> permissionsList = new ArrayList<>();
        addPermission(permissionsList,Manifest.permission.WRITE_EXTERNAL_STORAGE);
        addPermission(permissionsList,Manifest.permission.CAMERA);
        if (permissionsList.size()>0){
            ActivityCompat.requestPermissions(this,
                    permissionsList.toArray(new String[permissionsList.size()]),REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS);
        }
        /////说明已授予权限，直接执行相应需求
        else{
            opencamera();
        }
    }

    private void opencamera() {
        //判断是否已挂载SD卡
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            // Without mounted external storage the camera would have nowhere to write the avatar
            // file, so a toast is shown instead.
            Intent intentCamera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // The read grant lets the camera app use the FileProvider URI given as EXTRA_OUTPUT;
            // the photo lands in the shared avatar file, and PHOTO_GRAPH arrives with no image
            // data.
            intentCamera.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intentCamera.putExtra(MediaStore.EXTRA_OUTPUT, imagePhotoUri);
            startActivityForResult(intentCamera, PHOTO_GRAPH);
        } else {
            ToastUtil.show(this, "请确认已经插入SD卡！");
        }
    }

    /**
     * Appends the permission only when it is not yet granted; the boolean result is always true,
     * so callers read the list, not the return value.
     */
    public boolean addPermission(List<String> permissionsList, String permission) {
        if (ContextCompat.checkSelfPermission(this, permission) !=
                PackageManager.PERMISSION_GRANTED) { // 如果应用没有获得对应权限,则添加到列表中,准备批量申请
            permissionsList.add(permission);
        }
        return true;
    }
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS:
                // Both permissions start as granted because paizhao asks only for the missing
                // ones; one already held is absent from the result arrays and would otherwise look
                // denied.
                Map<String, Integer> perms = new HashMap<String, Integer>();
                // Initialize the map with both permissions
                perms.put(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        PackageManager.PERMISSION_GRANTED);
                perms.put(Manifest.permission.CAMERA,PackageManager.PERMISSION_GRANTED);
                // Fill with actual results from user
                for (int i = 0; i < permissions.length; i++)
                    perms.put(permissions[i], grantResults[i]);
                // Check for both permissions
                if (grantResults.length > 0 && perms.get(Manifest.permission.WRITE_EXTERNAL_STORAGE)== PackageManager.PERMISSION_GRANTED
                        && perms.get(Manifest.permission.CAMERA)== PackageManager.PERMISSION_GRANTED) {
                    opencamera();
                } else {
                    ToastUtil.show(this,"请在设置应用权限中，允许本应用访问照相机和存储！");
                }
                break;
            // Runtime permissions start at API 23, where the album picks from the MediaStore images.
            case REQUEST_CODE_ASK_STORAGE:
                // Only storage was requested here, so the first result decides whether the album
                // opens.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), PHOTO_RESOULT);
                } else {
                    ToastUtil.show(this, "请在设置应用权限中，允许本应用访问存储！");
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }
    //////////////////////////////////////////
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case PHOTO_GRAPH:
                if(resultCode==RESULT_OK){
                    if(imagePhotoUri!=null){
                        // The photo is cropped in place, with the same URI as source and
                        // destination. The result comes back in the PHOTO_ZOOM case.
                        cropImageUri(imagePhotoUri, imagePhotoUri, 200, 200, PHOTO_ZOOM);
                    }else{
                        ToastUtil.show(this,"没有得到拍照图片");
                    }
                }else if(resultCode == RESULT_CANCELED){
                    ToastUtil.show(this,"取消拍照");
                }else{
                    ToastUtil.show(this,"拍照失败");
                }
                break;
            case PHOTO_ZOOM:
                if(resultCode==RESULT_OK){
                    // The crop always writes the shared avatar file, so it is decoded through
                    // imagePhotoUri whether the source was the camera or the album.
                    Bitmap bitmap = decodeUriAsBitmap(FistbasicActivity.this,imagePhotoUri);
                    infor_img_headpic.setImageBitmap(bitmap);
                    // The file is compressed in place, with the same path as input and output, and
                    // the returned path is the one uploaded and then deleted by uppic.
                    String path = compressImage.getcompressImage(new File(Environment.getExternalStorageDirectory()+"/Pictures","avatarpic.jpg").getPath(),new File(Environment.getExternalStorageDirectory()+"/Pictures","avatarpic.jpg").getPath(),60);
                    uppic(path);
                }else if(resultCode == RESULT_CANCELED){
                    ToastUtil.show(this,"取消剪切图片");
                }else{
                    ToastUtil.show(this,"剪切失败");
                }
                break;
            case PHOTO_RESOULT:
                if(resultCode==RESULT_OK){
                    // data is read here without a null check; the album pick returns its image URI
                    // in the result intent, unlike the camera.
                    Uri image = data.getData();
                    String[] filePathColumns = {MediaStore.Images.Media.DATA};
                    // The crop reads the uri itself, so a missing cursor, row or column is no failure.
                    Cursor c = image == null ? null : getContentResolver().query(image, filePathColumns, null,
                            null, null);
                    if (c != null) {
                        int columnIndex = c.getColumnIndex(filePathColumns[0]);
                        if (c.moveToFirst() && columnIndex >= 0) {
                            c.getString(columnIndex);
                        }
                        c.close();
                    }
                    if(image!=null){
                        Log.w("path", image.getPath());
                        // The crop target is a plain file URI of the shared avatar file, so the
                        // PHOTO_ZOOM branch finds the crop where the camera path would leave it.
                        cropImageUri(image, Uri.fromFile(file), 200, 200, PHOTO_ZOOM);
                    }else{
                        ToastUtil.show(this,"没有得到相册图片");
                    }
                }else if(resultCode == RESULT_CANCELED){
                    ToastUtil.show(this,"从相册选取取消");
                }else{
                    ToastUtil.show(this,"从相册选取失败");
                }
                break;
        }
    }
    /**
     * 裁剪图片方法实现
     *
     * @param orgUri 原图
     * @param desUri 裁剪结果保存位置
     */
    public void cropImageUri(Uri orgUri, Uri desUri, int width, int height,
                             int requestCode) {
        // Sends the image to a crop activity with a 1:1 aspect ratio and a width-by-height output
        // written to desUri. Because return-data is false, the result intent carries no bitmap and
        // the caller must read desUri.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(orgUri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", width);
        intent.putExtra("outputY", height);
        intent.putExtra("scaleUpIfNeeded", true);
        intent.putExtra("scale", true);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, desUri);
        intent.putExtra("return-data", false);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra("noFaceDetection", true); // no face detection
        // Read and write grants are needed because the crop app reads the source URI and, on the
        // camera path, writes back into the same FileProvider URI.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        startActivityForResult(intent, requestCode);
    }
    private void uppic(final String path) {
        // The dialog is kept in a field so onDestroy can cancel it if the activity closes
        // mid-upload.
        progressdialog = new myprogressdialog(this,"头像上传中....");
        progressdialog.showd();
        String url = dataaplication.getInstance().get_URLUPLOAD();
        File file = new File(path);
        RequestBody fileBody = RequestBody.create(MediaType.parse("image/jpg"),file);
        // Sends the compressed file as a multipart form part named "file" with a fixed filename,
        // whatever the local path is.
        RequestBody requestBody = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("file","avatarpic.jpg",fileBody)
                .build();
        OkhttpHelper.GetStringPost(this, url, requestBody, new OkhttpHelper.okhttpGetString() {
            @Override
            public void getSucceedString(String str) {
                progressdialog.dismis();
                // The upload reply string is passed on as the photo value for updateuser; the
                // local file is deleted on both success and failure.
                uploadtparh(str);
                FileUtils.deletefile(path);
            }

            @Override
            public void getFailure() {
                progressdialog.dismis();
                FileUtils.deletefile(path);
                ToastUtil.show(FistbasicActivity.this,"网络连接失败！");
            }
        });
    }

    private Bitmap decodeUriAsBitmap(Context context, Uri uri) {
        Bitmap bitmap = null;
        // The stream is closed once decoded.
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            bitmap = BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            e.printStackTrace();
            bitmap = null;
        }
        return bitmap;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back-key event is caught, so a held key does not stack dialogs; returning
        // true keeps the activity open until the user picks "放弃".
        if(keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            new AlertDialog.Builder(this)
                    .setTitle("")
                    .setMessage("是否放弃编辑！")
                    .setPositiveButton("放弃",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    finish();
                                }
                            }).setNegativeButton("继续编辑", null).show();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }

    }


    /**
     * Second step of the avatar flow: saves the uploaded picture reference to the user record with
     * the stored token. Only a reply of exactly "ok" counts as success, and a network failure
     * shows nothing.
     */
    public void uploadtparh(String picurl){
        String url = dataaplication.getInstance().get_URL()+"updateuser";
        RequestBody requestBody = new FormBody.Builder()
                .add("token", Util.getsp("token"))
                .add("userphoto",picurl)
                .build();
        OkhttpHelper.GetStringPost(FistbasicActivity.this, url, requestBody, new OkhttpHelper.okhttpGetString() {
            @Override
            public void getSucceedString(String str) {
                if(str.equals("ok")){
                    ToastUtil.show(FistbasicActivity.this,"头像更改成功！");
                }else{
                    ToastUtil.show(FistbasicActivity.this,"头像更改失败！");
                }
            }

            @Override
            public void getFailure() {
            }
        });
    }




    public void update(){
        // The name is the only field checked; the picker rows are sent with whatever text they
        // currently show.
        if(infor_edit_name.getText().toString().equals("")){
            ToastUtil.show(this,"请输入姓名，姓名必填");
            infor_edit_name.requestFocus();
        }
        else{
            progressdialog = new myprogressdialog(this,"上传中....");
            progressdialog.showd();
            String url = dataaplication.getInstance().get_URL()+"updateuser";
            RequestBody requestBody = new FormBody.Builder()
                    .add("token", Util.getsp("token"))
                    .add("username",infor_edit_name.getText().toString())
                    .add("birthday", infor_text_bir.getText().toString())
                    .add("sex",infor_text_sex.getText().toString().equals("男")?"1":"2")
                    .add("education",infor_text_xl.getText().toString())
                    .add("graduationtime",infor_text_by.getText().toString())
                    .add("worktime",infor_text_gz.getText().toString())
                    .build();
            OkhttpHelper.GetStringPost(FistbasicActivity.this, url, requestBody, new OkhttpHelper.okhttpGetString() {
                @Override
                public void getSucceedString(String str) {
                    progressdialog.dismis();
                    // On "ok" the next setup screen opens with type "first" and this one finishes,
                    // so back does not return to the form.
                    if(str.equals("ok")){
                        ToastUtil.show(FistbasicActivity.this,"个人信息保存成功！");
                        Bundle bundle = new Bundle();
                        bundle.putString("type","first");
                        IntentUtil.startA(FistbasicActivity.this,IntentionActivity.class, bundle);
                        finish();
                    }else{
                        ToastUtil.show(FistbasicActivity.this,"个人信息保存失败！");
                    }
                }

                @Override
                public void getFailure() {
                    // A network failure only closes the dialog, with no toast, so the form stays
                    // open for another save.
                    progressdialog.dismis();
                }
            });
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops any pending toast from ToastUtil when the screen goes to the background.
        ToastUtil.toastStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A progress dialog still showing after an upload callback never arrived is cancelled, so
        // it is not left on a destroyed activity.
        if(progressdialog!=null&&progressdialog.isshowing()){
            progressdialog.cancel();
        }
    }
}
