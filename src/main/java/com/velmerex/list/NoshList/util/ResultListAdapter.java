/*
 * Fills resource-list rows through a recycled ViewHolder. Each row shows the resource size in a
 * title cell colored by status, a name, notes, a distance line built from duration and pending
 * counts, and an estimated time from the linked waitlist entries. Highlighting depends on the
 * group mode: in "no" mode, membership in NoshUtils.pendingRequests and the selected id decide it;
 * in "yes" mode, each pending entry is split into comma-separated ids.
 */
package com.velmerex.list.NoshList.util;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.resources.LayoutIds;
import app.resources.ResourceIds;

import java.util.ArrayList;
import java.util.Date;

import app.waitlist.WaitlistEntry;
import app.waitlist.Section;
import app.waitlist.ResourceItem;

public class ResultListAdapter extends BaseAdapter {

    private ArrayList items;
    private Context context;
    private String selectedId;
    private boolean filterMode;
    private boolean hideDetails;
    /**
     * Only "no" and "yes" (case-insensitive) change highlighting in getView; other values leave
     * just the selection color.
     */
    private String groupMode;

    public ResultListAdapter(ArrayList items, Context context) {
        this.items = items;
        this.context = context;
        selectedId = "";
        this.filterMode = false;
        this.hideDetails = false;
        groupMode = "no";
    }

    /**
     * hideDetails is not set here and keeps its default false, so the section line is shown.
     */
    public ResultListAdapter(ArrayList items, Context context, boolean filterMode, String groupMode) {
        this.items = items;
        this.context = context;
        selectedId = "";
        this.filterMode = filterMode;
        this.groupMode = groupMode;
    }

    @Override
    public ResourceItem getItem(int position) {
        return (ResourceItem) items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public int getCount() {
        return items.size();
    }


    private static class ViewHolder {
        TextView titleView;
        LinearLayout leftLayout;
        LinearLayout rightLayout;
        TextView distanceView;
        TextView nameView;
        TextView addressView;
        TextView detailView;
        TextView extraView;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Views are inflated and looked up once per recycled row; the holder stored as the tag
        // avoids repeated findViewById calls.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(LayoutIds.resultListItem, parent, false);
            holder = new ViewHolder();
            holder.titleView = convertView.findViewById(ResourceIds.resourceTitle);
            holder.leftLayout = convertView.findViewById(ResourceIds.resourceLeftLayout);
            holder.rightLayout = convertView.findViewById(ResourceIds.resourceRow);
            holder.distanceView = convertView.findViewById(ResourceIds.resourceDistance);
            holder.nameView = convertView.findViewById(ResourceIds.resourceName);
            holder.addressView = convertView.findViewById(ResourceIds.resourceAddress);
            holder.detailView = convertView.findViewById(ResourceIds.resourceDetail);
            holder.extraView = convertView.findViewById(ResourceIds.resourceExtra);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        TextView title = holder.titleView;
        LinearLayout abLay = holder.leftLayout;
        LinearLayout listbg = holder.rightLayout;
        TextView distance = holder.distanceView;
        TextView name = holder.nameView;
        TextView address = holder.addressView;
        TextView detail = holder.detailView;
        TextView extra = holder.extraView;

        ResourceItem r = (ResourceItem) items.get(position);
        // Recycled rows keep the previous row's text, so every field is cleared before being
        // filled.
        title.setText("");
        distance.setText("");
        name.setText("");
        address.setText("");
        detail.setText("");
        extra.setText("");

        // Initial background; the pending check in "no" mode may replace it later.
        if (r.getResourceId().equals(selectedId))
            listbg.setBackgroundColor(Color.parseColor("#B4B4B4"));
        else
            listbg.setBackgroundColor(Color.parseColor("#ffffff"));

        WaitlistEntry wl = null;

        title.setText(Integer.toString(r.getSize()));
        name.setText(r.getDisplayName());
        String addressStr = "";

        // Status id 0 takes the notes and time from the secondary entry; any other id also builds
        // the distance line from the primary entry.
        int sw = r.getPlaceStatus().getId();
        if (sw == 0) {
            wl = r.getSecondaryRef();
            if (wl != null) {
                addressStr = wl.getNotes();
                address.setText(addressStr);
                // An arrival time, when present, wins; otherwise the ready time is the added date
                // plus the estimated wait in minutes.
                if (wl.getEstimatedArrivalTime() != null) {
                    detail.setText(NoshUtils
                            .fromHtml("<font color='#FFA500'>"
                                    + NoshUtils.formatTime12(wl.getEstimatedArrivalTime())
                                    + "</font>"));
                } else if (wl.getAddedDate() != null) {
                    // Minutes become milliseconds: a wait of 15 adds 15 * 60000 = 900000 ms to the
                    // added time.
                    Date estimatedReadyTime = new Date(wl.getAddedDate()
                            .getTime()
                            + (wl.getEstimatedWait() * 60000));
                    detail.setText(NoshUtils
                            .fromHtml("<font color='#FFA500'>"
                                    + NoshUtils
                                    .formatTime12(estimatedReadyTime)
                                    + "</font>"));
                }
            }
        } else {
            // The last update value serves as the pending count shown in the distance line.
            long pendingCount = r.getLastUpdate();
            wl = r.getPrimaryRef();
            if (wl != null && wl.getTakenResource()) {
                // Status 1 shows only the duration, as "12 m"; other non-zero statuses add the
                // pending count on a second line, so duration 12 and count 5 give "12\n(5) m".
                if (sw == 1)
                    distance.setText(r.getDurationMs() + " m");
                else
                    distance.setText(r.getDurationMs() + "\n("
                            + pendingCount + ") m");
                addressStr = wl.getNotes();
            } else {
                distance.setText(pendingCount + " m");
            }
            // A negative count clears the distance, overriding both branches above.
            if (pendingCount < 0) {
                distance.setText("");
            }
            wl = r.getSecondaryRef();
            if (wl != null) {
                // Unlike status 0, the arrival time is used only when the estimated wait is 0;
                // otherwise, given an added date, the time is the added date plus the wait.
                if (wl.getEstimatedWait() == 0
                        && wl.getEstimatedArrivalTime() != null) {
                    detail.setText(NoshUtils.fromHtml("<font color='#FFA500'>"
                            + NoshUtils.formatTime12(wl
                            .getEstimatedArrivalTime()) + "</font>"));
                } else if (wl.getAddedDate() != null) {
                    Date estimatedReadyTime = new Date(wl.getAddedDate()
                            .getTime()
                            + (wl.getEstimatedWait() * 60000));
                    detail.setText(NoshUtils
                            .fromHtml("<font color='#FFA500'>"
                                    + NoshUtils
                                    .formatTime12(estimatedReadyTime)
                                    + "</font>"));
                }
            }
            address.setText(NoshUtils.fromHtml(addressStr));
        }


        AppConstants.ResourceStatusColor[] rs = AppConstants.ResourceStatusColor.values();
        // Defaults to the first enum constant's color; the loop overwrites it for each constant
        // whose id equals the status id, so the last match wins.
        String bgColor = rs[0].getBgColor();
        for(AppConstants.ResourceStatusColor r1:AppConstants.ResourceStatusColor.values()){
            if(r1.getId() == r.getPlaceStatus().getId()){
                bgColor = r1.getBgColor();
            }
        }
        title.setBackgroundColor(Color.parseColor(bgColor));

        if (sw < 0) {
            distance.setVisibility(View.INVISIBLE);
        } else {
            distance.setVisibility(View.VISIBLE);
        }
        if (groupMode.equalsIgnoreCase("no")) {
            // Filter mode skips the pending highlight and the left layout toggle, leaving the
            // background from the selection check.
            if (!filterMode) {
                // Exact match of the resource id against the pending set; in this mode the left
                // layout is shown only for pending rows.
                if (NoshUtils.pendingRequests.contains(r.getResourceId())) {
                    listbg.setBackgroundColor(Color.parseColor("#B4B4B4"));
                    abLay.setVisibility(View.VISIBLE);
                } else {
                    listbg.setBackgroundColor(Color.WHITE);
                    abLay.setBackgroundColor(Color.WHITE);
                    abLay.setVisibility(View.GONE);
                }
                if (r.getResourceId().equals(selectedId))
                    listbg.setBackgroundColor(Color.parseColor("#B4B4B4"));
            }

            if (!hideDetails) {
                Section section = r.getType();
                if (section != null) {
                    extra.setText(section.getDescription());
                    // Indexes 0 to 7 look up a PartyStatusColor text color, falling back to
                    // #e4e4e4 when no constant has that id; index 8 has its own color, and any
                    // other index leaves the current text color.
                    if (r.getIndex() >= 0 && r.getIndex() < 8) {
                        String colorStr = "#e4e4e4";
                        for (AppConstants.PartyStatusColor vs : AppConstants.PartyStatusColor.values()) {
                            if (vs.getId() == r.getIndex()) {
                                colorStr = vs.getTextColor();
                            }
                        }
                        extra.setTextColor(Color.parseColor(colorStr));
                    }
                    if (r.getIndex() == 8) {
                        extra.setTextColor(Color.parseColor("#adadad"));
                    }
                }
            }
        } else if (groupMode.equalsIgnoreCase("yes")) {
            // Pending entries may hold several comma-separated ids
            boolean is_pending = false;
            // The break leaves only the inner loop; remaining entries are still scanned, but
            // is_pending stays true. For the entry "12,15", resource 15 matches.
            for (String req : NoshUtils.pendingRequests) {
                String[] m = req.split(",");
                for (String p : m) {
                    if (p.equalsIgnoreCase(String.valueOf(r.getResourceId()))) {
                        is_pending = true;
                        break;
                    }
                }
            }
            // Only pending rows are recolored here; others keep the background from the selection
            // check, and the left layout's visibility is not touched.
            if (is_pending) {
                listbg.setBackgroundColor(Color.parseColor("#B4B4B4"));
            }
        }

        return convertView;
    }
}
