// Stand-in for the unserved android-pickers library: a one-wheel picker over a list of items.
package cn.addapp.pickers.picker;

import android.app.Activity;
import android.widget.LinearLayout;

import com.pl.wheelview.WheelView;

import java.util.ArrayList;
import java.util.List;

import cn.addapp.pickers.listeners.OnItemPickListener;

public class SinglePicker<T> extends BasePicker {
    private final List<T> items;
    private int selectedIndex;
    private WheelView wheel;
    private OnItemPickListener<T> listener;

    public SinglePicker(Activity activity, List<T> items) {
        super(activity);
        this.items = items;
    }

    public void setSelectedItem(T item) {
        int i = items.indexOf(item);
        if (i >= 0) selectedIndex = i;
    }

    // Widths of the library's layout; the wheel always fills the row here.
    public void setWeightWidth(float weight) {
    }

    public void setItemWidth(int width) {
    }

    public void setOnItemPickListener(OnItemPickListener<T> listener) {
        this.listener = listener;
    }

    @Override
    protected void makeWheels(LinearLayout row) {
        List<String> texts = new ArrayList<>();
        for (T item : items) texts.add(String.valueOf(item));
        wheel = addWheel(row, texts, selectedIndex);
    }

    @Override
    protected void onSubmit() {
        int i = wheel.getSelected();
        if (listener != null && i >= 0) listener.onItemPicked(i, items.get(i));
    }
}
