package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stand-in for the app's backend, which can't be had here: the gpapi service
 * (api.courier.example/gpapi/v1/..., udcc-api login), the statistics, agreement and charge pages,
 * the app-update check and download, the STS token services, the scan collector's config, the OSS
 * upload target and the log service. One small HTTP server on 127.0.0.1 (JDK httpserver + Gson)
 * that keeps its state in memory, seeded from backend-data.json beside this class.
 *
 * The app keeps its own hosts; the system property {@code prirobex.server} (set to
 * {@link #baseUrl()}) makes its clients send the same paths here, so requests are routed by path.
 * Sign-in is a plain stand-in (a known account gets a token; the RSA-encrypted password is not
 * read) and the recharge page answers unpaid: only a caller of {@link #addSmsBalance} (a test)
 * adds SMS balance.
 */
public final class BackendServer {

    private final HttpServer server;
    private final ExecutorService executor;
    private final BackendState state;

    private BackendServer(HttpServer server, ExecutorService executor, BackendState state) {
        this.server = server;
        this.executor = executor;
        this.state = state;
    }

    /** Starts a server on 127.0.0.1; port 0 takes a free port. */
    public static BackendServer start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        ExecutorService executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "backend-stand-in");
            t.setDaemon(true);
            return t;
        });
        BackendState state = new BackendState(BackendState.loadData());
        BackendServer backend = new BackendServer(server, executor, state);
        server.createContext("/", backend::handle);
        server.setExecutor(executor);
        server.start();
        return backend;
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    /** The server's in-memory state, for a test's own checks. */
    public BackendState state() {
        return state;
    }

    /** Adds SMS volume to a site, the way a paid recharge would; only a test calls this. */
    public void addSmsBalance(String siteCode, int volume) {
        state.addSmsBalance(siteCode, volume);
    }

    /** Runs the server alone: {@code java ... backend.BackendServer [port]} (default 8765). */
    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8765;
        BackendServer backend = start(port);
        System.out.println("backend stand-in listening on " + backend.baseUrl()
                + " (run the app with -Dprirobex.server=" + backend.baseUrl() + ")");
    }

    // ---------------------------------------------------------------- transport

    /** One request as the handlers see it. */
    static final class Call {
        String method;
        String path;
        String rawPath;
        /** Query, form and JSON-body values merged, keys lower-cased at every depth. */
        JsonObject params = new JsonObject();
        byte[] body = new byte[0];
        Headers headers;
        String base;
        BackendState.Session session;

        String header(String name) {
            return headers.getFirst(name);
        }
    }

    /** One answer. */
    static final class Answer {
        int status = 200;
        String type = "application/json; charset=utf-8";
        byte[] body = new byte[0];
        Map<String, String> headers = new LinkedHashMap<>();

        static Answer json(int status, JsonElement json) {
            Answer a = new Answer();
            a.status = status;
            a.body = json.toString().getBytes(StandardCharsets.UTF_8);
            return a;
        }

        static Answer bytes(String type, byte[] body) {
            Answer a = new Answer();
            a.type = type;
            a.body = body;
            return a;
        }

        static Answer html(String html) {
            return bytes("text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
        }
    }

    /** A refusal, answered as courier.ErrorResponse JSON. */
    static final class ApiError extends RuntimeException {
        final int status;
        final int code;

        ApiError(int status, int code, String message) {
            super(message);
            this.status = status;
            this.code = code;
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        Answer answer;
        try {
            Call call = readCall(exchange);
            answer = state.route(call);
        } catch (ApiError e) {
            answer = errorAnswer(e.status, e.code, e.getMessage());
        } catch (Exception e) {
            answer = errorAnswer(500, 500, "服务异常：" + e);
        }
        Headers out = exchange.getResponseHeaders();
        out.set("Content-Type", answer.type);
        out.set("X-ServerTime", String.valueOf(System.currentTimeMillis()));
        for (Map.Entry<String, String> e : answer.headers.entrySet()) {
            out.set(e.getKey(), e.getValue());
        }
        boolean noBody = "HEAD".equals(exchange.getRequestMethod()) || answer.body.length == 0;
        exchange.sendResponseHeaders(answer.status, noBody ? -1 : answer.body.length);
        if (!noBody) {
            try (OutputStream os = exchange.getResponseBody()) {
                os.write(answer.body);
            }
        }
        exchange.close();
    }

    static Answer errorAnswer(int status, int code, String message) {
        JsonObject error = new JsonObject();
        error.addProperty("errorcode", code);
        error.addProperty("errormessage", message);
        error.addProperty("message", message);
        error.addProperty("requestid", java.util.UUID.randomUUID().toString());
        error.add("exceptiontype", null);
        error.add("stacktrace", null);
        return Answer.json(status, error);
    }

    private static Call readCall(HttpExchange exchange) throws IOException {
        Call call = new Call();
        call.method = exchange.getRequestMethod();
        call.path = exchange.getRequestURI().getPath();
        call.rawPath = exchange.getRequestURI().getRawPath();
        call.headers = exchange.getRequestHeaders();
        String host = call.header("Host");
        call.base = "http://" + (host != null ? host : "127.0.0.1:" + exchange.getLocalAddress().getPort());
        call.body = readAll(exchange.getRequestBody());
        addPairs(call.params, exchange.getRequestURI().getRawQuery());
        String type = call.header("Content-Type");
        type = type == null ? "" : type.toLowerCase();
        if (type.startsWith("application/x-www-form-urlencoded")) {
            addPairs(call.params, new String(call.body, StandardCharsets.UTF_8));
        } else if (type.startsWith("application/json") && call.body.length > 0) {
            JsonElement json = JsonParser.parseString(new String(call.body, StandardCharsets.UTF_8));
            if (json.isJsonObject()) {
                for (Map.Entry<String, JsonElement> e : json.getAsJsonObject().entrySet()) {
                    call.params.add(e.getKey().toLowerCase(), lowerKeys(e.getValue()));
                }
            }
        }
        return call;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    /** name=value pairs; a value that is JSON (object, array, quoted string) is read as JSON. */
    private static void addPairs(JsonObject params, String raw) {
        if (raw == null || raw.isEmpty()) {
            return;
        }
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
            params.add(name.toLowerCase(), decodeValue(value));
        }
    }

    static JsonElement decodeValue(String value) {
        String v = value.trim();
        if (v.startsWith("{") || v.startsWith("[") || v.startsWith("\"")) {
            try {
                return lowerKeys(JsonParser.parseString(v));
            } catch (RuntimeException ignored) {
                // not JSON after all: kept as text
            }
        }
        return new JsonPrimitive(value);
    }

    static JsonElement lowerKeys(JsonElement element) {
        if (element == null || element.isJsonNull()) {
            return element;
        }
        if (element.isJsonObject()) {
            JsonObject out = new JsonObject();
            for (Map.Entry<String, JsonElement> e : element.getAsJsonObject().entrySet()) {
                out.add(e.getKey().toLowerCase(), lowerKeys(e.getValue()));
            }
            return out;
        }
        if (element.isJsonArray()) {
            com.google.gson.JsonArray out = new com.google.gson.JsonArray();
            for (JsonElement e : element.getAsJsonArray()) {
                out.add(lowerKeys(e));
            }
            return out;
        }
        return element;
    }
}
