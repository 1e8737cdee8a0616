/* Stand-in for the Facebook SDK's error type (sign-in against Facebook's servers is not available here). */
package com.facebook;

public class FacebookException extends RuntimeException {
    public FacebookException(String message) {
        super(message);
    }
}
