/*
 * Makes blocking HTTP(S) calls through HttpURLConnection: open builds each connection with this
 * instance's connect and read timeouts, post and get read the answer through body, and putFile
 * streams a local file and returns the status. The public calls log any exception and return null
 * or 0 instead of throwing, so callers must check the result. A timeout setter affects only
 * connections opened after it runs.
 */
package com.belmeno.tgpatask.transceivertool.util;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * HTTP(S) calls through HttpURLConnection.
 */
public class HttpUtil {
    /**
     * In milliseconds, so 5000 is five seconds; HttpURLConnection treats 0 as no limit.
     */
    private int mConnectTimeout = 5000;
    private int mReadTimeout = 5000;

    public void setmConnectTimeout(int timeout) {
        mConnectTimeout = timeout;
    }

    public void setmReadTimeout(int timeout) {
        mReadTimeout = timeout;
    }

    private HttpURLConnection open(String url, String method) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(mConnectTimeout);
        connection.setReadTimeout(mReadTimeout);
        connection.setRequestMethod(method);
        return connection;
    }

    private static String body(HttpURLConnection connection) throws IOException {
        // Any status but 200, even 201 or 204, gives null, so callers of post and get cannot tell
        // a non-OK answer from a thrown failure.
        if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
            return null;
        }
        try (InputStream in = connection.getInputStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
            // The bytes are decoded as UTF-8 whatever charset the response declares.
            return out.toString("UTF-8");
        }
    }

    /** Posts the JSON body; the answer's body, or null on any failure. */
    public String post(String url, String data) {
        try {
            HttpURLConnection connection = open(url, "POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json");
            try (OutputStream out = connection.getOutputStream()) {
                // A null data throws here, and the catch turns that into null.
                out.write(data.getBytes(StandardCharsets.UTF_8));
            }
            return body(connection);
        } catch (Exception e) {
            LogUtil.e("TGPATask", "post " + url + " failed: " + e);
            return null;
        }
    }

    /** The answer's body, or null on any failure. */
    public String get(String url) {
        try {
            return body(open(url, "GET"));
        } catch (Exception e) {
            LogUtil.e("TGPATask", "get " + url + " failed: " + e);
            return null;
        }
    }

    /** PUTs the file with the auth code; the answer's status, or 0 without one. */
    public int putFile(String url, String authCode, String path) {
        try {
            HttpURLConnection connection = open(url, "PUT");
            connection.setDoOutput(true);
            connection.setRequestProperty("Authorization", authCode);
            // The file is copied in 8 KB chunks; a missing path throws FileNotFoundException,
            // which the catch turns into 0.
            try (OutputStream out = connection.getOutputStream(); InputStream in = new FileInputStream(path)) {
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) != -1; ) {
                    out.write(buffer, 0, n);
                }
            }
            // Every status comes back as it is, not just 200, so the caller decides what counts as
            // success; 0 marks a thrown failure.
            return connection.getResponseCode();
        } catch (Exception e) {
            LogUtil.e("TGPATask", "put " + url + " failed: " + e);
            return 0;
        }
    }
}
