/*
 * Stand-in for the servers that the app and its ad SDKs call, which can't be had here: one HTTPS server on
 * this machine that hands each request to the handler of its host. stubs/server/hosts points every host the
 * code names at 127.0.0.1 (-Djdk.net.hosts.file); the certificate is made with keytool when it first starts
 * and doubles as the callers' trust store (-Djavax.net.ssl.trustStore).
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class StubServer {
    public static final File DIR = new File("stubs/server");
    static final File KEYSTORE = new File("target/stub-keystore.jks");
    static final String PASSWORD = "changeit";
    private static final Map<String, HttpHandler> HANDLERS = new HashMap<>();
    private static final Map<HttpExchange, byte[]> BODIES = Collections.synchronizedMap(new HashMap<>());
    private static HttpsServer server;

    private StubServer() {
    }

    /** Serves the given hosts with the handler. */
    public static synchronized void route(HttpHandler handler, String... hosts) {
        for (String host : hosts) {
            HANDLERS.put(host, handler);
        }
    }

    /** Starts the server once; a second start, here or in another class loader of this process, is a no-op. */
    public static synchronized void start() throws Exception {
        if (server != null) {
            return;
        }
        String[] hosts = new String(Files.readAllBytes(new File(DIR, "hosts").toPath()), StandardCharsets.UTF_8)
                .replaceAll("127\\.0\\.0\\.1", "").trim().split("\\s+");
        AppServer.register();
        AdServer.register();
        TapsellServer.register();
        makeCertificate(hosts);
        KeyStore keys = KeyStore.getInstance("JKS");
        try (InputStream in = new FileInputStream(KEYSTORE)) {
            keys.load(in, PASSWORD.toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, PASSWORD.toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        HttpsServer https;
        try {
            https = HttpsServer.create(new InetSocketAddress("127.0.0.1", Integer.getInteger("stub.port", 443)), 50);
        } catch (BindException running) {
            server = null;
            return;
        }
        https.setHttpsConfigurator(new HttpsConfigurator(ssl));
        https.setExecutor(Executors.newCachedThreadPool());
        https.createContext("/", StubServer::dispatch);
        https.start();
        server = https;
    }

    private static void dispatch(HttpExchange exchange) throws IOException {
        try {
            String host = String.valueOf(exchange.getRequestHeaders().getFirst("Host")).replaceAll(":\\d+$", "");
            HttpHandler handler;
            synchronized (StubServer.class) {
                handler = HANDLERS.get(host);
            }
            if (handler == null) {
                reply(exchange, 404, "text/plain", "no stand-in for " + host);
            } else {
                handler.handle(exchange);
            }
        } catch (RuntimeException e) {
            reply(exchange, 500, "text/plain", String.valueOf(e));
        } finally {
            BODIES.remove(exchange);
            exchange.close();
        }
    }

    private static void makeCertificate(String[] hosts) throws Exception {
        if (KEYSTORE.isFile()) {
            return;
        }
        KEYSTORE.getParentFile().mkdirs();
        StringBuilder san = new StringBuilder("SAN=");
        for (String host : hosts) {
            san.append(san.length() > 4 ? "," : "").append("dns:").append(host);
        }
        Process keytool = new ProcessBuilder("keytool", "-genkeypair", "-alias", "stub", "-keyalg", "RSA",
                "-keysize", "2048", "-validity", "3650", "-dname", "CN=stub", "-ext", san.toString(),
                "-keystore", KEYSTORE.getPath(), "-storetype", "JKS", "-storepass", PASSWORD, "-keypass", PASSWORD)
                .inheritIO().start();
        if (keytool.waitFor() != 0) {
            throw new IOException("keytool failed");
        }
    }

    /** The request's parameters: its query, and its url-encoded or multipart form body. */
    public static Map<String, String> params(HttpExchange exchange) throws IOException {
        Map<String, String> params = new LinkedHashMap<>();
        decode(exchange.getRequestURI().getRawQuery(), params);
        byte[] body = body(exchange);
        String type = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
        String text = new String(body, StandardCharsets.UTF_8);
        if (type.startsWith("multipart/form-data")) {
            String boundary = "--" + type.substring(type.indexOf("boundary=") + 9);
            for (String part : text.split(java.util.regex.Pattern.quote(boundary))) {
                int name = part.indexOf("name=\"");
                int start = part.indexOf("\r\n\r\n");
                if (name >= 0 && start > name) {
                    String value = part.substring(start + 4);
                    params.put(part.substring(name + 6, part.indexOf('"', name + 6)),
                            value.endsWith("\r\n") ? value.substring(0, value.length() - 2) : value);
                }
            }
        } else if (type.startsWith("application/x-www-form-urlencoded")) {
            decode(text, params);
        }
        return params;
    }

    /** The request body, read once and kept for the exchange (its attributes are shared by all exchanges). */
    public static byte[] body(HttpExchange exchange) throws IOException {
        byte[] body = BODIES.get(exchange);
        if (body == null) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            exchange.getRequestBody().transferTo(out);
            body = out.toByteArray();
            BODIES.put(exchange, body);
        }
        return body;
    }

    private static void decode(String query, Map<String, String> into) {
        if (query == null || query.isEmpty()) {
            return;
        }
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            into.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8),
                    eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
    }

    public static void reply(HttpExchange exchange, int code, String type, String text) throws IOException {
        reply(exchange, code, type, text.getBytes(StandardCharsets.UTF_8));
    }

    public static void reply(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    public static void main(String[] args) throws Exception {
        start();
        System.out.println("stand-in servers listening on 127.0.0.1:" + Integer.getInteger("stub.port", 443));
    }
}
