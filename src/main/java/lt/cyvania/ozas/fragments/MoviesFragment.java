/*
 * Shows a grid of movie covers from the local database and opens a MovieFragment for the cover
 * that is tapped. loadData reads every movie with its play times and, while SHOW_OLD_MOVIES is
 * false, keeps only movies with a time dated today or later. It then sorts them by name. The grid
 * adapter reports each movie's id as the item id, which onItemClick passes to openMovieFragment.
 */
package lt.cyvania.ozas.fragments;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import lt.cyvania.ozas.ActionbarView;
import lt.cyvania.ozas.DatabaseHelper;
import lt.cyvania.ozas.R;
import lt.cyvania.ozas.helpers.Analytics;
import lt.cyvania.ozas.helpers.DateHelper;
import lt.cyvania.ozas.helpers.comparators.MovieNameComparator;
import lt.cyvania.ozas.models.Movie;
import lt.cyvania.ozas.models.MovieTime;

/**
 * Fragment that shows a grid with all movies available.
 */
public class MoviesFragment extends ActionbarFragment implements AdapterView.OnItemClickListener {
    /**
     * Indicates whether to list movies that had their last play time in the past.
     */
    private static final boolean SHOW_OLD_MOVIES = false;

    @Override
    public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
        // The id comes from MovieCoverAdapter.getItemId, so it is the movie id, not the grid
        // position.
        openMovieFragment(id);
    }

    @Override
    protected View createView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        final Context context = inflater.getContext();
        final View view = inflater.inflate(R.layout.fragment_movies, null);
        final GridView gridView = (GridView) view.findViewById(R.id.grid);
        gridView.setAdapter(new MovieCoverAdapter(context, loadData(context), getImageLoader()));
        gridView.setOnItemClickListener(this);

        return view;
    }

    @Override
    protected void initActionbarView(final ActionbarView actionbar) {
        actionbar.setLogoResource(Section.MULTIKINO.resourceId);
    }

    @Override
    public void onStart() {
        super.onStart();
        Analytics.onScreenOpen(getActivity(), Analytics.Screen.MOVIES_COVERS);
    }

    /**
     * Filters before sorting. The sorted list backs the adapter directly, so the order here is the
     * grid order.
     */
    private static List<Movie> loadData(final Context context) {
        List<Movie> items = loadAllMovies(context);
        if (!SHOW_OLD_MOVIES) {
            items = filterMoviesWithTimes(items);
        }
        Collections.sort(items, new MovieNameComparator());
        return items;
    }

    private static List<Movie> loadAllMovies(final Context context) {
        final DatabaseHelper databaseHelper = DatabaseHelper.getInstance(context);
        final SQLiteDatabase database = databaseHelper.getReadableDatabase();
        // Keeps the database open while movies and times load; the reference is released in
        // finally even if loading throws.
        database.acquireReference();

        try {
            final List<Movie> result = loadAllMovies(database);
            return result;
        } finally {
            database.releaseReference();
        }
    }

    private static List<Movie> loadAllMovies(final SQLiteDatabase database) {
        final List<Movie> items = Movie.loadAll(database);
        // Times must be loaded before filtering, because hasNewerTimes reads them from each movie.
        loadTimes(database, items);
        return items;
    }

    private static void loadTimes(final SQLiteDatabase database, final List<Movie> items) {
        for (Movie m : items) {
            m.loadTimes(database);
        }
    }

    private static List<Movie> filterMoviesWithTimes(final List<Movie> items) {
        final List<Movie> data = new ArrayList<>();

        // Today's date is read once, so every movie is compared against the same day.
        final String todayDateString = DateHelper.getTodayDateString();
        for (Movie item : items) {
            final boolean isNew = hasNewerTimes(item, todayDateString);
            if (isNew) {
                data.add(item);
            }
        }
        return data;
    }

    /**
     * Throws IllegalArgumentException for a null movie and otherwise checks the movie's loaded
     * times.
     */
    private static boolean hasNewerTimes(final Movie movie, final String dateString) {
        if (movie == null) {
            throw new IllegalArgumentException("Movie is null");
        }

        return hasNewerTimes(movie.getTimes(), dateString);
    }

    /**
     * Returns true at the first time whose date string is not before today's in string order;
     * today itself compares as 0 and counts. An empty list returns false, so a movie with no times
     * is dropped from the grid.
     */
    private static boolean hasNewerTimes(final List<MovieTime> times, final String dateString) {
        if (times == null) {
            throw new IllegalArgumentException("Times are null");
        }
        if (dateString == null) {
            throw new IllegalArgumentException("Date string is null");
        }

        for (MovieTime time : times) {
            if (dateString.compareTo(time.getDate()) <= 0) {
                return true;
            }
        }
        return false;
    }

    private void openMovieFragment(final long movieId) {
        // The id is set on the new fragment before openFragment hands it over.
        final MovieFragment fragment = new MovieFragment();
        fragment.setMovieId(movieId);

        openFragment(fragment);
    }

    private static class MovieCoverAdapter extends ArrayAdapter<Movie>  {
        private final ImageLoader mImageLoader;

        public MovieCoverAdapter(final Context context, final List<Movie> movies, final ImageLoader imageLoader) {
            super(context, 0, movies);
            mImageLoader = imageLoader;
        }

        @Override
        public View getView(final int position, final View convertView, final ViewGroup parent) {
            // Inflates a fresh cell on every call and ignores convertView, so no recycled state
            // carries over.
            final View view = View.inflate(getContext(), R.layout.item_movie_cover, null);
            final NetworkImageView imageView = (NetworkImageView) view.findViewById(R.id.image);
            final Movie item = getItem(position);
            // A missing cover URL clears the bitmap instead of starting a network load.
            if (item.getCoverUrl() == null) {
                imageView.setImageBitmap(null);
            } else {
                imageView.setImageUrl(item.getCoverUrl(), mImageLoader);
            }
            return view;
        }

        @Override
        public long getItemId(final int position) {
            // Exposes the movie id as the item id, which the grid passes to onItemClick.
            return getItem(position).getId();
        }
    }
}
