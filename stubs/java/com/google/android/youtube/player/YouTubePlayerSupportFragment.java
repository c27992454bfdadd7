/*
 * Stand-in for the YouTube Android player API's
 * com.google.android.youtube.player.YouTubePlayerSupportFragment, which no Maven registry serves.
 * It plays nothing: its player remembers the video it was asked to load (getVideoId) and the
 * fragment shows that video's ID. Initialisation fails only when no developer key is given.
 */
package com.google.android.youtube.player;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class YouTubePlayerSupportFragment extends Fragment implements YouTubePlayer.Provider {

    private String mDeveloperKey = null;
    /**
     * Waits here until the fragment is added; set to null once told.
     */
    private YouTubePlayer.OnInitializedListener mOnInitializedListener = null;
    private Player mPlayer = null;
    private TextView mView = null;

    /**
     * Sets up the player and tells the listener, at once if the fragment is added, otherwise when
     * it starts.
     */
    @Override
    public void initialize(String developerKey, YouTubePlayer.OnInitializedListener listener) {
        mDeveloperKey = developerKey;
        mOnInitializedListener = listener;
        if (isAdded()) {
            notifyInitialized();
        }
    }

    /**
     * @return ID of the video the player was last asked to load, or null
     */
    public String getVideoId() {
        return (mPlayer == null) ? null : mPlayer.mVideoId;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = new TextView(inflater.getContext());
        mView.setBackgroundColor(Color.BLACK);
        mView.setTextColor(Color.WHITE);
        mView.setGravity(Gravity.CENTER);
        showVideoId();
        return mView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mView = null;
    }

    @Override
    public void onStart() {
        super.onStart();
        notifyInitialized();
    }

    private void notifyInitialized() {
        YouTubePlayer.OnInitializedListener listener = mOnInitializedListener;
        if (listener == null) {
            return;
        }
        mOnInitializedListener = null;

        if (mDeveloperKey == null || mDeveloperKey.isEmpty()) {
            listener.onInitializationFailure(this, YouTubeInitializationResult.DEVELOPER_KEY_INVALID);
        } else {
            mPlayer = new Player();
            listener.onInitializationSuccess(this, mPlayer, false);
        }
    }

    private void showVideoId() {
        if (mView != null) {
            String videoId = getVideoId();
            mView.setText((videoId == null) ? "" : "YouTube " + videoId);
        }
    }

    private class Player implements YouTubePlayer {
        private String mVideoId = null;
        private boolean mFullscreen = false;
        private OnFullscreenListener mOnFullscreenListener = null;

        @Override
        public void loadVideo(String videoId) {
            mVideoId = videoId;
            showVideoId();
        }

        /**
         * The stand-in never turns the screen, so there is nothing for the flags to control.
         */
        @Override
        public void addFullscreenControlFlag(int controlFlag) {
        }

        @Override
        public void setOnFullscreenListener(OnFullscreenListener listener) {
            mOnFullscreenListener = listener;
        }

        /**
         * The stand-in has no fullscreen view; it only keeps the state and reports each change.
         */
        @Override
        public void setFullscreen(boolean fullscreen) {
            if (mFullscreen == fullscreen) {
                return;
            }
            mFullscreen = fullscreen;
            if (mOnFullscreenListener != null) {
                mOnFullscreenListener.onFullscreen(fullscreen);
            }
        }
    }
}
