// Stand-in for the app's servers, which can't be had here: the sign-in API (sso.publisher.example),
// the app API (api.publisher.example), the web notification status and the web pages JsoupLoader
// checks (www.news.example, news.example, magazine.example) and the push-tracking API
// (tracking.example). One HTTPS server on 127.0.0.1:443; the hosts file beside it points the names
// here. Its data (users, services, the push service's key, notifications) lives in the files
// beside it; every answer is computed from the request and what earlier requests kept.
package standin;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.zip.GZIPOutputStream;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class StandInServer {

    static final String[] CATEGORIES = {"01", "02", "03", "04", "07", "08", "09", "10", "11", "12", "13"};
    static final String SESSION_COOKIE = "NBSESSION";

    private final Gson gson = new Gson();
    private final Map<String, String[]> users = new HashMap<>();          // mail -> password, services
    private final Map<String, String> services = new HashMap<>();         // service id -> paid / free
    private final Properties push = new Properties();
    private final List<Map<String, String>> notifications = new ArrayList<>();

    final Map<String, String> tokens = new ConcurrentHashMap<>();          // tokenId -> mail
    final Map<String, String[]> sessions = new ConcurrentHashMap<>();      // session -> mail, service
    final Map<String, Map<String, String>> devices = new ConcurrentHashMap<>();
    final Map<String, Map<String, String>> customers = new ConcurrentHashMap<>();
    final List<String> beacons = new ArrayList<>();                        // JSON of each kept beacon
    final List<String> openings = new ArrayList<>();

    /**
     * Starts the one server of this JVM, from the data folder and key store given as system
     * properties (standin.data, standin.keystore). Its state is kept in the system properties, which
     * every class loader of the JVM (each Robolectric sandbox) shares.
     */
    public static synchronized void start() throws Exception {
        if (System.getProperties().get("standin.state") == null) {
            StandInServer running = new StandInServer(Paths.get(System.getProperty("standin.data", "stubs/standin")));
            running.listen(System.getProperty("standin.keystore", "target/standin/keystore.p12"));
            // What it keeps, in JDK types, for whoever runs it in this JVM to look at.
            Map<String, Object> state = new HashMap<>();
            state.put("tokens", running.tokens);
            state.put("devices", running.devices);
            state.put("customers", running.customers);
            state.put("beacons", running.beacons);
            state.put("openings", running.openings);
            System.getProperties().put("standin.state", state);
        }
    }

    public static void main(String[] args) throws Exception {
        start();
        System.out.println("stand-in servers listening on 127.0.0.1:443");
    }

    StandInServer(Path data) throws IOException {
        for (String[] row : rows(data.resolve("users.tsv"))) {
            users.put(row[0], new String[]{row[1], row[2]});
        }
        for (String[] row : rows(data.resolve("services.tsv"))) {
            services.put(row[0], row[1]);
        }
        try (InputStream in = Files.newInputStream(data.resolve("push-service.properties"))) {
            push.load(in);
        }
        List<String[]> rows = rows(data.resolve("notifications.tsv"));
        String[] head = rows.remove(0);
        for (String[] row : rows) {
            Map<String, String> notification = new LinkedHashMap<>();
            for (int i = 0; i < head.length; i++) notification.put(head[i], row[i]);
            notifications.add(notification);
        }
    }

    private static List<String[]> rows(Path file) throws IOException {
        return Files.readAllLines(file, StandardCharsets.UTF_8).stream()
                .filter(line -> !line.isEmpty() && !line.startsWith("#"))
                .map(line -> line.split("\t"))
                .collect(Collectors.toList());
    }

    private void listen(String keyStorePath) throws Exception {
        char[] password = "standin".toCharArray();
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keyStorePath)) {
            keyStore.load(in, password);
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(keyStore, password);
        // No provider name: under Robolectric that is its Conscrypt, which the clients use too.
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(keys.getKeyManagers(), null, null);
        HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/", exchange -> {
            try {
                answer(exchange);
            } catch (RuntimeException e) {
                e.printStackTrace();
                send(exchange, 500, "text/plain", String.valueOf(e));
            }
        });
        server.start();
    }

    /** One answer: status, content type and body. */
    static class Answer {
        final int status;
        final String type;
        final String body;

        Answer(int status, String type, String body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }
    }

    private void answer(HttpExchange exchange) throws IOException {
        String host = exchange.getRequestHeaders().getFirst("Host").replaceFirst(":\\d+$", "");
        String path = exchange.getRequestURI().getPath();
        Map<String, String> query = form(exchange.getRequestURI().getRawQuery());
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        Map<String, String> cookies = cookies(exchange.getRequestHeaders().getFirst("Cookie"));
        Answer answer = handle(host, exchange.getRequestMethod(), path, query, body, cookies);
        send(exchange, answer.status, answer.type, answer.body);
    }

    Answer handle(String host, String method, String path, Map<String, String> query, String body,
                  Map<String, String> cookies) {
        switch (host) {
            case "sso.publisher.example":
                return json(signIn(path, form(body)));
            case "api.publisher.example":
                return json(appApi(query.get("service_name"), form(body)));
            case "www.news.example":
                return json(webStatus(cookies));
            case "news.example":
            case "magazine.example":
                return new Answer(200, "text/html; charset=UTF-8", page(host, path, cookies));
            case "tracking.example":
                return tracking(method, path, query, body);
            default:
                return new Answer(404, "text/plain", "unknown host " + host);
        }
    }

    private Answer json(Object value) {
        return new Answer(200, "application/json; charset=UTF-8", gson.toJson(value));
    }

    private static void send(HttpExchange exchange, int status, String type, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type);
        // As a web server does, a body goes out compressed to a client that accepts gzip.
        String accepted = exchange.getRequestHeaders().getFirst("Accept-Encoding");
        if (accepted != null && accepted.contains("gzip") && bytes.length > 0) {
            ByteArrayOutputStream packed = new ByteArrayOutputStream();
            try (GZIPOutputStream gzip = new GZIPOutputStream(packed)) {
                gzip.write(bytes);
            }
            bytes = packed.toByteArray();
            exchange.getResponseHeaders().set("Content-Encoding", "gzip");
        }
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    static Map<String, String> form(String encoded) {
        Map<String, String> values = new LinkedHashMap<>();
        if (encoded == null || encoded.isEmpty()) return values;
        for (String pair : encoded.split("&")) {
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            values.put(URLDecoder.decode(name, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return values;
    }

    static Map<String, String> cookies(String header) {
        Map<String, String> values = new HashMap<>();
        if (header == null) return values;
        for (String part : header.split(";")) {
            int eq = part.indexOf('=');
            if (eq > 0) values.putIfAbsent(part.substring(0, eq).trim(), part.substring(eq + 1).trim());
        }
        return values;
    }

    // region sign-in API

    private Map<String, Object> signIn(String path, Map<String, String> form) {
        String service = form.get("targetServiceId");
        String mail;
        if (path.equals("/api/front/login")) {
            mail = form.get("mailAddress");
            String[] user = users.get(mail);
            if (user == null || !user[0].equals(form.get("password"))) return signInError("100");
        } else if (path.equals("/api/front/autologin")) {
            mail = tokens.get(String.valueOf(form.get("tokenId")));
            if (mail == null) return signInError("120");
        } else {
            return signInError("404");
        }
        String[] user = users.get(mail);
        if (service == null || !List.of(user[1].split(",")).contains(service)) {
            return signInError(path.endsWith("autologin") ? "130" : "110");
        }
        String token = path.endsWith("autologin") ? form.get("tokenId") : UUID.randomUUID().toString();
        tokens.put(token, mail);
        String session = UUID.randomUUID().toString();
        sessions.put(session, new String[]{mail, service});

        Map<String, Object> cookie = new LinkedHashMap<>();
        cookie.put("name", SESSION_COOKIE);
        cookie.put("value", session);
        cookie.put("domain", ".news.example");
        cookie.put("path", "/");
        cookie.put("secure", "true");
        cookie.put("type", "session");
        cookie.put("maxage", "-1");
        cookie.put("version", "0");
        Map<String, Object> result = new LinkedHashMap<>();
        result.put("result", "0");
        result.put("errorCode", "");
        result.put("tokenId", token);
        result.put("cookie", List.of(cookie));
        result.put("nidSerial", Integer.toHexString(mail.hashCode()));
        return result;
    }

    private static Map<String, Object> signInError(String code) {
        Map<String, Object> result = new LinkedHashMap<>();
        result.put("result", "1");
        result.put("errorCode", code);
        return result;
    }

    private boolean isPaid(String[] session) {
        return session != null && "paid".equals(services.get(session[1]));
    }

    // endregion

    // region app API

    private static final Pattern CONFIG_ENTRY = Pattern.compile("\"(\\d\\d)\"=\"(\\d)\"");

    private Map<String, Object> appApi(String serviceName, Map<String, String> form) {
        String deviceToken = form.getOrDefault("device_token", "");
        if (deviceToken.isEmpty()) return appError("400", "device_token is empty");
        Map<String, String> device = devices.computeIfAbsent(deviceToken, key -> new ConcurrentHashMap<>());
        switch (String.valueOf(serviceName)) {
            case "tokenIdLaundering":
                device.put("payflg", form.getOrDefault("payflg", ""));
                device.put("app_version", form.getOrDefault("app_version", ""));
                return appOk();
            case "cookieDataRegister":
                device.put("cookie_data", form.getOrDefault("cookie_data", ""));
                return appOk();
            case "notificationConfigReader":
                Map<String, Object> config = new LinkedHashMap<>();
                for (String category : CATEGORIES) {
                    config.put("notification_config_" + category, Integer.parseInt(device.getOrDefault("config_" + category, "1")));
                }
                return config;
            case "notificationConfigRegister":
                Matcher entry = CONFIG_ENTRY.matcher(form.getOrDefault("notification_config", ""));
                while (entry.find()) {
                    device.put("config_" + entry.group(1), entry.group(2));
                }
                return appOk();
            default:
                return appError("404", "unknown service_name " + serviceName);
        }
    }

    private static Map<String, Object> appOk() {
        Map<String, Object> result = new LinkedHashMap<>();
        result.put("error_chk", "0");
        return result;
    }

    private static Map<String, Object> appError(String code, String message) {
        Map<String, Object> error = new LinkedHashMap<>();
        error.put("response_code", code);
        error.put("message", message);
        Map<String, Object> result = new LinkedHashMap<>();
        result.put("error_chk", "1");
        result.put("error", error);
        return result;
    }

    // endregion

    // region web

    private Map<String, Object> webStatus(Map<String, String> cookies) {
        String[] session = sessions.get(String.valueOf(cookies.get(SESSION_COOKIE)));
        Map<String, Object> result = new LinkedHashMap<>();
        if (session == null) {
            result.put("code", "401");
            return result;
        }
        String paid = String.valueOf(isPaid(session));
        Map<String, Object> infCate = new LinkedHashMap<>();
        infCate.put("08", paid);
        infCate.put("09", paid);
        infCate.put("10", paid);
        result.put("code", "200");
        result.put("response", Map.of("inf_cate", infCate));
        return result;
    }

    private String page(String host, String path, Map<String, String> cookies) {
        String[] session = sessions.get(String.valueOf(cookies.get(SESSION_COOKIE)));
        String name = "loginCheck";
        String check;
        if (path.contains("/login")) {
            check = "login";
        } else if (host.equals("magazine.example") && path.startsWith("/digital/")) {
            name = "NBDloginCheck";
            check = String.valueOf(isPaid(session));
        } else if (path.startsWith("/atcl/")) {
            check = session == null ? "false" : isPaid(session) ? "true" : "signin";
        } else {
            check = "true";
        }
        return "<html><head><meta name=\"" + name + "\" content=\"" + check + "\"><title>" + host + path
                + "</title></head><body><a href=\"https://news.example/atcl/1/\">article</a></body></html>";
    }

    // endregion

    // region push tracking

    private Answer tracking(String method, String path, Map<String, String> query, String body) {
        if (!push.getProperty("service").equals(query.get("service")) || !push.getProperty("api_key").equals(query.get("api_key"))) {
            return new Answer(401, "application/json", "{\"error\":\"unauthorized\"}");
        }
        String uuid = query.get("uuid");
        Map<String, String> customer = uuid == null ? null : customers.get(uuid);
        JsonElement json = body.isEmpty() ? null : new JsonParser().parse(body);
        switch (method + " " + path) {
            case "POST /api/v2/customers": {
                if (uuid == null) return new Answer(400, "application/json", "{}");
                Map<String, String> created = customers.computeIfAbsent(uuid, key -> new ConcurrentHashMap<>());
                created.put("device_token", json.getAsJsonObject().get("device_token").getAsString());
                merge(created, json.getAsJsonObject());
                return new Answer(201, "application/json", gson.toJson(created));
            }
            case "POST /api/v2/customers/update_attributes": {
                if (uuid == null) return new Answer(400, "application/json", "{}");
                Map<String, String> updated = customers.computeIfAbsent(uuid, key -> new ConcurrentHashMap<>());
                merge(updated, json.getAsJsonObject());
                return json(attributes(updated));
            }
            case "GET /api/v2/customers/attributes":
                if (customer == null) {
                    return new Answer(404, "application/json", "{\"error\":\"not found\"}");
                }
                return json(attributes(customer));
            case "POST /api/v2/customers/beacons":
                for (JsonElement beacon : json.getAsJsonObject().getAsJsonArray("attributes")) {
                    keep(beacons, beacon.getAsJsonObject(), uuid);
                }
                return json(Map.of("count", beacons.size()));
            case "POST /api/v2/customers/beacon":
                keep(beacons, json.getAsJsonObject(), uuid);
                return json(Map.of("count", beacons.size()));
            case "POST /api/v2/customers/open_notification": {
                String pushId = json.getAsJsonObject().get("push_id").getAsString();
                if (notifications.stream().noneMatch(n -> n.get("id").equals(pushId))) {
                    return new Answer(404, "application/json", "{\"error\":\"unknown push_id\"}");
                }
                keep(openings, json.getAsJsonObject(), uuid);
                return json(Map.of("count", openings.size()));
            }
            case "GET /api/v2/customers/notifications":
                return json(notifications(query, customer));
            default:
                return new Answer(404, "application/json", "{\"error\":\"not found\"}");
        }
    }

    private static void merge(Map<String, String> customer, JsonObject body) {
        JsonArray attributes = body.getAsJsonArray("attributes");
        if (attributes == null) return;
        for (JsonElement attribute : attributes) {
            JsonObject pair = attribute.getAsJsonObject();
            customer.put(pair.get("key").getAsString(), pair.get("value").getAsString());
        }
    }

    private static Map<String, String> attributes(Map<String, String> customer) {
        Map<String, String> attributes = new HashMap<>(customer);
        attributes.remove("device_token");
        return attributes;
    }

    private static void keep(List<String> list, JsonObject item, String uuid) {
        item.addProperty("uuid", uuid);
        synchronized (list) {
            list.add(item.toString());
        }
    }

    private Map<String, Object> notifications(Map<String, String> query, Map<String, String> customer) {
        String key = query.get("customer_key");
        String value = query.get("customer_value");
        List<Map<String, String>> found = notifications.stream()
                .filter(n -> !query.containsKey("sent_after") || n.get("sent_at").compareTo(query.get("sent_after")) > 0)
                .filter(n -> !query.containsKey("sent_before") || n.get("sent_at").compareTo(query.get("sent_before")) < 0)
                .filter(n -> !"true".equals(query.get("not_delivered")) || n.get("delivered").equals("false"))
                .filter(n -> isTargeted(n.get("target"), key, value, customer))
                .sorted(Comparator.comparing((Map<String, String> n) -> n.get("sent_at")))
                .collect(Collectors.toList());
        if ("desc".equals(query.get("sort"))) {
            Collections.reverse(found);
        }
        int per = Integer.parseInt(query.getOrDefault("per", "20"));
        int page = Integer.parseInt(query.getOrDefault("page", "1"));
        int from = Math.min(found.size(), Math.max(0, (page - 1) * per));
        Map<String, Object> result = new LinkedHashMap<>();
        result.put("total", found.size());
        result.put("page", page);
        result.put("per", per);
        result.put("notifications", found.subList(from, Math.min(found.size(), from + per)));
        return result;
    }

    // A target is "all" or "key=value": with customer_key it must name that key and value, else the
    // customer must hold that attribute value.
    private static boolean isTargeted(String target, String key, String value, Map<String, String> customer) {
        if (target.equals("all")) return true;
        String name = target.substring(0, target.indexOf('='));
        String wanted = target.substring(target.indexOf('=') + 1);
        return key != null ? name.equals(key) && wanted.equals(value) : customer != null && wanted.equals(customer.get(name));
    }

    // endregion
}
