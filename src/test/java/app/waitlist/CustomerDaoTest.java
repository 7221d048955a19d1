/*
 * Checks how CustomerDao.save matches customers on a fresh database. A second save with the same
 * phone and a name differing only in case reuses the first pk. The same phone with an empty name,
 * or another phone with the same name, gets a new pk. It then loads the last customer back by its
 * pk.
 */
package app.waitlist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.app.Application;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import support.LocalData;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CustomerDaoTest {
    @Before
    public void freshDatabase() {
        LocalData.reset();
    }

    @Test
    public void aReturningCustomerIsMatchedByPhoneAndName() {
        CustomerDao customers = new CustomerDao(RuntimeEnvironment.getApplication());
        Customer first = new Customer("", "ann@example.com", "Ann", "5550101");
        customers.save(first);

        // Same phone, lower-case name and no email; save sets the pk on the object it is given.
        Customer again = new Customer("", "", "ann", "5550101");
        customers.save(again);
        assertEquals(first.getPk(), again.getPk());

        Customer phoneOnly = new Customer("", "", "", "5550101");
        customers.save(phoneOnly);
        assertNotEquals(first.getPk(), phoneOnly.getPk());

        Customer other = new Customer("", "", "Ann", "5550199");
        customers.save(other);
        assertNotEquals(first.getPk(), other.getPk());
        // Loading a customer built from the pk alone returns the stored phone.
        assertEquals("5550199", customers.load(new Customer(other.getPk())).getPhoneNumber());
    }
}
