/*
 * Drives MapView and its click detector with synthetic motion events under Robolectric. It checks
 * that a touch moving too far is no click, that a drag shifts the centre by the finger's travel
 * measured from that drag's own points, and that detaching the view mid-animation stops the
 * animator thread.
 */
package lt.cyvania.ozas.views.map.canvas;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.ViewGroup;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

@RunWith(RobolectricTestRunner.class)
public class MapViewTest {
    private MapView mMap;

    @Before
    public void setUp() {
        // A 1000 by 1000 scene in a 500 by 500 view at scale 1, its centre at (250, 250).
        mMap = new MapView(RuntimeEnvironment.getApplication());
        mMap.layout(0, 0, 500, 500);
        mMap.setSize(1000, 1000);
    }

    @Test
    public void touchMovedPastTheClickDistanceIsNoClick() {
        List<Float> clicks = new ArrayList<>();
        // The listener only records each click's x, so the list's size counts the clicks.
        ClickGestureDetector detector = new ClickGestureDetector((x, y) -> clicks.add(x));
        detector.onTouchEvent(event(MotionEvent.ACTION_DOWN, 100, 100));
        // A 50-pixel move along x, which must exceed the click distance for the up below to report
        // nothing.
        detector.onTouchEvent(event(MotionEvent.ACTION_MOVE, 150, 100));
        detector.onTouchEvent(event(MotionEvent.ACTION_UP, 150, 100));
        assertEquals(0, clicks.size());
    }

    @Test
    public void dragMovesTheCentreAndACancelledDragLeavesTheNextOneItsOwnStart() {
        // The first move past the click distance starts the drag; the second one moves 50.
        touch(MotionEvent.ACTION_DOWN, 400, 400);
        touch(MotionEvent.ACTION_MOVE, 350, 350);
        touch(MotionEvent.ACTION_MOVE, 300, 300);
        // 250 + 50 = 300: the finger went 50 up and left, and at scale 1 the centre moved the
        // opposite way by the same amount.
        assertEquals(300f, mMap.getCenterX(), 0.01f);
        assertEquals(300f, mMap.getCenterY(), 0.01f);

        // The system cancels that drag; a new one elsewhere moves the map back by its own 50.
        touch(MotionEvent.ACTION_CANCEL, 300, 300);
        touch(MotionEvent.ACTION_DOWN, 100, 100);
        touch(MotionEvent.ACTION_MOVE, 150, 150);
        touch(MotionEvent.ACTION_MOVE, 200, 200);
        // 300 − 50 = 250: only the step from (150, 150) to (200, 200) counts, so nothing from the
        // cancelled drag's last point at (300, 300) may carry over.
        assertEquals(250f, mMap.getCenterX(), 0.01f);
        assertEquals(250f, mMap.getCenterY(), 0.01f);
    }

    @Test
    public void detachDuringAnAnimationEndsTheAnimatorThread() throws Exception {
        // Attaching the view to an activity's window is what lets the later removeView detach it.
        Robolectric.buildActivity(Activity.class).setup().get().setContentView(mMap);
        Field field = MapView.class.getDeclaredField("mAnimator");
        field.setAccessible(true);
        Thread animator = (Thread) field.get(mMap);
        mMap.centerAt(500, 500, 2, 10000);
        // Waits until the animation sleeps between its steps.
        for (int i = 0; i < 400 && animator.getState() != Thread.State.TIMED_WAITING; i++) {
            Thread.sleep(5);
        }
        ((ViewGroup) mMap.getParent()).removeView(mMap);
        // Waits at most two seconds; an animator still running after that fails the assertion.
        animator.join(2000);
        assertFalse(animator.isAlive());
    }

    private void touch(int action, float x, float y) {
        mMap.dispatchTouchEvent(event(action, x, y));
    }

    private static MotionEvent event(int action, float x, float y) {
        return MotionEvent.obtain(0, 0, action, x, y, 0);
    }
}
