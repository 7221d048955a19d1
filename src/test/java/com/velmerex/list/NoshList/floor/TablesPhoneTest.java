package com.velmerex.list.NoshList.floor;

import com.velmerex.list.NoshList.ManageResourceViewMobile;
import com.velmerex.list.NoshList.StatusSelector;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;


import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import app.resources.ResourceIds;
import app.waitlist.ResourceItem;
import app.waitlist.ResourceRepository;
import support.StandIn;

/** Tables on a phone (ManageResourceViewMobile), as MainScreenView opens it for a pro place. */
@RunWith(RobolectricTestRunner.class)
public class TablesPhoneTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private FloorTestSupport place;
    private JSONObject available;
    private JSONObject occupied;

    @Before
    public void tables() throws Exception {
        place = new FloorTestSupport();
        available = place.status("Available", 0);
        occupied = place.status("Occupied", 1);
        JSONObject patio = place.room("Patio", 4, 3);
        place.table("T1", 4, available, patio, 0.1, 0.1);
        place.table("T2", 2, available, patio, 0.5, 0.5);
    }

    private ManageResourceViewMobile open() throws Exception {
        ManageResourceViewMobile screen = place.openTables(place.signInAndSync(app, true, false));
        StandIn.idleUntil(() -> list(screen).getChildCount() == 2, 10000);
        return screen;
    }

    private static RecyclerView list(Activity screen) {
        return screen.findViewById(ResourceIds.resource_list);
    }

    private static View row(Activity screen, String name) {
        RecyclerView list = list(screen);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (((TextView) row.findViewById(ResourceIds.resource_name)).getText().toString().equals(name)) return row;
        }
        throw new AssertionError("no row " + name);
    }

    @Test
    public void setsATablesStatus() throws Exception {
        ManageResourceViewMobile screen = open();
        assertEquals("T1", ((TextView) row(screen, "T1").findViewById(ResourceIds.resource_name)).getText().toString());

        row(screen, "T2").performClick();
        StandIn.idleUntil(() -> screen.findViewById(ResourceIds.selection_panel).getVisibility() == View.VISIBLE, 5000);
        assertEquals("T2", ((TextView) screen.findViewById(ResourceIds.selection_label)).getText().toString());
        screen.findViewById(ResourceIds.status_button).performClick();

        ShadowActivity.IntentForResult started = shadowOf(screen).getNextStartedActivityForResult();
        StatusSelector selector = Robolectric.buildActivity(StatusSelector.class, started.intent).setup().get();
        LinearLayout statuses = selector.findViewById(ResourceIds.statusesLayout);
        assertEquals(2, statuses.getChildCount());
        statuses.getChildAt(1).performClick();
        shadowOf(screen).receiveResult(started.intent, shadowOf(selector).getResultCode(), shadowOf(selector).getResultIntent());

        StandIn.idleUntil(() -> !StandIn.received("api/change_resource_status").isEmpty(), 20000);
        ResourceItem t2 = new ResourceRepository(app).getResourceByResourceId(place.id("T2"));
        assertEquals("Occupied", t2.getPlaceStatus().getName());
        assertEquals(occupied.getString("status_id"), StandIn.received("api/change_resource_status").get(0).param("place_resource_status_id"));
    }
}
