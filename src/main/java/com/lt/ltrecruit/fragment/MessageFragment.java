/*
 * Shows a menu of four message rows, each of which opens its own activity when tapped. The
 * fragment stores the context it is attached to, looks up the rows once its layout is inflated,
 * and registers itself as their click listener once the activity exists. A single onClick switches
 * on the tapped view's id to pick the activity to launch. When the fragment is hidden, any showing
 * toast is stopped.
 */
package com.lt.ltrecruit.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lt.ltrecruit.JobproActivity;
import com.lt.ltrecruit.MyinterviewActivity;
import com.lt.ltrecruit.R;
import com.lt.ltrecruit.SecretaryActivity;
import com.lt.ltrecruit.SeenActivity;
import com.lt.ltrecruit.Utils.IntentUtil;
import com.lt.ltrecruit.Utils.ToastUtil;

public class MessageFragment extends Fragment implements View.OnClickListener {

    /**
     * Set in onAttach, which runs before any click can happen; used as the launching context for
     * every row.
     */
    private Context context;
    private RelativeLayout message_rl_qzjz, message_rl_wdms, message_rl_skgw, meassage_rl_xms;
    private TextView message_text1, message_text_time;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_message, container, false);
        message_rl_qzjz = (RelativeLayout) view.findViewById(R.id.message_rl_qzjz);
        message_rl_wdms = (RelativeLayout) view.findViewById(R.id.message_rl_wdms);
        message_rl_skgw = (RelativeLayout) view.findViewById(R.id.message_rl_skgw);
        meassage_rl_xms = (RelativeLayout) view.findViewById(R.id.meassage_rl_xms);
        message_text1 = (TextView) view.findViewById(R.id.message_text1);
        message_text_time = (TextView) view.findViewById(R.id.message_text_time);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The rows only exist after onCreateView, so listeners are registered here; one listener
        // serves all four rows and onClick tells them apart by id.
        message_rl_qzjz.setOnClickListener(this);
        message_rl_wdms.setOnClickListener(this);
        message_rl_skgw.setOnClickListener(this);
        meassage_rl_xms.setOnClickListener(this);
    }

    private void init()
    {
    }


    @Override
    public void onResume() {
        super.onResume();
        init();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.message_rl_qzjz:
                // Only this row passes extras: a display title and the type value "pro", read by
                // the opened activity.
                Bundle bundle = new Bundle();
                bundle.putString("title", "求职进展");
                bundle.putString("type", "pro");
                IntentUtil.startA(context, JobproActivity.class, bundle);
                break;
            case R.id.message_rl_wdms:
                IntentUtil.startA(context, MyinterviewActivity.class);
                break;
            case R.id.message_rl_skgw:
                IntentUtil.startA(context, SeenActivity.class);
                break;
            case R.id.meassage_rl_xms:
                IntentUtil.startA(context,SecretaryActivity.class);
                break;
            default:
                break;
        }
    }

    /*
    隐藏显示
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Only the switch to hidden acts; becoming visible again does nothing here.
        if (hidden) {
            ToastUtil.toastStop();
        }
    }

}
