/*
 * Shows a bus route search web page and, once it loads, runs scripts that hide part of the page
 * and fill in the start and end fields. onCreate reads the last known device location before
 * setting the URL. onPageFinished then uses those coordinates as the start value and a fixed place
 * name as the end.
 */
package lt.cyvania.ozas.fragments;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.util.Log;
import android.webkit.WebView;

import java.util.List;

import lt.cyvania.ozas.ActionbarView;

public class BusRouteFragment extends WebActionbarFragment {

    private static final String TAG = BusRouteFragment.class.getSimpleName();

    private static final String URL = "http://m.marsrutai.lt/vilnius/Search";

    /**
     * Wraps the code in a function that runs at once when loaded as a javascript: URL.
     */
    private static final String JAVASCRIPT_WRAPPER =
            "javascript: (function() { {CODE} })();";

    private static final String JAVASCRIPT_HIDE_STUFF =
            "document.getElementById('pageSearchIndex').getElementsByTagName('div')[0].style.display = 'none';";

    /**
     * The || keeps any non-empty value already in the field, so only an empty field is filled.
     */
    private static final String JAVASCRIPT_START_ITEM =
            "var ele = document.forms[0].elements['start']; " +
                    "ele.value = ele.value || '{VALUE}';";

    private static final String JAVASCRIPT_END_ITEM =
            "var ele = document.forms[0].elements['end']; " +
                    "ele.value = ele.value || '{VALUE}';";

    private static final String PLACEHOLDER_CODE = "{CODE}";
    private static final String PLACEHOLDER_VALUE = "{VALUE}";

    /**
     * Both stay 0.0 when no location is found, and onPageFinished fills the start field only if
     * both are non-zero.
     */
    private double mLatitude = 0.0;
    private double mLongitude = 0.0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Location location = getLastKnownLocation();

        if (location != null) {
            mLatitude = location.getLatitude();
            mLongitude = location.getLongitude();

            Log.i(TAG, "Location: " + mLatitude + ", " + mLongitude + ".");
        } else {
            Log.i(TAG, "Location is unknown.");
        }

        setUrl(URL);
    }

    @Override
    protected void initActionbarView(ActionbarView view) {
    }

    @Override
    protected void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);

        // Only the exact search URL gets the scripts, so pages opened from it are left as they
        // are.
        if (url.equals(URL)) {
            String code = getJavascriptCode(JAVASCRIPT_HIDE_STUFF, null);
            view.loadUrl(wrapJavaScript(code));

            if (mLatitude != 0.0 && mLongitude != 0.0) {
                // Example: latitude 54.7 and longitude 25.3 give the start text "54.7, 25.3".
                code = getJavascriptCode(JAVASCRIPT_START_ITEM,
                        mLatitude + ", " + mLongitude);

                view.loadUrl(wrapJavaScript(code));
            }

            code = getJavascriptCode(JAVASCRIPT_END_ITEM, "PC „Example Center“");
            view.loadUrl(wrapJavaScript(code));
        }
    }

    /**
     * A null value returns the script unchanged; the hide script is passed this way because it has
     * no placeholder.
     */
    private String getJavascriptCode(String javascript, String value) {
        return value != null ? javascript.replace(PLACEHOLDER_VALUE, value) : javascript;
    }

    private String wrapJavaScript(String code) {
        return JAVASCRIPT_WRAPPER.replace(PLACEHOLDER_CODE, code);
    }

    /**
     * Returns the first non-null fix from the enabled providers, in the order the manager lists
     * them, and not the newest or most accurate one. Returns null when no provider has a fix.
     */
    private Location getLastKnownLocation() {
        LocationManager locationMgr = (LocationManager) getActivity()
                .getSystemService(Context.LOCATION_SERVICE);

        List<String> providers = locationMgr.getProviders(true);

        for (String provider : providers) {
            Location location = locationMgr.getLastKnownLocation(provider);

            if (location != null) {
                return location;
            }
        }

        return null;
    }
}
