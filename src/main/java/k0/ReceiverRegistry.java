/*
 * Process-wide singleton, created lazily under a static lock and tied to the application context,
 * holding receiver and action maps and a list of pending broadcasts. The pending list is guarded
 * by the monitor of the receivers map. A Handler on the main looper turns message code 1 into
 * dispatchPending, so pending records are drained on the main thread; other codes get default
 * handling.
 */
package k0;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.os.Handler;
import android.os.Message;

import java.util.ArrayList;
import java.util.HashMap;

public final class ReceiverRegistry {
    /**
     * Guards only the creation of instance.
     */
    private static final Object lock = new Object();

    private static ReceiverRegistry instance;

    /**
     * Keyed by BroadcastReceiver, each value an ArrayList of its registrations; its monitor also
     * guards pending.
     */
    private final HashMap receivers = new HashMap();
    private final HashMap actions = new HashMap();
    private final ArrayList pending = new ArrayList();
    private final Handler handler;
    private final Context appContext;

    private static abstract class PendingBroadcast {
    }

    private ReceiverRegistry(Context context) {
        this.appContext = context;
        this.handler = new Handler(context.getMainLooper()) {
            public void handleMessage(Message message) {
                if (message.what != 1) {
                    super.handleMessage(message);
                } else {
                    ReceiverRegistry.this.dispatchPending();
                }
            }
        };
    }

    public static ReceiverRegistry getInstance(Context context) {
        synchronized(lock) {
            if(instance == null) {
                // Keeping the application context means the singleton does not hold on to the
                // Activity that first asked for it.
                instance = new ReceiverRegistry(context.getApplicationContext());
            }

            return instance;
        }
    }

    /**
     * Returns at once when nothing is pending; otherwise it copies and clears the list under the
     * lock, so broadcasts queued meanwhile wait for a later pass.
     */
    void dispatchPending() {
        int size;
        PendingBroadcast[] records;
        do {
            synchronized(this.receivers) {
                size = this.pending.size();
                if(size <= 0) {
                    return;
                }

                records = new PendingBroadcast[size];
                this.pending.toArray(records);
                this.pending.clear();
            }
        } while(size <= 0);

        PendingBroadcast first = records[0];
        throw null;
    }

    public void unregisterReceiver(BroadcastReceiver receiver) {
        synchronized(this.receivers) {
            // remove yields null for a receiver that was never registered, which returns quietly.
            ArrayList registrations = (ArrayList)this.receivers.remove(receiver);
            if(registrations == null) {
                return;
            }
            int last = registrations.size() - 1;
            if(last >= 0) {
                android.support.v4.media.session.b_2.a(registrations.get(last));
                throw null;
            }
        }
    }

}
