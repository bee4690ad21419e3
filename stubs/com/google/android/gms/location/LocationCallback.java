/*
 * Stand-in for Google Play services' com.google.android.gms.location.LocationCallback
 * (play-services-location): receives the fused-location stand-in's reports.
 */
package com.google.android.gms.location;

public abstract class LocationCallback {

    public void onLocationResult(LocationResult result) {
    }
}
