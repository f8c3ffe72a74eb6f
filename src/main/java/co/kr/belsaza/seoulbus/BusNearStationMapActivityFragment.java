/*
 * Hosts a map child fragment, looked up by id R.id.map and cast to BusStationMapActivityFragment,
 * beneath a search button and a spinner of region marker choices, and forwards user actions to
 * that child. The spinner position is persisted through Setting, so the last choice is restored
 * when the view is rebuilt. Each restore or selection change is followed by a call to the child's
 * changeSearchSystem. The child is looked up again on every event, so it must already exist in the
 * inflated layout when any handler fires.
 */
package co.kr.belsaza.seoulbus;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import co.kr.belsaza.seoulbus.config.Setting;

public class BusNearStationMapActivityFragment extends Fragment implements View.OnClickListener, AdapterView.OnItemSelectedListener {

    private Spinner mSystemSpinner;
    private Setting mSetting;

    /**
     * The arguments bundle is empty but attached, matching the no-argument constructor the
     * framework uses to recreate fragments.
     */
    public static BusNearStationMapActivityFragment newInstance() {
        BusNearStationMapActivityFragment fragment = new BusNearStationMapActivityFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    public BusNearStationMapActivityFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Setting is created here because the framework calls onCreateView before
        // onActivityCreated, which reads from it.
        mSetting = new Setting(getActivity());
        View view = inflater.inflate(R.layout.fragment_bus_near_station_map, container, false);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        getView().findViewById(R.id.search_location).setOnClickListener(this);

        // Spinner
        mSystemSpinner = (Spinner) getView().findViewById(R.id.search_system_spinner);
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(getActivity(), R.array.region_marker_array, R.layout.simple_spinner_item_dark);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mSystemSpinner.setAdapter(adapter);
        mSystemSpinner.setOnItemSelectedListener(this);

        // The stored index is used directly as a spinner position, so it must lie within the range
        // of region_marker_array.
        int selectMarkerMap = mSetting.getSelectBusMarkerMap();
        mSystemSpinner.setSelection(selectMarkerMap);
        BusStationMapActivityFragment mapFragment = (BusStationMapActivityFragment)getChildFragmentManager().findFragmentById(R.id.map);
        // The child applies the restored choice right away instead of waiting for a selection
        // event.
        mapFragment.changeSearchSystem();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.search_location) {
            BusStationMapActivityFragment mapFragment = (BusStationMapActivityFragment)getChildFragmentManager().findFragmentById(R.id.map);
            mapFragment.showSearchEditDialog();
        }
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // The position is saved before the child is notified, so the stored value is already
        // current when changeSearchSystem runs.
        mSetting.setSelectBusMarkerMap(position);
        BusStationMapActivityFragment mapFragment = (BusStationMapActivityFragment)getChildFragmentManager().findFragmentById(R.id.map);
        mapFragment.changeSearchSystem();
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }

    /**
     * Only forwards the request to the map child; this fragment keeps no tracing state of its own.
     */
    public void setStopMyLocationTrace() {
        BusStationMapActivityFragment mapFragment = (BusStationMapActivityFragment)getChildFragmentManager().findFragmentById(R.id.map);
        mapFragment.setStopMyLocationTrace();
    }
}
