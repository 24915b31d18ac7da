/*
 * Stand-in for the platform's android.net.http.AndroidHttpClient (left out of the SDK since API 23):
 * an Apache HTTP client sending the given user agent. RequestQueueBuilder takes it below API 9 only.
 */
package android.net.http;

import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpProtocolParams;

public final class AndroidHttpClient extends DefaultHttpClient {

    private AndroidHttpClient() { }

    public static AndroidHttpClient newInstance(String userAgent) {
        AndroidHttpClient client = new AndroidHttpClient();
        HttpProtocolParams.setUserAgent(client.getParams(), userAgent);
        return client;
    }
}
