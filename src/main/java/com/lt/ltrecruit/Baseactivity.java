/*
 * Base screen for logged-in activities: onCreate reads the stored "token" through getislogin and
 * either sends the user to LoginActivity and finishes, or registers the screen with the
 * application instance and starts the runtime permission flow. Once storage and location are held,
 * needauthority runs as a subclass hook and getlocation stores a Baidu fix on the application
 * instance. The static bisForeground flag, set in onResume and cleared in onPause, is read by
 * BMessageReceiver. Only subclasses that call registerbMessageReceiver receive that broadcast.
 */
package com.lt.ltrecruit;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.mapapi.model.LatLng;
import com.lt.ltrecruit.Utils.Baidulocation;
import com.lt.ltrecruit.Utils.IntentUtil;
import com.lt.ltrecruit.Utils.ToastUtil;
import com.lt.ltrecruit.Utils.Util;
import com.lt.ltrecruit.runtimepermissions.PermissionsManager;
import com.lt.ltrecruit.runtimepermissions.PermissionsResultAction;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Baseactivity extends AppCompatActivity {
    private Baidulocation baidulocation;
    /**
     * Static, so it is shared by every subclass instance. When one screen replaces another, the
     * old screen's onPause runs before the new screen's onResume, so the flag ends up true.
     */
    public static boolean bisForeground = false;
    /**
     * Links the request made in checkPermissions to its case in onRequestPermissionsResult; any
     * other code goes to the superclass.
     */
    private final int REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS = 124;
    private dataaplication app;
    private TextView title_t1;
    private View bcontentView;
    private PopupWindow bpopupWindow;
    /**
     * The receiver is registered through LocalBroadcastManager, so a sender must use the same
     * manager and this action for onReceive to see it.
     */
    public static final String bMESSAGE_RECEIVED_ACTION = "com.fytx.tx.BMESSAGE_RECEIVED_ACTION";
    private BMessageReceiver bMessageReceiver;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The logged-out branch skips both addActivity and requestPermissions, but onDestroy still
        // calls removeActivity.
        if (!getislogin()) {
            IntentUtil.startA(Baseactivity.this, LoginActivity.class);
            finish();
        } else {
            dataaplication.getInstance().addActivity(this);
            app = (dataaplication) getApplication();
            requestPermissions();
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        dataaplication.getInstance().removeActivity(this);
        if (baidulocation != null) {
            baidulocation.stoploction();
        }
        // Likewise the receiver, unless registerbMessageReceiver ran.
        if (bMessageReceiver != null) {
            LocalBroadcastManager.getInstance(Baseactivity.this).unregisterReceiver(bMessageReceiver);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        bisForeground = true;
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onPause() {
        super.onPause();
        bisForeground = false;
        if (bpopupWindow != null && bpopupWindow.isShowing()) {
            bpopupWindow.dismiss();
        }

        // Dropping both references means a later pause does not dismiss a popup from an earlier
        // cycle.
        bcontentView = null;
        bpopupWindow = null;
    }


    @TargetApi(Build.VERSION_CODES.M)
    private void requestPermissions() {
        // A grant goes straight to getlocation. A denial goes to checkPermissions, which asks
        // again through ActivityCompat under this class's own request code.
        PermissionsManager.getInstance().requestAllManifestPermissionsIfNecessary(this, new PermissionsResultAction() {
            @Override
            public void onGranted() {
                getlocation();
            }

            @Override
            public void onDenied(String permission) {
                checkPermissions();
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // The manager is told about every result before the switch, whatever the request code.
        PermissionsManager.getInstance().notifyPermissionsChange(permissions, grantResults);
        switch (requestCode) {
            case REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS: {
                // Every entry starts as granted because checkPermissions asks only for missing
                // permissions, so anything left out of this request was already held. Example: if
                // only fine location was asked for and granted, storage and coarse keep their
                // defaults, and both needauthority and getlocation run.
                Map<String, Integer> perms = new HashMap<>();
                // 初始化权限
                perms.put(android.Manifest.permission.WRITE_EXTERNAL_STORAGE, PackageManager.PERMISSION_GRANTED);//读写存储权限
                perms.put(android.Manifest.permission.ACCESS_COARSE_LOCATION, PackageManager.PERMISSION_GRANTED);//定位权限
                perms.put(android.Manifest.permission.ACCESS_FINE_LOCATION, PackageManager.PERMISSION_GRANTED);//定位权限
                // Each permission is paired with the grant result at the same index.
                for (int i = 0; i < permissions.length; i++) {
                    perms.put(permissions[i], grantResults[i]);
                }
                // Storage runs the storage hook and both location permissions start location; the
                // toast shows only when neither is granted.
                if (perms.get(android.Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                    // 读写存储权限申请成功
                    needauthority();
                }
                // Example: storage granted and fine location denied runs needauthority, skips
                // getlocation, and shows no toast.
                if (perms.get(android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED &&
                        perms.get(android.Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                    getlocation();
                } else if (perms.get(android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    ToastUtil.show(Baseactivity.this,"为了不影响应用的功能使用，请在应用管理中打开读写存储的权限及获取位置权限!");
                }
            }
            break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * 使用v4包里面的方法来对运行时权限进行判定
     */
    public void checkPermissions() {
        List<String> permissionsList = new ArrayList<>();
        addPermission(permissionsList, Manifest.permission.WRITE_EXTERNAL_STORAGE);//读写存储权限
        addPermission(permissionsList, Manifest.permission.ACCESS_COARSE_LOCATION);//定位权限
        addPermission(permissionsList, Manifest.permission.ACCESS_FINE_LOCATION);//定位权限
        // An empty list means all three are already held, so the hook and location run without a
        // system dialog.
        if (permissionsList.size() > 0) {
            ActivityCompat.requestPermissions(this, permissionsList.toArray(new String[permissionsList.size()]),
                    REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS);//自定义的code
        } else {
            needauthority();
            getlocation();
        }
    }

    /**
     * Returns true whatever the check finds; only the side effect on the list matters to its
     * callers here.
     */
    public boolean addPermission(List<String> permissionsList, String permission) {
        if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {//如果应用没有获得对应权限,则添加到列表中,准备批量申请
            permissionsList.add(permission);
        }
        return true;
    }
    /**
     * Empty hook that runs once storage access is confirmed, for subclasses to override.
     */
    public void needauthority(){
    }

    /**
     * Subclasses call this to opt in; the receiver stays registered until onDestroy.
     */
    public void registerbMessageReceiver() {
        bMessageReceiver = new BMessageReceiver();
        IntentFilter filter = new IntentFilter();
        filter.setPriority(1000);
        filter.addAction(bMESSAGE_RECEIVED_ACTION); // 通过这个 Action 来传递消息
        LocalBroadcastManager.getInstance(Baseactivity.this).registerReceiver(bMessageReceiver, filter);
    }

    public class BMessageReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                if (bMESSAGE_RECEIVED_ACTION.equals(intent.getAction())) {
                    // The check runs only while one of these screens is in front; a logged-out user is
                    // sent to login, as onCreate does. Any exception is discarded.
                    if (bisForeground && !getislogin()) {
                        IntentUtil.startA(Baseactivity.this, LoginActivity.class);
                        finish();
                    }
                }
            } catch (Exception e) {

            }
        }
    }

    /**
     * An empty stored token counts as logged out. onCreate and the receiver both rely on this
     * check.
     */
    public boolean getislogin() {        //判断是否登陆
        if (Util.getsp("token").equals("")) {
            return false;
        }
        return true;
    }

    public void getlocation() {
        // Each call builds a new Baidulocation and replaces the field, so onDestroy stops the most
        // recent one.
        baidulocation = new Baidulocation(getApplicationContext());
        baidulocation.getLocation(new Baidulocation.Bdlocation() {
            @Override
            public void getbdLocation(BDLocation bdLocation) {            //百度定位
                // With no fix or no city, the permission check runs again. If all three
                // permissions are held, that check calls getlocation again directly.
                if (bdLocation == null || bdLocation.getCity() == null) {
                    checkPermissions();
                } else {
                    LatLng atlocation = new LatLng(bdLocation.getLatitude(), bdLocation.getLongitude());
                    // The fix is kept on the application instance so other screens can read it.
                    dataaplication.getInstance().setBD(bdLocation);
                }

            }
        });
    }
    /**
     * Changes the alpha of this activity's whole window: 1.0 is fully opaque and lower values make
     * it more see-through.
     */
    public void backgroundAlpha(float bgAlpha) {
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = bgAlpha; //0.0-1.0
        getWindow().setAttributes(lp);
    }

}
