package co.kr.belsaza.seoulbus.info;

/**
 * One place from a nearby search; every place of one page carries that page's next-page token,
 * empty on the last page.
 */
public class PlaceInfo {
	private double lat;
	private double lng;
	private String name;
	private String vicinity;
	/**
	 * The same token for every place of a page; it is empty when there is no next page.
	 */
	private String nextPageToken;

	/**
	 * Fields are set only here and have no setters.
	 */
	public PlaceInfo(double lat, double lng, String name, String vicinity, String nextPageToken) {
		this.lat = lat;
		this.lng = lng;
		this.name = name;
		this.vicinity = vicinity;
		this.nextPageToken = nextPageToken;
	}

	public double getLat() {
		return lat;
	}

	public double getLng() {
		return lng;
	}

	public String getName() {
		return name;
	}

	public String getVicinity() {
		return vicinity;
	}

	public String getNextPageToken() {
		return nextPageToken;
	}
}
