/*
 * Persists a few user settings in one private SharedPreferences file, with a getter and a setter
 * for each value. Every setter writes through the single Editor made in the constructor and then
 * calls commit, which writes to disk before it returns, so a Setting created later reads the new
 * value. Every getter returns a fixed default until its key has been written once.
 */
package co.kr.belsaza.seoulbus.config;

import android.content.Context;
import android.content.SharedPreferences;

public class Setting {
    private SharedPreferences prefs;
    /**
     * Created once and shared by every setter; each setter commits its own single change, so no
     * changes are batched across calls.
     */
    private SharedPreferences.Editor editor;

    /**
     * Changing this file name or any key string below leaves the stored values unreachable, and
     * the getters then fall back to their defaults.
     */
    private String PREF_NAME = "setting.pref";
    
    /**
     * The station database version is stored under this key string, whatever the constant is
     * called.
     */
    private String STATIONLIST_DB_VERSION = "record_enable_key";
    
    /**
     * Longitude and latitude are kept as floats, and both read back as 0 before the first save.
     */
    private String LAST_LON_KEY = "last_lon_key";
    private String LAST_LAT_KEY = "last_lat_key";
    
    private String TAB_INDEX_KEY = "tab_index_key";
    private String LAST_ROUTE_TYPE_KEY = "route_index_key";
    private String LAST_STATION_TYPE_KEY = "station_index_key";
    private String RECORD_CHECK_STAR_KEY = "check_star";
    private String RECORD_FIRST_EXECUTE_DAY_KEY = "first_execute_day";
    private String CLUBNOW_FIRST_CHECK_DAY_KEY = "clubnow_first_check_day";
    
    private String RECORD_SELECT_MARKER_MAP = "select_marker_map";    

    public Setting(Context context) {
        // MODE_PRIVATE limits the file to this app.
        prefs = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        editor = prefs.edit();
    }

    public int getCurrentStationDBVersion() {
    	int version = prefs.getInt(STATIONLIST_DB_VERSION, 0);
    	return version;
	}

    public void setCurrentStationDBVersion(int version) {
    	editor.putInt(STATIONLIST_DB_VERSION, version);
        editor.commit();
    }        
    
    public float getLastLon() {
    	float lon = prefs.getFloat(LAST_LON_KEY, 0);
    	return lon;
	}

    public void setLastLon(float lon) {
    	editor.putFloat(LAST_LON_KEY, lon);
        editor.commit();
    }
    
    public float getLastLat() {
    	float lat = prefs.getFloat(LAST_LAT_KEY, 0);
    	return lat;
	}

    public void setLastLat(float lat) {
    	editor.putFloat(LAST_LAT_KEY, lat);
        editor.commit();
    }
    
    public int getTabIndex() {
    	// The tab index defaults to 1, while every other int here defaults to 0.
    	int index = prefs.getInt(TAB_INDEX_KEY, 1);
    	return index;
	}

    public void setTabIndex(int index) {
    	editor.putInt(TAB_INDEX_KEY, index);
        editor.commit();
    }    
    
    public int getLastRouteType() {    	
    	int index = prefs.getInt(LAST_ROUTE_TYPE_KEY, 0);
    	return index;
	}

    public void setLastRouteType(int type) {    	
    	editor.putInt(LAST_ROUTE_TYPE_KEY, type);
        editor.commit();        
    }         
    
    public int getLastStationType() {    	
    	int index = prefs.getInt(LAST_STATION_TYPE_KEY, 0);
    	return index;
	}

    public void setLastStationType(int type) {    	
    	editor.putInt(LAST_STATION_TYPE_KEY, type);
        editor.commit();
    }
    
    public boolean getCheckStar() {
    	boolean show = prefs.getBoolean(RECORD_CHECK_STAR_KEY, false);
    	return show;
    }
    
    public void setCheckStar(boolean check) {   	
    	editor.putBoolean(RECORD_CHECK_STAR_KEY, check);
        editor.commit();
    }    
    
    public int getFirstExecuteDay() {
    	// Returns 0 until setFirstExecuteDay runs, and a stored 0 reads the same as no value.
    	int type = prefs.getInt(RECORD_FIRST_EXECUTE_DAY_KEY, 0);
    	return type;
    }
    
    public void setFirstExecuteDay(int day) {   	
    	editor.putInt(RECORD_FIRST_EXECUTE_DAY_KEY, day);
        editor.commit();
    }
    
    public int getClubNowFirstCheckDay() {
    	int type = prefs.getInt(CLUBNOW_FIRST_CHECK_DAY_KEY, 0);
    	return type;
    }
    
    public void setClubNowFirstCheckDay(int day) {   	
    	editor.putInt(CLUBNOW_FIRST_CHECK_DAY_KEY, day);
        editor.commit();
    }    
    
    public int getSelectBusMarkerMap() {
    	int type = prefs.getInt(RECORD_SELECT_MARKER_MAP, 0);
    	return type;
    }
    
    public void setSelectBusMarkerMap(int selectMarker) {   	
    	editor.putInt(RECORD_SELECT_MARKER_MAP, selectMarker);
        editor.commit();
    }
}
