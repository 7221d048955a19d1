package com.velmerex.list.NoshList.kiosk;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.IntentService;
import android.app.Service;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.webkit.WebView;
import android.widget.ToggleButton;

import com.velmerex.list.NoshList.LoginView;
import com.velmerex.list.NoshList.MainScreenView;
import com.velmerex.list.NoshList.R;
import com.velmerex.list.NoshList.SplashActivity;
import com.velmerex.list.NoshList.StartupView;
import com.velmerex.list.NoshList.settings.SettingsActivity;

import org.json.JSONObject;
import org.json.JSONTokener;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.waitlist.NoshListDatabaseHelper;
import app.waitlist2.ListPopup;
import network.RequestQueueHolder;
import support.LocalData;
import support.StandIn;

/** The way to the kiosk from the program's start, and the steps the kiosk tests repeat. */
final class KioskTestSupport {
    private KioskTestSupport() {
    }

    /** From the launcher through the start screens, signs the owner in at a fresh stand-in; returns the main screen's intent. */
    static Intent signIn() {
        Application app = RuntimeEnvironment.getApplication();
        // The last test's requests still on their way are not this test's.
        RequestQueueHolder.getInstance(app).cancelAll();
        StandIn.fresh().addAccount("owner@example.com", "secret", "Corner Cafe");
        LocalData.reset();
        Robolectric.buildActivity(SplashActivity.class, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(app, SplashActivity.class.getName())).setup();
        open(StartupView.class, nextStarted());
        StandIn.idleUntil(() -> !NoshListDatabaseHelper.getPreferences(app).getString("frontlanguagejsontemp", "").isEmpty(), 20000);
        later(2);
        LoginView login = open(LoginView.class, nextStarted());
        ((EditText) login.findViewById(R.id.emailInput)).setText("owner@example.com");
        ((EditText) login.findViewById(R.id.passwordInput)).setText("secret");
        login.findViewById(R.id.signInButton).performClick();
        StandIn.idleUntil(() -> shadowOf(app).peekNextStartedActivity() != null, 20000);
        return shadowOf(app).getNextStartedActivity();
    }

    /**
     * Signs in, opens the main screen, then (on the plan the test pays for) its settings and their
     * add-yourself row; returns the settings screen that row opens.
     */
    static Intent addYourselfSettings(boolean platinum) {
        return addYourselfSettings(signIn(), platinum);
    }

    /** The same from the main screen's intent that signIn returned. */
    static Intent addYourselfSettings(Intent mainScreen, boolean platinum) {
        open(MainScreenView.class, mainScreen).findViewById(R.id.main_screen_settings_button).performClick();
        Intent settings = nextStarted();
        settle();
        StandIn.payForPlan(RuntimeEnvironment.getApplication(), true, false, platinum);
        open(SettingsActivity.class, settings).findViewById(R.id.addYourselfRow).performClick();
        return nextStarted();
    }

    /** Turns the kiosk on in its settings (HTML or not) and confirms; returns the kiosk's intent. */
    static Intent turnKioskOn(KioskSettings settings, boolean html) {
        ((ToggleButton) settings.findViewById(R.id.kiosk_html_mode_toggle)).setChecked(html);
        ((ToggleButton) settings.findViewById(R.id.kiosk_mode_toggle)).setChecked(true);
        answer(DialogInterface.BUTTON_NEGATIVE);
        return nextStarted();
    }

    /**
     * Lets the app and the stand-in finish what they are doing (the syncs the main screen starts,
     * whose replies write the plan the test pays for afterwards): until every reply is handled.
     */
    static void settle() {
        StandIn.settle();
    }

    /** Builds the activity an intent starts, as Android would. */
    static <T extends Activity> T open(Class<T> type, Intent intent) {
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The next activity the app started. */
    static Intent nextStarted() {
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Clicks a button of the dialog shown last and lets its handler run. */
    static void answer(int button) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The message of the dialog shown last. */
    static String lastMessage() {
        return String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
    }

    /** Picks a row of the option popup open last. */
    static void pick(int position) {
        ListView list = ((ListPopup) ListPopup.getActiveConfigListener()).listView;
        shadowOf(Looper.getMainLooper()).idle();
        list.performItemClick(list.getChildAt(position), position, position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the main looper's clock run on, as time passes on the device. */
    static void later(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    /** Forgets the services the app has started so far. */
    static void clearStartedServices() {
        shadowOf(RuntimeEnvironment.getApplication()).clearStartedServices();
    }

    /** Whether the app has started a service of this type since the last clear; it is also run, as Android would. */
    @SuppressWarnings("unchecked")
    static boolean started(Class<?> type) {
        Intent intent;
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            if (intent.getComponent().getClassName().equals(type.getName())) {
                if (IntentService.class.isAssignableFrom(type)) {
                    Robolectric.buildIntentService((Class<? extends IntentService>) type, intent).create().handleIntent();
                } else {
                    Robolectric.buildService((Class<? extends Service>) type, intent).create().startCommand(0, 1);
                }
                return true;
            }
        }
        return false;
    }

    static String shown(WebView page) {
        return shadowOf(page).getLastLoadDataWithBaseURL().data;
    }

    /** What a page's validation script sends the app: the values of the page's own script variables. */
    static JSONObject pageSettings(WebView page) throws Exception {
        JSONObject settings = new JSONObject();
        Matcher variable = Pattern.compile("var (\\w+) = (.+?);\\s*(//[^\\n]*)?\\n").matcher(shown(page));
        while (variable.find()) {
            settings.put(variable.group(1), new JSONTokener(variable.group(2)).nextValue());
        }
        return settings;
    }
}
