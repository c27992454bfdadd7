/*
 * Turns single-pointer touch events into drag callbacks. A down or a first move asks the listener
 * to begin, each further move reports the step since the previous position, and up or cancel ends
 * the drag. Focus holds the latest pointer position and drag holds the last step's offset, which
 * the listener reads through the getters during its callbacks. A second pointer ends an active
 * drag so multi-touch events are left to other handlers.
 */
package lt.cyvania.ozas.views.map.canvas;

import android.view.MotionEvent;

class DragGestureDetector {
    public static interface OnDragGestureListener {
        public boolean onBeginDrag(DragGestureDetector detector);
        public void onEndDrag(DragGestureDetector detector);
        public boolean onDrag(DragGestureDetector detector);
    }

    private final OnDragGestureListener mListener;

    private float mFocusX;
    private float mFocusY;
    /**
     * Offset of the last move relative to the previous focus, not to where the drag began; zero
     * right after a drag begins.
     */
    private float mDragX;
    private float mDragY;

    private boolean mDragging = false;

    public DragGestureDetector(OnDragGestureListener listener) {
        mListener = listener;
    }

    public float getFocusX() {
        return mFocusX;
    }

    public float getFocusY() {
        return mFocusY;
    }

    public float getDragX() {
        return mDragX;
    }

    public float getDragY() {
        return mDragY;
    }

    public boolean onTouchEvent(MotionEvent event) {
        if (event.getPointerCount() > 1) {
            if (mDragging) {
                mDragging = false;

                mListener.onEndDrag(this);
            }

            return false;
        }

        float x = event.getX();
        float y = event.getY();

        boolean handled = false;
        switch(event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (!mDragging) {
                    if (startTracking(x, y)) {
                        mDragging = true;
                        handled = true;
                    }
                }
                break;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mDragging) {
                    mDragging = false;
                    stopTracking();
                    handled = true;
                }
                break;

            case MotionEvent.ACTION_MOVE:
                if (!mDragging) {
                    // Starting on a move lets a drag resume after a second pointer lifts, since
                    // the multi-pointer event ended it and no new down event arrives.
                    if (startTracking(x, y)) {
                        mDragging = true;
                        handled = true;
                    }
                } else {
                    // A false return from onDrag stops the drag here; the next move calls
                    // onBeginDrag again.
                    if (continueTracking(x, y)) {
                        handled = true;
                    } else {
                        mDragging = false;
                    }
                }
                break;

            default:
                handled = mDragging;
                break;
        }

        return handled;
    }

    private boolean startTracking(float x, float y) {
        mFocusX = x;
        mFocusY = y;

        mDragX = 0;
        mDragY = 0;

        // The listener decides whether a drag starts; false leaves the event unhandled and
        // dragging off.
        return mListener.onBeginDrag(this);
    }

    private boolean continueTracking(float x, float y) {
        // Example: focus (100, 50) and a move to (104, 47) gives drag (4, -3) and a new focus of
        // (104, 47).
        mDragX = x - mFocusX;
        mDragY = y - mFocusY;

        mFocusX = x;
        mFocusY = y;

        return mListener.onDrag(this);
    }

    private void stopTracking() {
        mListener.onEndDrag(this);
    }
}
