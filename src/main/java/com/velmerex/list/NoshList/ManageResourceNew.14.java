package com.velmerex.list.NoshList;

import app.adapters.ItemSelectionDialog;
import app.adapters.ScheduleAdapter;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;
import com.velmerex.list.NoshList.util.Localization;
import app.resources.DrawableIds;
import app.resources.ResourceIds;
import app.waitlist2.PartyPopupView;

import java.util.ArrayList;
import java.util.List;

public class ManageResourceNew extends Activity implements ScheduleAdapter.OnItemClickListener,
        ScheduleAdapter.OnItemLongClickListener,
        ItemSelectionDialog.ItemSelectionListener,
        ItemSelectionDialog.ItemActionListener, PartyPopupView.ItemActionCallback {

    private RadioGroup sortRadioGroup;
    private RadioGroup notesGroup;
    private boolean isFloorLayout;
    long defaultLayoutId;
    Context context;
    SharedPreferences prefs;
    private int sectionSortMode;
    private List displayedParties;
    private ArrayList selectedResources;
    private TextView emptyText2;

    /**
     * Reads the saved sort column and direction, labels the headers, puts an arrow on the sorted
     * column and makes each sortable header a sort toggle. prefs, context and the content view
     * holding these header ids must be set before this runs. A saved mode outside 0..3 leaves
     * every header without an arrow.
     */
    private void setupSortHeaders() {
        sectionSortMode = prefs.getInt("listviewsort", 0); // 0=status,1=time,2=assigned,3=section
        // True means descending: it shows arrowDown and is saved under "listviewsortad". It
        // defaults to false, so a first run sorts ascending.
        isFloorLayout = prefs.getBoolean("listviewsortad", false);
        // Replaced on every call, so any list built earlier is dropped.
        displayedParties = new ArrayList();

        // Declared final so the click listeners below can read and redraw the headers.
        final TextView statusHeader = (TextView) findViewById(ResourceIds.statusHeader);
        statusHeader.setText(Localization.getString("waitlist_header_status", context));
        final TextView timeHeader = (TextView) findViewById(ResourceIds.timeHeader);
        timeHeader.setText(Localization.getString("resource_list_header_time", context));
        final TextView assignHeader = (TextView) findViewById(ResourceIds.assignHeader);
        assignHeader.setText(Localization.getString("waitlist_header_assign", context));
        ((TextView) findViewById(ResourceIds.notesHeader)).setText(Localization.getString("waitlist_header_notes", context));
        ((TextView) findViewById(ResourceIds.customerHeader)).setText(Localization.getString("resource_list_header_customer", context));
        final TextView sectionHeader = (TextView) findViewById(ResourceIds.sectionHeader);
        sectionHeader.setText(Localization.getString("edit_layout_section", context));

        // Clears all arrows first so that only the sorted column ends up with one.
        statusHeader.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        timeHeader.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        assignHeader.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        sectionHeader.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);

        if (sectionSortMode == 0) {
            if (isFloorLayout) {
                statusHeader.setCompoundDrawablesWithIntrinsicBounds(0,0,0, DrawableIds.arrowDown);
            } else {
                statusHeader.setCompoundDrawablesWithIntrinsicBounds(0,0,0, DrawableIds.arrowUp);
            }
        } else if (sectionSortMode == 1) {
            if (isFloorLayout) {
                timeHeader.setCompoundDrawablesWithIntrinsicBounds(0, 0,0, DrawableIds.arrowDown);
            } else {
                timeHeader.setCompoundDrawablesWithIntrinsicBounds(0, 0,0, DrawableIds.arrowUp);
            }
        } else if (sectionSortMode == 2) {
            if (isFloorLayout) {
                assignHeader.setCompoundDrawablesWithIntrinsicBounds(0, 0,0, DrawableIds.arrowDown);
            } else {
                assignHeader.setCompoundDrawablesWithIntrinsicBounds(0, 0,0, DrawableIds.arrowUp);
            }
        } else if (sectionSortMode == 3) {
            if (isFloorLayout) {
                sectionHeader.setCompoundDrawablesWithIntrinsicBounds(0, 0,0, DrawableIds.arrowDown);
            } else {
                sectionHeader.setCompoundDrawablesWithIntrinsicBounds(0, 0,0, DrawableIds.arrowUp);
            }
        }


        statusHeader.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Runs before the mode and direction change, so it sees the previous sort.
                refreshAdapters();
                statusHeader.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                timeHeader.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                assignHeader.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                sectionHeader.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);

                // Clicking the current column flips its direction. Clicking another column
                // switches to it and starts ascending. For example, mode 1 ascending becomes mode
                // 0 ascending, and a second click makes it mode 0 descending.
                if (sectionSortMode == 0) {
                    isFloorLayout = !isFloorLayout;
                } else {
                    sectionSortMode = 0;
                    isFloorLayout = false;
                }

                if (isFloorLayout) {
                    statusHeader.setCompoundDrawablesWithIntrinsicBounds(0,0,0, DrawableIds.arrowDown);
                } else {
                    statusHeader.setCompoundDrawablesWithIntrinsicBounds(0,0,0, DrawableIds.arrowUp);
                }
                // Two separate editors, so direction and mode are committed as two asynchronous
                // writes rather than one.
                prefs.edit().putBoolean("listviewsortad", isFloorLayout).apply();
                prefs.edit().putInt("listviewsort", sectionSortMode).apply();
                // The Handler is bound to this thread's looper. The posted refresh runs after this
                // click returns, once the new mode and arrow are in place.
                new Handler().post(new Runnable() {
                    public void run() {
                        refreshResourceList();
                    }
                });
            }
        });


        timeHeader.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same toggle as the status header, for mode 1.
                refreshAdapters();
                statusHeader.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                timeHeader.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                assignHeader.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                sectionHeader.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);

                if (sectionSortMode == 1) {
                    isFloorLayout = !isFloorLayout;
                } else {
                    sectionSortMode = 1;
                    isFloorLayout = false;
                }

                if (isFloorLayout) {
                    timeHeader.setCompoundDrawablesWithIntrinsicBounds(0,0,0, DrawableIds.arrowDown);
                } else {
                    timeHeader.setCompoundDrawablesWithIntrinsicBounds(0,0,0, DrawableIds.arrowUp);
                }
                prefs.edit().putBoolean("listviewsortad", isFloorLayout).apply();
                prefs.edit().putInt("listviewsort", sectionSortMode).apply();
                new Handler().post(new Runnable() {
                    public void run() {
                        refreshResourceList();
                    }
                });
            }
        });

        assignHeader.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same toggle as the status header, for mode 2.
                refreshAdapters();
                statusHeader.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                timeHeader.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                assignHeader.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                sectionHeader.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);

                if (sectionSortMode == 2) {
                    isFloorLayout = !isFloorLayout;
                } else {
                    sectionSortMode = 2;
                    isFloorLayout = false;
                }

                if (isFloorLayout) {
                    assignHeader.setCompoundDrawablesWithIntrinsicBounds(0,0,0, DrawableIds.arrowDown);
                } else {
                    assignHeader.setCompoundDrawablesWithIntrinsicBounds(0,0,0, DrawableIds.arrowUp);
                }
                prefs.edit().putBoolean("listviewsortad", isFloorLayout).apply();
                prefs.edit().putInt("listviewsort", sectionSortMode).apply();
                new Handler().post(new Runnable() {
                    public void run() {
                        refreshResourceList();
                    }
                });
            }
        });

        sectionHeader.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same toggle as the status header, for mode 3.
                refreshAdapters();
                statusHeader.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                timeHeader.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                assignHeader.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                sectionHeader.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);

                if (sectionSortMode == 3) {
                    isFloorLayout = !isFloorLayout;
                } else {
                    sectionSortMode = 3;
                    isFloorLayout = false;
                }

                if (isFloorLayout) {
                    sectionHeader.setCompoundDrawablesWithIntrinsicBounds(0,0,0, DrawableIds.arrowDown);
                } else {
                    sectionHeader.setCompoundDrawablesWithIntrinsicBounds(0,0,0, DrawableIds.arrowUp);
                }
                prefs.edit().putBoolean("listviewsortad", isFloorLayout).apply();
                prefs.edit().putInt("listviewsort", sectionSortMode).apply();
                new Handler().post(new Runnable() {
                    public void run() {
                        refreshResourceList();
                    }
                });
            }
        });
    }

}
