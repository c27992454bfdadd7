package lt.cyvania.ozas.views.map.canvas;

import android.graphics.Canvas;
import android.graphics.Picture;

/**
 * Picture object.
 */
public class PictureObject extends MapObject {
    /** Name tag for logger. */
    private static final String TAG = PictureObject.class.getSimpleName();

    private final Picture mPicture;
    /** Object boundaries proportions. */
    private final float mX, mY, mScaleX, mScaleY;

    public PictureObject(float x, float y, float z, Picture picture, float width, float height,
                         OnClickListener onClickListener) {

        super(z, onClickListener);
        mPicture = picture;
        // Calculate boundaries proportions for touch recognition
        mX = x - width / 2;
        mY = y - height / 2;
        // Maps the picture's own size to the requested size. For example, a 20 wide picture at
        // width 40 gives scale 2.
        mScaleX = width / picture.getWidth();
        mScaleY = height / picture.getHeight();
    }

    @Override
    void draw(Canvas canvas) {
        canvas.save();
        canvas.translate(mX, mY);
        canvas.scale(mScaleX, mScaleY);
        canvas.drawPicture(mPicture);
        canvas.restore();
    }

    /**
     * {@inheritDoc}
     * Checks if touch position is inside of the picture boundaries.
     *
     * @param touchX X-coordinate of touch.
     * @param touchY Y-coordinate of touch.
     */
    @Override
    boolean onClick(float touchX, float touchY) {
        if (mOnClickListener == null) return false;
        boolean notify = false;
        // Actual picture parameters
        float sceneWidth = mScaleX * mPicture.getWidth();
        float sceneHeight = mScaleY * mPicture.getHeight();
        // If touch is inside picture then notify
        if (mX <= touchX && touchX <= mX + sceneWidth
                && mY <= touchY && touchY <= mY + sceneHeight) {
            mOnClickListener.onClick();
            notify = true;
        }
        return notify;
    }
}
