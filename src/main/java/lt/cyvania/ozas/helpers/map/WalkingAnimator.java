/*
 * Animates a walker marker through a FIFO queue of target positions in fixed-length ticks posted
 * to the main looper. add queues a target and starts ticking when the queue goes from empty to one
 * entry. Each tick moves up to one step length, consumes any targets it reaches, rebuilds the
 * marker at the new position and recenters the map, then posts the next tick while targets remain.
 * A floor change calls the FloorSetter and snaps to the target instead of animating. All shared
 * state is guarded by the instance lock.
 */
package lt.cyvania.ozas.helpers.map;

import android.os.Handler;
import android.util.Log;

import java.util.LinkedList;
import java.util.Queue;

import lt.cyvania.ozas.views.map.canvas.MapObject;
import lt.cyvania.ozas.views.map.canvas.MapView;

public class WalkingAnimator
{
    public interface OnNoTargetListener
    {
        void onNoTarget();
    }


    public interface FloorSetter
    {
        void setFloor(long floorId);
    }


    private static final String TAG   = WalkingAnimator.class.getSimpleName();
    /**
     * Passed to postDelayed, so ticks are this many milliseconds apart.
     */
    private static final int    DELAY = 8;

    private final String    mMapObjectColorString;
    private final float mMapObjectRadius;
    private final MapView   mMapView;
    private final float     mZ;
    private final FloorSetter mFloorSetter;
    private final OnNoTargetListener mOnNoTargetListener;
    private final int   mDelay;
    private final float mMaxStepDistance;

    private MapObject       mMapObject          = null;
    private float           mLastX              = 0;
    private float           mLastY              = 0;
    /**
     * Starts at -1, so the first target switches floors unless its own floor ID is -1.
     */
    private long            mLastFloorId        = -1;
    private boolean         mDisposed           = false;
    /**
     * Set while a tick is posted but has not yet run; scheduling again while it is set throws.
     */
    private boolean mActive = false;
    private Queue<Position> mTargets            = new LinkedList<Position>();


    public WalkingAnimator(
        MapView mapView,
        String mapObjectColorString,
        float mapObjectRadius,
        float speed,
        float z,
        FloorSetter floorSetter,
        OnNoTargetListener onNoTargetListener
    ) {
        mMapObjectColorString   = mapObjectColorString;
        mMapObjectRadius        = mapObjectRadius;
        mMapView                = mapView;
        mZ                      = z;
        mFloorSetter            = floorSetter;
        mOnNoTargetListener     = onNoTargetListener;

        mDelay = DELAY;
        // The distance covered per tick at speed units per second: with speed 500 and an 8 ms
        // delay, 0.008 × 500 = 4.
        mMaxStepDistance = (mDelay / 1000f) * speed;
    }


    /**
     * May be called only once. A tick that is already posted still runs, but it neither rebuilds
     * the marker nor posts another tick.
     */
    public synchronized void dispose()
    {
        if (mDisposed)
        {
            throw new IllegalStateException("Already disposed");
        }

        mDisposed = true;

        removeMapObject();
    }


    public synchronized long getLastFloorId()
    {
        return mLastFloorId;
    }


    public synchronized float getLastY()
    {
        return mLastY;
    }


    public synchronized float getLastX()
    {
        return mLastX;
    }


    public synchronized void add(float x, float y, long floorId)
    {
        add(new Position(x, y, floorId));
    }


    private synchronized void add(Position target)
    {
        mTargets.add(target);

        // Ticking starts only on the empty-to-one transition; when targets are already queued, the
        // running tick chain reaches the new one in turn.
        if (mTargets.size() == 1)
        {
            tryStartWorker();
        }
    }


    public synchronized void removeMapObject()
    {
        if (mMapObject != null)
        {
            if (!mMapView.removeObject(mMapObject))
            {
                Log.w(TAG, "Map object could not be removed.");
            }

            mMapObject = null;
        }
    }


    /**
     * Rebuilds the marker rather than moving it: the old one is removed, a new WalkerObject is
     * added at the last position, and the map is centered there. Does nothing after dispose.
     */
    public synchronized void updateMapObject()
    {
        if (!mDisposed)
        {
            removeMapObject();

            mMapObject = new WalkerObject(
                mMapView.getContext(),
                mLastX,
                mLastY,
                mZ
            );

            mMapView.addObject(mMapObject);
            mMapView.centerAt(mLastX, mLastY, 4, 0);
        }
    }


    /**
     * Exceptions from scheduling, such as the already-active state, are logged and turned into
     * false; add ignores the result.
     */
    private synchronized boolean tryStartWorker()
    {
        boolean started;

        try
        {
            startWorker();
            started = true;
        }

        catch (Exception e)
        {
            Log.w(TAG, "Failed to start worker: " + e.getMessage() + ".", e);
            started = false;
        }

        return started;
    }


    private synchronized void startWorker()
    {
        scheduleNextIteration();
    }


    /**
     * Runs under the lock, because its only caller, iterate, is synchronized.
     */
    private void onNoTasks()
    {
        if (mOnNoTargetListener != null)
        {
            mOnNoTargetListener.onNoTarget();
        }
    }


    private synchronized void scheduleNextIteration()
    {
        if (mActive)
        {
            throw new IllegalStateException("Animator is already active");
        }

        // The Handler is bound to the view context's main looper, so onTimeout runs on the UI
        // thread whichever thread called add.
        Handler handler = new Handler(mMapView.getContext().getMainLooper());
        handler.postDelayed(new Runnable()
            {
                @Override
                public void run()
                {
                    onTimeout();
                }
            },
            mDelay
        );

        mActive = true;
    }


    private synchronized void onTimeout()
    {
        try
        {
            iterate(1f);
            updateMapObject();
        }

        finally
        {
            // Cleared in finally so the flag never stays set if iterate or updateMapObject throws;
            // in that case the exception skips the reschedule below and no further tick is posted.
            mActive = false;
        }

        // The chain ends when the queue empties or the animator has been disposed.
        if (!mTargets.isEmpty() && !mDisposed)
        {
            scheduleNextIteration();
        }
    }


    private synchronized void iterate(float maxK)
    {
        // A leftover budget of zero or less ends the recursion. As a result, when the last target
        // is reached using exactly the remaining budget, the no-target listener is not called.
        if (maxK <= 0)
        {
            return;
        }

        final Position target = mTargets.peek();

        // Each tick begins with a non-empty queue, so this branch is reached through the recursion
        // below, after the last target was consumed with budget left over.
        if (target == null)
        {
            onNoTasks();
        }

        else
        {
            // On a floor change the marker is dropped and the floor is switched, so the branch
            // below snaps to the target instead of animating across floors.
            if (target.floorId != mLastFloorId)
            {
                mLastFloorId = target.floorId;
                removeMapObject();
                mMapObject = null;
                mFloorSetter.setFloor(mLastFloorId);
            }

            // With no marker, as on the first tick or after a floor change, the position jumps
            // straight to the target. The target stays queued and is consumed on the next tick at
            // zero distance.
            if (mMapObject == null)
            {
                mLastX = target.x;
                mLastY = target.y;
            }

            else
            {
                float d  = (float) calculateDistance(mLastX, mLastY, target.x, target.y);
                // k is the number of whole-tick step lengths needed to reach the target.
                float k  = d / mMaxStepDistance;

                // A step length of zero makes k infinite, or NaN when d is also zero. Treating it
                // as one step lands on the target whenever a whole tick is left.
                if (Float.isNaN(k) || Float.isInfinite(k))
                {
                    k = 1f;
                }

                // When k > maxK, this moves maxK step lengths (for example, d 10, step 4 and a
                // whole tick give k 2.5, so it moves 4). When k <= maxK, it lands on the target.
                float dx = (target.x - mLastX) / Math.max(k / maxK, 1f);
                float dy = (target.y - mLastY) / Math.max(k / maxK, 1f);

                mLastX += dx;
                mLastY += dy;

                // Budget not spent on this target carries over. For example, step 4, d 3 and a
                // whole tick give k 0.75, leaving 0.25 steps (1 unit) toward the next target.
                if (k <= maxK)
                {
                    mTargets.poll();
                    iterate(maxK - k);
                }
            }
        }
    }


    /**
     * Straight-line distance in the plane; floors play no part here.
     */
    private double calculateDistance(double x0, double y0, double x1, double y1)
    {
        return Math.sqrt(Math.pow(x0 - x1, 2) + Math.pow(y0 - y1, 2));
    }


    /**
     * An immutable queue entry pairing a point with the floor it lies on.
     */
    private static class Position
    {
        public final float x;
        public final float y;
        public final long  floorId;

        public Position(float x, float y, long floorId)
        {
            this.x       = x;
            this.y       = y;
            this.floorId = floorId;
        }
    }
}
