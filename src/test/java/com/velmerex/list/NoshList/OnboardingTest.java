/*
 * Drives the app in Robolectric from the launcher Intent through the first screens, and checks
 * each screen change by the Intent it starts and by the requests the StandInServer receives. Each
 * test starts from setUp's fresh server and reset local data, then chains the static helpers.
 * launch opens SplashActivity and follows it to StartupView. startToOnboarding waits for the plans
 * request and the language file, then advances the looper 1500 ms to reach LoginView. follow
 * builds whichever activity was started last. prefs and latestMessage read the stored preferences
 * and the newest alert; ReservationsTest also uses latestMessage.
 */
package com.velmerex.list.NoshList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import app.resources.ResourceIds;
import app.waitlist.NoshListDatabaseHelper;
import stubs.server.StandInServer;
import support.LocalData;
import support.StandIn;

/** From the launcher to onboarding: the start, sign in / sign up switch, finding a business and signing up. */
@RunWith(RobolectricTestRunner.class)
public class OnboardingTest {
    /**
     * Replaced in setUp; tests register businesses on it and read back the accounts it created.
     */
    private StandInServer server;

    @Before
    public void setUp() {
        // A fresh server and reset local data for every test, so preferences such as
        // hasCompletedLogin left by an earlier test don't decide where this one starts.
        server = StandIn.fresh();
        LocalData.reset();
    }

    /** Starts the activity that was started last, as the system would, and checks its class. */
    static <T extends Activity> T follow(Class<T> screen) {
        // getNextStartedActivity removes the Intent from the shadow's queue, so a second follow
        // for the same start fails the null check.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull("no screen was started", intent);
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        // The activity is built from the very Intent that was sent, so its extras reach the new
        // screen; setup runs it through create, start and resume.
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** The launcher starts SplashActivity; it opens StartupView, which opens the onboarding screen after 1500 ms. */
    static LoginView startToOnboarding() {
        StartupView startup = launch();
        // The startup's plans request must reach the server within 20000 ms before anything else
        // is checked.
        StandIn.awaitRequest("api/v2/get_international_plans", 20000);
        // The device's language file (English here) arrives before the onboarding screen opens.
        StandIn.idleUntil(() -> !prefs().getString("frontlanguagejsontemp", "").isEmpty(), 20000);
        // Advancing the main looper by 1500 ms fires the delayed start of the onboarding screen;
        // isFinishing then confirms StartupView closed itself.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertTrue(startup.isFinishing());
        return follow(LoginView.class);
    }

    static SharedPreferences prefs() {
        // Goes through NoshListDatabaseHelper, so the tests read the same store the screens write.
        return NoshListDatabaseHelper.getPreferences(RuntimeEnvironment.getApplication());
    }

    static String latestMessage() {
        // The cast assumes the newest dialog is an AlertDialog; a plain Dialog would throw
        // ClassCastException rather than fail the assertion.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertNotNull("no message shown", dialog);
        return shadowOf(dialog).getMessage().toString();
    }

    @Test
    public void newUserReachesTheOnboardingScreen() {
        LoginView login = startToOnboarding();

        assertEquals(View.VISIBLE, login.findViewById(ResourceIds.emailInput).getVisibility());
        assertEquals(View.VISIBLE, login.findViewById(ResourceIds.authModeContainer).getVisibility());
        // The start stored the plans and the bundled language file, and the device's language file.
        StandIn.idleUntil(() -> !prefs().getString("international_data", "").isEmpty(), 20000);
        // international_data is filled after the screen opens, hence the wait above before reading
        // it.
        assertTrue(prefs().getString("international_data", "").contains("USA"));
        assertTrue(prefs().getString("frontlanguagejson", "").contains("action_sign_in"));
        // Exactly one fetch of the English file; a repeated request during startup would make the
        // count 2.
        assertEquals(1, StandIn.received("international_app_language/settings-localizable.en.json").size());
        assertEquals("Sign in", ((TextView) login.findViewById(ResourceIds.signInButton)).getText().toString());
    }

    /** Launches SplashActivity with the launcher's Intent and returns the StartupView it opens. */
    static StartupView launch() {
        // An explicit class name plus the MAIN action and LAUNCHER category reproduces the Intent
        // the home screen sends.
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(RuntimeEnvironment.getApplication(), SplashActivity.class.getName());
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launcher).setup().get();
        // SplashActivity must already have finished during setup, having handed on to StartupView.
        assertTrue(splash.isFinishing());
        return follow(StartupView.class);
    }

    @Test
    public void aSignedInUserStartsOnTheMainScreen() {
        // commit writes synchronously, so both values are stored before the launch reads them.
        prefs().edit().putBoolean("hasCompletedLogin", true).putLong("placeId", 1001).commit();
        StartupView startup = launch();
        // Only 500 ms is advanced, less than the 1500 ms onboarding delay, so the main screen has
        // to be started within that time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertTrue(startup.isFinishing());
        // Reads the Intent directly instead of calling follow, so the main screen is never built
        // in this test.
        assertEquals(MainScreenView.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());

        // A login that has no place yet goes on to linking its business.
        prefs().edit().remove("placeId").commit();
        // Same launch, with hasCompletedLogin still true but placeId removed.
        startup = launch();
        assertTrue(startup.isFinishing());
        follow(LinkBusinessActivity.class);
    }

    @Test
    public void switchesBetweenSignInAndSignUp() {
        LoginView login = startToOnboarding();

        // The sign-up radio leaves LoginView altogether; signing up continues on
        // LinkBusinessActivity.
        login.findViewById(ResourceIds.signUpRadio).performClick();
        assertTrue(login.isFinishing());
        LinkBusinessActivity link = follow(LinkBusinessActivity.class);
        // This sign-in row is the way back, which the next tap uses.
        assertEquals(View.VISIBLE, link.findViewById(ResourceIds.signInToggleRow).getVisibility());

        link.findViewById(ResourceIds.signInButton).performClick();
        assertTrue(link.isFinishing());
        follow(LoginView.class);
    }

    @Test
    public void findsABusinessAndSignsUp() throws Exception {
        // Registers a business under a name and postal code, so the search has a match.
        server.business("Blue Door Bistro", "62704");
        LoginView login = startToOnboarding();
        login.findViewById(ResourceIds.signUpRadio).performClick();
        LinkBusinessActivity link = follow(LinkBusinessActivity.class);

        ((EditText) link.findViewById(ResourceIds.businessNameInput)).setText("Blue Door");
        ((EditText) link.findViewById(ResourceIds.postalCodeInput)).setText("62704");
        link.findViewById(ResourceIds.searchButton).performClick();
        ListView results = link.findViewById(ResourceIds.placesList);
        // The results list becomes visible only once the search reply has been handled, so this
        // wait covers the network round trip.
        StandIn.idleUntil(() -> results.getVisibility() == View.VISIBLE, 20000);
        // The partial name is sent unchanged as business_name; matching it to the full name is
        // left to the server.
        assertEquals("Blue Door", StandIn.received("api/v2/search_places").get(0).param("business_name"));
        assertTrue(results.getAdapter().getItem(0).toString().contains("Blue Door Bistro"));

        shadowOf(results).performItemClick(0);
        // peekNextStartedActivity leaves the Intent in the queue for follow on the next line.
        StandIn.idleUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null, 20000);
        BusinessInfo info = follow(BusinessInfo.class);
        assertEquals("Blue Door Bistro", ((EditText) info.findViewById(ResourceIds.business_name)).getText().toString());

        // Saving the prefilled business info moves on to SignupView.
        info.findViewById(ResourceIds.save_business).performClick();
        SignupView signup = follow(SignupView.class);
        ((EditText) signup.findViewById(ResourceIds.firstNameField)).setText("Dana");
        ((EditText) signup.findViewById(ResourceIds.lastNameField)).setText("Reyes");
        ((EditText) signup.findViewById(ResourceIds.emailField)).setText("dana@bluedoor.example");
        ((EditText) signup.findViewById(ResourceIds.passwordField)).setText("secret1");
        ((EditText) signup.findViewById(ResourceIds.confirmPasswordField)).setText("secret1");
        signup.findViewById(ResourceIds.createAccountButton).performClick();

        // Besides the account fields, the signup request carries the place picked earlier: its
        // name and postal code.
        StandInServer.Received request = StandIn.awaitRequest("api/v2/signup", 20000);
        assertEquals("Blue Door Bistro", request.param("place_name"));
        assertEquals("62704", request.param("postal_code"));
        // hasCompletedLogin turning true marks the reply as handled; the checks below read what
        // that handling stored.
        StandIn.idleUntil(() -> prefs().getBoolean("hasCompletedLogin", false), 20000);
        // placeId must equal the first place the server recorded for the new account.
        assertEquals(server.account("dana@bluedoor.example").places.get(0).longValue(), prefs().getLong("placeId", 0));
        assertEquals("Blue Door Bistro", prefs().getString("placeName", ""));
        // The default contains the password, so a missing key fails too; this passes only if a
        // value is stored and it is not the plain password.
        assertFalse(prefs().getString("password", "secret1").contains("secret1"));
        assertFalse(follow(MainScreenView.class).isFinishing());
    }

    @Test
    public void signupChecksItsFieldsBeforeSending() {
        LoginView login = startToOnboarding();
        login.findViewById(ResourceIds.signUpRadio).performClick();
        LinkBusinessActivity link = follow(LinkBusinessActivity.class);

        // The search needs a name and a postal code.
        link.findViewById(ResourceIds.searchButton).performClick();
        // With both fields empty, the missing name is reported first.
        assertEquals("Please enter business name", latestMessage());

        // Entering the business by hand skips the search and opens BusinessInfo directly.
        link.findViewById(ResourceIds.enterManuallyButton).performClick();
        BusinessInfo info = follow(BusinessInfo.class);
        ((EditText) info.findViewById(ResourceIds.business_name)).setText("Corner Cafe");
        info.findViewById(ResourceIds.save_business).performClick();
        // With only the name filled, the phone is the first field reported missing.
        assertEquals("Please enter phone", latestMessage());

        ((EditText) info.findViewById(ResourceIds.phone_number)).setText("5555550100");
        ((EditText) info.findViewById(ResourceIds.address)).setText("1 Main Street");
        ((EditText) info.findViewById(ResourceIds.city)).setText("Springfield");
        ((EditText) info.findViewById(ResourceIds.postal_code)).setText("62701");
        // With phone, address, city and postal code filled, the save passes its checks.
        info.findViewById(ResourceIds.save_business).performClick();
        SignupView signup = follow(SignupView.class);
        ((EditText) signup.findViewById(ResourceIds.emailField)).setText("owner@cafe.example");
        ((EditText) signup.findViewById(ResourceIds.passwordField)).setText("secret1");
        ((EditText) signup.findViewById(ResourceIds.confirmPasswordField)).setText("secret2");
        signup.findViewById(ResourceIds.createAccountButton).performClick();
        // First and last name are left empty here, yet the password mismatch is the message shown.
        assertEquals("Passwords don't match.", latestMessage());
        // The refusal happens before any request is sent, so the server recorded no signup.
        assertTrue(StandIn.received("api/v2/signup").isEmpty());

        // The terms open from the signup screen.
        signup.findViewById(ResourceIds.termsText).performClick();
        TermsAndConditions terms = follow(TermsAndConditions.class);
        // The terms screen shows its text and a back label and stays open.
        assertTrue(((TextView) terms.findViewById(ResourceIds.terms_text)).getText().toString().startsWith("Queuewise End User Agreement"));
        assertEquals("< Back", ((TextView) terms.findViewById(ResourceIds.cancel_text)).getText().toString());
        assertFalse(terms.isFinishing());
    }
}
