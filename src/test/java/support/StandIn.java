package support;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;

import java.util.List;
import java.util.function.BooleanSupplier;

import stubs.server.StandInServer;

/**
 * Test support for the backend's stand-in (stubs/server): starts it once per JVM, gives each test
 * a fresh one, and waits for the app's replies, which Volley delivers on the main looper.
 */
public final class StandIn {
    private StandIn() {
    }

    /** The running stand-in, emptied of all it held: call it at the start of each test. */
    public static StandInServer fresh() {
        StandInServer server = StandInServer.get();
        server.reset();
        return server;
    }

    public static StandInServer server() {
        return StandInServer.get();
    }

    public static List<StandInServer.Received> received(String path) {
        return StandInServer.get().received(path);
    }

    /** Idles the main looper until condition holds; fails after timeoutMillis. */
    public static void idleUntil(BooleanSupplier condition, long timeoutMillis) {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("Timed out waiting for the app and the stand-in");
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /**
     * Puts the place the app holds on a paid plan: on the stand-in, which answers unpaid unless a
     * test pays (so later syncs keep the plan), and in the app's own preferences (the ones login,
     * signup and getsettings write), for a test that goes behind a plan gate after its sync.
     */
    public static void payForPlan(Context context, boolean premium, boolean pro, boolean platinum) {
        SharedPreferences prefs = context.getSharedPreferences("NoshList", Context.MODE_PRIVATE);
        StandInServer server = StandInServer.get();
        synchronized (server) {
            StandInServer.Place place = server.place(prefs.getLong("placeId", 0));
            if (place != null) {
                place.premium = premium;
                place.pro = pro;
                place.platinum = platinum;
            }
        }
        prefs.edit().putBoolean("isPremium", premium).putBoolean("is_pro", pro).putBoolean("is_platinum", platinum).commit();
    }

    /** Idles the main looper until the stand-in has received a request on path; returns the last one. */
    public static StandInServer.Received awaitRequest(String path, long timeoutMillis) {
        idleUntil(() -> !received(path).isEmpty(), timeoutMillis);
        List<StandInServer.Received> requests = received(path);
        return requests.get(requests.size() - 1);
    }
}
