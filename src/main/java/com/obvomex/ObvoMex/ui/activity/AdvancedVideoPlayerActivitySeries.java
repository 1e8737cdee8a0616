package com.obvomex.ObvoMex.ui.activity;

/**
 * The video player for an episode of a series (same player, its own screen in the task).
 */
public class AdvancedVideoPlayerActivitySeries extends AdvancedVideoPlayerActivity {
}
