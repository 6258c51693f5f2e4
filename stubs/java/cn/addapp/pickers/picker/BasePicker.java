// Stand-in for the unserved android-pickers library: the bottom dialog (取消 / title / 确定 over a row of wheels) its pickers share.
package cn.addapp.pickers.picker;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pl.wheelview.WheelView;

import java.util.List;

public abstract class BasePicker {
    protected final Activity activity;
    protected CharSequence title = "";
    protected int textSize = 16, selectedTextColor = 0xFF333333, unSelectedTextColor = 0xFF999999;
    protected Dialog dialog;

    protected BasePicker(Activity activity) {
        this.activity = activity;
    }

    // Looks of the library's wheels; the stand-in keeps one plain look and stops at the ends.
    public void setCanLoop(boolean canLoop) {
    }

    public void setLineVisible(boolean visible) {
    }

    public void setWeightEnable(boolean enable) {
    }

    public void setWheelModeEnable(boolean enable) {
    }

    public void setTopPadding(int padding) {
    }

    public void setTitleText(CharSequence title) {
        this.title = title;
    }

    public void setTextSize(int size) {
        this.textSize = size;
    }

    public void setSelectedTextColor(int color) {
        this.selectedTextColor = color;
    }

    public void setUnSelectedTextColor(int color) {
        this.unSelectedTextColor = color;
    }

    /** Adds the wheels to the row. */
    protected abstract void makeWheels(LinearLayout row);

    /** Called on 确定, reports the pick. */
    protected abstract void onSubmit();

    protected WheelView addWheel(LinearLayout row, List<String> items, int index) {
        WheelView wheel = new WheelView(activity);
        wheel.setTextStyle(textSize, selectedTextColor, unSelectedTextColor);
        wheel.setData(items);
        wheel.setDefault(index);
        row.addView(wheel, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        return wheel;
    }

    protected static int near(int size, int index) {
        return Math.max(0, Math.min(size - 1, index));
    }

    public void show() {
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);
        LinearLayout bar = new LinearLayout(activity);
        bar.setGravity(Gravity.CENTER_VERTICAL);
        TextView cancel = barText("取消");
        TextView titleView = barText(title);
        titleView.setGravity(Gravity.CENTER);
        titleView.setTextColor(0xFF333333);
        TextView submit = barText("确定");
        bar.addView(cancel);
        bar.addView(titleView, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        bar.addView(submit);
        root.addView(bar);
        LinearLayout row = new LinearLayout(activity);
        makeWheels(row);
        root.addView(row);
        dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(root);
        cancel.setOnClickListener(v -> dialog.dismiss());
        submit.setOnClickListener(v -> {
            dialog.dismiss();
            onSubmit();
        });
        Window window = dialog.getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        dialog.show();
    }

    private TextView barText(CharSequence text) {
        TextView tv = new TextView(activity);
        tv.setText(text);
        tv.setTextSize(16);
        tv.setTextColor(0xFFF04D52);
        int p = (int) (12 * activity.getResources().getDisplayMetrics().density);
        tv.setPadding(p, p, p, p);
        return tv;
    }
}
