/*
 * Shows a list of shops next to a collapsible category list, with subclasses supplying the data
 * through loadCategories and loadItems. Each time the view is built, reloadData wraps every shop
 * as an ExtendedShop that carries its category name. The list adapter then shows either the full
 * list or the search result held in mFilteredData. Search text from the action bar goes through
 * setFilter, which keeps only shops whose keywords contain every typed word. Picking a category
 * opens a new instance of the same concrete class with that id, and the id is kept across
 * recreation in the saved-instance bundle.
 */
package lt.cyvania.ozas.fragments;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;

import java.util.ArrayList;
import java.util.List;

import lt.cyvania.ozas.ActionbarView;
import lt.cyvania.ozas.R;
import lt.cyvania.ozas.helpers.Analytics;
import lt.cyvania.ozas.helpers.OnBackKeyObserver;
import lt.cyvania.ozas.helpers.StringSimplifier;
import lt.cyvania.ozas.models.MultikinoShopId;
import lt.cyvania.ozas.models.Shop;
import lt.cyvania.ozas.models.ShopCategory;
import lt.cyvania.ozas.models.XplanetShopId;

abstract class BaseShopsFragment extends ActionbarFragment implements OnBackKeyObserver {

    /**
     * Bundle key under which onSaveInstanceState stores mCategoryId and onCreate reads it back.
     */
    public static final String STATE_KEY_CATEGORY_ID = "category_id";

    /**
     * ALL and FAVOURITE are the ids of the two entries that addSpecialCategories puts first.
     * createView and onStart treat any id above zero as a category, and that includes NONE and
     * FAVOURITE.
     */
    public static final long CATEGORY_ID_ALL = -1;
    public static final long CATEGORY_ID_NONE = Long.MAX_VALUE - 1;
    public static final long CATEGORY_ID_FAVOURITE = Long.MAX_VALUE;

    private static final String TAG = BaseShopsFragment.class.getSimpleName();

    /**
     * Starts as ALL. It is set through setCategoryId before the fragment is shown, or restored
     * from the bundle in onCreate.
     */
    private long mCategoryId = CATEGORY_ID_ALL;

    /**
     * Last search result; null means no filter is active and the full mItems list is shown.
     */
    private FilteredData mFilteredData = null;

    /**
     * Shops paired with their category names, rebuilt by reloadData on every createView.
     */
    private List<ExtendedShop> mItems = null;
    private List<ShopCategory> mCategories = null;

    /**
     * openCategoryFragment calls this on a new instance before opening it; onCreate keeps the
     * value unless a saved bundle holds one.
     */
    public void setCategoryId(long value) {
        Log.v(TAG, "Category ID=" + value);

        mCategoryId = value;
    }

    public long getCategoryId() {
        return mCategoryId;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The value is replaced only when the key was saved, so an id set through setCategoryId
        // survives a bundle without it.
        if (savedInstanceState != null &&
                savedInstanceState.containsKey(STATE_KEY_CATEGORY_ID)) {
            mCategoryId = savedInstanceState.getLong(STATE_KEY_CATEGORY_ID);
        }
    }

    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
        View view = inflater.inflate(R.layout.fragment_shops, null);
        // Must run before the adapters below, which read mItems and mCategories. It also clears
        // mFilteredData, so a rebuilt view always starts unfiltered.
        reloadData();

        final Context context = container.getContext();

        ListView list = (ListView) view.findViewById(R.id.list);
        list.setAdapter(new ShopsAdapter(context, mFilteredData == null ? mItems : mFilteredData.shops));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The id is the shop id, because ShopsAdapter overrides getItemId to return it.
                openShopFragment(id);
            }
        });

        ListView categoriesList = (ListView) view.findViewById(R.id.categoriesList);
        // Favourites and All come first, followed by the loaded categories.
        categoriesList.setAdapter(new ShopCategoriesAdapter(context, addSpecialCategories(context, mCategories)));
        categoriesList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ShopCategoriesAdapter adapter = (ShopCategoriesAdapter) parent.getAdapter();
                ShopCategory item = adapter.getItem(position);
                onCategorySelected(item);
            }
        });

        final TextView categoryName = (TextView) view.findViewById(R.id.categoryName);

        // The ALL id of -1 skips the lookup, and an id with no stored category also leaves the
        // name view untouched.
        if (mCategoryId > 0) {
            ShopCategory category = ShopCategory.load(context, mCategoryId);
            if (category != null)
                categoryName.setText(category.getName());
        }

        // Tapping the selector shows or hides the category list; onBackKey hides it as well.
        view.findViewById(R.id.categorySelector).setOnClickListener(new VisibilityToggle(categoriesList));

        return view;
    }

    @Override
    protected void initActionbarView(ActionbarView view) {
        view.addAction(R.drawable.ic_action_search, new View.OnClickListener() {
            public void onClick(View view) {
                startSearchMode();
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();

        if (mCategoryId > 0)
            Analytics.onScreenOpen(getActivity(), Analytics.Screen.SHOPS, Long.valueOf(mCategoryId));
        else
            Analytics.onScreenOpen(getActivity(), Analytics.Screen.SHOPS);

        // Registered only while started, matched by the unregister in onStop.
        registerOnBackKeyObserver(this);
    }

    @Override
    public void onStop() {
        super.onStop();

        unregisterOnBackKeyObserver(this);
    }

    @Override
    public boolean onBackKey() {
        // Consumes the back key only when a visible category list was just hidden; otherwise
        // returns false so the key passes on.
        return hideCategoriesList();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putLong(STATE_KEY_CATEGORY_ID, mCategoryId);
    }

    /**
     * Categories are loaded first because extendItems resolves each shop's category name from
     * them. Subclasses must return non-null lists from both loaders.
     */
    private void reloadData() {
        mFilteredData = null;

        mCategories = loadCategories();
        mItems = extendItems(loadItems(), mCategories);

        if (mCategories == null)
            throw new IllegalStateException("Categories are null");

        if (mItems == null)
            throw new IllegalStateException("Items are null");
    }

    protected abstract List<ShopCategory> loadCategories();
    protected abstract List<Shop> loadItems();

    /**
     * Inflates a new row on every call and never reuses a recycled one. The argument must be an
     * ExtendedShop, as ShopsAdapter passes. A null logo URL sets a null bitmap so the image stays
     * empty.
     */
    protected View createItemView(Shop item) {
        ExtendedShop shop = (ExtendedShop) item;

        View view = View.inflate(getActivity(), R.layout.item_shops, null);

        NetworkImageView imageView = (NetworkImageView) view.findViewById(R.id.image);
        if (shop.getLogoUrl() != null)
            imageView.setImageUrl(shop.getLogoUrl(), getImageLoader());
        else
            imageView.setImageBitmap(null);

        TextView titleView = (TextView) view.findViewById(R.id.title);
        titleView.setText(shop.getTitle());

        TextView workingHoursView = (TextView) view.findViewById(R.id.workingHours);
        workingHoursView.setText(shop.getWorkingHours());

        TextView categoryView = (TextView) view.findViewById(R.id.category);
        categoryView.setText(shop.getCategoryName());

        return view;
    }

    /**
     * Returns true only when the list was not GONE before this call.
     */
    private boolean hideCategoriesList() {
        boolean changed = false;

        View view = getView();
        if (view != null) {
            View categoriesList = view.findViewById(R.id.categoriesList);
            if (categoriesList.getVisibility() != View.GONE) {
                categoriesList.setVisibility(View.GONE);
                changed = true;
            }
        }

        return changed;
    }

    /**
     * Each change to the action-bar text refilters the list, and finishing input clears the filter
     * by passing null.
     */
    private void startSearchMode() {
        setTextInputListener(new ActionbarView.TextInputListener() {
            public void onTextChanged(String value) {
                Log.v(TAG, "New filter: `" + value + "`.");
                setFilter(value);
            }

            public void onInputFinish() {
                Log.v(TAG, "Clear filter.");
                setFilter(null);
            }
        });
    }

    private void onCategorySelected(ShopCategory category) {
        // Opens a new instance for the chosen category rather than filtering this one in place.
        openCategoryFragment(category.getId());
    }

    /**
     * Hides the category list and replaces the list adapter on every call. Example: typing "ca"
     * after "c" filters only the earlier "c" result, since any shop containing "ca" also contains
     * "c". Deleting back to "c" fails the startsWith test, so filtering restarts from mItems.
     */
    private void setFilter(String filter) {
        hideCategoriesList();

        if (filter == null) {
            mFilteredData = null;
        } else {
            filter = StringSimplifier.simplify(filter);

            // Narrow the previous result when the new filter extends the old one
            List<ExtendedShop> originShops;
            if (mFilteredData != null && filter.startsWith(mFilteredData.value))
                originShops = mFilteredData.shops;
            else
                originShops = mItems;

            FilteredData newFilteredData = new FilteredData();
            newFilteredData.value = filter;
            newFilteredData.shops = filterShops(originShops, filter);

            mFilteredData = newFilteredData;
        }

        // If the view is already gone, only mFilteredData changes; the next createView resets it
        // anyway.
        View view = getView();
        if (view != null) {
            ListView list = (ListView) view.findViewById(R.id.list);
            list.setAdapter(new ShopsAdapter(view.getContext(), mFilteredData == null ? mItems : mFilteredData.shops));
        }
    }

    /**
     * Splits on single spaces and keeps shops whose simplified keywords contain every word as a
     * substring. Both sides pass through StringSimplifier, so they are compared in the same form.
     * Example: "ca sh" keeps a shop with keywords "cafe shop". A null filter returns the given
     * list itself.
     */
    private static List<ExtendedShop> filterShops(List<ExtendedShop> items, String filter) {
        if (filter != null) {
            String[] keywords = filter.split(" ");

            List<ExtendedShop> result = new ArrayList<>();
            for (ExtendedShop shop : items) {
                String value = shop.getKeywords();
                if (value == null)
                    value = "";

                if (containsAll(StringSimplifier.simplify(value), keywords))
                    result.add(shop);
            }

            items = result;
        }

        return items;
    }

    /**
     * Wraps every shop and keeps the list order; a shop whose category id matches no category
     * keeps a null category name.
     */
    private static List<ExtendedShop> extendItems(List<Shop> items, List<ShopCategory> categories) {
        List<ExtendedShop> result = new ArrayList<>();

        for (Shop shop : items) {
            ExtendedShop extendedShop = new ExtendedShop(shop);

            ShopCategory category = findCategoryById(categories, shop.getCategoryId());
            if (category != null)
                extendedShop.setCategoryName(category.getName());

            result.add(extendedShop);
        }

        return result;
    }

    /**
     * Linear scan that returns the first category with a matching id, or null.
     */
    private static ShopCategory findCategoryById(List<ShopCategory> categories, long categoryId) {
        ShopCategory result = null;

        for (ShopCategory shopCategory : categories) {
            if (shopCategory.getId() == categoryId) {
                result = shopCategory;
                break;
            }
        }

        return result;
    }

    /**
     * An empty keyword array matches any value, because the loop never runs.
     */
    private static boolean containsAll(String value, String[] keywords) {
        for (String keyword : keywords) {
            if (!value.contains(keyword))
                return false;
        }

        return true;
    }

    /**
     * Builds a new list, so the loaded categories list is left unchanged.
     */
    private static List<ShopCategory> addSpecialCategories(Context context, List<ShopCategory> items) {
        List<ShopCategory> result = new ArrayList<>();
        result.add(new ShopCategory(CATEGORY_ID_FAVOURITE, context.getString(R.string.label_category_favourites)));
        result.add(new ShopCategory(CATEGORY_ID_ALL, context.getString(R.string.label_category_all)));
        result.addAll(items);
        return result;
    }

    private void openCategoryFragment(long categoryId) {
        try {
            // Reflection creates another instance of the concrete subclass, so each subclass needs
            // a public no-argument constructor. If creation fails, the error is only logged and
            // nothing opens.
            BaseShopsFragment fragment = (BaseShopsFragment) getClass().newInstance();
            fragment.setCategoryId(categoryId);
            openFragment(fragment, true);
        } catch (java.lang.InstantiationException e) {
            Log.e(TAG, "Could not open fragment: " + e.getMessage() + ".");
        } catch (IllegalAccessException e) {
            Log.e(TAG, "Could not open fragment: " + e.getMessage() + ".");
        }
    }

    private void openShopFragment(long shopId) {
        // The cinema and Xplanet have screens of their own.
        if (shopId == MultikinoShopId.load(getActivity(), -1L)) {
            openFragment(new MultikinoFragment());
            return;
        }
        // Both branches yield a ShopFragment, so the shop id is set the same way whichever class
        // is chosen.
        ShopFragment fragment = (shopId == XplanetShopId.load(getActivity(), -1L)) ? new AboutXplanetFragment() : new ShopFragment();
        fragment.setShopId(shopId);
        openFragment(fragment);
    }

    /**
     * getItemId returns the shop's own id, and hasStableIds reports that these ids are stable.
     * That is why the click listener receives shop ids. getView ignores the recycled view.
     */
    private class ShopsAdapter extends ArrayAdapter<ExtendedShop> {
        public ShopsAdapter(Context context, List<ExtendedShop> items) {
            super(context, R.layout.item_shops, items);
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            ExtendedShop item = getItem(position);
            return createItemView(item);
        }

        @Override
        public long getItemId(int position) {
            ExtendedShop item = getItem(position);
            return item.getId();
        }

        @Override
        public boolean hasStableIds() {
            return true;
        }
    }

    /**
     * Resource 0 is passed because getView inflates item_category itself. The selected state is
     * set on every call because recycled rows may still carry the state of a previous item.
     */
    private class ShopCategoriesAdapter extends ArrayAdapter<ShopCategory> {
        public ShopCategoriesAdapter(Context context, List<ShopCategory> items) {
            super(context, 0, items);
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            ShopCategory item = getItem(position);

            if (view == null)
                view = View.inflate(parent.getContext(), R.layout.item_category, null);

            // The row matching mCategoryId, including the Favourites or All entry, is highlighted
            // through the container's selected state.
            view.findViewById(R.id.container).setSelected(item.getId() == mCategoryId);

            Log.v(TAG, "Selected = " + (item.getId() == mCategoryId));

            TextView text = (TextView) view.findViewById(android.R.id.text1);
            text.setText(item.getName());

            return view;
        }
    }

    /**
     * Switches the target between VISIBLE and GONE; an INVISIBLE target becomes VISIBLE.
     */
    private static class VisibilityToggle implements View.OnClickListener {

        private final View mView;

        private VisibilityToggle(View view) {
            mView = view;
        }

        public void onClick(View view) {
            if (mView != null) {
                if (mView.getVisibility() == View.VISIBLE)
                    mView.setVisibility(View.GONE);
                else
                    mView.setVisibility(View.VISIBLE);
            }
        }
    }

    private static class FilteredData {
        /**
         * The simplified filter text that produced shops, kept so setFilter can narrow from this
         * result.
         */
        public String value;
        public List<ExtendedShop> shops;
    }

    /**
     * Adds the category name resolved in extendItems to a copy of the shop.
     */
    private static class ExtendedShop extends Shop implements Comparable<ExtendedShop> {

        private String mCategoryName = null;

        public ExtendedShop(Shop item) {
            super(item);
        }

        public String getCategoryName() {
            return mCategoryName;
        }

        public void setCategoryName(String value) {
            mCategoryName = value;
        }

        /**
         * Orders by title and treats a null title as empty, so it sorts before any non-empty
         * title.
         */
        public int compareTo(ExtendedShop another) {
            String title1 = getTitle();
            String title2 = another.getTitle();

            if (title1 == null)
                title1 = "";

            if (title2 == null)
                title2 = "";

            return title1.compareTo(title2);
        }
    }
}
