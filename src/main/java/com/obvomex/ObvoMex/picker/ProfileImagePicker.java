/*
 * Offers the gallery or the camera, then turns the result into two JPEG files in the cache
 * directory: the picture as picked and a centred crop with the subclass's proportions and size.
 * pick() starts the chosen intent through ImagePicker, which records the pending request code;
 * onActivityResult accepts only this picker's codes that ImagePicker still has pending, decodes
 * the picture, writes both files and passes each path to the handler. clear() forgets the pick and
 * deletes its files.
 */
package com.obvomex.ObvoMex.picker;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;

import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.picker.core.OnPickCroppedImageHandler;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Picks a picture from the gallery or the camera and crops it, centred, to the picker's
 * proportions; the handler gets the picked and the cropped file. Each picker answers only the
 * requests it started, so two pickers of one screen can hear every result.
 */
abstract class ProfileImagePicker {
    /**
     * The longest side a gallery picture is decoded at, reached by halving: a 4000×3000 picture
     * needs sample 4 (4000, then 2000, then 1000), so it is decoded at about 1000×750.
     */
    private static final int MAX_SIDE = 1600;

    private final FragmentActivity activity;
    private final OnPickCroppedImageHandler handler;
    private final ImagePicker imagePicker;
    private final int galleryRequest;
    private final int cameraRequest;
    /**
     * The picked, uncropped file; clear() deletes whatever file this and croppedImageUriGallery
     * name, including a Uri passed to a setter.
     */
    private Uri imageUri;
    /**
     * The cropped result that getProfileImageUri reports.
     */
    private Uri profileImageUri;
    private Uri imageUriGallery;
    private Uri croppedImageUriGallery;

    ProfileImagePicker(FragmentActivity activity, OnPickCroppedImageHandler handler, ImagePicker imagePicker,
                       int galleryRequest, int cameraRequest) {
        this.activity = activity;
        this.handler = handler;
        this.imagePicker = imagePicker;
        this.galleryRequest = galleryRequest;
        this.cameraRequest = cameraRequest;
    }

    /** Width over height of the cropped picture. */
    abstract float aspectRatio();

    /** The longest side of the cropped picture, in pixels. */
    abstract int croppedSize();

    /** The start of the cropped file's name (ImagePicker.PREFIX_...). */
    abstract String filePrefix();

    public ImagePicker getImagePicker() {
        return imagePicker;
    }

    /**
     * Offers the gallery or the camera.
     */
    public void pick() {
        new AlertDialog.Builder(activity)
                .setItems(new CharSequence[]{activity.getString(R.string.picker_gallery), activity.getString(R.string.picker_camera)},
                        (dialog, which) -> {
                            // Index 0 is the first dialog item, the gallery, so the two items and
                            // this test must stay in the same order.
                            if (which == 0) {
                                Intent intent = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*");
                                imagePicker.start(Intent.createChooser(intent, activity.getString(R.string.picker_gallery)), galleryRequest);
                            } else {
                                imagePicker.start(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), cameraRequest);
                            }
                        })
                .show();
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != galleryRequest && requestCode != cameraRequest) return;
        // takeResult runs before the result code is checked, so a cancelled pick also clears the
        // pending request, and a second delivery of the same code is ignored.
        if (!imagePicker.takeResult(requestCode) || resultCode != Activity.RESULT_OK) return;
        Bitmap picked;
        if (requestCode == galleryRequest) {
            imageUriGallery = data == null ? null : data.getData();
            picked = decode(imageUriGallery);
        } else {
            // A camera intent with no output file returns only a small bitmap in the "data" extra,
            // so camera crops come from that thumbnail.
            picked = data == null || data.getExtras() == null ? null : (Bitmap) data.getExtras().get("data");
        }
        if (picked == null) {
            handler.onPickError(activity.getString(R.string.picker_error));
            return;
        }
        // The file name starts with the subclass prefix and the time in milliseconds keeps picks
        // apart; a failed write of the original is only left out, while a failed crop is reported.
        File original = write(picked, filePrefix() + "picked_" + System.currentTimeMillis());
        if (original != null) {
            imageUri = Uri.fromFile(original);
            handler.onPickImageFile(original.getAbsolutePath());
        }
        File cropped = write(crop(picked), filePrefix() + System.currentTimeMillis());
        if (cropped == null) {
            handler.onPickError(activity.getString(R.string.picker_error));
            return;
        }
        croppedImageUriGallery = Uri.fromFile(cropped);
        profileImageUri = croppedImageUriGallery;
        handler.onPickCroppedImageFile(cropped.getAbsolutePath());
    }

    private Bitmap decode(Uri uri) {
        if (uri == null) return null;
        // The bounds pass consumes its stream, so the picture is opened a second time for the
        // actual decode.
        try (InputStream bounds = activity.getContentResolver().openInputStream(uri)) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeStream(bounds, null, options);
            // Powers of two keep the decoder's sampling exact; an unreadable picture leaves the
            // sizes at 0 and the sample at 1.
            int sample = 1;
            while (Math.max(options.outWidth, options.outHeight) / sample > MAX_SIDE) sample *= 2;
            try (InputStream in = activity.getContentResolver().openInputStream(uri)) {
                BitmapFactory.Options decode = new BitmapFactory.Options();
                decode.inSampleSize = sample;
                return BitmapFactory.decodeStream(in, null, decode);
            }
        } catch (IOException | SecurityException e) {
            // A missing or denied source gives null, which onActivityResult reports as a pick
            // error.
            return null;
        }
    }

    /** The largest centred part of the picture with the picker's proportions, scaled down. */
    private Bitmap crop(Bitmap source) {
        // Example with ratio 2.6 and a 2000×1500 source: height 769 fits, so the cut is 2000×769
        // starting 365 pixels down, then scaled by 1300/2000 to 1300×500.
        float ratio = aspectRatio();
        int width = source.getWidth();
        int height = Math.round(width / ratio);
        // Too tall for the source, so the height is fixed instead: a 1000×750 source with ratio 1
        // is cut to 750×750, 125 pixels in from the left.
        if (height > source.getHeight()) {
            height = source.getHeight();
            width = Math.round(height * ratio);
        }
        Bitmap cut = Bitmap.createBitmap(source, (source.getWidth() - width) / 2, (source.getHeight() - height) / 2, width, height);
        // Never above 1, so pictures smaller than croppedSize keep their size.
        float scale = Math.min(1f, (float) croppedSize() / Math.max(width, height));
        return scale < 1f ? Bitmap.createScaledBitmap(cut, Math.round(width * scale), Math.round(height * scale), true) : cut;
    }

    private File write(Bitmap bitmap, String name) {
        // Written to the cache directory, where a name used twice overwrites the earlier file.
        File file = new File(activity.getCacheDir(), name + ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Quality 90; a failed compression counts the same as a failed write.
            return bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out) ? file : null;
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * Forgets the pick in progress and deletes the files it made.
     */
    public void clear() {
        imagePicker.clear();
        for (Uri uri : new Uri[]{imageUri, croppedImageUriGallery}) {
            if (uri != null && uri.getPath() != null) new File(uri.getPath()).delete();
        }
        imageUri = null;
        profileImageUri = null;
        imageUriGallery = null;
        croppedImageUriGallery = null;
    }

    public void setImageUri(Uri uri) {
        imageUri = uri;
    }

    public void setProfileImageUri(Uri uri) {
        profileImageUri = uri;
    }

    /**
     * Forgets the gallery picture of the last pick.
     */
    public void setImageUriGallery() {
        // Takes no argument and only clears the field.
        imageUriGallery = null;
    }

    public void setCroppedImageUriGallery(Uri uri) {
        croppedImageUriGallery = uri;
    }

    /**
     * The cropped file after a successful pick, or whatever setProfileImageUri last set; null
     * after clear().
     */
    public Uri getProfileImageUri() {
        return profileImageUri;
    }
}
