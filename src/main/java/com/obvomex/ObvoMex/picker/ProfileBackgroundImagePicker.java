package com.obvomex.ObvoMex.picker;

import androidx.fragment.app.FragmentActivity;

import com.obvomex.ObvoMex.picker.core.OnPickCroppedImageHandler;

/**
 * Picks the profile's cover picture: 2.6 times as wide as high (the header's proportions), up to
 * 1300 pixels wide.
 */
public class ProfileBackgroundImagePicker extends ProfileImagePicker {
    public static final int REQUEST_GALLERY = 9111;
    public static final int REQUEST_CAMERA = 9112;

    public ProfileBackgroundImagePicker(FragmentActivity activity, OnPickCroppedImageHandler handler, ImagePicker imagePicker) {
        super(activity, handler, imagePicker, REQUEST_GALLERY, REQUEST_CAMERA);
    }

    @Override
    float aspectRatio() {
        return 2.6f;
    }

    @Override
    int croppedSize() {
        return 1300;
    }

    @Override
    String filePrefix() {
        return ImagePicker.PREFIX_BACKGROUND;
    }
}
