/*
 * Holds two compile-time boolean constants, DEBUG and FILE_DEBUG, both false.
 */
package co.kr.belsaza.seoulbus;

public class GlobalDebug {
	public static final boolean DEBUG = false;
	public static final boolean FILE_DEBUG = false;	
}
