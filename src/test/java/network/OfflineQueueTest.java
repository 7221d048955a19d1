package network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;

import com.velmerex.list.NoshList.VolleyNetwork.ExecuteOfflineQueueService;
import com.velmerex.list.NoshList.util.NoshUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;

import stubs.server.StandInServer;
import support.StandIn;

/** A request made while the server is down waits in POSTREQUEST until the offline queue sends it. */
@RunWith(RobolectricTestRunner.class)
public class OfflineQueueTest {
    private Application app;
    private StandInServer.Place place;

    @Before
    public void signedInWhileServerDown() throws Exception {
        NetTestSupport.resetAppState();
        app = RuntimeEnvironment.getApplication();
        StandInServer server = StandIn.fresh();
        StandInServer.Account account = server.addAccount("owner@example.com", "secret", "Corner Cafe");
        place = server.place(account.places.get(0));
        NetTestSupport.signIn(app, "owner@example.com", "secret", place.id);

        NetTestSupport.serverDown();
        NoshUtils.updateTableNumbers(new ArrayList<>(Arrays.asList("A1", "A2")), app);
        StandIn.idleUntil(() -> NetTestSupport.count(app, "POSTREQUEST", "URLSTRING=?", "api/tables") == 1, 20000);
    }

    @After
    public void serverUp() {
        NetTestSupport.serverUp();
    }

    private void runOfflineQueue() throws Exception {
        app.startService(new Intent(app, ExecuteOfflineQueueService.class));
        NetTestSupport.runStartedServices(app);
    }

    @Test
    public void offlineQueueSendsKeptRequestOnceServerIsBack() throws Exception {
        NetTestSupport.serverUp();
        runOfflineQueue();
        StandIn.idleUntil(() -> NetTestSupport.count(app, "POSTREQUEST", null) == 0, 20000);

        assertEquals(Arrays.asList("A1", "A2"), StandIn.received("api/tables").get(0).values("table_numbers[]"));
        assertEquals(Arrays.asList("A1", "A2"), place.tables);
    }

    @Test
    public void replayedRequestAnswered500IsDropped() throws Exception {
        NetTestSupport.serverFails(500);
        runOfflineQueue();
        StandIn.idleUntil(() -> NetTestSupport.count(app, "POSTREQUEST", null) == 0, 20000);

        NetTestSupport.serverUp();
        runOfflineQueue();
        shadowIdle();
        assertTrue(StandIn.received("api/tables").isEmpty());
        assertEquals(30, place.tables.size());
    }

    private static void shadowIdle() {
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
    }
}
