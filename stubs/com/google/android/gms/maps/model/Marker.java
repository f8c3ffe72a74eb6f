// Stand-in for Google Play services' Marker (part of the map renderer, not rebuilt here): a marker
// on the GoogleMap stand-in that made it.
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

import com.google.android.gms.maps.GoogleMap;

public final class Marker {
    private final GoogleMap mMap;
    private final MarkerOptions mOptions;

    public Marker(GoogleMap map, MarkerOptions options) {
        mMap = map;
        mOptions = options;
    }

    public LatLng getPosition() {
        return mOptions.mPosition;
    }

    public String getTitle() {
        return mOptions.mTitle;
    }

    public String getSnippet() {
        return mOptions.mSnippet;
    }

    /** The bitmap the marker is drawn with. */
    public Bitmap getIcon() {
        return mOptions.mIcon == null ? null : mOptions.mIcon.mBitmap;
    }

    public void showInfoWindow() {
        mMap.showInfoWindow(this);
    }

    public boolean isInfoWindowShown() {
        return mMap.isInfoWindowShown(this);
    }

    public void remove() {
        mMap.removeMarker(this);
    }
}
