/*
 * Stand-in for the app's backend, which can't be had here (README, "Server stand-in"). Only the
 * tests start it (stubs/server is a test source root): it serves HTTPS on port 443 of the
 * loopback address that target/standin/hosts maps the backend's hosts to (scripts/standin-env.sh).
 * It keeps in memory what it is sent (accounts, places, parties, customers, settings, resources,
 * rooms, notes, tables, alerts, servers ...) and answers each request from what it holds. Every
 * place it answers for is on the free plan (is_premium, is_pro and is_platinum false): nothing here
 * or in the app sets a place paid, only test code can (support.StandIn.payForPlan).
 * Written from the app's callers.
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
import java.util.Collections;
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
        /** The place's plan flags, as every reply that carries them answers: unpaid unless a test pays. */
        public boolean premium, pro, platinum;
        private final Map<String, Map<String, JSONObject>> records = new LinkedHashMap<>();
        /** The stand-in, whose lock its threads hold while they answer. */
        private final Object server;

        Place(long id, Object server) {
            this.id = id;
            this.server = server;
        }

        /**
         * The records of a kind, by id; to a thread that does not hold the stand-in's lock (a test
         * reading them while the stand-in answers), a copy taken under it.
         */
        public Map<String, JSONObject> records(String kind) {
            if (Thread.holdsLock(server)) return records.computeIfAbsent(kind, k -> new LinkedHashMap<>());
            synchronized (server) {
                return new LinkedHashMap<>(records.computeIfAbsent(kind, k -> new LinkedHashMap<>()));
            }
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
                if (System.getProperties().get(RUNNING) == null) {
                    System.getProperties().put(RUNNING, open());
                }
                instance = new StandInServer();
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

    /**
     * Forgets everything it was sent and holds only its own files, plans and businesses; the one
     * socket answers with it again, even after another sandbox's stand-in took it over.
     */
    public synchronized void reset() {
        HttpsServer server = (HttpsServer) System.getProperties().get(RUNNING);
        try {
            server.removeContext("/");
        } catch (IllegalArgumentException none) {
            // The socket's first stand-in.
        }
        server.createContext("/", this);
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
        plan("USA", "1", "US");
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
        Place place = new Place(nextId++, this);
        put(place.info, "id", place.id, "name", name, "phone_number", "5555550100", "address", "1 Main Street",
                "city", "Springfield", "region", "IL", "postal_code", "62701", "country", "US",
                "website", "", "industry_info", "Restaurant");
        for (int table = 1; table <= 30; table++) {
            place.tables.add(String.valueOf(table));
        }
        places.put(place.id, place);
        return place;
    }

    /** Id key of each kind of record, as the app reads it back. */
    private static final Map<String, String> ID_KEYS = new LinkedHashMap<>();

    static {
        String[] pairs = {"parties", "id", "customers", "id", "notes", "id", "partyrequests", "id", "alerts", "alert_id",
                "servers", "id", "messages", "id", "duration_rules", "id", "resources", "resource_id", "statuses", "status_id",
                "groups", "group_id", "layouts", "layout_id", "layout_mappings", "layout_mapping_id", "rooms", "room_id",
                "server_logs", "server_resource_log_id"};
        for (int i = 0; i < pairs.length; i += 2) ID_KEYS.put(pairs[i], pairs[i + 1]);
    }

    /** Seeds a record of a kind ("parties", "alerts", "resources" ...; see ID_KEYS): gives it an id
     *  if it has none, stamps it modified now and keeps it. Returns it. */
    public synchronized JSONObject add(Place place, String kind, JSONObject item) {
        String idKey = ID_KEYS.containsKey(kind) ? ID_KEYS.get(kind) : "id";
        if (!item.has(idKey)) put(item, idKey, String.valueOf(nextId++));
        if (kind.equals("parties") && !item.has("added_date")) put(item, "added_date", now(), "status", "waiting", "size", 1);
        put(item, "modified_date", now());
        place.records(kind).put(item.optString(idKey), item);
        return item;
    }

    public synchronized Place place(long id) {
        return places.get(id);
    }

    public synchronized Account account(String email) {
        return accounts.get(email.toLowerCase());
    }

    public synchronized JSONObject business(String name, String postalCode) {
        JSONObject business = put(new JSONObject(), "name", name, "address", "2 Market Street", "city", "Springfield",
                "region", "IL", "postal_code", postalCode, "country", "United States", "phone_number", "5555550199",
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
        } catch (Exception | Error e) {
            // Answered all the same: the app waits for a reply without a time limit.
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
        String path = request.path.replaceFirst("^/*api/", "").replaceFirst("/+$", "");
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
            case "get_place_contact_summary":
                return contactSummary(request);
            case "mobilelog":
                return ok(put(new JSONObject(), "status", 0));
            default:
                break;
        }
        String sid = session(cookie);
        Account account = sessions.get(sid);
        if (path.equals("logout")) {
            // Ends the session if there is one; the app logs out locally either way.
            sessions.remove(sid);
            sessionPlaces.remove(sid);
            return ok(put(new JSONObject(), "status", 0));
        }
        if (account == null) {
            return status(403, "Not signed in");
        }
        String pid = request.param("pid") != null ? request.param("pid") : request.param("place_id");
        if (pid == null && path.matches("(servers|place)/\\d+(/.*)?")) pid = path.split("/")[1];
        if (pid != null && pid.matches("\\d+") && !pid.equals("0")) {
            if (!account.places.contains(Long.valueOf(pid))) {
                return status(403, "Not your place");
            }
            sessionPlaces.put(sid, Long.valueOf(pid));
        }
        Long placeId = sessionPlaces.get(sid);
        Place place = placeId == null ? null : places.get(placeId);
        if (place == null) {
            return status(400, "No place chosen");
        }
        if (path.startsWith("servers/")) {
            return request.method.equals("GET") ? list(place, "servers", "servers") : saveServer(request, place);
        }
        if (path.matches("resources/[^/]+/servers/[^/]+")) {
            return assignServer(request, place, path.split("/")[1], path.split("/")[3]);
        }
        if (path.matches("place/\\d+/sync_servers_resources")) {
            return since(place, "server_logs", "data", request, "date", false);
        }
        return api(path, request, place, account);
    }

    private Reply api(String path, Received request, Place place, Account account) throws JSONException {
        switch (path) {
            case "v2/getsettings":
                return ok(settings(place));
            case "updatesettings":
                return updateSettings(request, place);
            case "get_widget_settings":
                if (request.method.equals("POST")) {
                    copyParams(request, place.widgetSettings, "place_id", "secret_key");
                    // The kiosk's auto-add choice is the place's one, which getsettings answers too.
                    place.settings.putOpt("auto_add_preference", request.param("auto_add_preference"));
                }
                return ok(put(new JSONObject(place.widgetSettings.toString()), "status", 0));
            case "place":
                return ok(put(new JSONObject(), "status", 0, "place_info", new JSONObject(place.info.toString())));
            case "add-edit-duration-rules":
            case "manage-duration-rules":
                return durationRule(request, place);
            case "allparties":
                return parties(request, place, false);
            case "waitingparties":
                return parties(request, place, true);
            case "v2/editparty":
                return editParty(request, place);
            case "seatparty":
            case "removeparty":
            case "returntowaitlist":
            case "updatepartycolor":
            case "notifycustomer":
            case "assign_and_notify_party":
                return partyAction(path, request, place, account);
            case "add_party_remotely":
                return addPartyRemotely(request, place);
            case "allpartyrequest":
                return partyRequests(request, place);
            case "editpartyrequest":
                return editPartyRequest(request, place);
            case "custom_message_details":
                return messages(request, place);
            case "find_customers":
                return findCustomers(request, place);
            case "update_customer":
                return updateCustomer(request, place);
            case "v3/get_resources":
                return since(place, "resources", "resources", request, "date", true);
            case "get_resource_statuses":
                return since(place, "resources", "resources", request, "date", true);
            case "get_place_resource_statuses":
                return list(place, "statuses", "place_resource_statuses");
            case "get_resource_group":
                return list(place, "groups", "groups");
            case "get_resource_layout":
                return list(place, "layouts", "layouts");
            case "get_resource_group_layout":
                return since(place, "layout_mappings", "layout_mappings", request, "date", false);
            case "room":
                return request.method.equals("GET") ? list(place, "rooms", "rooms") : saveRoom(request, place);
            case "removeroom":
                place.records("rooms").remove(request.param("room_id"));
                place.records("elements:" + request.param("room_id")).clear();
                return ok(put(new JSONObject(), "status", 0));
            case "layout_elements":
                return list(place, "elements:" + request.param("room_id"), "element_list");
            case "add_update_resource":
                return saveItems(request, place, "resources", "resource_id", "resources_modified");
            case "add_edit_resource_group":
                return saveItems(request, place, "groups", "group_id", "groups_modified");
            case "add_edit_resource_layout":
                return saveItems(request, place, "layouts", "layout_id", "layouts_modified");
            case "delete_resource_group":
                return deleteItems(request.param("groups"), place, "groups");
            case "delete_resource_layout":
                return deleteItems(request.param("layouts"), place, "layouts");
            case "edit_resource_group_layout":
                return saveItems(request, place, "layout_mappings", "layout_mapping_id", "layout_mappings_modified");
            case "add_update_place_resource_status_details":
                return saveStatuses(request, place);
            case "change_resource_status":
            case "checkoff_resource":
                return resourceStatus(path, request, place);
            case "move_party_over_resources":
                return moveParty(request, place);
            case "get_party_resource_info_update":
                return partyResourceInfo(request, place);
            case "tables":
                if (request.method.equals("POST")) {
                    place.tables.clear();
                    place.tables.addAll(request.values("table_numbers[]"));
                }
                return ok(put(new JSONObject(), "status", 0, "tables_numbers", new JSONArray(place.tables)));
            case "notes":
                return request.method.equals("GET") ? list(place, "notes", "notes") : saveNote(request, place);
            case "get_user_alerts":
                return ok(put(new JSONObject(), "status", 0, "data", new JSONArray(place.records("alerts").values())));
            case "waitlist_read":
                JSONObject alert = place.records("alerts").get(request.param("alert_id"));
                if (alert != null) alert.put("read", true);
                return ok(put(new JSONObject(), "status", alert == null ? 1 : 0));
            case "get_historical_data":
                return history(request, place);
            case "allpredictions":
                return predictions(request, place);
            default:
                return status(404, "Unknown endpoint " + request.path);
        }
    }

    private static String session(String cookie) {
        if (cookie == null) return null;
        for (String part : cookie.split(";")) {
            String trimmed = part.trim();
            if (trimmed.startsWith("RHSID00=")) return trimmed.substring(8).replace("\"", "");
        }
        return null;
    }

    // ---- Accounts ----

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

    /** A place as login and signup list it, with its plan flags. */
    private static JSONObject placeJson(Place place, boolean withPlans) throws JSONException {
        JSONObject json = new JSONObject();
        for (String key : new String[]{"id", "name", "phone_number", "address", "city", "region", "postal_code", "country"}) {
            json.put(key, place.info.opt(key));
        }
        put(json, "is_premium", place.premium);
        if (withPlans) put(json, "is_pro", place.pro, "is_platinum", place.platinum);
        return json;
    }

    private Reply signup(Received request) throws JSONException {
        String email = String.valueOf(request.param("email"));
        Account account = accounts.get(email.toLowerCase());
        // A known email signs up only its first place (an account that signed in with no place
        // links its business this way), and only with its own password.
        if (account != null && !(account.places.isEmpty() && account.password.equals(request.param("password")))) {
            return ok(put(new JSONObject(), "status", "1", "errors", new JSONArray().put("e-mail conflict")));
        }
        if (!String.valueOf(request.param("phone_number")).replaceAll("[\\s().+-]", "").matches("\\d*")) {
            return ok(put(new JSONObject(), "status", "1", "errors", new JSONArray().put("phone must be only numbers")));
        }
        if (account == null) account = addAccount(email, request.param("password"));
        Place place = addPlace(request.param("place_name"));
        account.places.add(place.id);
        for (String key : new String[]{"phone_number", "address", "city", "region", "postal_code", "country", "industry_info", "website"}) {
            if (request.param(key) != null) place.info.put(key, request.param(key));
        }
        if (request.param("timezone") != null) place.settings.put("timezone", request.param("timezone"));
        for (JSONObject plan : plans) {
            if (plan.getString("plan_id").equals(request.param("plan_id"))) place.settings.put("plan_name", plan.getString("plan_name"));
        }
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
        return ok(put(new JSONObject(), "status", "0", "searched_places", found));
    }

    private Reply placeDetails(Received request) throws JSONException {
        for (JSONObject business : businesses) {
            if (business.getString("reference").equals(request.param("reference"))) {
                JSONObject detail = new JSONObject(business.toString());
                detail.remove("reference");
                return ok(put(new JSONObject(), "status", "0", "place_detail", detail));
            }
        }
        return ok(put(new JSONObject(), "status", "1", "errors", new JSONArray().put("No such place")));
    }

    // ---- Settings ----

    /** The place's settings as getsettings answers them: what it was sent, with its plan flags. */
    private JSONObject settings(Place place) throws JSONException {
        JSONObject json = put(new JSONObject(), "status", 0, "language", "English", "plan_name", "USA",
                "remote_adding", "disabled", "customer_type", "groups", "schedule_type", "reservations",
                "label_assignment", "Assignments", "auto_add_preference", "both", "duration_rules_enabled", false,
                "integration_settings", put(new JSONObject(), "google", put(new JSONObject(), "approved", false, "active", false,
                        "auto_approval", false, "max_group_size", 20)));
        for (String key : keys(place.settings)) {
            json.put(key, place.settings.get(key));
        }
        JSONArray rules = new JSONArray();
        for (JSONObject rule : place.records("duration_rules").values()) rules.put(rule);
        put(json, "duration_rules", rules, "is_pro", place.pro, "is_platinum", place.platinum, "is_premium", place.premium,
                "prepaid_balance", String.valueOf(owner(place).prepaidBalance));
        return json;
    }

    private Reply updateSettings(Received request, Place place) throws JSONException {
        for (String[] pair : request.pairs) {
            String key = pair[0].replace("`", "");
            if (key.equals("place_id") || key.equals("secret_key") || key.startsWith("is_")) continue;
            Object stored = parsed(pair[1]);
            if (key.equals("integration_settings") && ((JSONObject) stored).has("google")) {
                // Sent under the names the settings screen writes, read back under the stored ones.
                JSONObject google = ((JSONObject) stored).getJSONObject("google");
                JSONObject held = place.settings.has(key) ? place.settings.getJSONObject(key).optJSONObject("google") : null;
                put(google, "approved", held != null && held.optBoolean("approved"),
                        "enabled_google_policy_text", google.opt("google_privacy_enabled"),
                        "enabled_google_maxsize_text", google.opt("google_maxsize_enabled"),
                        "google_policy_text_message", google.opt("google_privacy_text"));
            }
            place.settings.put(key, stored);
        }
        return ok(put(new JSONObject(), "status", 0, "is_premium", place.premium));
    }

    /** Adds, edits or removes a duration rule (ruleData as the rule screen sends it), or makes one the default. */
    private Reply durationRule(Received request, Place place) throws JSONException {
        Map<String, JSONObject> rules = place.records("duration_rules");
        String id = request.param("ruleId") != null ? request.param("ruleId") : request.param("duration_rule_id");
        if ("removeDurationRule".equals(request.param("ajaxRuleAction"))) {
            rules.remove(id);
        } else if (request.param("ruleData") != null) {
            JSONObject sent = new JSONObject(request.param("ruleData"));
            id = sent.optString("ruleId");
            if (!rules.containsKey(id)) id = String.valueOf(nextId++);
            JSONArray groups = sent.optJSONArray("ruleGroups") == null ? new JSONArray() : sent.getJSONArray("ruleGroups");
            for (int i = 0; i < groups.length(); i++) groups.getJSONObject(i).put("id", nextId++);
            JSONObject rule = rules.containsKey(id) ? rules.get(id) : put(new JSONObject(), "id", Long.valueOf(id), "is_default", rules.isEmpty());
            rules.put(id, put(rule, "name", sent.optString("name"), "groups", groups));
        }
        if (request.param("setAsDefaultRule") != null && rules.containsKey(id)) {
            for (Map.Entry<String, JSONObject> rule : rules.entrySet()) rule.getValue().put("is_default", rule.getKey().equals(id));
        }
        return ok(put(new JSONObject(), "status", 0, "duration_rule_id", id));
    }

    // ---- Parties ----

    private static final String[] PARTY_NUMBERS = {"size", "color_status", "estimated_wait", "adult", "old", "child", "adult_males",
            "old_males", "child_males", "adult_females", "old_females", "child_females", "unknown_persons"};
    private static final String[] PARTY_TEXTS = {"name", "notes", "table", "status", "size_allocation_stack"};
    private static final String[] PARTY_DATES = {"added_date", "seated_date", "removed_date", "estimated_arrival_time"};

    private Reply parties(Received request, Place place, boolean waitingOnly) throws JSONException {
        List<JSONObject> found = new ArrayList<>();
        double since = number(request.param("date"));
        for (JSONObject party : place.records("parties").values()) {
            if (waitingOnly ? party.optString("status").equals("waiting") : party.optDouble("modified_date", 0) >= since) found.add(party);
        }
        found.sort((a, b) -> Double.compare(a.optDouble("modified_date"), b.optDouble("modified_date")));
        if (!"asc".equals(request.param("order"))) Collections.reverse(found);
        JSONObject page = page(found, "parties", request, 100);
        int month = 0;
        java.util.Calendar calendar = java.util.Calendar.getInstance();
        calendar.set(java.util.Calendar.DAY_OF_MONTH, 1);
        for (JSONObject party : place.records("parties").values()) {
            if (party.optDouble("added_date", 0) * 1000 >= calendar.getTimeInMillis() - 86400000L) month++;
        }
        return ok(put(page, "status", 0, "sync_date", now(), "bundled_notifications", 0,
                "prepaid_balance", owner(place).prepaidBalance, "total_parties_of_current_month", String.valueOf(month)));
    }

    /** One page of items: limit from the request (else the default), cursor = the offset of the next page, "" at the end. */
    private static JSONObject page(List<JSONObject> items, String key, Received request, int defaultLimit) throws JSONException {
        int limit = (int) Math.max(1, number(request.param("limit")) > 0 ? number(request.param("limit")) : defaultLimit);
        int offset = (int) number(request.param("cursor"));
        int end = Math.min(items.size(), offset + limit);
        JSONArray array = new JSONArray();
        for (int i = Math.min(offset, end); i < end; i++) array.put(items.get(i));
        return put(new JSONObject(), key, array, "cursor", end < items.size() ? String.valueOf(end) : "");
    }

    private Reply editParty(Received request, Place place) throws JSONException {
        Map<String, JSONObject> parties = place.records("parties");
        JSONObject party = parties.get(request.param("party_id"));
        if (party == null) {
            party = put(new JSONObject(), "id", nextId++, "status", "waiting", "added_date", now(), "color_status", 0,
                    "estimated_wait", 0, "size", 1, "notification_history_v2", new JSONArray());
            if (request.param("new_added_date") != null && number(request.param("new_added_date")) > 0) {
                party.put("added_date", seconds(request.param("new_added_date")));
            }
            parties.put(party.getString("id"), party);
        }
        for (String key : PARTY_NUMBERS) {
            if (request.param(key) != null && !request.param(key).isEmpty()) party.put(key, (int) number(request.param(key)));
        }
        for (String key : PARTY_TEXTS) {
            if (request.param(key) != null) party.put(key, request.param(key));
        }
        for (String key : PARTY_DATES) {
            if (request.param(key) != null) party.put(key, number(request.param(key)) > 0 ? seconds(request.param(key)) : JSONObject.NULL);
        }
        if (party.optString("status").equals("seated") && party.isNull("seated_date")) party.put("seated_date", now());
        if (request.param("notificationread") != null) party.put("notificationread", request.param("notificationread").equals("1"));
        if (request.param("source") != null) party.put("request_source", request.param("source"));
        JSONObject customer = customer(request, place);
        party.put("customer", customer);
        if (request.param("party_request_id") != null) {
            party.put("party_request", request.param("party_request_id"));
            JSONObject partyRequest = place.records("partyrequests").get(request.param("party_request_id"));
            if (partyRequest != null) stamp(partyRequest.put("status", "accepted"));
        }
        if (request.param("resources") != null) assign(place, party, request.param("resources"));
        stamp(party);
        return ok(put(new JSONObject(), "status", 0, "party_id", party.getLong("id"), "customer_id", customer.getLong("id"),
                "party_resource_info", party.opt("party_resource_info"), "resources_allocated", party.optJSONArray("resources_allocated"),
                "party_request_id", party.opt("party_request"), "bundled_notifications", 0));
    }

    /** The party's customer: the one named by customer_id, else the one with this phone, else a new one. */
    private JSONObject customer(Received request, Place place) throws JSONException {
        Map<String, JSONObject> customers = place.records("customers");
        String phone = String.valueOf(request.param("phone") == null ? "" : request.param("phone"));
        String countryCode = "";
        java.util.regex.Matcher code = java.util.regex.Pattern.compile("^\\(\\+(\\d+)\\)|^\\+(1)").matcher(phone);
        if (code.find()) {
            countryCode = code.group(1) != null ? code.group(1) : code.group(2);
            phone = phone.substring(code.end());
        }
        JSONObject customer = customers.get(request.param("customer_id"));
        for (JSONObject held : customers.values()) {
            if (customer == null && !phone.isEmpty() && held.optString("phone_number").equals(phone)) customer = held;
        }
        if (customer == null) {
            customer = put(new JSONObject(), "id", nextId++, "name", "", "email", "", "phone_number", "", "country_code", "");
            customers.put(customer.getString("id"), customer);
        }
        if (request.param("name") != null) customer.put("name", request.param("name"));
        if (request.param("email") != null) customer.put("email", request.param("email"));
        if (request.param("phone") != null) put(customer, "phone_number", phone, "country_code", countryCode);
        return customer;
    }

    /** Puts the party on the given resources (ids, comma-separated) under one party_resource_info id. */
    private void assign(Place place, JSONObject party, String resources) throws JSONException {
        JSONArray allocated = new JSONArray();
        for (String id : resources.replaceAll("[\\[\\]\" ]", "").split(",")) {
            if (!id.isEmpty()) allocated.put(id);
        }
        if (allocated.length() == 0) {
            put(party, "resources_allocated", allocated, "party_resource_info", JSONObject.NULL);
            return;
        }
        if (party.isNull("party_resource_info")) party.put("party_resource_info", String.valueOf(nextId++));
        put(party, "resources_allocated", allocated, "taken_resource", party.optString("status").equals("seated"));
        for (int i = 0; i < allocated.length(); i++) {
            JSONObject resource = place.records("resources").get(allocated.getString(i));
            if (resource != null) stamp(resource);
        }
    }

    private Reply partyAction(String path, Received request, Place place, Account account) throws JSONException {
        JSONObject party = place.records("parties").get(request.param("party_id"));
        if (party == null) {
            return ok(put(new JSONObject(), "status", 1, "errors", new JSONArray().put("No such party")));
        }
        switch (path) {
            case "seatparty":
                put(party, "status", "seated", "seated_date", request.param("seated_date") != null ? seconds(request.param("seated_date")) : now(),
                        "taken_resource", true);
                JSONArray tables = party.optJSONArray("resources_allocated");
                for (int i = 0; tables != null && i < tables.length(); i++) applyStatus(place, tables.getString(i), request.param("place_resource_status_id"));
                break;
            case "removeparty":
                put(party, "status", "removed", "removed_date", request.param("removed_date") != null ? seconds(request.param("removed_date")) : now());
                break;
            case "returntowaitlist":
                put(party, "status", "waiting", "seated_date", null, "removed_date", null, "taken_resource", false);
                break;
            case "updatepartycolor":
                party.put("color_status", (int) number(request.param("color_status")));
                break;
            default:
                // notifycustomer and assign_and_notify_party: the message goes out and is kept.
                if (request.param("resources") != null) assign(place, party, request.param("resources"));
                JSONObject message = put(new JSONObject(), "id", nextId++, "party_id", party.getString("id"), "added_date", now(),
                        "type", "sent", "custom_message", request.param("custom_message") == null ? "" : request.param("custom_message"));
                place.records("messages").put(message.getString("id"), message);
                party.getJSONArray("notification_history_v2").put(put(new JSONObject(), "id", message.get("id"),
                        "added_date", message.get("added_date"), "type_new", request.param("custom_message") == null ? "notify" : "custom"));
                party.put("sms_notification", "sent");
                party.put("sms_notification_date", now());
                break;
        }
        stamp(party);
        return ok(put(new JSONObject(), "status", 0, "prepaid_balance", account.prepaidBalance));
    }

    private Reply addPartyRemotely(Received request, Place place) throws JSONException {
        // The place's auto-add choice (disabled, waitlist, reservations or both) puts a guest's
        // entry of that kind on the waitlist; any other waits as a request for the venue to accept.
        boolean reservation = number(request.param("estimated_arrival_time")) > 0;
        String autoAdd = settings(place).getString("auto_add_preference");
        if (!autoAdd.equals("both") && !autoAdd.equals(reservation ? "reservations" : "waitlist")) {
            JSONObject partyRequest = put(new JSONObject(), "id", nextId++, "name", request.param("name"),
                    "size", (int) number(request.param("size")), "status", "pending", "status_type", "waitlist",
                    "added_date", now(), "notes", request.param("notes"), "source", request.param("source"),
                    "customer", customer(request, place));
            if (reservation) {
                put(partyRequest, "status_type", "reservation", "estimated_arrival_time", seconds(request.param("estimated_arrival_time")));
            }
            place.records("partyrequests").put(partyRequest.getString("id"), stamp(partyRequest));
            return ok(put(new JSONObject(), "status", 0, "party_request_id", partyRequest.getLong("id")));
        }
        Reply reply = editParty(request, place);
        JSONObject answer = new JSONObject(reply.body);
        stamp(place.records("parties").get(answer.getString("party_id")).put("remotely_added", true));
        return reply;
    }

    private Reply partyRequests(Received request, Place place) throws JSONException {
        List<JSONObject> found = new ArrayList<>();
        double since = number(request.param("date"));
        for (JSONObject partyRequest : place.records("partyrequests").values()) {
            if (partyRequest.optDouble("modified_date", 0) >= since) found.add(partyRequest);
        }
        return ok(put(page(found, "partyrequests", request, 200), "status", "0", "sync_date", now(), "next_update_time", "30"));
    }

    private Reply editPartyRequest(Received request, Place place) throws JSONException {
        JSONObject partyRequest = place.records("partyrequests").get(request.param("party_request_id"));
        if (partyRequest == null) {
            return ok(put(new JSONObject(), "status", 1, "errors", new JSONArray().put("No such party request")));
        }
        stamp(partyRequest.put("status", request.param("status")));
        return ok(put(new JSONObject(), "status", 0));
    }

    private Reply messages(Received request, Place place) throws JSONException {
        JSONArray sent = new JSONArray(), receivedMessages = new JSONArray();
        for (JSONObject message : place.records("messages").values()) {
            if (message.getString("party_id").equals(request.param("party_id"))) {
                (message.getString("type").equals("sent") ? sent : receivedMessages).put(message);
            }
        }
        return ok(put(new JSONObject(), "status", 0, "SmsSent", sent, "SmsReceived", receivedMessages));
    }

    private Reply findCustomers(Received request, Place place) throws JSONException {
        String keyword = String.valueOf(request.param("keyword")).toLowerCase();
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject customer : place.records("customers").values()) {
            String text = (customer.optString("name") + " " + customer.optString("phone_number") + " " + customer.optString("email")).toLowerCase();
            if (keyword.isEmpty() || text.contains(keyword)) {
                JSONArray history = new JSONArray();
                for (JSONObject party : place.records("parties").values()) {
                    JSONObject owner = party.optJSONObject("customer");
                    if (owner != null && owner.optString("id").equals(customer.getString("id"))) {
                        Object done = party.isNull("seated_date") ? party.opt("removed_date") : party.opt("seated_date");
                        history.put(put(new JSONObject(), "status", party.optString("status"), "added_date", party.getLong("added_date"),
                                "seated_removed_date", done == null || done == JSONObject.NULL ? 0 : ((Number) done).longValue(), "size", party.optInt("size")));
                    }
                }
                found.add(put(new JSONObject(), "id", customer.getString("id"), "name", customer.optString("name"),
                        "phone", customer.optString("phone_number"), "email", customer.optString("email"),
                        "countrycode", customer.optString("country_code"), "customer_history", history));
            }
        }
        return ok(put(page(found, "customerdata", request, 20), "status", 0));
    }

    private Reply updateCustomer(Received request, Place place) throws JSONException {
        if (!place.records("customers").containsKey(request.param("customer_id"))) {
            return ok(put(new JSONObject(), "status", 1, "errors", new JSONArray().put("No such customer")));
        }
        JSONObject customer = customer(request, place);
        if (request.param("country_code") != null) customer.put("country_code", request.param("country_code"));
        for (JSONObject party : place.records("parties").values()) {
            JSONObject owner = party.optJSONObject("customer");
            if (owner != null && owner.optString("id").equals(customer.getString("id"))) stamp(party.put("customer", customer));
        }
        return ok(put(new JSONObject(), "status", 0, "customer_id", customer.getLong("id")));
    }

    private Reply contactSummary(Received request) throws JSONException {
        // Totals of the contact's visits and messages, over every place held.
        int visits = 0, sent = 0, receivedCount = 0;
        for (Place place : places.values()) {
            for (JSONObject party : place.records("parties").values()) {
                JSONObject customer = party.optJSONObject("customer");
                if (customer != null && customer.optString("id").equals(request.param("perk_contact_id"))) {
                    if (party.optString("status").equals("seated")) visits++;
                    for (JSONObject message : place.records("messages").values()) {
                        if (message.getString("party_id").equals(party.getString("id"))) {
                            if (message.getString("type").equals("sent")) sent++;
                            else receivedCount++;
                        }
                    }
                }
            }
        }
        return ok(put(new JSONObject(), "data", put(new JSONObject(), "success", "1", "msg", put(new JSONObject(),
                "total_received_message", String.valueOf(receivedCount), "total_sent_message", String.valueOf(sent),
                "total_perks", "0", "total_feedback", "0", "total_visits", String.valueOf(visits)))));
    }

    // ---- Resources, rooms, groups, layouts, statuses ----

    /** Items of a kind; with a date, only those changed since (paged when paged). */
    private Reply since(Place place, String kind, String key, Received request, String dateParam, boolean paged) throws JSONException {
        List<JSONObject> found = new ArrayList<>();
        double since = number(request.param(dateParam));
        for (JSONObject item : place.records(kind).values()) {
            if (item.optDouble("modified_date", 0) >= since) found.add(item);
        }
        if (!paged) {
            return ok(put(new JSONObject(), "status", 0, "sync_date", now(), key, new JSONArray(found)));
        }
        return ok(put(page(found, key, request, 500), "status", 0, "sync_date", now()));
    }

    private Reply list(Place place, String kind, String key) throws JSONException {
        return ok(put(new JSONObject(), "status", kind.equals("servers") ? "success" : 0, key, new JSONArray(place.records(kind).values())));
    }

    /** Adds or updates the items of a JSON list param; a new item (id empty or negative) gets an id. Answers their ids in order. */
    private Reply saveItems(Received request, Place place, String kind, String idKey, String answerKey) throws JSONException {
        String param = kind.equals("resources") ? "resources" : kind;
        JSONArray items = new JSONArray(request.param(param) == null ? "[]" : request.param(param));
        JSONArray modified = new JSONArray();
        for (int i = 0; i < items.length(); i++) {
            JSONObject item = items.getJSONObject(i);
            String id = item.has("id") ? item.getString("id") : item.optString(idKey);
            Map<String, JSONObject> held = place.records(kind);
            if (id.isEmpty() || id.startsWith("-") || id.equals("0") || id.equals("null")) {
                id = String.valueOf(nextId++);
            }
            JSONObject stored = held.containsKey(id) ? held.get(id) : put(new JSONObject(), "added_date", now());
            for (String key : keys(item)) stored.put(key, item.get(key));
            stored.remove("id");
            stored.put(idKey, id);
            if (kind.equals("resources")) {
                put(stored, "resource_status_id", item.opt("status_id"), "status_change_time", stored.opt("status_change_time") == null ? now() : stored.get("status_change_time"));
                stored.remove("status_id");
                JSONObject status = place.records("statuses").get(stored.optString("resource_status_id"));
                stored.put("place_resource_status", status == null ? JSONObject.NULL : status);
            }
            held.put(id, stamp(stored));
            modified.put(id);
        }
        return ok(put(new JSONObject(), "status", 0, answerKey, modified));
    }

    private Reply deleteItems(String json, Place place, String kind) throws JSONException {
        JSONArray items = new JSONArray(json == null ? "[]" : json);
        for (int i = 0; i < items.length(); i++) {
            place.records(kind).remove(items.getJSONObject(i).getString("id"));
        }
        return ok(put(new JSONObject(), "status", 0));
    }

    private Reply saveStatuses(Received request, Place place) throws JSONException {
        JSONArray statuses = new JSONArray(request.param("statuses") == null ? "[]" : request.param("statuses"));
        for (int i = 0; i < statuses.length(); i++) {
            JSONObject sent = statuses.getJSONObject(i);
            String id = sent.optString("id");
            Map<String, JSONObject> held = place.records("statuses");
            if (id.isEmpty() || id.startsWith("-") || !held.containsKey(id)) id = String.valueOf(nextId++);
            JSONObject status = held.containsKey(id) ? held.get(id) : put(new JSONObject(), "added_date", now());
            held.put(id, stamp(put(status, "status_id", id, "status_name", sent.opt("name"), "status_value", (int) number(sent.optString("value")),
                    "enabled", sent.optBoolean("enabled", true))));
        }
        return ok(put(new JSONObject(), "status", 0));
    }

    private Reply resourceStatus(String path, Received request, Place place) throws JSONException {
        String id = path.equals("checkoff_resource") ? request.param("resources") : request.param("resource_id");
        JSONObject resource = place.records("resources").get(id);
        if (resource == null) {
            return ok(put(new JSONObject(), "status", 1, "errors", new JSONArray().put("No such resource")));
        }
        String statusId = path.equals("checkoff_resource") ? request.param("status_id") : request.param("place_resource_status_id");
        JSONObject status = place.records("statuses").get(statusId);
        put(resource, "resource_status_id", statusId, "place_resource_status", status == null ? null : status,
                "status_change_time", request.param("status_change_time") != null ? seconds(request.param("status_change_time")) : now());
        stamp(resource);
        if (path.equals("checkoff_resource")) {
            for (JSONObject party : place.records("parties").values()) {
                if (party.optString("party_resource_info").equals(request.param("party_resource_info_id"))) {
                    JSONArray checked = party.optJSONArray("checked_off_resources") == null ? new JSONArray() : party.getJSONArray("checked_off_resources");
                    stamp(put(party, "checked_off_resources", checked.put(id), "checked_off_time", now()));
                }
            }
        }
        return ok(put(new JSONObject(), "status", 0));
    }

    private Reply moveParty(Received request, Place place) throws JSONException {
        for (JSONObject party : place.records("parties").values()) {
            JSONArray allocated = party.optJSONArray("resources_allocated");
            if (allocated == null || !party.optString("party_resource_info").equals(request.param("moving_party_resource_info_id"))) continue;
            JSONArray moved = new JSONArray();
            for (int i = 0; i < allocated.length(); i++) {
                moved.put(allocated.getString(i).equals(request.param("resource_from_id")) ? request.param("resource_to_id") : allocated.getString(i));
            }
            stamp(party.put("resources_allocated", moved));
        }
        applyStatus(place, request.param("resource_from_id"), request.param("place_resource_status_for_from_resource"));
        for (String id : String.valueOf(request.param("resource_to_id")).split(",")) applyStatus(place, id, request.param("place_resource_status_for_to_resource"));
        return ok(put(new JSONObject(), "status", 0));
    }

    /** Puts a resource in a status the place holds, as of now. */
    private static void applyStatus(Place place, String resourceId, String statusId) throws JSONException {
        JSONObject resource = place.records("resources").get(resourceId), status = place.records("statuses").get(statusId);
        if (resource != null && status != null) {
            stamp(put(resource, "resource_status_id", statusId, "place_resource_status", status, "status_change_time", now()));
        }
    }

    private Reply partyResourceInfo(Received request, Place place) throws JSONException {
        JSONArray infos = new JSONArray();
        double since = number(request.param("modified_date"));
        for (JSONObject party : place.records("parties").values()) {
            if (!party.isNull("party_resource_info") && party.optDouble("modified_date", 0) >= since) {
                long start = party.isNull("seated_date") ? party.getLong("added_date") : party.getLong("seated_date");
                // In minutes, as the app keeps and shows it.
                infos.put(put(new JSONObject(), "party_resource_info", party.getString("party_resource_info"),
                        "resource_utilization_time", String.valueOf(Math.max(0, now() - start) / 60)));
            }
        }
        return ok(put(new JSONObject(), "status", 0, "party_resource_info", infos));
    }

    private Reply saveRoom(Received request, Place place) throws JSONException {
        String id = String.valueOf(request.param("room_id"));
        Map<String, JSONObject> rooms = place.records("rooms");
        if (id.isEmpty() || id.startsWith("-") || !rooms.containsKey(id)) id = String.valueOf(nextId++);
        JSONObject ratio = new JSONObject(request.param("room_ratio") == null ? "{\"width\":1,\"height\":1}" : request.param("room_ratio"));
        rooms.put(id, stamp(put(new JSONObject(), "room_id", Long.valueOf(id), "room_name", request.param("room_name"), "room_ratio", ratio,
                "width", ratio.opt("width"), "height", ratio.opt("height"),
                "added_date", request.param("added_date") != null ? seconds(request.param("added_date")) : now())));
        JSONArray tables = new JSONArray(request.param("resource_list") == null ? "[]" : request.param("resource_list"));
        for (int i = 0; i < tables.length(); i++) {
            JSONObject shape = tables.getJSONObject(i);
            JSONObject resource = place.records("resources").get(shape.getString("resource_id"));
            if (resource != null) stamp(resource.put("shape_details", put(shape, "room_id", Long.valueOf(id))));
        }
        Map<String, JSONObject> elements = place.records("elements:" + id);
        elements.clear();
        JSONArray sent = new JSONArray(request.param("element_list") == null ? "[]" : request.param("element_list"));
        for (int i = 0; i < sent.length(); i++) {
            JSONObject element = sent.getJSONObject(i);
            element.put("room_id", Long.valueOf(id));
            if (element.has("added_date")) element.put("added_date", seconds(element.getString("added_date")));
            elements.put(String.valueOf(i), element);
        }
        return ok(put(new JSONObject(), "status", 0, "room_id", id));
    }

    // ---- Notes, servers ----

    private Reply saveNote(Received request, Place place) throws JSONException {
        String id = String.valueOf(request.param("note_id"));
        Map<String, JSONObject> notes = place.records("notes");
        if (request.param("note") == null || request.param("note").isEmpty()) {
            notes.remove(id);
            return ok(put(new JSONObject(), "status", 0, "note", put(new JSONObject(), "id", id)));
        }
        if (!notes.containsKey(id)) id = String.valueOf(nextId++);
        notes.put(id, put(new JSONObject(), "id", id, "note", request.param("note"), "place", place.id));
        return ok(put(new JSONObject(), "status", 0, "note", notes.get(id)));
    }

    private Reply saveServer(Received request, Place place) throws JSONException {
        Map<String, JSONObject> servers = place.records("servers");
        String id = request.param("server_id");
        if ("true".equals(request.param("deleted"))) {
            servers.remove(id);
            return ok(put(new JSONObject(), "status", "success", "server", put(new JSONObject(), "id", id)));
        }
        if (id == null || !servers.containsKey(id)) id = String.valueOf(nextId++);
        JSONObject server = servers.containsKey(id) ? servers.get(id) : put(new JSONObject(), "id", id, "added_date", now());
        servers.put(id, put(server, "name", request.param("name"), "color_status", request.param("color_status"),
                "active", !"false".equals(request.param("active"))));
        return ok(put(new JSONObject(), "status", "success", "server", server));
    }

    private Reply assignServer(Received request, Place place, String resourceId, String serverId) throws JSONException {
        Map<String, JSONObject> logs = place.records("server_logs");
        // A POST assigns the server: the table's ongoing log ends and the server's opens. A PUT
        // removes it: the server's ongoing log on the table ends, and none opens.
        boolean removal = request.method.equals("PUT");
        for (JSONObject log : logs.values()) {
            if (log.getString("resource_id").equals(resourceId) && log.getString("status").equals("ongoing")
                    && (!removal || log.getString("server_id").equals(serverId))) {
                stamp(put(log, "status", "ended", "end_time", now()));
            }
        }
        if (removal) return ok(put(new JSONObject(), "status", "success"));
        long id = nextId++;
        String party = request.param("party_id");
        logs.put(String.valueOf(id), stamp(put(new JSONObject(), "server_resource_log_id", id, "resource_id", resourceId,
                "server_id", serverId, "party_id", party == null || party.isEmpty() ? 0 : Long.valueOf(party),
                "added_date", now(), "end_time", 0, "status", "ongoing")));
        return ok(put(new JSONObject(), "status", "success", "server_resource_log_id", id));
    }

    // ---- Statistics: worked out from the parties held ----

    private Reply history(Received request, Place place) throws JSONException {
        long since = (long) number(request.param("last_timestamp"));
        long currentHour = now() / 3600 * 3600;
        Map<Long, List<JSONObject>> byHour = new java.util.TreeMap<>();
        for (JSONObject party : place.records("parties").values()) {
            long hour = party.getLong("added_date") / 3600 * 3600;
            if (hour > since && hour < currentHour) byHour.computeIfAbsent(hour, h -> new ArrayList<>()).add(party);
        }
        JSONArray stats = new JSONArray();
        for (Map.Entry<Long, List<JSONObject>> hour : byHour.entrySet()) {
            List<Integer> waits = new ArrayList<>();
            int[] sizeTotal = new int[10], sizeCount = new int[10];
            int quoted = 0, maxGroups = 0, maxPeople = 0;
            for (JSONObject party : hour.getValue()) {
                quoted += party.optInt("estimated_wait");
                if (!party.isNull("seated_date")) {
                    int wait = (int) ((party.getLong("seated_date") - party.getLong("added_date")) / 60);
                    waits.add(wait);
                    int size = Math.min(10, Math.max(1, party.optInt("size", 1))) - 1;
                    sizeTotal[size] += wait;
                    sizeCount[size]++;
                }
                int groups = 0, people = 0;
                long at = party.getLong("added_date");
                for (JSONObject other : hour.getValue()) {
                    long end = !other.isNull("seated_date") ? other.getLong("seated_date")
                            : other.isNull("removed_date") ? Long.MAX_VALUE : other.getLong("removed_date");
                    if (other.getLong("added_date") <= at && end > at) {
                        groups++;
                        people += other.optInt("size", 1);
                    }
                }
                maxGroups = Math.max(maxGroups, groups);
                maxPeople = Math.max(maxPeople, people);
            }
            Collections.sort(waits);
            StringBuilder bySize = new StringBuilder();
            for (int i = 0; i < 10; i++) bySize.append(i > 0 ? "," : "").append(sizeCount[i] == 0 ? 0 : sizeTotal[i] / sizeCount[i]);
            int total = 0;
            for (int wait : waits) total += wait;
            stats.put(put(new JSONObject(), "date", hour.getKey(), "wait_peak", waits.isEmpty() ? 0 : waits.get(waits.size() - 1),
                    "max_groups_waiting", maxGroups, "max_people_waiting", maxPeople,
                    "wait_median", waits.isEmpty() ? 0 : waits.get(waits.size() / 2), "quoted_average", quoted / hour.getValue().size(),
                    "wait_average", waits.isEmpty() ? 0 : total / waits.size(), "waits", bySize.toString()));
        }
        return ok(put(new JSONObject(), "status", 0, "hourly_stats", stats));
    }

    private Reply predictions(Received request, Place place) throws JSONException {
        // The predicted wait of a size is the average wait, in minutes, of its parties seated so far.
        Map<Integer, int[]> bySize = new java.util.TreeMap<>();
        for (JSONObject party : place.records("parties").values()) {
            if (!party.isNull("seated_date")) {
                int[] sum = bySize.computeIfAbsent(party.optInt("size", 1), s -> new int[2]);
                sum[0] += (int) ((party.getLong("seated_date") - party.getLong("added_date")) / 60);
                sum[1]++;
            }
        }
        JSONObject data = new JSONObject();
        for (Map.Entry<Integer, int[]> size : bySize.entrySet()) {
            if (request.param("size") == null || request.param("size").equals(String.valueOf(size.getKey()))) {
                data.put(String.valueOf(size.getKey()), put(new JSONObject(), "prediction", String.valueOf(size.getValue()[0] / size.getValue()[1])));
            }
        }
        return ok(put(new JSONObject(), "status", 0, "prediction_data", data, "next_update_time", 300));
    }

    // ---- Helpers ----

    private Account owner(Place place) {
        for (Account account : accounts.values()) {
            if (account.places.contains(place.id)) return account;
        }
        return new Account("", "");
    }

    private static void copyParams(Received request, JSONObject into, String... skip) throws JSONException {
        List<String> skipped = java.util.Arrays.asList(skip);
        for (String[] pair : request.pairs) {
            if (!skipped.contains(pair[0])) into.put(pair[0], parsed(pair[1]));
        }
    }

    /** A form value as the JSON it stands for: an object, a list, a boolean, else the text. */
    private static Object parsed(String value) throws JSONException {
        String trimmed = value.trim();
        if (trimmed.startsWith("{")) return new JSONObject(trimmed);
        if (trimmed.startsWith("[")) return new JSONArray(trimmed);
        return value.equals("true") || value.equals("false") ? (Object) Boolean.valueOf(value) : value;
    }

    static long now() {
        return System.currentTimeMillis() / 1000;
    }

    private static JSONObject stamp(JSONObject item) throws JSONException {
        return item.put("modified_date", now());
    }

    /** A number sent as text (0 for none); "null" and "" count as none. */
    static double number(String text) {
        try {
            return text == null ? 0 : Double.parseDouble(text.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** Epoch seconds from a time the app sent in seconds or in milliseconds. */
    static long seconds(String text) {
        double value = number(text);
        return (long) (value > 1e11 ? value / 1000 : value);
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
