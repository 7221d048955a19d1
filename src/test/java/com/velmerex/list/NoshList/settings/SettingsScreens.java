package com.velmerex.list.NoshList.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.EditText;

import com.velmerex.list.NoshList.LoginView;
import com.velmerex.list.NoshList.R;
import com.velmerex.list.NoshList.util.NoshUtils;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.function.Consumer;

import app.waitlist.NoshListDatabaseHelper;
import stubs.server.StandInServer;
import support.LocalData;
import support.StandIn;

/** Signs in through the app's own sign-in screen and opens the screens a click starts. */
final class SettingsScreens {
    private SettingsScreens() {
    }

    static LoginView signIn() {
        return signIn(place -> { });
    }

    /** A fresh stand-in (seeded with what its place holds) and app state, then a real sign-in. */
    static LoginView signIn(Consumer<StandInServer.Place> seed) {
        LocalData.reset();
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
        StandInServer server = StandIn.fresh();
        seed.accept(server.place(server.addAccount("owner@example.com", "secret", "Corner Cafe").places.get(0)));
        LoginView login = Robolectric.buildActivity(LoginView.class).setup().get();
        ((EditText) login.findViewById(R.id.emailInput)).setText("owner@example.com");
        ((EditText) login.findViewById(R.id.passwordInput)).setText("secret");
        login.findViewById(R.id.signInButton).performClick();
        StandIn.idleUntil(() -> prefs().getBoolean("isAuthenticate", false) && prefs().getLong("placeId", 0) > 0, 20000);
        return login;
    }

    static SharedPreferences prefs() {
        return NoshListDatabaseHelper.getPreferences(RuntimeEnvironment.getApplication());
    }

    /** Opens the screen that from last started, with the Intent it sent. */
    static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing was started", intent);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Clicks a row of from and opens the screen it starts. */
    static <T extends Activity> T open(Activity from, int row, Class<T> type) {
        from.findViewById(row).performClick();
        return next(from, type);
    }
}
