// Stand-in for the app's server api.example: HTTPS on 127.0.0.1:443 (see stubs/hosts) with the three
// endpoints MainActivity posts to; hackUserData stands for the licence server and always refuses.
package example.api;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONObject;

import java.io.FileInputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * start() serves with the PKCS12 key store named by the javax.net.ssl.trustStore properties and
 * ignores repeat calls. handle() splits each URL-encoded form body, records gcm ids, song flags
 * and refused package names in the public concurrent collections, and replies with JSON status and
 * msg. Any other path under the context gets 404 with no body, and every exchange is closed in
 * finally.
 */
public class ApiServer {

    /** gcm_id by device_id. */
    public static final Map<String, String> gcmIds = new ConcurrentHashMap<>();
    /** Reported flags by item_id. */
    public static final Map<String, List<String>> songReports = new ConcurrentHashMap<>();
    /** Package names whose purchase was refused. */
    public static final List<String> refusedPurchases = new CopyOnWriteArrayList<>();
    private static HttpsServer server;

    /** Starts once; its key is the client's trust store. */
    public static synchronized void start() throws Exception {
        if (server != null) {
            return;
        }
        char[] password = System.getProperty("javax.net.ssl.trustStorePassword").toCharArray();
        KeyStore keys = KeyStore.getInstance("PKCS12");
        keys.load(new FileInputStream(System.getProperty("javax.net.ssl.trustStore")), password);
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keys, password);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(keyManagers.getKeyManagers(), null, null);
        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/android/musicplayer/api/v1/", ApiServer::handle);
        server.start();
    }

    private static void handle(HttpExchange exchange) {
        try {
            Map<String, String> form = new HashMap<>();
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            for (String pair : body.split("&")) {
                String[] parts = pair.split("=", 2);
                form.put(URLDecoder.decode(parts[0], "UTF-8"), parts.length > 1 ? URLDecoder.decode(parts[1], "UTF-8") : "");
            }
            String path = exchange.getRequestURI().getPath();
            JSONObject reply = new JSONObject();
            if (path.endsWith("/gcm_register")) {
                gcmIds.put(form.get("device_id"), form.get("gcm_id"));
                reply.put("status", 1).put("msg", "Registered device " + form.get("device_id"));
            } else if (path.endsWith("/update_song_status")) {
                List<String> flags = songReports.computeIfAbsent(form.get("item_id"), id -> new CopyOnWriteArrayList<>());
                flags.add(form.get("flag"));
                reply.put("status", 1).put("msg", "Song " + form.get("item_id") + " reported " + flags.size() + " times");
            } else if (path.endsWith("/hackUserData")) {
                refusedPurchases.add(form.get("package_name"));
                reply.put("status", 0).put("msg", "Purchase code not valid for " + form.get("package_name"));
            } else {
                exchange.sendResponseHeaders(404, -1);
                return;
            }
            System.out.println("api.example " + path + " " + form + " -> " + reply);
            byte[] bytes = reply.toString().getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, bytes.length);
            exchange.getResponseBody().write(bytes);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            exchange.close();
        }
    }
}
