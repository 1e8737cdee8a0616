/*
 * Picks a playlist cover through the shared gallery and camera flow, using its own request codes
 * and a square crop at most 512 pixels on a side.
 */
package com.obvomex.ObvoMex.picker;

import androidx.fragment.app.FragmentActivity;

import com.obvomex.ObvoMex.picker.core.OnPickCroppedImageHandler;

/**
 * Picks a playlist's cover from the gallery or the camera: a square, up to 512 pixels.
 */
public class PlaylistThumbImagePicker extends ProfileImagePicker {
    public static final int REQUEST_GALLERY = 9301;
    public static final int REQUEST_CAMERA = 9302;
    /**
     * Matches neither ImagePicker prefix, so isProfileThumb and isProfileBackground are false for
     * these files.
     */
    static final String PREFIX_PLAYLIST_THUMB = "playlist_thumb_";

    public PlaylistThumbImagePicker(FragmentActivity activity, OnPickCroppedImageHandler handler, ImagePicker imagePicker) {
        super(activity, handler, imagePicker, REQUEST_GALLERY, REQUEST_CAMERA);
    }

    @Override
    float aspectRatio() {
        return 1f;
    }

    @Override
    int croppedSize() {
        return 512;
    }

    @Override
    String filePrefix() {
        return PREFIX_PLAYLIST_THUMB;
    }
}
