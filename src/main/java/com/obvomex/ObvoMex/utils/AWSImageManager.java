/*
 * Uploads a local picture on a background thread and reports the outcome by broadcast. The file is
 * read whole, Base64-encoded and sent as an UploadImage request along with the user id, kind, size
 * label and content type. The three public methods differ only in the size label they pass. Each
 * call starts its own thread, so concurrent uploads share no state.
 */
package com.obvomex.ObvoMex.utils;

import android.content.Context;
import android.content.Intent;
import android.util.Base64;

import com.obvomex.ObvoMex.AppDelegate;
import com.obvomex.ObvoMex.api.client.RequestType;
import com.obvomex.ObvoMex.api.model.request.APIRequest;
import com.obvomex.ObvoMex.api.model.request.RequestBuilder;
import com.obvomex.ObvoMex.api.model.response.ImageUploadResponse;
import com.obvomex.ObvoMex.api.model.response.Response;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

/**
 * Uploads a user's pictures to the community's image storage in the background. The app hears
 * UPLOAD_IMAGE_COMPLETED with the published address ("imageUrl") or UPLOAD_IMAGE_FAILED, both
 * with the picture's kind ("imageType", an imageType ordinal).
 */
public class AWSImageManager {
    public static final String ACTION_UPLOAD_IMAGE_COMPLETED = "com.obvomex.ObvoMex.intent.action.UPLOAD_IMAGE_COMPLETED";
    public static final String ACTION_UPLOAD_IMAGE_FAILED = "com.obvomex.ObvoMex.intent.action.UPLOAD_IMAGE_FAILED";
    public static final String EXTRA_IMAGE_URL = "imageUrl";
    public static final String EXTRA_IMAGE_TYPE = "imageType";

    /**
     * What a picture is for.
     */
    public enum imageType {
        /**
         * The lower-cased name is sent as the "kind" field (PROFILE_BG becomes "profile_bg"). The
         * ordinal goes into the broadcast, so reordering these constants changes the numbers
         * receivers read.
         */
        PROFILE_THUMB, PROFILE_ORIGINAL, PROFILE_BG, OTHERS
    }

    /**
     * A picture of the user's; thumb marks a small copy.
     */
    public static void uploadImageForId(String path, String userId, boolean thumb, imageType type) {
        // True sends "thumb" and false sends "original", which differs from the "full" label of
        // uploadImageFullForId.
        upload(path, userId, thumb ? "thumb" : "original", type);
    }

    public static void uploadImageFullForId(String path, String userId, imageType type) {
        upload(path, userId, "full", type);
    }

    public static void uploadImageThumbForId(String path, String userId, imageType type) {
        upload(path, userId, "thumb", type);
    }

    /**
     * requestSync blocks until the server answers, so the request runs on this new thread rather
     * than the caller's.
     */
    private static void upload(final String path, final String userId, final String size, final imageType type) {
        new Thread(() -> {
            Context context = AppDelegate.getAppContext();
            Intent result;
            try {
                // A missing or unreadable path throws IOException, which leads to the failed
                // broadcast. Base64 grows the payload by about a third: 3 MB of bytes become a 4
                // MB string.
                byte[] bytes = Files.readAllBytes(new File(path).toPath());
                APIRequest.Builder builder = RequestBuilder.getBuilder();
                builder.setKeyValue("user_id", userId);
                builder.setKeyValue("kind", type.name().toLowerCase());
                builder.setKeyValue("size", size);
                builder.setKeyValue("content_type", "image/jpeg");
                builder.setKeyValue("data", Base64.encodeToString(bytes, Base64.NO_WRAP));
                Response response = AppDelegate.getAPIClient().requestSync(RequestType.UploadImage, builder.build());
                // A successful response still counts as failed unless it is an ImageUploadResponse
                // with a non-blank URL.
                if (response.isSuccess() && response instanceof ImageUploadResponse
                        && !StringUtils.isBlank(((ImageUploadResponse) response).getUrl())) {
                    result = new Intent(ACTION_UPLOAD_IMAGE_COMPLETED)
                            .putExtra(EXTRA_IMAGE_URL, ((ImageUploadResponse) response).getUrl());
                } else {
                    result = new Intent(ACTION_UPLOAD_IMAGE_FAILED);
                }
            } catch (IOException e) {
                result = new Intent(ACTION_UPLOAD_IMAGE_FAILED);
            }
            // Both outcomes carry the type. setPackage limits delivery to this app's receivers.
            result.putExtra(EXTRA_IMAGE_TYPE, type.ordinal()).setPackage(context.getPackageName());
            context.sendBroadcast(result);
        }, "image-upload").start();
    }
}
