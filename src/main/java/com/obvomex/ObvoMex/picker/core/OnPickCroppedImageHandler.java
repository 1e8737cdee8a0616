package com.obvomex.ObvoMex.picker.core;

/**
 * Told what an image pick gave: the picked file, then its cropped copy, or why it failed.
 */
public interface OnPickCroppedImageHandler {
    void onPickError(String message);

    void onPickImageFile(String file);

    void onPickCroppedImageFile(String file);
}
