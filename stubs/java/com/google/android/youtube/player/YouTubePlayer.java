/*
 * Stand-in for the YouTube Android player API's com.google.android.youtube.player.YouTubePlayer,
 * which no Maven registry serves: the player a YouTubePlayerSupportFragment hands out, and its
 * listeners.
 */
package com.google.android.youtube.player;

public interface YouTubePlayer {
    /**
     * Control flag: the player turns the screen to landscape in fullscreen and back when it
     * leaves.
     */
    int FULLSCREEN_FLAG_CONTROL_ORIENTATION = 1;

    /**
     * Loads the video and starts playing it.
     */
    void loadVideo(String videoId);

    void addFullscreenControlFlag(int controlFlag);

    void setOnFullscreenListener(OnFullscreenListener listener);

    void setFullscreen(boolean fullscreen);

    /**
     * Something that can set up a player, such as YouTubePlayerSupportFragment.
     */
    interface Provider {
        void initialize(String developerKey, OnInitializedListener listener);
    }

    interface OnInitializedListener {
        void onInitializationSuccess(Provider provider, YouTubePlayer player, boolean wasRestored);

        void onInitializationFailure(Provider provider, YouTubeInitializationResult error);
    }

    interface OnFullscreenListener {
        /**
         * Called when the player enters or leaves fullscreen.
         */
        void onFullscreen(boolean fullscreen);
    }
}
