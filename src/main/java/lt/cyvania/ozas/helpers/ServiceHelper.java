package lt.cyvania.ozas.helpers;

import android.app.ActivityManager;
import android.content.Context;

public class ServiceHelper {

    /**
     * Checks if a service of the given class is running, looking through the services the
     * activity manager reports.
     *
     * @param context      context to reach the activity manager
     * @param serviceClass class of the service
     * @return true - if the service is running, false - otherwise
     */
    public static boolean isServiceRunning(Context context, Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

}
