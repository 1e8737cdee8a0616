/* Stand-in for ExoPlayer 2's TrackGroupArray (a type the player's listener receives). */
package com.google.android.exoplayer2.source;

public final class TrackGroupArray {
    public static final TrackGroupArray EMPTY = new TrackGroupArray();
}
