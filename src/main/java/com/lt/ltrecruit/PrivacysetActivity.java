/*
 * Shows and changes the user's privacy status with two radio buttons. initdata fetches the user
 * record with the stored token and checks rb1 when privacystatus is "1", otherwise rb2. The group
 * listener posts "1" or "2" to updateuser on each check change. setChecked fires that listener, so
 * loading the saved value also posts it once.
 */
package com.lt.ltrecruit;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.lt.ltrecruit.Utils.OkhttpHelper;
import com.lt.ltrecruit.Utils.ToastUtil;
import com.lt.ltrecruit.Utils.Util;

import okhttp3.FormBody;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

public class PrivacysetActivity extends AppCompatActivity {
    private ImageView title_back_img;
    private RadioButton privacy_rb1,privacy_rb2;
    private RadioGroup privacy_rg;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacyset);
        // Views must be bound before the listeners below are attached to them.
        findid();
        title_back_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Util.back();
            }
        });
        privacy_rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Any other id, including -1 when the group is cleared, sends nothing.
                switch (checkedId){
                    case R.id.privacy_rb1:
                        updata("1");
                        break;
                    case R.id.privacy_rb2:
                        updata("2");
                        break;
                }
            }
        });

        // Runs after the listener is set, so the loaded value passes through updata too.
        initdata();
    }

    private void initdata(){
        // The token travels in the query string here but in the form body for updates.
        String url = dataaplication.getInstance().get_URL() + "getuser?token="+ Util.getsp("token");

        OkhttpHelper.GetStringGet(this, url, new OkhttpHelper.okhttpGetString() {
            @Override
            public void getSucceedString(String str) {
                if (!str.equals("")){
                    try {
                        JSONObject json = new JSONObject(str);
                        // A missing or null privacystatus leaves both buttons unchecked; any value
                        // other than "1" selects rb2.
                        if (!json.isNull("privacystatus")){
                            if (json.get("privacystatus").toString().equals("1")){
                                privacy_rb1.setChecked(true);
                            }else{
                                privacy_rb2.setChecked(true);
                            }
                        }
                    } catch (JSONException e) {
                        // Malformed JSON is only logged, and the buttons stay as they were.
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void getFailure() {

            }
        });
    }

    private void findid(){
        title_back_img = (ImageView) findViewById(R.id.title_back_img);
        privacy_rb1 = (RadioButton) findViewById(R.id.privacy_rb1);
        privacy_rb2 = (RadioButton) findViewById(R.id.privacy_rb2);
        privacy_rg = (RadioGroup) findViewById(R.id.privacy_rg);
    }

    private void updata(String type){
        String url = dataaplication.getInstance().get_URL() + "updateuser";
        RequestBody requestBody = new FormBody.Builder()
                .add("token", Util.getsp("token"))
                .add("privacystatus", type)
                .build();
        OkhttpHelper.GetStringPost(this, url, requestBody, new OkhttpHelper.okhttpGetString() {
            @Override
            public void getSucceedString(String str) {
                // Any body other than "ok" shows a toast, but the checked button is not put back.
                if (!str.equals("ok")){
                    ToastUtil.show(PrivacysetActivity.this,"个人信息更新失败！");
                }
            }

            @Override
            public void getFailure() {

            }
        });
    }
}
