package com.solsalio.helper;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.Scroller;

import java.lang.reflect.Field;

/**
 * A ViewPager that turns to its next page by itself every few seconds while it is attached,
 * going back to the first page after the last. setScrollDurationFactor slows the page turn.
 */
public class AutoSwitcherViewPager extends ViewPager {

    private static final long INTERVAL = 4000;

    private final Runnable switcher = new Runnable() {
        @Override
        public void run() {
            if (getAdapter() != null && getAdapter().getCount() > 1) {
                setCurrentItem((getCurrentItem() + 1) % getAdapter().getCount(), true);
            }
            postDelayed(this, INTERVAL);
        }
    };

    private FactorScroller scroller;

    public AutoSwitcherViewPager(Context context) {
        super(context);
    }

    public AutoSwitcherViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        removeCallbacks(switcher);
        postDelayed(switcher, INTERVAL);
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(switcher);
        super.onDetachedFromWindow();
    }

    /**
     * Multiplies the duration of every page scroll, e.g. 3 makes the turn three times slower. The
     * ViewPager keeps its scroller in a private field, so it is replaced by reflection.
     */
    public void setScrollDurationFactor(double factor) {
        if (scroller == null) {
            scroller = new FactorScroller(getContext(), new DecelerateInterpolator());
            try {
                Field field = ViewPager.class.getDeclaredField("mScroller");
                field.setAccessible(true);
                field.set(this, scroller);
            } catch (NoSuchFieldException | IllegalAccessException e) {
                e.printStackTrace();
            }
        }
        scroller.factor = factor;
    }

    private static class FactorScroller extends Scroller {
        double factor = 1;

        FactorScroller(Context context, Interpolator interpolator) {
            super(context, interpolator);
        }

        @Override
        public void startScroll(int startX, int startY, int dx, int dy, int duration) {
            super.startScroll(startX, startY, dx, dy, (int) (duration * factor));
        }
    }
}
