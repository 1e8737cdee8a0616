/*
 * Stand-in for the Quabetia publisher's CameraPreview (the phone camera's preview, not rebuilt):
 * a view that is either previewing or not, on the front or back camera. Snapshots are blank
 * bitmaps of the view's size. The publisher made with it is known to it.
 */
package com.quabetia.android;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;

public class CameraPreview extends View {

    public interface SnapshotCallback {
        void onSnapshotTaken(Bitmap bitmap);
    }

    private boolean cameraOn;
    private boolean frontCamera;
    QuabetiaPublisher publisher;

    public CameraPreview(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void startCamera() {
        cameraOn = true;
        if (publisher != null) publisher.log("camera on");
    }

    public void stopCamera() {
        cameraOn = false;
        if (publisher != null) publisher.log("camera off");
    }

    public boolean isCameraOn() {
        return cameraOn;
    }

    void switchCamera() {
        frontCamera = !frontCamera;
    }

    /** The publisher that streams this preview, or null. */
    public QuabetiaPublisher getPublisher() {
        return publisher;
    }

    public void takeSnapshot(final SnapshotCallback callback) {
        final Bitmap bitmap = Bitmap.createBitmap(Math.max(1, getWidth()), Math.max(1, getHeight()), Bitmap.Config.ARGB_8888);
        new Handler(Looper.getMainLooper()).post(() -> callback.onSnapshotTaken(bitmap));
    }
}
