package com.obvomex.ObvoMex.ui.widget.lock;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.api.model.response.obvomex.NewsFeedItem;

/**
 * Wraps a card's picture and shows a lock over it while the user can't open the card.
 */
public class LockLayout extends FrameLayout {

    private ImageView lockIcon;

    public LockLayout(Context context) {
        super(context);
    }

    public LockLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Shows the lock when the card needs unlocking (coins, VIP, a purchase ...), hides it otherwise. */
    public void checkLockCondition(NewsFeedItem item) {
        if (lockIcon == null) {
            lockIcon = new ImageView(getContext());
            lockIcon.setId(R.id.lock_icon);
            lockIcon.setImageResource(R.drawable.ic_locked);
            addView(lockIcon, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        }
        lockIcon.setVisibility(item != null && item.getUnlockType() != 0 ? View.VISIBLE : View.GONE);
    }
}
