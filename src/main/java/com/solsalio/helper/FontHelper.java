package com.solsalio.helper;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

/**
 * Sets a font from assets on a view and, for a view group, on every text view inside it.
 */
public class FontHelper {

    // Loaded fonts by asset path, so each font file is read only once.
    private static final Map<String, Typeface> fonts = new HashMap<>();

    public static void applyFont(Context context, View view, String fontPath) {
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                applyFont(context, group.getChildAt(i), fontPath);
            }
        } else if (view instanceof TextView) {
            ((TextView) view).setTypeface(getTypeface(context, fontPath));
        }
    }

    static Typeface getTypeface(Context context, String fontPath) {
        Typeface typeface = fonts.get(fontPath);
        if (typeface == null) {
            typeface = Typeface.createFromAsset(context.getAssets(), fontPath);
            fonts.put(fontPath, typeface);
        }
        return typeface;
    }
}
