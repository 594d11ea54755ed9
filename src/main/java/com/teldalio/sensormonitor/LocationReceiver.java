/*
 * Requests network-provider updates with zero minimum time and zero minimum distance, but only if
 * coarse-location permission is already granted when the object is built. Without that permission,
 * no callback ever arrives and the getters keep returning the error value. The callbacks write the
 * status and coordinate fields, and the getters read them.
 */
package com.teldalio.sensormonitor;

import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.util.Log;

/**
 * Keeps the latest fix from the network provider. The coordinate getters return locerror until a
 * fix arrives, and again once the status changes away from AVAILABLE.
 */
public class LocationReceiver implements LocationListener {
    private static final String TAG = ">>>LocationReceiver";
    private static boolean debug = false;
    /**
     * 255.0 lies outside the valid latitude range (±90) and longitude range (±180), so a caller
     * can tell it apart from a real coordinate.
     */
    private static double locerror = 255.0d;

    /**
     * The initial value of 255 is not AVAILABLE, so every getter returns locerror until the first
     * fix arrives.
     */
    private int locationstatus = 255;
    private String locationprovider = "";

    protected LocationManager locationManager;
    private double lat;
    private double lon;
    private double alt;

    LocationReceiver(Context c) {
        if (debug) Log.d(TAG, "Connect to location service");

        locationManager = (LocationManager) c.getSystemService(Context.LOCATION_SERVICE);
        if (ContextCompat.checkSelfPermission(c, android.Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            if (debug) Log.i(TAG, "Got permission");
            // Both minimum values are 0, so the listener asks for every update the provider emits,
            // with no time or distance threshold.
            locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, this);
        }

    }

    @Override
    public void onLocationChanged(Location data) {
        // AVAILABLE is the only status the getters accept as a valid fix.
        locationstatus = LocationProvider.AVAILABLE;
        lat = data.getLatitude();
        lon = data.getLongitude();
        alt = data.getAltitude();
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {

        // Any status other than AVAILABLE hides the stored coordinates until the next
        // onLocationChanged.
        locationstatus = status;
        switch (status) {
            case LocationProvider.OUT_OF_SERVICE:
                if (debug) Log.i(TAG, "Out of service");
                break;

            case LocationProvider.TEMPORARILY_UNAVAILABLE:
                if (debug) Log.i(TAG, "Temporarily unavailable");
                break;

            case LocationProvider.AVAILABLE:
                if (debug) Log.i(TAG, "Temporarily unavailable");
                break;

            default:
                if (debug) Log.i(TAG, "Location status unknown");
                break;
        }
    }

    @Override
    public void onProviderEnabled(String provider) {
        // Both the enabled and disabled callbacks store the provider name. getLocationProvider
        // therefore returns the last provider whose state changed, and it does not say whether
        // that provider is enabled.
        locationprovider = provider;
        if (debug) Log.i(TAG, "Location provider enabled: " + provider);
    }

    @Override
    public void onProviderDisabled(String provider) {
        locationprovider = provider;
        if (debug) Log.i(TAG, "Location provider disabled: " + provider);
    }

    public double getLat() {
        return (locationstatus == LocationProvider.AVAILABLE) ? lat : locerror;
    }

    public double getLon() {
        return (locationstatus == LocationProvider.AVAILABLE) ? lon : locerror;
    }

    public double getAlt() {
        return (locationstatus == LocationProvider.AVAILABLE) ? alt : locerror;
    }

    public String getLocationProvider() {
        return locationprovider;
    }
}
