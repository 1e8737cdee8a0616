package com.obvomex.ObvoMex.sharing;

/**
 * Twitter's web sign-in for sharing: the listener TwitterDialog tells the outcome of the sign-in
 * page.
 */
public class TwitterAuth {

    /**
     * Told the callback URL the sign-in page redirected to (it carries the OAuth token and
     * verifier), or the description of the error that stopped the page.
     */
    public interface TwDialogListener {
        void onComplete(String value);

        void onError(String value);
    }
}
