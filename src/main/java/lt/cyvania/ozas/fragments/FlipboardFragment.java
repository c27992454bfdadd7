/*
 * Shows trending items in a JazzyViewPager. ItemAdapter builds one page per FlipboardItem and is
 * wrapped in an InfinitePagerAdapter, and the pager starts at the item count times 1000. Each page
 * shows a title, an image, an "n/count" index, a price given in cents and a shop logo. Pages with
 * a positive shop id open that shop's ShopFragment when tapped. Items load once per createView,
 * while each page reads its shop logo URL from the database when it is built.
 */
package lt.cyvania.ozas.fragments;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.jfeinstein.jazzyviewpager.JazzyViewPager;

import java.util.List;

import lt.cyvania.ozas.ActionbarView;
import lt.cyvania.ozas.DatabaseHelper;
import lt.cyvania.ozas.R;
import lt.cyvania.ozas.adapters.InfinitePagerAdapter;
import lt.cyvania.ozas.database.Shops;
import lt.cyvania.ozas.helpers.Analytics;
import lt.cyvania.ozas.models.FlipboardItem;
import lt.cyvania.ozas.v2.OzasApplication;

public class FlipboardFragment extends ActionbarFragment {

    @SuppressWarnings("unused")
    private static final String TAG = FlipboardFragment.class.getSimpleName();

    /**
     * The page label template, where {POSITION} is one-based.
     */
    private static final String PAGE_INDEX_HTML = "{POSITION}/{COUNT}";
    private static final String CURRENCY_STRING = "LT";

    /**
     * For example, 5 items start the pager at position 5000.
     */
    private static final int CURRENT_ITEM_MULTIPLIER = 1000;

    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_flipboard, null);

        // Loaded synchronously each time the view is created.
        List<FlipboardItem> items = FlipboardItem.loadAll(inflater.getContext());

        JazzyViewPager pager = (JazzyViewPager) view.findViewById(R.id.viewPager);
        ItemAdapter adapter = new ItemAdapter(pager, items);
        pager.setAdapter(new InfinitePagerAdapter(adapter));
        pager.setCurrentItem(items.size() * CURRENT_ITEM_MULTIPLIER);

        return view;
    }

    @Override
    protected void initActionbarView(ActionbarView actionbarView) {
        actionbarView.setTitle(getString(R.string.navigation_trending));
    }

    @Override
    public void onStart() {
        super.onStart();

        Analytics.onScreenOpen(getActivity(), Analytics.Screen.FLIPBOARD);
    }

    private void openShopFragment(long shopId) {
        ShopFragment fragment = new ShopFragment();
        fragment.setShopId(shopId);
        openFragment(fragment);
    }

    private class ItemAdapter extends PagerAdapter {

        private final JazzyViewPager mPager;
        private final FlipboardItem[] mItems;

        /**
         * The field initializer runs at construction and casts the activity's Application, so the
         * adapter must be created while the fragment is attached.
         */
        private ImageLoader mImageLoader = ((OzasApplication) getActivity().getApplication()).getImageLoader();

        public ItemAdapter(JazzyViewPager pager, List<FlipboardItem> items) {
            this(pager, items.toArray(new FlipboardItem[items.size()]));
        }

        public ItemAdapter(JazzyViewPager pager, FlipboardItem[] items) {
            mPager = pager;
            mItems = items;
        }

        @Override
        public Object instantiateItem(ViewGroup viewGroup, int position) {
            Context context = viewGroup.getContext();
            View view = View.inflate(context, R.layout.item_flipboard, null);

            // Here position indexes mItems directly, so it must lie between 0 and getCount() - 1.
            FlipboardItem item = mItems[position];

            TextView titleTextView = (TextView) view.findViewById(R.id.title);
            titleTextView.setText(item.getTitle());

            String imageUrl = item.getImageUrl();
            // A null URL leaves whatever image the layout defines.
            if (imageUrl != null) {
                NetworkImageView imageView = (NetworkImageView) view.findViewById(R.id.image);
                imageView.setImageUrl(imageUrl, mImageLoader);
                imageView.setDefaultImageResId(R.drawable.image_placeholder);
            }

            TextView pageIndexTextView = (TextView) view.findViewById(R.id.pageIndex);
            pageIndexTextView.setText(getPageIndexSpanned(position));

            TextView priceTextView = (TextView) view.findViewById(R.id.price);
            // A price of zero or less hides the label but keeps its space, because it is set
            // INVISIBLE rather than GONE. The text is cleared too.
            if (item.getPrice() <= 0) {
                priceTextView.setVisibility(View.INVISIBLE);
                priceTextView.setText(null);
            }
            else {
                priceTextView.setVisibility(View.VISIBLE);
                priceTextView.setText(getPriceString(item.getPrice()));
            }

            long shopId = item.getShopId();
            NetworkImageView shopLogoImageView = (NetworkImageView) view.findViewById(R.id.shopLogo);
            shopLogoImageView.setDefaultImageResId(R.drawable.image_placeholder);
            // A shop id of zero or less means no shop: the logo is hidden, and the click listener
            // is removed so a reused view can't open a stale shop.
            if (shopId <= 0) {
                shopLogoImageView.setVisibility(View.INVISIBLE);
                view.setOnClickListener(null);
            }
            else {
                shopLogoImageView.setVisibility(View.VISIBLE);
                String logoUrl = loadShopLogoUrl(context, shopId);
                shopLogoImageView.setImageUrl(logoUrl, mImageLoader);
                view.setOnClickListener(new ShopClickListener(shopId));
            }

            viewGroup.addView(view);
            // Registers the page view with the pager for this position, for use by its page
            // transitions.
            mPager.setObjectForPosition(view, position);

            return view;
        }

        private Spanned getPageIndexSpanned(int position) {
            return Html.fromHtml(getPageIndexHtml(position));
        }

        private String getPageIndexHtml(int position) {
            String positionStr = Integer.toString(position + 1);
            // The count is this adapter's own item count, so position 2 of 7 items shows "3/7".
            String countStr = Integer.toString(getCount());

            String html = PAGE_INDEX_HTML.replace("{POSITION}", positionStr).replace("{COUNT}", countStr);
            return html;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // instantiateItem returns the page view itself as the key, so removing that object
            // removes the page.
            container.removeView((View) object);
        }

        @Override
        public int getCount() {
            return mItems.length;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

    }

    private class ShopClickListener implements View.OnClickListener {

        private final long mShopId;

        public ShopClickListener(long shopId) {
            mShopId = shopId;
        }

        @Override
        public void onClick(View view) {
            openShopFragment(mShopId);
        }

    }

    /**
     * Formats cents with a comma: 1205 gives "12,05 LT", 1250 gives "12,50 LT" and 1200 gives "12
     * LT". It is only called for positive prices.
     */
    private static String getPriceString(int cents) {
        int cBeforePoint = cents / 100;
        int cAfterPoint = cents % 100;

        if (cAfterPoint == 0)
            return cBeforePoint + " LT";
        else if (cAfterPoint < 10)
            return cBeforePoint + ",0" + cAfterPoint + " LT";
        else
            return cBeforePoint + "," + cAfterPoint + " LT";
    }

    /**
     * Holds a database reference during the single logo query and releases it in finally, even
     * when the query throws.
     */
    private static String loadShopLogoUrl(Context context, long shopId) {
        DatabaseHelper helper = DatabaseHelper.getInstance(context);
        SQLiteDatabase database = helper.getReadableDatabase();

        database.acquireReference();
        try {
            return Shops.loadLogo(shopId, database);
        }
        finally {
            database.releaseReference();
        }
    }

}
