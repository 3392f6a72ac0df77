package com.norratia.android.fonts;

import android.graphics.Typeface;

/**
 * The typefaces of the feed's texts.
 */
public final class FontProvider {
    public enum FontStyle {
        REGULAR
    }

    public static Typeface getTypeface(FontStyle style) {
        return Typeface.create("sans-serif", Typeface.NORMAL);
    }
}
