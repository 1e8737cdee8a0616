/*
 * Stand-in for the Quabetia RTMP publisher (camera encoder and RTMP client, not rebuilt): it
 * keeps what it was told in order (camera, output size, publish to an address, stop, recording)
 * and answers through its handlers as a publisher does, on the main thread: publishing to an
 * rtmp:// address reports connecting and connected, stopping reports stopped and disconnected.
 * No frames are encoded and nothing is sent.
 */
package com.quabetia.android;

import android.content.Context;
import android.content.res.Configuration;

import com.quabetia.android.handlers.EncoderHandler;
import com.quabetia.android.handlers.RecordHandler;
import com.quabetia.android.handlers.RtmpHandler;
import com.quabetia.android.utils.Size;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class QuabetiaPublisher {
    private final CameraPreview cameraPreview;
    private final List<String> events = new ArrayList<>();
    private EncoderHandler encoderHandler;
    private RtmpHandler rtmpHandler;
    private RecordHandler recordHandler;
    private String publishUrl;
    private boolean recording;

    public QuabetiaPublisher(CameraPreview cameraPreview, Context context) {
        this.cameraPreview = cameraPreview;
        cameraPreview.publisher = this;
    }

    public void setEncoderHandler(EncoderHandler handler) {
        encoderHandler = handler;
    }

    public void setRtmpHandler(RtmpHandler handler) {
        rtmpHandler = handler;
    }

    public void setRecordEventHandler(RecordHandler handler) {
        recordHandler = handler;
    }

    /** The picture sizes the camera offers, largest first, for the orientation given. */
    public List<Size> getSupportedPictureSizes(int orientation) {
        List<Size> sizes = Arrays.asList(new Size(1920, 1080), new Size(1280, 720), new Size(640, 480));
        if (orientation != Configuration.ORIENTATION_PORTRAIT) return sizes;
        List<Size> portrait = new ArrayList<>();
        for (Size size : sizes) portrait.add(new Size(size.height, size.width));
        return portrait;
    }

    public void setVideoOutputResolution(int width, int height, int orientation) {
        if (width <= 0 || height <= 0) {
            if (encoderHandler != null) encoderHandler.notifyEncodeIllegalArgumentException(new IllegalArgumentException("Bad output size"));
            return;
        }
        log("output " + width + "x" + height);
    }

    public void setScreenOrientation(int orientation) {
        log("orientation " + orientation);
    }

    public void startPublish(String rtmpUrl) {
        log("publish " + rtmpUrl);
        if (rtmpUrl == null || !rtmpUrl.startsWith("rtmp://")) {
            if (rtmpHandler != null) rtmpHandler.notifyRtmpIllegalArgumentException(new IllegalArgumentException("Not an RTMP address: " + rtmpUrl));
            return;
        }
        if (!cameraPreview.isCameraOn()) {
            if (rtmpHandler != null) rtmpHandler.notifyRtmpIllegalStateException(new IllegalStateException("The camera is off"));
            return;
        }
        publishUrl = rtmpUrl;
        recording = true;
        if (rtmpHandler != null) {
            rtmpHandler.notifyRtmpConnecting("Connecting to " + rtmpUrl);
            rtmpHandler.notifyRtmpConnected("Connected to " + rtmpUrl);
            rtmpHandler.notifyRtmpVideoStreaming();
            rtmpHandler.notifyRtmpAudioStreaming();
        }
    }

    public void stopPublish() {
        log("stop");
        if (publishUrl == null) return;
        publishUrl = null;
        if (rtmpHandler != null) {
            rtmpHandler.notifyRtmpStopped();
            rtmpHandler.notifyRtmpDisconnected();
        }
    }

    public void pauseRecord() {
        log("pause record");
        if (recording && recordHandler != null) recordHandler.notifyRecordPause();
    }

    public void stopRecord() {
        log("stop record");
        if (!recording) return;
        recording = false;
        if (recordHandler != null) recordHandler.notifyRecordFinished(null);
    }

    public void switchCamera() {
        cameraPreview.switchCamera();
        log("switch camera");
    }

    /** Whether a stream is being published, and where to. */
    public boolean isPublishing() {
        return publishUrl != null;
    }

    public String getPublishUrl() {
        return publishUrl;
    }

    /** What the publisher was told, in order ("camera on", "publish rtmp://...", "stop" ...). */
    public List<String> getEvents() {
        return Collections.unmodifiableList(new ArrayList<>(events));
    }

    void log(String event) {
        events.add(event);
    }
}
