/*
 * Pull-to-refresh container that stops intercepting a gesture once it turns mostly horizontal,
 * leaving it to the children. It can also judge "at top" by a view given through setViewGroup.
 * onInterceptTouchEvent records the down point. On each move it compares horizontal and vertical
 * travel against the touch slop. Once a gesture is judged horizontal, it returns false for the
 * rest of that gesture, until up or cancel resets the flag.
 */
package com.lt.ltrecruit.view;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

/**
 * SwipeRefreshLayout that leaves horizontal drags to the children (banners, pagers). With
 * setViewGroup, pull-to-refresh starts only when that view is scrolled to its top.
 */
public class VpSwipeRefreshLayout extends SwipeRefreshLayout {
    private final int touchSlop;
    private float startX, startY;
    private boolean dragHorizontal;
    private ViewGroup viewGroup;

    public VpSwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setViewGroup(ViewGroup viewGroup) {
        this.viewGroup = viewGroup;
    }

    @Override
    public boolean canChildScrollUp() {
        if (viewGroup != null) {
            // A negative direction asks whether the view can still scroll up; while it can,
            // refresh does not start.
            return viewGroup.canScrollVertically(-1);
        }
        return super.canChildScrollUp();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                startX = ev.getX();
                startY = ev.getY();
                dragHorizontal = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (dragHorizontal) {
                    return false;
                }
                float dx = Math.abs(ev.getX() - startX);
                float dy = Math.abs(ev.getY() - startY);
                // With a slop of 24, a move of 30 across and 10 down counts as horizontal, while
                // 30 across and 40 down goes on to SwipeRefreshLayout.
                if (dx > touchSlop && dx > dy) {
                    dragHorizontal = true;
                    return false;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragHorizontal = false;
                break;
        }
        return super.onInterceptTouchEvent(ev);
    }
}
