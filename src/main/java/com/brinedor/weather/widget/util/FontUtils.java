/*
 * Supplies the platform default typeface from one place.
 */
package com.brinedor.weather.widget.util;

import android.graphics.Typeface;

public class FontUtils {

    // 项目没有自带字体，使用系统默认字体
    public static Typeface getDefaultTypeface() {
        return Typeface.DEFAULT;
    }
}
