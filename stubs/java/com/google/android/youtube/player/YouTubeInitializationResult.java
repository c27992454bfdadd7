/*
 * Stand-in for the YouTube Android player API's
 * com.google.android.youtube.player.YouTubeInitializationResult, which no Maven registry serves:
 * why a player could not be set up.
 */
package com.google.android.youtube.player;

public enum YouTubeInitializationResult {
    SUCCESS,
    /**
     * No developer key was given.
     */
    DEVELOPER_KEY_INVALID
}
