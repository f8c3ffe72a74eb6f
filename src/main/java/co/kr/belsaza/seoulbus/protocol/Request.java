/*
 * Base for the requests: it holds the target URL and a single listener slot, which requestAsync
 * fills and the worker thread reads when it reports.
 */
package co.kr.belsaza.seoulbus.protocol;

public abstract class Request {
    private String mUrl;
    private ResponseListener mListener;

    public void setUrl(String url) {
        mUrl = url;
    }

    protected void setListener(ResponseListener listener) {
        mListener = listener;
    }

    public String getUrl() {
        return mUrl;
    }

    protected ResponseListener getListener() {
        return mListener;
    }

    public abstract ResponseMsg request();

    public abstract void requestAsync(ResponseListener listener);

}
