// Stand-in for the unserved RollViewPager library: a ViewPager with a page hint under it that turns its pages on a timer.
package com.jude.rollviewpager;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.Scroller;

import com.jude.rollviewpager.adapter.LoopPagerAdapter;

import java.lang.reflect.Field;

public class RollPagerView extends RelativeLayout {
    private static final int DELAY = 3000;
    private final ViewPager pager;
    private HintView hintView;
    private OnItemClickListener listener;
    private boolean attached, touching;
    private final Runnable turn = new Runnable() {
        public void run() {
            pager.setCurrentItem(pager.getCurrentItem() + 1, true);
            play();
        }
    };

    public RollPagerView(Context context) {
        this(context, null);
    }

    public RollPagerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        pager = new ViewPager(context);
        pager.setId(View.generateViewId());
        addView(pager, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                int real = realCount();
                if (hintView != null && real > 0) hintView.setCurrent(position % real);
            }
        });
    }

    public ViewPager getViewPager() {
        return pager;
    }

    /** Duration in ms of one page swap. */
    public void setAnimationDurtion(final int duration) {
        try {
            Field f = ViewPager.class.getDeclaredField("mScroller");
            f.setAccessible(true);
            f.set(pager, new Scroller(getContext()) {
                @Override
                public void startScroll(int startX, int startY, int dx, int dy, int ignored) {
                    super.startScroll(startX, startY, dx, dy, duration);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setAdapter(PagerAdapter adapter) {
        pager.setAdapter(adapter);
        dataChanged(adapter);
    }

    public void setHintView(HintView hint) {
        if (hintView != null) removeView((View) hintView);
        hintView = hint;
        LayoutParams lp = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.addRule(ALIGN_PARENT_BOTTOM);
        lp.addRule(CENTER_HORIZONTAL);
        lp.bottomMargin = (int) (8 * getResources().getDisplayMetrics().density);
        addView((View) hint, lp);
        hint.initView(realCount());
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    /** Called by LoopPagerAdapter when a page is tapped. */
    public void onPageClick(int realPosition) {
        if (listener != null) listener.onItemClick(realPosition);
    }

    /** Called when the adapter's data changed: the hint is redrawn and the loop starts again in the middle. */
    public void dataChanged(PagerAdapter adapter) {
        if (pager.getAdapter() != adapter) return;
        int real = realCount();
        if (hintView != null) hintView.initView(real);
        pager.setCurrentItem(real > 1 ? real * LoopPagerAdapter.COPIES / 2 : 0, false);
        play();
    }

    private int realCount() {
        PagerAdapter a = pager.getAdapter();
        if (a instanceof LoopPagerAdapter) return ((LoopPagerAdapter) a).getRealCount();
        return a == null ? 0 : a.getCount();
    }

    private void play() {
        removeCallbacks(turn);
        if (attached && !touching && realCount() > 1) postDelayed(turn, DELAY);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            touching = action == MotionEvent.ACTION_DOWN;
            play();
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        attached = true;
        play();
    }

    @Override
    protected void onDetachedFromWindow() {
        attached = false;
        play();
        super.onDetachedFromWindow();
    }
}
