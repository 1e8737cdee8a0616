package com.obvomex.ObvoMex.picker;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.picker.core.OnPickCroppedImageHandler;
import com.obvomex.ObvoMex.utils.StorageUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Picks a playlist's cover: the user chooses an image, it is copied into the app's cache and
 * cropped to a centred square (at most THUMB_SIZE pixels a side); the handler gets both files.
 */
public class PlaylistThumbImagePicker {
    public static final int REQUEST_PICK_THUMB = 7301;
    private static final int THUMB_SIZE = 512;

    private final Activity activity;
    private final OnPickCroppedImageHandler handler;
    private final ImagePicker imagePicker;

    public PlaylistThumbImagePicker(Activity activity, OnPickCroppedImageHandler handler, ImagePicker imagePicker) {
        this.activity = activity;
        this.handler = handler;
        this.imagePicker = imagePicker;
    }

    public ImagePicker getImagePicker() {
        return imagePicker;
    }

    public void pick() {
        imagePicker.pickImage(REQUEST_PICK_THUMB);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_PICK_THUMB || resultCode != Activity.RESULT_OK) return;
        Uri uri = data == null ? null : data.getData();
        if (uri == null) {
            handler.onPickError(activity.getString(R.string.image_pick_error));
            return;
        }
        File picked = new File(activity.getCacheDir(), "playlist_pick_" + System.currentTimeMillis() + ".img");
        try (InputStream in = activity.getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(picked)) {
            if (in == null) throw new java.io.IOException("no content at " + uri);
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
        } catch (Exception e) {
            handler.onPickError(activity.getString(R.string.image_pick_error));
            return;
        }
        handler.onPickImageFile(picked.getPath());

        Bitmap bitmap = BitmapFactory.decodeFile(picked.getPath());
        if (bitmap == null) {
            handler.onPickError(activity.getString(R.string.image_pick_error));
            return;
        }
        int side = Math.min(bitmap.getWidth(), bitmap.getHeight());
        Bitmap square = Bitmap.createBitmap(bitmap, (bitmap.getWidth() - side) / 2, (bitmap.getHeight() - side) / 2, side, side);
        if (side > THUMB_SIZE) square = Bitmap.createScaledBitmap(square, THUMB_SIZE, THUMB_SIZE, true);
        File cropped = new File(activity.getCacheDir(), "playlist_thumb_" + System.currentTimeMillis() + ".jpg");
        if (StorageUtils.storeImage(square, cropped)) {
            handler.onPickCroppedImageFile(cropped.getPath());
        } else {
            handler.onPickError(activity.getString(R.string.image_pick_error));
        }
    }
}
