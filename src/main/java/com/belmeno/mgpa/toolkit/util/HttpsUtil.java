/*
 * Sends one POST over a new HttpURLConnection with 10-second connect and read timeouts, and reads
 * the whole answer as UTF-8 text. Any status outside 200 to 299 becomes an IOException, and the
 * connection is dropped whether the call ends well or not.
 */
package com.belmeno.mgpa.toolkit.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public class HttpsUtil {
    private static final int TIMEOUT_MS = 10 * 1000;

    /**
     * Posts the body with the headers over http or https, as the URL says, and returns the
     * answer's body; throws when the request fails or the answer is not a success.
     */
    public static String post(String url, String body, HashMap<String, String> headers) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            for (Map.Entry<String, String> header : headers.entrySet()) {
                connection.setRequestProperty(header.getKey(), header.getValue());
            }
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
            int status = connection.getResponseCode();
            // Integer division keeps the hundreds digit: 204 / 100 is 2 and passes, while 302 or
            // 404 gives 3 or 4 and throws.
            if (status / 100 != 2) {
                throw new IOException("HTTP " + status + " from " + url);
            }
            try (InputStream in = connection.getInputStream()) {
                ByteArrayOutputStream answer = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                // read returns the count of bytes it filled, or -1 at end of stream, so only the
                // first n bytes of each chunk are copied.
                for (int n; (n = in.read(buffer)) != -1; ) {
                    answer.write(buffer, 0, n);
                }
                return answer.toString("UTF-8");
            }
        } finally {
            connection.disconnect();
        }
    }
}
