/*
 * Builds a per-day schedule of movie shows from the local database and shows one page per day in a
 * ViewPager with a title indicator. Loading happens synchronously in createView. Movies are read
 * with their times and sorted by name. Their distinct dates are sorted as strings, and dates
 * before today are dropped. Each remaining date becomes a DayData holding one MovieShow per
 * space-separated time. Each page is a ListView over that day's shows, and page titles are the
 * literal date strings.
 */
package lt.cyvania.ozas.fragments;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.text.Spanned;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.viewpagerindicator.TitlePageIndicator;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import lt.cyvania.ozas.ActionbarView;
import lt.cyvania.ozas.DatabaseHelper;
import lt.cyvania.ozas.R;
import lt.cyvania.ozas.helpers.Analytics;
import lt.cyvania.ozas.helpers.DateHelper;
import lt.cyvania.ozas.helpers.comparators.MovieNameComparator;
import lt.cyvania.ozas.models.Movie;
import lt.cyvania.ozas.models.MovieTime;

/**
 * Fragment that shows a list of movies (and play times) for each day.
 */
public class MoviesCalendarFragment extends ActionbarFragment {
    private static final String TAG = MoviesCalendarFragment.class.getSimpleName();
    private static final boolean SHOW_OLD_TIMES = false; // When `false`, only times that are ahead in time are shown.

    @Override
    protected View createView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        final Context context = inflater.getContext();
        final View view = inflater.inflate(R.layout.fragment_movie_calendar, null);
        final ViewPager viewPager = (ViewPager) view.findViewById(R.id.viewPager);
        // Runs the whole database read on the calling thread before the pager gets its adapter.
        final List<DayData> days = loadData(context);
        viewPager.setAdapter(new CustomPagerAdapter(days));

        final TitlePageIndicator indicator = (TitlePageIndicator) view.findViewById(R.id.indicator);
        indicator.setViewPager(viewPager);

        return view;
    }

    @Override
    protected void initActionbarView(final ActionbarView actionbar) {
        actionbar.setLogoResource(Section.MULTIKINO.resourceId);
    }

    @Override
    public void onStart() {
        super.onStart();
        Analytics.onScreenOpen(getActivity(), Analytics.Screen.MOVIES_CALENDAR);
    }

    private List<DayData> loadData(final Context context) {
        final DatabaseHelper databaseHelper = DatabaseHelper.getInstance(context);
        final SQLiteDatabase database = databaseHelper.getReadableDatabase();
        // Holding a reference keeps the database open during loading; the finally block releases
        // it even when loading throws.
        database.acquireReference();

        try {
            final List<DayData> result = loadData(database);
            return result;
        } finally {
            database.releaseReference();
        }
    }

    private List<DayData> loadData(final SQLiteDatabase database) {
        final List<Movie> movies = Movie.loadAll(database);
        // Sorting here sets the order within each day, because days are filled by walking movies
        // in this order and the shows are never sorted afterwards.
        Collections.sort(movies, new MovieNameComparator());
        loadTimes(database, movies);
        return processMovies(movies);
    }

    private static void loadTimes(final SQLiteDatabase database, final List<Movie> movies) {
        for (Movie movie : movies) {
            movie.loadTimes(database);
        }
    }

    private List<DayData> processMovies(final List<Movie> movies) {
        final List<DayData> dataList = new ArrayList<>();
        // The set removes duplicate dates. Sorting the strings sets the page order, so pages
        // follow the string order of the dates.
        final List<String> dateStringCollection = new ArrayList<>(toDateCollection(movies));
        Collections.sort(dateStringCollection);

        final String todayDateString = SHOW_OLD_TIMES ?
                null :
                DateHelper.getTodayDateString();
        for (String dateString : dateStringCollection) {
            // A null date from the set gets no page.
            if (dateString != null) {
                final boolean skip = SHOW_OLD_TIMES ?
                        false :
                        (dateString.compareTo(todayDateString) < 0);
                if (!skip) {
                    try {
                        final DayData dayData = processMovies(movies, dateString);
                        dataList.add(dayData);
                    } catch (IllegalArgumentException e) {
                        Log.e(TAG, "Failed to process movies for `" + dateString + "`: " + e.getMessage() + ".", e);
                    }
                }
            }
        }
        return dataList;
    }

    private Collection<String> toDateCollection(final Iterable<Movie> movies) {
        final Set<String> dateStrings = new HashSet<>();

        for (Movie movie : movies) {
            final List<MovieTime> times = movie.getTimes();
            for (MovieTime time : times) {
                final String date = time.getDate();
                dateStrings.add(date);
            }
        }

        return dateStrings;
    }

    /**
     * Builds one day from every movie's shows on that exact date. The stored dateString is the
     * human-readable form, which becomes the page title.
     */
    private DayData processMovies(final List<Movie> movies, final String dateString) {
        final DayData result = new DayData();
        result.dateString = DateHelper.toLiteralDateString(getActivity(), dateString);

        for (Movie movie : movies) {
            final List<MovieShow> movieShows = filterShows(movie, dateString);
            result.times.addAll(movieShows);
        }

        return result;
    }

    /**
     * Keeps only times whose date string equals dateString exactly, then expands each into
     * individual shows.
     */
    private static List<MovieShow> filterShows(final Movie movie, final String dateString) {
        Log.v(TAG, "Filter movie (ID=" + movie.getName() + ") for " + dateString + ".");
        final List<MovieShow> movieShows = new LinkedList<>();
        final List<MovieTime> allShowTimes = movie.getTimes();
        for (MovieTime allShowTime : allShowTimes) {
            final String date = allShowTime.getDate();
            if (date.equals(dateString)) {
                movieShows.addAll(toMovieShows(movie, allShowTime));
            }
        }
        Log.v(TAG, "Movie `" + movie.getName() + "` has " + movieShows.size() + " shows.");
        return movieShows;
    }

    /**
     * Splits the time string on single spaces, one show per part. For example, "12:00 14:30*"
     * gives "12:00" and "14:30*", with the asterisk kept for display. Every show copies the
     * movie's id, cover URL and name.
     */
    private static List<MovieShow> toMovieShows(final Movie movie, final MovieTime time) {
        final List<MovieShow> shows = new LinkedList<>();
        final String timeString = time.getTimes();
        final String[] timeParts = timeString.split(" ");
        for (String timePart : timeParts) {
            final MovieShow show = new MovieShow();
            show.time = timePart;
            show.movieId = movie.getId();
            show.imageUrl = movie.getCoverUrl();
            show.title = movie.getName();
            shows.add(show);
        }
        return shows;
    }

    private static Spanned getTimesText(final String timesString) {
        final String result = replace3DTag(timesString);
        return Html.fromHtml(result);
    }

    /**
     * Turns each asterisk into a small superscript "3D" label, so "14:30*" renders as 14:30 with
     * 3D beside it once passed through Html.fromHtml.
     */
    public static String replace3DTag(final String time) {
        return time.replace("*", "<sup><small><small>3D</small></small></sup>");
    }

    /**
     * Creates a ListView for a day only when the pager asks for that page and removes it in
     * destroyItem. isViewFromObject compares identity because instantiateItem returns the view
     * itself.
     */
    private class CustomPagerAdapter extends PagerAdapter {
        private final List<DayData> mDays;

        public CustomPagerAdapter(final List<DayData> days) {
            mDays = days;
        }

        @Override
        public Object instantiateItem(final ViewGroup container, final int position) {
            final DayData item = mDays.get(position);

            final Context context = container.getContext();
            final ListView listView = new ListView(context);
            listView.setAdapter(new CustomListAdapter(context, item.times));

            container.addView(listView);

            Log.v(TAG, "Instantiate item=" + position);
            return listView;
        }

        @Override
        public void destroyItem(final ViewGroup container, final int position, final Object object) {
            container.removeView((View) object);
        }

        @Override
        public CharSequence getPageTitle(final int position) {
            return mDays.get(position).dateString;
        }

        @Override
        public int getCount() {
            return mDays.size();
        }

        @Override
        public boolean isViewFromObject(final View view, final Object object) {
            return (view == object);
        }
    }

    private class CustomListAdapter extends ArrayAdapter<MovieShow> {
        public CustomListAdapter(final Context context, final List<MovieShow> times) {
            super(context, 0, times);
        }

        @Override
        public View getDropDownView(final int position, final View convertView, final ViewGroup parent) {
            return getView(position, convertView, parent);
        }

        @Override
        public View getView(final int position, final View convertView_, final ViewGroup parent) {
            // Reuses a recycled row when given one and inflates a new row otherwise, so every
            // field below must be set on each call.
            final View convertView = (convertView_ != null) ?
                    convertView_ :
                    View.inflate(parent.getContext(), R.layout.item_movie_show, null);

            final MovieShow item = getItem(position);

            final NetworkImageView imageView = (NetworkImageView) convertView.findViewById(R.id.image);
            // A null URL clears the image left in a recycled row.
            imageView.setImageUrl(item.imageUrl, getImageLoader());

            final TextView timeView = (TextView) convertView.findViewById(R.id.time);
            final Spanned times = getTimesText(item.time);
            timeView.setText(times);

            final TextView titleView = (TextView) convertView.findViewById(R.id.title);
            titleView.setText(item.title);

            return convertView;
        }

        @Override
        public long getItemId(final int position) {
            // Reports the movie id rather than the position, so all shows of one movie share an
            // item id.
            return getItem(position).movieId;
        }
    }

    /**
     * One pager page: the display date used as its title and the shows in movie-name order.
     * compareTo orders by the display string.
     */
    private static class DayData implements Comparable<DayData>  {
        public String dateString;
        public List<MovieShow> times = new ArrayList<>();

        @Override
        public int compareTo(final DayData another) {
            return dateString.compareTo(another.dateString);
        }
    }

    /**
     * One screening row. compareTo orders by the raw time string, including any 3D marker.
     */
    private static class MovieShow implements Comparable<MovieShow> {
        public String time;
        public long movieId;
        public String imageUrl;
        public String title;

        @Override
        public int compareTo(final MovieShow another) {
            return time.compareTo(another.time);
        }
    }
}
