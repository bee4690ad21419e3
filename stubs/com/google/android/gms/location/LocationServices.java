/*
 * Stand-in for Google Play services' com.google.android.gms.location.LocationServices
 * (play-services-location): hands out the fused-location and location-settings stand-ins, which
 * work over Android's own LocationManager.
 */
package com.google.android.gms.location;

import android.content.Context;

public class LocationServices {

    private LocationServices() {
    }

    public static FusedLocationProviderClient getFusedLocationProviderClient(Context context) {
        return new FusedLocationProviderClient(context);
    }

    public static SettingsClient getSettingsClient(Context context) {
        return new SettingsClient(context);
    }
}
