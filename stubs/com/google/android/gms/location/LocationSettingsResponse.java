/*
 * Stand-in for Google Play services' com.google.android.gms.location.LocationSettingsResponse
 * (play-services-location): the successful result of a location-settings check.
 */
package com.google.android.gms.location;

public class LocationSettingsResponse {

    LocationSettingsResponse() {
    }
}
