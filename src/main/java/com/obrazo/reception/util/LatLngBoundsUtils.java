package com.obrazo.reception.util;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import java.util.List;

/**
 * Map bounds helpers.
 */
public final class LatLngBoundsUtils {

    private LatLngBoundsUtils() {
    }

    /**
     * Bounds centred on center that hold every position: each position is taken together with its
     * mirror image through the center.
     */
    public static LatLngBounds fromCenterAndPositions(LatLng center, List<LatLng> positions) {
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        builder.include(center);
        for (LatLng position : positions) {
            builder.include(position);
            builder.include(new LatLng(2 * center.latitude - position.latitude, 2 * center.longitude - position.longitude));
        }
        return builder.build();
    }
}
