package com.obvomex.ObvoMex.ui.custom;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import com.obvomex.ObvoMex.utils.ImageHelper;
import com.obvomex.ObvoMex.utils.StringUtils;

/**
 * A card or topic picture loaded from its address.
 */
public class FeedImageView extends AppCompatImageView {

    public FeedImageView(Context context) {
        super(context);
    }

    public FeedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Shows the picture at the address; a blank address clears the view. */
    public void setImage(String url) {
        if (StringUtils.isBlank(url)) {
            setImageDrawable(null);
            return;
        }
        ImageHelper.displayDefaultImage(url, this);
    }
}
