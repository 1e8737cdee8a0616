package com.obvomex.ObvoMex.picker.core;

/**
 * Hears a picker's outcome: the picked image's file, the cropped file made from it, or why it
 * failed.
 */
public interface OnPickCroppedImageHandler {
    void onPickImageFile(String path);

    void onPickCroppedImageFile(String path);

    void onPickError(String error);
}
