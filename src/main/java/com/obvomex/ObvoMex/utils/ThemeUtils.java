package com.obvomex.ObvoMex.utils;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.View;

/**
 * Themed backgrounds made in code, so buttons take the community's colour.
 */
public class ThemeUtils {

    /**
     * Gives the view a background of the given shape, filled and outlined with the colour, so
     * white text on it reads.
     *
     * @param shape        a GradientDrawable shape (0, RECTANGLE, for buttons)
     * @param strokeWidth  outline width in dp
     * @param cornerRadius corner radius in dp
     * @param dashWidth    dash length in dp for a dashed outline, 0 for a solid one
     * @param color        the theme colour
     */
    public static void setviewBackgroundTheme(Context context, View view, int shape, int strokeWidth, int cornerRadius, int dashWidth, int color) {
        if (view == null || context == null) return;
        GradientDrawable background = new GradientDrawable();
        background.setShape(shape);
        background.setCornerRadius(AppUtils.getPxFromDip(context, cornerRadius));
        background.setColor(color);
        int dash = AppUtils.getPxFromDip(context, dashWidth);
        background.setStroke(AppUtils.getPxFromDip(context, strokeWidth), color, dash, dash);
        view.setBackground(background);
    }
}
