package com.obvomex.ObvoMex.enums;

/**
 * The way the user last tried to sign in on the login form, so the attempt can be repeated (after
 * logging out the other devices).
 */
public enum LoginType {
    USER_NAME,
    FACEBOOK_LOGIN,
    FSD_LOGIN,
    APPLE_LOGIN
}
