/*
 * Drives a RecyclerView of ResourceItem schedule rows. Their look depends on the item's place
 * status, the list-appearance and "colors_for_selection" preferences, and selection state read
 * from the hosting ManageResourceNew, so the context must be that activity. bindItem resets a
 * recycled holder, draws a status-coloured background with an optional stroke, fills texts from
 * the item's primary and secondary WaitlistEntry references, and finally hides views per
 * appearance. New lists go through submitList, which queues them, diffs the head against the
 * current items on a worker thread, and applies the result on the main thread before moving to the
 * newest queued list. Clicks and long clicks are forwarded with the adapter position.
 */
package app.adapters;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;

import com.velmerex.list.NoshList.ManageResourceNew;
import com.velmerex.list.NoshList.util.AppConstants;
import com.velmerex.list.NoshList.util.NoshUtils;

import app.resources.ColorRes;
import app.resources.LayoutIds;
import app.resources.ResourceIds;
import app.util.ItemDiffCallback;
import app.waitlist.NoshListDatabaseHelper;
import app.waitlist.ResourceItem;
import app.waitlist.WaitlistEntry;
import app.waitlist2.AppPreferences;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ScheduleAdapter extends RecyclerView.Adapter {

    private final Context context;
    private List items;

    private OnItemClickListener clickListener;
    private OnItemLongClickListener longClickListener;
    private String upcomingLabel;
    private String minLabel;
    private String minutesShortLabel;

    // Lists waiting to be diffed; only the head is being processed at any time
    private ArrayDeque pendingLists = new ArrayDeque<>();

    public ScheduleAdapter(Context context, List items,
                           OnItemClickListener clickListener,
                           OnItemLongClickListener longClickListener) {
        this.context = context;
        // Takes a copy, so later changes to the caller's list do not alter the adapter's contents
        // behind DiffUtil.
        this.items = new ArrayList<>(items);
        this.clickListener = clickListener;
        this.longClickListener = longClickListener;
        // The translated labels are fetched once here and used by bindItem as templates and
        // suffixes, so a language change needs a new adapter.
        this.upcomingLabel = NoshUtils.getTranslation("upcoming_customers", context);
        this.minLabel = NoshUtils.getTranslation("app_min", context);
        this.minutesShortLabel = NoshUtils.getTranslation("minutes_shortened", context);
    }

    @Override
    public ScheduleViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context)
                .inflate(LayoutIds.item_schedule, parent, false);
        return new ScheduleViewHolder(view, clickListener, longClickListener);
    }

    public void bindItem(ScheduleViewHolder holder, final int position) {
        ResourceItem entry = (ResourceItem) items.get(position);
        // Both preferences are reread on every bind, so a change takes effect on the next rebind
        // without rebuilding the adapter.
        int listAppearance = AppPreferences.getListAppearance(context);
        String colorPref = NoshListDatabaseHelper.getPreferences(context).getString("colors_for_selection", "section");

        // Every text is blanked first because holders are recycled and most fields below are
        // filled only on some branches.
        holder.startText.setText("");
        holder.endText.setText("");
        holder.detailText.setText("");
        holder.statusText.setText("");
        holder.timeText.setText("");
        holder.durationText.setText("");
        holder.sectionBadge.setText("");
        holder.badgeText.setText("");
        holder.badgeText.setVisibility(View.GONE);

        // The server badge appears only when the item has a holder, the host allows sorting by
        // server, and the holder's description is non-empty. It is tinted with the holder's colour
        // only under the "server" colour preference.
        if (entry.getHolder() != null && ((ManageResourceNew) context).canSortByServer()) {
            if (!entry.getHolder().getDescription().isEmpty()) {
                holder.badgeText.setText(entry.getHolder().getInitials());
                holder.badgeText.setVisibility(View.VISIBLE);
                if (colorPref.equalsIgnoreCase("server")) {
                    holder.badgeText.setBackgroundColor(Color.parseColor(entry.getHolder().getColor()));
                    holder.badgeText.setTextColor(Color.WHITE);
                }
            }
        }

        // Visibility is restored here because earlier binds may have hidden these views. Examples
        // are durationText for a negative status, or several views under appearance 0.
        holder.startText.setVisibility(View.VISIBLE);
        holder.endText.setVisibility(View.VISIBLE);
        holder.sectionBadge.setVisibility(View.VISIBLE);
        holder.durationText.setVisibility(View.VISIBLE);
        holder.timeText.setVisibility(View.VISIBLE);
        holder.statusText.setVisibility(View.VISIBLE);

        holder.numberText.setText(String.valueOf(entry.getSize()));
        holder.titleText.setText(((ResourceItem) items.get(position)).getDisplayName());

        // Starts from the first status colour, then takes the last constant whose id equals the
        // place-status value. With no match, the first constant's colours stay.
        AppConstants.ResourceStatusColor status = AppConstants.ResourceStatusColor.values()[0];
        String bgColor = status.getBgColor(), textColor = status.getTextColor();

        for (AppConstants.ResourceStatusColor s : AppConstants.ResourceStatusColor.values()) {
            if (s.getId() == entry.getPlaceStatus().getValue()) {
                textColor = s.getTextColor();
                bgColor = s.getBgColor();
            }
        }

        int bg = Color.parseColor(bgColor);
        GradientDrawable bgShape = new GradientDrawable();
        boolean stroked = false;

        // Selection is matched by the item's position value, not its resource id. A match draws a
        // 2 px black stroke and sets stroked.
        ArrayList selected = ((ManageResourceNew) context).getSelectedIds();
        if (selected.size() > 0) {
            if (selected.indexOf(entry.getPosition()) >= 0) {
                bgShape.setStroke(2, Color.BLACK);
                stroked = true;
            }
        }

        // The host's current party gets a stroke in the status text colour. This runs after the
        // selection stroke, so it replaces a black stroke on the same item.
        ResourceItem activeRes = ((ManageResourceNew) context).getCurrentParty();
        if (activeRes != null) {
            if (entry.getResourceId().equalsIgnoreCase(activeRes.getResourceId())) {
                bgShape.setStroke(2, Color.parseColor(textColor));
            }
        }

        // In a view mode above zero, selected parties are matched by resource id and stroked in
        // the status text colour, unless the black selection stroke is already set.
        if (((ManageResourceNew) context).getViewMode() > 0) {
            ArrayList selectedPartys = ((ManageResourceNew) context).getSelectedParties();

            if (selectedPartys != null && selectedPartys.size() >= 0) {
                if (selectedPartys.indexOf(entry.getResourceId()) >= 0) {
                    if (!stroked) {
                        bgShape.setStroke(2, Color.parseColor(textColor));
                    }
                }
            }
        }

        // The fill goes on the same drawable as the stroke, so border and background form one
        // shape.
        bgShape.setColor(bg);
        holder.itemView.setBackground(bgShape);

        // Status 0 rows show only the secondary reference: its name, its notes, and an expected
        // time.
        if (entry.getPlaceStatus().getValue() == 0) {
            holder.titleText.setTextColor(Color.BLACK);
            WaitlistEntry cont = entry.getSecondaryRef();
            if (cont != null) {
                holder.endText.setText(cont.getNotes());
                if (cont.getName() != null) {
                    holder.startText.setText(cont.getName());
                }
                String b = "";
                // The expected time prefers the arrival time; otherwise it is the added date plus
                // the wait in minutes. For example, an entry added at 12:00 with a wait of 15
                // gives 12:15, an offset of 15 × 60000 ms.
                if (cont.getEstimatedArrivalTime() != null) {
                    b = NoshUtils.formatTime(cont.getEstimatedArrivalTime());
                } else {
                    if (cont.getAddedDate() != null) {
                        b = NoshUtils.formatTime(new Date(cont.getAddedDate().getTime() + cont.getEstimatedWait() * 60000));
                    }
                }
                // A color value above 1 wraps the time in the upcoming label, filling [count] with
                // color minus 1; a value of 3 shows a count of 2.
                if (entry.getColor() > 1) {
                    b = upcomingLabel.replace("[name]", b).replace("[count]", String.valueOf(entry.getColor() - 1));
                }
                holder.detailText.setText(b);
            }
        } else {
            WaitlistEntry customer = entry.getPrimaryRef();
            // msg is the last-update value with the minute label, such as "10 min" with a "min"
            // label, or the bare "10" under appearance 0.
            long d = entry.getLastUpdate();
            String msg = d + " " + minLabel;
            if (listAppearance == 0) {
                msg = d + "";
            }
            // When the primary reference holds the resource, its notes and name fill the time and
            // status texts. Status 1 shows the duration alone, while other statuses append msg in
            // parentheses. That gives "45 min (10 min)" under appearance 1, or "45 (10) m" under
            // appearance 0 with an "m" short label.
            if (customer != null && customer.getTakenResource()) {
                holder.timeText.setText(customer.getNotes());
                if (customer.getName() != null) {
                    holder.statusText.setText(customer.getName());
                }
                if (entry.getPlaceStatus().getValue() == 1) {
                    if (listAppearance == 0) {
                        holder.durationText.setText(entry.getDurationMs() + " " + minutesShortLabel);
                    } else {
                        holder.durationText.setText(entry.getDurationMs() + " " + minLabel);
                    }

                } else {
                    if (listAppearance == 0) {
                        holder.durationText.setText(entry.getDurationMs() + " (" + msg + ") " + minutesShortLabel);
                    } else {
                        holder.durationText.setText(entry.getDurationMs() + " " + minLabel + " (" + msg + ")");
                    }
                }
            } else {
                // Without a holding primary reference, only the last-update value is shown, always
                // followed by a minute label.
                if (listAppearance == 0) {
                    String msg2 = d + " " + minutesShortLabel;
                    holder.durationText.setText(msg2);
                } else {
                    holder.durationText.setText(msg);
                }
            }
            WaitlistEntry cont = entry.getSecondaryRef();
            if (cont != null) {
                if (cont.getName() != null) {
                    holder.startText.setText(cont.getName());
                }
                holder.endText.setText(cont.getNotes());
                String b = "";
                // Unlike the status 0 branch, the arrival time is used only when the estimated
                // wait is zero; otherwise the added date plus wait is shown.
                if (cont.getEstimatedWait() == 0 && cont.getEstimatedArrivalTime() != null) {
                    b = NoshUtils.formatTime(cont.getEstimatedArrivalTime());
                } else {
                    if (cont.getAddedDate() != null) {
                        b = NoshUtils.formatTime(new Date(cont.getAddedDate().getTime() + cont.getEstimatedWait() * 60000));
                    }
                }
                if (entry.getColor() > 1) {
                    b = upcomingLabel.replace("[name]", b).replace("[count]", String.valueOf(entry.getColor() - 1));
                }
                holder.detailText.setText(b);
            }
            // The else here runs only for negative statuses, since zero took the branch above.
            // Such rows hide the duration and show "Unavailable", which the type name may later
            // overwrite under appearance 0.
            if (entry.getPlaceStatus().getValue() > 0) {
                holder.titleText.setTextColor(ContextCompat.getColor(context, ColorRes.schedule_title_active));
            } else {
                holder.titleText.setTextColor(Color.BLACK);
                holder.durationText.setVisibility(View.INVISIBLE);
                holder.statusText.setText("Unavailable");
            }
        }

        // Under appearance 0 the status text becomes the section label. With the "section"
        // preference it gets white text on the party colour for indices 0 to 7, or a transparent
        // background at 8. With any other preference only its text turns grey.
        if (listAppearance == 0) {
            String statusColor1 = "#e4e4e4";
            if (colorPref.equalsIgnoreCase("section")) {
                if (entry.getIndex() >= 0 && entry.getIndex() < 8) {
                    // Same last-match lookup as above; if no constant has this index as its id,
                    // the default grey stays.
                    AppConstants.PartyStatusColor[] col = AppConstants.PartyStatusColor.values();
                    for (AppConstants.PartyStatusColor c : col) {
                        if (c.getId() == entry.getIndex()) {
                            statusColor1 = c.getTextColor();
                        }
                    }
                    holder.statusText.setBackgroundColor(Color.parseColor(statusColor1));
                }
                if (entry.getIndex() == 8) {
                    holder.statusText.setBackgroundColor(Color.TRANSPARENT);
                }
                holder.statusText.setVisibility(View.VISIBLE);
                holder.statusText.setTextColor(Color.WHITE);
            } else {
                String statusColor = "#7f7f7f";
                holder.statusText.setTextColor(Color.parseColor(statusColor));
            }

            // A missing type hides the status text entirely, including any name or "Unavailable"
            // set earlier.
            if (entry.getType() != null) {
                holder.statusText.setText(entry.getType().getName());
            } else {
                holder.statusText.setVisibility(View.GONE);
            }
        } else {
            // Other appearances put the section label in sectionBadge, but only when the host
            // allows grouping. The "section" preference colours its background and any other
            // preference colours its text; index 8 falls back to grey text.
            if (((ManageResourceNew) context).canSortByGroup()) {
                String statusColor = "#e4e4e4";
                if (colorPref.equalsIgnoreCase("section")) {
                    if (entry.getIndex() >= 0 && entry.getIndex() < 8) {
                        AppConstants.PartyStatusColor[] col = AppConstants.PartyStatusColor.values();
                        for (AppConstants.PartyStatusColor c : col) {
                            if (c.getId() == entry.getIndex()) {
                                statusColor = c.getTextColor();
                            }
                        }
                        holder.sectionBadge.setBackgroundColor(Color.parseColor(statusColor));
                    }

                    if (entry.getIndex() == 8) {
                        holder.sectionBadge.setBackgroundColor(Color.TRANSPARENT);
                        statusColor = "#7f7f7f";
                        holder.sectionBadge.setTextColor(Color.parseColor(statusColor));
                    }

                } else {
                    if (entry.getIndex() >= 0 && entry.getIndex() < 8) {
                        AppConstants.PartyStatusColor[] col = AppConstants.PartyStatusColor.values();
                        for (AppConstants.PartyStatusColor c : col) {
                            if (c.getId() == entry.getIndex()) {
                                statusColor = c.getTextColor();
                            }
                        }
                        holder.sectionBadge.setTextColor(Color.parseColor(statusColor));
                    }

                    if (entry.getIndex() == 8) {
                        statusColor = "#7f7f7f";
                        holder.sectionBadge.setTextColor(Color.parseColor(statusColor));
                    }

                }

                holder.sectionBadge.setVisibility(View.VISIBLE);
                if (entry.getType() != null) {
                    holder.sectionBadge.setText(entry.getType().getName());
                } else {
                    holder.sectionBadge.setVisibility(View.GONE);
                }
            } else {
                holder.sectionBadge.setVisibility(View.GONE);
            }
        }

        // Runs last, so it overrides every visibility set above. Appearance 0 hides the start,
        // end, section and time texts, appearance 1 hides only the end and time texts, and other
        // values keep all.
        if (listAppearance == 0) {
            holder.startText.setVisibility(View.GONE);
            holder.endText.setVisibility(View.GONE);
            holder.sectionBadge.setVisibility(View.GONE);
            holder.timeText.setVisibility(View.GONE);
        } else if (listAppearance == 1) {
            holder.endText.setVisibility(View.GONE);
            holder.timeText.setVisibility(View.GONE);
        }
    }

    public void bindPayloads(ScheduleViewHolder holder, int position, List payloads) {
        // Shows the payload list's string form in the duration text, so a single payload 5 becomes
        // "[5]"; nothing else in the row is rebound.
        holder.durationText.setText(payloads.toString());
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((ScheduleViewHolder) holder, position);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position, List payloads) {
        ScheduleViewHolder viewHolder = (ScheduleViewHolder) holder;
        // A full bind arrives with no payloads
        if (payloads.isEmpty()) {
            bindItem(viewHolder, position);
            return;
        }
        bindPayloads(viewHolder, position, payloads);
    }

    /**
     * A list that arrives while a diff is running only waits in the queue; dispatchNextPending
     * picks it up later.
     */
    public void submitList(final List list) {
        pendingLists.add(list);
        if (pendingLists.size() > 1) {
            return;
        } else {
            applyDiffAsync(list);
        }
    }

    public void replaceItems(List list) {
        // Swaps the contents in place without any notify call, so the caller must notify the
        // adapter itself.
        items.clear();
        items.addAll(list);
    }

    private void applyDiffAsync(final List mNewList) {
        // The handler is bound to the main looper so the item swap and update dispatch happen on
        // the UI thread, as RecyclerView requires.
        final Handler handler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The diff runs on a new worker thread against the current items. Move detection
                // is off, so moved rows are reported as removals plus insertions.
                DiffUtil.DiffResult result = DiffUtil.calculateDiff(new ItemDiffCallback(items, mNewList), false);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Items are replaced just before dispatch so the counts RecyclerView sees
                        // match the diff result.
                        items.clear();
                        items.addAll(mNewList);
                        result.dispatchUpdatesTo(ScheduleAdapter.this);
                        // Chaining from here keeps only one diff in flight at a time.
                        dispatchNextPending();
                    }
                });
            }
        }).start();
    }

    // Drops the finished list and diffs only the newest of the ones still waiting
    private void dispatchNextPending() {
        // Removes the list that just finished. With A done and B and C queued, B is dropped and
        // only C is diffed against the items that now hold A.
        pendingLists.remove();
        if (!pendingLists.isEmpty()) {
            if (pendingLists.size() > 1) {
                List lastList = (List) pendingLists.peekLast();
                pendingLists.clear();
                pendingLists.add(lastList);
            }
            applyDiffAsync((List) pendingLists.peek());
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public long getItemId(int position) {
        // Ids equal positions, so a row's id changes whenever rows shift.
        return position;
    }


    public interface OnItemClickListener {
        void onItemClick2(int position);
    }

    public interface OnItemLongClickListener {
        void onItemLongClick(int position, View v);
    }

    public static class ScheduleViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {

        private final TextView titleText;
        private final TextView numberText;
        private final TextView statusText;
        private final TextView timeText;
        private final TextView startText;
        private final TextView endText;
        private final TextView detailText;
        private final TextView durationText;
        private final TextView badgeText;
        private final TextView sectionBadge;
        OnItemClickListener clickListener;
        OnItemLongClickListener longClickListener;

        /**
         * Makes the whole row the click and long-click target; sectionBadge is looked up by the
         * section_name id.
         */
        private ScheduleViewHolder(View itemView, OnItemClickListener clickListener, OnItemLongClickListener longClickListener) {
            super(itemView);
            titleText = (TextView) itemView.findViewById(ResourceIds.schedule_title);
            numberText = (TextView) itemView.findViewById(ResourceIds.schedule_number);
            statusText = (TextView) itemView.findViewById(ResourceIds.schedule_status);
            timeText = (TextView) itemView.findViewById(ResourceIds.schedule_time);
            startText = (TextView) itemView.findViewById(ResourceIds.schedule_start);
            endText = (TextView) itemView.findViewById(ResourceIds.schedule_end);
            detailText = (TextView) itemView.findViewById(ResourceIds.schedule_detail);
            durationText = (TextView) itemView.findViewById(ResourceIds.schedule_duration);
            badgeText = (TextView) itemView.findViewById(ResourceIds.schedule_badge);
            sectionBadge = (TextView) itemView.findViewById(ResourceIds.section_name);
            this.clickListener = clickListener;
            this.longClickListener = longClickListener;
            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // getAdapterPosition can return RecyclerView.NO_POSITION (-1) while a layout update is
            // pending, and that value is passed on unchanged.
            clickListener.onItemClick2(getAdapterPosition());
        }

        @Override
        public boolean onLongClick(View v) {
            longClickListener.onItemLongClick(getAdapterPosition(), v);
            // Returning true consumes the long press, so no normal click follows it.
            return true;
        }
    }
}
