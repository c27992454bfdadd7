/*
 * Forwards every broadcast this receiver gets, whatever its intent, to one static observable.
 * Observers are added and removed through static methods, so they need no receiver instance, and
 * all instances share the same observable.
 */
package lt.weltatra.android.utils.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import lt.weltatra.android.utils.network.NetworkStateObservable;
import lt.weltatra.android.utils.network.NetworkStateObserver;

public class NetworkStateReceiver extends BroadcastReceiver {
	
	private static final String TAG = NetworkStateReceiver.class.getSimpleName();
	
	/**
	 * Static so the static register methods and every receiver instance use the same observable.
	 */
	private static NetworkStateObservable sObservable = new NetworkStateObservable();
	
	public static void registerNetworkStateObserver(NetworkStateObserver observer) {
		sObservable.registerObserver(observer);
	}
	
	public static void unregisterNetworkStateObserver(NetworkStateObserver observer) {
		sObservable.unregisterObserver(observer);
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		// The context and intent are ignored, so any broadcast this receiver is registered for
		// triggers a notification.
		sObservable.notifyNetworkStateChange();
	}

}
