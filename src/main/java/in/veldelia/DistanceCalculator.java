/*
 * Computes the great-circle distance in metres between two points given in degrees, using the
 * haversine formula on a sphere with the equatorial Earth radius.
 */
package in.veldelia;

public final class DistanceCalculator {

    private static final double EQUATORIAL_EARTH_RADIUS = 6378.1370D;
    private static final double DEG_TO_RAD = 0.017453292519943295D;
    public DistanceCalculator() {
    }

    public static double distance(double startLatitude, double startLongitude,
                                  double endLatitude, double endLongitude) {

        double dLat = (endLatitude-startLatitude) * DEG_TO_RAD;
        double dLong = (endLongitude-startLongitude) * DEG_TO_RAD;

        double a = Math.pow(Math.sin(dLat/2D), 2D)
                + Math.cos(startLatitude * DEG_TO_RAD)
                * Math.cos(endLatitude * DEG_TO_RAD)
                * Math.pow(Math.sin(dLong/2D), 2D);

        double c = 2D * Math.atan2(Math.sqrt(a), Math.sqrt(1D-a));

        // Kilometres times the central angle, times 1000, gives metres; one degree of latitude
        // gives about 0.017453 × 6378.137 ≈ 111.32 km ≈ 111,319 m.
        return EQUATORIAL_EARTH_RADIUS * c * 1000.0;
    }
}
