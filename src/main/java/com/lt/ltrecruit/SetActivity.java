/*
 * Settings screen that shows the account phone, the app version status and the cache size, and
 * opens the related sub-screens or logs out. onCreate finds the views, builds a MycheckUpdate
 * whose permission callback leads into checkStoragePermission, wires every clickable view to the
 * shared onClick, and shows the cache size. onResume runs intdata, which sends two independent GET
 * requests whose replies fill the phone and banbenstr fields. onClick later hands those fields to
 * other screens. An update download reaches downLoadApk either straight from
 * checkStoragePermission or after onRequestPermissionsResult reports the storage permission as
 * granted.
 */
package com.lt.ltrecruit;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.lt.ltrecruit.Thread.MycheckUpdate;
import com.lt.ltrecruit.Utils.CleanMessageUtil;
import com.lt.ltrecruit.Utils.IntentUtil;
import com.lt.ltrecruit.Utils.OkhttpHelper;
import com.lt.ltrecruit.Utils.ToastUtil;
import com.lt.ltrecruit.Utils.Util;
import com.lt.ltrecruit.runtimepermissions.PermissionsManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SetActivity extends Baseactivity implements View.OnClickListener {
    private TextView set_text_number, set_text_bb, set_text_hc, set_text_quit;
    private ImageView title_back_img;
    /**
     * Starts as "" and is set only by the getuser reply, so a tap on the number or password row
     * before that reply arrives passes an empty "phone" extra.
     */
    private String phone = "";
    private RelativeLayout set_rl_number, set_rl_pw, set_rl_ys, set_rl_xt, set_rl_about, set_rl_bb, set_rl_xy, set_rl_qc;
    //跟新信息
    private MycheckUpdate mycheckUpdate;
    //最新版本
    private String banbenstr = "";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set);
        findid();
        // The updater is created in onCreate, which runs before onResume. intdata's version
        // callback calls mycheckUpdate.getVersionName(), so it needs the object to exist already.
        mycheckUpdate = new MycheckUpdate(this,new MycheckUpdate.isquanxian() {
            @Override
            public void getquanxian() {
                //判断当前是否拥有存储权限
                checkStoragePermission();
            }
        });
        setonclick();
        // The size is read once here and again after a cache clear. On an exception the label
        // keeps its layout text.
        try {
            set_text_hc.setText(CleanMessageUtil.getTotalCacheSize(getApplicationContext()));
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    @Override
    protected void onResume() {
        super.onResume();
        // Both requests are sent again each time the screen returns to the foreground, so values
        // changed in a screen opened from here are fetched again on return.
        intdata();

    }

    private void intdata() {
        //获取用户信息，电话号码
        String url = dataaplication.getInstance().get_URL() + "getuser?token=" + Util.getsp("token");
        OkhttpHelper.GetStringGet(this, url, new OkhttpHelper.okhttpGetString() {
            @Override
            public void getSucceedString(String str) {
                // An empty reply is ignored, and phone and the label keep their previous values.
                if (!str.equals("")) {
                    {
                        try {
                            JSONObject json = new JSONObject(str);
                            // A missing or JSON-null "phone" key leaves the field unchanged. A
                            // parse error is only printed.
                            if (!json.isNull("phone")) {
                                phone = json.getString("phone");
                                set_text_number.setText(Util.getxing(json.getString("phone")));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }

            @Override
            public void getFailure() {
                ToastUtil.show(SetActivity.this, "网络连接失败！");
            }
        });
        //获取版本号
        String url1 = dataaplication.getInstance().get_URL() + "getAppVersion";
        // This request does not wait for the first one; its reply touches only banbenstr and
        // set_text_bb, so the two replies may arrive in either order.
        OkhttpHelper.GetStringGet(this, url1, new OkhttpHelper.okhttpGetString() {
            @Override
            public void getSucceedString(String str) {
                if (!str.equals("")) {
                    {
                        if (!str.equals("")) {
                            try {
                                // Every '[' and ']' is removed first, so a reply such as
                                // [{"banben":"2.0"}] parses as the object {"banben":"2.0"}.
                                JSONObject json = new JSONObject(str.replace("[", "").replace("]", ""));
                                if (!json.isNull("banben")) try {
                                    // The server version is kept even when it matches the
                                    // installed one, because the about row passes it on.
                                    banbenstr = json.getString("banben");
                                    // Plain string equality, so a server "2.0" against an
                                    // installed "2.0.0" counts as different and shows the update
                                    // prompt.
                                    if (json.getString("banben").equals(mycheckUpdate.getVersionName())) {
                                        set_text_bb.setText("已是最新版本");
                                    } else {
                                        set_text_bb.setText("有新版本，请点击更新");
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                    }
                }
            }

            @Override
            public void getFailure() {
                ToastUtil.show(SetActivity.this, "网络连接失败！");
            }
        });


    }

    /**
     * All ten views share this activity as listener, and onClick tells them apart by view id.
     */
    private void setonclick() {
        title_back_img.setOnClickListener(this);
        set_text_quit.setOnClickListener(this);
        set_rl_number.setOnClickListener(this);
        set_rl_pw.setOnClickListener(this);
        set_rl_ys.setOnClickListener(this);
        set_rl_xt.setOnClickListener(this);
        set_rl_about.setOnClickListener(this);
        set_rl_bb.setOnClickListener(this);
        set_rl_xy.setOnClickListener(this);
        set_rl_qc.setOnClickListener(this);
    }

    private void findid() {
        title_back_img = (ImageView) findViewById(R.id.title_back_img);
        set_text_number = (TextView) findViewById(R.id.set_text_number);
        set_text_bb = (TextView) findViewById(R.id.set_text_bb);
        set_text_hc = (TextView) findViewById(R.id.set_text_hc);
        set_text_quit = (TextView) findViewById(R.id.set_text_quit);
        set_rl_number = (RelativeLayout) findViewById(R.id.set_rl_number);
        set_rl_pw = (RelativeLayout) findViewById(R.id.set_rl_pw);
        set_rl_ys = (RelativeLayout) findViewById(R.id.set_rl_ys);
        set_rl_xt = (RelativeLayout) findViewById(R.id.set_rl_xt);
        set_rl_about = (RelativeLayout) findViewById(R.id.set_rl_about);
        set_rl_bb = (RelativeLayout) findViewById(R.id.set_rl_bb);
        set_rl_xy = (RelativeLayout) findViewById(R.id.set_rl_xy);
        set_rl_qc = (RelativeLayout) findViewById(R.id.set_rl_qc);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_back_img:
                Util.back();
                break;
            case R.id.set_rl_number:
                // Passes the phone from the getuser reply, or "" if that reply has not been
                // handled yet.
                IntentUtil.startA(SetActivity.this, AlterphoneActivity.class, "phone", phone);
                break;
            case R.id.set_rl_pw:
                IntentUtil.startA(SetActivity.this, ChangePwActivity.class, "phone", phone);
                break;
            case R.id.set_rl_ys:
                IntentUtil.startA(SetActivity.this, PrivacysetActivity.class);
                break;
            case R.id.set_rl_xt:
                IntentUtil.startA(SetActivity.this, SetnotificationActivity.class);
                break;
            case R.id.set_text_quit:
                // The logout steps run in a fixed order. Shared preferences are cleared first,
                // then the installed version name is written back, then the push alias is reset,
                // open activities are closed, and the login screen is opened.
                try {
                    Util.clearsp();
                    PackageInfo info = null;
                    try {
                        info = getPackageManager().getPackageInfo(getPackageName(), 0);
                    } catch (PackageManager.NameNotFoundException e) {
                        e.printStackTrace();
                    }
                    String currentVersion = info.versionName;
                    // Written after Util.clearsp, so the version entry is the one value put back
                    // into preferences after the wipe.
                    Util.setsp("VERSION_KEY", currentVersion);
                    // An empty alias with sequence number 1 replaces the alias set for the
                    // logged-in user at registration.
                    JPushInterface.setAlias(SetActivity.this, 1, "");
                    dataaplication.getInstance().finishAllActivity();
                    IntentUtil.startA(SetActivity.this, LoginActivity.class);
                } catch (Exception e) {
                    // An exception in any step is logged and the steps after it are skipped.
                    Log.e("err:", e.getMessage().toString());
                }
                break;
            case R.id.set_rl_about:
                // The version goes in a Bundle; it is "" if the getAppVersion reply has not
                // arrived, failed, or lacked "banben".
                Bundle bundle = new Bundle();
                bundle.putString("banben", banbenstr);
                IntentUtil.startA(SetActivity.this, AboutUsActivity.class, bundle);
                break;
            case R.id.set_rl_bb:
                // This is a manual update check. A download that follows goes through the
                // getquanxian callback into checkStoragePermission.
                mycheckUpdate.init();
                break;
            case R.id.set_rl_xy:
                //用户协议
                IntentUtil.startA(SetActivity.this, ProtocolActivity.class);
                break;
            case R.id.set_rl_qc:
                // Only the positive button clears. The negative button has a null listener, so it
                // just dismisses the dialog.
                new AlertDialog.Builder(this).setTitle("")
                        .setMessage("确认清除缓存吗！")
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                CleanMessageUtil.clearAllCache(getApplicationContext());
                                try {
                                    // The size is read again after clearing so the label shows
                                    // what remains.
                                    set_text_hc.setText(CleanMessageUtil.getTotalCacheSize(getApplicationContext()));
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }).setNegativeButton("取消", null).show();
                break;
        }

    }

    /**
     * 存储权限请求码
     */
    private final int REQUEST_CODE_MULTIPLE_PERMISSIONS = 123;

    /**
     * Reached through the MycheckUpdate callback. If addPermission leaves an entry in the list,
     * the download waits for onRequestPermissionsResult; if the list stays empty, the download
     * starts at once.
     */
    public void checkStoragePermission() {
        /***
         * 权限验证
         */
        List<String> permissionsList = new ArrayList<>();
        addPermission(permissionsList, Manifest.permission.WRITE_EXTERNAL_STORAGE);

        if (permissionsList.size() > 0) {
            // Request code 123 ties the answer to the matching case in onRequestPermissionsResult.
            ActivityCompat.requestPermissions(SetActivity.this, permissionsList.toArray(new String[permissionsList.size()]), REQUEST_CODE_MULTIPLE_PERMISSIONS);
        } else {
            //授权成功调用方法
            mycheckUpdate.downLoadApk();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String permissions[], @NonNull int[] grantResults) {
        // PermissionsManager is told of every result, whatever the request code, before this
        // activity handles its own code.
        PermissionsManager.getInstance().notifyPermissionsChange(permissions, grantResults);
        switch (requestCode) {
            case REQUEST_CODE_MULTIPLE_PERMISSIONS: {
                Map<String, Integer> perms = new HashMap<String, Integer>();

                // The entry is seeded as denied, since it is asked only when missing. If the result
                // arrays are empty, as when the request is interrupted, no download starts.
                perms.put(Manifest.permission.WRITE_EXTERNAL_STORAGE, PackageManager.PERMISSION_DENIED);

                for (int i = 0; i < permissions.length; i++) {
                    // Each returned result overwrites the seeded entry by permission name, so a
                    // granted write permission replaces the denied default.
                    perms.put(permissions[i], grantResults[i]);
                }

                if (perms.get(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                    //已授权，下载安装包
                    mycheckUpdate.downLoadApk();
                }
            }
            break;
            default:
                // Results for other request codes go to the superclass.
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

}
