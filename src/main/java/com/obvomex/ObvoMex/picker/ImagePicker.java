package com.obvomex.ObvoMex.picker;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import java.io.File;

/**
 * Starts the gallery or the camera for a fragment and keeps what a pick in progress needs across
 * the screen's recreation. The files the pickers make are named after what they are for, so a
 * path tells a profile picture (isProfileThumb) from a cover (isProfileBackground).
 */
public class ImagePicker {
    static final String PREFIX_THUMB = "profile_thumb_";
    static final String PREFIX_BACKGROUND = "profile_bg_";
    private static final String STATE_PENDING_REQUEST = "image_picker_pending_request";

    private final Fragment fragment;
    private int pendingRequest;

    private ImagePicker(Fragment fragment) {
        this.fragment = fragment;
    }

    public static ImagePicker fromFragment(Fragment fragment) {
        return new ImagePicker(fragment);
    }

    /**
     * Starts the intent for a result the fragment hears in onActivityResult.
     */
    void start(Intent intent, int requestCode) {
        pendingRequest = requestCode;
        fragment.startActivityForResult(intent, requestCode);
    }

    /**
     * The request a result belongs to, if this picker started it; cleared once answered.
     */
    boolean takeResult(int requestCode) {
        if (pendingRequest != requestCode) return false;
        pendingRequest = 0;
        return true;
    }

    void clear() {
        pendingRequest = 0;
    }

    public void saveState(Bundle state) {
        if (state != null) state.putInt(STATE_PENDING_REQUEST, pendingRequest);
    }

    public void restoreState(Bundle state) {
        if (state != null) pendingRequest = state.getInt(STATE_PENDING_REQUEST, 0);
    }

    public static boolean isProfileBackground(String path) {
        return path != null && new File(path).getName().startsWith(PREFIX_BACKGROUND);
    }

    public static boolean isProfileThumb(String path) {
        return path != null && new File(path).getName().startsWith(PREFIX_THUMB);
    }
}
