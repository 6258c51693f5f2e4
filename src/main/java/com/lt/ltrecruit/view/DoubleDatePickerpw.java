/*
 * Shows a bottom popup with start-year, start-month, end-year and end-month wheels. It reports the
 * chosen range through myonclick as year.month~year.month, as year.month~至今, or as "f" when the
 * end comes before the start. DbDatePickerpw is the entry point: it stores the activity and the
 * preset text, setsymandeym fills the year and month lists, and setpicker builds, presets and
 * shows the popup. Wheel listeners stop a current-year selection from passing the current month,
 * and the activity window is dimmed while the popup is open.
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

public class DoubleDatePickerpw {

    Activity activity;

    /**
     * The current date is read once, when the instance is built; mMonth adds 1 because
     * Calendar.MONTH counts from 0, so it matches the month texts "1" to "12".
     */
    Calendar c = Calendar.getInstance();
    int mYear = c.get(Calendar.YEAR);
    final int mMonth = c.get(Calendar.MONTH) + 1;
    /**
     * Year texts from the start year up to the current year; both year wheels use this list, so
     * the latest selectable end year is the current year.
     */
    public ArrayList<String> ylist = new ArrayList<>();
    public ArrayList<String> mlist = new ArrayList<>();

    View pickerview;
    PopupWindow pickerwindow;
    private String defaultstr = "";

    /**
     * Call once per instance: setsymandeym appends to the lists without clearing them, so a second
     * call would duplicate every entry. defaultstr must not be null, because equals is called on
     * it.
     */
    public void DbDatePickerpw(Activity activity, int sy, myonclick myonclick, String defaultstr) {
        this.activity = activity;
        this.defaultstr = defaultstr;
        setsymandeym(sy);
        setpicker(myonclick);

    }

    /**
     * Months are stored unpadded, so later lookups match "3" but not "03". If sy is later than the
     * current year, ylist stays empty.
     */
    public void setsymandeym(int sy) {
        for (int i = 1; i < 13; i++) {
            mlist.add(i + "");
        }
        for (int j = sy; j <  mYear+1; j++) {
            ylist.add(j + "");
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
        eywheel.setData(ylist);
        emwheel.setData(mlist);


        // The preset is split at "~", and each side is split at its first dot into year and month
        // text. A wheel is positioned only when its text is found in the matching list; otherwise
        // it is not set here.
        if (!defaultstr.equals("")){
            String[]ymstr=defaultstr.split("~");
            if (ymstr.length>1){
                String str=ymstr[0];
                // The length test requires at least one character after the dot, so a start part
                // like "Y." sets neither start wheel.
                if (str.contains(".")&&str.length()>str.indexOf(".")+1){
                    if (ylist.contains(str.substring(0,str.indexOf(".")))){
                        sywheel.setDefault(ylist.indexOf(str.substring(0,str.indexOf("."))));
                    }
                    if (mlist.contains(str.substring(str.indexOf(".")+1))){
                        smwheel.setDefault(mlist.indexOf(str.substring(str.indexOf(".")+1)));
                    }
                }
                String strey=ymstr[1];
                if (strey.contains(".")){
                    if (strey.length()>strey.indexOf(".")+1){
                        if (ylist.contains(strey.substring(0,strey.indexOf(".")))){
                            eywheel.setDefault(ylist.indexOf(strey.substring(0,strey.indexOf("."))));
                        }
                        if (mlist.contains(strey.substring(strey.indexOf(".")+1))){
                            emwheel.setDefault(mlist.indexOf(strey.substring(strey.indexOf(".")+1)));
                        }
                    }
                }else{
                    // An end part with no dot, such as the "至今" that the sure button writes, maps
                    // to the last ylist entry (the current year) and the current month.
                    eywheel.setDefault(ylist.size()-1);
                    emwheel.setDefault(mlist.indexOf(mMonth+""));
                }

            }else{
                // With no "~", both year wheels go to index size()-2, which is the year before the
                // current one when sy is earlier. For example, with 15 years listed, index 13 is
                // used. Both months go to the current month.
                sywheel.setDefault(ylist.size()-2);
                smwheel.setDefault(mlist.indexOf(mMonth+""));
                eywheel.setDefault(ylist.size()-2);
                emwheel.setDefault(mlist.indexOf(mMonth+""));
            }


        }else{
            sywheel.setDefault(ylist.size()-2);
            smwheel.setDefault(mlist.indexOf(mMonth+""));
            eywheel.setDefault(ylist.size()-2);
            emwheel.setDefault(mlist.indexOf(mMonth+""));
        }

        // Dims the activity window to 0.6 alpha while the popup shows; the dismiss listener
        // restores 1, so every path that calls dismiss undoes the dimming.
        backgroundAlpha(0.6f);
        pickerwindow.showAtLocation(pickerview, Gravity.BOTTOM, 0, 0);
        pickerwindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                backgroundAlpha(1f);
            }
        });

        // Clamp for the start wheels: once both have stopped, a start in the current year with a
        // later month snaps back to the current month. For example, if the current month is 5,
        // choosing 8 moves the wheel back to 5.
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
        // The end wheels get the same clamp against the current year and month, so an end date
        // never passes today.
        eywheel.setOnSelectListener(new WheelView.OnSelectListener() {
            @Override
            public void endSelect(int id, String text) {
                if (!eywheel.isScrolling() && !emwheel.isScrolling()) {
                    if (eywheel.getSelectedText().equals(mYear + "")) {
                        if (Integer.parseInt(emwheel.getSelectedText())>mMonth){
                            emwheel.setDefault(mlist.indexOf(mMonth + ""));
                        }
                    }
                }
            }


            @Override
            public void selecting(int id, String text) {


            }

        });

        // The month wheel runs the same check, so the clamp applies whichever of the two start
        // wheels stops last.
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
        emwheel.setOnSelectListener(new WheelView.OnSelectListener() {
            @Override
            public void endSelect(int id, String text) {
                if (!eywheel.isScrolling() && !emwheel.isScrolling()) {
                    if (eywheel.getSelectedText().equals(mYear + "")) {
                        if (Integer.parseInt(emwheel.getSelectedText())>mMonth){
                            emwheel.setDefault(mlist.indexOf(mMonth + ""));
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
                // Dismissing first lets the dismiss listener restore the window alpha before the
                // caller is notified; cancel is invoked only from this button.
                pickerwindow.dismiss();
                myonclick.cancel();

            }
        });
        sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Confirmation requires all four wheels to be at rest, since a scrolling wheel's
                // selected text may still change; otherwise a toast asks the user to finish
                // selecting.
                if (!sywheel.isScrolling() && !smwheel.isScrolling() && !eywheel.isScrolling() && !emwheel.isScrolling()) {

                    // An end of exactly the current year and month is reported as open-ended,
                    // "start~至今", whatever the start is. This test runs before the year
                    // comparison.
                    if (eywheel.getSelectedText().equals(mYear + "") &&  emwheel.getSelectedText().equals(mMonth + "")) {
                        myonclick.sure(sywheel.getSelectedText() + "." + smwheel.getSelectedText() + "~至今");
                        pickerwindow.dismiss();
                    } else if (Integer.parseInt(eywheel.getSelectedText()) > Integer.parseInt(sywheel.getSelectedText())) {
                        myonclick.sure(sywheel.getSelectedText() + "." + smwheel.getSelectedText() + "~" + eywheel.getSelectedText() + "." + emwheel.getSelectedText());
                        pickerwindow.dismiss();
                    } else {
                        if (Integer.parseInt(eywheel.getSelectedText()) == Integer.parseInt(sywheel.getSelectedText())) {


                            // Within the same year, the end month must be at or after the start
                            // month, and equal months are accepted.
                            if (Integer.parseInt(emwheel.getSelectedText()) >= Integer.parseInt(smwheel.getSelectedText())) {
                                myonclick.sure(sywheel.getSelectedText() + "." + smwheel.getSelectedText() + "~" + eywheel.getSelectedText() + "." + emwheel.getSelectedText());
                                pickerwindow.dismiss();
                            }else{
                                // A rejected range sends "f" without calling dismiss, so the popup
                                // stays open.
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
     * sure receives the formatted range or "f"; cancel fires only after the cancel button has
     * dismissed the popup.
     */
    public interface myonclick {
        void sure(String str);

        void cancel();
    }

    /**
     * Sets the alpha of the activity's whole window through its layout params; 1f is fully opaque.
     */
    public void backgroundAlpha(float bgAlpha) {
        WindowManager.LayoutParams lp = activity.getWindow()
                .getAttributes();
        lp.alpha = bgAlpha;
        activity.getWindow().setAttributes(lp);
    }
}
