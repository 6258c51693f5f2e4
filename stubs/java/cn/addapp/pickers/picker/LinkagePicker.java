// Stand-in for the unserved android-pickers library: two or three linked wheels whose columns come from a DataProvider.
package cn.addapp.pickers.picker;

import android.app.Activity;
import android.widget.LinearLayout;

import com.pl.wheelview.WheelView;

import java.util.ArrayList;
import java.util.List;

import cn.addapp.pickers.listeners.OnMoreItemPickListener;

public class LinkagePicker extends BasePicker {

    public interface DataProvider {
        boolean isOnlyTwo();

        List<String> provideFirstData();

        List<String> provideSecondData(int firstIndex);

        List<String> provideThirdData(int firstIndex, int secondIndex);
    }

    protected DataProvider provider;
    private String firstLabel = "", secondLabel = "", thirdLabel = "";
    private String selFirst, selSecond, selThird;
    private int selFirstIndex, selSecondIndex, selThirdIndex;
    protected boolean hideFirst;
    protected List<String> first = new ArrayList<>(), second = new ArrayList<>(), third = new ArrayList<>();
    protected WheelView firstWheel, secondWheel, thirdWheel;
    private OnMoreItemPickListener<String> listener;

    public LinkagePicker(Activity activity, DataProvider provider) {
        super(activity);
        this.provider = provider;
    }

    public void setLabel(String firstLabel, String secondLabel) {
        this.firstLabel = firstLabel;
        this.secondLabel = secondLabel;
    }

    public void setSelectedItem(String first, String second) {
        selFirst = first;
        selSecond = second;
    }

    protected void setSelectedItem(String first, String second, String third) {
        setSelectedItem(first, second);
        selThird = third;
    }

    public void setSelectedIndex(int first, int second) {
        selFirstIndex = first;
        selSecondIndex = second;
    }

    public void setOnMoreItemPickListener(OnMoreItemPickListener<String> listener) {
        this.listener = listener;
    }

    @Override
    protected void makeWheels(LinearLayout row) {
        first = list(provider.provideFirstData());
        firstWheel = addWheel(row, texts(first, firstLabel), pick(first, selFirst, selFirstIndex));
        if (hideFirst) firstWheel.setVisibility(android.view.View.GONE);
        secondWheel = addWheel(row, new ArrayList<>(), 0);
        if (!provider.isOnlyTwo()) thirdWheel = addWheel(row, new ArrayList<>(), 0);
        refreshSecond(selSecond, selSecondIndex, selThird, selThirdIndex);
        firstWheel.setOnSelectListener(new Select() {
            public void endSelect(int id, String text) {
                refreshSecond(null, 0, null, 0);
            }
        });
        secondWheel.setOnSelectListener(new Select() {
            public void endSelect(int id, String text) {
                refreshThird(null, 0);
            }
        });
    }

    private void refreshSecond(String sel, int index, String thirdSel, int thirdIndex) {
        second = list(provider.provideSecondData(near(first.size(), firstWheel.getSelected())));
        secondWheel.setData(texts(second, secondLabel));
        secondWheel.setDefault(pick(second, sel, index));
        refreshThird(thirdSel, thirdIndex);
    }

    private void refreshThird(String sel, int index) {
        if (thirdWheel == null) return;
        third = list(provider.provideThirdData(near(first.size(), firstWheel.getSelected()), near(second.size(), secondWheel.getSelected())));
        thirdWheel.setData(texts(third, thirdLabel));
        thirdWheel.setDefault(pick(third, sel, index));
    }

    @Override
    protected void onSubmit() {
        if (listener == null || first.isEmpty()) return;
        String f = first.get(firstWheel.getSelected());
        String s = second.isEmpty() ? "" : second.get(secondWheel.getSelected());
        String t = thirdWheel == null ? null : third.isEmpty() ? "" : third.get(thirdWheel.getSelected());
        listener.onItemPicked(f, s, t);
    }

    private static List<String> list(List<String> data) {
        return data == null ? new ArrayList<>() : data;
    }

    private static List<String> texts(List<String> data, String label) {
        List<String> out = new ArrayList<>();
        for (String s : data) out.add(s + label);
        return out;
    }

    /** The item's index when given and found, else the given index (kept inside the list). */
    private static int pick(List<String> data, String item, int index) {
        int i = item == null ? -1 : data.indexOf(item);
        return i >= 0 ? i : near(data.size(), index);
    }

    private abstract static class Select implements WheelView.OnSelectListener {
        public void selecting(int id, String text) {
        }
    }
}
