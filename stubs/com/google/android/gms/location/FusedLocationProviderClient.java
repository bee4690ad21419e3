/*
 * Stand-in for Google Play services' com.google.android.gms.location.FusedLocationProviderClient
 * (play-services-location 17, a class there). Reports the positions of Android's own
 * LocationManager: GPS and network for high accuracy, network otherwise, at the request's
 * interval, on the given Looper.
 */
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Map;

/**
 * Each request puts one platform listener on every wanted provider, keyed by callback in a map
 * that all instances share, so a repeat request for the same callback first drops its old
 * registration. Unlike Play services, the fastest interval is never passed on, and a no-power
 * priority still turns on the network provider.
 */
public class FusedLocationProviderClient {

    /** Registrations of all clients, so a callback can be removed through any client. */
    private static final Map<LocationCallback, android.location.LocationListener> LISTENERS = new IdentityHashMap<>();

    private final LocationManager locationManager;

    FusedLocationProviderClient(Context context) {
        this.locationManager = (LocationManager) context.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
    }

    public Task<Void> requestLocationUpdates(LocationRequest request, LocationCallback callback, Looper looper) {
        removeLocationUpdates(callback);
        android.location.LocationListener listener =
            (Location location) -> callback.onLocationResult(LocationResult.create(Collections.singletonList(location)));
        TaskCompletionSource<Void> source = new TaskCompletionSource<>();
        try {
            for (String provider : locationManager.getAllProviders()) {
                boolean wanted = LocationManager.NETWORK_PROVIDER.equals(provider)
                    || (LocationManager.GPS_PROVIDER.equals(provider) && request.getPriority() == LocationRequest.PRIORITY_HIGH_ACCURACY);
                if (wanted) {
                    locationManager.requestLocationUpdates(provider, request.getInterval(), 0f, listener,
                        looper != null ? looper : Looper.getMainLooper());
                }
            }
            synchronized (LISTENERS) {
                LISTENERS.put(callback, listener);
            }
            source.setResult(null);
        } catch (SecurityException e) {
            locationManager.removeUpdates(listener);
            source.setException(e);
        }
        return source.getTask();
    }

    public Task<Void> removeLocationUpdates(LocationCallback callback) {
        android.location.LocationListener listener;
        synchronized (LISTENERS) {
            listener = LISTENERS.remove(callback);
        }
        if (listener != null) {
            locationManager.removeUpdates(listener);
        }
        TaskCompletionSource<Void> source = new TaskCompletionSource<>();
        source.setResult(null);
        return source.getTask();
    }
}
