/*
 * Drives sign-in from the onboarding screen. Each test gets a fresh StandInServer and reset local
 * data, reaches the LoginView through OnboardingTest.startToOnboarding, and types and clicks
 * through signIn. Results are read from the requests the server received, the latest dialog, the
 * stored preferences and the next activity started. Waits go through StandIn.awaitRequest and
 * idleUntil because the login answer arrives asynchronously while the main looper must keep
 * running.
 */
package com.velmerex.list.NoshList;

import static com.velmerex.list.NoshList.OnboardingTest.follow;
import static com.velmerex.list.NoshList.OnboardingTest.latestMessage;
import static com.velmerex.list.NoshList.OnboardingTest.prefs;
import static com.velmerex.list.NoshList.OnboardingTest.startToOnboarding;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import app.resources.ResourceIds;
import stubs.server.StandInServer;
import support.LocalData;
import support.StandIn;

import java.time.Duration;

/** Signing in from the onboarding screen against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    private StandInServer server;

    /**
     * Runs before every test, so accounts added and preferences stored by one test are not seen by
     * the next.
     */
    @Before
    public void setUp() {
        server = StandIn.fresh();
        LocalData.reset();
    }

    /**
     * Both fields are set before the click, because the click is what runs the local checks and,
     * when they pass, sends api/login.
     */
    private static void signIn(LoginView login, String email, String password) {
        ((EditText) login.findViewById(ResourceIds.emailInput)).setText(email);
        ((EditText) login.findViewById(ResourceIds.passwordInput)).setText(password);
        login.findViewById(ResourceIds.signInButton).performClick();
    }

    /**
     * Robolectric keeps started intents in a queue; each call removes and returns the oldest one,
     * or null when none is left.
     */
    private static Intent nextScreen() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void signsInAndOpensTheMainScreen() {
        long placeId = server.addAccount("owner@example.com", "secret", "Corner Cafe").places.get(0);
        LoginView login = startToOnboarding();

        signIn(login, "owner@example.com", "secret");

        // Waits for the server to receive the login, then checks the email it was sent.
        StandInServer.Received request = StandIn.awaitRequest("api/login", 20000);
        assertEquals("owner@example.com", request.param("email"));
        // Success ends the login screen, so the stored values below are read only after it has
        // finished.
        StandIn.idleUntil(() -> login.isFinishing(), 20000);
        assertTrue(prefs().getBoolean("hasCompletedLogin", false));
        assertEquals(placeId, prefs().getLong("placeId", 0));
        assertEquals("Corner Cafe", prefs().getString("placeName", ""));
        assertEquals("owner@example.com", prefs().getString("email", ""));
        assertFalse(prefs().getString("", "").isEmpty());
        // The password is kept only as a hash, for the kiosk's password check.
        String kept = prefs().getString("password", "");
        assertFalse(kept.isEmpty() || kept.contains("secret"));
        // The main screen takes the stored login and stays.
        assertFalse(follow(MainScreenView.class).isFinishing());
    }

    @Test
    public void aWrongPasswordShowsTheSignInError() {
        server.addAccount("owner@example.com", "secret", "Corner Cafe");
        LoginView login = startToOnboarding();

        signIn(login, "owner@example.com", "wrong");

        // Waiting for the request shows that the error comes from the server's answer, not from
        // the local field checks.
        StandIn.awaitRequest("api/login", 20000);
        // The progress dialog of the login gives way to the message.
        StandIn.idleUntil(() -> !(ShadowDialog.getLatestDialog() instanceof ProgressDialog), 20000);
        assertEquals("Can't sign in. The email or password you entered is invalid.", latestMessage());
        // A refused login stores nothing and leaves the login screen open.
        assertFalse(prefs().getBoolean("hasCompletedLogin", false));
        assertFalse(login.isFinishing());
    }

    @Test
    public void emptyFieldsAreCheckedBeforeSending() {
        LoginView login = startToOnboarding();

        // The empty password is reported while the email is still valid; then an incomplete email
        // with a password gets the email message instead.
        signIn(login, "owner@example.com", "");
        assertEquals("Please enter your password.", latestMessage());
        signIn(login, "owner@", "secret");
        assertEquals("Please enter a valid email address.", latestMessage());
        // Neither attempt reached the server.
        assertTrue(StandIn.received("api/login").isEmpty());
    }

    @Test
    public void anAccountWithSeveralPlacesChoosesOne() {
        StandInServer.Account account = server.addAccount("chain@example.com", "secret", "North Cafe", "South Cafe");
        LoginView login = startToOnboarding();

        signIn(login, "chain@example.com", "secret");

        // The place chooser is a plain dialog over the login's progress dialog.
        StandIn.idleUntil(() -> !(ShadowDialog.getLatestDialog() instanceof AlertDialog), 20000);
        // ProgressDialog extends AlertDialog, so once the latest dialog is no longer any kind of
        // AlertDialog it is the plain chooser dialog.
        Dialog chooser = ShadowDialog.getLatestDialog();
        ListView places = findList(chooser);
        // One frame lays the list out.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(2, places.getAdapter().getCount());
        assertEquals("North Cafe", ((TextView) places.getChildAt(0).findViewById(ResourceIds.placeName)).getText().toString());
        // The address shows as the row's hint rather than its text.
        assertEquals("1 Main Street", ((TextView) places.getChildAt(0).findViewById(ResourceIds.placeAddress)).getHint().toString());
        // No place is stored until one is chosen; 0 is the default read back.
        assertEquals(0, prefs().getLong("placeId", 0));

        // Choosing the second row stores that place and its details and starts the main screen.
        shadowOf(places).performItemClick(1);

        assertEquals(account.places.get(1).longValue(), prefs().getLong("placeId", 0));
        assertEquals("South Cafe", prefs().getString("placeName", ""));
        assertEquals("1 Main Street, Springfield, IL 62701", prefs().getString("placeAddress", ""));
        // Both premium flags read back false even with true as the default, so choosing a place
        // writes them as false.
        assertFalse(prefs().getBoolean("isPremium", true));
        assertFalse(prefs().getBoolean("is_pro", true));
        assertEquals(MainScreenView.class.getName(), nextScreen().getComponent().getClassName());
    }

    @Test
    public void offlineTheFormWaitsForTheNetworkUntilTheScreenCloses() throws Exception {
        // Clearing the active network info makes the device look offline before any screen starts.
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        OnboardingTest.launch();
        // The onboarding screen still sends its plans request; idling 1500 ms then lets it start
        // the login screen, whose intent nextScreen returns.
        StandIn.awaitRequest("api/v2/get_international_plans", 20000);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        ActivityController<LoginView> screen = Robolectric.buildActivity(LoginView.class, nextScreen()).setup();
        // Offline, the sign-in button is disabled.
        assertFalse(screen.get().findViewById(ResourceIds.signInButton).isEnabled());

        // A second later the reachability check starts polling on its own thread.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        // get() throws if no thread has this name, so the test fails when polling never started.
        Thread polling = Thread.getAllStackTraces().keySet().stream()
                .filter(t -> t.getName().equals("MyHandlerThread")).findFirst().get();
        // Destroying the screen must stop the polling thread: join waits up to 5000 ms, and the
        // thread must have ended by then.
        screen.destroy();
        polling.join(5000);
        assertFalse(polling.isAlive());
    }

    /** The chooser's content is the list itself. */
    private static ListView findList(Dialog dialog) {
        // The dialog's content frame; its first child is taken as the list.
        ViewGroup content = dialog.getWindow().getDecorView().findViewById(android.R.id.content);
        return (ListView) content.getChildAt(0);
    }
}
