/*
 * Shows bus stations on a Google map that can follow the device location, and searches for places
 * near the map centre. Each camera move starts a worker thread that reads nearby stations from the
 * local station database through getNearStation and sorts them by distance from currentLocation.
 * Back on the UI thread it fills the sliding list and adds one marker per new position. markerMap
 * and infoMap link markers to station data, so list taps and info-window taps can find them. Place
 * search runs a network request off the UI thread and pages its results through
 * showPlaceListDialog. onCreateView must run before onActivityCreated's map setup, which reads
 * mSetting and the marker bitmaps.
 */
package co.kr.belsaza.seoulbus;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SlidingDrawer;
import android.widget.TextView;
import android.widget.Toast;

import co.kr.belsaza.seoulbus.config.Setting;
import co.kr.belsaza.seoulbus.db.StationListDbAdapter;
import co.kr.belsaza.seoulbus.info.BusStationInfoByPos;
import co.kr.belsaza.seoulbus.info.PlaceInfo;
import co.kr.belsaza.seoulbus.protocol.GetNearbySearchRequest;
import co.kr.belsaza.seoulbus.protocol.ResponseCode;
import co.kr.belsaza.seoulbus.protocol.ResponseMsg;

import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

public class BusStationMapActivityFragment extends SupportMapFragment implements AdapterView.OnItemClickListener {
    private GoogleMap mGoogleMap;

    /**
     * While true, every location fix recentres the camera. The one-shot default location and
     * setStopMyLocationTrace turn it off, and the my-location button turns it back on.
     */
    private boolean myLocAnimateCamera = true;
    /**
     * Keyed by the hashCode of LatLng.toString() for a station position, so stations with
     * identical coordinates share one marker. Entries live until changeSearchSystem clears them.
     */
    private HashMap<Integer,Marker> markerMap = new HashMap<Integer,Marker>();
    /**
     * Links each marker added in cameraChangeListener to the station it was built from. The
     * info-window click handler reads it.
     */
    private HashMap<Marker,BusStationInfoByPos> infoMap = new HashMap<Marker,BusStationInfoByPos>();
    private View slideMenu;
    private ListView nearStationList;
    private LocationManager locationManager;
    /**
     * Reference point for list distances and the sort order. setUpCoordinate sets it before any
     * listener is registered, and each location fix replaces it.
     */
    private Location currentLocation;
    private int selectMarkerMap = 0;
    private LinearLayout linLayout;
    private SummaryAdapter placeAdapter;
    private ProgressDialog progressDialog;
    /**
     * Written by the search thread and read on the UI thread only after a SUCCESS result.
     */
    private ArrayList<PlaceInfo> placeList;
    /**
     * Keyword and map centre of the last confirmed search, reused unchanged for next-page
     * requests.
     */
    private String searchKeyword = "";
    private LatLng centerLocaton = null;
    private ViewGroup parentView;
    private Setting mSetting;    
    private UiSettings mUiSettings;
    /**
     * Static so setDefaultLocation can fill them before the fragment exists. Both being zero means
     * none was given, and setUpCoordinate resets them after one use. X is longitude and Y is
     * latitude.
     */
    private static double defaultGpsX = 0;
    private static double defaultGpsY = 0;
    /**
     * Default station icon, replaced on each camera change according to the marker setting. The
     * previous bitmap is recycled.
     */
    private Bitmap stationMarkerBitmap;
    private Bitmap stationOrangeMarkerBitmap;
    private Button balloonMenuBtn;

	private static final int MILLISECONDS_PER_SECOND = 1000;

    public static final int UPDATE_INTERVAL_IN_SECONDS = 5;
    /**
     * 1000 * 5 = 5000 ms between updates.
     */
    private static final long UPDATE_INTERVAL =
            MILLISECONDS_PER_SECOND * UPDATE_INTERVAL_IN_SECONDS;

    private static final int FASTEST_INTERVAL_IN_SECONDS = 1;
    /**
     * 1000 * 1 = 1000 ms as the fastest accepted update rate.
     */
    private static final long FASTEST_INTERVAL =
            MILLISECONDS_PER_SECOND * FASTEST_INTERVAL_IN_SECONDS;

    // Location Attribute
	private LocationRequest mLocationRequest;

	public static BusStationMapActivityFragment newInstance() {
		BusStationMapActivityFragment fragment = new BusStationMapActivityFragment();
		Bundle args = new Bundle();
		fragment.setArguments(args);
		return fragment;
	}

    /**
     * Expects "longitude,latitude". For example, "1.5,2.5" gives defaultGpsX 1.5 and defaultGpsY
     * 2.5. Text without a comma throws ArrayIndexOutOfBoundsException, and a non-number throws
     * NumberFormatException.
     */
    public static void setDefaultLocation(String location) {
        String[] splitStr = location.split(",");
        defaultGpsX = Double.valueOf(splitStr[0]);
        defaultGpsY = Double.valueOf(splitStr[1]);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Created here because setUpCoordinate, reached from onActivityCreated, reads mSetting,
        // and markers need the bitmaps.
        mSetting = new Setting(getActivity());
		stationMarkerBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.map_pointer_blue);
        stationOrangeMarkerBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.map_pointer_orange);
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // The map's own view is kept as a ViewGroup so setBusMenu can add the slide menu on top of
        // it.
        parentView = (ViewGroup)view;

        return view;
    }

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		setUpMapIfNeeded();
	    setBusMenu();
	}

	/**
	 * Inflates the slide menu with the nearby-station list and overlays it on the map. When
	 * onCreateView produced no view, slideMenu stays null.
	 */
	private void setBusMenu() {
        if (parentView != null) {
            slideMenu = getActivity().getLayoutInflater().inflate(R.layout.slidemenu, null);
            nearStationList = (ListView)slideMenu.findViewById(R.id.nearList);
		    nearStationList.setOnItemClickListener(this);
            parentView.addView(slideMenu);
        }
	}

    /**
     * Removes every station marker and empties both maps. It then animates the camera to the
     * target it already has.
     */
    public void changeSearchSystem() {
		for (Marker marker : markerMap.values()) {
			marker.remove();
		}
		markerMap.clear();
		infoMap.clear();
            
		if (mGoogleMap != null) {
	    	mGoogleMap.animateCamera(CameraUpdateFactory.newLatLng(new LatLng(mGoogleMap.getCameraPosition().target.latitude, mGoogleMap.getCameraPosition().target.longitude)));
		}
    }

    @Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Items come from the NearStationListAdapter set in cameraChangeListener. LatLng takes
		// latitude first, hence gpsY before gpsX.
		BusStationInfoByPos info = (BusStationInfoByPos)parent.getAdapter().getItem(position);
		LatLng pos = new LatLng(info.gpsY, info.gpsX);
		// The key must match the one used when the marker was added in cameraChangeListener.
		// Stations stored without coordinates have no marker.
		Marker marker = markerMap.get(pos.toString().hashCode());
		if (marker != null) {
			marker.showInfoWindow();
		}
	
		((SlidingDrawer)slideMenu.findViewById(R.id.slidingDrawer1)).animateClose();
		mGoogleMap.animateCamera(CameraUpdateFactory.newLatLng(pos));
    }

    @Override
	public void onDestroy() {
		super.onDestroy();
		// Frees the pixel memory of whichever two bitmaps the fields hold at destruction.
		if (stationMarkerBitmap != null) {
			stationMarkerBitmap.recycle();
		}
        if (stationOrangeMarkerBitmap != null) {
			stationOrangeMarkerBitmap.recycle();
		}
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Saves the camera centre so setUpCoordinate can start there next time. It is stored as
        // float, so some precision is lost.
        if (mSetting != null && mGoogleMap != null) {
            mSetting.setLastLon((float)mGoogleMap.getCameraPosition().target.longitude);
            mSetting.setLastLat((float)mGoogleMap.getCameraPosition().target.latitude);
        }

        if (parentView != null && linLayout != null) {
            parentView.removeView(linLayout);
        }
        // Detaches the menu added in setBusMenu so a recreated view adds a fresh one rather than
        // keeping the old one.
        if (parentView != null && slideMenu != null) {
            parentView.removeView(slideMenu);
        }
    }

    /**
     * Asks for a keyword. On OK it always records the keyword and the map centre for paging. Only
     * non-empty text starts a search, with radius argument 50000 and an empty page token, on a new
     * thread behind a progress dialog.
     */
    public void showSearchEditDialog() {
        final View customView = getActivity().getLayoutInflater().inflate(R.layout.search_dialog, null);
        
    	new AlertDialog.Builder(getActivity())
        .setTitle("")
        .setView(customView)
        .setPositiveButton(android.R.string.ok,
            new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                	final EditText searchEdit = (EditText)customView.findViewById(R.id.searchEdit);
                	searchKeyword = searchEdit.getText().toString();
                	centerLocaton = mGoogleMap.getCameraPosition().target;

			        if (searchEdit.getText().toString().length() > 0) {
			        	final LatLng centerLocaton = mGoogleMap.getCameraPosition().target;
			        	progressDialog = ProgressDialog.show(getActivity(), null, getResources().getText(R.string.searching));
 
						Thread thread = new Thread(new Runnable() {
			                public void run() {
			                	final GetNearbySearchRequest request = new GetNearbySearchRequest(getActivity().getApplicationContext());
			                    request.setParam(searchEdit.getText().toString(), centerLocaton, 50000, "");			          
			                    final ResponseMsg msg = request.request();
			                    // The cast result is only read below after resultCode is SUCCESS.
			                    placeList = (ArrayList<PlaceInfo>)msg.resultValue;
			                   
			                    // getActivity() is null once the fragment is detached, and the
			                    // result is then dropped with the progress dialog still shown.
			                    if (getActivity() != null) {
				                    getActivity().runOnUiThread(new Runnable() {
			            		        public void run() {
			            		        	progressDialog.dismiss();
					                    	// Success with an empty list shows the no-result
					                    	// toast. Any other code shows the failure toast.
					                    	if (msg.resultCode.equals(ResponseCode.SUCCESS)) {
							                    if (placeList.size() > 0) {
							                		showPlaceListDialog(placeList);
							                    } else {
				            		                Toast.makeText(getActivity(), getString(R.string.not_result), Toast.LENGTH_LONG).show();
							                    }
					            		    } else {
			            		                Toast.makeText(getActivity(), getString(R.string.searching_fail), Toast.LENGTH_LONG).show();
					            		    }
                                        }
			            		    });
			                    }
                            }
						});
						thread.start();
			        }
                }
            })
        .setNegativeButton(android.R.string.cancel,
           new DialogInterface.OnClickListener() {
              public void onClick(DialogInterface dialog, int whichButton) {
                //canceled.
              }
            }
        )
        .create()
        .show();
    }

    /**
     * Lists place results by name and vicinity. A null list counts as empty, so getView is never
     * asked for a row.
     */
    class SummaryAdapter extends BaseAdapter {
    	private Context context;
        private ArrayList<PlaceInfo> list;
        private LayoutInflater mInflate;
        
        public SummaryAdapter(Context context, ArrayList<PlaceInfo> list) {
            super();
            this.context = context;
            this.list = list;
            this.mInflate = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }
        
        public int getCount() {
            return (list == null ? 0 : list.size());
        }

        public Object getItem(int pos) {
            return (list == null ? null : list.get(pos));
        }

        public long getItemId(int pos) {
            return pos;
        }

        public View getView(int pos, View v, ViewGroup p) {
            TextView title, summary;
            // A new row caches its two TextViews as tags keyed by their own ids, so recycled rows
            // skip findViewById.
            if (v == null) {
                v = mInflate.inflate(R.layout.summary_list_item, null);
                title = (TextView) v.findViewById(R.id.title);
                summary = (TextView) v.findViewById(R.id.summary);
                v.setTag(R.id.title, title);
                v.setTag(R.id.summary, summary);
            } else {
                title = (TextView) v.getTag(R.id.title);
                summary = (TextView) v.getTag(R.id.summary);
            }

	        title.setText(list.get(pos).getName());
	        summary.setText(list.get(pos).getVicinity());

	        return v;
        }
    }

    /**
     * Tapping a place animates the map to its latitude and longitude. The more button fetches the
     * next page, appends it to this same list, and reopens the dialog with the longer list.
     */
    private void showPlaceListDialog(final ArrayList<PlaceInfo> placeList) {
        placeAdapter = new SummaryAdapter(getActivity(), placeList);
        new AlertDialog.Builder(getActivity())
        .setAdapter(placeAdapter, new DialogInterface.OnClickListener() {
        	public void onClick(DialogInterface dialog, int which) {
				PlaceInfo info = placeList.get(which);
				mGoogleMap.animateCamera(CameraUpdateFactory.newLatLng(new LatLng(info.getLat(), info.getLng())));
        	}
        })
        .setPositiveButton(getString(R.string.more_view),
            new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                	// A further page is requested only when the last place carries a non-empty
                	// next-page token. Otherwise the same list is shown again with the no-result
                	// toast.
                	if (placeList.size() > 0 && placeList.get(placeList.size() - 1).getNextPageToken() != null && placeList.get(placeList.size() - 1).getNextPageToken().length() > 0) {
			        	progressDialog = ProgressDialog.show(getActivity(), null, getResources().getText(R.string.searching));
 
						Thread thread = new Thread(new Runnable() {
			                public void run() {
			                	GetNearbySearchRequest request = new GetNearbySearchRequest(getActivity().getApplicationContext());
			                    // Uses the keyword and centre saved when the search was confirmed,
			                    // not the current camera target.
			                    request.setParam(searchKeyword, centerLocaton, 50000, placeList.get(placeList.size() - 1).getNextPageToken());			          
			                    ResponseMsg msg = request.request();
			                    if (msg.resultCode.equals(ResponseCode.SUCCESS)) {
				                    ArrayList<PlaceInfo> list = (ArrayList<PlaceInfo>)msg.resultValue;
				                    // Appended in place, so a first page of n places and a second
				                    // of m reopen as n + m rows.
				                    placeList.addAll(list);

                                    if (getActivity() != null) {
					                    getActivity().runOnUiThread(new Runnable() {
		    		        			    public void run() {
		    		        			    	progressDialog.dismiss();
		    		        			        showPlaceListDialog(placeList);
						            		}
						            	});
					                }
			                    } else if (getActivity() != null) {
			                        // A failed page ends the wait with the same message as a failed search.
			                        getActivity().runOnUiThread(new Runnable() {
			                            public void run() {
			                                progressDialog.dismiss();
			                                Toast.makeText(getActivity(), getString(R.string.searching_fail), Toast.LENGTH_LONG).show();
			                            }
			                        });
			                    }
	                    	}
						});
						thread.start();
					} else {
                        if (getActivity() != null) {
						    getActivity().runOnUiThread(new Runnable() {
    		        			public void run() {
    		        		        showPlaceListDialog(placeList);
                	        		Toast.makeText(getActivity(), getString(R.string.not_result), Toast.LENGTH_LONG).show();						    	
				        		}
						    });
                        }
					}
                }

            }).create().show();
    }

    /**
     * getMap() returns null while the map is unavailable. Then neither setup step runs, and no
     * camera position or listeners are set.
     */
    private void setUpMapIfNeeded() {
        // Do a null check to confirm that we have not already instantiated the mGoogleMap.
        if (mGoogleMap == null) {
            // Try to obtain the mGoogleMap from the MapFragment.
            mGoogleMap = getMap();
        }

        // Check if we were successful in obtaining the mGoogleMap.
        if (mGoogleMap != null) {
            setUpMap();
            setUpCoordinate();
        }
    }
    
    /**
     * Installs BalloonAdapter for info windows and turns on the my-location layer, traffic and the
     * compass.
     */
    private void setUpMap() {
    	setLocationAttribute();
    	mGoogleMap.setInfoWindowAdapter(new BalloonAdapter(getActivity().getLayoutInflater()));
        mGoogleMap.setMyLocationEnabled(true);
        mGoogleMap.setTrafficEnabled(true);
        
        mUiSettings = mGoogleMap.getUiSettings();
        mUiSettings.setCompassEnabled(true);
    }
    
    /**
     * Balanced-power request with a 5000 ms interval and a 1000 ms fastest interval.
     */
    private void setLocationAttribute() {
		mLocationRequest = LocationRequest.create();

		mLocationRequest.setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);
        mLocationRequest.setInterval(UPDATE_INTERVAL);
        mLocationRequest.setFastestInterval(FASTEST_INTERVAL);
	}
    
    /**
     * Chooses the start point in this order: a point from setDefaultLocation; else the saved
     * camera centre; else the last GPS fix, then the last network fix, then a fixed coordinate. It
     * jumps there at zoom 17 without animation. Listeners are registered only afterwards, so
     * currentLocation is never null when they read it.
     */
    private void setUpCoordinate() {
		locationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
        float lastLon = mSetting.getLastLon();
        float lastLat = mSetting.getLastLat();
        
        if (defaultGpsX == 0 && defaultGpsY == 0) {
            // A saved value of 0 for either coordinate counts as no saved position.
            if (lastLon == 0 || lastLat == 0) {
               // getLastKnownLocation returns null when that provider has no fix, which leads to
               // the next fallback.
               currentLocation = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
               if(currentLocation == null) {
                   currentLocation = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
               }
    
               if(currentLocation == null) {
                   // default location
                   currentLocation = new Location("network");
                   currentLocation.setLongitude(126.97861703);
                   currentLocation.setLatitude(37.570375277);
               }
            } else {
               // last location
               currentLocation = new Location("network");
               currentLocation.setLongitude(lastLon);
               currentLocation.setLatitude(lastLat);
            }
        } else {
            // location given through setDefaultLocation, used once
            currentLocation = new Location("network");
            currentLocation.setLongitude(defaultGpsX);
            currentLocation.setLatitude(defaultGpsY);
            // Keeps location fixes from pulling the camera off the given point until the
            // my-location button is pressed.
            myLocAnimateCamera = false;
            // Reset so the point applies to this setup only. A later setup falls back to the saved
            // camera centre.
            defaultGpsX = 0;
            defaultGpsY = 0;
        }

        mGoogleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(currentLocation.getLatitude(), currentLocation.getLongitude()), 17.0f));
    	mGoogleMap.setOnMyLocationChangeListener(myLocChangeListener);
        mGoogleMap.setOnMapClickListener(mapClickListener);
        mGoogleMap.setOnCameraChangeListener(cameraChangeListener);
        mGoogleMap.setOnMyLocationButtonClickListener(myLocationButtonClickListener);
        mGoogleMap.setOnInfoWindowClickListener(infoWindowClickListener);
    }
    
    private GoogleMap.OnMyLocationChangeListener myLocChangeListener = 
            new GoogleMap.OnMyLocationChangeListener() {
                @Override
                public void onMyLocationChange(Location location) {
                	// Every fix updates the distance reference, even while camera tracking is off.
                	currentLocation = location;
                	if (myLocAnimateCamera) mGoogleMap.animateCamera(CameraUpdateFactory.newLatLng(new LatLng(currentLocation.getLatitude(), currentLocation.getLongitude())));
                }
            };
            
	public void setStopMyLocationTrace() {
		myLocAnimateCamera = false;
	}
	
    private GoogleMap.OnMyLocationButtonClickListener myLocationButtonClickListener = 
            new GoogleMap.OnMyLocationButtonClickListener() {
                @Override
                public boolean onMyLocationButtonClick() {
                	// Re-enables tracking. Returning false lets the map also run its default
                	// my-location behaviour.
                	myLocAnimateCamera = true;
					mGoogleMap.animateCamera(CameraUpdateFactory.newLatLng(new LatLng(currentLocation.getLatitude(), currentLocation.getLongitude())));
					return false;
                }
            };

    private GoogleMap.OnMapClickListener mapClickListener =
            new GoogleMap.OnMapClickListener() {
                @Override
                public void onMapClick(LatLng latLng) {
	        		// Requires setBusMenu to have created slideMenu.
	        		if (((SlidingDrawer)slideMenu.findViewById(R.id.slidingDrawer1)).isOpened()) {
    	        		((SlidingDrawer)slideMenu.findViewById(R.id.slidingDrawer1)).animateClose();
                    }
                }
            };

    private GoogleMap.OnCameraChangeListener cameraChangeListener =
            new GoogleMap.OnCameraChangeListener() {
                @Override
                public void onCameraChange(CameraPosition cameraPosition) {
				    // The database query runs on a worker thread. The marker bitmap, the list
				    // adapter and markers are touched only inside runOnUiThread. A new thread
				    // starts on every camera change.
				    final LatLng center = cameraPosition.target;
				    Thread thread = new Thread(new Runnable() {
		        		public void run() {
		        			// Read once per camera change, so the query and the icon choice below
		        			// use the same setting value.
		        			final int selMarker = mSetting.getSelectBusMarkerMap();
		    		        final ArrayList<BusStationInfoByPos> nearSList = getNearStation(center.longitude, center.latitude, selMarker);
		    		        // Sorted by distance from currentLocation, not from the camera centre.
		    		        // After panning, the list is still ordered from the user's position.
		    		        Collections.sort(nearSList, distanceComparator);
		        			
			                // A fragment left in the meantime shows nothing.
			                if (getActivity() != null) getActivity().runOnUiThread(new Runnable() {
		        		        public void run() {
		        		        	// Checked again because the fragment may detach between
		        		        	// posting this Runnable and running it.
		        		        	if (getActivity() == null) {
		        		        		return;
		        		        	}
		        		        	// Setting 3 gives yellow, 4 gives green, and any other value
		        		        	// blue. A new bitmap is decoded on every camera change, and
		        		        	// the previous one is recycled.
		        		        	if (selMarker == 3) {
		        		        		Bitmap oldBitmap = stationMarkerBitmap;
		        		        		stationMarkerBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.map_pointer_yellow);
		        		        		if (oldBitmap != null) {
		        		        			oldBitmap.recycle();
		        		        		}
		        		        	} else if (selMarker == 4) {
		        		        		Bitmap oldBitmap = stationMarkerBitmap;
		        		        		stationMarkerBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.map_pointer_green);
		        		        		if (oldBitmap != null) {
		        		        			oldBitmap.recycle();
		        		        		}
		        		        	} else {
		        		        		Bitmap oldBitmap = stationMarkerBitmap;
		        		        		stationMarkerBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.map_pointer_blue);
		        		        		if (oldBitmap != null) {
		        		        			oldBitmap.recycle();
		        		        		}
		        		        	}

		        		        	// The list shows every returned station, including ones that
		        		        	// get no marker below.
		        		        	nearStationList.setAdapter(new NearStationListAdapter(getActivity(), nearSList));

									for (int i = 0; i < nearSList.size(); i++) {
										// Both coordinates zero means no position, so the station
										// gets no marker.
										if (nearSList.get(i).gpsY != 0 || nearSList.get(i).gpsX != 0) {
											LatLng pos = new LatLng(nearSList.get(i).gpsY, nearSList.get(i).gpsX );
											
											// Markers persist across camera moves. Only positions
											// not yet in markerMap get one, so panning back adds
											// no duplicates.
											if (!markerMap.containsKey(pos.toString().hashCode())) {
                                                BusStationInfoByPos info = nearSList.get(i);
                                                Bitmap markerBitmap = stationMarkerBitmap;
                                                String snippetStr = getString(R.string.seoul) + " " + info.arsId;
                                                // Region 1 rows come from getNearStation's second
                                                // query and use the orange icon. With mobileNoSi
                                                // "12" and stId "34", the snippet is "12, " plus the
                                                // station-number label and " 34". Without mobileNoSi
                                                // it is the region label and " 34". With neither it
                                                // is empty.
                                                if (info.region == 1) {
                                                    markerBitmap = stationOrangeMarkerBitmap;
                                                    if (info.mobileNoSi != null && info.mobileNoSi.length() > 0) {
                                                        snippetStr = info.mobileNoSi + ", " + getString(R.string.kyungki_station_no) + " " + info.stId;
                                                    } else if (info.stId != null) {
                                                        snippetStr = getString(R.string.kyungki) + " " + info.stId;
                                                    } else {
                                                        snippetStr = "";
                                                    }
                                                }

					    					    Marker marker = mGoogleMap.addMarker(new MarkerOptions()
                        							                                .position(pos)
				                            			    						.title(info.stNm)
				                           				         					.snippet(snippetStr)
                                                                                    .icon(BitmapDescriptorFactory.fromBitmap(markerBitmap)));

												markerMap.put(pos.toString().hashCode(), marker);
												infoMap.put(marker, info);
											}
										}
										
									}
		        		        }
			                });
                        }						
				    });
				    thread.start();
                }
            };

    private GoogleMap.OnInfoWindowClickListener infoWindowClickListener = new GoogleMap.OnInfoWindowClickListener() {
        @Override
        public void onInfoWindowClick(Marker marker) {
            // Every marker was put into infoMap when added, and changeSearchSystem removes markers
            // together with their entries.
            BusStationInfoByPos info = infoMap.get(marker);
            Intent i = new Intent(getActivity(), StationListByUidActivity.class);
            i.putExtra(StationListByUidActivity.EXTRA_ARS_ID, info.arsId);
            i.putExtra(StationListByUidActivity.EXTRA_ST_NM, info.stNm);
            i.putExtra(StationListByUidActivity.EXTRA_REGION, info.region);
            i.putExtra(StationListByUidActivity.EXTRA_STATION_ID, info.stId);
            i.putExtra(StationListByUidActivity.EXTRA_MOBILE_NOSI, info.mobileNoSi);
            i.putExtra(StationListByUidActivity.EXTRA_FLAG, info.flag);
            startActivity(i);
            // Slides the new screen in from the right and this one out to the left.
            getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        }
    };

    /**
     * busType chooses which fetchRecord calls run: 0 runs the first two, 1 only the first, 2 only
     * the second, and 3 and 4 one each with a different last argument. Any other value returns an
     * empty list. The database is opened and closed within this call.
     */
    private ArrayList<BusStationInfoByPos> getNearStation(double longitude, double latitude, int busType) {
		ArrayList<BusStationInfoByPos> list = new ArrayList<BusStationInfoByPos>();
		StationListDbAdapter stationListAdapter = new StationListDbAdapter(getActivity());
	    stationListAdapter.open();
		Cursor cursor;

		if (busType == 0 || busType == 1) {
			cursor = stationListAdapter.fetchRecord(longitude, latitude, 0, 0);
			// The do-while reads the current row before moveToNext, so fetchRecord must return the
			// cursor already on its first row.
			if (cursor.getCount() > 0) {
				do {
					if (cursor == null) break;
				    BusStationInfoByPos info = new BusStationInfoByPos();
				    // Columns here are 1 name, 2 and 3 posX/posY, 4 arsId, 5 and 6 gpsX/gpsY, and
				    // 7 stId.
				    info.stNm = cursor.getString(1);
				    info.posX = cursor.getDouble(2);
				    info.posY = cursor.getDouble(3);
				    info.arsId = cursor.getString(4);
				    info.gpsX = cursor.getDouble(5);
				    info.gpsY = cursor.getDouble(6);
                    info.stId = cursor.getString(7);
                    info.region = 0;
				    list.add(info);
				} while(cursor.moveToNext());
			}
			cursor.close();
		}

	    if (busType == 0 || busType == 2) {
            // This query uses a different column layout, adds mobileNoSi and flag, and marks rows
            // as region 1, which selects the orange marker and the snippet format.
            cursor = stationListAdapter.fetchRecord(longitude, latitude, 1, 0);
            if (cursor.getCount() > 0) {
                do {
                    if (cursor == null) break;
                    BusStationInfoByPos info = new BusStationInfoByPos();
                    info.stNm = cursor.getString(3);
                    info.posX = cursor.getDouble(9);
                    info.posY = cursor.getDouble(10);
                    info.arsId = cursor.getString(1);
                    info.gpsX = cursor.getDouble(7);
                    info.gpsY = cursor.getDouble(8);
                    info.stId = cursor.getString(2);
                    info.mobileNoSi = cursor.getString(12);
                    info.flag = cursor.getString(11);
                    info.region = 1;
                    list.add(info);
                } while (cursor.moveToNext());
            }
            cursor.close();
        }

	    if (busType == 3) {
	    	// Same column layout as the first query, differing only in the last fetchRecord
	    	// argument: 1 here, 2 for busType 4.
	    	cursor = stationListAdapter.fetchRecord(longitude, latitude, 0, 1);
		    if (cursor.getCount() > 0) {
			    do {
				    if (cursor == null) break;
				    BusStationInfoByPos info = new BusStationInfoByPos();
				    info.stNm = cursor.getString(1);
				    info.posX = cursor.getDouble(2);
				    info.posY = cursor.getDouble(3);
				    info.arsId = cursor.getString(4);
				    info.gpsX = cursor.getDouble(5);
				    info.gpsY = cursor.getDouble(6);
                    info.stId = cursor.getString(7);
                    info.region = 0;
				    list.add(info);
			    } while(cursor.moveToNext());
		    }
		    cursor.close();
        }
        
        if (busType == 4) {
	    	cursor = stationListAdapter.fetchRecord(longitude, latitude, 0, 2);
		    if (cursor.getCount() > 0) {
			    do {
				    if (cursor == null) break;
				    BusStationInfoByPos info = new BusStationInfoByPos();
				    info.stNm = cursor.getString(1);
				    info.posX = cursor.getDouble(2);
				    info.posY = cursor.getDouble(3);
				    info.arsId = cursor.getString(4);
				    info.gpsX = cursor.getDouble(5);
				    info.gpsY = cursor.getDouble(6);
                    info.stId = cursor.getString(7);
                    info.region = 0;
				    list.add(info);
			    } while(cursor.moveToNext());
		    }
		    cursor.close();
        }

	    stationListAdapter.close();

		return list;
    }

    /**
     * Shows each station's name, then arsId with the straight-line distance from currentLocation.
     * For example, 1234 m becomes 1234 / 1000 = 1.234, printed as "(1.23km)".
     */
    public class NearStationListAdapter extends BaseAdapter {
    	private Context mContext;
		private ArrayList<BusStationInfoByPos> stationList;

		public NearStationListAdapter(Context c, ArrayList<BusStationInfoByPos> list) {
			mContext = c;
			this.stationList = list;
		}

		public int getCount() {
			return stationList.size();
		}

		public Object getItem(int position) {
			return stationList.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
	        if (convertView == null) {
	            LayoutInflater inflater = LayoutInflater.from(mContext);
	            // Inflated with the parent but not attached, as ListView requires. Recycled rows
	            // are reused as they are.
	            convertView = inflater.inflate(R.layout.summary_list_item, parent, false);
	        }
			
        	BusStationInfoByPos info = stationList.get(position);
			TextView v = (TextView)convertView.findViewById(R.id.title);
			v.setText(info.stNm);

        	Location loc = new Location("Point B");
    		loc.setLatitude(info.gpsY);
    		loc.setLongitude(info.gpsX);     
			// Distance is measured from the location current when the row is drawn, so it can
			// differ from the value used for sorting.
			float distance = currentLocation.distanceTo(loc);
			
			v = (TextView)convertView.findViewById(R.id.summary);
			v.setText(info.arsId + "(" + String.format("%.2f", (distance/1000F)) + "km)");
			
			return convertView;
		}
	}
	
	/**
	 * Stations are ordered by their distance in metres from currentLocation, compared as numbers.
	 */
	private final Comparator<BusStationInfoByPos> distanceComparator = new Comparator<BusStationInfoByPos>() {
	   	@Override
    	public int compare(BusStationInfoByPos object1, BusStationInfoByPos object2) {    	
	    	// Latitude comes from gpsY and longitude from gpsX, matching the markers.
	    	Location loc = new Location("Point A");
    		loc.setLatitude(object1.gpsY);
    		loc.setLongitude(object1.gpsX);     
    		float distanceA = currentLocation.distanceTo(loc);
        	
    	    Location loc1 = new Location("Point B");
    		loc1.setLatitude(object2.gpsY);
    		loc1.setLongitude(object2.gpsX); 
    		float distanceB = currentLocation.distanceTo(loc1);
    		
        	// Float.compare orders nearer first. For example, 120.5 m sorts before 980.0 m.
        	return Float.compare(distanceA, distanceB);
    	}
    }; 
}
