/*
 * Stand-in for Google Play services' com.google.android.gms.maps.CameraUpdate
 * (play-services-maps): a camera move, to a position and zoom or to fit bounds.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdate {

    private static final float MIN_ZOOM = 2f;
    private static final float MAX_ZOOM = 21f;
    /** Width of the whole world in dp at zoom 0 (one 256 dp tile). */
    private static final double WORLD_DP = 256;

    private final LatLng target;
    private final float zoom;
    private final LatLngBounds bounds;
    private final int padding;

    CameraUpdate(LatLng target, float zoom, LatLngBounds bounds, int padding) {
        this.target = target;
        this.zoom = zoom;
        this.bounds = bounds;
        this.padding = padding;
    }

    /**
     * The camera after this move on a map view of the given size in px. Bounds are fitted with the
     * Web Mercator projection; before the view has a size only the centre moves.
     */
    CameraPosition apply(CameraPosition current, int widthPx, int heightPx, float density) {
        if (bounds == null) {
            return CameraPosition.fromLatLngZoom(target, zoom);
        }
        LatLng center = bounds.getCenter();
        double width = (widthPx - 2.0 * padding) / density;
        double height = (heightPx - 2.0 * padding) / density;
        if (width <= 0 || height <= 0) {
            return CameraPosition.fromLatLngZoom(center, current.zoom);
        }
        double lngSpan = bounds.northeast.longitude - bounds.southwest.longitude;
        if (lngSpan < 0) {
            lngSpan += 360;
        }
        double latSpan = mercatorY(bounds.northeast.latitude) - mercatorY(bounds.southwest.latitude);
        double zoomX = lngSpan > 0 ? log2(width * 360 / (WORLD_DP * lngSpan)) : MAX_ZOOM;
        double zoomY = latSpan > 0 ? log2(height * 2 * Math.PI / (WORLD_DP * latSpan)) : MAX_ZOOM;
        float fitted = (float) Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, Math.min(zoomX, zoomY)));
        return CameraPosition.fromLatLngZoom(center, fitted);
    }

    private static double mercatorY(double latitude) {
        double lat = Math.toRadians(Math.max(-85, Math.min(85, latitude)));
        return Math.log(Math.tan(Math.PI / 4 + lat / 2));
    }

    private static double log2(double x) {
        return Math.log(x) / Math.log(2);
    }
}
