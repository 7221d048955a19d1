package network;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;

import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.velmerex.list.NoshList.util.CommonListApp;
import com.velmerex.list.NoshList.util.NoshUtils;

import org.robolectric.Robolectric;

import java.lang.reflect.Field;
import java.net.CookieHandler;
import java.net.HttpURLConnection;
import java.net.URL;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import app.waitlist.NoshListDatabaseHelper;
import stubs.server.StandInServer;
import support.LocalData;
import support.StandIn;

/** Helpers for the network tests: app state between tests, the started services, the stand-in's availability. */
public final class NetTestSupport {
    private NetTestSupport() {
    }

    /** The app keeps its database, preferences, cookies and sync flags in statics; a test starts without the last test's. */
    public static void resetAppState() throws Exception {
        LocalData.reset();
        for (Field field : NoshUtils.class.getDeclaredFields()) {
            if (Modifier.isStatic(field.getModifiers()) && !Modifier.isFinal(field.getModifiers())
                    && (field.getType() == SharedPreferences.class || field.getType() == SharedPreferences.Editor.class)) {
                field.setAccessible(true);
                field.set(null, null);
            }
        }
        CookieHandler.setDefault(null);
        CommonListApp.setSilentMode(false);
        CommonListApp.isQueueRunning = false;
    }

    /** Signs in at the stand-in and keeps the session and place as the app's login does. */
    public static void signIn(Context context, String email, String password, long placeId) {
        AtomicReference<String> cookie = new AtomicReference<>();
        AtomicReference<String> reply = new AtomicReference<>();
        RequestQueueHolder.getInstance(context).add(new StringRequest(Request.Method.POST, "https://www.service.example/api/login",
                reply::set, error -> reply.set("error")) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("email", email);
                params.put("password", password);
                return params;
            }

            @Override
            protected com.android.volley.Response<String> parseNetworkResponse(com.android.volley.NetworkResponse response) {
                cookie.set(response.headers.get("Set-Cookie").split(";")[0].replace("RHSID00=", ""));
                return super.parseNetworkResponse(response);
            }
        });
        StandIn.idleUntil(() -> reply.get() != null, 20000);
        NoshListDatabaseHelper.getPreferences(context).edit().putString("", cookie.get()).putLong("placeId", placeId)
                .putBoolean("hasCompletedLogin", true).putBoolean("isAuthenticate", true).commit();
    }

    /** The stand-in ends the app's session, as when it expires there. */
    static void endSessionOnServer(Context context) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL("https://www.service.example/api/logout").openConnection();
        connection.setRequestMethod("POST");
        connection.setRequestProperty("Cookie", "RHSID00=" + NoshListDatabaseHelper.getPreferences(context).getString("", ""));
        connection.getResponseCode();
        connection.disconnect();
    }

    /** Runs the services the app has started, and those they start in turn, as Android would. */
    @SuppressWarnings("unchecked")
    public static void runStartedServices(Application app) throws Exception {
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            Class<?> type = Class.forName(intent.getComponent().getClassName());
            if (IntentService.class.isAssignableFrom(type)) {
                Robolectric.buildIntentService((Class<? extends IntentService>) type, intent).create().handleIntent();
            }
        }
    }

    /** Rows of a table of the app's database matching where (with args). */
    public static int count(Context context, String table, String where, String... args) {
        try (Cursor cursor = NoshListDatabaseHelper.getDatabase(context).query(table, null, where, args, null, null, null)) {
            return cursor.getCount();
        }
    }

    private static HttpServer httpServer() {
        for (Object value : System.getProperties().values()) {
            if (value instanceof HttpServer) return (HttpServer) value;
        }
        throw new IllegalStateException("The stand-in is not running");
    }

    private static void serve(HttpHandler handler) {
        HttpServer server = httpServer();
        server.removeContext("/");
        server.createContext("/", handler);
    }

    /** The stand-in drops every connection without an answer, as a server that is down. */
    static void serverDown() {
        StandIn.server();
        serve(exchange -> exchange.close());
    }

    /** Every request gets an empty JSON reply with this HTTP status. */
    static void serverFails(int status) {
        StandIn.server();
        serve(exchange -> {
            byte[] body = "{}".getBytes();
            exchange.sendResponseHeaders(status, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
    }

    /** The stand-in answers again. */
    static void serverUp() {
        StandInServer server = StandIn.server();
        serve(server);
    }
}
