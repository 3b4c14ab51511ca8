// Stand-in for the pull-to-refresh library's layout (com.jwenfeng pulltorefresh, not served): it holds one
// child and calls refresh() when the user pulls down while that child is scrolled to its top.
package com.jwenfeng.library.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * Unlike the library's layout, no refresh header is drawn and loadMore() is never called.
 */
public class PullToRefreshLayout extends FrameLayout {
    private BaseRefreshListener listener;
    private boolean refreshing;
    private float downY;

    public PullToRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    // this stand-in has no pull-up loading to turn on or off
    public void setCanLoadMore(boolean canLoadMore) {
    }

    public void setRefreshListener(BaseRefreshListener listener) {
        this.listener = listener;
    }

    public void finishRefresh() {
        refreshing = false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return pulled(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        pulled(event);
        return true;
    }

    private boolean pulled(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN)
            downY = event.getY();
        if (event.getAction() != MotionEvent.ACTION_MOVE || refreshing || listener == null
                || event.getY() - downY < ViewConfiguration.get(getContext()).getScaledTouchSlop()
                || getChildAt(0).canScrollVertically(-1))
            return false;
        refreshing = true;
        listener.refresh();
        return true;
    }
}
