package com.obvomex.ObvoMex.utils;

import android.content.Context;

import com.obvomex.ObvoMex.AppDelegate;
import com.obvomex.ObvoMex.AppSession;
import com.obvomex.ObvoMex.api.model.request.APIRequest;
import com.obvomex.ObvoMex.api.model.request.RequestBuilder;
import com.obvomex.ObvoMex.api.model.response.MainUser;
import com.obvomex.ObvoMex.api.model.response.Response;
import com.obvomex.ObvoMex.data.RestContext;

/**
 * Saves an uploaded picture's address on the signed-in user's profile (picture, its thumbnail or
 * the cover) and tells the callback, on the main thread: 0 when saved, else the HTTP status.
 */
public class TammAftyS3Util {

    /**
     * Told how saving the address ended.
     */
    public interface CallbackUpdateUser {
        void onResult(int statusCode);
    }

    /**
     * The id the user's pictures are stored under.
     */
    public static String getUserId(String userId) {
        return userId;
    }

    public static void updateUserProfileThumbImage(String url, Context context, CallbackUpdateUser callback) {
        update("avatar_thumb", url, callback);
    }

    public static void updateUserProfileImage(String url, Context context, CallbackUpdateUser callback) {
        update("avatar_org", url, callback);
    }

    public static void updateUserProfileBG(String url, Context context, CallbackUpdateUser callback) {
        update("background", url, callback);
    }

    private static void update(String field, String url, CallbackUpdateUser callback) {
        MainUser user = AppSession.getInstance().getMainUser();
        if (user == null) {
            if (callback != null) callback.onResult(401);
            return;
        }
        APIRequest.Builder builder = RequestBuilder.getBuilder();
        builder.setPathIds(user.getId());
        builder.setKeyValue(field, url);
        RestContext.updateUserAsync(builder.build(), (Response response) -> {
            if (callback != null) callback.onResult(response.isSuccess() ? 0 : response.getHttpStatusCode());
        });
    }
}
