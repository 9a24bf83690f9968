/*
 * Gives the screens built on it the Facebook callback plumbing and device location tracking.
 * onCreate must run first, because it creates the callback and location managers that every other
 * method here uses. startLocation registers one shared listener with the GPS and network
 * providers. Each fix it reports updates the shared position state and then wakes the optional
 * subclass listener. getPosition reads that state, then asks the system, then falls back to prefs.
 * stopLocation undoes the registration.
 */
package com.dorvivia.ecfood.Activities;

import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.dorvivia.ecfood.Utils.GeneralConstants;
import com.dorvivia.ecfood.Utils.Utils;
import com.facebook.CallbackManager;
import com.facebook.share.widget.ShareDialog;
import com.google.android.gms.maps.model.LatLng;
import com.orhanobut.logger.Logger;

/**
 * Base of the screens: the Facebook callback manager and share dialog, and the device location.
 * Each new fix is kept in currentLocation and in the LastLatitude/LastLongitude prefs, so
 * getPosition() can answer before a new fix arrives.
 */
public class FacebookActivity extends FragmentActivity {

    /**
     * No location is passed to onLocationDetected, so an implementation reads currentLocation,
     * which is already set when the call arrives.
     */
    public static abstract class GustappLocationListener {
        public abstract void onLocationDetected();
    }

    /**
     * Called on every new fix, when set.
     */
    protected GustappLocationListener listener;

    /**
     * The latest fix since startLocation(), or null.
     */
    protected Location currentLocation;

    /**
     * Created in onCreate. Facebook login and share code must register on this same instance, so
     * that results forwarded from onActivityResult reach their callbacks.
     */
    private CallbackManager callbackManager;

    private LocationManager locationManager;

    /**
     * A single instance serves both providers, so the one removeUpdates call in stopLocation
     * unregisters both of them.
     */
    private final LocationListener locationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            currentLocation = location;
            // Coordinates are stored as strings and parsed back with Double.parseDouble in
            // getPosition. A saved fix therefore outlives this activity.
            Utils.saveValueInPrefs(FacebookActivity.this, GeneralConstants.LastLatitude, String.valueOf(location.getLatitude()));
            Utils.saveValueInPrefs(FacebookActivity.this, GeneralConstants.LastLongitude, String.valueOf(location.getLongitude()));
            // The listener runs only after the field and both prefs hold the new fix, so whatever
            // it reads is already current.
            if (listener != null)
                listener.onLocationDetected();
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {}

        @Override
        public void onProviderEnabled(String provider) {}

        @Override
        public void onProviderDisabled(String provider) {}
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        callbackManager = CallbackManager.Factory.create();
        locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Facebook dialogs answer through onActivityResult. Without forwarding here, the callbacks
        // registered on callbackManager would never run.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    public CallbackManager getCallbackManager() {
        return callbackManager;
    }

    public ShareDialog getShareDialog() {
        // A fresh dialog bound to this activity on every call; callers register their callbacks on
        // it themselves.
        return new ShareDialog(this);
    }

    public void startLocation() {
        // Both providers stay registered, so whichever fix arrives last, from GPS or network,
        // replaces currentLocation.
        for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            try {
                // minTime is 5000 ms and minDistance is 0, so each provider reports at most about
                // every five seconds, however little the device moved.
                locationManager.requestLocationUpdates(provider, 5000, 0, locationListener);
            } catch (IllegalArgumentException | SecurityException e) {
                // A provider that is absent (IllegalArgumentException) or not permitted
                // (SecurityException) is only logged, and the loop still tries the next provider.
                Logger.e((e.getMessage() != null) ? e.getMessage() : "no desc");
            }
        }
    }

    public void stopLocation() {
        locationManager.removeUpdates(locationListener);
    }

    /**
     * The latest fix, else the device's last known one, else the last one stored, else null.
     */
    public LatLng getPosition() {
        Location location = currentLocation;
        try {
            // Only enabled providers are checked. The first one with a last known fix wins; later
            // ones are skipped once location is non-null.
            for (String provider : locationManager.getProviders(true)) {
                if (location == null)
                    location = locationManager.getLastKnownLocation(provider);
            }
        } catch (SecurityException e) {
            Logger.e((e.getMessage() != null) ? e.getMessage() : "no desc");
        }
        if (location != null)
            return new LatLng(location.getLatitude(), location.getLongitude());
        if (Utils.containKeyInPrefs(this, GeneralConstants.LastLatitude))
            return new LatLng(Double.parseDouble(Utils.getKeyFromPrefs(this, GeneralConstants.LastLatitude)),
                    Double.parseDouble(Utils.getKeyFromPrefs(this, GeneralConstants.LastLongitude)));
        // Null means no live fix, no system fix and nothing stored, so callers must check before
        // reading latitude or longitude.
        return null;
    }
}
