/*
 * Holds one request for ZendaNixSDK.makeRequest: the URL to post to, the params sent as the JSON
 * body, and the class the reply is parsed into. The params map is kept as given, not copied.
 */
package mobi.zendanix.sdk.server;

import java.util.Map;

public class ServerRequest {
    private final String url;
    private final Map<String, Object> params;
    private final Class<?> responseClass;

    public ServerRequest(String url, Map<String, Object> params, Class<?> responseClass) {
        this.url = url;
        this.params = params;
        this.responseClass = responseClass;
    }

    public String getUrl() {
        return url;
    }

    public Map<String, Object> getParams() {
        return params;
    }

    public Class<?> getResponseClass() {
        return responseClass;
    }
}
