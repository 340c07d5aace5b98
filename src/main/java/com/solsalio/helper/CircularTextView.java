package com.solsalio.helper;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A TextView drawn on a filled circle, with an optional white ring around it. Used for the step
 * numbers of the merchant sign-up screens.
 */
public class CircularTextView extends TextView {

    private float strokeWidth;
    private static final int STROKE_COLOR = Color.WHITE;
    private int solidColor = Color.TRANSPARENT;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public CircularTextView(Context context) {
        super(context);
    }

    public CircularTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CircularTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void draw(Canvas canvas) {
        float radius = Math.min(getWidth(), getHeight()) / 2f;
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;

        paint.setStyle(Paint.Style.FILL);
        if (strokeWidth > 0) {
            paint.setColor(STROKE_COLOR);
            canvas.drawCircle(cx, cy, radius, paint);
        }
        paint.setColor(solidColor);
        canvas.drawCircle(cx, cy, radius - strokeWidth, paint);

        super.draw(canvas);
    }

    /** Width of the ring in dp; 0 draws no ring. */
    public void setStrokeWidth(int dp) {
        strokeWidth = dp * getResources().getDisplayMetrics().density;
        invalidate();
    }

    /** Fill color of the circle as "#RRGGBB". */
    public void setSolidColor(String color) {
        solidColor = Color.parseColor(color);
        invalidate();
    }
}
