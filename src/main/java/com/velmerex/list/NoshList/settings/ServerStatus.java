/*
 * Shows every stored server in a centred, title-less, dialog-style list built with a
 * ColorToggleAdapter, with only a back control. onCreate creates the ServerManager store, then
 * setupViews finds the list and fills it through refreshList. A receiver for "servers_updated"
 * broadcasts reruns refreshList, so changes made elsewhere appear while the screen is open. The
 * receiver is registered in onCreate and removed in onDestroy on the matching context.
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
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.velmerex.list.NoshList.util.NoshUtils;

import app.resources.ResourceIds;
import app.resources.LayoutIds;

import app.adapters.ColorToggleAdapter;

import java.util.ArrayList;

import app.waitlist.CardItem;
import app.waitlist.ServerManager;

public class ServerStatus extends Activity {
    private ArrayList servers;
    private Context context;
    private ListView list;
    private ColorToggleAdapter adapter;
    private ServerManager store;
    private BroadcastReceiver serversReceiver;

    /**
     * The first call adopts the list returned by the store and creates the adapter. Later calls
     * refill that same list object and notify the adapter, so the adapter instance is kept.
     */
    private void refreshList() {
        if (servers != null) {
            servers.clear();
            servers.addAll(store.getAllServers());
        } else {
            servers = store.getAllServers();
        }
        if (adapter == null) {
            adapter = new ColorToggleAdapter(context, servers);
        } else {
            adapter.notifyDataSetChanged();
        }
        list.setAdapter(adapter);
    }

    private void setupViews() {

        // Back
        TextView backButton = findViewById(ResourceIds.back_button);
        if (backButton != null) {
            String val = NoshUtils.getTranslation("action_back", context);
            // Falls back to English when the translation is empty.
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

        list = findViewById(ResourceIds.list_view);
        list.setBackgroundColor(Color.WHITE);
        list.setCacheColorHint(Color.WHITE);
        // Runs after list is assigned and after onCreate has created the store; reversing either
        // order leaves a null field here.
        refreshList();
    }

    /**
     * Forwards the item unchanged to the store's updateServer and does not refresh the list
     * itself.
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

        // Has to come before setContentView, which the platform requires for window features.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setFinishOnTouchOutside(false);
        setContentView(LayoutIds.server_status);


        context = this;
        // Any exception from reading the content root's first child is printed and otherwise
        // ignored, so setup carries on.
        try {
            ViewGroup parent = (ViewGroup) ((ViewGroup) this.findViewById(android.R.id.content)).getChildAt(0);
            parent.getLayoutParams();
        } catch (Exception e) {
            e.printStackTrace();
        }

        store = new ServerManager(context);
        setupViews();
        serversReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent i) {
                refreshList();
            }
        };
        // From Android 13 the receiver is registered on the application context and is not
        // exported; earlier versions use the activity context.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            ContextCompat.registerReceiver(getApplicationContext(), serversReceiver, new IntentFilter("servers_updated"), null, null, ContextCompat.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(serversReceiver, new IntentFilter("servers_updated"));
        }
    }

    @Override
    protected void onDestroy() {
        // Unregisters from the same context chosen in onCreate, which the platform requires.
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
        super.onBackPressed();
    }
}
