package network;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.velmerex.list.NoshList.AlertsView;
import com.velmerex.list.NoshList.MainScreenView;
import com.velmerex.list.NoshList.R;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.server.StandInServer;
import support.MainScreenStart;
import support.StandIn;

/** Alerts held by the server are fetched, listed in AlertsView, and reading one is reported. */
@RunWith(RobolectricTestRunner.class)
public class AlertsJobTest {
    @After
    public void close() {
        MainScreenStart.closeAll();
    }

    @Test
    public void alertsAreFetchedShownAndReadingOneIsPosted() throws Exception {
        StandInServer.Place place = MainScreenStart.freshPlace();
        // Dates are epoch seconds: scheduled an hour ago and expiring a day from now, so the
        // current time lies between them.
        long now = System.currentTimeMillis() / 1000;
        String alertId = StandIn.server().add(place, "alerts", new JSONObject().put("message_title", "Rate us")
                .put("message_content", "Tell us how we do").put("message_action", "").put("message_link", "")
                .put("message_type", "trigger_rating").put("added_date", now).put("schedule_date", now - 3600)
                .put("expiration_date", now + 86400)).getString("alert_id");
        MainScreenView main = MainScreenStart.signIn();
        // Tapping before the entry is visible would test nothing, so waitFor polls until it shows.
        MainScreenStart.waitFor(() -> main.findViewById(R.id.alerts_layout).getVisibility() == View.VISIBLE);

        main.findViewById(R.id.alerts_layout).performClick();
        AlertsView alerts = (AlertsView) MainScreenStart.next(main);
        ListView list = alerts.findViewById(R.id.alertsList);
        // The row is built straight from the adapter with no convert view, so the check does not
        // depend on the ListView having laid out its children.
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Rate us", ((TextView) row.findViewById(R.id.alert_title)).getText().toString());

        row.findViewById(R.id.rate_button).performClick();
        StandInServer.Received read = StandIn.awaitRequest("api/waitlist_read", 20000);
        assertEquals(alertId, read.param("alert_id"));
        // host is the host the request was addressed to, so this checks which server the read
        // report goes to, not just that it was sent.
        assertEquals("www.server.example", read.host);
    }
}
