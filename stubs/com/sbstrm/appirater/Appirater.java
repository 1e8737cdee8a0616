/* Stand-in for Appirater, the "rate this app" prompt (not a published artifact): counts launches only. */
package com.sbstrm.appirater;

import android.content.Context;

public class Appirater {
    private static final Appirater instance = new Appirater();
    private int launches;

    public static Appirater getInstance() {
        return instance;
    }

    public void appLaunched(Context context) {
        launches++;
    }
}
