/*
 * Lists the events whose parent id is mParentId (0 unless set), showing each one's title, date
 * range, description and first image. createAdapter loads those events and their images and
 * periods from the readable database, sorts them, and hands them to EventsAdapter, whose item ids
 * are the event ids. Tapping a row checks whether that event has child events. If it does, a new
 * EventsFragment for that id is opened; otherwise an EventFragment with the details is opened. The
 * date line combines the earliest start and the latest end across an event's periods in a
 * localized "from-to" label.
 */
package lt.cyvania.ozas.fragments;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import lt.cyvania.ozas.ActionbarView;
import lt.cyvania.ozas.DatabaseHelper;
import lt.cyvania.ozas.R;
import lt.cyvania.ozas.helpers.Analytics;
import lt.cyvania.ozas.models.Event;
import lt.cyvania.ozas.models.EventPeriod;

public class EventsFragment extends ActionbarListFragment {

    private static final String TAG = EventsFragment.class.getSimpleName();

    private static final String PLACEHOLDER_START_DATE = "{START_DATE}";
    private static final String PLACEHOLDER_END_DATE = "{END_DATE}";

    /**
     * 0 is the default parent id, used for the top-level list. onStart reports any value that is
     * not positive without an id.
     */
    private long mParentId = 0;

    public void setParentId(long id) {
        mParentId = id;
    }

    @Override
    protected ListAdapter createAdapter(Context context) {
        // Events are queried synchronously each time the adapter is created.
        return new EventsAdapter(context, loadEvents(context, mParentId), getImageLoader());
    }

    @Override
    protected void initActionbarView(ActionbarView actionbarView) {
        actionbarView.setTitle(getString(R.string.navigation_events));
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Context context = view.getContext();

        // If current item has sub-events then load sub-events screen, else - event details screen.
        if (hasChildren(context, id)) {
            EventsFragment fragment = new EventsFragment();
            fragment.setParentId(id);
            openFragment(fragment);
        }
        else {
            EventFragment fragment = new EventFragment();
            fragment.setId(id);
            openFragment(fragment);
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        if (mParentId > 0)
            Analytics.onScreenOpen(getActivity(), Analytics.Screen.EVENTS, mParentId);
        else
            Analytics.onScreenOpen(getActivity(), Analytics.Screen.EVENTS);
    }

    private static boolean hasChildren(Context context, long id) {
        List<Event> children = Event.loadByParentId(context, id);
        // True when at least one event names this id as its parent.
        return !children.isEmpty();
    }

    private static List<Event> loadEvents(Context context, long parentId) {
        DatabaseHelper helper = DatabaseHelper.getInstance(context);
        SQLiteDatabase database = helper.getReadableDatabase();

        // Keeps the shared database open across the several queries, and the finally block
        // releases it even on failure.
        database.acquireReference();
        try {
            return loadEvents(database, parentId);
        }
        finally {
            database.releaseReference();
        }
    }

    private static List<Event> loadEvents(SQLiteDatabase database, long parentId) {
        List<Event> events = Event.loadByParentId(database, parentId);

        loadImages(database, events);
        loadPeriods(database, events);
        // Must follow loadPeriods, because the comparator reads and sorts each event's period
        // list.
        sortPeriods(events);

        return events;
    }

    private static void loadImages(SQLiteDatabase database, List<Event> events) {
        for (Event event : events) {
            event.loadImages(database);
        }
    }

    private static void loadPeriods(SQLiteDatabase database, List<Event> events) {
        for (Event event : events) {
            event.loadPeriods(database);
        }
    }

    private static void sortPeriods(List<Event> events) {
        // Events without periods compare as smaller. Otherwise both period lists are sorted by
        // start in place, then compared pair by pair, first by start and then by end, ignoring
        // case.
        Collections.sort(events, new Comparator<Event>() {

            @Override
            public int compare(Event event1, Event event2) {
                // NULL data check.
                {
                    boolean event1IsNullOrEmpty = event1.getPeriods() == null || event1.getPeriods().size() == 0;
                    boolean event2IsNullOrEmpty = event2.getPeriods() == null || event2.getPeriods().size() == 0;
                    if (event1IsNullOrEmpty && event2IsNullOrEmpty) {
                        return 0;
                    }
                    else if (event1IsNullOrEmpty) {
                        // An event with no periods counts as least, so it ends up last after the
                        // reverse below.
                        return -1;
                    }
                    else if (event2IsNullOrEmpty) {
                        return 1;
                    }
                }

                // Orders periods by their start datetime string, and a period with a null start is
                // placed before the other one.
                Comparator<EventPeriod> periodComparator = new Comparator<EventPeriod>() {
                    @Override
                    public int compare(EventPeriod period1, EventPeriod period2) {
                        return period1.getStartDatetime() == null ? -1 : period1.getStartDatetime().compareTo(period2.getStartDatetime());
                    }
                };
                // The sort changes the event's own list, so after sorting each event keeps its
                // periods ordered by start.
                if (event1.getPeriods().size() > 0)
                    Collections.sort(event1.getPeriods(), periodComparator);
                if (event2.getPeriods().size() > 0)
                    Collections.sort(event2.getPeriods(), periodComparator);

                // Start and end datetimes are compared as strings.
                for (int i = 0; i < event1.getPeriods().size(); ++i) {
                    EventPeriod period1 = event1.getPeriods().get(i);

                    EventPeriod period2 = null;
                    try {
                        period2 = event2.getPeriods().get(i);
                    }
                    catch (IndexOutOfBoundsException e) {
                        e.printStackTrace();
                        return 1;
                    }

                    // Compare start datetimes.
                    int result = period1.getStartDatetime().compareToIgnoreCase(period2.getStartDatetime());
                    if (result != 0)
                        return result;

                    // Start datetimes are equal - compare end datetimes.
                    result = period1.getEndDatetime().compareToIgnoreCase(period2.getEndDatetime());
                    if (result != 0)
                        return result;
                }

                // All shared periods are equal; the event with more periods is greater.
                return event1.getPeriods().size() < event2.getPeriods().size() ? -1 : 0;
            }

        });
        // Reversing turns the ascending order into descending order, so events whose sorted
        // periods compare greatest come first.
        Collections.reverse(events);
    }

    /**
     * A linear scan for the smallest start string; an empty list returns null.
     */
    private static String getEarliestStartDatetime(List<EventPeriod> periods) {
        String result = null;

        for (EventPeriod period : periods) {
            if (result == null || period.getStartDatetime().compareTo(result) < 0) {
                result = period.getStartDatetime();
            }
        }

        return result;
    }

    /**
     * A linear scan for the largest end string; an empty list returns null.
     */
    private static String getLatestEndDatetime(List<EventPeriod> periods) {
        String result = null;

        for (EventPeriod period : periods) {
            if (result == null || period.getEndDatetime().compareTo(result) > 0) {
                result = period.getEndDatetime();
            }
        }

        return result;
    }

    /**
     * Keeps the text before the first space, so "D T" gives "D"; a string without a space is
     * returned whole.
     */
    private static String toDateString(String datetime) {
        int spaceIndex = datetime.indexOf(' ');

        if (spaceIndex != -1)
            return datetime.substring(0, spaceIndex);
        else
            return datetime;
    }

    private static String getPeriodText(Context context, List<EventPeriod> periods) {
        String startDatetime = getEarliestStartDatetime(periods);
        String endDatetime = getLatestEndDatetime(periods);

        // An event with no periods gets null here, so its date line is left blank.
        if (startDatetime == null || endDatetime == null) {
            Log.e(TAG, "Start or end datetime is null.");
            return "";
        }

        return getPeriodText(context, toDateString(startDatetime), toDateString(endDatetime));
    }

    /**
     * The label_from_to string must contain {START_DATE} and {END_DATE}, and every occurrence of
     * each is replaced with literal text.
     */
    private static String getPeriodText(Context context, String startDate, String endDate) {
        String format = context.getString(R.string.label_from_to);
        String periodText = format.replace(PLACEHOLDER_START_DATE, startDate).replace(PLACEHOLDER_END_DATE, endDate);
        return periodText;
    }

    private static class EventsAdapter extends ArrayAdapter<Event> {

        private final ImageLoader mImageLoader;

        public EventsAdapter(Context context, List<Event> events, ImageLoader imageLoader) {
            // The resource id is 0 because getView inflates its own layout.
            super(context, 0, events);
            mImageLoader = imageLoader;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Context context = parent.getContext();

            View view = convertView;
            // A recycled row is reused, and every field is set again below so no old content
            // stays.
            if (view == null)
                view = View.inflate(context, R.layout.item_events_new, null);

            Event item = getItem(position);

            // Title.
            TextView titleTextView = (TextView) view.findViewById(R.id.title);
            titleTextView.setText(item.getTitle());

            // Date.
            TextView dateTextView = (TextView) view.findViewById(R.id.date);
            dateTextView.setText(getPeriodText(context, item.getPeriods()));

            // Description.
            TextView descriptionTextView = (TextView) view.findViewById(R.id.description);
            descriptionTextView.setText(item.getDescription());

            // Image.
            NetworkImageView imageView = (NetworkImageView) view.findViewById(R.id.image);
            if (item.getImages().isEmpty()) {
                // A null URL clears any image left over from a recycled row.
                imageView.setImageUrl(null, mImageLoader);
            }
            else {
                imageView.setImageUrl(item.getImages().get(0).getUrl(), mImageLoader);
            }

            return view;
        }

        @Override
        public long getItemId(int position) {
            // Because of this override, onItemClick receives the event id rather than the row
            // position.
            return getItem(position).getId();
        }

    }

}
