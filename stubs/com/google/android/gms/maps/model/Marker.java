/*
 * Stand-in for Google Play services' com.google.android.gms.maps.model.Marker
 * (play-services-maps): a marker that a GoogleMap keeps, with an id unique on its map.
 */
package com.google.android.gms.maps.model;

public final class Marker {

    private final String id;
    private final LatLng position;

    public Marker(String id, MarkerOptions options) {
        this.id = id;
        this.position = options.getPosition();
    }

    public String getId() {
        return id;
    }

    public LatLng getPosition() {
        return position;
    }
}
