package com.velmerex.list.NoshList.party;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.velmerex.list.NoshList.AddPartyPicker;
import com.velmerex.list.NoshList.AddPartyPrimary;
import com.velmerex.list.NoshList.MainScreenView;
import com.velmerex.list.NoshList.R;
import com.velmerex.list.NoshList.wheelpicker.WheelView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import app.waitlist.WaitlistEntry;
import stubs.server.StandInServer;
import support.MainScreenStart;
import support.StandIn;

/** Adding a party from the main screen's add button, from the program's start. */
@RunWith(RobolectricTestRunner.class)
public class AddPartyTest {
    @After
    public void close() {
        MainScreenStart.closeAll();
    }

    @Test
    public void addsPartyWithQuotedWait() {
        MainScreenStart.freshPlace();
        MainScreenView main = MainScreenStart.signIn();
        AddPartyPrimary add = PartyScreens.openAdd(main, "Ann Lee", "2125550100", "3");
        ((EditText) add.findViewById(R.id.notesEdit)).setText("Window seat");
        AddPartyPicker picker = PartyScreens.submit(add);
        ((WheelView) picker.findViewById(R.id.waitTimeWheel)).setCurrentItem(3);
        PartyScreens.pass(3);
        picker.findViewById(R.id.submitLabel).performClick();

        WaitlistEntry party = PartyScreens.stored(main, "Ann Lee").get(0);
        assertEquals(3, party.getSize());
        assertEquals(15, party.getEstimatedWait());
        assertEquals("Window seat", party.getNotes());
        assertEquals("2125550100", party.getCustomer().getPhoneNumber());
        StandInServer.Received edit = StandIn.awaitRequest("api/v2/editparty", 20000);
        assertTrue(picker.isFinishing() && add.isFinishing());
        assertEquals("Ann Lee", edit.param("name"));
        assertEquals("15", edit.param("estimated_wait"));
        MainScreenStart.runServices();
        MainScreenStart.waitFor(() -> PartyScreens.names(main, 1).contains("Ann Lee"));
    }
}
