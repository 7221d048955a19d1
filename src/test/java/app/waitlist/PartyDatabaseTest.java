/*
 * Tests PartyDatabase on a fresh database in two ways. A party inserted with its customer is read
 * back with all its fields. Seating, removing and returning a party each set its status and add a
 * row to POSTREQUEST, in call order. Helpers save the customer through CustomerDao before building
 * the party. After insertParty, the value of getCapacity is what getPartyByPk takes.
 */
package app.waitlist;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.database.Cursor;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Date;

import support.LocalData;

@RunWith(RobolectricTestRunner.class)

public class PartyDatabaseTest {
    private Context context;
    private PartyDatabase parties;

    @Before
    public void freshDatabase() {
        LocalData.reset();
        context = RuntimeEnvironment.getApplication();
        parties = new PartyDatabase(context);
    }

    private WaitlistEntry addParty(String name, int size, String phone) {
        WaitlistEntry party = newParty(name, size, phone);
        parties.insertParty(party);
        return party;
    }

    private WaitlistEntry newParty(String name, int size, String phone) {
        Customer customer = new Customer("", "", name, phone);
        new CustomerDao(context).save(customer);
        WaitlistEntry party = new WaitlistEntry();
        party.setName(name);
        party.setSize(size);
        party.setNotes("by the window");
        party.setStatus("waiting");
        party.setEstimatedWait(15);
        party.setAddedDate(new Date());
        party.setModifiedDate(new Date());
        party.setEntryId("-1");
        party.setCustomer(customer);
        return party;
    }

    /**
     * Reads the party back from the database, so the check sees the stored status rather than the
     * object in memory.
     */
    private String status(WaitlistEntry party) {
        return parties.getPartyByPk(party.getCapacity()).getStatus();
    }

    private ArrayList<String> queued() {
        ArrayList<String> urls = new ArrayList<>();
        // Ordering by PR_PK lists the queued URLs in the order they were inserted.
        Cursor cursor = NoshListDatabaseHelper.getDatabase(context).rawQuery("SELECT URLSTRING FROM POSTREQUEST ORDER BY PR_PK", null);
        while (cursor.moveToNext()) urls.add(cursor.getString(0));
        cursor.close();
        return urls;
    }

    @Test
    public void aSavedPartyIsReadBackWithItsCustomer() {
        WaitlistEntry saved = newParty("Ann", 4, "5550101");
        // The request fields are set before the insert so the round trip covers them too.
        saved.setPartyRequest("77");
        saved.setRequestSource("google");
        parties.insertParty(saved);
        WaitlistEntry read = parties.getPartyByPk(saved.getCapacity());
        assertEquals("Ann", read.getName());
        assertEquals(4, read.getSize());
        assertEquals("by the window", read.getNotes());
        assertEquals("waiting", read.getStatus());
        assertEquals(15, read.getEstimatedWait());
        assertEquals("5550101", read.getCustomer().getPhoneNumber());
        assertEquals("77", read.getPartyRequest());
        assertEquals("google", read.getRequestSource());
    }

    @Test
    public void seatRemoveAndReturnChangeTheStatusAndQueueTheirRequests() {
        WaitlistEntry seated = addParty("Ann", 2, "5550101");
        WaitlistEntry removed = addParty("Bob", 3, "5550102");

        parties.seatAndNotify(seated);
        assertEquals("seated", status(seated));
        parties.removeParty(removed);
        assertEquals("removed", status(removed));
        // Passes a fresh read of the removed party, as it stands in the database after removal.
        parties.moveToWaitlistWithRelease(parties.getPartyByPk(removed.getCapacity()));
        assertEquals("waiting", status(removed));

        // Not signed in, so each request waits in POSTREQUEST for the queue to send it.
        ArrayList<String> urls = queued();
        // One request per call, in the order seat, remove, return.
        assertEquals(3, urls.size());
        assertEquals("api/seatparty", urls.get(0));
        assertEquals("api/removeparty", urls.get(1));
        assertEquals("api/returntowaitlist", urls.get(2));
    }
}
