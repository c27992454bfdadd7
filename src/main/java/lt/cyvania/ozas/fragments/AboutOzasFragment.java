/*
 * Builds a screen from the single AboutOzas record in the local database: its images, working
 * hours, description and first contact number. createView reads the data through the two loadData
 * overloads. The Context overload holds a database reference around the SQLiteDatabase overload,
 * which also fills in images and contacts. With no record it returns a null view, leaving the
 * action bar's content holder empty. One image goes into a plain ImageView, while two or more go
 * into a ViewPager with a page indicator; toUrlsArray turns the image models into the URL array
 * the pager adapter takes.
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
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.List;

import lt.cyvania.ozas.ActionbarView;
import lt.cyvania.ozas.DatabaseHelper;
import lt.cyvania.ozas.R;
import lt.cyvania.ozas.adapters.ImagePagerAdapter;
import lt.cyvania.ozas.helpers.Analytics;
import lt.cyvania.ozas.helpers.CallClickListener;
import lt.cyvania.ozas.helpers.ServiceHelper;
import lt.cyvania.ozas.models.AboutOzas;
import lt.cyvania.ozas.models.AboutOzasImage;
import lt.cyvania.ozas.services.UpdateService;

public class AboutOzasFragment
        extends ActionbarFragment {

    private static final String TAG = AboutOzasFragment.class.getSimpleName();

    @Override
    protected View createView(
            LayoutInflater layoutInflater,
            ViewGroup emptyContainer,
            Bundle savedInstanceState) {
        final Context CONTEXT = layoutInflater.getContext();
        final AboutOzas DATA = loadData(CONTEXT);

        View mainView;
        // A null view is returned here and ActionbarFragment skips adding it; the not-found toast
        // is shown only when UpdateService is not running.
        if (DATA == null) {
            Log.e(TAG, "Data is null.");
            mainView = null;
            if (!ServiceHelper.isServiceRunning(getActivity(), UpdateService.class)) {
                tryToast(R.string.toast_data_not_found);
            }
        } else {
            mainView = layoutInflater.inflate(R.layout.fragment_about_ozas, null);

            // Images
            final ImageView IMAGE = (ImageView)mainView.findViewById(R.id.image);
            final ViewGroup IMAGES_CONTAINER = (ViewGroup)mainView.findViewById(R.id.images);
            // INVISIBLE rather than GONE, so the image area keeps its space in the layout even
            // when there are no images.
            if (DATA.getImages().isEmpty()) {
                IMAGE.setVisibility(View.INVISIBLE);
                IMAGES_CONTAINER.setVisibility(View.INVISIBLE);
            } else {
                final List<AboutOzasImage> LIST = DATA.getImages();
                final int SIZE = LIST.size();
                // Exactly one image: it goes straight into the ImageView, and the placeholder
                // drawable is used both while loading and if loading fails.
                if (SIZE == 1) {
                    IMAGE.setVisibility(View.VISIBLE);
                    IMAGES_CONTAINER.setVisibility(View.INVISIBLE);

                    final ImageLoader.ImageListener IMAGE_LISTENER = ImageLoader.getImageListener(
                            IMAGE,
                            R.drawable.image_placeholder,
                            R.drawable.image_placeholder);
                    Log.e(TAG, "" + DATA.getImages().size());
                    getImageLoader().get(DATA.getImages().get(0).getUrl(), IMAGE_LISTENER);
                } else {
                    IMAGE.setVisibility(View.INVISIBLE);
                    IMAGES_CONTAINER.setVisibility(View.VISIBLE);
                    final ViewPager IMAGE_PAGER = (ViewPager)mainView.findViewById(R.id.imagePager);
                    IMAGE_PAGER.setAdapter(new ImagePagerAdapter(
                            toUrlsArray(LIST),
                            getImageLoader(),
                            ImageView.ScaleType.FIT_START));
                    // Asking the parent not to intercept lets horizontal swipes reach the pager
                    // instead of an enclosing scroll container; returning false leaves the event
                    // for the pager's own handling.
                    IMAGE_PAGER.setOnTouchListener(new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View view, MotionEvent motionEvent) {
                            view.getParent().requestDisallowInterceptTouchEvent(true);
                            return false;
                        }
                    });
                    final CirclePageIndicator IMAGE_PAGER_INDICATOR =
                            (CirclePageIndicator)mainView.findViewById(R.id.imagePagerIndicator);
                    // This branch only runs with two or more images, so the check here always
                    // picks VISIBLE.
                    IMAGE_PAGER_INDICATOR.setVisibility(LIST.size() < 2 ? View.GONE : View.VISIBLE);
                    IMAGE_PAGER_INDICATOR.setViewPager(IMAGE_PAGER);
                    // Raises the indicator above its siblings so the dots are drawn over the
                    // images.
                    IMAGE_PAGER_INDICATOR.bringToFront();
                }
            }

            // Working hours
            final TextView WORKING_HOURS = (TextView)mainView.findViewById(R.id.workingHours);
            WORKING_HOURS.setText(DATA.getWorkingHours());

            // Description
            final TextView DESCRIPTION = (TextView)mainView.findViewById(R.id.description);
            DESCRIPTION.setText(DATA.getText());

            // Call
            final Button BUTTON_CALL = (Button)mainView.findViewById(R.id.buttonCall);
            // Only the first contact is used; with no contacts the button is removed from the
            // layout with GONE.
            if (DATA.getContacts().isEmpty()) {
                BUTTON_CALL.setVisibility(View.GONE);
            } else {
                final String NUMBER = DATA.getContacts().get(0).getContact();
                BUTTON_CALL.setVisibility(View.VISIBLE);
                BUTTON_CALL.setText(NUMBER);
                BUTTON_CALL.setOnClickListener(new CallClickListener(NUMBER));
            }
        }

        return mainView;
    }

    @Override
    protected void initActionbarView(
            ActionbarView barView) {
        barView.setLogoResource(Section.OZAS.resourceId);
    }

    @Override
    public void onStart() {
        super.onStart();
        Analytics.onScreenOpen(getActivity(), Analytics.Screen.ABOUT_OZAS);
    }

    /**
     * The reference keeps the database open for the reads, and the finally block releases it even
     * if loading throws.
     */
    private static AboutOzas loadData(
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
     * Returns null when AboutOzas.load finds no record; images and contacts are loaded only for a
     * found record.
     */
    private static AboutOzas loadData(
            SQLiteDatabase database) {
        AboutOzas data = AboutOzas.load(database);
        if (data != null) {
            data.loadImages(database);
            data.loadContacts(database);
        }
        return data;
    }

    /**
     * Copies the list into an array of the same size and reuses the array overload; for example,
     * three images give three URLs in the same order.
     */
    public static String[] toUrlsArray(
            List<AboutOzasImage> images) {
        return toUrlsArray(images.toArray(new AboutOzasImage[images.size()]));
    }

    public static String[] toUrlsArray(
            AboutOzasImage[] images) {
        String[] array = new String[images.length];
        // An empty input gives an empty array, because the loop body never runs when the length is
        // 0.
        for (int i = 0; i != array.length; ++i) {
            array[i] = images[i].getUrl();
        }
        return array;
    }

}
