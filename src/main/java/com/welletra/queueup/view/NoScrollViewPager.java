/*
 * A ViewPager whose swiping can be switched off by either of two flags while programmatic page
 * changes still work. Both touch handlers return false when isCanScroll is false or noScroll is
 * true, so the pager neither intercepts nor consumes those touches. setCurrentItem(int) always
 * jumps without animation.
 */
package com.welletra.queueup.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

public class NoScrollViewPager extends ViewPager {
    /**
     * Swiping is allowed only while this is false and isCanScroll is true; either flag alone
     * blocks it.
     */
    private boolean noScroll = false;
    private boolean isCanScroll = true;

    public NoScrollViewPager(Context context) {
        super(context);
    }

    public NoScrollViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setNoScroll(boolean noScroll) {
        this.noScroll = noScroll;
    }
    /**
     * 是否允许ViewPager响应滑动
     *
     * @param isCanScroll
     */
    public void setScanScroll(boolean isCanScroll) {
        this.isCanScroll = isCanScroll;
    }

    @Override
    public void scrollTo(int x, int y) {
        super.scrollTo(x, y);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // The action is read and discarded; the decision below does not depend on it.
        ev.getAction();
        if (!isCanScroll)
            return false;
        if (noScroll)
            return false;
        else
            return super.onTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Returning false lets child pages receive the gesture instead of the pager claiming it as
        // a swipe.
        if (!isCanScroll)
            return false;
        if (noScroll)
            return false;
        else
            return super.onInterceptTouchEvent(ev);

    }

    @Override
    public void setCurrentItem(int item, boolean smoothScroll) {
        super.setCurrentItem(item,smoothScroll);
    }

    /**
     * smoothScroll is forced to false, so one-argument calls switch pages instantly; the
     * two-argument form can still animate.
     */
    @Override
    public void setCurrentItem(int item) {
        super.setCurrentItem(item, false);
    }
}
