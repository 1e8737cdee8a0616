package com.obvomex.ObvoMex.data.loader;

import android.content.Context;

/**
 * A list adapter whose rows carry tappable sub-views (follow buttons, avatars) reported through
 * the sub-item listener.
 */
public class BaseSubListAdapter<T> extends BaseListAdapter<T> {

    public BaseSubListAdapter(Context context) {
        super(context);
    }
}
