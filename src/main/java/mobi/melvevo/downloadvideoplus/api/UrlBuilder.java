/*
 * Collects query parameters in a map and appends them as key=value pairs joined by "&" to a base
 * URL, or to a fixed service URL when none was given. Values are inserted exactly as given, so
 * callers encode them first with urlEncode.
 */
package mobi.melvevo.downloadvideoplus.api;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

public final class UrlBuilder {
    private String baseUrl;
    private boolean keepLeadingSeparator;
    /**
     * Being a HashMap, it puts pairs in an unspecified order rather than insertion order, and
     * adding a key a second time replaces its earlier value.
     */
    private HashMap<String, String> params;

    public UrlBuilder() {
        params = new HashMap();
    }

    private UrlBuilder(String url) {
        baseUrl = url;
        params = new HashMap();
    }

    public UrlBuilder(String url, boolean keepLeadingSeparator) {
        this(url);
        this.keepLeadingSeparator = keepLeadingSeparator;
    }

    public final UrlBuilder addParam(String key, String value) {
        params.put(key, value);
        return this;
    }

    public final String build() {
        return baseUrl == null ? buildQuery("https://api.example/services/app.htm?") : buildQuery(baseUrl);
    }

    private String buildQuery(String url) {
        String query = new String();
        // For example, params {id=5, q=x} give "&id=5&q=x". The leading "&" is then dropped unless
        // keepLeadingSeparator is set, so the result is base + "id=5&q=x". With no params, the
        // base URL comes back unchanged.
        for (Map.Entry<String, String> entry : params.entrySet()) {
            query = query + "&" + entry.getKey() + "=" + entry.getValue();
        }
        StringBuilder stringBuilder = new StringBuilder(query);
        // Drop the leading "&" unless the caller wants to keep it
        if (!keepLeadingSeparator && stringBuilder.length() > 0) {
            stringBuilder.deleteCharAt(0);
        }
        return url + stringBuilder.toString();
    }

    /**
     * Returns null when encoding throws, so callers must handle a null result.
     */
    public static String urlEncode(String value) {
        String encoded = null;
        try {
            encoded = URLEncoder.encode(value, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return encoded;
    }
}
