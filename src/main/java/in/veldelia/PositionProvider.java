/*
 * Turns GPS fixes into Position objects for a single listener. startUpdates subscribes this object
 * to the GPS provider, onLocationChanged drops fixes too close to the last reported one, and
 * stopUpdates unsubscribes. The other LocationListener callbacks do nothing.
 */
package in.veldelia;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.util.Log;

/**
 * Reports GPS fixes to its listener. A fix within MINIMUM_DISTANCE metres of the last one
 * reported is not reported again.
 */
public class PositionProvider implements LocationListener {
    private static final String TAG = PositionProvider.class.getSimpleName();
    /**
     * Milliseconds between GPS updates, as requested from the system.
     */
    private static final long MINIMUM_INTERVAL = 1000;
    private static final double MINIMUM_DISTANCE = 5;

    public interface PositionListener {
        void onPositionUpdate(Position position);
    }

    private final LocationManager locationManager;
    private final PositionListener listener;
    private Location lastLocation;

    public PositionProvider(Context context, PositionListener listener) {
        this.listener = listener;
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    public void startUpdates() {
        try {
            // The minimum distance passed to the system is 0, so every fix arrives here and
            // distance filtering happens in onLocationChanged. Without location permission this
            // throws; the exception is logged and no updates come.
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, MINIMUM_INTERVAL, 0, this);
        } catch (SecurityException e) {
            Log.w(TAG, e);
        }
    }

    public void stopUpdates() {
        locationManager.removeUpdates(this);
    }

    @Override
    public void onLocationChanged(Location location) {
        // Distance is measured from the last reported fix, not the last received one, so small
        // steps add up. With 3 m steps, the fix at 3 m is dropped and the one at 6 m is reported.
        // The first fix is always reported.
        if (lastLocation != null && DistanceCalculator.distance(lastLocation.getLatitude(), lastLocation.getLongitude(),
                location.getLatitude(), location.getLongitude()) < MINIMUM_DISTANCE) {
            return;
        }
        lastLocation = location;
        listener.onPositionUpdate(new Position(location));
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }
}
