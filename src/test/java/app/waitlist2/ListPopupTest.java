/*
 * Checks that a ListPopup shown over a plain activity lays out its adapter's rows, passes a row
 * click to the list's own item listener, and is what getActiveConfigListener returns only while it
 * shows. The dismiss listener is set to release, and the last assertion expects that pairing to
 * clear the active listener once the popup is dismissed.
 */
package app.waitlist2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ListPopupTest {
    @Test
    public void showsTheAdapterRowsAndPassesAClickOn() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Button anchor = new Button(activity);
        activity.setContentView(anchor);
        ListPopup popup = ListPopup.create(activity, 0, 0, "");
        popup.listView.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, new String[] {"All", "Served", "Removed"}));
        popup.configure("Filter", 300, 0, false);
        // A one-element array lets the lambda record the clicked position, because local variables
        // a lambda captures must be effectively final.
        int[] clicked = {-1};
        popup.listView.setOnItemClickListener((parent, view, position, id) -> clicked[0] = position);
        popup.setOnDismissListener(popup::release);

        popup.show(anchor);
        // Idling the main looper runs the posted show and layout work, so the list has child views
        // to count.
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(popup.isShowing());
        assertSame(popup, ListPopup.getActiveConfigListener());
        assertEquals(3, popup.listView.getChildCount());
        assertEquals("Served", ((TextView) popup.listView.getChildAt(1)).getText().toString());
        // Clicks the second row, position 1, which the listener above copies into clicked.
        popup.listView.performItemClick(popup.listView.getChildAt(1), 1, 1);
        assertEquals(1, clicked[0]);

        popup.dismiss();
        assertFalse(popup.isShowing());
        assertNull(ListPopup.getActiveConfigListener());
    }
}
