// Stand-in for com.whinc.widget.ratingbar.RatingBar (whinc's ratingbar library), because that
// library is not served by the package registry this build uses. A row of five stars showing
// getCount() filled ones. Tapping a star sets the count to it; a bar given its own click listener
// (the list rows) hands taps to that listener instead, and a disabled bar (android:enabled="false",
// for a rating that is only shown) leaves taps to the views around it.
package com.whinc.widget.ratingbar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.LinearLayout;

public class RatingBar extends LinearLayout {

    private static final int MAX_COUNT = 5;

    private int count;

    public RatingBar(Context context) {
        super(context);
        init(context);
    }

    public RatingBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public RatingBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        setOrientation(HORIZONTAL);
        for (int i = 0; i < MAX_COUNT; i++) {
            ImageView star = new ImageView(context);
            addView(star, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        }
        setCount(0);
    }

    public int getCount() {
        return count;
    }

    /** Shows count filled stars; values outside 0..5 are held to that range. */
    public void setCount(int count) {
        this.count = Math.max(0, Math.min(MAX_COUNT, count));
        for (int i = 0; i < MAX_COUNT; i++) {
            ((ImageView) getChildAt(i)).setImageResource(i < this.count
                    ? android.R.drawable.btn_star_big_on : android.R.drawable.btn_star_big_off);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        if (hasOnClickListeners()) {
            return super.onTouchEvent(event);
        }
        if (event.getAction() == MotionEvent.ACTION_UP && getWidth() > 0) {
            setCount((int) (event.getX() * MAX_COUNT / getWidth()) + 1);
        }
        return true;
    }
}
