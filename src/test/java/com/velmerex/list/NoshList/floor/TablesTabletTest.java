package com.velmerex.list.NoshList.floor;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.velmerex.list.NoshList.ManageResourceNew;

import java.time.Duration;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import com.velmerex.list.NoshList.R;
import app.waitlist.ResourceRepository;
import app.waitlist2.ListPopup;
import support.StandIn;

/** Tables on a tablet (ManageResourceNew), as MainScreenView opens it for a pro place. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "sw720dp-w1280dp-h800dp-land")
public class TablesTabletTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private FloorTestSupport place;
    private JSONObject available;
    private JSONObject occupied;
    private JSONObject t1;
    private JSONObject t2;

    @Before
    public void tables() throws Exception {
        place = new FloorTestSupport();
        available = place.status("Available", 0);
        occupied = place.status("Occupied", 1);
        JSONObject patio = place.room("Patio", 4, 3);
        t1 = place.table("T1", 4, available, patio, 0.1, 0.1);
        t2 = place.table("T2", 2, available, patio, 0.5, 0.5);
        place.signInAndSync(app, true, true);
    }

    private ManageResourceNew open() {
        ManageResourceNew screen = Robolectric.buildActivity(ManageResourceNew.class,
                new Intent(app, ManageResourceNew.class)).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return screen;
    }

    private static View cell(Activity screen, String name) {
        RecyclerView grid = screen.findViewById(R.id.gridRecyclerView);
        StandIn.idleUntil(() -> grid.getChildCount() > 0, 5000);
        for (int i = 0; i < grid.getChildCount(); i++) {
            TextView title = grid.getChildAt(i).findViewById(R.id.schedule_title);
            if (title != null && title.getText().toString().equals(name)) return grid.getChildAt(i);
        }
        throw new AssertionError("no cell " + name);
    }

    /** Clicks row position of the list popup shown last. */
    private static void pick(int position) {
        ListView list = ((ListPopup) ListPopup.getActiveConfigListener()).listView;
        StandIn.idleUntil(() -> list.getChildCount() > position, 5000);
        list.performItemClick(list.getChildAt(position), position, position);
    }

    @Test
    public void setsATablesStatus() throws Exception {
        ManageResourceNew screen = open();
        cell(screen, "T2").performClick();
        StandIn.idleUntil(() -> screen.findViewById(R.id.action_panel).getVisibility() == View.VISIBLE, 5000);
        screen.findViewById(R.id.invi_btn).performClick();
        pick(1);
        StandIn.awaitRequest("api/change_resource_status", 20000);
        assertEquals(occupied.getString("status_id"), StandIn.received("api/change_resource_status").get(0).param("place_resource_status_id"));
        assertEquals("Occupied", new ResourceRepository(app).getResourceByResourceId(t2.getString("resource_id")).getPlaceStatus().getName());
    }
}
