package com.belmeno.mgpa.report.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Stand-in for the MGPA report server, which is not here: an HTTP server on 127.0.0.1 and a
 * free port that answers /stat/log_report and /stat_v2/log_report with {"ret": 0} for a JSON
 * body holding event_name, encrypted_key and encrypted_data, and a non-zero ret otherwise.
 * Each request is kept in received as "path body".
 */
public class ReportServer {
    private static final String[] FIELDS = {"event_name", "encrypted_key", "encrypted_data"};

    public final BlockingQueue<String> received = new LinkedBlockingQueue<>();
    private final HttpServer server;

    public ReportServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/stat/log_report", this::answer);
        server.createContext("/stat_v2/log_report", this::answer);
        server.start();
    }

    /** The host to give MGPAReporter.init. */
    public String getHost() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void answer(HttpExchange exchange) throws IOException {
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        received.add(exchange.getRequestURI().getPath() + " " + body);
        int ret = 0;
        try {
            JSONObject report = new JSONObject(body);
            for (String field : FIELDS) {
                if (report.optString(field).isEmpty()) {
                    ret = 1;
                }
            }
        } catch (JSONException e) {
            ret = 2;
        }
        byte[] answer = ("{\"ret\": " + ret + "}").getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, answer.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(answer);
        }
    }
}
