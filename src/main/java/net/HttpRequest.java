/*
 * Plain holder for a request's URL, headers and body, plus a helper that appends Bundle values as
 * a query string.
 */
package net;

import android.os.Bundle;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

public final class HttpRequest {
    public String url;
    public Map<String, String> headers;
    public String body;

    public static String buildUrl(String url, Bundle params) {
        if (params == null) {
            return url;
        }
        StringBuilder builder = new StringBuilder(url);
        try {
            for (String key : params.keySet()) {
                builder.append(builder.length() == url.length() ? '?' : '&').append(key).append('=');
                builder.append(URLEncoder.encode(String.valueOf(params.get(key)), "UTF-8"));
            }
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
        return builder.toString();
    }
}
