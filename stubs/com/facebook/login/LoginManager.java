/*
 * Stand-in for the Facebook SDK's LoginManager (sign-in against Facebook's servers is not
 * available here). As the SDK does, logInWithReadPermissions opens the sign-in screen (the
 * stand-in FacebookActivity) for a result with the SDK's request code; the fragment hands the
 * result to its CallbackManager, which calls the registered FacebookCallback.
 */
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;

import androidx.fragment.app.Fragment;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookActivity;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;

import java.util.ArrayList;
import java.util.Collection;

public class LoginManager {
    /** The request code the SDK uses for its sign-in screen. */
    public static final int REQUEST_CODE_LOGIN = 64206;

    private static final LoginManager instance = new LoginManager();
    private AccessToken currentAccessToken;

    public static LoginManager getInstance() {
        return instance;
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<LoginResult> callback) {
        ((CallbackManager.Impl) callbackManager).registerHandler(REQUEST_CODE_LOGIN, (resultCode, data) -> {
            if (resultCode != Activity.RESULT_OK || data == null) {
                callback.onCancel();
                return true;
            }
            String error = data.getStringExtra(FacebookActivity.EXTRA_ERROR);
            if (error != null) {
                callback.onError(new FacebookException(error));
                return true;
            }
            currentAccessToken = new AccessToken(data.getStringExtra(FacebookActivity.EXTRA_TOKEN),
                    data.getStringExtra(FacebookActivity.EXTRA_USER_ID));
            callback.onSuccess(new LoginResult(currentAccessToken));
            return true;
        });
    }

    public void logInWithReadPermissions(Fragment fragment, Collection<String> permissions) {
        Intent intent = new Intent(fragment.requireContext(), FacebookActivity.class);
        intent.putStringArrayListExtra(FacebookActivity.EXTRA_PERMISSIONS,
                new ArrayList<>(permissions == null ? new ArrayList<String>() : permissions));
        fragment.startActivityForResult(intent, REQUEST_CODE_LOGIN);
    }

    public void logOut() {
        currentAccessToken = null;
    }

    public AccessToken getCurrentAccessToken() {
        return currentAccessToken;
    }
}
