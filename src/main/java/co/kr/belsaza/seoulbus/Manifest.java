/*
 * Holds the app's custom permission name as a constant string.
 */
package co.kr.belsaza.seoulbus;

public final class Manifest {
    public static final class permission {
        public static final String MAPS_RECEIVE = "co.kr.belsaza.seoulbus.permission.MAPS_RECEIVE";
    }
}
