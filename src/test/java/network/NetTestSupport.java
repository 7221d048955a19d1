package network;

import android.content.Context;
import android.database.Cursor;

import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.net.HttpURLConnection;
import java.net.URL;

import app.waitlist.NoshListDatabaseHelper;
import stubs.server.StandInServer;
import support.StandIn;

/** Helpers for the network tests: the app's database rows, the stand-in's session and availability. */
public final class NetTestSupport {
    private NetTestSupport() {
    }

    /** The stand-in ends the app's session, as when it expires there. */
    static void endSessionOnServer(Context context) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL("https://www.service.example/api/logout").openConnection();
        connection.setRequestMethod("POST");
        connection.setRequestProperty("Cookie", "RHSID00=" + NoshListDatabaseHelper.getPreferences(context).getString("", ""));
        connection.getResponseCode();
        connection.disconnect();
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
