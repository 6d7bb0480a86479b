/*
 * Stand-in for the game platform's HTTP server (the platform's own server cannot be had here).
 * A plain JDK HTTP server on 127.0.0.1 that serves the SDK's ServiceInterface paths under /v4/
 * from memory, answering in the envelope {"code":1,"msg":"…","data":…}. It holds no ready-made
 * users: every answer is worked out from the requests it got and from what its caller set.
 */
package platform.server;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

public class PlatformServer {
    public static final int OK = 1;
    public static final int ERR_PARAM = 1000;
    public static final int ERR_NO_ACCOUNT = 1001;
    public static final int ERR_PASSWORD = 1002;
    public static final int ERR_CODE = 1003;
    public static final int ERR_TOKEN = 1004;
    public static final int ERR_EXISTS = 1005;
    public static final int ERR_LIMIT = 1006;
    public static final int ERR_BALANCE = 1007;
    public static final int ERR_NOT_FOUND = 1008;

    static final Logger LOG = Logger.getLogger("PlatformServer");
    final SecureRandom random = new SecureRandom();
    final Gson gson = new Gson();
    private final Map<String, Route> routes = new HashMap<>();
    private final List<String> requests = Collections.synchronizedList(new ArrayList<>());
    private HttpServer server;

    final AccountApi accounts = new AccountApi(this);
    final SmallAccountApi smallAccounts = new SmallAccountApi(this);
    final PayApi pay = new PayApi(this);
    final ProfileApi profile = new ProfileApi(this);
    final RealNameApi realName = new RealNameApi(this);

    /** A request's parameters: query and form fields. */
    public static class Params {
        final Map<String, String> values;

        Params(Map<String, String> values) {
            this.values = values;
        }

        public String get(String key) {
            String v = values.get(key);
            return v == null ? "" : v;
        }

        public String require(String key) throws ApiError {
            String v = get(key).trim();
            if (v.isEmpty()) {
                throw new ApiError(ERR_PARAM, "缺少参数 " + key);
            }
            return v;
        }
    }

    /** An answer with a code other than OK. */
    public static class ApiError extends Exception {
        final int code;

        public ApiError(int code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    /** A route's answer that is a web page rather than an envelope. */
    static class Page {
        final String html;

        Page(String html) {
            this.html = html;
        }
    }

    interface Route {
        Object handle(Params params) throws ApiError;
    }

    void route(String path, Route route) {
        routes.put(path, route);
    }

    /** Starts on 127.0.0.1 at the given port, or a free one for 0. */
    public synchronized PlatformServer start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/v4/", this::serve);
        server.start();
        LOG.info("platform server stand-in on 127.0.0.1:" + port());
        return this;
    }

    public synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /** "127.0.0.1:PORT", the value of the SDK's host setting that points it here. */
    public String hostSetting() {
        return "127.0.0.1:" + port();
    }

    /** The paths requested so far, in order. */
    public List<String> requests() {
        synchronized (requests) {
            return new ArrayList<>(requests);
        }
    }

    private void serve(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring("/v4/".length());
        requests.add(path);
        Map<String, String> values = new LinkedHashMap<>();
        parseForm(exchange.getRequestURI().getRawQuery(), values);
        parseForm(new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8), values);
        Map<String, Object> envelope = new LinkedHashMap<>();
        Route route = routes.get(path);
        int status = 200;
        if (route == null) {
            status = 404;
            envelope.put("code", ERR_NOT_FOUND);
            envelope.put("msg", "not found: " + path);
        } else {
            try {
                Object data;
                synchronized (this) {
                    data = route.handle(new Params(values));
                }
                if (data instanceof Page) {
                    send(exchange, 200, "text/html", ((Page) data).html);
                    return;
                }
                envelope.put("code", OK);
                envelope.put("msg", "success");
                envelope.put("data", data);
            } catch (ApiError e) {
                envelope.put("code", e.code);
                envelope.put("msg", e.getMessage());
            } catch (RuntimeException e) {
                status = 500;
                envelope.put("code", 500);
                envelope.put("msg", String.valueOf(e));
            }
        }
        send(exchange, status, "application/json", gson.toJson(envelope));
    }

    private static void send(HttpExchange exchange, int status, String type, String text) throws IOException {
        byte[] body = text.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    private static void parseForm(String raw, Map<String, String> into) {
        if (raw == null || raw.isEmpty()) {
            return;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
    }

    String newToken() {
        byte[] b = new byte[16];
        random.nextBytes(b);
        return hex(b);
    }

    static String sign(String... parts) {
        try {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            return hex(md5.digest(String.join("|", parts).getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }

    /** Base URL of this server as the SDK sees it, for pages that it serves. */
    String baseUrl() {
        return "http://" + hostSetting() + "/v4/";
    }

    // ---- what a caller sets or reads ------------------------------------------------------

    public AccountApi accounts() {
        return accounts;
    }

    public SmallAccountApi smallAccounts() {
        return smallAccounts;
    }

    public PayApi pay() {
        return pay;
    }

    public ProfileApi profile() {
        return profile;
    }

    public RealNameApi realName() {
        return realName;
    }
}
