package lt.weltatra.android.utils.concurrent.locks;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;

/**
 * Thread synchronization using counters. Can used to implement
 * parallel processing restrictions (i.e. limiting HTTP requests
 * to 2 at a time).
 */
public class CounterLock implements Lock
{
    // the number of threads the counter allows to enter
    private int mCounter;

    /**
     * Initialize a new counter lock.
     * 
     * @param count
     *            number of threads to allow to enter at a time
     */
    public CounterLock(int count)
    {
        // Zero is accepted, and then no thread gets in until unlock() is called.
        if ( count < 0 )
            throw new IllegalArgumentException("Count cannot be negative");
        mCounter = count;
    }

    @Override
    public void lock()
    {
        // catch any interrupts and try again
        while ( true )
        {
            try
            {
                // An interrupt while waiting is discarded and the wait starts again, so lock()
                // returns only after a permit has been taken.
                lockInterruptibly();
                return;
            }
            catch ( InterruptedException e )
            {
                continue;
            }
        }
    }

    /**
     * The count is guarded by this object's monitor. wait() releases the monitor so unlock() can
     * run.
     */
    @Override
    public synchronized void lockInterruptibly() throws InterruptedException
    {
        // wait until the counter allows another thread to enter
        while ( mCounter == 0 )
            wait();
        // decrease counter; lock acquired
        --mCounter;
    }

    @Override
    public synchronized boolean tryLock()
    {
        // The monitor is held across this check and the lock() call below. Java monitors are
        // reentrant, so lock() sees the same nonzero count and takes a permit without waiting.
        if ( mCounter == 0 )
            // don't even bother trying to acquire the lock;
            // the caller should not block when this fails
            return false;

        // this _should_ immediately acquire the lock and not block
        lock();
        return true;
    }

    @Override
    public synchronized boolean tryLock(long time, TimeUnit unit) throws InterruptedException
    {
        // wait until the counter allows another thread to enter; wait(0) would wait without a
        // limit, so a time under a millisecond does not wait at all
        if ( mCounter == 0 && unit.toMillis(time) > 0 )
            // waiting initially explicitly timeboxes this operation
            wait(unit.toMillis(time));
        // Checked again because the single wait may end on timeout or on a notify whose permit
        // another thread has already taken.
        if ( mCounter == 0 )
            // after all that waiting, we still couldn't acquire the lock
            return false;
        --mCounter;
        // lock acquired
        return true;
    }

    @Override
    public synchronized void unlock()
    {
        // increase counter and notify another blocked thread
        ++mCounter;
        // Each unlock returns exactly one permit, so waking one waiter is enough.
        notify();
    }

    @Override
    /**
     * Lock conditions are not supported. Don't bother using this!
     */
    public Condition newCondition()
    {
        throw new UnsupportedOperationException("Conditions not supported");
    }
}
