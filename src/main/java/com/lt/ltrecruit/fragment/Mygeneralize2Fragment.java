/*
 * Shows a promoter's agent details: level, promotion period, invitee counts, bound payout
 * accounts, QR code and an upgrade request. init loads the user record and fills the text views.
 * When the record has a level id, init also calls getlb, which sends a second request that maps
 * the id to a display name. Tapping text_bd opens showpw, a popup where the user picks zhifubao or
 * bank card and enters a number; updata posts it and, on "ok", closes the popup and calls init
 * again to redraw the record. Tapping text_up posts sjstate=1 behind a progress dialog.
 */
package com.lt.ltrecruit.fragment;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.lt.ltrecruit.R;
import com.lt.ltrecruit.Utils.JsonUtil;
import com.lt.ltrecruit.Utils.OkhttpHelper;
import com.lt.ltrecruit.Utils.ToastUtil;
import com.lt.ltrecruit.Utils.Util;
import com.lt.ltrecruit.Utils.myprogressdialog;
import com.lt.ltrecruit.dataaplication;

import java.util.HashMap;
import java.util.List;

import okhttp3.FormBody;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

public class Mygeneralize2Fragment extends Fragment {
    /**
     * Captured in onAttach; used for toasts, the progress dialog and inflating the popup.
     */
    private Context context;
    private TextView text_up, text_lb, text_time, text_total, text_bd;
    private ImageView myqr;
    private myprogressdialog progressdialog;

    /**
     * Both are replaced on each showpw call; updata dismisses bwindow after a successful bind, so
     * it acts on the popup opened most recently.
     */
    private View bview;
    private PopupWindow bwindow;

    public Mygeneralize2Fragment() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_mygeneralize2, container, false);
        text_up = (TextView) view.findViewById(R.id.text_up);
        text_lb = (TextView) view.findViewById(R.id.text_lb);
        text_time = (TextView) view.findViewById(R.id.text_time);
        text_total = (TextView) view.findViewById(R.id.text_total);
        text_bd = (TextView) view.findViewById(R.id.text_bd);
        myqr = (ImageView) view.findViewById(R.id.myqr);

        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // init and the QR bitmap only use views from onCreateView; the progress dialog is created
        // before the click listener that shows it is attached.
        init();

        //二维码
        myqr.setImageBitmap(Util.createBitmap("http://www.recruit-app.example/lt/register.html?userid=" + Util.getsp("userid")));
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
                        // Only the exact body "ok" hides text_up; any other reply shows the
                        // failure toast and leaves the button for another try.
                        if (s.equals("ok")) {
                            ToastUtil.show(context, "申请成功，我们会尽快处理！");
                            text_up.setVisibility(View.GONE);
                        } else {
                            ToastUtil.show(context, "申请失败！");
                        }
                    }

                    @Override
                    public void getFailure() {
                        progressdialog.dismis();
                    }
                });
            }
        });

        text_bd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showpw();
            }
        });

    }

    private void init() {
        String url = dataaplication.getInstance().get_URL() + "getuser?token=" + Util.getsp("token");
        OkhttpHelper.GetStringGet(getActivity(), url, new OkhttpHelper.okhttpGetString() {
            @Override
            public void getSucceedString(String s) {
                // An empty body leaves every view as it was.
                if (!s.equals("")) {
                    try {
                        JSONObject j = new JSONObject(s);

                        //代理等级
                        if (!j.isNull("statelv")) {
                            // The level lookup is a separate request, so text_lb is filled only
                            // when that reply arrives, which can be after the rest of this method
                            // has run.
                            getlb(j.getString("statelv"));
                        }

                        //推广时间
                        if (!j.isNull("ktime") && !j.isNull("jtime")) {
                            text_time.setText(j.getString("ktime") + "—" + j.getString("jtime"));
                        }

                        //当前推广人数
                        String s1 = "";
                        // Each count adds its part only when present and non-empty. For example,
                        // newnum "3" with maxnum missing gives just the current-count part; when
                        // both are missing, s1 stays empty and text_total is hidden.
                        if (!j.isNull("newnum") && !j.getString("newnum").equals("")) {
                            s1 += "当前推广人数：" + j.getString("newnum") + "人 ";
                        }

                        //最大可推广人数
                        if (!j.isNull("maxnum") && !j.getString("maxnum").equals("")) {
                            s1 += "  总人数：" + j.getString("maxnum") + "人";
                        }

                        if (!s1.equals("")) {
                            text_total.setText(s1);
                        } else {
                            text_total.setVisibility(View.GONE);
                        }

                        //绑定支付宝和银行卡
                        String s2 = "";
                        // Each account contributes either its bound number or a prompt to bind it.
                        // For example, zhifubao set and bank empty yields the zhifubao line
                        // followed by the bank-card prompt.
                        if (!j.isNull("zhifubao") && !j.getString("zhifubao").equals("")) {
                            s2 += "支付宝：" + j.getString("zhifubao") + "\n";
                        } else {
                            s2 += "点击绑定支付宝\n";
                        }

                        if (!j.isNull("bank") && !j.getString("bank").equals("")) {
                            s2 += "银行卡：" + j.getString("bank");
                        } else {
                            s2 += "点击绑定银行卡";
                        }

                        //都未绑定时
                        if ((j.isNull("zhifubao") || j.getString("zhifubao").equals("")) &&
                                (j.isNull("bank") || j.getString("bank").equals(""))) {
                            s2 = "点击绑定支付宝/银行卡";
                        }

                        text_bd.setText(s2);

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

    //绑定页面
    private void showpw() {
        bview = View.inflate(context, R.layout.bindingpw, null);
        bwindow = new PopupWindow(bview, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        bwindow.setTouchable(true);
        bwindow.setBackgroundDrawable(new ColorDrawable(1));
        bwindow.setFocusable(true);
        bwindow.setTouchable(true); // 设置popupwindow可点击
        bwindow.setOutsideTouchable(true); // 设置popupwindow外部可点击

        // A one-element array lets the anonymous listeners change the chosen type. "1" means
        // zhifubao and matches the popup's starting state; "2" means bank card.
        final String[] btype = {"1"};

        Button input_pwd_sure = (Button) bview.findViewById(R.id.input_pwd_sure);
        final EditText input_edt = (EditText) bview.findViewById(R.id.input_edt);
        RadioGroup privacy_rg = (RadioGroup) bview.findViewById(R.id.radg);
        ImageView imgclose = (ImageView) bview.findViewById(R.id.imgclose);

        privacy_rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Any other checked id leaves both the type and the hint unchanged.
                switch (checkedId) {
                    case R.id.privacy_rb1:
                        btype[0] = "1";
                        input_edt.setHint("请输入支付宝账号");
                        break;
                    case R.id.privacy_rb2:
                        btype[0] = "2";
                        input_edt.setHint("请输入银行卡号");
                        break;
                }
            }
        });

        //  显示PopupWindow
        bwindow.showAtLocation(bview, Gravity.CENTER, 0, 0);
        backgroundAlpha(0.6f);  //透明度

        bwindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                backgroundAlpha(1f);
            }
        });

        input_pwd_sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty entry is not sent; the toast matches the currently chosen type and
                // focus returns to the field.
                if (input_edt.getText().toString().equals("")) {
                    if (btype[0].equals("1")) {
                        ToastUtil.show(context, "请输入支付宝账号");
                    } else {
                        ToastUtil.show(context, "请输入银行卡号");
                    }
                    input_edt.requestFocus();
                } else {
                    updata(btype[0], input_edt.getText().toString());
                }
            }
        });

        imgclose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bwindow.dismiss();
            }
        });
    }

    //修改绑定信息
    private void updata(String btype, String num) {
        String api = dataaplication.getInstance().get_URL() + "updateuser";
        RequestBody resbody;
        // Only the token and the field for the chosen type are sent; any btype other than "1" is
        // treated as bank card.
        if (btype.equals("1")) {
            resbody = new FormBody.Builder()
                    .add("token", Util.getsp("token"))
                    .add("zhifubao", num)
                    .build();
        } else {//银行卡
            resbody = new FormBody.Builder()
                    .add("token", Util.getsp("token"))
                    .add("bank", num)
                    .build();
        }

        OkhttpHelper.GetStringPost(getActivity(), api, resbody, new OkhttpHelper.okhttpGetString() {
            @Override
            public void getSucceedString(String s) {
                // On "ok" the popup closes, which also restores the background, and init reloads
                // the record so text_bd shows the new binding; otherwise the popup stays open for
                // another try.
                if (s.equals("ok")) {
                    ToastUtil.show(context, "绑定成功！");
                    bwindow.dismiss();
                    init();
                } else {
                    ToastUtil.show(context, "绑定失败！");
                }
            }

            @Override
            public void getFailure() {

            }
        });

    }

    /**
     * Sets the alpha of the hosting activity's whole window, so it needs the fragment to be
     * attached with a non-null getActivity.
     */
    public void backgroundAlpha(float bgAlpha) {
        WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
        lp.alpha = bgAlpha; //0.0-1.0
        getActivity().getWindow().setAttributes(lp);
    }

    //获取代理等级
    public void getlb(final String lv) {
        String url = dataaplication.getInstance().get_URL() + "getAgentlv";
        OkhttpHelper.GetStringGet(getActivity(), url, new OkhttpHelper.okhttpGetString() {
            @Override
            public void getSucceedString(String s) {
                if (!s.equals("")) {
                    // Picks entries whose id, compared as text through toString, equals lv. For
                    // example, lv "2" with entries of id 1 and 2 shows the name of id 2. If
                    // several entries match, the last one wins; if none match, text_lb is left
                    // unchanged.
                    List<HashMap<String, Object>> list = JsonUtil.json2List(s);
                    if (list != null) {
                        for (int i = 0; i < list.size(); i++) {
                            if (list.get(i).get("id").toString().equals(lv)) {
                                text_lb.setText(list.get(i).get("name").toString());
                            }
                        }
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
    public void onDestroy() {
        super.onDestroy();
        // Cancels an upgrade dialog that is still showing when the fragment is destroyed.
        if (progressdialog != null && progressdialog.isshowing()) {
            progressdialog.cancel();
        }
    }
}
