// Stand-in for the account server the app calls at https://api.example/services/app.htm?action=...
// (the real service is not available): a small JDK-only HTTPS server that keeps registrations in
// memory. The app reaches it when the host name api.example is pointed at this machine (e.g. a
// hosts file given to the JVM with -Djdk.net.hosts.file). Its certificate is the self-signed one
// for api.example in account-server.p12 beside this file (password "changeit"), named to the JVM
// as javax.net.ssl.keyStore, and trusted by the app's JVM as javax.net.ssl.trustStore.
package example.api;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.SSLContext;

/**
 * Answers GET /services/app.htm over HTTPS with JSON:
 * <ul>
 * <li>{@code action=register&email=..&password=..} stores (or replaces) the email's password:
 * {@code {"success":true}}; without email or password HTTP 400 {@code {"success":false}}.</li>
 * <li>{@code action=forgot&email=..} "sends" the password to a registered email (printed, and the
 * email added to {@link #sentTo()}): {@code {"success":true}}; for an unknown email
 * {@code {"success":false}}; without email HTTP 400.</li>
 * </ul>
 * Any other action is HTTP 400 {@code {"success":false}}. State is kept in memory, shared by the
 * servers started in one process.
 */
public final class AccountServer {

    private static final Map<String, String> passwords = new HashMap<>();
    private static final List<String> outbox = new ArrayList<>();

    private AccountServer() {
    }

    /**
     * Starts a server on the loopback address, with the JVM's default key store; stop it with
     * {@code stop(0)}.
     */
    public static HttpServer start(int port) throws IOException, GeneralSecurityException {
        HttpsServer server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(SSLContext.getDefault()));
        server.createContext("/services/app.htm", AccountServer::handle);
        server.start();
        return server;
    }

    /**
     * Runs the server; the port is the first argument, 443 by default (the app's URLs name no port).
     */
    public static void main(String[] args) throws IOException, GeneralSecurityException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 443;
        start(port);
        System.out.println("Account server listening on 127.0.0.1:" + port);
    }

    /**
     * The emails a password was sent to, oldest first.
     */
    public static synchronized List<String> sentTo() {
        return new ArrayList<>(outbox);
    }

    private static void handle(HttpExchange exchange) throws IOException {
        Map<String, String> params = parseQuery(exchange.getRequestURI().getRawQuery());
        String action = params.get("action");
        String email = params.get("email");
        String password = params.get("password");
        int code = 200;
        boolean success;
        synchronized (AccountServer.class) {
            if ("register".equals(action) && !isEmpty(email) && !isEmpty(password)) {
                passwords.put(email, password);
                success = true;
            } else if ("forgot".equals(action) && !isEmpty(email)) {
                String stored = passwords.get(email);
                success = stored != null;
                if (success) {
                    outbox.add(email);
                    System.out.println("Password for " + email + " sent to " + email + ": " + stored);
                }
            } else {
                code = 400;
                success = false;
            }
        }
        byte[] body = ("{\"success\":" + success + "}").getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(code, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static Map<String, String> parseQuery(String query) throws UnsupportedEncodingException {
        Map<String, String> params = new HashMap<>();
        if (query == null) {
            return params;
        }
        for (String pair : query.split("&")) {
            int equals = pair.indexOf('=');
            if (equals > 0) {
                params.put(URLDecoder.decode(pair.substring(0, equals), "UTF-8"),
                        URLDecoder.decode(pair.substring(equals + 1), "UTF-8"));
            }
        }
        return params;
    }

    private static boolean isEmpty(String value) {
        return value == null || value.isEmpty();
    }
}
