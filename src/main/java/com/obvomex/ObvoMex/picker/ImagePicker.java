package com.obvomex.ObvoMex.picker;

import android.content.Intent;

import androidx.fragment.app.Fragment;

/**
 * Asks the system for an image (the gallery or any app that offers images) on behalf of a
 * fragment; the answer comes to that fragment's onActivityResult.
 */
public class ImagePicker {
    private final Fragment fragment;

    private ImagePicker(Fragment fragment) {
        this.fragment = fragment;
    }

    public static ImagePicker fromFragment(Fragment fragment) {
        return new ImagePicker(fragment);
    }

    /** Opens the image choice; the picked image's uri comes back as the result's data. */
    public void pickImage(int requestCode) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT)
                .setType("image/*")
                .addCategory(Intent.CATEGORY_OPENABLE);
        fragment.startActivityForResult(Intent.createChooser(intent, null), requestCode);
    }

    public Fragment getFragment() {
        return fragment;
    }
}
