package com.obvomex.ObvoMex.data.loader;

import android.content.BroadcastReceiver;
import android.content.Context;

import androidx.loader.content.AsyncTaskLoader;

import java.util.List;

/**
 * A loader of rows from the local store. It loads in the background, keeps its last result and
 * loads again when its observer (created on the first start, see BaseObserver) hears one of the
 * broadcasts the store's writers send.
 */
public abstract class BaseLoader<T> extends AsyncTaskLoader<List<T>> {

    private BroadcastReceiver observer;
    private List<T> data;

    public BaseLoader(Context context) {
        super(context);
    }

    /**
     * The receiver that tells this loader its rows changed; null when nothing is observed.
     */
    protected BroadcastReceiver createObserver() {
        return null;
    }

    @Override
    public abstract List<T> loadInBackground();

    @Override
    public void deliverResult(List<T> result) {
        if (isReset()) return;
        data = result;
        if (isStarted()) super.deliverResult(result);
    }

    @Override
    protected void onStartLoading() {
        if (observer == null) observer = createObserver();
        if (data != null) deliverResult(data);
        if (takeContentChanged() || data == null) forceLoad();
    }

    @Override
    protected void onStopLoading() {
        cancelLoad();
    }

    @Override
    protected void onReset() {
        super.onReset();
        onStopLoading();
        data = null;
        if (observer != null) {
            try {
                getContext().unregisterReceiver(observer);
            } catch (IllegalArgumentException ignored) {
                // not registered
            }
            observer = null;
        }
    }
}
