package support;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Looper;

import com.android.volley.Request;
import com.android.volley.RequestQueue;

import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;

import java.util.List;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import network.RequestQueueHolder;
import stubs.server.StandInServer;
import tasks.BackgroundExecutor;

/**
 * Test support for the backend's stand-in (stubs/server): starts it once per JVM, gives each test
 * a fresh one, and waits for the app's replies, which Volley delivers on the main looper.
 */
public final class StandIn {
    private StandIn() {
    }

    /**
     * The running stand-in, emptied of all it held: call it at the start of each test. Work that
     * an earlier test left running ends first (see endEarlierWork), so none of it reaches this one.
     */
    public static StandInServer fresh() {
        endEarlierWork();
        StandInServer server = StandInServer.get();
        server.reset();
        return server;
    }

    /**
     * Drops the replies of requests an earlier test left on their way (Volley delivers no reply of
     * a cancelled request), lets those already sent reach the stand-in before it is emptied, and
     * lets the app's background threads finish what they were given, so that no late sync writes
     * into the next test's data.
     */
    public static void endEarlierWork() {
        RequestQueueHolder.getInstance(RuntimeEnvironment.getApplication()).cancelAll();
        long end = System.currentTimeMillis() + 5000;
        while (currentRequests().stream().anyMatch(request -> !request.hasHadResponseDelivered() && !ended.contains(request))) {
            if (System.currentTimeMillis() > end) {
                // Given up on (its reply would not be delivered anyway), so that no later test waits for it.
                for (Request<?> request : currentRequests()) {
                    if (!request.hasHadResponseDelivered() && ended.add(request)) System.err.println("An earlier test's request did not end: " + request);
                }
            }
            sleep(2);
        }
        awaitBackgroundThreads();
    }

    /** Waits until the app's background threads (its executor, AsyncTask's) have done the work handed to them so far. */
    public static void awaitBackgroundThreads() {
        for (Executor executor : new Executor[]{BackgroundExecutor.getExecutor(), AsyncTask.SERIAL_EXECUTOR}) {
            CountDownLatch done = new CountDownLatch(1);
            executor.execute(done::countDown);
            try {
                if (!done.await(20, TimeUnit.SECONDS)) throw new AssertionError("The app's background work did not end");
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    private static final Set<Request<?>> ended = java.util.Collections.newSetFromMap(new java.util.WeakHashMap<>());

    /** The requests the app's Volley queue holds that are not finished yet. */
    @SuppressWarnings("unchecked")
    private static List<Request<?>> currentRequests() {
        RequestQueue queue = RequestQueueHolder.getInstance(RuntimeEnvironment.getApplication()).getRequestQueue();
        try {
            Field field = RequestQueue.class.getDeclaredField("mCurrentRequests");
            field.setAccessible(true);
            Set<Request<?>> current = (Set<Request<?>>) field.get(queue);
            synchronized (current) {
                return new ArrayList<>(current);
            }
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Idles the main looper until every request the app has sent has had its reply handled (on the
     * main looper, then on the app's background threads), the requests that the replies lead to
     * included.
     */
    public static void settle() {
        do {
            idleUntil(() -> !requestsOpen(), 20000);
            awaitBackgroundThreads();
            shadowOf(Looper.getMainLooper()).idle();
        } while (requestsOpen());
    }

    /** Whether a request the app sent still waits for its reply to be handled. */
    public static boolean requestsOpen() {
        return !currentRequests().stream().allMatch(Request::isCanceled);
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
            sleep(2);
        }
    }

    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Puts the place the app holds on a paid plan: on the stand-in, which answers unpaid unless a
     * test pays (so later syncs keep the plan), and in the app's own preferences (the ones login,
     * signup and getsettings write), for a test that goes behind a plan gate after its sync. The
     * replies already on their way are let in first, as they were answered unpaid.
     */
    public static void payForPlan(Context context, boolean premium, boolean pro, boolean platinum) {
        settle();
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
