/*
 * Pan-and-zoom view that draws a sorted list of MapObject items under one scale and one
 * translation, turns pinch, drag and click gestures into changes of that transform or into clicks
 * on objects, and runs queued centre-and-zoom animations on a background thread. onTouchEvent
 * feeds the detectors chosen by mGestureMode, and their listeners update mScaleFactor, mTranslateX
 * and mTranslateY, clamp them with boundTranslation and invalidate. centerAt hands AnimatorTask
 * values to an AnimatorThread that lives from attach to detach. That thread steps the same fields
 * while holding the view's monitor, which onDraw, addObject(s) and removeObject(s) also take, and
 * touch input is refused until each task ends.
 */
package lt.cyvania.ozas.views.map.canvas;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Build;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

public class MapView extends View {
    /** Animator thread sleep time between the steps (in ms). */
    private static final int ANIMATOR_SLEEP = 20;
    /** Name tag for logger. */
    private static final String TAG = MapView.class.getSimpleName();
    /**
     * Platform pinch detector; the drag and click detectors come from this package and report to
     * the listener classes declared below.
     */
    private final ScaleGestureDetector mScaleGestureDetector;
    private final DragGestureDetector mDragGestureDetector;
    private final ClickGestureDetector mClickGestureDetector;
    /**
     * Cleared by the animator thread for the length of each task and read by onTouchEvent on the
     * UI thread, hence volatile; while false every touch event is refused.
     */
    private volatile boolean mTouchEnabled = true;
    /** Current scale factor and its allowed range. */
    private float mScaleFactor = 1.0f;
    /**
     * centerAt throws for targets outside [mMinScaleFactor, mMaxScaleFactor], a pinch step that
     * would leave this range is dropped whole, and animate clamps to it after each step.
     */
    private float mMinScaleFactor = 1.0f;
    private float mMaxScaleFactor = 4.0f;
    /** The left top position of map in scene (unscaled) coordinates. */
    private float mTranslateX = 0.0f;
    /**
     * Translation is applied after scaling in onDraw, so screen x = (scene x + mTranslateX) *
     * mScaleFactor and, back again, scene x = screen x / mScaleFactor - mTranslateX, the formula
     * the click listener uses.
     */
    private float mTranslateY = 0.0f;
    /** Width and height in scene (unscaled) coordinates. */
    private float mWidth = 0.0f;
    /**
     * Set only by setSize; until then both are 0, which boundTranslation treats as a scene smaller
     * than a laid-out view and centres.
     */
    private float mHeight = 0.0f;
    /** GestureMode. */
    private GestureMode mGestureMode = GestureMode.NONE;
    /**
     * When false, setSize and the add and remove methods change state without calling invalidate;
     * addObjects and removeObjects use this to redraw once per batch.
     */
    private boolean mRenderingEnabled = true;
    /** Scene objects in order of rendering. */
    private final List<MapObject> mObjects = new ArrayList<>();
    /**
     * Non-null only between onAttachedToWindow and onDetachedFromWindow; centerAt checks it to
     * choose between queueing now and posting.
     */
    private AnimatorThread mAnimator = null;

    public MapView(Context context) {
        super(context);
        mScaleGestureDetector = new ScaleGestureDetector(context, new MyOnScaleGestureListener());
        mDragGestureDetector = new DragGestureDetector(new MyOnDragGestureListener());
        mClickGestureDetector = new ClickGestureDetector(new MyOnClickGestureListener());
        initialize();
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mScaleGestureDetector = new ScaleGestureDetector(context, new MyOnScaleGestureListener());
        mDragGestureDetector = new DragGestureDetector(new MyOnDragGestureListener());
        mClickGestureDetector = new ClickGestureDetector(new MyOnClickGestureListener());
        initialize();
    }

    private void initialize() {
        // Use software layer where layer types are available
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            setLayerType(LAYER_TYPE_SOFTWARE, null);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // A fresh thread on every attach, because a Thread that has run cannot be started again;
        // the previous one was interrupted and dropped on detach.
        mAnimator = new AnimatorThread();
        mAnimator.start();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // The interrupt wakes the thread from take() or from sleep in animate, and its run loop
        // then exits; tasks still queued are dropped with it.
        mAnimator.interrupt();
        mAnimator = null;
    }

    /**
     * Scene x at the middle of the view, the inverse of the target math in animate: width 800 px,
     * scale 2 and mTranslateX -100 give 800 / 2 / 2 + 100 = 300.
     */
    public float getCenterX() {
        float scaledViewWidth = getWidth() / mScaleFactor;
        return scaledViewWidth / 2 - mTranslateX;
    }

    public float getCenterY() {
        float scaledViewHeight = getHeight() / mScaleFactor;
        return scaledViewHeight / 2 - mTranslateY;
    }

    /**
     * Checks run before queueing, so a bad call throws on the caller's thread; a zero duration is
     * allowed and becomes a single-step jump in animate.
     */
    public void centerAt(float x, float y, float scaleFactor, int duration) {
        if (duration < 0) throw new IllegalArgumentException("Duration is negative");
        if (scaleFactor < mMinScaleFactor || mMaxScaleFactor < scaleFactor)
            throw new IllegalArgumentException("Scale factor is out of range");
        final AnimatorTask task = new AnimatorTask();
        task.duration = duration;
        task.targetX = x;
        task.targetY = y;
        task.targetScale = scaleFactor;
        // While the view is detached there is no animator, so the task waits in the view's run
        // queue, which is handed on once the view is attached and its animator started.
        if (mAnimator != null) mAnimator.add(task);
        else post(new Runnable() {
            @Override
            public void run() {
                if (mAnimator != null) mAnimator.add(task);
            }
        });
    }

    /**
     * The allowed translation range depends on the scene size, so it is clamped again here.
     */
    public void setSize(float width, float height) {
        mWidth = width;
        mHeight = height;
        boundTranslation();
        if (mRenderingEnabled) invalidate();
    }

    /**
     * Re-entered through addObject for nested groups. Each add still sorts the list, but with
     * rendering off the only redraw is the one setRenderingEnabled(true) makes at the end, and
     * only when rendering was on at the start.
     */
    public synchronized void addObjects(Iterable<MapObject> objects) {
        // Disable invalidation when adding multiple objects
        boolean renderingWasOn = isRenderingEnabled();
        if (renderingWasOn) setRenderingEnabled(false);
        for (MapObject object : objects) addObject(object);
        if (renderingWasOn) setRenderingEnabled(true);
    }

    /**
     * A GroupObject is flattened: only its members enter the list, not the group itself. Sorting
     * after every insert keeps mObjects in MapObject's natural order, which sets the drawing order
     * and, reversed, the click order.
     */
    public synchronized void addObject(MapObject object) {
        if (object instanceof GroupObject) {
            addObjects(((GroupObject) object).getMapObjects());
        } else {
            mObjects.add(object);
            Collections.sort(mObjects);
            if (mRenderingEnabled) invalidate();
        }
    }

    public synchronized boolean removeObjects(Iterable<MapObject> objects) {
        boolean removed = false;
        // Disable invalidation while removing multiple objects
        boolean renderingWasOn = isRenderingEnabled();
        if (renderingWasOn) setRenderingEnabled(false);
        for (MapObject object : objects) {
            // removeObject is called before the || so that no removal is skipped once removed is
            // already true; the result is true if at least one object was removed.
            if (removeObject(object) || removed) removed = true;
        }
        if (renderingWasOn) setRenderingEnabled(true);
        return removed;
    }

    /**
     * Groups are removed member by member, so a group counts as removed if any member was; the
     * view is invalidated even when nothing was found.
     */
    public synchronized boolean removeObject(MapObject object) {
        boolean removed;
        if (object instanceof GroupObject) {
            removed = removeObjects(((GroupObject) object).getMapObjects());
        } else {
            removed = mObjects.remove(object);
            if (mRenderingEnabled) invalidate();
        }
        return removed;
    }

    public void removeAllObjects() {
        mObjects.clear();
        if (mRenderingEnabled) invalidate();
    }

    /**
     * Turning rendering on always invalidates once, which is how the batch methods get their
     * single redraw.
     */
    public void setRenderingEnabled(boolean enabled) {
        mRenderingEnabled = enabled;
        if (enabled) invalidate();
    }

    public boolean isRenderingEnabled() {
        return mRenderingEnabled;
    }

    /**
     * The view's size bounds the translation through the scaled view size, so a layout change
     * re-clamps it.
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (changed) boundTranslation();
    }

    /**
     * Synchronized with the animator's step block so a frame does not mix an old scale with a new
     * translation; scaling first and then translating makes mTranslateX and mTranslateY scene
     * units.
     */
    @Override
    protected synchronized void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        canvas.save();
        canvas.scale(mScaleFactor, mScaleFactor);
        canvas.translate(mTranslateX, mTranslateY);

        drawObjects(canvas);

        canvas.restore();
    }

    private void drawObjects(Canvas canvas) {
        // List order is drawing order, so later objects are painted over earlier ones.
        for (MapObject object : mObjects) object.draw(canvas);
    }

    /**
     * With no gesture running, a touch goes to the click detector first, and the drag and scale
     * detectors see it only if the ones before did not consume it. During a drag the click
     * detector gets nothing, and during a pinch only the scale detector runs. While an animation
     * runs, false is returned and the event is not consumed.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Disabled in animation
        if (!mTouchEnabled) return false;
        boolean consumed = false;
        switch (mGestureMode) {
            case NONE:
                if (mClickGestureDetector.onTouchEvent(event)) consumed = true;
                else if (mDragGestureDetector.onTouchEvent(event)) consumed = true;
                else if (mScaleGestureDetector.onTouchEvent(event)) consumed = true;
                break;
            case DRAG:
                if (mDragGestureDetector.onTouchEvent(event)) consumed = true;
                else if (mScaleGestureDetector.onTouchEvent(event)) consumed = true;
                break;
            case SCALE:
                consumed = mScaleGestureDetector.onTouchEvent(event);
                break;
            default:
                Log.e(TAG, "Invalid gesture mode.");
                break;
        }
        return consumed;
    }

    /**
     * Keeps the scene centred when it is smaller than the view and covering the view otherwise.
     * Example: an 800 px view at scale 2 spans 400 scene units, so a 300-wide scene gets
     * mTranslateX = 50, while a 1000-wide scene must keep mTranslateX within [-600, 0].
     */
    private void boundTranslation() {
        // Scaled view size
        float scaledViewWidth = getWidth() / mScaleFactor;
        float scaledViewHeight = getHeight() / mScaleFactor;
        // If scene (scaled) is less than view, keep view centered relative to the scene
        if (mWidth < scaledViewWidth) {
            mTranslateX = (scaledViewWidth - mWidth) / 2;
        }
        // Keep scene inside the view
        else {
            // A negative translation that would open a gap on the right is pulled back, so -700
            // becomes -600 in the example above.
            if (mTranslateX < 0) {
                if (mTranslateX + mWidth < scaledViewWidth) {
                    mTranslateX = scaledViewWidth - mWidth;
                }
            } else if (mTranslateX > 0) {
                // A positive translation always leaves a gap on the left when the scene is wider
                // than the view, so it snaps to 0.
                if (mTranslateX + mWidth > scaledViewWidth) {
                    mTranslateX = 0;
                }
            }
        }
        // Keep scene inside the view
        if (mHeight < scaledViewHeight) {
            // The vertical axis follows the same rules, using the scene height against the scaled
            // view height.
            mTranslateY = (scaledViewHeight - mHeight) / 2;
        }
        // Keep scene inside the view
        else {
            if (mTranslateY < 0) {
                if (mTranslateY + mHeight < scaledViewHeight) {
                    mTranslateY = scaledViewHeight - mHeight;
                }
            } else if (mTranslateY > 0) {
                if (mTranslateY + mHeight > scaledViewHeight) {
                    mTranslateY = 0;
                }
            }
        }
    }

    /**
     * Offers the click from the last object to the first, so the object drawn on top is asked
     * first, and stops at the first object that returns true, so objects beneath a hit are not
     * told.
     */
    private void notifyClick(float x, float y) {
        for (int i = mObjects.size() - 1; i != -1; i--) {
            MapObject object = mObjects.get(i);
            if (object.onClick(x, y)) break;
        }
    }

    /**
     * Called from the animator thread, while invalidate is a UI-thread call, so it is posted to
     * the main looper.
     */
    private void invalidateOnUiThread() {
        Handler handler = new Handler(getContext().getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                invalidate();
            }
        });
    }

    /**
     * Also moves the current scale to the new minimum, so calling it zooms fully out.
     */
    public void setMinScaleFactor(float minScaleFactor) {
        mMinScaleFactor = minScaleFactor;
        mScaleFactor = mMinScaleFactor;
    }

    /**
     * Records which gesture owns the touch stream: begin callbacks claim it only from NONE and end
     * callbacks release only their own mode, so a drag and a pinch cannot overlap.
     */
    private enum GestureMode {
        NONE, DRAG, SCALE
    }

    /**
     * On click gesture listener. Maps click position to scene coordinates and notifies objects.
     */
    private class MyOnClickGestureListener implements ClickGestureDetector.OnClickGestureListener {
        @Override
        public void onClick(float x, float y) {
            // Screen to scene: x 400 at scale 2 with mTranslateX -100 gives 400 / 2 + 100 = 300.
            float sceneX = x / mScaleFactor - mTranslateX;
            float sceneY = y / mScaleFactor - mTranslateY;
            Log.v(TAG, "Click at " + sceneX + ", " + sceneY + ".");
            notifyClick(sceneX, sceneY);
        }
    }

    /**
     * On scale gesture listener.
     */
    private class MyOnScaleGestureListener implements ScaleGestureDetector.OnScaleGestureListener {

        /**
         * A step that would leave the scale range is discarded whole, so a pinch stops short of
         * the limit rather than landing on it. Otherwise the translation moves by focus / scale *
         * (1 - factor): focus x 400 at scale 1 with factor 1.1 shifts mTranslateX by -40 while the
         * scale becomes 1.1.
         */
        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            // Change scale factor and keep focus point unchanged
            float scale = mScaleGestureDetector.getScaleFactor();
            float newScaleFactor = mScaleFactor * scale;
            // If scale factor is in range then scale
            if (mMinScaleFactor <= newScaleFactor && newScaleFactor <= mMaxScaleFactor) {
                float xOffset = mScaleGestureDetector.getFocusX() / mScaleFactor * (1 - scale);
                float yOffset = mScaleGestureDetector.getFocusY() / mScaleFactor * (1 - scale);
                mScaleFactor = newScaleFactor;
                mTranslateX += xOffset;
                mTranslateY += yOffset;
                boundTranslation();
                invalidate();
            }
            // When false, the platform detector keeps accumulating movement until an event is
            // reported as handled.
            return mGestureMode == GestureMode.SCALE;
        }

        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            // A pinch can take over only from the idle state; during a drag it is refused, and the
            // platform detector then ignores the rest of that pinch.
            if (mGestureMode == GestureMode.NONE) {
                mGestureMode = GestureMode.SCALE;
            }
            return mGestureMode == GestureMode.SCALE;
        }

        @Override
        public void onScaleEnd(ScaleGestureDetector detector) {
            if (mGestureMode == GestureMode.SCALE) {
                mGestureMode = GestureMode.NONE;
            }
        }
    }

    /**
     * On drag gesture listener.
     */
    private class MyOnDragGestureListener implements DragGestureDetector.OnDragGestureListener {
        /**
         * getDragX is divided by the scale because translation is in scene units: a value of 100
         * at scale 2 moves mTranslateX by 50.
         */
        @Override
        public boolean onDrag(DragGestureDetector detector) {
            // Translate
            mTranslateX += detector.getDragX() / mScaleFactor;
            mTranslateY += detector.getDragY() / mScaleFactor;
            // Keep scene inside the view
            boundTranslation();
            invalidate();
            return mGestureMode == GestureMode.DRAG;
        }

        @Override
        public boolean onBeginDrag(DragGestureDetector detector) {
            // Claims the touch stream only when idle, so a drag cannot start during a pinch.
            if (mGestureMode == GestureMode.NONE) {
                mGestureMode = GestureMode.DRAG;
            }
            return mGestureMode == GestureMode.DRAG;
        }

        @Override
        public void onEndDrag(DragGestureDetector detector) {
            if (mGestureMode == GestureMode.DRAG) {
                mGestureMode = GestureMode.NONE;
            }
        }
    }

    /**
     * Animator thread.
     */
    private class AnimatorThread extends Thread {
        /**
         * Unbounded queue, so add never waits for space and tasks run one at a time in arrival
         * order.
         */
        private final BlockingQueue<AnimatorTask> mTasks = new LinkedBlockingQueue<>();

        /**
         * Add new task.
         *
         * @param task New task.
         */
        public void add(AnimatorTask task) {
            try {
                mTasks.put(task);
            } catch (InterruptedException e) {
                Log.w(TAG, "Could not put new animator task: " + e.getMessage() + ".");
            }
        }

        @Override
        public void run() {
            Log.d(TAG, "Animator thread started.");
            try {
                // Ends once the interrupt flag is set, including when animate restores it after an
                // interrupted sleep.
                while (!isInterrupted()) {
                    AnimatorTask task;
                    try {
                        task = mTasks.take();
                    } catch (InterruptedException e) {
                        Log.i(TAG, "Interrupted while taking animator task: " + e.getMessage());
                        break;
                    }
                    if (task != null) {
                        // Disable touch events while animation is running
                        mTouchEnabled = false;
                        // The finally block turns touch back on even if animate throws.
                        try {
                            animate(task);
                        } finally {
                            mTouchEnabled = true;
                        }
                    }
                }
            } finally {
                Log.d(TAG, "Animator thread stopped.");
            }
        }

        /**
         * Each step divides the remaining distance by the remaining steps, so the last step lands
         * on the target even after boundTranslation has clamped an earlier one. Scaling from 1 to
         * 2 over 100 ms takes 5 steps of 0.2 each; a duration of 0 still gives one step, and 30 ms
         * gives ceil(1.5) = 2.
         */
        private void animate(AnimatorTask task) {
            // Steps
            int steps = Math.max(1, (int) Math.ceil(task.duration / (float) ANIMATOR_SLEEP));
            while (steps > 0) {
                // Scaled view size at target scale
                float scaledViewWidth = getWidth() / task.targetScale;
                float scaledViewHeight = getHeight() / task.targetScale;
                // Target translation
                float targetTranslateX = scaledViewWidth / 2 - task.targetX;
                float targetTranslateY = scaledViewHeight / 2 - task.targetY;
                // Uses the same monitor as onDraw and the add and remove methods, so a frame sees
                // scale and translation from one step.
                synchronized (MapView.this) {
                    // Steps
                    float stepScale = (task.targetScale - mScaleFactor) / steps;
                    float stepTranslateX = (targetTranslateX - mTranslateX) / steps;
                    float stepTranslateY = (targetTranslateY - mTranslateY) / steps;
                    // Animate
                    mTranslateX += stepTranslateX;
                    mTranslateY += stepTranslateY;
                    mScaleFactor += stepScale;
                    // Keep scene inside the view
                    boundTranslation();
                    // Keep scale factor inside range
                    if (mScaleFactor < mMinScaleFactor) mScaleFactor = mMinScaleFactor;
                    else if (mScaleFactor > mMaxScaleFactor) mScaleFactor = mMaxScaleFactor;
                }
                // Invalidate
                invalidateOnUiThread();
                // Sleep between steps
                try {
                    // An interrupt here ends this animation early and leaves the view at the
                    // intermediate position; the flag is set again so that the thread ends too.
                    sleep(ANIMATOR_SLEEP);
                    // Next step
                    steps--;
                } catch (InterruptedException e) {
                    Log.e(TAG, "Interrupted while animating: " + e.getMessage());
                    interrupt();
                    break;
                }
            }
        }
    }

    /**
     * Animator task.
     */
    private static class AnimatorTask {
        /** Duration of the animation (in ms). */
        public int duration;
        /** Target scale factor. */
        public float targetScale;
        /** The new X coordinate of the map center. */
        public float targetX;
        /** The new Y coordinate of the map center. */
        public float targetY;
    }
}
