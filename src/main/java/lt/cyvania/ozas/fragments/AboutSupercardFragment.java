/*
 * Builds a screen from the AboutSupercard record and its images in the local database. The images
 * appear as a swipeable pager with a page indicator, above a description. loadData holds a
 * database reference while the record and its images are read. When no record exists, the screen
 * shows a toast and returns a null view, so the action bar's content holder stays empty.
 */
package lt.cyvania.ozas.fragments;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.viewpagerindicator.CirclePageIndicator;

import java.util.Arrays;

import lt.cyvania.ozas.ActionbarView;
import lt.cyvania.ozas.DatabaseHelper;
import lt.cyvania.ozas.R;
import lt.cyvania.ozas.adapters.ImagePagerAdapter;
import lt.cyvania.ozas.helpers.Analytics;
import lt.cyvania.ozas.models.AboutSupercard;
import lt.cyvania.ozas.models.ShopImage;

public class AboutSupercardFragment
        extends ActionbarFragment {

    private static final String TAG = AboutSupercardFragment.class.getSimpleName();

    @Override
    protected View createView(
            LayoutInflater layoutInflater,
            ViewGroup emptyContainer,
            Bundle savedInstanceState) {
        final Context CONTEXT = layoutInflater.getContext();
        final AboutSupercard DATA = loadData(CONTEXT);

        View mainView;
        // Unlike the Ozas screen, the not-found toast here is shown whatever the state of the
        // update service.
        if (DATA == null) {
            Log.e(TAG, "Data is null.");
            tryToast(R.string.toast_data_not_found);
            mainView = null;
        } else {
            mainView = layoutInflater.inflate(R.layout.fragment_about_supercard, null);

            // Image
            final ViewPager IMAGE_PAGER = (ViewPager)mainView.findViewById(R.id.imagePager);
            // With no images, the pager still gets an adapter with a single ShopImage.EMPTY entry,
            // so it has one page instead of none.
            if (DATA.getImages().isEmpty()) {
                IMAGE_PAGER.setAdapter(new ImagePagerAdapter(
                        Arrays.asList(new ShopImage[]{ShopImage.EMPTY}),
                        getImageLoader(),
                        null));
            } else {
                IMAGE_PAGER.setAdapter(
                        new ImagePagerAdapter(DATA.getImages(), getImageLoader(), null));
            }
            final CirclePageIndicator IMAGE_PAGER_INDICATOR =
                    (CirclePageIndicator)mainView.findViewById(R.id.imagePagerIndicator);
            // Uses the real image count, so both the empty case (one placeholder page) and a
            // single image hide the dots; for example, 3 images show them.
            IMAGE_PAGER_INDICATOR.setVisibility(DATA.getImages().size() < 2 ? View.GONE : View.VISIBLE);
            IMAGE_PAGER_INDICATOR.setViewPager(IMAGE_PAGER);

            // Description
            final TextView DESCRIPTION = (TextView)mainView.findViewById(R.id.description);
            DESCRIPTION.setText(DATA.getText());
        }

        return mainView;
    }

    @Override
    protected void initActionbarView(
            ActionbarView barView) {
        barView.setTitle(getString(R.string.title_about_supercard));
        barView.setLogoResource(Section.SUPERCARD.resourceId);
    }

    @Override
    public void onStart() {
        super.onStart();
        Analytics.onScreenOpen(getActivity(), Analytics.Screen.ABOUT_SUPERCARD);
    }

    /**
     * The reference keeps the database open while loading, and the finally block releases it even
     * when loading throws.
     */
    private static AboutSupercard loadData(
            Context context) {
        final SQLiteDatabase DATABASE = DatabaseHelper.getInstance(context).getReadableDatabase();
        DATABASE.acquireReference();
        try {
            return loadData(DATABASE);
        } finally {
            DATABASE.releaseReference();
        }
    }

    /**
     * Images are loaded only when a record is found; otherwise null is passed back to createView.
     */
    private static AboutSupercard loadData(
            SQLiteDatabase database) {
        AboutSupercard data = AboutSupercard.load(database);
        if (data != null) {
            data.loadImages(database);
        }
        return data;
    }

}
