/*
 * Shows one movie's details with an embedded YouTube trailer and a fallback view for when the
 * player fails. setMovieId must be called before the fragment is created, because onCreate loads
 * the Movie from mMovieId. createView then fills the layout's text templates with the movie's
 * fields. If the movie has a YouTube id, it also adds a player child fragment. Once the player
 * initializes, a fullscreen listener is stored, and onBackKey uses it so Back leaves fullscreen.
 * The fragment receives back keys only between onStart and onStop, where it registers and
 * unregisters itself.
 */
package lt.cyvania.ozas.fragments;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerSupportFragment;

import lt.cyvania.ozas.ActionbarView;
import lt.cyvania.ozas.R;
import lt.cyvania.ozas.helpers.Analytics;
import lt.cyvania.ozas.helpers.OnBackKeyObserver;
import lt.cyvania.ozas.models.Movie;
import lt.cyvania.ozas.views.YoutubeAlternativeView;

/**
 * Fragment that shows some information about the selected movie.
 */
public class MovieInfoFragment extends ActionbarFragment implements OnBackKeyObserver {
    /**
     * Token that setValueAndRender replaces with a movie value inside each TextView's layout text;
     * a view whose text lacks it shows its layout text unchanged.
     */
    private static final String PLACEHOLDER_VALUE = "{VALUE}";
    /**
     * Records the fullscreen state the player reports through onFullscreen, so a Back press can be
     * turned into leaving fullscreen.
     */
    private static class PlayerFullscreenListener implements YouTubePlayer.OnFullscreenListener {
        private final YouTubePlayer mPlayer;
        private boolean mFullscreenEnabled = false;

        public PlayerFullscreenListener(final YouTubePlayer player) {
            mPlayer = player;
        }


        @Override
        public void onFullscreen(final boolean fullscreenEnabled) {
            mFullscreenEnabled = fullscreenEnabled;
        }

        /**
         * Returns true only when the player was fullscreen and has been told to leave it;
         * otherwise the key is left for other handlers.
         */
        private boolean onBackKeyPressed() {
            final boolean consumed;
            if (mFullscreenEnabled) {
                mPlayer.setFullscreen(false);
                consumed = true;
            } else {
                consumed = false;
            }
            return consumed;
        }
    }

    private Movie mData;
    private long mMovieId;
    /**
     * Stays null until the player initializes successfully, so onBackKey returns false when there
     * is no trailer or loading failed.
     */
    private PlayerFullscreenListener mPlayerFullscreenListener = null;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A retained instance is not recreated on configuration changes, so mMovieId and the
        // loaded mData survive even though neither is saved to the bundle.
        setRetainInstance(true);

        // Reads mMovieId as set by setMovieId; the id is not taken from arguments or saved state.
        mData = Movie.load(getActivity(), mMovieId);
    }

    @Override
    protected View createView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        final View view;

        // When the movie could not be loaded, no view is built and null is returned.
        if (mData != null) {
            view = inflater.inflate(R.layout.fragment_movie_info, null);

            final String videoId = mData.getYoutubeId();

            // Without a YouTube id no player fragment is added and the fallback view keeps its
            // layout visibility.
            if (videoId != null) {
                setTrailerId(view, videoId);
            }

            setValueAndRender(view, R.id.title, mData.getName());
            setValueAndRender(view, R.id.genre, mData.getGenre());
            setValueAndRender(view, R.id.duration, mData.getDuration());
            setValueAndRender(view, R.id.country, mData.getCountry());
            setValueAndRender(view, R.id.director, mData.getDirector());
            setValueAndRender(view, R.id.actors, mData.getActors());
            setValueAndRender(view, R.id.description, mData.getDescription());

        } else {
            view = null;
        }

        return view;
    }

    /**
     * Requires both arguments and throws IllegalArgumentException on null. It replaces the player
     * container's content with a new player fragment on each call.
     */
    private void setTrailerId(final View view, final String videoId) {
        if (view == null) {
            throw new IllegalArgumentException("View is null");
        }
        if (videoId == null) {
            throw new IllegalArgumentException("Video ID is null");
        }

        final YoutubeAlternativeView alternativePlayer = (YoutubeAlternativeView) view.findViewById(R.id.alternativePlayer);
        alternativePlayer.setVisibility(View.GONE); // Show only after YouTube player fails to load.
        alternativePlayer.setImageLoader(getImageLoader());

        final YouTubePlayerSupportFragment playerFragment = new YouTubePlayerSupportFragment();
        final FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        transaction.replace(R.id.playerFragment, playerFragment);
        transaction.commit();

        // Initializes with the API key from resources. Success loads the trailer and wires up
        // fullscreen tracking; failure reveals the fallback view with the same video id.
        playerFragment.initialize(getString(R.string.youtube_data_api_key), new YouTubePlayer.OnInitializedListener() {
            @Override
            public void onInitializationSuccess(final YouTubePlayer.Provider provider, final YouTubePlayer player,
                                                final boolean wasRestored) {
                player.loadVideo(videoId);
                // Lets the player switch screen orientation when it enters or leaves fullscreen.
                player.addFullscreenControlFlag(YouTubePlayer.FULLSCREEN_FLAG_CONTROL_ORIENTATION);

                // Replaces any listener from an earlier initialization, so onBackKey always uses
                // the current player.
                mPlayerFullscreenListener = new PlayerFullscreenListener(player);
                player.setOnFullscreenListener(mPlayerFullscreenListener);
            }

            @Override
            public void onInitializationFailure(final YouTubePlayer.Provider provider, final YouTubeInitializationResult error) {
                // YouTube player failed to load, show an alternative player.
                alternativePlayer.setVisibility(View.VISIBLE);
                alternativePlayer.setVideoId(videoId);
            }
        });
    }

    @Override
    protected void initActionbarView(final ActionbarView actionbar) {
        actionbar.setLogoResource(Section.MULTIKINO.resourceId);
        actionbar.setContentShadowVisible(false);
    }

    @Override
    public void onStart() {
        super.onStart();
        Analytics.onScreenOpen(getActivity(), Analytics.Screen.MOVIE_2, mMovieId);

        // Paired with the unregister call in onStop, so back keys reach this fragment only while
        // it is started.
        registerOnBackKeyObserver(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        unregisterOnBackKeyObserver(this);
    }

    @Override
    public boolean onBackKey() {
        return (mPlayerFullscreenListener != null) ?
                mPlayerFullscreenListener.onBackKeyPressed() :
                false;
    }

    /**
     * Converts the number to its decimal text, for example 120 becomes "120", before templating.
     */
    private static void setValueAndRender(final View rootView, final int textViewId, final int value) {
        setValueAndRender(rootView, textViewId, Integer.toString(value));
    }

    private static void setValueAndRender(final View rootView, final int textViewId, final String value) {
        final TextView view = (TextView) rootView.findViewById(textViewId);
        setValueAndRender(view, value);
    }

    /**
     * Replaces every placeholder in the view's current text with the value and then parses the
     * result as HTML. For example, "<b>Genre:</b> {VALUE}" with "Drama" shows a bold label
     * followed by Drama. A null value gives an empty string. The value is inserted before parsing,
     * so any markup in it is rendered too.
     */
    private static void setValueAndRender(final TextView textView, final String value) {
        final String valueHtml = (value == null)?
                "":
                value;

        final String textHtml = (String) textView.getText();
        final String effectiveTextHtml = textHtml.replace(PLACEHOLDER_VALUE, valueHtml);
        final Spanned effectiveText = Html.fromHtml(effectiveTextHtml);
        textView.setText(effectiveText);
    }

    /**
     * Must be called before onCreate, which is where the movie is loaded.
     */
    public void setMovieId(final long movieId) {
        mMovieId = movieId;
    }
}
