/*
 * Recognises a single-finger tap from a stream of touch events. A down event records the start
 * time and position, later events are checked against a 200 ms and 10-unit limit, and an up event
 * still within both limits reports its own position to the listener. Any event with more than one
 * pointer, or any intermediate event that breaks a limit, ends tracking, so the following up is
 * ignored.
 */
package lt.cyvania.ozas.views.map.canvas;

import android.view.MotionEvent;

/**
 * Detects whether a single click has occurred.
 */
public class ClickGestureDetector {
    private static final String TAG = ClickGestureDetector.class.getSimpleName();

    /**
     * Both limits are measured from the down event; distance uses the same coordinate units as
     * MotionEvent.getX and getY.
     */
    private static final long MAX_DURATION = 200;
    private static final double MAX_DISTANCE = 10;

    private final OnClickGestureListener mListener;

    private long mStartTimestamp;
    private double mStartX;
    private double mStartY;

    private boolean mActive = false;

    public ClickGestureDetector(OnClickGestureListener listener) {
        if (listener == null) {
            throw new IllegalArgumentException("Listener is null");
        }

        mListener = listener;
    }

    public boolean onTouchEvent(MotionEvent event) {
        // A second finger means this is not a tap, so tracking is dropped until the next down
        // event.
        if (event.getPointerCount() > 1) {
            mActive = false;
            return false;
        }

        boolean handled = false;

        float x = event.getX();
        float y = event.getY();

        switch(event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                startTracking(x, y);
                mActive = true;
                handled = true;
                break;

            case MotionEvent.ACTION_UP:
                if (mActive) {
                    // Example: down at (0, 0) and up at (6, 8) 150 ms later gives distance 10
                    // within 200 ms, so the click fires; up at (9, 9) gives about 12.7 and is
                    // rejected.
                    if (checkTracking(x, y)) {
                        mListener.onClick(x, y);
                        handled = true;
                    }

                    mActive = false;
                }
                break;

            default:
                // Move and other events keep the gesture alive only while both limits hold; once
                // one is broken, false is returned and the later up is ignored.
                if (mActive) {
                    handled = checkTracking(x, y);
                    if (!handled) {
                        mActive = false;
                    }
                }
                break;
        }

        return handled;
    }

    private void startTracking(double x, double y) {
        mStartTimestamp = System.currentTimeMillis();
        mStartX = x;
        mStartY = y;
    }

    private boolean checkTracking(double x, double y) {
        long currentTimestamp = System.currentTimeMillis();
        long duration = currentTimestamp - mStartTimestamp;
        if (duration > MAX_DURATION) {
            return false;
        }

        double distance = calculateDistance(mStartX, mStartY, x, y);
        if (distance > MAX_DISTANCE) {
            return false;
        }

        return true;
    }

    private static double calculateDistance(double x1, double y1, double x2, double y2) {
        return Math.sqrt(Math.pow(x1 - x2, 2) + Math.pow(y1 - y2, 2));
    }

    public static interface OnClickGestureListener {
        public void onClick(float x, float y);
    }
}
