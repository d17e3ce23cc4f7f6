// Stand-in for Baidu location's BDLocation: one fix, read from the system properties location.latitude/longitude (and optional location.altitude).
package com.baidu.location;

public class BDLocation {
    public static final int TypeGpsLocation = 61;
    /** No fix could be made. */
    public static final int TypeCriteriaException = 62;
    private int locType = TypeCriteriaException;
    private double latitude = Double.MIN_VALUE, longitude = Double.MIN_VALUE, altitude = Double.MIN_VALUE;

    /** A fix when both properties hold numbers; otherwise a TypeCriteriaException one. */
    static BDLocation now() {
        BDLocation location = new BDLocation();
        try {
            double latitude = Double.parseDouble(System.getProperty("location.latitude"));
            double longitude = Double.parseDouble(System.getProperty("location.longitude"));
            location.altitude = Double.parseDouble(System.getProperty("location.altitude", "0"));
            location.latitude = latitude;
            location.longitude = longitude;
            location.locType = TypeGpsLocation;
        } catch (RuntimeException e) {
            // a property is unset or not a number
        }
        return location;
    }

    public int getLocType() {
        return locType;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public double getAltitude() {
        return altitude;
    }
}
