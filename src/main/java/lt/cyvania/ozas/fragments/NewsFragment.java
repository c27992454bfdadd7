/*
 * Shows one news item. onCreate reads the ID, either the one given to setNewsId or the one kept in
 * the saved state, and loads the item with its images, shop IDs and shops from the readable
 * database. createView then fills an image pager, the title, the text and a grid of shop logos
 * from that data. The loaded ExtendedNews is shared by createView, initActionbarView and share,
 * and each of them skips its work when the lookup returned null. Tapping a logo opens a
 * ShopFragment for that shop.
 */
package lt.cyvania.ozas.fragments;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import lt.cyvania.ozas.ActionbarView;
import lt.cyvania.ozas.DatabaseHelper;
import lt.cyvania.ozas.R;
import lt.cyvania.ozas.adapters.ImagePagerAdapter;
import lt.cyvania.ozas.adapters.LogosAdapter;
import lt.cyvania.ozas.helpers.Analytics;
import lt.cyvania.ozas.models.News;
import lt.cyvania.ozas.models.Shop;
import lt.cyvania.ozas.models.ShopId;

public class NewsFragment extends ActionbarFragment {
    private static final String TAG = NewsFragment.class.getSimpleName();

    private static final String STATE_ID = "id";

    /**
     * Loaded once in onCreate and null when no row has mId; every later method checks for null
     * before using it.
     */
    private ExtendedNews mData;

    /**
     * Stays -1 until setNewsId is called; onCreate looks up whatever value is here when it runs,
     * so setNewsId must come first on a fresh instance.
     */
    private long mId = -1;

    @Override
    public void onCreate(Bundle state) {
        super.onCreate(state);

        // After recreation setNewsId is not called again, so the ID comes from the saved state.
        if (state != null) {
            mId = state.getLong(STATE_ID);
        }

        // On a missing row the user only gets a toast and mData stays null, so later methods treat
        // null as nothing to show.
        mData = loadData(getActivity(), mId);
        if (mData == null) {
            Log.e(TAG, "News ID=" + mId + " not found.");
            tryToast(R.string.toast_news_not_found);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle state) {
        super.onSaveInstanceState(state);
        // Written even when loading failed, so a recreated instance looks up the same ID again.
        state.putLong(STATE_ID, mId);
    }

    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container, Bundle savedState) {
        View result;
        if (mData == null) {
            // Returning no view leaves the fragment blank when the news item was not found.
            result = null;
        } else {
            Context context = inflater.getContext();
            View view = inflater.inflate(R.layout.fragment_news, null);

            // Images:
            ViewPager imagePager = (ViewPager) view.findViewById(R.id.imagePager);
            imagePager.setAdapter(new ImagePagerAdapter(mData.getImages(), getImageLoader(), null));
            // Keep the parent from intercepting touches meant for the pager:
            imagePager.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent event) {
                    // Returning false lets the pager still handle the event; the call only stops
                    // ancestor views from intercepting its horizontal swipes.
                    view.getParent().requestDisallowInterceptTouchEvent(true);
                    return false;
                }
            });
            CirclePageIndicator pageIndicator = (CirclePageIndicator) view.findViewById(R.id.imagePagerIndicator);
            // Position dots are hidden when there are fewer than two images, e.g. 1 image gives
            // GONE and 2 give VISIBLE.
            pageIndicator.setVisibility(mData.getImages().size() < 2 ? View.GONE : View.VISIBLE);
            pageIndicator.setViewPager(imagePager);

            // Text:
            TextView text = (TextView) view.findViewById(R.id.text);
            text.setText(mData.getText());
            TextView title = (TextView) view.findViewById(R.id.title);
            title.setText(mData.getTitle());

            // Shops:
            GridView shops = (GridView) view.findViewById(R.id.logosGrid);
            LogosAdapter adapter = new LogosAdapter(context, mData.getShops(), getImageLoader(),
                new LogosAdapter.OnShopClickedListener() {
                    @Override
                    public void onShopClicked(long shopId) {
                        openShopFragment(shopId);
                    }
                });
            shops.setAdapter(adapter);

            result = view;
        }
        return result;
    }

    @Override
    protected void initActionbarView(ActionbarView actionbar) {
        if (mData != null) {
            actionbar.setTitle(getString(R.string.title_news));
            // The logo resource is looked up from the news item's section ID.
            actionbar.setLogoResource(findSectionOrDefault(mData.getSectionId()).resourceId);

            // The share action is added only when a share URL exists, so share() is normally
            // reached with a URL.
            if (mData.getShareUrl() != null) {
                actionbar.addAction(R.drawable.ic_action_facebook_share, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        share();
                    }
                });
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        Analytics.onScreenOpen(getActivity(), Analytics.Screen.NEWS, mId);
    }

    /**
     * Checks both mData and the URL again before handing the URL to shareUrl.
     */
    private void share() {
        if (mData != null) {
            String url = mData.getShareUrl();
            if (url != null) {
                shareUrl(url);
            }
        }
    }

    private void openShopFragment(long id) {
        ShopFragment fragment = new ShopFragment();
        fragment.setShopId(id);
        this.openFragment(fragment);
    }

    /**
     * Must be called before onCreate; a later call changes only the saved and analytics ID, not
     * the displayed data.
     */
    public void setNewsId(long id) {
        mId = id;
    }

    /**
     * Holds an extra reference on the shared database while loading and releases it in finally,
     * even when loading throws.
     */
    private static ExtendedNews loadData(Context context, long id) {
        SQLiteDatabase db = DatabaseHelper.getInstance(context).getReadableDatabase();
        db.acquireReference();
        try {
            return loadData(db, id);
        } finally {
            db.releaseReference();
        }
    }

    /**
     * Order matters: shop IDs must be loaded before loadShops, which iterates getShopIds().
     * Returns null only when News.loadById finds nothing.
     */
    private static ExtendedNews loadData(SQLiteDatabase db, long id) {
        ExtendedNews result;
        News news = News.loadById(db, id);
        if (news == null) {
            result = null;
        } else {
            result = new ExtendedNews(news);
            result.loadImages(db);
            result.loadShopIds(db);
            result.loadShops(db);
        }
        return result;
    }

    /**
     * News subclass that adds the full Shop objects for the item's shop IDs; the list is filled
     * once and afterwards only read.
     */
    private static class ExtendedNews extends News {
        private List<Shop> mShops = null;

        public ExtendedNews(News original) {
            super(original);
        }

        /**
         * Loads one Shop per shop ID, keeping the order of the IDs; a second call throws, so the
         * list is never replaced.
         */
        public void loadShops(SQLiteDatabase db) {
            if (mShops != null) {
                throw new IllegalStateException("Shops are already loaded");
            } else {
                List<Shop> shops = new ArrayList<Shop>();
                List<? extends ShopId> ids = getShopIds();
                long id;
                for (ShopId shopId : ids) {
                    id = shopId.getShopId();
                    shops.add(Shop.load(db, id));
                }
                mShops = shops;
            }
        }

        /**
         * Throws until loadShops has run; callers get a read-only view of the list.
         */
        public List<Shop> getShops() {
            if (mShops == null) {
                throw new IllegalStateException("Shops are not loaded");
            } else {
                return Collections.unmodifiableList(mShops);
            }
        }
    }
}
