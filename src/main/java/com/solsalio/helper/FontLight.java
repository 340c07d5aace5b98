package com.solsalio.helper;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A TextView in the app's font, assets/fonts/font.otf, always in its normal (not bold) style.
 * The app ships one font file, so this differs from Font only in ignoring a bold textStyle.
 */
public class FontLight extends TextView {

    public FontLight(Context context) {
        super(context);
        init(context);
    }

    public FontLight(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public FontLight(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        setTypeface(FontHelper.getTypeface(context, "fonts/font.otf"), Typeface.NORMAL);
    }
}
