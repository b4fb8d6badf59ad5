package com.selnoza.tello.common.utils;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

public class LocationUtils {

    private static Location lastLocation;

    private static LocationListener listener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            lastLocation = location;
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
    };

    /**
     * Takes the network provider's last known fix and asks it for one fresh fix. Without the
     * location permission or the provider nothing is stored.
     */
    public static void startLocation() {
        try {
            LocationManager manager = (LocationManager) UiUtils.getAppContext().getSystemService(Context.LOCATION_SERVICE);
            lastLocation = manager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            manager.requestSingleUpdate(LocationManager.NETWORK_PROVIDER, listener, Looper.getMainLooper());
        } catch (Exception e) {
            LogUtils.d("LocationUtils", "startLocation " + e);
        }
    }

    /**
     * @return {longitude, latitude}, or null before any fix
     */
    public static double[] getLastLocation() {
        if (lastLocation == null) {
            return null;
        }
        return new double[]{lastLocation.getLongitude(), lastLocation.getLatitude()};
    }
}
