/*
 * Draws one bus route on a Google map: each station from setStationList becomes a marker, and the
 * stations are joined by polylines that change color at stations whose transYn is Y. The list must
 * be set before onActivityCreated, which obtains and configures the map and then draws everything
 * once. Marker bitmaps are decoded in onCreateView and recycled in onDestroyView. The camera
 * follows the device location only while myLocAnimateCamera is true, and setStopMyLocationTrace
 * turns that off.
 */
package co.kr.belsaza.seoulbus;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import co.kr.belsaza.seoulbus.info.BusRouteAndPosInfo;

import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;

public class BusRouteAndStationMapActivityFragment extends SupportMapFragment {
    /**
     * Converts the second-based settings below: 5 s gives a 5000 ms update interval and 1 s a 1000
     * ms fastest interval.
     */
    private static final int MILLISECONDS_PER_SECOND = 1000;
    public static final int UPDATE_INTERVAL_IN_SECONDS = 5;
    private static final long UPDATE_INTERVAL =
            MILLISECONDS_PER_SECOND * UPDATE_INTERVAL_IN_SECONDS;
    private static final int FASTEST_INTERVAL_IN_SECONDS = 1;
    private static final long FASTEST_INTERVAL =
            MILLISECONDS_PER_SECOND * FASTEST_INTERVAL_IN_SECONDS;

    // 내 위치 추적
    private boolean myLocAnimateCamera = false;

    // Location update request settings
    private LocationRequest mLocationRequest;

    /**
     * Decoded once per view and shared by every marker of the matching kind.
     */
    private Bitmap startStationMarkerBitmap;
    private Bitmap endStationMarkerBitmap;
    private Bitmap stationMarkerBitmap;

    private GoogleMap mGoogleMap;
    private UiSettings mUiSettings;

    private ArrayList<BusRouteAndPosInfo> stationList;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        startStationMarkerBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.green_flag);
        endStationMarkerBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.red_flag);
        stationMarkerBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.btn_download_progress_full_holo_dark);
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Setup comes before drawing; the drawing uses mGoogleMap, which is assigned only when
        // getMap returned a map.
        setUpMapIfNeeded();

        // 차고지 마커 그리고 노선 그림
        Bitmap image;
        // The null check in the loop condition lets a null list skip the loop. Index 0 gets the
        // start flag, the last index the end flag and the rest the station bitmap; with a single
        // station the start flag wins because it is tested first.
        for(int i=0;stationList != null&&i<stationList.size();i++) {
            image = stationMarkerBitmap;
            if(i==0) {
                image =startStationMarkerBitmap;
            } else if(i+1 == stationList.size()) {
                image =endStationMarkerBitmap;
            }

            // gpsY supplies the latitude and gpsX the longitude.
            LatLng pos = new LatLng(
                    Double.valueOf(stationList.get(i).gpsY),
                    Double.valueOf(stationList.get(i).gpsX));
            mGoogleMap.addMarker(new MarkerOptions().position(pos)
                            .title(stationList.get(i).stationNm)
                            .snippet("("+stationList.get(i).stationNo+")")
                            .icon(BitmapDescriptorFactory.fromBitmap(image))
            );

            if(i==0) {
                // The camera centres on the first station at zoom 14, only once.
                mGoogleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(pos, 14));
            }
        }

        // 노선 그리기
        ArrayList<Integer> colorList = new ArrayList<Integer>();
        colorList.add(getActivity().getResources().getColor(R.color.Indigo300));
        colorList.add(getActivity().getResources().getColor(R.color.Orange300));
        colorList.add(getActivity().getResources().getColor(R.color.Green300));
        colorList.add(getActivity().getResources().getColor(R.color.Grey300));
        PolylineOptions polylineOption;
        // lineCount picks the color of the current polyline; the first one uses index 0,
        // Indigo300.
        int lineCount = 0;
        polylineOption = new PolylineOptions().width(10).color(colorList.get(lineCount));

        for(int i=0;stationList != null&&i<stationList.size();i++) {
            LatLng pos = new LatLng(
                    Double.valueOf(stationList.get(i).gpsY),
                    Double.valueOf(stationList.get(i).gpsX));
            polylineOption.add(pos);
            // A station with transYn Y closes the current polyline at that point and starts the
            // next from the same point, so segments join without a gap. Example: five stations
            // with Y at index 2 give an Indigo line over stations 0 to 2 and an Orange line over 2
            // to 4. Index 0 is skipped so a flag there does not produce a one-point line.
            if(i != 0 && stationList.get(i).transYn.equals("Y")) {
                mGoogleMap.addPolyline(polylineOption);
                // 색이 4개 밖에 없으므로 4고 나눠줍니다.
                lineCount++;
                // The modulo cycles through the four colors, so the fifth line is Indigo again.
                polylineOption = new PolylineOptions().width(10).color(colorList.get(lineCount%4));
                polylineOption.add(pos);
            }
        }
        // Adds the last open polyline holding the stations after the final break; with a null list
        // it has no points.
        mGoogleMap.addPolyline(polylineOption);
    }

    public void setStationList(ArrayList<BusRouteAndPosInfo> stationList) {
        this.stationList = stationList;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Recycling here is balanced by onCreateView decoding fresh bitmaps for any new view.
        if(startStationMarkerBitmap != null) {
            startStationMarkerBitmap.recycle();
        }

        if(endStationMarkerBitmap != null) {
            endStationMarkerBitmap.recycle();
        }

        if(stationMarkerBitmap != null) {
            stationMarkerBitmap.recycle();
        }
    }

    /**
     * Obtains the map if it has not been obtained yet and, when available,
     * sets it up together with the location change listener.
     */
    private void setUpMapIfNeeded() {
        // The map is fetched only while the field is still null.
        if (mGoogleMap == null) {
            mGoogleMap = getMap();
        }

        // Check if we were successful in obtaining the map.
        if (mGoogleMap != null) {
            // Both setup steps run only when a map was obtained.
            setUpMap();
            setUpCoordinate();
        }
    }

    private void setUpMap() {
        setLocationAttribute();

        // 풍선 Adapter
        mGoogleMap.setInfoWindowAdapter(new BalloonAdapter(getActivity().getLayoutInflater()));

        // 현재 위치를 보여줍니다.
        mGoogleMap.setMyLocationEnabled(true);

        // 교통 정보를 보여줍니다.
        mGoogleMap.setTrafficEnabled(true);

        // UiSetting 세팅
        mUiSettings = mGoogleMap.getUiSettings();
        mUiSettings.setCompassEnabled(true);
    }

    private void setLocationAttribute() {
        // Balanced accuracy with the intervals computed above; the request is kept in
        // mLocationRequest.
        mLocationRequest = LocationRequest.create();
        mLocationRequest.setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);

        //Set the update interval
        mLocationRequest.setInterval(UPDATE_INTERVAL);

        // Set the fastest update interval
        mLocationRequest.setFastestInterval(FASTEST_INTERVAL);
    }

    /**
     * Moves the camera to each reported location, but only while myLocAnimateCamera is true.
     */
    private GoogleMap.OnMyLocationChangeListener myLocChangeListener = new GoogleMap.OnMyLocationChangeListener() {
        @Override
        public void onMyLocationChange(Location location) {
            if(myLocAnimateCamera) {
                mGoogleMap.animateCamera(CameraUpdateFactory.newLatLng(new LatLng(location.getLatitude(), location.getLongitude())));
            }
        }
    };

    private void setUpCoordinate() {
        // 이니 위치 바뀔때 사용자 따라감
        mGoogleMap.setOnMyLocationChangeListener(myLocChangeListener);
    }

    /**
     * Clears the follow flag so later location changes no longer move the camera; the listener
     * itself stays registered.
     */
    public void setStopMyLocationTrace() {
        myLocAnimateCamera = false;
    }
}
