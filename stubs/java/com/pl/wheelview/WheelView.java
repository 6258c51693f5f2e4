// Stand-in for the unserved com.pl.wheelview library: a wheel that scrolls its texts and marks the middle (selected) row.
package com.pl.wheelview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import java.util.ArrayList;
import java.util.List;

public class WheelView extends View {

    public interface OnSelectListener {
        void endSelect(int id, String text);

        void selecting(int id, String text);
    }

    private static final int ROWS = 5;
    private final List<String> data = new ArrayList<>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int rowHeight = dp(40);
    private int selected;
    private float offset, lastY, downY;
    private boolean scrolling;
    private int selectedColor = 0xFF333333, normalColor = 0xFF999999;
    private float textSize = sp(16);
    private OnSelectListener listener;

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextAlign(Paint.Align.CENTER);
    }

    public void setData(List<String> list) {
        data.clear();
        data.addAll(list);
        selected = 0;
        offset = 0;
        invalidate();
    }

    /** Indexes outside the data (e.g. -1 from indexOf) are ignored. */
    public void setDefault(int index) {
        if (index < 0 || index >= data.size()) return;
        selected = index;
        offset = 0;
        invalidate();
    }

    public int getSelected() {
        return data.isEmpty() ? -1 : selected;
    }

    public String getSelectedText() {
        return data.isEmpty() ? "" : data.get(selected);
    }

    public boolean isScrolling() {
        return scrolling;
    }

    public void setOnSelectListener(OnSelectListener listener) {
        this.listener = listener;
    }

    /** Used by the picker stand-ins. */
    public void setTextStyle(float sizeSp, int selectedColor, int normalColor) {
        this.textSize = sp(sizeSp);
        this.selectedColor = selectedColor;
        this.normalColor = normalColor;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        setMeasuredDimension(resolveSize(dp(80), widthSpec), resolveSize(rowHeight * ROWS, heightSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cy = getHeight() / 2f;
        paint.setColor(0xFFDDDDDD);
        canvas.drawLine(0, cy - rowHeight / 2f, getWidth(), cy - rowHeight / 2f, paint);
        canvas.drawLine(0, cy + rowHeight / 2f, getWidth(), cy + rowHeight / 2f, paint);
        for (int i = Math.max(0, selected - ROWS / 2 - 1); i <= Math.min(data.size() - 1, selected + ROWS / 2 + 1); i++) {
            float y = cy + (i - selected) * rowHeight + offset;
            paint.setColor(i == selected ? selectedColor : normalColor);
            paint.setTextSize(i == selected ? textSize : textSize * 0.85f);
            canvas.drawText(data.get(i), getWidth() / 2f, y - (paint.descent() + paint.ascent()) / 2, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        if (data.isEmpty()) return false;
        switch (e.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastY = downY = e.getY();
                getParent().requestDisallowInterceptTouchEvent(true);
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!scrolling && Math.abs(e.getY() - downY) > ViewConfiguration.get(getContext()).getScaledTouchSlop()) {
                    scrolling = true;
                }
                if (scrolling) {
                    offset += e.getY() - lastY;
                    int before = selected;
                    while (offset > rowHeight / 2f && selected > 0) { selected--; offset -= rowHeight; }
                    while (offset < -rowHeight / 2f && selected < data.size() - 1) { selected++; offset += rowHeight; }
                    offset = Math.max(-rowHeight / 2f, Math.min(rowHeight / 2f, offset));
                    if (before != selected && listener != null) listener.selecting(selected, data.get(selected));
                    invalidate();
                }
                lastY = e.getY();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (!scrolling && e.getActionMasked() == MotionEvent.ACTION_UP) {
                    // a tap picks the row under the finger
                    int row = selected + Math.round((e.getY() - getHeight() / 2f) / rowHeight);
                    selected = Math.max(0, Math.min(data.size() - 1, row));
                }
                scrolling = false;
                offset = 0;
                invalidate();
                if (listener != null) listener.endSelect(selected, data.get(selected));
                return true;
        }
        return super.onTouchEvent(e);
    }

    private int dp(float v) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, v, getResources().getDisplayMetrics());
    }

    private float sp(float v) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, v, getResources().getDisplayMetrics());
    }
}
