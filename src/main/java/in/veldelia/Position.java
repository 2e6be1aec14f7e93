package in.veldelia;

import android.location.Location;

import java.util.Date;

/**
 * One location fix: latitude and longitude in degrees, the fix time and the speed in m/s.
 */
public class Position {
    private final double latitude;
    private final double longitude;
    private final Date time;
    private final double speed;

    public Position(Location location) {
        latitude = location.getLatitude();
        longitude = location.getLongitude();
        time = new Date(location.getTime());
        speed = location.getSpeed();
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public Date getTime() {
        return time;
    }

    public double getSpeed() {
        return speed;
    }
}
