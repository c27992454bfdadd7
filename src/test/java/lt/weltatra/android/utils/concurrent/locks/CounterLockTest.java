/*
 * Checks that a timed tryLock on a CounterLock built with no permits returns false both for a zero
 * timeout and for one under a millisecond.
 */
package lt.weltatra.android.utils.concurrent.locks;

import org.junit.Test;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertFalse;

public class CounterLockTest {

    @Test(timeout = 5000)
    public void timedTryLockWithNoFreePermitGivesUpOnAZeroOrSubMillisecondTime() throws Exception {
        CounterLock lock = new CounterLock(0);
        assertFalse(lock.tryLock(0, TimeUnit.MILLISECONDS));
        assertFalse(lock.tryLock(500, TimeUnit.MICROSECONDS));
    }
}
