/*
 * Result codes: the two success forms the services send, plus the codes used for network and
 * parsing failures.
 */
package co.kr.belsaza.seoulbus.protocol;

public class ResponseCode {
    public static final String SUCCESS = "0000";
    public static final String SUCCESS_2 = "0";
    public static final String NETWORK_ERROR = "9998";
    public static final String DATA_ERROR = "9999";

}
