/*
 * Builds the movie screen from the local database for the id given through setMovieId or restored
 * from saved state. createView loads the Movie and its show times through loadMovie, then fills
 * cover, title, genre, duration, rating and a list of date rows with separators. When the movie
 * cannot be loaded, the fragment navigates back instead of showing a view. The info button opens
 * MovieInfoFragment for the same id, which is also sent with the Analytics screen event on start.
 */
package lt.cyvania.ozas.fragments;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;

import java.util.List;

import lt.cyvania.ozas.ActionbarView;
import lt.cyvania.ozas.DatabaseHelper;
import lt.cyvania.ozas.R;
import lt.cyvania.ozas.helpers.Analytics;
import lt.cyvania.ozas.helpers.DateHelper;
import lt.cyvania.ozas.models.Movie;
import lt.cyvania.ozas.models.MovieTime;

/**
 * Fragment that displays a cinema movie.
 */
public class MovieFragment extends ActionbarFragment {

    private static final String TAG = MovieFragment.class.getSimpleName();

    /** Flag indicating whether to show old movie times. */
    private static final boolean SHOW_OLD_TIMES = false;

    /**
     * Tokens in the label_duration and label_rating strings, replaced by getDurationText and
     * getRatingText.
     */
    private static final String PLACEHOLDER_DURATION = "{MINUTES}";
    private static final String PLACEHOLDER_RATING = "{RATING}";

    public MovieFragment() {
    }

    /** Movie identifier. */
    private long mMovieId = -1;

    private static final String STATE_ID = "id";

    /**
     * Until this is called, mMovieId stays -1, and that is the id createView would look up.
     */
    public void setMovieId(long movieId) {
        mMovieId = movieId;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved so that createView can recover the id after recreation.
        outState.putLong(STATE_ID, mMovieId);
    }

    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = null;
        // After recreation setMovieId is not called again, so the ID comes from the saved state.
        if (savedInstanceState != null) {
            mMovieId = savedInstanceState.getLong(STATE_ID);
        }
        Movie movie = loadMovie(inflater.getContext(), mMovieId);
        // When the movie cannot be loaded, the fragment returns no view and navigates back once the
        // transaction that opened it has finished.
        if (movie == null) {
            // Posting defers goBack until after createView has returned, while the fragment is
            // still being added; the Handler uses the calling thread's looper.
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    goBack();
                }
            });
        } else {
            view = inflater.inflate(R.layout.fragment_movie, null);

            NetworkImageView coverImage = (NetworkImageView) view.findViewById(R.id.cover);
            // Without a cover URL, the NetworkImageView is left untouched.
            if (movie.getCoverUrl() != null) {
                coverImage.setImageUrl(movie.getCoverUrl(), getImageLoader());
            }

            TextView titleTextView = (TextView) view.findViewById(R.id.title);
            titleTextView.setText(movie.getName());

            TextView genreTextView = (TextView) view.findViewById(R.id.genre);
            genreTextView.setText(movie.getGenre());

            TextView durationTextView = (TextView) view.findViewById(R.id.duration);
            durationTextView.setText(getDurationText(movie.getDuration()));

            TextView ratingTextView = (TextView) view.findViewById(R.id.rating);
            ratingTextView.setText(getRatingText(movie.getRating()));

            Button infoButton = (Button) view.findViewById(R.id.infoButton);
            infoButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    openInfoFragment();
                }
            });

            ViewGroup timesContainer = (ViewGroup) view.findViewById(R.id.timesContainer);
            addTimeViews(timesContainer, movie.getTimes());
        }
        return view;
    }

    @Override
    protected void initActionbarView(ActionbarView actionbarView) {
        actionbarView.setLogoResource(ActionbarFragment.Section.MULTIKINO.resourceId);
    }

    @Override
    public void onStart() {
        super.onStart();
        // The movie id goes with the screen-open event.
        Analytics.onScreenOpen(getActivity(),
                Analytics.Screen.MOVIE_1, Long.valueOf(mMovieId));
    }

    private void openInfoFragment() {
        MovieInfoFragment fragment = new MovieInfoFragment();
        fragment.setMovieId(mMovieId);
        openFragment(fragment);
    }

    private void addTimeViews(ViewGroup timesContainer, List<MovieTime> times) {
        Context context = timesContainer.getContext();
        String todayDateString = DateHelper.getTodayDateString();
        // Rows without a date are skipped; dated rows stay when their date string compares greater
        // than or equal to today's string from DateHelper, so earlier dates drop out while
        // SHOW_OLD_TIMES is false. Each kept row, the last included, is followed by a separator.
        for (MovieTime time : times) {
            if ((time.getDate() != null)
                    && (SHOW_OLD_TIMES || (time.getDate().compareTo(todayDateString) >= 0))) {
                View timeView = createTimeView(context, time);
                timesContainer.addView(timeView);
                View separatorView = createTimeSeparatorView(context);
                timesContainer.addView(separatorView);
            }
        }
    }

    private View createTimeView(Context context, MovieTime time) {
        View view = View.inflate(context, R.layout.item_movie_time, null);
        TextView dateTextView = (TextView) view.findViewById(R.id.date);
        dateTextView.setText(DateHelper.toLiteralDateString(context, time.getDate()));
        TextView timeTextView = (TextView) view.findViewById(R.id.time);
        timeTextView.setText(getTimesText(time.getTimes()));
        return view;
    }

    private View createTimeSeparatorView(Context context) {
        // One density-independent pixel, truncated to whole pixels: density 2.0 gives 2 px, 1.5
        // gives 1 px and 0.75 gives 0 px.
        int height = (int) context.getResources().getDisplayMetrics().density;
        View view = new View(context);
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
        view.setBackgroundColor(Color.WHITE);
        return view;
    }

    private static Spanned getTimesText(String timeString) {
        return Html.fromHtml(replace3DTag(timeString));
    }

    /**
     * Replaces 3D tag with HTML equivalent.
     *
     * @param timesString   Times string.
     * @return  Replaced string.
     */
    public static String replace3DTag(String timesString) {
        // Each asterisk becomes a small superscript 3D, so 18:00* turns into 18:00 followed by
        // that superscript markup, which getTimesText then renders as HTML.
        return timesString.replace("*", "<sup><small><small>3D</small></small></sup>");
    }

    private String getDurationText(int duration) {
        String placeholder = getString(R.string.label_duration);
        return placeholder.replace(PLACEHOLDER_DURATION, Integer.toString(duration));
    }

    private String getRatingText(int rating) {
        // Clamped to 0..100 and shown on a ten-point scale with one decimal: 73 gives 7.3, 150
        // gives 10.0 and -5 gives 0.0.
        rating = boundValue(rating, 0, 100);
        String placeholder = getString(R.string.label_rating);
        String ratingString = Double.toString(rating / 10.0);
        return  placeholder.replace(PLACEHOLDER_RATING, ratingString);
    }

    private int boundValue(int value, int minValue, int maxValue) {
        // Applies the lower bound first, then the upper, so when minValue exceeds maxValue the
        // result is maxValue.
        return Math.min(Math.max(value, minValue), maxValue);
    }

    private static Movie loadMovie(Context context, long id) {
        DatabaseHelper helper = DatabaseHelper.getInstance(context);
        SQLiteDatabase database = helper.getReadableDatabase();
        // The extra reference keeps the shared database open while Movie.load and loadTimes run;
        // the finally block releases it even when loading throws.
        database.acquireReference();
        try {
            Movie movie = Movie.load(context, id);
            // A missing movie is reported as null to the caller
            if (movie != null) {
                movie.loadTimes(database);
            }
            return movie;
        } finally {
            database.releaseReference();
        }
    }
}
