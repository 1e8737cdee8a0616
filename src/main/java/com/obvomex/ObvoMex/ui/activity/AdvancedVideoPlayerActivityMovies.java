package com.obvomex.ObvoMex.ui.activity;

/**
 * The video player for a movie of the movies section (same player, its own screen in the task).
 */
public class AdvancedVideoPlayerActivityMovies extends AdvancedVideoPlayerActivity {
}
