/*
 * Recolours a skeleton layout by walking its view tree and painting the background of each view
 * tagged for dividers or for placeholder rows; the two public methods differ only in the tag.
 */
package com.obvomex.ObvoMex.utils;

import android.view.View;
import android.view.ViewGroup;

/**
 * Colours the loading skeleton (forum_skeleton_layout): its dividers and its placeholder rows,
 * found by their tags.
 */
public class SkeletonColorSetup {
    private static final String TAG_DIVIDER = "skeleton_divider";
    private static final String TAG_ROW = "skeleton_row";

    public static void setDividerSkeleton(int color, View skeleton) {
        paint(skeleton, TAG_DIVIDER, color);
    }

    public static void setDividerRowsColor(int color, View skeleton) {
        paint(skeleton, TAG_ROW, color);
    }

    private static void paint(View view, String tag, int color) {
        if (view == null) return;
        if (tag.equals(view.getTag())) view.setBackgroundColor(color);
        // Recurses into every ViewGroup, tagged or not, so tagged views at any depth are reached.
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) paint(group.getChildAt(i), tag, color);
        }
    }
}
