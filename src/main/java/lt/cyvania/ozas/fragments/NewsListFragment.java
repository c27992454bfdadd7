/*
 * Lists all news items, newest first. onCreate loads every item with its images from the readable
 * database and sorts the list with DateComparator, and createAdapter wraps that list in
 * NewsAdapter. A tap on a row opens NewsFragment for that row's ID. NewsAdapter.getItemId returns
 * the news ID, which is how onItemClick's id maps back to a database row.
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
import android.widget.ListAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import lt.cyvania.ozas.ActionbarView;
import lt.cyvania.ozas.DatabaseHelper;
import lt.cyvania.ozas.R;
import lt.cyvania.ozas.helpers.Analytics;
import lt.cyvania.ozas.models.News;

public class NewsListFragment extends ActionbarListFragment {
    private final static String TAG = NewsListFragment.class.getSimpleName();

    /**
     * Filled and sorted in onCreate, then passed to the adapter as is, so rows appear in the
     * sorted order.
     */
    private List<News> mItems = null;

    @Override
    public void onCreate(Bundle state) {
        super.onCreate(state);
        mItems = loadData(getActivity());

        // Sort by date, from new to old.
        Collections.sort(mItems, new DateComparator());
    }

    @Override
    protected ListAdapter createAdapter(Context context) {
        return new NewsAdapter(getActivity(), mItems);
    }

    @Override
    protected void initActionbarView(ActionbarView actionbar) {
        actionbar.setTitle(getString(R.string.navigation_news));
    }

    @Override
    public void onStart() {
        super.onStart();
        Analytics.onScreenOpen(getActivity(), Analytics.Screen.NEWS_LIST);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // id is the news ID supplied by NewsAdapter.getItemId, not the row position.
        try {
            NewsFragment fragment = new NewsFragment();
            fragment.setNewsId(id);
            this.openFragment(fragment);
        } catch (IllegalArgumentException exception) {
            Toast.makeText(getActivity(),
                getString(R.string.toast_news_not_found), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Keeps the text before the first space, e.g. "x y z" becomes "x"; null, and strings without a
     * space, are returned unchanged.
     */
    private static String removeTime(String time) {
        if (time != null) {
            int pos = time.indexOf(' ');
            if (pos != -1) {
                time = time.substring(0, pos);
            }
        }
        return time;
    }

    private static List<News> loadData(Context context) {
        SQLiteDatabase readable = DatabaseHelper.getInstance(context).getReadableDatabase();
        readable.acquireReference();
        try {
            return loadData(readable);
        } finally {
            readable.releaseReference();
        }
    }

    /**
     * Images are loaded for every item up front because each row displays its first image.
     */
    private static List<News> loadData(SQLiteDatabase db) {
        List<News> news = News.loadAll(db);
        loadImages(db, news);
        return news;
    }

    private static void loadImages(SQLiteDatabase db, List<News> news) {
        for (News entry : news) {
            entry.loadImages(db);
        }
    }

    /**
     * Orders items by their datetime string, newest first, with items lacking a date placed last.
     */
    private static class DateComparator implements Comparator<News> {
        @Override
        public boolean equals(Object object) {
            return false;
        }

        @Override
        public int compare(News first, News second) {
            // Plain string comparison orders dates correctly only when all of them share one
            // fixed-width format in which larger text means later.
            String firstDate = first.getDatetime();
            String secondDate = second.getDatetime();

            int result;
            if (firstDate == null && secondDate == null) {
                result = 0;
            } else if (firstDate == null) {
                result = 1;
            } else if (secondDate == null) {
                result = -1;
            } else {
                // Sort descending.
                result = secondDate.compareTo(firstDate);
            }
            return result;
        }
    }

    private class NewsAdapter extends ArrayAdapter<News> {
        /**
         * Taken from the fragment when the adapter is built and shared by all rows.
         */
        private final ImageLoader mImageLoader = getImageLoader();

        public NewsAdapter(Context context, List<News> news) {
            super(context, R.layout.item_news, news);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            News newsItem = getItem(position);
            // Each call inflates a new row view; convertView is not used.
            View v = null;
            if (v == null) {
                LayoutInflater inflater =
                    (LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                v = inflater.inflate(R.layout.item_news_one, null);
            }

            // Images:
            NetworkImageView logo = (NetworkImageView) v.findViewById(R.id.image);
            // Only the first image is shown; with no images the bitmap is cleared so the row shows
            // no leftover picture.
            if (newsItem.getImages().size() != 0) {
                String imageUrl = newsItem.getImages().get(0).getUrl();
                logo.setImageUrl(imageUrl, mImageLoader);
            } else {
                logo.setImageBitmap(null);
            }

            // Text:
            TextView title = (TextView) v.findViewById(R.id.title);
            title.setText(newsItem.getTitle());
            TextView date = (TextView) v.findViewById(R.id.date);
            date.setText(removeTime(newsItem.getDatetime()));
            TextView text = (TextView) v.findViewById(R.id.text);
            text.setText(newsItem.getText());

            return v;
        }

        @Override
        public long getItemId(int position) {
            // Returns the news ID, which the list passes as id to onItemClick.
            return getItem(position).getId();
        }
    }
}
