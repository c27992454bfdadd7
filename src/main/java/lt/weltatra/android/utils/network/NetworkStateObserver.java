package lt.weltatra.android.utils.network;

/**
 * The callback carries no state details, so implementations must query the network themselves.
 */
public interface NetworkStateObserver {
	
	/**
	 * Called on every broadcast received by
	 * {@link lt.weltatra.android.utils.receivers.NetworkStateReceiver}.
	 */
	public void onNetworkStateChange();

}
