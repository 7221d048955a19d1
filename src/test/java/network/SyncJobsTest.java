package network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.google.firebase.messaging.RemoteMessage;
import com.velmerex.list.NoshList.util.CommonListApp;
import com.velmerex.list.NoshList.util.QuickSyncService;
import com.velmerex.list.NoshList.util.WaitlistMeFirebaseMessagingService;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.waitlist.NoshListDatabaseHelper;
import stubs.server.StandInServer;
import support.StandIn;

/** Parties reach the app's PARTY table from the stand-in by the sync services; a push starts them. */
@RunWith(RobolectricTestRunner.class)
public class SyncJobsTest {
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

    @After
    public void serverUp() {
        NetTestSupport.serverUp();
    }

    private boolean partySaved(String name) {
        return NetTestSupport.count(app, "PARTY", "NAME=?", name) == 1;
    }

    @Test
    public void quickSyncBringsPartyAddedOnServer() throws Exception {
        server.add(place, "parties", new JSONObject().put("name", "Ann Lee").put("size", 2));

        app.startService(new Intent(app, QuickSyncService.class));
        NetTestSupport.runStartedServices(app);
        StandIn.idleUntil(() -> partySaved("Ann Lee"), 20000);

        assertEquals("syncregular", StandIn.received("api/allparties").get(0).param("ccd"));
    }

    @Test
    public void pushWithPartiesUpdatedStartsSync() throws Exception {
        server.add(place, "parties", new JSONObject().put("name", "Bo Diaz").put("size", 4));
        String data = new JSONObject().put("parties_updated", true)
                .put("last_party_update", String.valueOf(System.currentTimeMillis() / 1000)).toString();

        WaitlistMeFirebaseMessagingService service = Robolectric.buildService(WaitlistMeFirebaseMessagingService.class).create().get();
        service.onNewToken("this-device-token");
        service.onMessageReceived(new RemoteMessage.Builder("app@fcm").addData("data", data).build());
        NetTestSupport.runStartedServices(app);

        StandIn.idleUntil(() -> partySaved("Bo Diaz"), 20000);
    }

    @Test
    public void syncRefusedWith403StopsSyncing() throws Exception {
        NetTestSupport.endSessionOnServer(app);

        app.startService(new Intent(app, QuickSyncService.class));
        NetTestSupport.runStartedServices(app);
        StandIn.idleUntil(CommonListApp::isSilentMode, 20000);

        boolean broadcast = false;
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            broadcast |= "login403receiver".equals(intent.getAction());
        }
        assertTrue(broadcast);
        int sent = StandIn.received("api/allparties").size();
        app.startService(new Intent(app, QuickSyncService.class));
        NetTestSupport.runStartedServices(app);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(sent, StandIn.received("api/allparties").size());
    }
}
