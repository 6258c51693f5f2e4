// Stand-in for the unserved LabelsView library: lays out labels as wrapping TextViews and keeps their selection by select type.
package com.donkingliang.labels;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class LabelsView extends ViewGroup {
    private static final int NONE = 1, SINGLE = 2, SINGLE_IRREVOCABLY = 3, MULTI = 4;

    public interface OnLabelSelectChangeListener {
        void onLabelSelectChange(TextView label, Object data, boolean isSelect, int position);
    }

    public interface OnLabelClickListener {
        void onLabelClick(TextView label, Object data, int position);
    }

    private final List<Object> datas = new ArrayList<>();
    private final List<Integer> selects = new ArrayList<>();
    private final int selectType, maxSelect;
    private final int gap = dp(8);
    private OnLabelSelectChangeListener selectListener;
    private OnLabelClickListener clickListener;

    public LabelsView(Context context) {
        this(context, null);
    }

    public LabelsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        selectType = attr(context, attrs, "selectType", NONE);
        maxSelect = attr(context, attrs, "maxSelect", 0);
    }

    /** Reads app:selectType / app:maxSelect (declared in stubs/res) by name, as no R exists for this package. */
    private static int attr(Context context, AttributeSet attrs, String name, int def) {
        int id = context.getResources().getIdentifier(name, "attr", context.getPackageName());
        if (attrs == null || id == 0) return def;
        TypedArray a = context.obtainStyledAttributes(attrs, new int[]{id});
        int v = a.getInt(0, def);
        a.recycle();
        return v;
    }

    public void setLabels(List<String> labels) {
        removeAllViews();
        datas.clear();
        selects.clear();
        if (labels == null) return;
        for (int i = 0; i < labels.size(); i++) {
            // The library sets label text colour, size, padding, background and the gaps between
            // labels and rows from its label attributes; here they are fixed in code, and no
            // attribute other than selectType and maxSelect is read.
            final TextView tv = new TextView(getContext());
            tv.setText(labels.get(i));
            tv.setTextSize(13);
            tv.setPadding(dp(12), dp(5), dp(12), dp(5));
            tv.setTag(i);
            tv.setOnClickListener(v -> onClickLabel(tv));
            paint(tv);
            datas.add(labels.get(i));
            addView(tv);
        }
    }

    public List<Integer> getSelectLabels() {
        return new ArrayList<>(selects);
    }

    @SuppressWarnings("unchecked")
    public <T> List<T> getSelectLabelDatas() {
        List<T> out = new ArrayList<>();
        for (int i : selects) out.add((T) datas.get(i));
        return out;
    }

    /** Selects exactly these positions (as far as the select type allows), reporting each change. */
    public void setSelects(List<Integer> positions) {
        List<Integer> want = new ArrayList<>();
        if (selectType != NONE && positions != null) {
            for (Integer p : new ArrayList<>(positions)) {
                if (p == null || p < 0 || p >= datas.size() || want.contains(p)) continue;
                if (selectType != MULTI && !want.isEmpty()) break;
                if (maxSelect > 0 && want.size() >= maxSelect) break;
                want.add(p);
            }
        }
        for (Integer p : new ArrayList<>(selects)) if (!want.contains(p)) select(p, false);
        for (Integer p : want) select(p, true);
    }

    public void clearAllSelect() {
        for (Integer p : new ArrayList<>(selects)) select(p, false);
    }

    public void setOnLabelSelectChangeListener(OnLabelSelectChangeListener listener) {
        this.selectListener = listener;
    }

    public void setOnLabelClickListener(OnLabelClickListener listener) {
        this.clickListener = listener;
    }

    private void onClickLabel(TextView tv) {
        int pos = (Integer) tv.getTag();
        if (clickListener != null) clickListener.onLabelClick(tv, datas.get(pos), pos);
        if (selectType == NONE) return;
        if (selects.contains(pos)) {
            if (selectType != SINGLE_IRREVOCABLY) select(pos, false);
        } else if (selectType == MULTI) {
            if (maxSelect <= 0 || selects.size() < maxSelect) select(pos, true);
        } else {
            clearAllSelect();
            select(pos, true);
        }
    }

    private void select(int pos, boolean on) {
        if (selects.contains(pos) == on) return;
        if (on) selects.add(pos); else selects.remove(Integer.valueOf(pos));
        TextView tv = (TextView) getChildAt(pos);
        paint(tv);
        if (selectListener != null) selectListener.onLabelSelectChange(tv, datas.get(pos), on, pos);
    }

    /** Selected labels are filled red with white text, others white with a grey frame. */
    private void paint(TextView tv) {
        boolean on = selects.contains((Integer) tv.getTag());
        tv.setSelected(on);
        GradientDrawable bg = new GradientDrawable();
        bg.setCornerRadius(dp(4));
        bg.setColor(on ? Color.parseColor("#F04D52") : Color.WHITE);
        bg.setStroke(1, on ? Color.parseColor("#F04D52") : Color.parseColor("#CCCCCC"));
        tv.setBackground(bg);
        tv.setTextColor(on ? Color.WHITE : Color.parseColor("#666666"));
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        int max = MeasureSpec.getMode(widthSpec) == MeasureSpec.UNSPECIFIED ? Integer.MAX_VALUE : MeasureSpec.getSize(widthSpec);
        int inner = Math.max(0, max - getPaddingLeft() - getPaddingRight());
        for (int i = 0; i < getChildCount(); i++) {
            measureChild(getChildAt(i), MeasureSpec.makeMeasureSpec(inner, MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        }
        int[] size = place(inner, false);
        setMeasuredDimension(resolveSize(size[0] + getPaddingLeft() + getPaddingRight(), widthSpec),
                resolveSize(size[1] + getPaddingTop() + getPaddingBottom(), heightSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        place(r - l - getPaddingLeft() - getPaddingRight(), true);
    }

    /** Puts the labels in rows that wrap at the inner width; returns the used width and height. */
    private int[] place(int inner, boolean layout) {
        int x = 0, y = 0, rowH = 0, widest = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View c = getChildAt(i);
            if (x > 0 && x + c.getMeasuredWidth() > inner) {
                y += rowH + gap;
                x = 0;
                rowH = 0;
            }
            if (layout) {
                int left = getPaddingLeft() + x, top = getPaddingTop() + y;
                c.layout(left, top, left + c.getMeasuredWidth(), top + c.getMeasuredHeight());
            }
            x += c.getMeasuredWidth() + gap;
            widest = Math.max(widest, x - gap);
            rowH = Math.max(rowH, c.getMeasuredHeight());
        }
        return new int[]{widest, y + rowH};
    }

    private int dp(float v) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, v, getResources().getDisplayMetrics());
    }
}
