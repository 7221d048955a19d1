package support;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import network.RequestQueueHolder;

/** The app's request queue reaches the backend's stand-in by the host the code names, over HTTPS. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BackendWiringTest {
    @Test
    public void loginOverHttpsReachesStandIn() throws Exception {
        // Sets up the account the login below uses, with one place whose name the reply must list.
        StandIn.fresh().addAccount("owner@example.com", "secret", "Corner Cafe");
        AtomicReference<String> reply = new AtomicReference<>();
        AtomicReference<String> cookie = new AtomicReference<>();
        RequestQueueHolder.getInstance(RuntimeEnvironment.getApplication()).addToRequestQueue(new StringRequest(
                Request.Method.POST, "https://www.service.example/api/login", reply::set, error -> reply.set("error " + error)) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("email", "owner@example.com");
                params.put("password", "secret");
                return params;
            }

            @Override
            protected com.android.volley.Response<String> parseNetworkResponse(com.android.volley.NetworkResponse response) {
                // Only here are the raw response headers available before Volley turns the body
                // into a string; the AtomicReference carries the cookie from the network thread to
                // the test thread.
                cookie.set(response.headers.get("Set-Cookie"));
                return super.parseNetworkResponse(response);
            }
        });
        // Waits up to 20000 ms for either callback, which Volley delivers on the main looper.
        StandIn.idleUntil(() -> reply.get() != null, 20000);

        JSONObject json = new JSONObject(reply.get());
        assertEquals(0, json.getInt("status"));
        assertEquals("Corner Cafe", json.getJSONArray("place_list").getJSONObject(0).getString("name"));
        assertTrue(cookie.get().startsWith("RHSID00="));
        assertEquals("owner@example.com", StandIn.received("api/login").get(0).param("email"));
    }
}
