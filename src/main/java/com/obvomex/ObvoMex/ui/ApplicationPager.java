package com.obvomex.ObvoMex.ui;

/**
 * Opens the app's screens: each method starts one screen with the extras it reads.
 */
public class ApplicationPager {
}
