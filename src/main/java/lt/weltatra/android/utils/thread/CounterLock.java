package lt.weltatra.android.utils.thread;

/**
 * A simple counted lock to stop parallel computation. Acquiring threads
 * will be paused while the count is zero. Acquiring decreases the
 * count value. Releasing increases the count value and resumes a
 * waiting thread.
 * 
 */
public class CounterLock {

	private int mCounter;
	
	public CounterLock(int count) {
		if (count < 0) {
			throw new IllegalArgumentException("Count cannot be negative");
		}
		mCounter = count;
	}
	
	/**
	 * Blocks code continuing work if counter value becomes less than {@code 1}.
	 * Decreases the counter value.
	 * 
	 * @throws InterruptedException Something attempts to interrupt the current thread.
	 */
	public synchronized void acquire() throws InterruptedException {
		// Loops instead of checking once, because another thread may take the count before the
		// woken one runs.
		while (mCounter == 0) {
			wait();
		}
		mCounter--;
	}
	
	/**
	 * Resumes a thread blocked by {@link #acquire()} and
	 * increases counter value by one, so next thread can acquire
	 * and release the lock. Releasing do not require a thread
	 * to acquire a lock by {@link #acquire()}.
	 */
	public synchronized void release() {
		mCounter++;
		// Wakes one waiter, since only one unit was added.
		notify();
	}
	
}
