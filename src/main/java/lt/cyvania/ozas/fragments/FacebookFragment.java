/*
 * Shows a mostly static screen that can also load one remote image into its ImageView through the
 * shared image loader. Instances come from createInstance, which puts the optional URL into the
 * arguments Bundle so it survives recreation. onCreate reads the URL from the arguments and
 * createView uses it. The actionbar gets no title or actions.
 */
package lt.cyvania.ozas.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.android.volley.toolbox.ImageLoader;

import lt.cyvania.ozas.ActionbarView;
import lt.cyvania.ozas.R;
import lt.cyvania.ozas.helpers.Analytics;

public class FacebookFragment extends ActionbarFragment {

    private static final String TAG = FacebookFragment.class.getSimpleName();

    private static final String ARGUMENT_IMAGE_URL = "image_url";

    private String mImageUrl = null;

    public static FacebookFragment createInstance() {
        // Null arguments leave mImageUrl null, so only the layout is shown.
        return createInstance((Bundle) null);
    }

    public static FacebookFragment createInstance(String imageUrl) {
        // The one-argument form requires a URL; callers without one use the no-argument form.
        if (imageUrl == null)
            throw new IllegalArgumentException("Image URL is null");

        Bundle args = new Bundle();
        args.putString(ARGUMENT_IMAGE_URL, imageUrl);

        return createInstance(args);
    }

    private static FacebookFragment createInstance(Bundle args) {
        FacebookFragment fragment = new FacebookFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        if (args != null) {
            if (args.containsKey(ARGUMENT_IMAGE_URL))
                mImageUrl = args.getString(ARGUMENT_IMAGE_URL);
        }
    }

    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_facebook, null);

        if (mImageUrl != null) {
            ImageView imageView = (ImageView) view.findViewById(R.id.image);
            // The same placeholder is shown while the image loads and also if loading fails.
            ImageLoader.ImageListener imageListener = ImageLoader.getImageListener(imageView,
                    lt.cyvania.ozas.R.drawable.image_placeholder,
                    lt.cyvania.ozas.R.drawable.image_placeholder);
            getImageLoader().get(mImageUrl, imageListener);
        }

        return view;
    }

    @Override
    protected void initActionbarView(ActionbarView actionbarView) {
    }

    @Override
    public void onStart() {
        super.onStart();

        Analytics.onScreenOpen(getActivity(), Analytics.Screen.FACEBOOK);
    }

}
