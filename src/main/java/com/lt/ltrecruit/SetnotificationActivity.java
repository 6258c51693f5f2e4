/*
 * Lets the user turn push notification sound and vibration on or off. The two switch states are
 * restored from shared preferences, and each toggle saves its own state. Each toggle also rebuilds
 * the default push notification builder from the current state of both switches, through
 * setSoundAndVibrate.
 */
package com.lt.ltrecruit;

import android.app.Notification;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Switch;

import cn.jpush.android.api.BasicPushNotificationBuilder;
import cn.jpush.android.api.JPushInterface;

import com.lt.ltrecruit.Utils.Util;

public class SetnotificationActivity extends AppCompatActivity {

        private Switch switch_sy, switch_zd;

        @Override
        protected void onCreate (Bundle savedInstanceState){
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_setnotification);
            findViewById(R.id.title_back_img).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Util.back();
                }
            });
            switch_sy = (Switch) findViewById(R.id.switch_sy);
            switch_zd = (Switch) findViewById(R.id.switch_zd);
            // The saved states are applied before the listeners are attached, so restoring them
            // neither rebuilds the push builder nor writes preferences again.
            switch_sy.setChecked(Util.getspb("isOpenSound"));
            switch_zd.setChecked(Util.getspb("isOpenVibrate"));
            switch_sy.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // The vibration switch's current state is read so the builder reflects both
                    // settings, not just the one that changed.
                    setSoundAndVibrate(isChecked, switch_zd.isChecked());
                    Util.setspb("isOpenSound", isChecked);
                }
            });
            switch_zd.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    setSoundAndVibrate(switch_sy.isChecked(), isChecked);
                    Util.setspb("isOpenVibrate", isChecked);
                }
            });
        }

        /**
         * Maps the two flags to the notification defaults. Both on gives DEFAULT_ALL, sound only
         * gives DEFAULT_SOUND, vibration only gives DEFAULT_VIBRATE, and neither gives
         * DEFAULT_LIGHTS.
         */
        private void setSoundAndVibrate ( boolean isOpenSound,boolean isOpenVibrate){
            BasicPushNotificationBuilder builder = new BasicPushNotificationBuilder(SetnotificationActivity.this);
            builder.statusBarDrawable = R.drawable.jpush_notification_icon;
            if (isOpenVibrate && !isOpenSound) {
                builder.notificationDefaults = Notification.DEFAULT_VIBRATE;
            } else if (isOpenSound && !isOpenVibrate) {
                builder.notificationDefaults = Notification.DEFAULT_SOUND;
            } else if (isOpenSound && isOpenVibrate) {
                builder.notificationDefaults = Notification.DEFAULT_ALL;
            } else {
                builder.notificationDefaults = Notification.DEFAULT_LIGHTS;
            }
            // The builder is installed only when a switch changes, not when the screen opens.
            JPushInterface.setDefaultPushNotificationBuilder(builder);
        }
    }
