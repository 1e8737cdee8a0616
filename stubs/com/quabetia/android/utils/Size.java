/* Stand-in for the Quabetia publisher's Size: a camera picture size in pixels. */
package com.quabetia.android.utils;

public class Size {
    public final int width;
    public final int height;

    public Size(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
