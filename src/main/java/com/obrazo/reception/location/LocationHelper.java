package com.obrazo.reception.location;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import androidx.core.content.ContextCompat;

import com.obrazo.reception.core.ObrazoCore;
import com.obrazo.reception.log.ObrazoLogger;

/**
 * Reads the device position from the GPS and network providers. Every position received is kept
 * as the last device position in UserSettings (with the time it arrived) and handed to the
 * listener, on the given looper (the main looper when none is given).
 */
public class LocationHelper {

    /**
     * How often updates are asked for, and how long a position report waits for a fresh one.
     */
    public static final long UPDATE_INTERVAL_IN_MILLISECONDS = 10000;

    private final ObrazoLogger LOG = ObrazoLogger.getLogger(getClass());
    private final Context context;
    private final LocationListener listener;
    private final Looper looper;
    private final LocationManager locationManager;
    private boolean updatesRequested;

    private final LocationListener providerListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            handleLocation(location);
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
     * @param listener gets each new position; may be null when only the provider state is needed
     * @param looper   the thread of the updates; null means the main thread
     */
    public LocationHelper(Context context, LocationListener listener, Looper looper) {
        this.context = context.getApplicationContext();
        this.listener = listener;
        this.looper = looper != null ? looper : Looper.getMainLooper();
        this.locationManager = (LocationManager) this.context.getSystemService(Context.LOCATION_SERVICE);
    }

    public boolean isGpsProviderEnabled() {
        return isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    public boolean isNetworkProviderEnabled() {
        return isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }

    private boolean isProviderEnabled(String provider) {
        try {
            return locationManager != null && locationManager.isProviderEnabled(provider);
        } catch (Exception e) {
            return false;
        }
    }

    public boolean hasLocationPermission() {
        return ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Asks the enabled providers for updates. Returns false when there is no permission or no
     * enabled provider, so no update will come.
     */
    public synchronized boolean startLocationUpdates() {
        if (locationManager == null || !hasLocationPermission()) {
            LOG.trace("startLocationUpdates: no location permission");
            return false;
        }
        try {
            if (isGpsProviderEnabled()) {
                locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, UPDATE_INTERVAL_IN_MILLISECONDS, 0, providerListener, looper);
                updatesRequested = true;
            }
            if (isNetworkProviderEnabled()) {
                locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, UPDATE_INTERVAL_IN_MILLISECONDS, 0, providerListener, looper);
                updatesRequested = true;
            }
        } catch (SecurityException e) {
            LOG.trace("startLocationUpdates", e);
        }
        LOG.trace("startLocationUpdates, requested:" + updatesRequested);
        return updatesRequested;
    }

    public synchronized void stopLocationUpdates() {
        if (updatesRequested && locationManager != null) {
            locationManager.removeUpdates(providerListener);
        }
        updatesRequested = false;
    }

    private void handleLocation(Location location) {
        if (location == null) {
            return;
        }
        LOG.trace("location from " + location.getProvider() + ", accuracy:" + location.getAccuracy());
        ObrazoCore.getInstance().getUserSettings().saveLastDevicePosition(location, System.currentTimeMillis());
        if (listener != null) {
            listener.onLocationChanged(location);
        }
    }
}
