package lt.weltatra.android.utils.network;

import android.database.Observable;

/**
 * Observers of network state changes. Registering the same observer twice throws, as in any
 * {@link android.database.Observable}; unregistering an observer that is not registered does
 * nothing.
 */
public class NetworkStateObservable extends Observable<NetworkStateObserver> {

    @Override
    public void unregisterObserver(NetworkStateObserver observer) {
        synchronized (mObservers) {
            mObservers.remove(observer);
        }
    }

    public void notifyNetworkStateChange() {
        synchronized (mObservers) {
            // Iterated backwards, so an observer may unregister itself while being notified.
            for (int i = mObservers.size() - 1; i >= 0; i--) {
                mObservers.get(i).onNetworkStateChange();
            }
        }
    }

}
