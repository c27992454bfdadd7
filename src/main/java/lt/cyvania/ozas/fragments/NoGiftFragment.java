/*
 * Shows a fixed layout that can also display one image from a URL. createInstance stores the URL
 * in the fragment arguments, onCreate reads it back, and createView requests the image through the
 * shared image loader. Because fragment arguments are restored on recreation, the URL comes back
 * without any saved-state handling. The action bar is left unchanged.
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

public class NoGiftFragment extends ActionbarFragment {
    private static final String ARGUMENT_IMAGE_URL = "image_url";

    private String mImageUrl = null;

    /**
     * Variant without arguments, so only the layout is shown and no image is downloaded.
     */
    public static NoGiftFragment createInstance() {
        return createInstance((Bundle) null);
    }

    /**
     * Rejects null here, so whenever the argument key is present its value is non-null.
     */
    public static NoGiftFragment createInstance(String imageUrl) {
        if (imageUrl == null)
            throw new IllegalArgumentException("Image URL is null");

        Bundle arguments = new Bundle();
        arguments.putString(ARGUMENT_IMAGE_URL, imageUrl);

        return createInstance(arguments);
    }

    private static NoGiftFragment createInstance(Bundle arguments) {
        NoGiftFragment fragment = new NoGiftFragment();
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle arguments = getArguments();
        // The key check keeps mImageUrl null when the no-URL factory was used.
        if (arguments != null && arguments.containsKey(ARGUMENT_IMAGE_URL))
            mImageUrl = arguments.getString(ARGUMENT_IMAGE_URL);
    }

    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container, Bundle savedState) {
        View rootView;

        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_no_gift, container, false);
        if (mImageUrl != null) {
            ImageView imageView = (ImageView) rootView.findViewById(R.id.image);
            // The same placeholder drawable is shown while the image loads and if loading fails.
            ImageLoader.ImageListener listener = ImageLoader.getImageListener(
                imageView, R.drawable.image_placeholder, R.drawable.image_placeholder);
            getImageLoader().get(mImageUrl, listener);
        }

        return rootView;
    }

    @Override
    protected void initActionbarView(ActionbarView actionbar) {
        // Do nothing.
    }
}
