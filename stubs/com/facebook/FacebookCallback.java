/* Stand-in for the Facebook SDK's result callback (sign-in against Facebook's servers is not available here). */
package com.facebook;

public interface FacebookCallback<RESULT> {
    void onSuccess(RESULT result);

    void onCancel();

    void onError(FacebookException error);
}
