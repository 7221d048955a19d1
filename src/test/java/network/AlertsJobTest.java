package network;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.widget.ListView;
import android.widget.TextView;

import com.velmerex.list.NoshList.AlertsView;
import com.velmerex.list.NoshList.util.NoshUtils;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.resources.ResourceIds;
import stubs.server.StandInServer;
import support.StandIn;

/** Alerts held by the server are fetched, listed in AlertsView, and reading one is reported. */
@RunWith(RobolectricTestRunner.class)
public class AlertsJobTest {
    private Application app;
    private StandInServer server;
    private StandInServer.Place place;

    @Before
    public void signedIn() throws Exception {
        NetTestSupport.resetAppState();
        app = RuntimeEnvironment.getApplication();
        server = StandIn.fresh();
        StandInServer.Account account = server.addAccount("owner@example.com", "secret", "Corner Cafe");
        place = server.place(account.places.get(0));
        NetTestSupport.signIn(app, "owner@example.com", "secret", place.id);
    }

    @Test
    public void alertsAreFetchedShownAndReadingOneIsPosted() throws Exception {
        long now = System.currentTimeMillis() / 1000;
        String alertId = server.add(place, "alerts", new JSONObject().put("message_title", "Rate us")
                .put("message_content", "Tell us how we do").put("message_action", "").put("message_link", "")
                .put("message_type", "trigger_rating").put("added_date", now).put("schedule_date", now - 3600)
                .put("expiration_date", now + 86400)).getString("alert_id");

        NoshUtils.syncUserAlerts(app);
        StandIn.idleUntil(() -> NetTestSupport.count(app, "USERALERTS", null) == 1, 20000);

        AlertsView view = Robolectric.buildActivity(AlertsView.class).setup().get();
        ListView list = view.findViewById(ResourceIds.alertsList);
        android.view.View row = list.getAdapter().getView(0, null, list);
        assertEquals("Rate us", ((TextView) row.findViewById(ResourceIds.alert_title)).getText().toString());

        row.findViewById(ResourceIds.rate_button).performClick();
        StandInServer.Received read = StandIn.awaitRequest("api/waitlist_read", 20000);
        assertEquals(alertId, read.param("alert_id"));
        assertEquals("www.server.example", read.host);
    }
}
