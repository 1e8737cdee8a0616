/* Stand-in for the Quabetia publisher's RtmpHandler: tells its listener, on the main thread, how the RTMP connection fares. */
package com.quabetia.android.handlers;

import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.net.SocketException;

public class RtmpHandler extends Handler {

    public interface RtmpListener {
        void onRtmpConnecting(String msg);

        void onRtmpConnected(String msg);

        void onRtmpVideoStreaming();

        void onRtmpAudioStreaming();

        void onRtmpStopped();

        void onRtmpDisconnected();

        void onRtmpVideoFpsChanged(double fps);

        void onRtmpVideoBitrateChanged(double bitrate);

        void onRtmpAudioBitrateChanged(double bitrate);

        void onRtmpSocketException(SocketException e);

        void onRtmpIOException(IOException e);

        void onRtmpIllegalArgumentException(IllegalArgumentException e);

        void onRtmpIllegalStateException(IllegalStateException e);
    }

    private final RtmpListener listener;

    public RtmpHandler(RtmpListener listener) {
        super(Looper.getMainLooper());
        this.listener = listener;
    }

    public void notifyRtmpConnecting(final String msg) {
        post(() -> listener.onRtmpConnecting(msg));
    }

    public void notifyRtmpConnected(final String msg) {
        post(() -> listener.onRtmpConnected(msg));
    }

    public void notifyRtmpVideoStreaming() {
        post(listener::onRtmpVideoStreaming);
    }

    public void notifyRtmpAudioStreaming() {
        post(listener::onRtmpAudioStreaming);
    }

    public void notifyRtmpStopped() {
        post(listener::onRtmpStopped);
    }

    public void notifyRtmpDisconnected() {
        post(listener::onRtmpDisconnected);
    }

    public void notifyRtmpIllegalArgumentException(final IllegalArgumentException e) {
        post(() -> listener.onRtmpIllegalArgumentException(e));
    }

    public void notifyRtmpIllegalStateException(final IllegalStateException e) {
        post(() -> listener.onRtmpIllegalStateException(e));
    }
}
