// Stand-in for Google Play services' CameraUpdate (part of the map renderer, not rebuilt here): a
// new target, and a new zoom unless it is NaN.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

public final class CameraUpdate {
    private final LatLng mTarget;
    private final float mZoom;

    CameraUpdate(LatLng target, float zoom) {
        mTarget = target;
        mZoom = zoom;
    }

    CameraPosition applyTo(CameraPosition position) {
        return new CameraPosition(mTarget, Float.isNaN(mZoom) ? position.zoom : mZoom);
    }
}
