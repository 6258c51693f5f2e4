/*
 * Shows a bottom popup with start-year, start-month, end-year and end-month wheels and returns the
 * range as year.month~year.month, or "f" when the end comes before the start. DbDatePickerpw
 * stores the activity and the preset text; setsymandeym fills the lists, and setpicker builds,
 * presets and shows the popup. The start is limited to the current year and clamped to the current
 * month, while the end year runs ten years past today with no clamp. The activity window is dimmed
 * while the popup is open and restored on dismiss.
 */
package com.lt.ltrecruit.view;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lt.ltrecruit.R;
import com.lt.ltrecruit.Utils.ToastUtil;
import com.pl.wheelview.WheelView;

import java.util.ArrayList;
import java.util.Calendar;

public class DoubleDatePickerpw2 {

    Activity activity;

    /**
     * Today's date is captured once per instance; mMonth is 1-based so that it matches the month
     * texts.
     */
    Calendar c = Calendar.getInstance();
    int mYear = c.get(Calendar.YEAR);
    final int mMonth = c.get(Calendar.MONTH) + 1;
    public ArrayList<String> ylist = new ArrayList<>();
    /**
     * End-year texts run from sy to the current year plus ten, so with current year Y the last
     * entry is Y+10.
     */
    public ArrayList<String> eylist = new ArrayList<>();
    public ArrayList<String> mlist = new ArrayList<>();

    View pickerview;
    PopupWindow pickerwindow;
    private String defaultstr = "";

    /**
     * Call once per instance, because the lists are only appended to; defaultstr must not be null,
     * because equals is called on it.
     */
    public void DbDatePickerpw(Activity activity, int sy, myonclick myonclick, String defaultstr) {
        this.activity = activity;
        this.defaultstr = defaultstr;
        setsymandeym(sy);
        setpicker(myonclick);

    }

    public void setsymandeym(int sy) {
        // Month texts are unpadded "1" to "12", so a preset month of "03" is not found.
        for (int i = 1; i < 13; i++) {
            mlist.add(i + "");
        }
        for (int j = sy; j <  mYear+1; j++) {
            ylist.add(j + "");
        }
        // The bound mYear+11 makes the current year plus ten the last, inclusive entry.
        for (int k = sy; k <  mYear+11; k++) {
            eylist.add(k + "");
        }

    }

    public void setpicker(myonclick myonclick) {
        pickerview = View.inflate(activity, R.layout.date_picker_dialog, null);
        pickerwindow = new PopupWindow(pickerview, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        pickerwindow.setTouchable(true);
        pickerwindow.setBackgroundDrawable(new ColorDrawable(0x00000001));
        pickerwindow.setFocusable(true);
        pickerwindow.setTouchable(true); //设置PopupWindow可触摸
        pickerwindow.setOutsideTouchable(false); //设置非PopupWindow区域不可触摸
        pickerwindow.setAnimationStyle(R.style.MyPW_anim_style_BtoT);
        final TextView sure = (TextView) pickerview.findViewById(R.id.sure);
        final TextView cancel = (TextView) pickerview.findViewById(R.id.cancel);
        final WheelView sywheel = (WheelView) pickerview.findViewById(R.id.starty);
        final WheelView smwheel = (WheelView) pickerview.findViewById(R.id.startm);
        final WheelView eywheel = (WheelView) pickerview.findViewById(R.id.endy);
        final WheelView emwheel = (WheelView) pickerview.findViewById(R.id.endm);

        sywheel.setData(ylist);
        smwheel.setData(mlist);
        eywheel.setData(eylist);
        emwheel.setData(mlist);


        // The preset is split at "~" into start and end, and each is split at its first dot. Start
        // years are looked up in ylist, end years in eylist, and a wheel is set only when its text
        // is found.
        if (!defaultstr.equals("")){
            String[]ymstr=defaultstr.split("~");
            if (ymstr.length>1){
                String str=ymstr[0];
                if (str.contains(".")&&str.length()>str.indexOf(".")+1){
                    if (ylist.contains(str.substring(0,str.indexOf(".")))){
                        sywheel.setDefault(ylist.indexOf(str.substring(0,str.indexOf("."))));
                    }
                    if (mlist.contains(str.substring(str.indexOf(".")+1))){
                        smwheel.setDefault(mlist.indexOf(str.substring(str.indexOf(".")+1)));
                    }
                }
                String strey=ymstr[1];
                // An end part with no dot, or with nothing after the dot, leaves both end wheels
                // unset here.
                if (strey.contains(".")&&strey.length()>strey.indexOf(".")+1){
                    if (eylist.contains(strey.substring(0,strey.indexOf(".")))){
                        eywheel.setDefault(eylist.indexOf(strey.substring(0,strey.indexOf("."))));
                    }
                    if (mlist.contains(strey.substring(strey.indexOf(".")+1))){
                        emwheel.setDefault(mlist.indexOf(strey.substring(strey.indexOf(".")+1)));
                    }
                }
            }else{
                // The defaults put the start at the year before the current one and the end at the
                // current year plus two. For example, with sy = Y-5, ylist has 6 entries and index
                // 4 is Y-1, while eylist has 16 entries and index 7 is Y+2.
                sywheel.setDefault(ylist.size()-2);
                smwheel.setDefault(mlist.indexOf(mMonth+""));
                eywheel.setDefault(eylist.size()-9);
                emwheel.setDefault(mlist.indexOf(mMonth+""));
            }


        }else{
            sywheel.setDefault(ylist.size()-2);
            smwheel.setDefault(mlist.indexOf(mMonth+""));
            eywheel.setDefault(eylist.size()-9);
            emwheel.setDefault(mlist.indexOf(mMonth+""));
        }

        // Dims the activity window to 0.6 alpha; the dismiss listener restores 1, whichever path
        // closes the popup.
        backgroundAlpha(0.6f);
        pickerwindow.showAtLocation(pickerview, Gravity.BOTTOM, 0, 0);
        pickerwindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                backgroundAlpha(1f);
            }
        });

        // Once both start wheels have stopped, a start in the current year with a later month
        // snaps back to the current month; for example, with the current month 5, choosing 8
        // returns to 5.
        sywheel.setOnSelectListener(new WheelView.OnSelectListener() {
            @Override
            public void endSelect(int id, String text) {
                if (!sywheel.isScrolling() && !smwheel.isScrolling()) {
                    if (sywheel.getSelectedText().equals(mYear + "")) {
                        if (Integer.parseInt(smwheel.getSelectedText())>mMonth){
                            smwheel.setDefault(mlist.indexOf(mMonth + ""));
                          }
                    }
                }
            }


            @Override
            public void selecting(int id, String text) {


            }

        });

        // The month wheel repeats the check, so the clamp holds whichever start wheel stops last;
        // the end wheels have no such listener and may pick future dates.
        smwheel.setOnSelectListener(new WheelView.OnSelectListener() {
            @Override
            public void endSelect(int id, String text) {
                if (!sywheel.isScrolling() && !smwheel.isScrolling()) {
                    if (sywheel.getSelectedText().equals(mYear + "")) {
                        if (Integer.parseInt(smwheel.getSelectedText())>mMonth){
                            smwheel.setDefault(mlist.indexOf(mMonth + ""));
                        }
                    }
                }
            }


            @Override
            public void selecting(int id, String text) {


            }

        });


        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Dismissing first restores the window alpha through the dismiss listener; cancel
                // is reached only through this button.
                pickerwindow.dismiss();
                myonclick.cancel();

            }
        });
        sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Confirmation requires every wheel to be at rest, because a scrolling wheel's
                // text is not final; otherwise a toast asks the user to finish selecting.
                if (!sywheel.isScrolling() && !smwheel.isScrolling() && !eywheel.isScrolling() && !emwheel.isScrolling()) {

                     // A later end year accepts any months, including ones in future years from
                     // eylist.
                     if (Integer.parseInt(eywheel.getSelectedText()) > Integer.parseInt(sywheel.getSelectedText())) {
                        myonclick.sure(sywheel.getSelectedText() + "." + smwheel.getSelectedText() + "~" + eywheel.getSelectedText() + "." + emwheel.getSelectedText());
                        pickerwindow.dismiss();
                    } else {
                        if (Integer.parseInt(eywheel.getSelectedText()) == Integer.parseInt(sywheel.getSelectedText())) {


                            // Within the same year, the end month must not precede the start
                            // month; equal months pass.
                            if (Integer.parseInt(emwheel.getSelectedText()) >= Integer.parseInt(smwheel.getSelectedText())) {
                                myonclick.sure(sywheel.getSelectedText() + "." + smwheel.getSelectedText() + "~" + eywheel.getSelectedText() + "." + emwheel.getSelectedText());
                                pickerwindow.dismiss();
                            }else{
                                // Rejection sends "f" without dismissing, so the popup remains on
                                // screen.
                                myonclick.sure("f");
                            }
                        }else{
                            myonclick.sure("f");
                        }
                    }


                } else {
                    ToastUtil.show(activity, "请选中后再确定");
                }

            }
        });

    }

    /**
     * sure receives the formatted range or "f"; cancel is called only after the cancel button has
     * dismissed the popup.
     */
    public interface myonclick {
        void sure(String str);

        void cancel();
    }

    /**
     * Sets the alpha of the activity's entire window through its layout params; 1f is fully
     * opaque.
     */
    public void backgroundAlpha(float bgAlpha) {
        WindowManager.LayoutParams lp = activity.getWindow()
                .getAttributes();
        lp.alpha = bgAlpha;
        activity.getWindow().setAttributes(lp);
    }
}
