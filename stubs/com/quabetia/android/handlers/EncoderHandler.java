/* Stand-in for the Quabetia publisher's EncoderHandler: tells its listener, on the main thread, how the encoder fares. */
package com.quabetia.android.handlers;

import android.os.Handler;
import android.os.Looper;

public class EncoderHandler extends Handler {

    public interface EncodeListener {
        void onNetworkWeak();

        void onNetworkResume();

        void onEncodeIllegalArgumentException(IllegalArgumentException e);
    }

    private final EncodeListener listener;

    public EncoderHandler(EncodeListener listener) {
        super(Looper.getMainLooper());
        this.listener = listener;
    }

    public void notifyEncodeIllegalArgumentException(final IllegalArgumentException e) {
        post(() -> listener.onEncodeIllegalArgumentException(e));
    }
}
