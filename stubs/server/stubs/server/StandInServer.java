/*
 * Stand-in for the app's backend, which can't be had here (README, "Server stand-in"). Only the
 * tests start it (stubs/server is a test source root): it serves HTTPS on port 443 of the
 * loopback address that target/standin/hosts maps the backend's hosts to (scripts/standin-env.sh).
 * It keeps in memory what it is sent (accounts, places, parties, customers, settings, resources,
 * rooms, notes, tables, alerts, servers ...) and answers each request from what it holds. Every
 * place it answers for is on the free plan: is_premium, is_pro and is_platinum are always false.
 * Written from the app's callers (network-and-api.md, section 3).
 */
package stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class StandInServer implements HttpHandler {
    /** The running HttpsServer, kept in the system properties so that each Robolectric sandbox
     *  (a class loader of its own) takes over the one socket instead of binding it again. */
    private static final String RUNNING = "stubs.server.StandInServer.running";
    private static StandInServer instance;

    /** One request as it arrived: params hold the query, form or JSON body fields, in order. */
    public static final class Received {
        public final String method, host, path, body;
        public final List<String[]> pairs = new ArrayList<>();
        public final Map<String, String> params = new LinkedHashMap<>();

        Received(String method, String host, String path, String body) {
            this.method = method;
            this.host = host;
            this.path = path;
            this.body = body;
        }

        public String param(String name) {
            return params.get(name);
        }

        public List<String> values(String name) {
            List<String> values = new ArrayList<>();
            for (String[] pair : pairs) {
                if (pair[0].equals(name)) values.add(pair[1]);
            }
            return values;
        }

        void add(String name, String value) {
            pairs.add(new String[]{name, value});
            params.put(name, value);
        }

        @Override
        public String toString() {
            return method + " " + host + "/" + path + " " + params;
        }
    }

    /** A user of the backend and the places it may work for. */
    public static final class Account {
        public final String email;
        public String password, userType = "admin", phoneNumber = "";
        public double prepaidBalance;
        public final List<Long> places = new ArrayList<>();

        Account(String email, String password) {
            this.email = email;
            this.password = password;
        }
    }

    /** A business on the backend: its details, settings and the records kept for it by kind
     *  ("parties", "customers", "notes", "resources", "rooms" ...), each by id. */
    public static final class Place {
        public final long id;
        public final JSONObject info = new JSONObject();
        public final JSONObject settings = new JSONObject();
        public final JSONObject widgetSettings = new JSONObject();
        public final List<String> tables = new ArrayList<>();
        private final Map<String, Map<String, JSONObject>> records = new LinkedHashMap<>();

        Place(long id) {
            this.id = id;
        }

        public Map<String, JSONObject> records(String kind) {
            return records.computeIfAbsent(kind, k -> new LinkedHashMap<>());
        }
    }

    private final List<Received> received = new ArrayList<>();
    private final Map<String, Account> accounts = new LinkedHashMap<>();
    private final Map<Long, Place> places = new LinkedHashMap<>();
    private final Map<String, Account> sessions = new LinkedHashMap<>();
    private final Map<String, Long> sessionPlaces = new LinkedHashMap<>();
    /** Files of storage.googleapis.com by path (bucket/name). */
    private final Map<String, String> files = new LinkedHashMap<>();
    /** Businesses that search_places finds: name, address, postal_code, reference ... */
    public final List<JSONObject> businesses = new ArrayList<>();
    /** The plans of get_international_plans. */
    public final List<JSONObject> plans = new ArrayList<>();
    private long nextId = 1000;

    /** Starts the stand-in once per JVM (or takes over the running one) and returns it. */
    public static synchronized StandInServer get() {
        if (instance == null) {
            try {
                instance = new StandInServer();
                HttpsServer server = (HttpsServer) System.getProperties().get(RUNNING);
                if (server == null) {
                    server = open();
                    System.getProperties().put(RUNNING, server);
                } else {
                    server.removeContext("/");
                }
                server.createContext("/", instance);
            } catch (Exception e) {
                instance = null;
                throw new IllegalStateException("The server stand-in can't start", e);
            }
        }
        return instance;
    }

    private static HttpsServer open() throws Exception {
        // The hosts file of the test JVM maps the backend's hosts to this checkout's address.
        InetAddress address = InetAddress.getByName("www.service.example");
        char[] password = "changeit".toCharArray();
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(System.getProperty("standin.keyStore", "target/standin/server.p12"))) {
            keys.load(in, password);
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
        keyManagers.init(keys, password);
        SSLContext tls = SSLContext.getInstance("TLS", "SunJSSE");
        tls.init(keyManagers.getKeyManagers(), null, null);
        HttpsServer server = HttpsServer.create(new InetSocketAddress(address, 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(tls));
        server.setExecutor(Executors.newCachedThreadPool(task -> {
            Thread thread = new Thread(task, "stand-in server");
            thread.setDaemon(true);
            return thread;
        }));
        server.start();
        return server;
    }

    private StandInServer() {
        reset();
    }

    /** Forgets everything it was sent and holds only its own files, plans and businesses. */
    public synchronized void reset() {
        received.clear();
        accounts.clear();
        places.clear();
        sessions.clear();
        sessionPlaces.clear();
        files.clear();
        businesses.clear();
        plans.clear();
        try {
            files.put("international_app_language/settings-localizable.en.json",
                    new String(Files.readAllBytes(Paths.get("src/main/assets/settings-localizable.en.json")), StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        putFile("international_language/language-mappings.json", "{\"mappings\":[{\"name\":\"English\",\"code\":\"en\"}]}");
        plan("US", "1", "US");
        plan("Canada", "2", "CA");
        plan("UK", "3", "GB");
        plan("Australia", "4", "AU");
    }

    // ---- What tests seed and read ----

    public synchronized void putFile(String path, String content) {
        files.put(path, content);
    }

    public synchronized Account addAccount(String email, String password, String... placeNames) {
        Account account = new Account(email, password);
        accounts.put(email.toLowerCase(), account);
        for (String name : placeNames) {
            account.places.add(addPlace(name).id);
        }
        return account;
    }

    public synchronized Place addPlace(String name) {
        Place place = new Place(nextId++);
        put(place.info, "id", place.id, "name", name, "phone_number", "5555550100", "address", "1 Main Street",
                "city", "Springfield", "region", "IL", "postal_code", "62701", "country", "US",
                "website", "", "industry_info", "Restaurant");
        for (int table = 1; table <= 30; table++) {
            place.tables.add(String.valueOf(table));
        }
        places.put(place.id, place);
        return place;
    }

    public synchronized Place place(long id) {
        return places.get(id);
    }

    public synchronized Account account(String email) {
        return accounts.get(email.toLowerCase());
    }

    public synchronized JSONObject business(String name, String postalCode) {
        JSONObject business = put(new JSONObject(), "name", name, "address", "2 Market Street", "city", "Springfield",
                "region", "IL", "postal_code", postalCode, "country", "US", "phone_number", "5555550199",
                "website", "", "industry_info", "Restaurant", "reference", "ref" + nextId++);
        businesses.add(business);
        return business;
    }

    /** The requests received so far whose path (without its query) is the given one, oldest first. */
    public synchronized List<Received> received(String path) {
        List<Received> found = new ArrayList<>();
        for (Received request : received) {
            if (request.path.equals(path)) found.add(request);
        }
        return found;
    }

    public synchronized List<Received> received() {
        return new ArrayList<>(received);
    }

    // ---- HTTP ----

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        int code = 200;
        String body;
        try {
            Received request = read(exchange);
            String cookie = null;
            synchronized (this) {
                received.add(request);
                Reply reply = answer(request, exchange.getRequestHeaders().getFirst("Cookie"));
                code = reply.code;
                body = reply.body;
                cookie = reply.cookie;
            }
            if (cookie != null) {
                exchange.getResponseHeaders().add("Set-Cookie", "RHSID00=" + cookie + "; path=/");
            }
        } catch (Exception e) {
            code = 500;
            body = "{\"status\":1,\"errors\":[\"" + e.toString().replace("\"", "'") + "\"]}";
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().add("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static Received read(HttpExchange exchange) throws IOException, JSONException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (InputStream in = exchange.getRequestBody()) {
            in.transferTo(bytes);
        }
        String body = bytes.toString(StandardCharsets.ISO_8859_1.name());
        String host = String.valueOf(exchange.getRequestHeaders().getFirst("Host")).replaceFirst(":\\d+$", "");
        String path = exchange.getRequestURI().getRawPath().replaceFirst("^/+", "");
        Received request = new Received(exchange.getRequestMethod(), host, URLDecoder.decode(path, "UTF-8"),
                new String(bytes.toByteArray(), StandardCharsets.UTF_8));
        form(request, exchange.getRequestURI().getRawQuery());
        String type = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
        if (type.startsWith("multipart/form-data")) {
            // Each part's name, with its text (a file part keeps its file name as its value).
            String boundary = "--" + type.replaceFirst(".*boundary=", "").replace("\"", "");
            for (String part : body.split(java.util.regex.Pattern.quote(boundary))) {
                java.util.regex.Matcher name = java.util.regex.Pattern.compile("name=\"([^\"]*)\"(; filename=\"([^\"]*)\")?").matcher(part);
                int start = part.indexOf("\r\n\r\n");
                if (name.find() && start >= 0) {
                    String text = part.substring(start + 4).replaceFirst("\r\n$", "");
                    request.add(name.group(1), name.group(3) != null ? name.group(3) : new String(text.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
                }
            }
        } else if (request.body.trim().startsWith("{")) {
            JSONObject json = new JSONObject(request.body);
            for (String key : keys(json)) {
                request.add(key, json.get(key).toString());
            }
        } else {
            form(request, request.body);
        }
        return request;
    }

    private static void form(Received request, String encoded) throws IOException {
        if (encoded == null || encoded.isEmpty()) return;
        for (String pair : encoded.split("&")) {
            int equals = pair.indexOf('=');
            String name = equals < 0 ? pair : pair.substring(0, equals);
            String value = equals < 0 ? "" : pair.substring(equals + 1);
            request.add(URLDecoder.decode(name, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
        }
    }

    private static final class Reply {
        final int code;
        final String body;
        String cookie;

        Reply(int code, String body) {
            this.code = code;
            this.body = body;
        }
    }

    private static Reply ok(JSONObject json) {
        return new Reply(200, json.toString());
    }

    private static Reply status(int code, String message) {
        return new Reply(code, "{\"status\":1,\"errors\":[\"" + message + "\"]}");
    }

    // ---- The API ----

    private Reply answer(Received request, String cookie) throws JSONException {
        if (request.host.equals("storage.googleapis.com")) {
            String file = files.get(request.path);
            return file == null ? status(404, "No such file") : new Reply(200, file);
        }
        String path = request.path.replaceFirst("^api/", "");
        switch (path) {
            case "login":
                return login(request);
            case "v2/signup":
                return signup(request);
            case "v2/get_international_plans":
                return ok(put(new JSONObject(), "status", 0, "international_data", new JSONArray(plans)));
            case "v2/search_places":
                return searchPlaces(request);
            case "v2/get_place_details":
                return placeDetails(request);
            case "mobilelog":
                return ok(put(new JSONObject(), "status", 0));
            default:
                break;
        }
        Account account = sessions.get(session(cookie));
        if (account == null) {
            return status(403, "Not signed in");
        }
        String sid = session(cookie);
        String pid = request.param("pid") != null ? request.param("pid") : request.param("place_id");
        if (pid != null && !pid.isEmpty() && !pid.equals("0")) {
            if (!account.places.contains(Long.valueOf(pid))) {
                return status(403, "Not your place");
            }
            sessionPlaces.put(sid, Long.valueOf(pid));
        }
        Long placeId = sessionPlaces.get(sid);
        Place place = placeId == null ? null : places.get(placeId);
        if (path.equals("logout")) {
            sessions.remove(sid);
            sessionPlaces.remove(sid);
            return ok(put(new JSONObject(), "status", 0));
        }
        if (place == null) {
            return status(400, "No place chosen");
        }
        return status(404, "Unknown endpoint " + request.path);
    }

    private static String session(String cookie) {
        if (cookie == null) return null;
        for (String part : cookie.split(";")) {
            String trimmed = part.trim();
            if (trimmed.startsWith("RHSID00=")) return trimmed.substring(8).replace("\"", "");
        }
        return null;
    }

    private Reply signIn(Account account, JSONObject answer) {
        Reply reply = ok(answer);
        reply.cookie = UUID.randomUUID().toString().replace("-", "");
        sessions.put(reply.cookie, account);
        if (!account.places.isEmpty()) {
            sessionPlaces.put(reply.cookie, account.places.get(0));
        }
        return reply;
    }

    private Reply login(Received request) throws JSONException {
        Account account = accounts.get(String.valueOf(request.param("email")).toLowerCase());
        if (account == null || !account.password.equals(request.param("password"))) {
            return ok(put(new JSONObject(), "status", 1, "errors", new JSONArray().put("Invalid email or password")));
        }
        JSONArray placeList = new JSONArray();
        for (long id : account.places) {
            placeList.put(placeJson(places.get(id), true));
        }
        return signIn(account, put(new JSONObject(), "status", 0, "user_type", account.userType,
                "prepaid_balance", account.prepaidBalance, "phone_number", account.phoneNumber, "place_list", placeList));
    }

    /** A place as login and signup list it; always on the free plan. */
    private static JSONObject placeJson(Place place, boolean withPlans) throws JSONException {
        JSONObject json = new JSONObject();
        for (String key : new String[]{"id", "name", "phone_number", "address", "city", "region", "postal_code", "country"}) {
            json.put(key, place.info.opt(key));
        }
        put(json, "is_premium", false);
        if (withPlans) put(json, "is_pro", false, "is_platinum", false);
        return json;
    }

    private Reply signup(Received request) throws JSONException {
        String email = String.valueOf(request.param("email"));
        if (accounts.containsKey(email.toLowerCase())) {
            return ok(put(new JSONObject(), "status", "1", "errors", new JSONArray().put("e-mail conflict")));
        }
        if (!String.valueOf(request.param("phone_number")).replaceAll("[\\s().+-]", "").matches("\\d*")) {
            return ok(put(new JSONObject(), "status", "1", "errors", new JSONArray().put("phone must be only numbers")));
        }
        Account account = addAccount(email, request.param("password"));
        Place place = addPlace(request.param("place_name"));
        account.places.add(place.id);
        for (String key : new String[]{"phone_number", "address", "city", "region", "postal_code", "country", "industry_info", "website"}) {
            if (request.param(key) != null) place.info.put(key, request.param(key));
        }
        if (request.param("timezone") != null) place.settings.put("timezone", request.param("timezone"));
        return signIn(account, put(new JSONObject(), "status", "0", "place", placeJson(place, false)));
    }

    private Reply searchPlaces(Received request) throws JSONException {
        String name = String.valueOf(request.param("business_name")).toLowerCase();
        String zip = String.valueOf(request.param("zip_code")).trim();
        JSONArray found = new JSONArray();
        for (JSONObject business : businesses) {
            if (business.getString("name").toLowerCase().contains(name)
                    && (zip.isEmpty() || zip.equals("null") || business.getString("postal_code").equals(zip))) {
                found.put(put(new JSONObject(), "name", business.get("name"), "address", business.get("address"),
                        "reference", business.get("reference"), "industry_info", business.get("industry_info")));
            }
        }
        return ok(put(new JSONObject(), "status", 0, "searched_places", found));
    }

    private Reply placeDetails(Received request) throws JSONException {
        for (JSONObject business : businesses) {
            if (business.getString("reference").equals(request.param("reference"))) {
                JSONObject detail = new JSONObject(business.toString());
                detail.remove("reference");
                return ok(put(new JSONObject(), "status", 0, "place_detail", detail));
            }
        }
        return ok(put(new JSONObject(), "status", 1, "errors", new JSONArray().put("No such place")));
    }

    // ---- JSON helpers ----

    /** Puts name, value pairs into json and returns it. */
    static JSONObject put(JSONObject json, Object... pairs) {
        try {
            for (int i = 0; i < pairs.length; i += 2) {
                json.put((String) pairs[i], pairs[i + 1] == null ? JSONObject.NULL : pairs[i + 1]);
            }
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        return json;
    }

    static List<String> keys(JSONObject json) {
        List<String> keys = new ArrayList<>();
        json.keys().forEachRemaining(keys::add);
        return keys;
    }

    private void plan(String name, String id, String iso) {
        plans.add(put(new JSONObject(), "plan_name", name, "plan_id", id, "iso", iso));
    }
}
