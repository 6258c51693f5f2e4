// Stand-in for the unserved android-pickers library: a year-month(-day) picker within a date range.
package cn.addapp.pickers.picker;

import android.app.Activity;
import android.widget.LinearLayout;

import com.pl.wheelview.WheelView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class DatePicker extends BasePicker {
    private static final int YEAR_MONTH_DAY = 0;

    public interface OnDatePickListener {
    }

    public interface OnYearMonthDayPickListener extends OnDatePickListener {
        void onDatePicked(String year, String month, String day);
    }

    public interface OnYearMonthPickListener extends OnDatePickListener {
        void onDatePicked(String year, String month);
    }

    private final int mode;
    private int startYear, startMonth = 1, startDay = 1, endYear, endMonth = 12, endDay = 31;
    private int selYear, selMonth = 1, selDay = 1;
    private String yearLabel = "年", monthLabel = "月", dayLabel = "日";
    private OnDatePickListener listener;
    private final List<Integer> years = new ArrayList<>(), months = new ArrayList<>(), days = new ArrayList<>();
    private WheelView yearWheel, monthWheel, dayWheel;

    public DatePicker(Activity activity) {
        this(activity, YEAR_MONTH_DAY);
    }

    public DatePicker(Activity activity, int mode) {
        super(activity);
        this.mode = mode;
        int now = Calendar.getInstance().get(Calendar.YEAR);
        startYear = now - 50;
        endYear = now + 10;
        selYear = now;
    }

    public void setRangeStart(int year, int month, int day) {
        startYear = year;
        startMonth = month;
        startDay = day;
    }

    public void setRangeEnd(int year, int month, int day) {
        endYear = year;
        endMonth = month;
        endDay = day;
    }

    public void setSelectedItem(int year, int month, int day) {
        selYear = year;
        selMonth = month;
        selDay = day;
    }

    public void setSelectedItem(int year, int month) {
        setSelectedItem(year, month, 1);
    }

    public void setLabel(String year, String month, String day) {
        yearLabel = year;
        monthLabel = month;
        dayLabel = day;
    }

    public void setOnDatePickListener(OnDatePickListener listener) {
        this.listener = listener;
    }

    @Override
    protected void makeWheels(LinearLayout row) {
        fill(years, startYear, endYear);
        yearWheel = addWheel(row, texts(years, yearLabel), index(years, selYear));
        monthWheel = addWheel(row, new ArrayList<>(), 0);
        if (mode == YEAR_MONTH_DAY) dayWheel = addWheel(row, new ArrayList<>(), 0);
        refreshMonths(selMonth);
        yearWheel.setOnSelectListener(new Select() {
            public void endSelect(int id, String text) {
                refreshMonths(months.get(monthWheel.getSelected()));
            }
        });
        monthWheel.setOnSelectListener(new Select() {
            public void endSelect(int id, String text) {
                refreshDays(days.isEmpty() ? selDay : days.get(near(days.size(), dayWheel.getSelected())));
            }
        });
    }

    /** Months of the chosen year within the range, keeping the month when it is still there. */
    private void refreshMonths(int keep) {
        int y = years.get(yearWheel.getSelected());
        fill(months, y == startYear ? startMonth : 1, y == endYear ? endMonth : 12);
        monthWheel.setData(texts(months, monthLabel));
        monthWheel.setDefault(index(months, keep));
        if (dayWheel != null) refreshDays(days.isEmpty() ? selDay : days.get(near(days.size(), dayWheel.getSelected())));
    }

    private void refreshDays(int keep) {
        if (dayWheel == null) return;
        int y = years.get(yearWheel.getSelected()), m = months.get(monthWheel.getSelected());
        Calendar c = Calendar.getInstance();
        c.set(y, m - 1, 1);
        int last = c.getActualMaximum(Calendar.DAY_OF_MONTH);
        fill(days, y == startYear && m == startMonth ? startDay : 1, Math.min(last, y == endYear && m == endMonth ? endDay : 31));
        dayWheel.setData(texts(days, dayLabel));
        dayWheel.setDefault(index(days, keep));
    }

    @Override
    protected void onSubmit() {
        String y = String.valueOf(years.get(yearWheel.getSelected()));
        String m = two(months.get(monthWheel.getSelected()));
        if (listener instanceof OnYearMonthDayPickListener && dayWheel != null) {
            ((OnYearMonthDayPickListener) listener).onDatePicked(y, m, two(days.get(dayWheel.getSelected())));
        } else if (listener instanceof OnYearMonthPickListener) {
            ((OnYearMonthPickListener) listener).onDatePicked(y, m);
        }
    }

    private static void fill(List<Integer> list, int from, int to) {
        list.clear();
        for (int i = from; i <= to; i++) list.add(i);
    }

    private static List<String> texts(List<Integer> list, String label) {
        List<String> out = new ArrayList<>();
        for (int i : list) out.add(two(i) + label);
        return out;
    }

    /** Index of the value, or the nearest end when it lies outside. */
    private static int index(List<Integer> list, int value) {
        int i = list.indexOf(value);
        if (i >= 0 || list.isEmpty()) return Math.max(i, 0);
        return value < list.get(0) ? 0 : list.size() - 1;
    }

    private static String two(int v) {
        return v < 10 ? "0" + v : String.valueOf(v);
    }

    private abstract static class Select implements WheelView.OnSelectListener {
        public void selecting(int id, String text) {
        }
    }
}
