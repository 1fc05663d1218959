/*
 * Builds the JSON content-type header map, a new mutable map on each call, and splits a URL's
 * query into names and values.
 */
package util;

import java.util.HashMap;
import java.util.Map;

public final class RequestUtils {
    public static Map<String, String> buildHeaders() {
        Map<String, String> headers = new HashMap<>();
        headers.put("Content-Type", "application/json");
        return headers;
    }

    // The query's name -> value map; the values are taken as they stand.
    public static Map<String, String> parseQuery(String url) {
        Map<String, String> params = new HashMap<>();
        int start = url.indexOf('?');
        if (start < 0) {
            return params;
        }
        for (String pair : url.substring(start + 1).split("&")) {
            int eq = pair.indexOf('=');
            // Pairs with no '=' or an empty name are skipped, and a repeated name keeps its last
            // value: x?a=1&e&=v&a=2 gives {a=2}.
            if (eq > 0) {
                params.put(pair.substring(0, eq), pair.substring(eq + 1));
            }
        }
        return params;
    }
}
