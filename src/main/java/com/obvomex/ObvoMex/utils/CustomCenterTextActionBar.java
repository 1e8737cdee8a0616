package com.obvomex.ObvoMex.utils;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

/**
 * A screen's own header put in the action bar (ActionBarUtils.setCustomView): the given layout,
 * spread over the whole bar so that its title stays centred.
 */
public class CustomCenterTextActionBar extends FrameLayout {

    public CustomCenterTextActionBar(Context context, int layoutId) {
        super(context);
        LayoutInflater.from(context).inflate(layoutId, this, true);
        setLayoutParams(new ActionBar.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /**
     * Lays the header out again over the full bar (no insets), e.g. after the menu changed.
     */
    public void invalidateActionBar() {
        if (getParent() instanceof Toolbar) {
            setLayoutParams(new Toolbar.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            ((Toolbar) getParent()).setContentInsetsAbsolute(0, 0);
        } else {
            setLayoutParams(new ActionBar.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        requestLayout();
    }
}
