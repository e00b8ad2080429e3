package com.belmeno.tgpatask.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

/**
 * Stand-in for the TGPA host and the COS storage server, which are not here: one HTTPS server
 * on 127.0.0.1 and a free port, with a self-signed certificate for localhost and 127.0.0.1
 * (made by the JDK's keytool) that only a client given trustingSocketFactory trusts.
 * enq/custompipe answers what it was sent; enq/getfiletoken issues an auth code and a cosHost
 * pointing back here; a PUT under /cos/ is kept only with an issued auth code; the tapd paths
 * answer code 0 with the app that asked. enq/startQos starts an acceleration instance for each
 * ip, enq/stopQos and enq/queryQos stop and query instances, and /token issues a security token.
 */
public class TgpaServer {
    private static final char[] PASSWORD = "tgpa-stand-in".toCharArray();

    /** The server's TLS setup, for other servers of the tests that must look the same. */
    public final SSLContext sslContext;
    /** The bodies PUT under /cos/, by the auth code they came with. */
    public final Map<String, byte[]> uploads = new ConcurrentHashMap<>();
    /** The accelerations started and not stopped: instance id to ip. */
    public final Map<String, String> activeQos = new ConcurrentHashMap<>();
    private final Set<String> authCodes = ConcurrentHashMap.newKeySet();
    private final KeyStore keyStore;
    private final HttpsServer server;

    public TgpaServer() throws Exception {
        File store = File.createTempFile("tgpa-server", ".p12");
        store.delete();
        Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
                "-alias", "tgpa", "-keyalg", "RSA", "-keysize", "2048", "-dname", "CN=localhost",
                "-ext", "SAN=dns:localhost,ip:127.0.0.1", "-validity", "2", "-storetype", "PKCS12",
                "-keystore", store.getPath(), "-storepass", new String(PASSWORD)).redirectErrorStream(true).start();
        keytool.getInputStream().readAllBytes();
        if (keytool.waitFor() != 0) {
            throw new IOException("keytool could not make the certificate");
        }
        keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(store)) {
            keyStore.load(in, PASSWORD);
        }
        store.delete();
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(keyStore, PASSWORD);
        sslContext = SSLContext.getInstance("TLS", "SunJSSE");
        sslContext.init(keys.getKeyManagers(), null, null);
        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(sslContext));
        server.createContext("/", this::answer);
        server.start();
    }

    /** host:port, as TransceiverManager's settings take it. */
    public String getHost() {
        return "127.0.0.1:" + server.getAddress().getPort();
    }

    /** A client socket factory that trusts this server's certificate. */
    public SSLSocketFactory trustingSocketFactory() throws Exception {
        TrustManagerFactory trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        trust.init(keyStore);
        SSLContext client = SSLContext.getInstance("TLS", "SunJSSE");
        client.init(null, trust.getTrustManagers(), null);
        return client.getSocketFactory();
    }

    public void stop() {
        server.stop(0);
    }

    private void answer(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        byte[] body = exchange.getRequestBody().readAllBytes();
        String text = new String(body, StandardCharsets.UTF_8);
        int status = 200;
        String answer = "";
        try {
            if (path.startsWith("/cos/") && "PUT".equals(exchange.getRequestMethod())) {
                String authCode = exchange.getRequestHeaders().getFirst("Authorization");
                if (authCode != null && authCodes.contains(authCode)) {
                    uploads.put(authCode, body);
                } else {
                    status = 403;
                }
            } else if (path.equals("/enq/custompipe")) {
                answer = text;
            } else if (path.equals("/enq/getfiletoken")) {
                String authCode = issueAuthCode();
                answer = new JSONObject().put("code", 0).put("errmsg", "").put("data", new JSONObject()
                        .put("authCodes", authCode).put("cosHost", getHost() + "/cos/" + authCode)).toString();
            } else if (path.equals("/task/query_tapd_option")) {
                answer = new JSONObject().put("code", 0).put("data", asker(text)).toString();
            } else if (path.equals("/task/query_tapd_template")) {
                answer = new JSONObject().put("code", 0).put("data", new JSONArray().put(asker(text))).toString();
            } else if (path.equals("/enq/startQos")) {
                answer = startQos(new JSONObject(text));
            } else if (path.equals("/enq/stopQos") || path.equals("/enq/queryQos")) {
                JSONArray ids = new JSONObject(text).getJSONArray("instanceId");
                JSONObject states = new JSONObject();
                boolean allActive = true;
                for (int i = 0; i < ids.length(); i++) {
                    boolean active = path.equals("/enq/stopQos") ? activeQos.remove(ids.getString(i)) != null
                            : activeQos.containsKey(ids.getString(i));
                    states.put(ids.getString(i), active ? "success" : "inactive");
                    allActive &= active;
                }
                answer = new JSONObject().put("code", allActive ? 0 : 1).put("data", states).toString();
            } else if (path.equals("/token")) {
                answer = new JSONObject().put("result", UUID.randomUUID().toString()).toString();
            } else {
                status = 404;
            }
        } catch (JSONException e) {
            status = 400;
        }
        byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** A new auth code that a PUT under /cos/ is accepted with. */
    public String issueAuthCode() {
        String authCode = UUID.randomUUID().toString();
        authCodes.add(authCode);
        return authCode;
    }

    /** One instance per ip for the asked duration (600 s when none is given). */
    private String startQos(JSONObject request) throws JSONException {
        JSONArray ips = request.getJSONArray("ips");
        String duration = request.getJSONArray("durations").optString(0);
        JSONObject instances = new JSONObject();
        for (int i = 0; i < ips.length(); i++) {
            String instanceId = UUID.randomUUID().toString();
            activeQos.put(instanceId, ips.getString(i));
            instances.put(ips.getString(i), instanceId);
        }
        return new JSONObject().put("code", 0).put("data", new JSONObject()
                .put("uuid", UUID.randomUUID().toString())
                .put("tag", request.getString("qosType") + "-" + activeQos.size())
                .put("qosDuration", duration.matches("\\d+") ? Integer.parseInt(duration) : 600)
                .put("isOpenPingMonitor", true)
                .put("monitorDuration", 1)
                .put("monitorFreq", 200)
                .put("referIp", ips)
                .put("qosIpInstanceIdMap", instances)).toString();
    }

    private static JSONObject asker(String request) throws JSONException {
        return new JSONObject().put("appid", new JSONObject(request).optString("appid"));
    }
}
