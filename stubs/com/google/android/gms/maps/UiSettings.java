// Stand-in for Google Play services' UiSettings (part of the map renderer, not rebuilt here).
package com.google.android.gms.maps;

public final class UiSettings {
    private boolean mCompassEnabled;

    /**
     * Only keeps the flag here; no compass is drawn.
     */
    public void setCompassEnabled(boolean enabled) {
        mCompassEnabled = enabled;
    }
}
