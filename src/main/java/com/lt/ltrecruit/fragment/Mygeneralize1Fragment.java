/*
 * Shows the user's promotion QR code and lets them ask for an upgrade. Once the activity exists,
 * init draws a QR bitmap from a register link that carries the stored userid. It then asks the
 * server for the user record, and the upgrade view text_up is shown unless that record's sjstate
 * is "1". Tapping text_up posts sjstate=1 for the stored token behind a progress dialog, and hides
 * the view when the server answers "ok".
 */
package com.lt.ltrecruit.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lt.ltrecruit.R;
import com.lt.ltrecruit.Utils.OkhttpHelper;
import com.lt.ltrecruit.Utils.ToastUtil;
import com.lt.ltrecruit.Utils.Util;
import com.lt.ltrecruit.Utils.myprogressdialog;
import com.lt.ltrecruit.dataaplication;

import okhttp3.FormBody;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

public class Mygeneralize1Fragment extends Fragment {
    /**
     * Set in onAttach, so it is ready before onActivityCreated uses it for toasts and the dialog.
     */
    private Context context;
    private TextView text_up;
    private ImageView myqr;
    private myprogressdialog progressdialog;


    public Mygeneralize1Fragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_mygeneralize, container, false);
        text_up = (TextView) view.findViewById(R.id.text_up);
        myqr = (ImageView) view.findViewById(R.id.myqr);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // init only touches views from onCreateView, so it can run before the dialog is built; the
        // dialog still exists before any click on text_up can happen.
        init();
        progressdialog = new myprogressdialog(context, "申请升级中...");

        text_up.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                progressdialog.showd();
                String url = dataaplication.getInstance().get_URL() + "updateuser";
                RequestBody resbody = new FormBody.Builder()
                        .add("token", Util.getsp("token"))
                        .add("sjstate", "1")
                        .build();
                OkhttpHelper.GetStringPost(getActivity(), url, resbody, new OkhttpHelper.okhttpGetString() {
                    @Override
                    public void getSucceedString(String s) {
                        progressdialog.dismis();
                        // Only the exact body "ok" counts as success; any other reply, including
                        // an empty one, shows the failure toast and leaves the button visible.
                        if (s.equals("ok")) {
                            ToastUtil.show(context, "申请成功，我们会尽快处理！");
                            text_up.setVisibility(View.GONE);
                        } else {
                            ToastUtil.show(context, "申请失败！");
                        }
                    }

                    @Override
                    public void getFailure() {
                        // No toast here; text_up stays visible so the request can be sent again.
                        progressdialog.dismis();
                    }
                });
            }
        });

    }

    private void init() {
        //二维码
        myqr.setImageBitmap(Util.createBitmap("http://www.recruit-app.example/lt/register.html?userid=" + Util.getsp("userid")));

        String url = dataaplication.getInstance().get_URL() + "getuser?token=" + Util.getsp("token");
        OkhttpHelper.GetStringGet(getActivity(), url, new OkhttpHelper.okhttpGetString() {
            @Override
            public void getSucceedString(String s) {
                // An empty body skips parsing, so text_up keeps the visibility the layout gave it.
                if (!s.equals("")) {
                    try {
                        JSONObject j = new JSONObject(s);

                        //店铺升级状态
                        if (j.isNull("sjstate") || !j.getString("sjstate").equals("1")) {
                            text_up.setVisibility(View.VISIBLE);
                        } else {
                            text_up.setVisibility(View.GONE);
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void getFailure() {
                ToastUtil.show(context, "网络连接失败！");
            }
        });


    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels a dialog still showing from an unfinished upgrade request, so it is not left on
        // screen after the fragment is destroyed.
        if (progressdialog != null && progressdialog.isshowing()) {
            progressdialog.cancel();
        }
    }
}
