/*
 * Lets the user pick or photograph an education certificate image, preview it, upload it and
 * attach it to their resume. onCreate builds the camera output URI, binds the views, wires the
 * listeners and loads any certificate already on the server into the preview. A bottom popup
 * offers album or camera; either path checks runtime permissions, and onActivityResult then
 * compresses the chosen image to a fixed file, records its path in addpicpath and enables the
 * upload button. uppic posts that file, and its response string is sent on by tijiao as the resume
 * credential. Temporary files gather in listdelepic and are deleted when the back key is pressed.
 */
package com.lt.ltrecruit;

import android.Manifest;
import android.content.Context;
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
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lt.ltrecruit.Utils.FileUtils;
import com.lt.ltrecruit.Utils.Glidehelper;
import com.lt.ltrecruit.Utils.OkhttpHelper;
import com.lt.ltrecruit.Utils.ToastUtil;
import com.lt.ltrecruit.Utils.Util;
import com.lt.ltrecruit.Utils.compressImage;
import com.lt.ltrecruit.Utils.myprogressdialog;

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
 * Keeps per-screen state in fields: the camera output file and URI, the pending upload path, the
 * temporary files to delete and the current progress dialog.
 */
public class EducationActivity extends Baseactivity {

    /**
     * updata_img shows either the picked image or the stored certificate; text and img form the
     * placeholder that is hidden once an image is shown.
     */
    private ImageView updata_img,title_back_img;
    private RelativeLayout addimg_rl;
    private Button btn_up_img;
    private TextView text,text_ts;
    private ImageView img;

    /**
     * Path of the compressed image to upload. An empty string means nothing has been chosen yet,
     * or the chosen file is gone after an upload, and the upload button checks for exactly that.
     */
    private String addpicpath = "";

    /**
     * Rebuilt on every showpicpw call, so these always refer to the popup most recently shown.
     */
    private View picview;
    private PopupWindow picwindow;

    /**
     * Request codes that onActivityResult uses to tell a camera result from an album result.
     */
    private static final int PHOTO_GRAPH = 1;// 拍照
    private static final int PHOTO_RESOULT = 3;// 结果


    /**
     * Assigned once in onCreate and handed to the camera as its output target; the preview is
     * decoded from it afterwards.
     */
    Uri imagePhotoUri = null;
    /**
     * Fixed camera output path in the external Pictures folder, so each new photo overwrites the
     * previous one.
     */
    File file = new File(Environment.getExternalStorageDirectory() + "/Pictures","examplepic.jpg");

    /**
     * Paths deleted together on the back key; the same compressed path can be added more than once
     * after repeated picks.
     */
    public List<String> listdelepic = new ArrayList<>();
    /**
     * Created anew for each upload, and cancelled in onDestroy if it is still showing.
     */
    public myprogressdialog progressdialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_education);
        /*拍照输出文件的Uri*/
        imagePhotoUri =  FileProvider.getUriForFile(getApplicationContext(), getApplicationContext().getPackageName() + ".provider",file);
        // findid must run before setonclik and initdata, because both use the view fields it
        // fills.
        findid();
        setonclik();
        initdata();
    }

    private void setonclik() {
        title_back_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Util.back();
            }
        });
        addimg_rl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showpicpw();
            }
        });
        btn_up_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty path means no image is ready, including after an earlier upload attempt
                // has cleared it.
                if (!addpicpath.equals("")) {
                    uppic(addpicpath);
                } else {
                    ToastUtil.show(EducationActivity.this,"请选择学历图片");
                }
            }
        });
    }

    private void findid() {
        updata_img = findViewById(R.id.updata_img);
        title_back_img = findViewById(R.id.title_back_img);
        addimg_rl = findViewById(R.id.addimg_rl);
        btn_up_img = findViewById(R.id.btn_up_img);
        text = findViewById(R.id.text);
        img = findViewById(R.id.img);
        text_ts = findViewById(R.id.text_ts);
    }

    private void showpicpw() {

        // Inflated fresh on every call, so each tap on the add area builds a new window and new
        // listeners.
        picview = View.inflate(this,R.layout.my_setheadpic, null);
        picwindow = new PopupWindow(picview,
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        picwindow.setTouchable(true);
        // The window gets a background drawable together with outside-touchable, so a tap outside
        // it dismisses the popup.
        picwindow.setBackgroundDrawable(new ColorDrawable(1));
        picwindow.setFocusable(true);
        picwindow.setTouchable(true);
        picwindow.setOutsideTouchable(true);
        picwindow.setAnimationStyle(R.style.MyPW_anim_style_BtoT);
        TextView picx = (TextView) picview.findViewById(R.id.mysetpic_text_x);
        TextView picp = (TextView) picview.findViewById(R.id.mysetpic_text_p);
        TextView cancel = (TextView) picview.findViewById(R.id.mysetpic_text_q);

        picwindow.showAtLocation(picview, Gravity.BOTTOM, 0, 0);

        // The screen is dimmed while the popup is shown; the dismiss listener puts it back to 1
        // for every way of closing, outside taps included.
        backgroundAlpha(0.6f);//弹出透明度变暗
        picwindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                backgroundAlpha(1f);
            }
        });

        picx.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                picwindow.dismiss();
                // Without storage permission the tap closes the popup and asks for it; the album
                // opens from onRequestPermissionsResult once it is granted.
                int permission = ContextCompat.checkSelfPermission(EducationActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                if (permission == PackageManager.PERMISSION_GRANTED){
                    Intent intent;
                    // Below API 19 a GET_CONTENT picker is used, from 19 to 22 an ACTION_PICK with
                    // an image type, and from 23 a pick from the MediaStore images; each result
                    // comes back under PHOTO_RESOULT.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                        intent = new Intent(Intent.ACTION_GET_CONTENT);
                        intent.setType("image/*");
                    } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                        intent = new Intent(
                                Intent.ACTION_PICK);
                        intent.setType("image/*");
                    } else {
                        intent = new Intent(
                                Intent.ACTION_PICK,
                                android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    }
                    startActivityForResult(intent, PHOTO_RESOULT);
                } else {
                    ActivityCompat.requestPermissions(EducationActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_CODE_ASK_STORAGE);
                }
            }
        });
        picp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                picwindow.dismiss();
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
    public void paizhao(){

        // Only permissions not yet granted are collected. When the list is empty the camera opens
        // at once; otherwise it opens from onRequestPermissionsResult once both are granted.
        List<String> permissionsList = new ArrayList<>();

        addPermission(permissionsList, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        addPermission(permissionsList, Manifest.permission.CAMERA);

        if (permissionsList.size() > 0) {//有权限没有通过，需要申请

            ActivityCompat.requestPermissions(this,permissionsList.toArray(new String[permissionsList.size()]),REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS);
        }else {
            //说明权限都已经通过，可以做你想做的事情去
            opencamera();
        }
    }

    //打开相机拍照
    private void opencamera() {
        // The camera writes into external storage, so it is started only when that storage is
        // mounted.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) { //检查sd是否已经插入
            Intent intentCamera = new Intent("android.media.action.IMAGE_CAPTURE");//拍照
            intentCamera.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);//授予读取Uri的权限
            // With EXTRA_OUTPUT the full photo goes to file, which is why onActivityResult reads
            // file rather than the returned intent.
            intentCamera.putExtra(MediaStore.EXTRA_OUTPUT, imagePhotoUri);
            startActivityForResult(intentCamera, PHOTO_GRAPH);//使用系统相机 拍照

        } else {
            ToastUtil.show(EducationActivity.this,"请确认已经插入SD卡！");
        }
    }
    /**
     * These codes route permission results in onRequestPermissionsResult and must stay distinct
     * from each other.
     */
    private final int REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS = 124;
    private final int REQUEST_CODE_ASK_STORAGE = 125;//相册要的存储权限
    @Override
    public boolean addPermission(List<String> permissionsList, String permission) {
        if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {// 如果应用没有获得对应权限,则添加到列表中,准备批量申请
            permissionsList.add(permission);
        }
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode){
            case REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS:
                // Both entries start as granted, so a permission that was already held and left
                // out of the request still counts. For example, if only CAMERA was requested and
                // granted, both entries read granted and the camera opens.
                Map<String, Integer> perms = new HashMap<>();
                perms.put(Manifest.permission.WRITE_EXTERNAL_STORAGE, PackageManager.PERMISSION_GRANTED);
                perms.put(Manifest.permission.CAMERA, PackageManager.PERMISSION_GRANTED);

                for (int i = 0; i < permissions.length; i++) {
                    perms.put(permissions[i], grantResults[i]);
                }

                // An empty grantResults means the request was interrupted, which is treated as a
                // denial.
                if (grantResults.length > 0 && perms.get(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                        && perms.get(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED ){
                    opencamera();
                }else {

                    ToastUtil.show(this,"请在设置应用权限中，允许示例招聘访问照相机和存储！");
                }
                break;
            // Runtime permissions start at API 23, where the album picks from the MediaStore images.
            case REQUEST_CODE_ASK_STORAGE:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // This branch only runs on API 23 or later, so the MediaStore pick is the only
                    // album form needed here.
                    startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), PHOTO_RESOULT);
                } else {
                    ToastUtil.show(this, "请在设置应用权限中，允许本应用访问存储！");
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {

            case PHOTO_GRAPH:// 拍照
                if (resultCode == RESULT_OK) {
                    if (null!=imagePhotoUri) {
                        // The raw photo is compressed to Pictures/ltzp.jpg with argument 50, where
                        // the album path uses 70; the returned path is what gets uploaded.
                        String picpath = compressImage.getcompressImage(file.getAbsolutePath(),new File(Environment.getExternalStorageDirectory() + "/Pictures","ltzp.jpg").getPath(),50);

                        addpicpath = picpath;
                        btn_up_img.setEnabled(true);
                        btn_up_img.setBackgroundColor(Color.parseColor("#F04D52"));

                        // The raw camera file and the compressed copy are both queued for deletion
                        // on the back key.
                        listdelepic.add(file.getAbsolutePath());

                        // The preview is decoded from the full-size original through the
                        // FileProvider URI, not from the compressed copy.
                        Bitmap backg = decodeUriAsBitmap(EducationActivity.this,imagePhotoUri);
                        updata_img.setImageBitmap(backg);
                        listdelepic.add(picpath);
                        text.setVisibility(View.GONE);
                        img.setVisibility(View.GONE);
                    } else {
                        ToastUtil.show(EducationActivity.this,"没有得到拍照图片");
                    }
                } else {

                    if (resultCode == RESULT_CANCELED){
                        ToastUtil.show(EducationActivity.this,"取消拍照");
                    }else{
                        ToastUtil.show(EducationActivity.this,"拍照失败");
                    }

                }
                break;


            case PHOTO_RESOULT:// 相册
                if (resultCode == RESULT_OK) {
                    // A missing data intent here is not guarded against.
                    Uri selectedImage = data.getData();
                    // compressImage takes a file path, so the picked content URI is resolved
                    // through the MediaStore DATA column. No URI, no cursor, no row or no column
                    // leaves imagePath null.
                    String[] filePathColumns = { MediaStore.Images.Media.DATA};
                    String imagePath = null;
                    Cursor c = null == selectedImage ? null : this.getContentResolver().query(selectedImage, filePathColumns, null, null, null);
                    if (null != c) {
                        int columnIndex = c.getColumnIndex(filePathColumns[0]);
                        if (c.moveToFirst() && columnIndex >= 0) {
                            imagePath = c.getString(columnIndex);
                        }
                        c.close();
                    }

                    if (null != imagePath) {
                        // Album images are compressed to the same ltzp.jpg as camera shots, so
                        // each new pick replaces the previous compressed file. Only the copy is
                        // queued for deletion; the album original is left alone.
                        String picpath = compressImage.getcompressImage(imagePath,new File(Environment.getExternalStorageDirectory() + "/Pictures","ltzp.jpg").getPath(),70);

                        addpicpath = picpath;

                        // The preview reads the picked content URI directly, so it works even
                        // where the file path is only used for compression.
                        Bitmap backg = decodeUriAsBitmap(this,selectedImage);
                        updata_img.setImageBitmap(backg);
                        btn_up_img.setEnabled(true);
                        btn_up_img.setBackgroundColor(Color.parseColor("#F04D52"));

                        listdelepic.add(picpath);

                        text.setVisibility(View.GONE);
                        img.setVisibility(View.GONE);
                    } else {
                        ToastUtil.show(EducationActivity.this,"没有得到相册图片");
                    }
                } else {

                    if (resultCode == RESULT_CANCELED){
                        ToastUtil.show(EducationActivity.this,"从相册选取取消");
                    }else{
                        ToastUtil.show(EducationActivity.this,"从相册选取失败");
                    }
                }
                break;
            default:
                break;
        }

    }

    /**
     * Sends the file as multipart field "file" under the fixed name "examplepic.jpg", whatever the
     * local name is. The compressed file is deleted on both success and failure, and forgotten, so
     * another try asks for a picture again.
     */
    private void uppic(final String path) {
        progressdialog = new myprogressdialog(this,"上传中....");
        progressdialog.showd();
        String url = dataaplication.getInstance().get_URLUPLOAD();
        File file = new File(path);
        // The request body reads straight from the compressed file, so that file must still exist
        // when the request is sent; it is deleted only inside the callbacks.
        RequestBody fileBody = RequestBody.create(MediaType.parse("image/jpg"), file);
        RequestBody requestBody = new MultipartBody
                .Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("file", "examplepic.jpg", fileBody)
                .build();
        OkhttpHelper.GetStringPost(this, url, requestBody, new OkhttpHelper.okhttpGetString() {
            @Override
            public void getSucceedString(String str) {

                progressdialog.dismis();
                FileUtils.deletefile(path);
                addpicpath = "";
                // The upload response text becomes the credential value sent to the resume update.
                tijiao(str);
            }

            @Override
            public void getFailure() {

                progressdialog.dismis();
                FileUtils.deletefile(path);
                addpicpath = "";
            }
        });

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back-key event triggers the cleanup, so holding the key deletes the
        // queued files once; super then handles the back press as usual.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            FileUtils.deletefile(listdelepic);
        }
        return super.onKeyDown(keyCode, event);
    }

    private void tijiao(String str) {
        // Posts the stored token and the uploaded file's server reference to the resume update
        // endpoint.
        String url = dataaplication.getInstance().get_URL()+"postUpdateResume";

        RequestBody requestBody = new FormBody.Builder()
                .add("token", Util.getsp("token"))
                .add("credential", str)
                .build();
        OkhttpHelper.GetStringPost(this, url, requestBody, new OkhttpHelper.okhttpGetString() {
            @Override
            public void getSucceedString(String str) {

                // Only an exact "ok" body closes the screen; any other body shows a failure toast,
                // and a network failure shows nothing.
                if (str.equals("ok")) {
                    ToastUtil.show(EducationActivity.this,"学历证书提交成功！");
                    finish();
                } else {
                    ToastUtil.show(EducationActivity.this,"学历证书提交失败！");
                }
            }

            @Override
            public void getFailure() {

            }
        });

    }

    /**
     * Returns null when the stream cannot be opened or read; decodeStream also yields null for
     * data it cannot decode, and setImageBitmap(null) then clears the preview.
     */
    private Bitmap decodeUriAsBitmap(Context context,Uri uri){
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
    private void initdata(){

        // The token goes in the query string, which fetches the current resume so an existing
        // certificate can be shown.
        String url1 = dataaplication.getInstance().get_URL()+"getResume?token="+Util.getsp("token");

        OkhttpHelper.GetStringGet(this, url1, new OkhttpHelper.okhttpGetString() {
            @Override
            public void getSucceedString(String str) {

                // An empty body changes nothing, so the placeholder keeps its layout state.
                if (!str.equals("")) {

                    try {
                        JSONObject json = new JSONObject(str);
                        // A null or empty credential shows the placeholder; otherwise the
                        // credential is appended to the image base URL, loaded into the preview,
                        // and the placeholder is hidden.
                        if (!json.isNull("credential") && !json.getString("credential").equals("")) {

                            Glidehelper.Getgeneralimg(EducationActivity.this,dataaplication.getInstance().get_URLPIC()+json.getString("credential"),updata_img);
                            text.setVisibility(View.GONE);
                            img.setVisibility(View.GONE);
                        }else {
                            text.setVisibility(View.VISIBLE);
                            img.setVisibility(View.VISIBLE);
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
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels a dialog that is still showing, for instance when the screen closes during an
        // upload, so it does not outlive its window.
        if (null != progressdialog && progressdialog.isshowing()) {
            progressdialog.cancel();
        }

    }
}
