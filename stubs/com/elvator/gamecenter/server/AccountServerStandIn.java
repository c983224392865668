// Stand-in for the game center's account server (a sign-in service, not served): a small HTTP server on
// loopback that answers the JSON requests PublicVM posts with {"code","message","data":AccountInfo},
// computing the account from the request. Tests start it in-process and point the server_url setting at it.
package com.elvator.gamecenter.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public class AccountServerStandIn {
    /** Error codes, as in com.elvator.gamecenter.domain.ErrorCode.Server. */
    public static final int SUCCESS = 200, BAD_REQUEST = 1001, MISSING_TOKEN = 1002, NOT_BOUND = 1003;

    private static final Set<String> PATHS = new HashSet<>(Arrays.asList("bind", "unbind", "auth", "switch",
            "switch_pgs", "switch_pgs_email", "login_pgs", "login", "return_life", "email_login"));

    private final HttpServer server;
    private final List<String> requests = Collections.synchronizedList(new ArrayList<>());
    private final Map<String, String> bound = new ConcurrentHashMap<>(); // third user id -> account id
    private final AtomicInteger issued = new AtomicInteger();

    /** port 0 = any free port. */
    public AccountServerStandIn(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
    }

    public void start() {
        server.start();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** Requests received so far, each as "path body". */
    public List<String> requests() {
        synchronized (requests) {
            return new ArrayList<>(requests);
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().replaceFirst("^/+", "");
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        requests.add(path + " " + body);
        boolean known = PATHS.contains(path);
        String out = known ? answer(path, body).toString() : "{\"code\":404,\"message\":\"not found\"}";
        byte[] bytes = out.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(known ? 200 : 404, bytes.length);
        try (OutputStream output = exchange.getResponseBody()) {
            output.write(bytes);
        }
    }

    private JsonObject answer(String path, String body) {
        JsonObject req;
        try {
            req = JsonParser.parseString(body).getAsJsonObject();
        } catch (RuntimeException e) {
            return result(BAD_REQUEST, "bad request", null);
        }
        String email = str(req, "email");
        String deviceId = str(req, "deviceId");
        if (path.equals("login") || path.equals("return_life")) {
            if (deviceId.isEmpty()) return result(MISSING_TOKEN, "missing deviceId", null);
        } else if (path.equals("email_login")) {
            if (email.isEmpty() || str(req, "credential").isEmpty()) {
                return result(MISSING_TOKEN, "missing email or credential", null);
            }
        } else if (str(req, "thirdToken").isEmpty() && str(req, "pgsToken").isEmpty()) {
            return result(MISSING_TOKEN, "missing token", null);
        }
        String thirdUserId = first(str(req, "pgsUserId"), str(req, "thirdUserId"), email);
        String identity = first(thirdUserId, deviceId, str(req, "thirdToken"), str(req, "pgsToken"));
        String accountId = bound.getOrDefault(identity, "acc-" + hash(identity).substring(0, 12));
        if (path.equals("bind")) {
            bound.put(identity, accountId);
        } else if (path.equals("unbind") && bound.remove(identity) == null) {
            return result(NOT_BOUND, "not bound", null);
        }
        JsonObject account = new JsonObject();
        account.addProperty("accountId", accountId);
        account.addProperty("nickName", first(str(req, "nickName"), email.replaceFirst("@.*", ""),
                "Player-" + hash(identity).substring(0, 6)));
        account.addProperty("token", "tk-" + hash(identity + ":" + issued.incrementAndGet()).substring(0, 24));
        account.addProperty("identityType", num(req, "pgsIdentityType", num(req, "identityType", 0)));
        account.addProperty("thirdUserId", thirdUserId);
        return result(SUCCESS, "success", account);
    }

    private static JsonObject result(int code, String message, JsonObject data) {
        JsonObject out = new JsonObject();
        out.addProperty("code", code);
        out.addProperty("message", message);
        out.add("data", data);
        return out;
    }

    private static String str(JsonObject req, String key) {
        JsonElement e = req.get(key);
        return e != null && e.isJsonPrimitive() ? e.getAsString() : "";
    }

    private static int num(JsonObject req, String key, int fallback) {
        try {
            return str(req, key).isEmpty() ? fallback : (int) Double.parseDouble(str(req, key));
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    private static String first(String... values) {
        for (String value : values) {
            if (!value.isEmpty()) return value;
        }
        return "";
    }

    private static String hash(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte digestByte : MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", digestByte & 0xff));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
