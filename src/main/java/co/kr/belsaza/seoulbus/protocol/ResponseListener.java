/*
 * Receives each asynchronous result; the request classes pass a ResponseMsg as the Object.
 */
package co.kr.belsaza.seoulbus.protocol;

public interface ResponseListener {

    public void onResponse(Object object);

}
