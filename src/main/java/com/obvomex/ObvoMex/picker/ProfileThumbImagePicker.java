/*
 * Supplies the profile-image picker with its own request codes, a square (1:1) aspect ratio, a
 * 500-pixel crop size and the thumbnail file prefix.
 */
package com.obvomex.ObvoMex.picker;

import androidx.fragment.app.FragmentActivity;

import com.obvomex.ObvoMex.picker.core.OnPickCroppedImageHandler;

/**
 * Picks the profile picture: a square, up to 500 pixels.
 */
public class ProfileThumbImagePicker extends ProfileImagePicker {
    /**
     * Passed to the superclass as this picker's gallery and camera request codes.
     */
    public static final int REQUEST_GALLERY = 9101;
    public static final int REQUEST_CAMERA = 9102;

    public ProfileThumbImagePicker(FragmentActivity activity, OnPickCroppedImageHandler handler, ImagePicker imagePicker) {
        super(activity, handler, imagePicker, REQUEST_GALLERY, REQUEST_CAMERA);
    }

    @Override
    float aspectRatio() {
        return 1f;
    }

    @Override
    int croppedSize() {
        return 500;
    }

    @Override
    String filePrefix() {
        return ImagePicker.PREFIX_THUMB;
    }
}
