// Stand-in for com.nex3z.notificationbadge.NotificationBadge (nex3z's notification-badge library),
// because that library is not served by the package registry this build uses. A small red circle
// with a count in it: setText shows it, clear hides it. It starts hidden.
package com.nex3z.notificationbadge;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

public class NotificationBadge extends FrameLayout {

    private TextView badgeText;

    public NotificationBadge(Context context) {
        super(context);
        init(context);
    }

    public NotificationBadge(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public NotificationBadge(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        GradientDrawable circle = new GradientDrawable();
        circle.setShape(GradientDrawable.OVAL);
        circle.setColor(Color.parseColor("#EF3125"));

        badgeText = new TextView(context);
        badgeText.setBackground(circle);
        badgeText.setGravity(Gravity.CENTER);
        badgeText.setTextColor(Color.WHITE);
        badgeText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
        badgeText.setTypeface(Typeface.DEFAULT_BOLD);
        badgeText.setVisibility(View.INVISIBLE);
        addView(badgeText, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setText(String text) {
        badgeText.setText(text);
        badgeText.setVisibility(View.VISIBLE);
    }

    public void clear() {
        badgeText.setText("");
        badgeText.setVisibility(View.INVISIBLE);
    }
}
