// Stand-in for the unserved com.solo.library (slide rows): a list adapter whose SlideTouchView rows report taps and action clicks.
package com.solo.library;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

public abstract class SlideBaseAdapter extends BaseAdapter {
    private final List<SlideTouchView> slides = new ArrayList<>();
    private OnClickSlideItemListener listener;

    /** Ids of the action views in a row whose clicks reach OnClickSlideItemListener.onClick. */
    public abstract int[] getBindOnClickViewsIds();

    public void setOnClickSlideItemListener(OnClickSlideItemListener listener) {
        this.listener = listener;
    }

    /** Item clicks of the list reach OnClickSlideItemListener.onItemClick. */
    public void setupListView(ListView listView) {
        listView.setOnItemClickListener((parent, view, position, id) -> {
            if (listener != null) listener.onItemClick(findSlide(view), view, position);
        });
    }

    /** Once per inflated row: wires its taps and its action views. */
    protected void bindSlideState(View view) {
        final SlideTouchView slide = (SlideTouchView) view;
        slide.adapter = this;
        slides.add(slide);
        slide.setOnClickListener(v -> {
            if (listener != null) listener.onItemClick(slide, v, slide.position);
        });
        int[] ids = getBindOnClickViewsIds();
        if (ids == null) return;
        for (int id : ids) {
            View action = slide.findViewById(id);
            if (action == null) continue;
            action.setOnClickListener(v -> {
                slide.close();
                if (listener != null) listener.onClick(slide, v, slide.position);
            });
        }
    }

    /** On every bind: the row now stands for this position, shown closed. */
    protected void bindSlidePosition(View view, int position) {
        SlideTouchView slide = (SlideTouchView) view;
        slide.position = position;
        if (slide.isOpen()) slide.close();
    }

    void closeOthers(SlideTouchView open) {
        for (SlideTouchView s : slides) {
            if (s != open && s.isOpen()) s.close();
        }
    }

    /** The slide row in a list row (the row itself for CompanyAdapter-like rows). */
    private static ISlide findSlide(View v) {
        if (v instanceof SlideTouchView) return (ISlide) v;
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                ISlide s = findSlide(g.getChildAt(i));
                if (s != null) return s;
            }
        }
        return null;
    }
}
