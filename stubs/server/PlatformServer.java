// Stand-in for the game's platform server: /config/info.json and GPPlatformAPI's /v1.0 calls over
// HTTPS on 127.0.0.1 (apps.example in stubs/hosts), keyed by the javax.net.ssl.trustStore keystore.
// It keeps what it is sent in memory.
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class PlatformServer {
    public static final String ADDRESS = "https://apps.example";
    public static final Set<String> allowedBuilds = new HashSet<>();
    public static final Map<String, String> banners = new HashMap<>();
    public static final Map<String, String> pushChoices = new HashMap<>();
    public static final List<String> iapLogs = new ArrayList<>();
    private static final Map<String, User> accounts = new HashMap<>();
    private static final Map<String, User> tokens = new HashMap<>();
    private static final Set<String> receipts = new HashSet<>();
    private static HttpsServer server = null;

    private static class User {
        String key = "U" + (tokens.size() + 1);
        String token = UUID.randomUUID().toString();
        String provider;
        String linked = "";
    }

    public static synchronized void start() throws Exception {
        if (server != null) return;
        char[] password = System.getProperty("javax.net.ssl.trustStorePassword").toCharArray();
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(System.getProperty("javax.net.ssl.trustStore"))) {
            keyStore.load(in, password);
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(keyStore, password);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(keys.getKeyManagers(), null, null);
        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/", PlatformServer::handle);
        server.start();
    }

    private static void handle(HttpExchange exchange) throws IOException {
        Map<String, String> query = new HashMap<>();
        String rawQuery = exchange.getRequestURI().getRawQuery();
        for (String pair : rawQuery == null ? new String[0] : rawQuery.split("&")) {
            String[] nameValue = pair.split("=", 2);
            query.put(nameValue[0], nameValue.length > 1 ? URLDecoder.decode(nameValue[1], StandardCharsets.UTF_8) : "");
        }
        String body;
        try {
            synchronized (PlatformServer.class) {
                body = answer(exchange.getRequestURI().getPath(), query);
            }
        } catch (JSONException e) {
            body = null;
        }
        byte[] bytes = (body == null ? "{}" : body).getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(body == null ? 404 : 200, bytes.length);
        exchange.getResponseBody().write(bytes);
        exchange.close();
    }

    private static String answer(String path, Map<String, String> query) throws JSONException {
        if (path.equals("/config/info.json")) {
            JSONArray entries = new JSONArray();
            for (String type : new String[]{"alpha-v1", "beta-v1", "real-v1", "test"}) {
                entries.put(new JSONObject().put("type", type).put("ip", ADDRESS).put("port", "443").put("couponurl", ADDRESS + "/coupon/" + type));
            }
            return new JSONObject().put("ServerInfo", entries).toString();
        }
        if (!path.startsWith("/v1.0/")) return null;

        User user = tokens.get(query.get("token"));
        String account = query.get("provider") + ":" + query.get("id");
        switch (path.substring("/v1.0/".length())) {
            case "login":
                if (!accounts.containsKey(account)) {
                    User created = new User();
                    created.provider = query.get("provider");
                    tokens.put(created.token, created);
                    accounts.put(account, created);
                }
                return reply(accounts.get(account));
            case "link":
                if (user == null) return code(1);
                User owner = accounts.get(account);
                if (owner != null && owner != user) return "1".equals(query.get("check")) ? reply(owner) : code(3);
                accounts.put(account, user);
                user.linked = query.get("provider");
                return reply(user);
            case "linkstatus":
                return user == null ? code(1) : reply(user);
            case "permission":
                return code(allowedBuilds.contains(query.get("build")) ? 0 : 2);
            case "terms":
                return new JSONObject().put("code", 0).put("term1", ADDRESS + "/terms/service.html").put("term2", ADDRESS + "/terms/privacy.html").toString();
            case "push":
                pushChoices.put(query.get("token") + ":" + query.get("type"), query.get("agree"));
                return code(0);
            case "verify":
                return code(receipts.add(query.get("receipt")) ? 0 : 4);
            case "iaplog":
                iapLogs.add(query.get("code") + " " + query.get("message"));
                return code(0);
            case "banner":
                String url = banners.get(query.get("name"));
                return url == null ? code(5) : new JSONObject().put("code", 0).put("url", url).toString();
        }
        return null;
    }

    private static String code(int code) throws JSONException {
        return new JSONObject().put("code", code).toString();
    }

    private static String reply(User user) throws JSONException {
        return new JSONObject().put("code", 0).put("userkey", user.key).put("accesstoken", user.token).put("provider", user.provider).put("linked", user.linked).toString();
    }
}
