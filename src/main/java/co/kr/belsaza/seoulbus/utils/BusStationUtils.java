package co.kr.belsaza.seoulbus.utils;

import android.content.Context;

import co.kr.belsaza.seoulbus.R;

/**
 * Name and text colour of a Seoul route type: 1 airport, 2 village, 3 trunk, 4 branch, 5 circular,
 * 6 wide-area, 7 Incheon, 8 Gyeonggi, 9 abolished, 0 shared. Any other code, such as a Gyeonggi
 * route type, gets the plain default.
 */
public class BusStationUtils {

	/**
	 * Type 8 uses the kyungki string rather than a bus_type_ one.
	 */
	public static int getBusTextResId(int routeType) {
		switch (routeType) {
		case 0: return R.string.bus_type_shared;
		case 1: return R.string.bus_type_airport;
		case 2: return R.string.bus_type_village;
		case 3: return R.string.bus_type_trunk;
		case 4: return R.string.bus_type_branch;
		case 5: return R.string.bus_type_circular;
		case 6: return R.string.bus_type_wide;
		case 7: return R.string.bus_type_incheon;
		case 8: return R.string.kyungki;
		case 9: return R.string.bus_type_abolished;
		default: return R.string.bus_type_etc;
		}
	}

	/**
	 * Returns an opaque colour.
	 */
	public static int getBusTextColor(Context context, int routeType) {
		// Keep these codes in step with getBusTextResId, so each type's name and colour match.
		// Types 4, 5, 6 and 9 use palette colours.
		int colorId;
		switch (routeType) {
		case 0: colorId = R.color.bus_shared; break;
		case 1: colorId = R.color.bus_airport; break;
		case 2: colorId = R.color.bus_village; break;
		case 3: colorId = R.color.bus_trunk; break;
		case 4: colorId = R.color.Green500; break;
		case 5: colorId = R.color.Orange500; break;
		case 6: colorId = R.color.Red500; break;
		case 7: colorId = R.color.bus_incheon; break;
		case 8: colorId = R.color.bus_kyungki; break;
		case 9: colorId = R.color.Grey500; break;
		default: colorId = R.color.bus_etc; break;
		}
		return context.getResources().getColor(colorId);
	}
}
