/*
 * Every constructor applies the shared font once the TextView is built. init reads any style
 * already set, such as bold from XML, and passes it along so the new typeface keeps it, using
 * NORMAL when no typeface is set.
 */
package com.solsalio.helper;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A TextView in the app's font, assets/fonts/font.otf, keeping the textStyle of its layout.
 */
public class Font extends TextView {

    public Font(Context context) {
        super(context);
        init(context);
    }

    public Font(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public Font(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        Typeface current = getTypeface();
        setTypeface(FontHelper.getTypeface(context, "fonts/font.otf"), current == null ? Typeface.NORMAL : current.getStyle());
    }
}
