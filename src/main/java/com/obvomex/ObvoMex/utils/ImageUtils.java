package com.obvomex.ObvoMex.utils;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Bitmaps written to files for upload.
 */
public class ImageUtils {

    /**
     * The bitmap scaled to fit width x height (keeping its proportions) and written as a JPEG
     * named name.jpg in the app's cache; its path, or null when it could not be written.
     */
    public static String scaleBitmapToFile(Context context, Bitmap bitmap, String name, int width, int height) {
        if (context == null || bitmap == null) return null;
        float scale = Math.min((float) width / bitmap.getWidth(), (float) height / bitmap.getHeight());
        int w = Math.max(1, Math.round(bitmap.getWidth() * Math.min(scale, 1f)));
        int h = Math.max(1, Math.round(bitmap.getHeight() * Math.min(scale, 1f)));
        Bitmap scaled = Bitmap.createScaledBitmap(bitmap, w, h, true);
        File file = new File(context.getCacheDir(), name + ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            if (!scaled.compress(Bitmap.CompressFormat.JPEG, 90, out)) return null;
        } catch (IOException e) {
            return null;
        }
        return file.getAbsolutePath();
    }
}
