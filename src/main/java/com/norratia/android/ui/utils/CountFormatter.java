/*
 * Formats a count as plain digits under 1000, else divides by 1000 up to three times and keeps one
 * truncated decimal with a K, M or B suffix.
 */
package com.norratia.android.ui.utils;

import java.util.Locale;

/**
 * Short counts: 950, 1.2K, 3.4M, 2.1B.
 */
public final class CountFormatter {
    public static String format(long count) {
        if (count < 1000) {
            return String.valueOf(count);
        }
        String[] units = {"K", "M", "B"};
        double value = count;
        int unit = -1;
        // The loop stops at B, so 5,000,000,000,000 gives 5000 and prints "5000B".
        while (value >= 1000 && unit < units.length - 1) {
            value /= 1000;
            unit++;
        }
        // Flooring truncates instead of rounding: 1999 becomes 1.999, then 1.9K; 1,250,000 becomes
        // 1.25, then "1.2M"; "1.0" loses its ".0".
        String text = String.format(Locale.US, "%.1f", Math.floor(value * 10) / 10);
        return (text.endsWith(".0") ? text.substring(0, text.length() - 2) : text) + units[unit];
    }
}
