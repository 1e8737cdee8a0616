/* Stand-in for ExoPlayer 2's TrackSelectionArray (a type the player's listener receives). */
package com.google.android.exoplayer2.trackselection;

public final class TrackSelectionArray {
}
