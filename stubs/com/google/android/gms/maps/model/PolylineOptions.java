// Stand-in for Google Play services' PolylineOptions (part of the map renderer, not rebuilt here).
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

public final class PolylineOptions {
    final List<LatLng> mPoints = new ArrayList<LatLng>();
    /**
     * Width and color start at 0 here; Play services defaults to 10 px and opaque black.
     */
    float mWidth;
    int mColor;

    public PolylineOptions add(LatLng point) {
        mPoints.add(point);
        return this;
    }

    public PolylineOptions width(float width) {
        mWidth = width;
        return this;
    }

    public PolylineOptions color(int color) {
        mColor = color;
        return this;
    }
}
