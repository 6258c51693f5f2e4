/*
 * Fills a version label from the server. onCreate binds version_text, makes the back arrow call
 * Util.back(), then has initdata GET getAppVersion from dataaplication's base URL. The reply's
 * banben value is shown after a fixed prefix. A network failure shows a toast, and a parse failure
 * leaves the label as laid out.
 */
package com.lt.ltrecruit;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.lt.ltrecruit.Utils.OkhttpHelper;
import com.lt.ltrecruit.Utils.ToastUtil;
import com.lt.ltrecruit.Utils.Util;

import org.json.JSONException;
import org.json.JSONObject;

public class AboutUsActivity extends Baseactivity {

    private TextView version_text;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_us);
        version_text=findViewById(R.id.version_text);
        findViewById(R.id.title_back_img).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               Util.back();
            }
        });
        initdata();
    }

    private void initdata(){
        String url = dataaplication.getInstance().get_URL() + "getAppVersion";
        OkhttpHelper.GetStringGet(this, url, new OkhttpHelper.okhttpGetString() {
            @Override
            public void getSucceedString(String str) {
                if (!str.equals("") && !str.equals("")) {
                    try {
                        // the server wraps the object in a JSON array
                        final JSONObject json = new JSONObject(str.replace("[", "").replace("]", ""));
                        // isNull is true for a missing key and for a JSON null, so only a real
                        // value changes the label. For example, [{"banben":"2.1"}] becomes
                        // {"banben":"2.1"}, and the label then reads the prefix followed by 2.1.
                        if (!json.isNull("banben")) {
                            version_text.setText("版本号："+json.getString("banben"));
                        }
                    } catch (JSONException e) {
                        // A reply that does not parse is only logged, and the label keeps its
                        // layout text.
                        e.printStackTrace();
                    }


                }

            }

            @Override
            public void getFailure() {
                ToastUtil.show(AboutUsActivity.this, "网络连接失败！");

            }
        });

    }

}
