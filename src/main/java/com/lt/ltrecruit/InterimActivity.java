/*
 * Offers two choices: go on to FistbasicActivity, or log out by clearing stored preferences,
 * rewriting the current version name, clearing the push alias and opening LoginActivity. Both
 * paths finish this screen.
 */
package com.lt.ltrecruit;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;

import cn.jpush.android.api.JPushInterface;

import com.lt.ltrecruit.Utils.IntentUtil;
import com.lt.ltrecruit.Utils.Util;

public class InterimActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_interim);
        findViewById(R.id.ll_toset).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                IntentUtil.startA(InterimActivity.this, FistbasicActivity.class);
                InterimActivity.this.finish();
            }
        });
        findViewById(R.id.textquit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // clearsp wipes all stored preferences, so the version name is written back
                    // afterwards to keep VERSION_KEY across logout.
                    Util.clearsp();
                    PackageInfo info = null;
                    try {
                        info = InterimActivity.this.getPackageManager().getPackageInfo(InterimActivity.this.getPackageName(), 0);
                    } catch (PackageManager.NameNotFoundException e) {
                        e.printStackTrace();
                    }
                    String currentVersion = info.versionName;//当前版本
                    Util.setsp("VERSION_KEY", currentVersion);//当前版本的版本号
                    // An empty alias, sent with sequence number 1, unbinds this device from the
                    // user's push alias.
                    JPushInterface.setAlias(InterimActivity.this, 1, "");
                    IntentUtil.startA(InterimActivity.this, LoginActivity.class);
                    InterimActivity.this.finish();
                } catch (Exception e) {
                    // Any failure in this sequence is only logged, and the screen stays open.
                    Log.e("err:", e.getMessage().toString());
                }

            }
        });
    }
}
