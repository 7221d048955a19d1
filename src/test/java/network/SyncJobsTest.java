package network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.google.firebase.messaging.RemoteMessage;
import com.velmerex.list.NoshList.MainScreenView;
import com.velmerex.list.NoshList.util.CommonListApp;
import com.velmerex.list.NoshList.util.QuickSyncService;
import com.velmerex.list.NoshList.util.WaitlistMeFirebaseMessagingService;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubs.server.StandInServer;
import support.MainScreenStart;
import support.StandIn;

/** Parties reach the app's PARTY table by the quick sync that a push starts; a 403 stops the syncs. */
@RunWith(RobolectricTestRunner.class)
public class SyncJobsTest {
    @After
    public void close() {
        MainScreenStart.closeAll();
    }

    @Test
    public void pushWithPartiesUpdatedStartsQuickSyncThatSavesTheParty() throws Exception {
        StandInServer.Place place = MainScreenStart.freshPlace();
        MainScreenView main = MainScreenStart.signIn();
        MainScreenStart.party(place, "Bo", 4, "waiting", "");
        // As when the sign-in's full sync ran more than buffer_secs ago.
        main.getSharedPreferences("NoshList", 0).edit().putLong("last_all_party_call_time", 0).commit();
        pushPartiesUpdated();

        // Here the service is only recorded as started; nothing syncs until runServices runs it.
        assertTrue(MainScreenStart.startedServices().contains(QuickSyncService.class.getName()));
        MainScreenStart.runServices();
        MainScreenStart.waitFor(() -> NetTestSupport.count(main, "PARTY", "NAME=?", "Bo") == 1);
    }

    @Test
    public void pushAfterADelayedSyncInsideTheWindowStillSyncs() throws Exception {
        StandInServer.Place place = MainScreenStart.freshPlace();
        MainScreenView main = MainScreenStart.signIn();
        // Repeating push, run and wait on the same screen shows that a push after an earlier sync
        // still saves the next new party.
        for (String name : new String[]{"Bo", "Yusuf Demir"}) {
            MainScreenStart.party(place, name, 2, "waiting", "");
            // As when the last party sync ran 9.5 s ago: the push waits out the 10 s window.
            main.getSharedPreferences("NoshList", 0).edit().putLong("last_all_party_call_time", System.currentTimeMillis() - 9500).commit();
            pushPartiesUpdated();
            MainScreenStart.waitFor(() -> MainScreenStart.startedServices().contains(QuickSyncService.class.getName()));
            MainScreenStart.runServices();
            MainScreenStart.waitFor(() -> NetTestSupport.count(main, "PARTY", "NAME=?", name) == 1);
        }
    }

    private static void pushPartiesUpdated() throws Exception {
        // last_party_update is sent as a string of epoch seconds.
        String data = new JSONObject().put("parties_updated", true)
                .put("last_party_update", String.valueOf(System.currentTimeMillis() / 1000)).toString();
        WaitlistMeFirebaseMessagingService service = Robolectric.buildService(WaitlistMeFirebaseMessagingService.class).create().get();
        service.onNewToken("this-device-token");
        service.onMessageReceived(new RemoteMessage.Builder("app@fcm").addData("data", data).build());
    }

    @Test
    public void syncRefusedWith403StopsSyncing() throws Exception {
        MainScreenStart.freshPlace();
        MainScreenView main = MainScreenStart.signIn();
        // Ends the session the app signed in with, so the sync started by the refresh is refused.
        NetTestSupport.endSessionOnServer(main);

        MainScreenStart.pullToRefresh(main);
        MainScreenStart.runServices();
        // Silent mode is process-wide state; waitFor polls until the refused sync has turned it
        // on.
        MainScreenStart.waitFor(CommonListApp::isSilentMode);

        boolean broadcast = false;
        // Robolectric's shadow keeps every broadcast the application sent; one with the
        // login403receiver action is enough.
        for (Intent intent : shadowOf(main.getApplication()).getBroadcastIntents()) {
            broadcast |= "login403receiver".equals(intent.getAction());
        }
        assertTrue(broadcast);
        // Counted after the refused sync, so the second refresh must add no api/allparties
        // request.
        int sent = StandIn.received("api/allparties").size();
        MainScreenStart.pullToRefresh(main);
        MainScreenStart.runServices();
        assertEquals(sent, StandIn.received("api/allparties").size());
    }

    @Test
    public void settingsPostedAfterAnEnterpriseFileCarryTheConfirmationTextSetting() throws Exception {
        StandInServer.Place place = MainScreenStart.freshPlace();
        place.settings.put("enterpriseId", "chain1").put("enterprisemodified", "5");
        StandIn.server().putFile("enterpriselive/chain1.json", "{}");
        MainScreenStart.signIn();

        assertEquals("on", StandIn.awaitRequest("api/updatesettings", 20000).param("confirmation_text_setting"));
    }
}
