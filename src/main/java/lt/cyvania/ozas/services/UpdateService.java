/*
 * Keeps one background worker thread that runs an update pass: Facebook token registration, push
 * token registration, favourites sync, data refresh and image check, in that order. Start commands
 * arriving while a pass runs only set mRunAgain, and the finishing worker then starts one more
 * pass, so a burst of commands during a pass collapses into one extra pass. mWorker and mRunAgain
 * are shared by the main thread and the worker and are only touched while holding the service's
 * monitor.
 */
package lt.cyvania.ozas.services;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import lt.cyvania.ozas.helpers.ImageSizeHelper;
import lt.cyvania.ozas.models.FacebookUser;
import lt.cyvania.ozas.models.Language;
import lt.cyvania.ozas.models.PushToken;
import lt.cyvania.ozas.network.FavouritesChangesManager;
import lt.cyvania.ozas.network.SvgManager;
import lt.cyvania.ozas.network.UpdatesManager;
import lt.cyvania.ozas.network.WebService;
import lt.weltatra.android.utils.network.BaseWebService;
import lt.weltatra.android.utils.network.NetworkState;

/**
 * Updates JSON data, images, registers user and push notification tokens, etc. This
 * ensures data will be kept in sync with server.
 */
public class UpdateService extends Service {

    private static final String TAG = UpdateService.class.getSimpleName();

    /**
     * Non-null while a pass is running.
     */
    private Thread mWorker = null;
    /**
     * Set by a start command that arrives during a pass; run() clears it before starting the next
     * worker.
     */
    private boolean mRunAgain = false;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Data processors size image URLs with it, also when no activity has run.
        ImageSizeHelper.getInstance(this);
        Log.i(TAG, "Service created.");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.i(TAG, "Service destroyed.");
    }

    @Override
    public synchronized int onStartCommand(Intent intent, int flags, int startId) {
        if (mWorker != null) {
            Log.v(TAG, "Start command ignored: worker is already running.");
            mRunAgain = true;
        } else {
            Log.v(TAG, "Received start command. Starting worker.");
            run();
        }
        // START_STICKY asks the system to recreate the service if it is killed.
        return START_STICKY;
    }

    private synchronized void run() {
        mRunAgain = false;
        mWorker = new Thread() {
            @Override
            public void run() {
                Log.v(TAG, "Worker started.");
                try {
                    update();
                } finally {
                    // Clearing mWorker and checking mRunAgain under the same lock as
                    // onStartCommand means a command arriving now either sets the flag before this
                    // check or finds mWorker null and starts its own worker, so no request is
                    // lost.
                    synchronized (UpdateService.this) {
                        mWorker = null;
                        if (mRunAgain) {
                            // Calls the outer run(), which starts a fresh thread; this thread then
                            // ends.
                            UpdateService.this.run();
                        }
                        Log.v(TAG, "Worker finished.");
                    }
                }
            }
        };
        mWorker.start();
    }

    private void update() {
        // Without a network connection the pass ends at once.
        if (!NetworkState.isConnected(this)) {
            return;
        }

        // A FailedRequestException from either registration step skips all later steps, e.g. a
        // server error on the Facebook call leaves push token, favourites, data and images
        // untouched in this pass.
        try {
            updateFacebook();
            updatePushToken();
            updateFavouriteShop();
            updateData();
            updateImages();
        } catch (FailedRequestException e) {
            Log.e(TAG, "Request failed: " + e.getMessage());
        }
    }

    private void updateFacebook() throws FailedRequestException {
        FacebookUser facebookUser = FacebookUser.load(this);
        // Check if already registered.
        if (facebookUser.isRegistered()) {
            Log.v(TAG, "Did not register Facebook access token: already registered.");
        } else if (facebookUser.getUserId() == null) {
            Log.v(TAG, "Did not register Facebook access token: user ID not set.");
        } else if (facebookUser.getAccessToken() == null) {
            Log.v(TAG, "Did not register Facebook access token: access token not set.");
        } else {
            Log.v(TAG, "Registering user " + facebookUser.getUserId() + ".");
            BaseWebService.Response response = WebService.getInstance().registerFacebookAccessToken(
                    facebookUser.getUserId(), facebookUser.getAccessToken());
            // OK, bad request and invalid-token responses all mark the user registered so the call
            // is not repeated; any other status throws and leaves the flag unset, so the next pass
            // tries again.
            switch (response.getStatus()) {
                case WebService.Status.SC_OK:
                case WebService.Status.SC_BAD_REQUEST:
                case WebService.Status.INVALID_FACEBOOK_ACCESS_TOKEN:
                    facebookUser.setRegistered(true);
                    facebookUser.save(this);
                    break;
                case WebService.Status.SC_INTERNAL_SERVER_ERROR:
                    throw new FailedRequestException("Could not register Facebook access token: internal server error.");
                default:
                    throw new FailedRequestException("Could not register Facebook access token: status=" +
                            response.getStatus());
            }
        }
    }

    private void updatePushToken() throws FailedRequestException {
        PushToken pushToken = PushToken.load(this);
        FacebookUser facebookUser = FacebookUser.load(this);
        // Skip if already registered or token data is missing.
        if (pushToken.isRegistered() || pushToken.getToken() == null || facebookUser.getAccessToken() == null) {
            return;
        }

        BaseWebService.Response response = WebService.getInstance().registerPushToken(
                Language.getCurrent(this), facebookUser.getAccessToken(), pushToken.getToken());
        // Same status handling as updateFacebook, except an internal server error falls to the
        // generic failure.
        switch (response.getStatus()) {
            case WebService.Status.SC_OK:
            case WebService.Status.SC_BAD_REQUEST:
            case WebService.Status.INVALID_FACEBOOK_ACCESS_TOKEN:
                pushToken.setRegistered(true);
                pushToken.save(this);
                break;
            default:
                throw new FailedRequestException("Could not register push token");
        }
    }

    private void updateFavouriteShop() {
        FavouritesChangesManager.getInstance().synchronize(this);
    }

    private void updateData() {
        UpdatesManager updatesManager = UpdatesManager.getInstance(this);
        updatesManager.start();
        // Polls every 100 ms until the data update finishes, so updateImages runs only after it;
        // an interrupt is logged and waiting continues.
        while(updatesManager.isWorking()) {
            // Delay while working.
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                Log.e(TAG, "Interrupted waiting for data update: " + e.getMessage());
            }
        }
    }

    private void updateImages() {
        SvgManager.getInstance(this).forceCheck(this);
    }

    /**
     * Checked exception that stops the update chain; update catches and logs it.
     */
    private static class FailedRequestException extends Exception {

        FailedRequestException(String message) {
            super(message);
        }
    }
}
