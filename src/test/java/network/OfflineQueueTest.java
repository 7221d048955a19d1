package network;

import static org.junit.Assert.assertEquals;

import com.velmerex.list.NoshList.MainScreenView;
import com.velmerex.list.NoshList.MainScreenViewTest;
import com.velmerex.list.NoshList.R;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import support.MainScreenStart;
import support.StandIn;

/**
 * Seating a party while the server is down keeps the request in POSTREQUEST; the offline queue,
 * which the main screen runs as it opens, sends it once the server is back.
 */
@RunWith(RobolectricTestRunner.class)
public class OfflineQueueTest {
    private JSONObject ann;

    @Before
    public void seatWhileServerDown() throws Exception {
        ann = MainScreenStart.party(MainScreenStart.freshPlace(), "Ann", 2, "waiting", "");
        MainScreenView main = MainScreenStart.signIn();
        NetTestSupport.serverDown();
        MainScreenViewTest.row(main, "Ann").findViewById(R.id.action_button).performClick();
        MainScreenStart.waitFor(() -> NetTestSupport.count(main, "POSTREQUEST", "URLSTRING=?", "api/seatparty") == 1);
    }

    @After
    public void serverUp() {
        NetTestSupport.serverUp();
        MainScreenStart.closeAll();
    }

    @Test
    public void offlineQueueSendsKeptRequestOnceServerIsBack() throws Exception {
        NetTestSupport.serverUp();
        MainScreenView main = MainScreenStart.reopen();
        MainScreenStart.waitFor(() -> NetTestSupport.count(main, "POSTREQUEST", null) == 0);

        assertEquals(ann.getString("id"), StandIn.received("api/seatparty").get(0).param("party_id"));
        assertEquals("seated", ann.getString("status"));
    }

    @Test
    public void replayedRequestAnswered500IsDropped() throws Exception {
        NetTestSupport.serverFails(500);
        MainScreenView main = MainScreenStart.reopen();
        // (The settings request that the screen queued behind it as it opened waits for the next run.)
        MainScreenStart.waitFor(() -> NetTestSupport.count(main, "POSTREQUEST", "URLSTRING=?", "api/seatparty") == 0);
    }
}
