package co.kr.belsaza.seoulbus.http;

import java.io.IOException;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.impl.client.HttpClients;

/**
 * Sends one GET or form POST and returns the response with its entity unread; the caller reads and
 * closes the content. Exceptions are left to the callers, which turn them into NETWORK_ERROR.
 */
public class HttpRequest {
    /**
     * Built from the JVM's settings (proxy, trust store, host names), and shared by every request.
     */
    private static final HttpClient client = HttpClients.createSystem();

    public HttpResponse getHttpRequest(String url, Header[] headers) throws IOException {
        // The URL must already be encoded; HttpGet throws IllegalArgumentException on one that is
        // not a valid URI.
        return execute(new HttpGet(url), headers);
    }

    /**
     * Posts params as an UTF-8 form body.
     */
    public HttpResponse postHttpRequest(String url, List<NameValuePair> params, Header[] headers) throws IOException {
        HttpPost post = new HttpPost(url);
        post.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
        return execute(post, headers);
    }

    private HttpResponse execute(HttpRequestBase request, Header[] headers) throws IOException {
        if (headers != null) {
            // The given headers replace any on the request; null leaves it with none added.
            request.setHeaders(headers);
        }
        // The response holds a connection of the shared client until its content is read to the
        // end or closed.
        return client.execute(request);
    }
}
