/*
 * Shows the details of one event, which is loaded by id from the readable database once in
 * onCreate, together with its images, periods, shop ids and shops, and kept in mData. createView
 * and initActionbarView only read mData. They render the title, one row per period, the
 * description, an image pager and a grid of shop logos, and tapping a logo opens a ShopFragment.
 * The id must be given through setId before onCreate runs, or it is restored from saved state. If
 * no event matches, tryToast is called and both builders return without adding anything.
 */
package lt.cyvania.ozas.fragments;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import lt.cyvania.ozas.ActionbarView;
import lt.cyvania.ozas.DatabaseHelper;
import lt.cyvania.ozas.R;
import lt.cyvania.ozas.adapters.ImagePagerAdapter;
import lt.cyvania.ozas.adapters.LogosAdapter;
import lt.cyvania.ozas.helpers.Analytics;
import lt.cyvania.ozas.models.Event;
import lt.cyvania.ozas.models.EventImage;
import lt.cyvania.ozas.models.EventPeriod;
import lt.cyvania.ozas.models.Shop;
import lt.cyvania.ozas.models.ShopId;
import lt.cyvania.ozas.models.ShopImage;

public class EventFragment extends ActionbarFragment {

    private static final String TAG = EventFragment.class.getSimpleName();

    private static final String STATE_ID = "id";

    private ExtendedEvent mData;
    /**
     * -1 means "not set", and onCreate rejects any negative id.
     */
    private long mId = -1;

    public void setId(long id) {
        mId = id;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // After recreation setId is not called again, so the id comes from the saved state.
        if (savedInstanceState != null)
            mId = savedInstanceState.getLong(STATE_ID);

        // Reached when neither setId nor the saved state supplied a usable id, so loadEvent never
        // runs with the -1 marker.
        if (mId < 0)
            throw new IllegalStateException("Event ID not set");

        // The load runs synchronously here, so the later view and actionbar callbacks only read
        // mData. Null means no event row matched the id.
        mData = loadEvent(getActivity(), mId);
        if (mData == null)
            tryToast(R.string.toast_data_not_found);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Read back in onCreate so that a recreated fragment reloads the same event.
        outState.putLong(STATE_ID, mId);
    }

    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With no loaded event there is nothing to render, so no view is returned.
        if (mData == null)
            return null;

        Context context = inflater.getContext();
        View view = inflater.inflate(R.layout.fragment_event, null);

        // Title.
        TextView titleView = (TextView) view.findViewById(R.id.title);
        titleView.setText(mData.getTitle());

        // Periods, one row each.
        ViewGroup periodsView = (ViewGroup) view.findViewById(R.id.periods);
        // Each period gets its own row from the static createView overload, in the order
        // getPeriods returns them.
        for (EventPeriod period : mData.getPeriods())
            periodsView.addView(createView(inflater, period));

        // Description.
        TextView descriptionTextView = (TextView) view.findViewById(R.id.description);
        descriptionTextView.setText(mData.getDescription());

        // Images.
        ViewPager imagePager = (ViewPager) view.findViewById(R.id.imagePager);
        // An empty image list would leave the pager blank, so a one-item list holding
        // ShopImage.EMPTY is shown instead.
        if (mData.getImages().isEmpty()) {
            List<ShopImage> images = Arrays.asList(new ShopImage[] { ShopImage.EMPTY });
            imagePager.setAdapter(new ImagePagerAdapter(images, getImageLoader(), null));
        }
        else {
            imagePager.setAdapter(new ImagePagerAdapter(mData.getImages(), getImageLoader(), null));
        }

        CirclePageIndicator imagePagerIndicator = (CirclePageIndicator) view.findViewById(R.id.imagePagerIndicator);
        // Zero or one real image hides the indicator, so the EMPTY placeholder case (size 0) has
        // no dots either.
        int visibility = mData.getImages().size() < 2 ? View.GONE : View.VISIBLE;
        imagePagerIndicator.setVisibility(visibility);
        imagePagerIndicator.setViewPager(imagePager);

        // Logos.
        GridView logosGrid = (GridView) view.findViewById(R.id.logosGrid);
        // The listener receives the shop id of the tapped logo and pushes a ShopFragment for it.
        logosGrid.setAdapter(new LogosAdapter(context, mData.getShops(), getImageLoader(), new LogosAdapter.OnShopClickedListener() {
            @Override
            public void onShopClicked(long id) {
                openShopFragment(id);
            }
        }));

        return view;
    }

    @Override
    protected void initActionbarView(ActionbarView actionbar) {
        // Leaves the actionbar without a title or actions when the event could not be loaded.
        if (mData == null)
            return;

        actionbar.setTitle(getString(R.string.title_event));

        // Share. Display only if share URL is available.
        if (mData.getShareUrl() != null) {
            actionbar.addAction(R.drawable.ic_action_facebook_share, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    share();
                }
            });
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        Analytics.onScreenOpen(getActivity(), Analytics.Screen.EVENT, mId);
    }

    private void share() {
        // Repeats the checks from initActionbarView, so shareUrl is never handed a null URL.
        if (mData == null || mData.getShareUrl() == null)
            return;

        shareUrl(mData.getShareUrl());
    }

    private void openShopFragment(long shopId) {
        ShopFragment fragment = new ShopFragment();
        fragment.setShopId(shopId);
        openFragment(fragment);
    }

    /**
     * Builds one period row: the date comes from the start datetime, and the times are shown as
     * "start-end". For example, a start of "D1 T1" and an end of "D1 T2" give "D1" and "T1-T2".
     */
    private static View createView(LayoutInflater inflater, EventPeriod period) {
        View view = inflater.inflate(R.layout.item_event_time, null);

        TextView dateTextView = (TextView) view.findViewById(R.id.date);
        dateTextView.setText(getDate(period.getStartDatetime()));

        TextView timeTextView = (TextView) view.findViewById(R.id.time);
        String startTime = getTime(period.getStartDatetime());
        String endTime = getTime(period.getEndDatetime());
        timeTextView.setText(startTime + "-" + endTime);

        return view;
    }

    private static String getDate(String datetime) {
        String[] parts = splitDatetime(datetime);
        return parts[0];
    }

    private static String getTime(String datetime) {
        String[] parts = splitDatetime(datetime);
        return parts[1];
    }

    /**
     * Splits at the first space only, so "a b c" gives "a" and "b c". A string with no space
     * becomes the date with an empty time, and a null string throws.
     */
    private static String[] splitDatetime(String datetime) {
        if (datetime == null)
            throw new IllegalArgumentException("Datetime string is null");

        int separatorIndex = datetime.indexOf(" ");
        if (separatorIndex == -1) {
            return new String[] { datetime, "" };
        }
        else {
            String[] parts = new String[] {
                    datetime.substring(0, separatorIndex),
                    datetime.substring(separatorIndex + 1),
            };
            return parts;
        }
    }

    /**
     * Holds a reference on the shared database for the whole multi-query load so it stays open.
     * The finally block releases the reference even when a load throws.
     */
    private static ExtendedEvent loadEvent(Context context, long eventId) {
        DatabaseHelper helper = DatabaseHelper.getInstance(context);
        SQLiteDatabase database = helper.getReadableDatabase();

        database.acquireReference();
        try {
            return loadEvent(database, eventId);
        }
        finally {
            database.releaseReference();
        }
    }

    /**
     * The order matters: loadShops reads the ids filled in by loadShopIds. Returns null when no
     * event has this id.
     */
    private static ExtendedEvent loadEvent(SQLiteDatabase database, long eventId) {
        Event event = Event.load(database, eventId);
        if (event == null)
            return null;

        ExtendedEvent extEvent = new ExtendedEvent(event);
        extEvent.loadImages(database);
        extEvent.loadPeriods(database);
        extEvent.loadShopIds(database);
        extEvent.loadShops(database);

        return extEvent;
    }

    /**
     * Copies each image's URL into an array in list order; an empty list gives an empty array.
     */
    private static String[] toUrlArray(List<EventImage> images) {
        List<String> urls = new LinkedList<String>();
        for (EventImage image : images) {
            urls.add(image.getUrl());
        }
        return urls.toArray(new String[urls.size()]);
    }

    /**
     * An Event that also holds the Shop objects resolved from its shop ids. These are loaded at
     * most once, since a second loadShops throws.
     */
    private static class ExtendedEvent extends Event {

        private List<Shop> mShops = null;

        public ExtendedEvent(Event event) {
            super(event);
        }

        public void loadShops(SQLiteDatabase database) {
            if (mShops != null)
                throw new IllegalStateException("Shops are already loaded");

            List<Shop> shops = new ArrayList<Shop>();
            List<? extends ShopId> shopIds = getShopIds();
            for (ShopId shopId : shopIds) {
                // One Shop.load per id, so the list keeps the same order and count as the ids,
                // including whatever load returns for an id with no shop.
                Shop shop = Shop.load(database, shopId.getShopId());
                shops.add(shop);
            }

            mShops = shops;
        }

        public List<Shop> getShops() {
            if (mShops == null)
                throw new IllegalStateException("Shops are not loaded");

            // Callers get a read-only view and cannot change the loaded list.
            return Collections.unmodifiableList(mShops);
        }

    }

}
