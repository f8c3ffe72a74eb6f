/*
 * In-memory copy of one bookmarklist row; id is the _id that updateRecord matches.
 */
package co.kr.belsaza.seoulbus.info;

public class BookmarkInfo {
	public int id;
	
	public String arsId;
	public String busRouteId;
	
	public String title;
	public String desc;
	
	public long createTime;
	
	public String name;
	public int region;
}
