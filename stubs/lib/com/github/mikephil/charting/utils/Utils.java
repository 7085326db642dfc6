/*
 * Stand-in for com.github.mikephil.charting.utils.Utils of MPAndroidChart 3.0.x (com.github.PhilJay:MPAndroidChart is not served).
 */
package com.github.mikephil.charting.utils;

import android.content.res.Resources;
import android.os.Build;

import java.math.BigDecimal;
import java.math.RoundingMode;

public abstract class Utils {

    public static int getSDKInt() {
        return Build.VERSION.SDK_INT;
    }

    public static float convertDpToPixel(float dp) {
        return dp * Resources.getSystem().getDisplayMetrics().density;
    }

    /**
     * The number rounded half up to digitCount decimals, with '.' as the decimal mark and, if
     * asked, ',' between thousands: 1234.5 with 0 digits and separators gives "1,235".
     */
    public static String formatNumber(float number, int digitCount, boolean separateThousands) {
        BigDecimal value = new BigDecimal(Float.toString(number)).setScale(Math.max(0, digitCount), RoundingMode.HALF_UP);
        String plain = value.abs().toPlainString();
        int dot = plain.indexOf('.');
        String integer = dot < 0 ? plain : plain.substring(0, dot);
        String fraction = dot < 0 ? "" : plain.substring(dot);
        if (separateThousands) {
            StringBuilder grouped = new StringBuilder();
            for (int i = 0; i < integer.length(); i++) {
                if (i > 0 && (integer.length() - i) % 3 == 0) {
                    grouped.append(',');
                }
                grouped.append(integer.charAt(i));
            }
            integer = grouped.toString();
        }
        return (value.signum() < 0 ? "-" : "") + integer + fraction;
    }
}
