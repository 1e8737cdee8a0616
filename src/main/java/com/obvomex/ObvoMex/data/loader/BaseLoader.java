package com.obvomex.ObvoMex.data.loader;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;

import androidx.core.content.ContextCompat;
import androidx.loader.content.AsyncTaskLoader;

import java.util.List;

/**
 * Loads a list in the background for a screen, keeps the last result and loads again when the
 * observer the subclass makes hears its broadcast.
 */
public abstract class BaseLoader<T> extends AsyncTaskLoader<List<T>> {
    private List<T> data;
    private BroadcastReceiver observer;

    public BaseLoader(Context context) {
        super(context);
    }

    @Override
    public abstract List<T> loadInBackground();

    /**
     * A receiver that calls onContentChanged when the data changes, or null for none.
     */
    protected abstract BroadcastReceiver createObserver();

    /**
     * The broadcasts the observer listens to.
     */
    protected String[] getObservedActions() {
        return new String[0];
    }

    @Override
    public void deliverResult(List<T> result) {
        data = result;
        if (isStarted()) super.deliverResult(result);
    }

    @Override
    protected void onStartLoading() {
        if (data != null) deliverResult(data);
        if (observer == null) {
            observer = createObserver();
            if (observer != null && getObservedActions().length > 0) {
                IntentFilter filter = new IntentFilter();
                for (String action : getObservedActions()) filter.addAction(action);
                ContextCompat.registerReceiver(getContext(), observer, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
            }
        }
        if (takeContentChanged() || data == null) forceLoad();
    }

    @Override
    protected void onStopLoading() {
        cancelLoad();
    }

    @Override
    protected void onReset() {
        onStopLoading();
        data = null;
        if (observer != null && getObservedActions().length > 0) getContext().unregisterReceiver(observer);
        observer = null;
    }
}
