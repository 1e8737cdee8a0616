package com.obvomex.ObvoMex.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.api.model.response.GroupItem;

import java.util.ArrayList;
import java.util.List;

/**
 * The group tags of a card, in a row; a tap on a tag filters the list by that group.
 */
public class TagView extends LinearLayout {

    /** Told which tag (group) was tapped and its place in the row. */
    public interface OnTagClickListener {
        void onTagClick(GroupItem groupItem, int position);
    }

    private final List<GroupItem> tags = new ArrayList<>();
    private OnTagClickListener onTagClickListener;

    public TagView(Context context) {
        this(context, null);
    }

    public TagView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public void setOnTagClickListener(OnTagClickListener listener) {
        onTagClickListener = listener;
    }

    /** Shows one tag per group; no groups hides the row. */
    public void setTags(List<GroupItem> groups) {
        tags.clear();
        removeAllViews();
        if (groups != null) tags.addAll(groups);
        for (int i = 0; i < tags.size(); i++) {
            final int position = i;
            final GroupItem group = tags.get(i);
            TextView tag = new TextView(getContext());
            tag.setText(group.getTitle());
            tag.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            tag.setBackgroundResource(R.drawable.tag_background);
            int pad = (int) (6 * getResources().getDisplayMetrics().density);
            tag.setPadding(pad, pad / 2, pad, pad / 2);
            tag.setOnClickListener(v -> {
                if (onTagClickListener != null) onTagClickListener.onTagClick(group, position);
            });
            LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            params.setMarginEnd(pad);
            addView(tag, params);
        }
        setVisibility(tags.isEmpty() ? View.GONE : View.VISIBLE);
    }
}
