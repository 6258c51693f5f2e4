/*
 * Shows the signed-in user's profile tab. It loads the user's name, head picture and promotion
 * state from the server on every resume and on pull-to-refresh, and sends each row tap to another
 * screen, the QR scanner, a share sheet or the app store. Tapping the head picture opens a bottom
 * popup offering gallery or camera. Each choice checks runtime permissions first, then starts an
 * activity whose result arrives in onActivityResult. Both choices feed a square crop into one
 * fixed picture file, which is shown, compressed and uploaded; the returned path is saved to the
 * user record, and then the profile is reloaded.
 */
package com.lt.ltrecruit.fragment;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lt.ltrecruit.AttentioncActivity;
import com.lt.ltrecruit.CollectActivity;
import com.lt.ltrecruit.HelpActivity;
import com.lt.ltrecruit.JobproActivity;
import com.lt.ltrecruit.MyGeneralize1Activity;
import com.lt.ltrecruit.MyGeneralize2Activity;
import com.lt.ltrecruit.MyGeneralizeActivity;
import com.lt.ltrecruit.MyqrActivity;
import com.lt.ltrecruit.R;
import com.lt.ltrecruit.ResumeActivity;
import com.lt.ltrecruit.SetActivity;
import com.lt.ltrecruit.Utils.FileUtils;
import com.lt.ltrecruit.Utils.Glidehelper;
import com.lt.ltrecruit.Utils.IntentUtil;
import com.lt.ltrecruit.Utils.OkhttpHelper;
import com.lt.ltrecruit.Utils.ToastUtil;
import com.lt.ltrecruit.Utils.Util;
import com.lt.ltrecruit.Utils.compressImage;
import com.lt.ltrecruit.Utils.myprogressdialog;
import com.lt.ltrecruit.dataaplication;
import com.lt.ltrecruit.view.VpSwipeRefreshLayout;
import com.qrcode.ZXing.zxing.android.CaptureActivity;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fragment is the one click listener for every row, so onClick tells the rows apart by view
 * id.
 */
public class MyFragment extends Fragment implements View.OnClickListener {
    /**
     * Kept from onAttach. It is used for toasts, dialogs, permission checks and the content
     * resolver, so those calls need the fragment to be attached.
     */
    private Context context;
    private RelativeLayout my_rl_jl,my_rl_edit,my_rl_jinzhan,my_rl_gz,my_rl_qd,my_rl_sc,my_rl_ew,my_rl_tg,my_rl_tx,my_rl_help,my_rl_share,my_rl_good,my_rl_set;
    private ProgressBar my_pb_progress;
    private TextView my_text_name,my_text_score;
    private ImageView my_img_resumehelp,my_img_headpic;
    private dataaplication daplication;
    private VpSwipeRefreshLayout zw_sref;
    private View picview;
    private PopupWindow picwindow;
    private myprogressdialog progressdialog;
    /**
     * Content Uri for file, built in onActivityCreated. The camera writes through it, the camera
     * crop reads and writes it, and the cropped result is decoded from it.
     */
    Uri imagePhotoUri = null; //相册拍照图片URI
    /**
     * One fixed file under the external Pictures folder holds every new head picture, so each
     * capture or crop overwrites the previous one.
     */
    File file = new File(Environment.getExternalStorageDirectory() + "/Pictures", "langtupic.jpg");
    private static final int PHOTO_GRAPH = 1;// 拍照
    /**
     * One request code is used for the crop step of both the camera and the gallery path, so a
     * single branch of onActivityResult handles both results.
     */
    private static final int PHOTO_ZOOM = 2; // 缩放
    private static final int PHOTO_RESOULT = 3;// 从相册选取
    /**
     * Promotion state from the last successful getuser response. It stays empty until one arrives,
     * and then the promotion row opens the default screen.
     */
    private String mystate = "";
    /**
     * True only during a pull-to-refresh run of initdata. It decides whether a progress dialog is
     * shown and dismissed, and it is reset to false when the request ends either way.
     */
    private boolean isfresh = false;
    private final int REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS = 124;
    /**
     * Kept apart from 124 and from the literal 11003 used by startQrCode, so
     * onRequestPermissionsResult can tell the three requests apart.
     */
    private final int REQUEST_CODE_ASK_STORAGE = 125;//相册要的存储权限
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_my,container,false);
        // The application object supplies the server base URL and the upload URL used by initdata
        // and uppic.
        daplication = (dataaplication) getActivity().getApplication();
        my_rl_jl = view.findViewById(R.id.my_rl_jl);
        my_text_name = view.findViewById(R.id.my_text_name);
        my_text_score = view.findViewById(R.id.my_text_score);
        my_rl_edit = view.findViewById(R.id.my_rl_edit);
        my_rl_jinzhan = view.findViewById(R.id.my_rl_jinzhan);
        my_rl_gz = view.findViewById(R.id.my_rl_gz);
        my_rl_qd = view.findViewById(R.id.my_rl_qd);
        my_rl_sc = view.findViewById(R.id.my_rl_sc);
        my_rl_ew = view.findViewById(R.id.my_rl_ew);
        my_rl_tg = view.findViewById(R.id.my_rl_tg);
        my_rl_tx = view.findViewById(R.id.my_rl_tx);
        my_rl_help = view.findViewById(R.id.my_rl_help);
        my_rl_share = view.findViewById(R.id.my_rl_share);
        my_rl_good = view.findViewById(R.id.my_rl_good);
        my_rl_set = view.findViewById(R.id.my_rl_set);
        my_pb_progress = view.findViewById(R.id.my_pb_progress);
        my_img_resumehelp = view.findViewById(R.id.my_img_resumehelp);
        my_img_headpic = view.findViewById(R.id.my_img_headpic);
        zw_sref = view.findViewById(R.id.zw_sref);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        //android 7.0获取照片的uri
        imagePhotoUri = FileProvider.getUriForFile(context, context.getPackageName() + ".provider", file);
        setonclick();
        // Only a manual pull sets isfresh before loading, so a pull shows a progress dialog while
        // the load in onResume stays silent.
        zw_sref.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                isfresh = true;
                initdata();
            }
        });
    }

    /**
     * Fetches the current user and copies the fields that are present into the views and fields.
     * The callbacks run on whatever thread OkhttpHelper delivers on, and they touch views
     * directly.
     */
    private void initdata() {
        if(isfresh){
            progressdialog = new myprogressdialog(context,"获取资料中...");
            progressdialog.showd();
        }
        // The stored token is the only parameter. A non-empty response is parsed as one JSON
        // object.
        String url = daplication.get_URL() + "getuser?token=" + Util.getsp("token");
        OkhttpHelper.GetStringGet(getActivity(), url, new OkhttpHelper.okhttpGetString() {
            @Override
            public void getSucceedString(String str) {
                // isfresh is still true at this point, because it is cleared only at the end of
                // the callback, so the dialog created for a refresh is the one dismissed.
                if(isfresh){
                    progressdialog.dismis();
                }
                // Stops the swipe spinner whenever it is running, so a silent load that finishes
                // during a pull also ends the pull.
                if (zw_sref.isRefreshing()) {
                    zw_sref.setRefreshing(false);
                }
                // An empty body skips parsing, but the refresh flag below is still cleared.
                if(!str.equals("")){
                    try {
                        JSONObject json = new JSONObject(str);
                        // isNull is true for a missing key and for a JSON null, so only fields
                        // present in the response overwrite earlier values. The userid is stored
                        // because the share link reads it back.
                        if(!json.isNull("userid")){
                            Util.setsp("userid",json.getString("userid"));
                        }
                        if(!json.isNull("username")){
                            my_text_name.setText(json.getString("username"));
                        }
                        if(!json.isNull("username")){
                            my_text_name.setText(json.getString("username"));
                        }
                        // userphoto is a relative path appended to the picture base URL. An empty
                        // string leaves the head picture as it is.
                        if(!json.isNull("userphoto")){
                            if(!json.getString("userphoto").equals("")){
                                Glidehelper.Getcircleimg(context,dataaplication.getInstance().get_URLPIC() + json.getString("userphoto"),my_img_headpic);
                            }
                        }
                        // Read later by onClick to choose the promotion screen.
                        if(!json.isNull("state")){
                            mystate = json.getString("state");
                        }
                    } catch (JSONException e) {
                        // A parse error partway through keeps the fields already applied before
                        // it.
                        e.printStackTrace();
                    }
                }
                isfresh = false;
            }

            @Override
            public void getFailure() {
                // A failure dismisses the refresh dialog and clears the flag, just as a success
                // does.
                ToastUtil.show(context,"网络连接失败！");
                if(isfresh){
                    progressdialog.dismis();
                }
                isfresh = false;
            }
        });
    }

    /**
     * Each of these fifteen views forwards its clicks to onClick.
     */
    private void setonclick() {
        my_rl_edit.setOnClickListener(this);
        my_rl_jinzhan.setOnClickListener(this);
        my_rl_gz.setOnClickListener(this);
        my_rl_qd.setOnClickListener(this);
        my_rl_sc.setOnClickListener(this);
        my_rl_ew.setOnClickListener(this);
        my_rl_tg.setOnClickListener(this);
        my_rl_tx.setOnClickListener(this);
        my_rl_help.setOnClickListener(this);
        my_rl_share.setOnClickListener(this);
        my_rl_good.setOnClickListener(this);
        my_rl_set.setOnClickListener(this);
        my_img_resumehelp.setOnClickListener(this);
        my_img_headpic.setOnClickListener(this);
        my_rl_jl.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            // The resume row and the edit row both open the resume screen.
            case R.id.my_rl_jl:
                IntentUtil.startA(context, ResumeActivity.class);
                break;
            case R.id.my_img_headpic:
                showpicpw();
                break;
            case R.id.my_rl_edit:
                IntentUtil.startA(context, ResumeActivity.class);
                break;
            case R.id.my_rl_jinzhan:
                // The progress screen receives a title and the type "pro" in the bundle.
                Bundle bundle = new Bundle();
                bundle.putString("title","求职进展");
                bundle.putString("type","pro");
                IntentUtil.startA(context, JobproActivity.class,bundle);
                break;
            case R.id.my_rl_gz:
                IntentUtil.startA(context, AttentioncActivity.class);
                break;
            case R.id.my_rl_qd:
                // The scan row goes through startQrCode, which asks for the camera permission
                // first if it is missing.
                startQrCode();
            break;
            case R.id.my_rl_sc:
                IntentUtil.startA(context, CollectActivity.class);
                break;
            case R.id.my_rl_ew:
                IntentUtil.startA(context, MyqrActivity.class);
                break;
            case R.id.my_rl_tg:
                // State "2" opens the first promotion screen and "3" opens the second. Any other
                // value, including the empty string before the first load, opens the default
                // screen.
                if(mystate.equals("2")){
                    IntentUtil.startA(context, MyGeneralize1Activity.class);
                }else if(mystate.equals("3")){
                    IntentUtil.startA(context, MyGeneralize2Activity.class);
                }else{
                    IntentUtil.startA(context, MyGeneralizeActivity.class);
                }
                break;
            case R.id.my_rl_help:
                IntentUtil.startA(context, HelpActivity.class);
                break;
            case R.id.my_rl_share:
                // The share link carries the userid that initdata saved in shared preferences,
                // with a fixed picture, title and prompt text.
                Util.showShare(context, "http://www.recruit-share.example/lt/register.html?userid=" + Util.getsp("userid"), "https://mmbiz.qlogo.cn/mmbiz_png/9Uwm8mH8vroI06PUTZJJNVnWicVeezBhDuL2iayj445wpic4Uo0k5Z2KeRj6vJicH1KLOTuJb07wjh0hKY57QJWAvw/0?wx_fmt=png", "狼图招聘-找工作就是快","点我注册");
                break;
            case R.id.my_rl_good:
                // Opens this app's own store listing by package name.
                openApplicationMarket(getActivity().getPackageName());
                break;
            case R.id.my_rl_set:
                IntentUtil.startA(context, SetActivity.class);
                break;
            default:
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        initdata();
    }

    /**
     * Builds a fresh popup on each tap. Together with focusable and outside-touchable, the
     * background drawable lets a touch outside the popup dismiss it.
     */
    private void showpicpw(){
        picview = View.inflate(context, R.layout.my_setheadpic, null);
        picwindow = new PopupWindow(picview, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        picwindow.setTouchable(true);
        picwindow.setBackgroundDrawable(new ColorDrawable(1));
        picwindow.setFocusable(true);
        picwindow.setTouchable(true);
        picwindow.setOutsideTouchable(true);
        picwindow.setAnimationStyle(R.style.MyPW_anim_style_BtoT);
        TextView picx = picview.findViewById(R.id.mysetpic_text_x);
        TextView picp = picview.findViewById(R.id.mysetpic_text_p);
        TextView cancel = picview.findViewById(R.id.mysetpic_text_q);
        // The popup opens at the bottom and dims the host window to 0.6. Every choice dismisses
        // the popup, and the dismiss listener restores full opacity.
        picwindow.showAtLocation(picview, Gravity.BOTTOM, 0, 0);
        backgroundAlpha(0.6f);
        picwindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                backgroundAlpha(1.0f);
            }
        });
        picx.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                picwindow.dismiss();
                // The gallery is opened only when storage is already granted; else it is asked
                // for, and onRequestPermissionsResult opens the gallery once granted.
                if (ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                    Intent intent;
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                        intent = new Intent(Intent.ACTION_GET_CONTENT);
                        intent.setType("image/*");
                    } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                        intent = new Intent(Intent.ACTION_PICK);
                        intent.setType("image/*");
                    } else {
                        intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    }
                    // The picked image comes back in onActivityResult under PHOTO_RESOULT.
                    startActivityForResult(intent, PHOTO_RESOULT);
                } else {
                    requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_CODE_ASK_STORAGE);
                }
            }
        });

        picp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                picwindow.dismiss();
                // Camera permissions are checked after the popup is closed.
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
     * Changes the alpha of the host activity's window, so it needs the fragment to be attached to
     * an activity.
     */
    public void backgroundAlpha(float bgAlpha) {
        WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
        lp.alpha = bgAlpha; // 0.0-1.0
        getActivity().getWindow().setAttributes(lp);
    }

    /**
     * Collects only the permissions not yet granted. For example, if the camera is granted but
     * storage is not, only storage is requested under code 124. An empty list means both are
     * granted, and the camera opens at once.
     */
    public void paizhao(){
        List<String> permissionsList = new ArrayList<String>();
        addPermission(permissionsList, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        addPermission(permissionsList, Manifest.permission.CAMERA);
        if (permissionsList.size() > 0) {
            this.requestPermissions(permissionsList.toArray(new String[permissionsList.size()]), REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS);
        } else {
            opencamera();
        }
    }
    private void opencamera(){
        // The output file lives on external storage, so capture starts only when that storage is
        // mounted.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            Intent intentCamera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intentCamera.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION); //添加这一句表示对目标应用临时授权该Uri所代表的文件
            // With EXTRA_OUTPUT set, the camera writes the full picture into file, and the
            // returned data intent is not used.
            intentCamera.putExtra(MediaStore.EXTRA_OUTPUT, imagePhotoUri);
            startActivityForResult(intentCamera, PHOTO_GRAPH);
        } else {
            ToastUtil.show(context,"请确认已经插入SD卡！");
        }
    }
    /**
     * 动态权限
     * @param permissionsList
     * @param permission
     * @return
     */
    public boolean addPermission(List<String> permissionsList, String permission) {
        // The method always returns true; callers rely on whether the list was appended to.
        if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
            permissionsList.add(permission);
        }
        return true;
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Each request code matches one requestPermissions call in this fragment.
        switch (requestCode) {
            case REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS:
                // The results arrive as parallel arrays, so they are folded into a map keyed by
                // permission name.
                Map<String, Integer> perms = new HashMap();
                perms.put(Manifest.permission.WRITE_EXTERNAL_STORAGE, PackageManager.PERMISSION_GRANTED);
                perms.put(Manifest.permission.CAMERA, PackageManager.PERMISSION_GRANTED);
                for (int i = 0; i < permissions.length; i++) {
                    perms.put(permissions[i], grantResults[i]);
                }
                // Both keys start at PERMISSION_GRANTED, so a permission that paizhao left out
                // of the request because it was already granted counts as granted here. The camera
                // opens only when both end up granted. An interrupted request answers with empty
                // arrays and grants nothing.
                if (grantResults.length > 0 && perms.get(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED && perms.get(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                    opencamera();
                } else {
                    ToastUtil.show(context,"请在设置应用权限中，允许狼图招聘访问照相机和存储！");
                }
                break;
            // Runtime permissions start at API 23, where the album picks from the MediaStore images.
            case REQUEST_CODE_ASK_STORAGE:
                // The storage request names a single permission, so index 0 holds its result.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), PHOTO_RESOULT);
                } else {
                    ToastUtil.show(context, "请在设置应用权限中，允许本应用访问存储！");
                }
                break;
            // Sent by startQrCode. Once the camera is granted, calling startQrCode again passes
            // its check and opens the scanner.
            case 11003:
                if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                    startQrCode();
                } else {
                    ToastUtil.show(context, "请至权限中心打开本应用的相机访问权限");
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request codes not listed here are ignored.
        switch (requestCode) {
            case PHOTO_GRAPH: // 拍照
                if (resultCode == Activity.RESULT_OK) {
                    //使用android 7.0拍照后图片的Uri
                    if(imagePhotoUri != null) {
                        // The camera picture is cropped in place: the source and the output are
                        // the same Uri, and the crop is 200 by 200 at 1:1.
                        cropImageUri(imagePhotoUri, imagePhotoUri, 200, 200, PHOTO_ZOOM);
                    }else{
                        ToastUtil.show(context,"没有得到拍照图片");
                    }
                } else if (resultCode == Activity.RESULT_CANCELED) {
                    ToastUtil.show(context,"取消拍照");
                }else{
                    ToastUtil.show(context,"拍照失败");
                }
                break;
            case PHOTO_ZOOM: //裁剪图片
                if (resultCode == Activity.RESULT_OK) {
                    // Both paths crop into file, which imagePhotoUri also names, so the cropped
                    // picture is read back through it. A null bitmap simply clears the image.
                    Bitmap bitmap = decodeUriAsBitmap(context,imagePhotoUri);
                            my_img_headpic.setImageBitmap(bitmap);
                    // The compressed result is written over the same file, and the path it returns
                    // is what gets uploaded.
                    String path = compressImage.getcompressImage(new File(Environment.getExternalStorageDirectory() + "/Pictures", "langtupic.jpg").getPath(),new File(Environment.getExternalStorageDirectory() + "/Pictures", "langtupic.jpg").getPath(),60);
                    uppic(path);
                } else if (resultCode == Activity.RESULT_CANCELED) {
                    ToastUtil.show(context,"取消剪切图片");
                }else{
                    ToastUtil.show(context,"剪切失败");
                }
                break;
            case PHOTO_RESOULT: // 从相册选取图片
                if (resultCode == Activity.RESULT_OK) {
                    // The returned intent carries the content Uri of the chosen image. The cursor
                    // looks up its DATA column.
                    Uri selectedImage = data.getData();
                    String[] filePathColumns = {MediaStore.Images.Media.DATA};
                    Cursor c = context.getContentResolver().query(selectedImage, filePathColumns, null, null, null);
                    c.moveToFirst();
                    int columnIndex = c.getColumnIndex(filePathColumns[0]);
                    c.getString(columnIndex);
                    c.close();
                    if(selectedImage != null) {
                        // The crop reads the chosen image and writes into file through a file Uri,
                        // which is the same location the camera path uses.
                        cropImageUri(selectedImage, Uri.fromFile(file), 200, 200, PHOTO_ZOOM);
                    }else{
                        ToastUtil.show(context,"没有得到相册图片");
                    }

                } else if (resultCode == Activity.RESULT_CANCELED) {
                    ToastUtil.show(context,"从相册选取取消");
                }else{
                    ToastUtil.show(context,"从相册选取失败");
                }
                break;
        }
    }

    /**
     * 裁剪图片
     *
     * @param uri
     * @param output
     * @param requestCode
     */
    public void cropImageUri(Uri uri, Uri output, int x, int y, int requestCode) {
        // The crop is requested through an implicit intent. Because return-data is false, the
        // cropped image goes only to the output Uri and not into the result intent. The flags let
        // the crop app read the source and write the output.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        // 裁剪框比例
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        // 输出图片大小
        intent.putExtra("outputX", x);
        intent.putExtra("outputY", y);
        intent.putExtra("scaleUpIfNeeded", true);//黑边
        intent.putExtra("scale", true);//黑边
        intent.putExtra(MediaStore.EXTRA_OUTPUT, output); //固定写法
        intent.putExtra("return-data", false);  //若为false则表示不返回数据
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra("noFaceDetection", true); // no face detection
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        startActivityForResult(intent, requestCode);
    }
    /**
     * 上传图片
     * @param path
     */
    private void uppic(final String path){
        // This dialog replaces any earlier one held in the field, and onDestroy cancels it if it
        // is still showing.
        progressdialog = new myprogressdialog(context,"头像上传中....");
        progressdialog.showd();
        String url = daplication.get_URLUPLOAD();
        File file = new File(path);
        // A multipart form with a single "file" part that carries the file name and its bytes as
        // image/jpg.
        RequestBody fileBody = RequestBody.create(MediaType.parse("image/jpg"), file);
        RequestBody requestBody = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("file", file.getName(), fileBody)
                .build();
        OkhttpHelper.GetStringPost(getActivity(), url, requestBody, new OkhttpHelper.okhttpGetString() {
            @Override
            public void getSucceedString(String str) {
                // The response body is taken as the stored picture path and passed to uploadtparh.
                // The local file at path is deleted whether the upload succeeds or fails.
                progressdialog.dismis();
                uploadtparh(str);
                FileUtils.deletefile(path);
            }

            @Override
            public void getFailure() {
                progressdialog.dismis();
                FileUtils.deletefile(path);
                ToastUtil.show(context,"网络连接失败！");
            }
        });
    }
    /**
     * 上传头像路径
     * @param piturl
     */
    public void uploadtparh(String piturl){
        // Saves the uploaded picture path on the user record with the token. Only the exact body
        // "ok" counts as success; success triggers a silent reload so the new picture is fetched
        // from the server.
        String url = dataaplication.getInstance().get_URL() + "updateuser";
        RequestBody requestBody = new FormBody.Builder()
                .add("token",Util.getsp("token"))
                .add("userphoto",piturl)
                .build();
        OkhttpHelper.GetStringPost(getActivity(), url, requestBody, new OkhttpHelper.okhttpGetString() {
            @Override
            public void getSucceedString(String str) {
                if(str.equals("ok")){
                    ToastUtil.show(context,"头像更改成功！");
                    initdata();
                }else{
                    ToastUtil.show(context,"头像更改失败！");
                }
            }

            @Override
            public void getFailure() {
                ToastUtil.show(context,"头像更改失败！");
            }
        });
    }
    /**
     * 将Uri图片转换成Bitmap
     * @param context
     * @param uri
     * @return
     */
    private Bitmap decodeUriAsBitmap(Context context,Uri uri) {
        // try-with-resources closes the stream on every path. An IOException returns null, and
        // BitmapFactory also returns null for data it cannot decode.
        Bitmap bitmap = null;
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            bitmap = BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        return bitmap;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        // Only passes the change up; the profile is not reloaded when the tab is shown again.
        super.onHiddenChanged(hidden);
    }
    private void startQrCode() {
        // The scanner opens only with the camera granted. Otherwise the request under code 11003
        // resumes the flow in onRequestPermissionsResult.
        if (ContextCompat.checkSelfPermission(context, android.Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{android.Manifest.permission.CAMERA}, 11003);
        } else {
            IntentUtil.startA(context, CaptureActivity.class);
        }
    }
    /**
     * 启动到应用商店app详情界面
     * @param appPkg
     */
    private  void openApplicationMarket(String appPkg){
        // If no installed app handles the market scheme, startActivity throws. The catch then
        // shows a toast and opens a web search for the app name instead.
        try{
            String str = "market://details?id=" + appPkg;
            Intent localIntent = new Intent(Intent.ACTION_VIEW);
            localIntent.setData(Uri.parse(str));
            startActivity(localIntent);
        } catch(Exception e) {
            e.printStackTrace();
            ToastUtil.show(context,"打开应用商店失败");
            String url = "http://app.mi.com/search?keywords=" + Util.getAppName(context);
            openLinkBySystem(url);
        }
    }
    /**
     * 打开对应的url
     */
    private void openLinkBySystem(String url){
        // Opens the URL in whatever app handles ACTION_VIEW for it.
        Intent localIntent = new Intent(Intent.ACTION_VIEW);
        localIntent.setData(Uri.parse(url));
        startActivity(localIntent);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels a progress dialog that is still showing, so it does not outlive the fragment.
        if(progressdialog != null && progressdialog.isshowing()){
            progressdialog.cancel();
        }
    }
}
