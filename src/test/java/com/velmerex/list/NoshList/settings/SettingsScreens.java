package com.velmerex.list.NoshList.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Looper;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.velmerex.list.NoshList.MainScreenView;
import com.velmerex.list.NoshList.R;
import com.velmerex.list.NoshList.util.NoshUtils;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Consumer;

import app.waitlist.NoshListDatabaseHelper;
import network.RequestQueueHolder;
import stubs.server.StandInServer;
import support.MainScreenStart;
import support.StandIn;

/**
 * The way into the settings screens as the program goes: from SplashActivity through the sign-in
 * to the main screen, and that screen's settings button; then the screens each click starts.
 */
final class SettingsScreens {
    private static final Set<Request<?>> requestsOpen = ConcurrentHashMap.newKeySet();
    private static final AtomicInteger requestsQueued = new AtomicInteger();
    private static final List<ActivityController<?>> opened = new ArrayList<>();
    private static RequestQueue counted;

    private SettingsScreens() {
    }

    static MainScreenView signIn() {
        return signIn(place -> { });
    }

    /** A fresh stand-in (seeded with what its place holds) and app state, then the start and a real sign-in. */
    static MainScreenView signIn(Consumer<StandInServer.Place> seed) {
        try {
            for (Field field : NoshUtils.class.getDeclaredFields()) {
                if (Modifier.isStatic(field.getModifiers()) && !Modifier.isFinal(field.getModifiers())
                        && (field.getType() == SharedPreferences.class || field.getType() == SharedPreferences.Editor.class)) {
                    field.setAccessible(true);
                    field.set(null, null);
                }
            }
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        RequestQueue queue = RequestQueueHolder.getInstance(RuntimeEnvironment.getApplication()).getRequestQueue();
        requestsOpen.clear();
        if (queue != counted) {
            counted = queue;
            queue.addRequestEventListener((request, event) -> {
                if (event == RequestQueue.RequestEvent.REQUEST_QUEUED) {
                    requestsOpen.add(request);
                    requestsQueued.incrementAndGet();
                }
                if (event == RequestQueue.RequestEvent.REQUEST_FINISHED) requestsOpen.remove(request);
            });
        }
        seed.accept(MainScreenStart.freshPlace());
        return MainScreenStart.signIn();
    }

    /**
     * Lets the app's requests, the ones it sends a little later included, go out and have their
     * answers handled, until a round queues no new one.
     */
    static void settle() {
        for (int round = 0; round < 5; round++) {
            int queued = requestsQueued.get();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            StandIn.idleUntil(requestsOpen::isEmpty, 20000);
            if (requestsQueued.get() == queued) return;
        }
    }

    /**
     * Puts the place on a paid plan (test code only, as the stand-in answers unpaid) once the
     * syncs that write the plan flags have been answered, for the screen opened next.
     */
    static void pay(boolean premium, boolean pro, boolean platinum) {
        settle();
        StandIn.payForPlan(RuntimeEnvironment.getApplication(), premium, pro, platinum);
    }

    /** The settings screen the main screen's settings button opens. */
    static ActivityController<SettingsActivity> settings(MainScreenView main) {
        main.findViewById(R.id.main_screen_settings_button).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), intent.getComponent().getClassName());
        ActivityController<SettingsActivity> controller = Robolectric.buildActivity(SettingsActivity.class, intent);
        opened.add(controller);
        return controller.setup();
    }

    /**
     * Closes the screens the test opened and lets their background work end here, so that none of
     * it reaches the next test: replies still on their way are dropped, saves still running end.
     */
    static void closeAll() {
        RequestQueueHolder.getInstance(RuntimeEnvironment.getApplication()).cancelAll();
        for (int round = 0; round < 3; round++) {
            CountDownLatch done = new CountDownLatch(1);
            AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
            try {
                done.await(20, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
        for (ActivityController<?> controller : opened) {
            controller.pause().stop().destroy();
        }
        opened.clear();
        MainScreenStart.closeAll();
    }

    static SharedPreferences prefs() {
        return NoshListDatabaseHelper.getPreferences(RuntimeEnvironment.getApplication());
    }

    /** Opens the screen that from last started, with the Intent it sent. */
    static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing was started", intent);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        ActivityController<T> controller = Robolectric.buildActivity(type, intent);
        opened.add(controller);
        return controller.setup().get();
    }

    /** Answers the dialog on top with one of its buttons (AlertDialog.BUTTON_...). */
    static void answer(int button) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Clicks a row of from and opens the screen it starts. */
    static <T extends Activity> T open(Activity from, int row, Class<T> type) {
        from.findViewById(row).performClick();
        return next(from, type);
    }
}
