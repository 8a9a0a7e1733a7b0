/*
 * Stand-in for the ad service behind ir.tapsell.sdk's ApiService (https://api.adnetwork.example/v2/). GET token/
 * hands a new session token to the developer-key it names (the key's older token goes stale); a POST whose
 * authorization is not a key's latest token gets 401; every other request is taken and kept in RECEIVED
 * (method, path with query, body), so a caller can see what arrived. State is in memory only.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public final class TapsellServer {
    /** Every request taken, as "METHOD /path?query body". */
    public static final List<String> RECEIVED = Collections.synchronizedList(new ArrayList<>());
    private static final Map<String, String> TOKENS = new HashMap<>();

    private TapsellServer() {
    }

    public static void register() {
        StubServer.route(TapsellServer::handle, "api.adnetwork.example");
    }

    private static void handle(HttpExchange exchange) throws IOException {
        String method = exchange.getRequestMethod();
        String path = exchange.getRequestURI().toString();
        if (path.equals("/v2/token/")) {
            String key = exchange.getRequestHeaders().getFirst("developer-key");
            if (key == null || key.isEmpty()) {
                StubServer.reply(exchange, 403, "application/json", "{\"error\":\"no developer key\"}");
                return;
            }
            String token = UUID.randomUUID().toString();
            synchronized (TOKENS) {
                TOKENS.put(key, token);
            }
            StubServer.reply(exchange, 200, "application/json", "{\"token\":\"" + token + "\"}");
            return;
        }
        String authorization = exchange.getRequestHeaders().getFirst("authorization");
        boolean known;
        synchronized (TOKENS) {
            known = authorization != null && TOKENS.containsValue(authorization);
        }
        if (method.equals("POST") && !known) {
            StubServer.reply(exchange, 401, "application/json", "{\"error\":\"unknown or stale token\"}");
            return;
        }
        RECEIVED.add(method + " " + path + " " + new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        StubServer.reply(exchange, 200, "application/json", "{}");
    }
}
