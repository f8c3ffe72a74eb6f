package co.kr.belsaza.seoulbus;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;

/**
 * Info window of a map marker: its title over its snippet.
 */
public class BalloonAdapter implements GoogleMap.InfoWindowAdapter {
    private LayoutInflater mInflater;

    public BalloonAdapter(LayoutInflater inflater) {
        mInflater = inflater;
    }

    @Override
    public View getInfoWindow(Marker marker) {
        // A new view on every call, inflated without a parent, so the map draws it as given.
        View balloon = mInflater.inflate(R.layout.summary_list_item, null);
        ((TextView) balloon.findViewById(R.id.title)).setText(marker.getTitle());
        ((TextView) balloon.findViewById(R.id.summary)).setText(marker.getSnippet());
        return balloon;
    }

    /**
     * Not used, since getInfoWindow always gives the whole window.
     */
    @Override
    public View getInfoContents(Marker marker) {
        // The map uses this only when getInfoWindow returns null, which it never does here.
        return null;
    }
}
