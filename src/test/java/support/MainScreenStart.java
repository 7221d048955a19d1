package support;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.IntentService;
import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import android.widget.EditText;

import com.velmerex.list.NoshList.MainScreenView;
import com.velmerex.list.NoshList.R;
import com.velmerex.list.NoshList.SplashActivity;
import com.velmerex.list.NoshList.util.NoshUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import stubs.server.StandInServer;

/**
 * The way a user reaches the waitlist: SplashActivity, then sign in on LoginView against the
 * stand-in, then the main screen with the syncs that the sign-in starts run to their end.
 */
public final class MainScreenStart {
    public static final String EMAIL = "owner@example.com";
    public static final String PASSWORD = "secret";

    private MainScreenStart() {
    }

    /** A fresh stand-in holding one account with one place; returns that place. */
    public static StandInServer.Place freshPlace() {
        LocalData.reset();
        pendingServices.clear();
        // Screens an earlier test left open belong to its application, not this one.
        opened.clear();
        serviceLoopers.clear();
        StandInServer server = StandIn.fresh();
        StandInServer.Account account = server.addAccount(EMAIL, PASSWORD, "Corner Cafe");
        return server.place(account.places.get(0));
    }

    /** A party as the stand-in keeps the ones the app adds (with its customer). */
    public static JSONObject party(StandInServer.Place place, String name, int size, String status, String phone)
            throws JSONException {
        JSONObject customer = new JSONObject().put("id", name.hashCode() & 0xffff).put("name", name)
                .put("email", "").put("phone_number", phone).put("country_code", phone.isEmpty() ? "" : "1");
        JSONObject party = new JSONObject().put("name", name).put("size", size).put("status", status)
                .put("added_date", System.currentTimeMillis() / 1000 - 600).put("color_status", 0)
                .put("estimated_wait", 15).put("notification_history_v2", new JSONArray()).put("customer", customer);
        if (status.equals("seated")) party.put("seated_date", System.currentTimeMillis() / 1000 - 60);
        if (status.equals("removed")) party.put("removed_date", System.currentTimeMillis() / 1000 - 60);
        return StandIn.server().add(place, "parties", party);
    }

    /** From SplashActivity through sign-in to the main screen, its first syncs run. */
    public static MainScreenView signIn() {
        Activity splash = open(Robolectric.buildActivity(SplashActivity.class));
        Activity startup = next(splash);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600));
        Activity login = next(startup);
        ((EditText) login.findViewById(R.id.emailInput)).setText(EMAIL);
        ((EditText) login.findViewById(R.id.passwordInput)).setText(PASSWORD);
        login.findViewById(R.id.signInButton).performClick();
        StandIn.idleUntil(() -> shadowOf(login).peekNextStartedActivity() != null, 20000);
        return opened((MainScreenView) next(login));
    }

    /** Starts the app again, signed in: SplashActivity, StartupView, then the main screen. */
    public static MainScreenView reopen() {
        Activity startup = next(open(Robolectric.buildActivity(SplashActivity.class)));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        return opened((MainScreenView) next(startup));
    }

    private static MainScreenView opened(MainScreenView main) {
        // The screen starts its first sync 10 s after it opens.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        runServices();
        return main;
    }

    /** The user's pull on the list: a drag down from its top, well past the refresh distance. */
    public static void pullToRefresh(MainScreenView main) {
        SwipeRefreshLayout layout = main.findViewById(R.id.party_list_swipe_refresh_layout);
        long time = SystemClock.uptimeMillis();
        layout.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 100, 50, 0));
        for (int y = 60; y <= 1250; y += 10) {
            layout.dispatchTouchEvent(MotionEvent.obtain(time, time + y, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        layout.dispatchTouchEvent(MotionEvent.obtain(time, time + 1300, MotionEvent.ACTION_UP, 100, 1250, 0));
        // The spinner then settles by an animation whose end calls the screen's refresh listener;
        // Robolectric draws no frames, so the test ends that animation as the library would.
        try {
            java.lang.reflect.Field settled = SwipeRefreshLayout.class.getDeclaredField("mRefreshListener");
            settled.setAccessible(true);
            ((Animation.AnimationListener) settled.get(layout)).onAnimationEnd(null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static final List<Intent> pendingServices = new ArrayList<>();

    /** The services the app has asked to start and that have not run yet, by class name. */
    public static List<String> startedServices() {
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        for (Intent intent = app.getNextStartedService(); intent != null; intent = app.getNextStartedService()) {
            pendingServices.add(intent);
        }
        List<String> names = new ArrayList<>();
        for (Intent intent : pendingServices) names.add(intent.getComponent().getClassName());
        return names;
    }

    /**
     * Lets the app run until condition holds, its looper's clock moving on with the real one (the
     * screen throttles its reloads by the real clock); fails after 20 s.
     */
    public static void waitFor(java.util.function.BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("Timed out waiting for the app and the stand-in");
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            sleep(20);
        }
    }

    private static final List<ActivityController<?>> opened = new ArrayList<>();

    private static Activity open(ActivityController<? extends Activity> controller) {
        opened.add(controller);
        return controller.setup().get();
    }

    /**
     * Closes the screens the test opened, so that no work of theirs reaches the next test: call it
     * after each test.
     */
    public static void closeAll() {
        shadowOf(Looper.getMainLooper()).idle();
        for (ActivityController<?> controller : opened) {
            controller.pause().stop().destroy();
        }
        opened.clear();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Starts the Activity that from started last, as the system would. */
    @SuppressWarnings("unchecked")
    public static Activity next(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        try {
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            return open(Robolectric.buildActivity(type, intent));
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Runs the services the app started, and those they start, as the system would; then the
     * screens the test opened reload (reloadAfterSync).
     */
    @SuppressWarnings("unchecked")
    public static void runServices() {
        for (int round = 0; round < 20; round++) {
            // A sync asks for the next one up to 5 s after its reply.
            for (int wait = 0; wait < 12 && startedServices().isEmpty(); wait++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
                awaitBackgroundWork();
            }
            if (startedServices().isEmpty()) break;
            Intent intent = pendingServices.remove(0);
            try {
                Class<? extends Service> type = (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
                Service service = Robolectric.buildService(type, intent).create().startCommand(0, round + 1).get();
                if (service instanceof IntentService) {
                    Field looper = IntentService.class.getDeclaredField("mServiceLooper");
                    looper.setAccessible(true);
                    serviceLoopers.add((Looper) looper.get(service));
                }
            } catch (ReflectiveOperationException e) {
                throw new AssertionError(e);
            }
        }
        for (ActivityController<?> controller : opened) {
            if (controller.get() instanceof MainScreenView) reloadAfterSync((MainScreenView) controller.get());
        }
    }

    private static final List<Looper> serviceLoopers = new ArrayList<>();

    /**
     * Lets the app's work off the main thread end, as the time of the test's clock would: the
     * services' own threads, the replies of the requests on their way (handled on the main looper),
     * and the background threads they hand work on to; until a round of all leaves no request open.
     * The short sleep lets a thread the app starts by itself send its request.
     */
    private static void awaitBackgroundWork() {
        sleep(5);
        for (int clean = 0; clean < 2; ) {
            for (Looper looper : serviceLoopers) {
                CountDownLatch done = new CountDownLatch(1);
                if (!new Handler(looper).post(done::countDown)) continue;   // the service has ended
                try {
                    if (!done.await(20, TimeUnit.SECONDS)) throw new AssertionError("A service did not end its work");
                } catch (InterruptedException e) {
                    throw new AssertionError(e);
                }
            }
            boolean open = StandIn.requestsOpen();
            StandIn.settle();
            clean = open ? 0 : clean + 1;
        }
    }

    /**
     * The screen's reload on the signal a sync gives when it ends. The screen reloads at most once
     * per 4 s of real time (a signal inside them is dropped once a reload is pending), while the
     * test's clock runs ahead of the real one; so this moves the screen's last reload back by those
     * 4 s, as the time the test's clock ran would, and gives the signal.
     */
    public static void reloadAfterSync(MainScreenView main) {
        try {
            java.lang.reflect.Field last = MainScreenView.class.getDeclaredField("lastRefreshTime");
            last.setAccessible(true);
            last.setLong(main, last.getLong(main) - 4100);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        NoshUtils.sendDataReceivedBroadcast(RuntimeEnvironment.getApplication());
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }
}
