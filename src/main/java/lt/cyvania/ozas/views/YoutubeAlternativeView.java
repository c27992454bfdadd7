/*
 * A view that stands in for a video player. It shows the video's thumbnail, loaded through a
 * Volley ImageLoader, with a play icon centered on top, and tapping the thumbnail opens the
 * video's watch page through an ACTION_VIEW intent. setImageLoader supplies the loader that
 * setVideoId then uses to build both children.
 */
package lt.cyvania.ozas.views;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.android.volley.toolbox.ImageLoader;

import lt.cyvania.ozas.R;
import lt.weltatra.android.utils.views.StretchyImageView;

public class YoutubeAlternativeView extends FrameLayout {
    @SuppressWarnings("unused")
    private static final String TAG = YoutubeAlternativeView.class.getSimpleName();

    /**
     * The video id is appended directly to this prefix.
     */
    private static final String VIDEO_URL = "http://www.youtube.com/watch?v=";

    private static final String PLACEHOLDER_VIDEO_ID = "VIDEO_ID_HERE";

    /**
     * Thumbnail address template; getThumbnailUrl replaces the placeholder token with the id.
     */
    private static final String LINK = "http://img.youtube.com/vi/" + PLACEHOLDER_VIDEO_ID + "/0.jpg";

    private ImageLoader mImageLoader;

    public YoutubeAlternativeView(Context context) {
        super(context);
    }
    public YoutubeAlternativeView(Context context, AttributeSet attributes) {
        super(context, attributes);
    }
    public YoutubeAlternativeView(Context context, AttributeSet attributes, int defStyle) {
        super(context, attributes, defStyle);
    }

    /**
     * setImageLoader must be called first, because the loader is used right away. Old children are
     * removed so repeated calls do not stack. The play icon is added last so it draws on top.
     */
    public void setVideoId(String videoId) {
        Context c = getContext();

        removeAllViews();
        addView(createImageView(c, videoId, mImageLoader));
        addView(createPlayButton(c));
    }

    public void setImageLoader(ImageLoader loader) {
        // Save a reference to the image loader so that
        // when the setVideoId is called the loader is not null
        mImageLoader = loader;
    }

    private static String getThumbnailUrl(String videoId) {
        // Example: id abc replaces the token, so the path segment after vi/ becomes abc. A null id
        // throws NullPointerException.
        return LINK.replace(PLACEHOLDER_VIDEO_ID, videoId);
    }

    private static ImageView createPlayButton(Context c) {
        ImageView frame = new ImageView(c);
        frame.setImageDrawable(c.getResources().getDrawable(R.drawable.play_icon));

        // Wrap-content size and centre gravity keep the icon at its natural size in the middle of
        // the frame.
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER;
        frame.setLayoutParams(params);

        return frame;
    }

    private static ImageView createImageView(Context c, String videoId, ImageLoader loader) {
        StretchyImageView image = new StretchyImageView(c);

        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        image.setLayoutParams(params);

        // Only the thumbnail gets the click handler.
        image.setOnClickListener(new VideoListener(videoId));

        String url = getThumbnailUrl(videoId);
        // The same placeholder drawable is shown while loading and when loading fails.
        ImageLoader.ImageListener listener =
                ImageLoader.getImageListener(image, R.drawable.image_placeholder, R.drawable.image_placeholder);
        loader.get(url, listener);

        return image;
    }

    /**
     * Holds the id of the one thumbnail it was created for.
     */
    static class VideoListener implements OnClickListener {
        String videoId = null;

        public VideoListener(String videoId) {
            this.videoId = videoId;
        }

        @Override
        public void onClick(View v) {
            String url = VIDEO_URL + videoId;
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            // startActivity throws ActivityNotFoundException when no installed app handles the
            // view intent.
            v.getContext().startActivity(intent);
        }
    }
}
