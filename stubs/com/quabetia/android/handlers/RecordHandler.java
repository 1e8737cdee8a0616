/* Stand-in for the Quabetia publisher's RecordHandler: tells its listener, on the main thread, about the local recording. */
package com.quabetia.android.handlers;

import android.os.Handler;
import android.os.Looper;

import java.io.IOException;

public class RecordHandler extends Handler {

    public interface RecordListener {
        void onRecordPause();

        void onRecordResume();

        void onRecordStarted(String path);

        void onRecordFinished(String path);

        void onRecordIllegalArgumentException(IllegalArgumentException e);

        void onRecordIOException(IOException e);
    }

    private final RecordListener listener;

    public RecordHandler(RecordListener listener) {
        super(Looper.getMainLooper());
        this.listener = listener;
    }

    public void notifyRecordPause() {
        post(listener::onRecordPause);
    }

    public void notifyRecordFinished(final String path) {
        post(() -> listener.onRecordFinished(path));
    }
}
