/*
 * Pages through a fixed array of image URLs, giving each page its own NetworkImageView that loads
 * its URL through the shared ImageLoader. Either constructor ends with a non-null URL array; the
 * list form first converts Image objects to their URLs. Pages are created on demand and removed
 * from the container when the pager discards them.
 */
package lt.cyvania.ozas.adapters;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;

import java.util.List;

import lt.cyvania.ozas.R;
import lt.cyvania.ozas.models.Image;

public class ImagePagerAdapter extends PagerAdapter{
    /**
     * Used for every page; a null scale type passed to the constructor keeps CENTER_CROP.
     */
    ImageView.ScaleType scaleType = ImageView.ScaleType.CENTER_CROP;
    private final String[] mUrls;
    private final ImageLoader mImageLoader;

    public ImagePagerAdapter(String[] urls, ImageLoader imageLoader, final ImageView.ScaleType scaleType) {
        if (urls == null) {
            throw new IllegalArgumentException("Array is null");
        }
        mUrls = urls;
        mImageLoader = imageLoader;
        if (scaleType != null) {
            this.scaleType = scaleType;
        }
    }

    public ImagePagerAdapter(List<? extends Image> images, ImageLoader imageLoader, final ImageView.ScaleType scaleType) {
        this(toUrls(images), imageLoader, scaleType);
    }

    @Override
    public int getCount() {
        return mUrls.length;
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        // instantiateItem returns the view itself as the page key, so identity comparison is
        // enough.
        return view == o;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Context context = container.getContext();
        NetworkImageView view = new NetworkImageView(context);
        // The default image covers the time before loading and a failed load; setting it directly
        // as well shows it immediately.
        view.setDefaultImageResId(R.drawable.image_placeholder);
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        view.setImageResource(R.drawable.image_placeholder);
        view.setScaleType(scaleType);
        view.setImageUrl(mUrls[position], mImageLoader);
        // Index 0 inserts the page at the front of the container's children.
        container.addView(view, 0);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    private static String[] toUrls(List<? extends Image> images) {
        if (images == null) {
            // Thrown while building the arguments for the delegated constructor, before its own
            // null check runs.
            throw new IllegalStateException("List of images is null");
        }

        String[] urls = new String[images.size()];
        int index = 0;
        for (Image image : images) {
            urls[index++] = image.getUrl();
        }

        return urls;
    }
}
