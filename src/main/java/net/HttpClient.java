/*
 * Performs one blocking HTTP exchange with HttpURLConnection and turns it into an HttpResponse. It
 * must run off the main thread, which TokenRequester.send arranges through TaskExecutor. A
 * response comes back for any status code; null comes back only when the connection or a stream
 * fails.
 */
package net;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.stream.Collectors;

import cn.futu.component.log.FtLog;

public final class HttpClient {
    private static final HttpClient instance = new HttpClient();

    public interface Callback {
        void onResponse(HttpResponse response);
    }

    public static HttpClient getInstance() {
        return instance;
    }

    // POST with the body when there is one, else GET. Null when the exchange fails.
    public HttpResponse createMessage(HttpRequest request) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(request.url).openConnection();
            if (request.headers != null) {
                // Headers have to be set before the body is written, because writing opens the
                // connection.
                request.headers.forEach(connection::setRequestProperty);
            }
            if (request.body != null) {
                // Turning on output makes HttpURLConnection send a POST.
                connection.setDoOutput(true);
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(request.body.getBytes(StandardCharsets.UTF_8));
                }
            }
            HttpResponse response = new HttpResponse();
            response.statusCode = connection.getResponseCode();
            // Statuses of 400 and above are read from the error stream, which can be null, and
            // then body stays null.
            InputStream in = response.statusCode < 400 ? connection.getInputStream() : connection.getErrorStream();
            if (in != null) {
                try (BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8))) {
                    // Lines are joined again with \n, so \r\n becomes \n and a final newline is
                    // dropped.
                    response.body = reader.lines().collect(Collectors.joining("\n"));
                }
            }
            return response;
        } catch (IOException e) {
            FtLog.w("HttpClient", "createMessage --> " + e);
            return null;
        }
    }
}
