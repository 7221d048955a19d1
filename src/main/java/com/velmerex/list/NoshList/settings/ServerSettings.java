/*
 * Shows the stored servers in a centred, title-less, dialog-style screen, lets the user add a
 * server by name, and opens the server status screen. onCreate creates the ServerManager store,
 * wires the views in setupViews, then registers a receiver. refreshList is the single path that
 * reloads servers from the store into the list; it runs at setup, after each add, and on every
 * "servers_updated" broadcast. The receiver must be unregistered in onDestroy on the same context
 * it was registered with.
 */
package com.velmerex.list.NoshList.settings;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.velmerex.list.NoshList.util.NoshUtils;

import app.resources.ResourceIds;
import app.resources.LayoutIds;

import app.adapters.ServerAdapter;

import java.util.ArrayList;
import java.util.Date;

import app.waitlist.CardItem;
import app.waitlist.ServerManager;

public class ServerSettings extends Activity {
    /**
     * Raw list of server items behind the adapter. It is taken from the store on the first refresh
     * and refilled in place after that.
     */
    private ArrayList servers;
    private Context context;
    private EditText input;
    private ListView list;
    private ServerAdapter adapter;
    private ServerManager store;
    private BroadcastReceiver serversReceiver;

    /**
     * Needs store and list set before it runs. The first call takes the store's list as is and
     * builds the adapter over it. Later calls clear and refill that same list object and call
     * notifyDataSetChanged instead of creating a new adapter.
     */
    private void refreshList() {
        if (servers != null) {
            servers.clear();
            servers.addAll(store.getAllServers());
        } else {
            servers = store.getAllServers();
        }
        if (adapter == null) {
            adapter = new ServerAdapter(context, servers);
        } else {
            adapter.notifyDataSetChanged();
        }
        list.setAdapter(adapter);
    }

    private void setupViews() {

        // Back
        TextView backButton = findViewById(ResourceIds.back_button);
        // The back control may be absent from the layout; the status button and list below have no
        // such check and must exist.
        if (backButton != null) {
            String val = NoshUtils.getTranslation("action_back", context);
            // An empty translation falls back to the English label.
            if (val.isEmpty()) val = "Back";
            backButton.setText(val);
            backButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NoshUtils.disableViewBriefly(v);
                    finish();
                }
            });
        }

        TextView toggleServerStatus = findViewById(ResourceIds.server_status_button);
        toggleServerStatus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(ServerSettings.this, ServerStatus.class);
                startActivity(i);
            }
        });
        input = findViewById(ResourceIds.server_input);

        Button addButton = findViewById(ResourceIds.add_button);
        if (addButton != null) {
            String val = NoshUtils.getTranslation("add_button", context);
            if (val.isEmpty()) val = "Add";
            addButton.setText(val);
            addButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NoshUtils.disableViewBriefly(v);
                    // Only an empty string is rejected; the text is not trimmed, so a name of just
                    // spaces is still added.
                    String item = input.getText().toString();
                    if (!item.isEmpty()) {
                        // New servers start active and unflagged, with a light grey colour and
                        // both dates set to now.
                        CardItem card = new CardItem();
                        card.setName(item);
                        card.setColor("#F0F0F0");
                        card.setCreatedDate(new Date());
                        card.setUpdatedDate(new Date());
                        card.setActive(true);
                        card.setFlagged(false);
                        store.addServer(card);
                        // Clearing the field and refreshing shows the new server at once, without
                        // waiting for a broadcast.
                        input.setText("");
                        refreshList();
                    }
                }
            });
        }

        list = findViewById(ResourceIds.list_view);
        list.setBackgroundColor(Color.WHITE);
        list.setCacheColorHint(Color.WHITE);

        refreshList();
    }

    /**
     * Passes the item unchanged to the store's updateServer; nothing here changes the list or
     * refreshes the view.
     */
    public void removeServer(CardItem server) {
        store.updateServer(server);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Dialog popup
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.gravity = Gravity.CENTER;
        getWindow().setAttributes(params);

        // requestWindowFeature has to run before setContentView, which the platform requires for
        // window features.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Touches outside the dialog do not close it; it closes through the back control or system
        // back.
        setFinishOnTouchOutside(false);
        setContentView(LayoutIds.server_settings);

        // context is set before setupViews because the translation lookups and the adapter built
        // there read it.
        context = this;
        try {
            ViewGroup parent = (ViewGroup) ((ViewGroup) this.findViewById(android.R.id.content)).getChildAt(0);
            parent.getLayoutParams();
        } catch (Exception e) {
        }

        // The store must exist before setupViews, whose final refreshList reads from it.
        store = new ServerManager(context);
        setupViews();
        serversReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent i) {
                refreshList();
            }
        };
        // On Android 13 and later the receiver is registered on the application context as not
        // exported, so broadcasts from other apps do not reach it. Older versions register on the
        // activity.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            androidx.core.content.ContextCompat.registerReceiver(getApplicationContext(), serversReceiver, new IntentFilter("servers_updated"), null, null, androidx.core.content.ContextCompat.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(serversReceiver, new IntentFilter("servers_updated"));
        }

    }

    @Override
    protected void onDestroy() {
        // Unregisters from the same context chosen in onCreate; unregistering from a different
        // context than the one registered with throws IllegalArgumentException.
        if (serversReceiver != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                getApplicationContext().unregisterReceiver(serversReceiver);
            } else {
                unregisterReceiver(serversReceiver);
            }
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Focus moves to the input field before the default back handling finishes the activity.
        if (input != null) {
            input.requestFocus();
        }
        super.onBackPressed();
    }
}
