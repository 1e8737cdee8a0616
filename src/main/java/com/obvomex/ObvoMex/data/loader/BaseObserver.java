package com.obvomex.ObvoMex.data.loader;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.core.content.ContextCompat;
import androidx.loader.content.Loader;

/**
 * Tells a loader that its content changed when one of the given broadcast actions arrives. It
 * registers itself on the loader's (application) context when made; the loader unregisters it on
 * reset. Subclasses narrow which broadcasts count with isChanged.
 */
public class BaseObserver<D> extends BroadcastReceiver {

    private final Loader<D> loader;

    public BaseObserver(Loader<D> loader, String... actions) {
        this.loader = loader;
        IntentFilter filter = new IntentFilter();
        for (String action : actions) {
            filter.addAction(action);
        }
        ContextCompat.registerReceiver(loader.getContext(), this, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    /**
     * Whether the broadcast concerns the loader's rows; every observed action does by default.
     */
    protected boolean isChanged(Intent intent) {
        return true;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (isChanged(intent)) {
            loader.onContentChanged();
        }
    }
}
