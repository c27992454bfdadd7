/*
 * Shows four travel-mode tiles. Bicycle, foot and car open Google Maps directions to a fixed
 * destination through a view intent, while bus opens BusRouteFragment inside the app. The
 * action-bar title is set, and an analytics screen event is sent each time the fragment starts.
 */
package lt.cyvania.ozas.fragments;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import lt.cyvania.ozas.ActionbarView;
import lt.cyvania.ozas.R;
import lt.cyvania.ozas.helpers.Analytics;

public class DirectionsFragment extends ActionbarFragment {

    /**
     * Single-letter values for the dirflg parameter of the directions URL built in
     * openGoogleMapsDirections.
     */
    private static final String MODE_CAR = "c";
    private static final String MODE_BICYCLING = "b";
    private static final String MODE_WALKING = "w";
    private static final String MODE_PUBLIC_TRANSPORT = "r";

    private static final String ADDRESS = "Example Street 1, Example City 00000, Example Country";

    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
        View view = inflater.inflate(R.layout.fragment_directions, null);

        view.findViewById(R.id.tileContainerBicycle).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                openBicycleDirections();
            }
        });

        view.findViewById(R.id.tileContainerFoot).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                openFootDirections();
            }
        });

        view.findViewById(R.id.tileContainerBus).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                openBusDirections();
            }
        });

        view.findViewById(R.id.tileContainerCar).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                openCarDirections();
            }
        });

        return view;
    }

    @Override
    protected void initActionbarView(ActionbarView view) {
        view.setTitle(getString(R.string.navigation_directions));
    }

    @Override
    public void onStart() {
        super.onStart();

        // Runs on every start, including a return from the external maps app, so each return is
        // counted again.
        Analytics.onScreenOpen(getActivity(), Analytics.Screen.DIRECTIONS);
    }

    private void openBicycleDirections() {
        openGoogleMapsDirections(MODE_BICYCLING);
    }

    private void openFootDirections() {
        openGoogleMapsDirections(MODE_WALKING);
    }

    /**
     * Unlike the other tiles, bus stays in the app and opens the web-based route screen.
     */
    private void openBusDirections() {
        BusRouteFragment fragment = new BusRouteFragment();
        openFragment(fragment);
    }

    private void openCarDirections() {
        openGoogleMapsDirections(MODE_CAR);
    }

    /**
     * Example: MODE_CAR gives "dirflg=c" followed by the destination. startActivity hands the URL
     * to whichever app handles the view intent; with none installed, Android throws
     * ActivityNotFoundException.
     */
    private void openGoogleMapsDirections(String mode) {
        String url = "https://maps.google.com/maps?f=d&dirflg=" + mode +
                "&daddr=" + ADDRESS;

        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        startActivity(intent);
    }
}
