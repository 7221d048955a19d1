/*
 * RecyclerView adapter that shows ResourceItem rows with size, name, distance, status, time and
 * colors taken from status and party constants. submitList queues each new list; refreshItems
 * computes a DiffUtil diff against the current items on a background thread, then swaps the
 * contents and dispatches the updates on the main thread, after which dispatchNext starts the next
 * queued list, collapsing any backlog to the newest one. Binding reads the selection state from
 * the context, which must be a ManageResourceViewMobile. Each holder forwards clicks and long
 * clicks with its adapter position to the listeners given at construction.
 */
package app.adapters;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;

import com.velmerex.list.NoshList.ManageResourceViewMobile;
import com.velmerex.list.NoshList.util.AppConstants;
import com.velmerex.list.NoshList.util.NoshUtils;

import app.resources.ResourceIds;
import app.resources.LayoutIds;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import app.waitlist.Section;
import app.waitlist.ResourceItem;
import app.waitlist.WaitlistEntry;
import app.util.ItemDiffCallback;

public class ResourceAdapter extends RecyclerView.Adapter {
    private final Context context;
    /**
     * The head is the list whose diff is in progress; entries behind it wait. A list stays at the
     * head until dispatchNext removes it after it has been applied.
     */
    private ArrayDeque pendingLists = new ArrayDeque();
    /**
     * Private copy of the rows; refreshItems replaces its contents in place rather than the
     * reference.
     */
    private List items ;
    /**
     * Only the first constant is used directly, as the fallback background when no status id
     * matches.
     */
    private AppConstants.ResourceStatusColor[] statusColors = AppConstants.ResourceStatusColor.values();
    private AppConstants.PartyStatusColor[] partyStatusColor = AppConstants.PartyStatusColor.values();





    @Override
    public long getItemId(int position) {
        // The id is just the position, so it changes whenever rows move.
        return position;
    }

    private ResourceAdapter.OnItemClickListener clickListener;
    private ResourceAdapter.OnItemLongClickListener longClickListener;

    public interface OnItemClickListener {
        void onItemClick3(int position);
    }

    public interface OnItemLongClickListener {
        void onItemLongClick(int position);
    }

    public ResourceAdapter( Context context, List items, ResourceAdapter.OnItemClickListener clickListener, ResourceAdapter.OnItemLongClickListener longClickListener) {
        this.context = context;
        // Copied so that the clear and addAll in refreshItems never change the caller's list.
        this.items = new ArrayList(items);
        this.clickListener = clickListener;
        this.longClickListener = longClickListener;
    }

    private void refreshItems(final List list){
        final Handler handler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The diff runs off the main thread, comparing the current items with the new
                // list; moves are not detected, so a reordered row shows as a removal plus an
                // insertion.
                final DiffUtil.DiffResult diffResult =
                        DiffUtil.calculateDiff(new ItemDiffCallback(items,list), false);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Replacing the contents and dispatching the updates happen together on
                        // the main thread, so the adapter's size matches the notifications
                        // RecyclerView receives.
                        items.clear();
                        items.addAll(list);
                        diffResult.dispatchUpdatesTo(ResourceAdapter.this);
                        // Must follow the dispatch: it drops this list from the queue and starts
                        // the next one, if any.
                        dispatchNext();
                    }
                });
            }
        }).start();
    }

    private void dispatchNext(){
        // Removes the list just applied. Example: submitting A, B, C and D quickly gives [A, B, C,
        // D]; after A is applied this leaves [B, C, D], which the next step collapses to [D], so B
        // and C are never shown.
        pendingLists.remove();
        if(pendingLists.isEmpty()==false) {
            // Only the most recent pending list needs to be applied
            if (pendingLists.size()>1){
                List lastEntry =  (List) pendingLists.peekLast();
                pendingLists.clear();
                pendingLists.add(lastEntry);

            }
            refreshItems((List) pendingLists.peek());
        }

    }

    public void submitList(List list){
        // Only the first list in an empty queue starts a refresh; while a diff is running, later
        // lists just queue and are picked up by dispatchNext.
        pendingLists.add(list);
        if(pendingLists.size()>1){
            return;
        }
        refreshItems(list);
    }

    @Override
    public ResourceAdapter.ResourceHolder onCreateViewHolder(ViewGroup parent, int position) {
        View view = LayoutInflater.from(context).inflate(LayoutIds.resource_row, parent, false);
        ResourceAdapter.ResourceHolder holder = new ResourceAdapter.ResourceHolder(view, clickListener , longClickListener);
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((ResourceHolder) holder,position);
    }


    /**
     * Every field is reset first because holders are recycled and not every branch below writes
     * every view.
     */
    public void bindItem(ResourceHolder holder,int position){
        ResourceItem item = (ResourceItem)items.get(position);
        holder.numberView.setText("");
        holder.distanceView.setText("");
        holder.nameView.setText("");
        holder.statusView.setText("");
        holder.timeView.setText("");
        holder.descriptionView.setText("");
        holder.descriptionView.setTextColor(holder.defaultDescriptionColors);
        holder.rowLayout.setBackgroundColor(Color.parseColor("#ffffff"));

        // A non-empty multi-selection from the host takes priority: rows whose getPosition is in
        // it are shaded gray. Otherwise only the single selected resource, matched by resource id,
        // is shaded.
        ArrayList selectedItems  = ((ManageResourceViewMobile) context).getSelectedIds();

        if(selectedItems.size()>0){

            if(selectedItems.contains(item.getPosition())){
                holder.rowLayout.setBackgroundColor(Color.parseColor("#B4B4B4"));
            }

        }else{

            ResourceItem selectedItem =  ((ManageResourceViewMobile) context).getSelectedResource();

            if(selectedItem!=null){
                if(item.getResourceId().equals(selectedItem.getResourceId())){
                    holder.rowLayout.setBackgroundColor(Color.parseColor("#B4B4B4"));
                }else{
                    holder.rowLayout.setBackgroundColor(Color.parseColor("#ffffff"));
                }
            }else{
                holder.rowLayout.setBackgroundColor(Color.parseColor("#ffffff"));
            }

        }

        String size =  String.valueOf(item.getSize());
        holder.numberView.setText(size);
        holder.nameView.setText(item.getDisplayName());
        String taken = "";

        // Status 0 shows the secondary entry's notes and an orange time: its estimated arrival
        // time when set, else the added date plus the estimated wait in minutes. Example: added at
        // 12:00 with a wait of 15 gives 12:15.
        if(item.getPlaceStatus().getValue() == 0){
            WaitlistEntry secondaryRef = item.getSecondaryRef();
            if(secondaryRef!=null){
                taken =  secondaryRef.getNotes() ;
                holder.statusView.setText(taken);
                if(secondaryRef.getEstimatedArrivalTime()!=null){
                    holder.timeView.setText(NoshUtils.fromHtml("<font color='#FFA500'>" +NoshUtils.formatTime12(secondaryRef.getEstimatedArrivalTime())+"</font>"));
                }else{
                    if(secondaryRef.getAddedDate()!=null){
                        holder.timeView.setText(NoshUtils.fromHtml("<font color='#FFA500'>" +NoshUtils.formatTime12(new Date(secondaryRef.getAddedDate().getTime()+secondaryRef.getEstimatedWait()*60*1000))+"</font>"));
                    }
                }
            }


        }else{
            // For every other status the row shows a distance in meters taken from getLastUpdate.
            long distance = item.getLastUpdate();
            WaitlistEntry primaryRef = item.getPrimaryRef();
            if(primaryRef!=null){
                if(primaryRef.getTakenResource()){
                    // Status 1 shows only the duration; other statuses add the distance on a
                    // second line, for example 5 and 120 give "5\n(120) m".
                    if(item.getPlaceStatus().getValue()==1){
                        holder.distanceView.setText(item.getDurationMs() + " m");
                    }else{
                        holder.distanceView.setText(item.getDurationMs() + "\n("+distance+")"+ " m");
                    }
                    // The notes are shown as status only when the primary entry has taken the
                    // resource; otherwise taken stays empty.
                    taken = primaryRef.getNotes();
                }else{
                    holder.distanceView.setText(distance + " m");
                }
            }else{
                holder.distanceView.setText(distance + " m");
            }

            // A negative value blanks the distance, overriding whatever the branches above wrote.
            if(distance<0) holder.distanceView.setText("");

            WaitlistEntry secondaryRef = item.getSecondaryRef();

            if(secondaryRef!=null){

                // Unlike the status 0 branch, the arrival time is used only when the estimated
                // wait is 0; otherwise the time is the added date plus the wait.
                if(secondaryRef.getEstimatedWait()==0&& secondaryRef.getEstimatedArrivalTime()!=null){
                    holder.timeView.setText(NoshUtils.fromHtml("<font color='#FFA500'>" +
                            NoshUtils.formatTime12(secondaryRef.getEstimatedArrivalTime()) + "</font>"));

                }else if(secondaryRef.getAddedDate()!=null){
                    holder.timeView.setText(NoshUtils.fromHtml("<font color='#FFA500'>" +
                            NoshUtils.formatTime12(new Date(secondaryRef.getAddedDate().getTime()+secondaryRef.getEstimatedWait()*60*1000)) +"</font>"));
                }
            }


            // The notes are rendered as HTML, so markup in them is interpreted.
            holder.statusView.setText(NoshUtils.fromHtml(taken));
        }

        // Falls back to the first constant's color; the loop replaces it with the color of the
        // last constant whose id equals the status value.
        String color  = statusColors[0].getBgColor();

        for(AppConstants.ResourceStatusColor cl: AppConstants.ResourceStatusColor.values()){
            if(cl.getId() == item.getPlaceStatus().getValue()) color = cl.getBgColor();
        }

        holder.numberView.setBackgroundColor(Color.parseColor(color));

        // INVISIBLE rather than GONE keeps the space for the distance so the layout does not shift
        // for negative statuses.
        holder.distanceView.setVisibility(item.getPlaceStatus().getValue()<0 ? View.INVISIBLE : View.VISIBLE);

        Section type = item.getType();
        if(type!=null){
            holder.descriptionView.setText(type.getName());
            // Indexes 0 to 7 take a party color, or #e4e4e4 if no constant matches. Index 8 is
            // gray. Other indexes keep the default text color.
            if(item.getIndex()>=0 && item.getIndex() < 8){
                String partyColor = "#e4e4e4";
                // When several constants share an id, the last one wins.
                for(AppConstants.PartyStatusColor cl: partyStatusColor){
                    if(cl.getId() == item.getIndex()) partyColor = cl.getTextColor();
                }

                holder.descriptionView.setTextColor(Color.parseColor(partyColor));
            }

            if(item.getIndex() == 8) holder.descriptionView.setTextColor(Color.parseColor("#adadad"));
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Each holder passes its adapter position to the listeners, which can be
     * RecyclerView.NO_POSITION while a removal is still pending.
     */
    public static class ResourceHolder extends RecyclerView.ViewHolder implements View.OnClickListener , View.OnLongClickListener {

        private final TextView numberView;
        private final LinearLayout optionsLayout;
        private final LinearLayout rowLayout;
        private final TextView distanceView;
        private final TextView nameView;
        private final TextView statusView;
        private final TextView timeView;
        private final TextView descriptionView;
        private final ColorStateList defaultDescriptionColors;
        ResourceAdapter.OnItemClickListener clickListener;
        ResourceAdapter.OnItemLongClickListener longClickListener;

        @Override
        public void onClick(View v) {
            clickListener.onItemClick3(getAdapterPosition());
        }



        @Override
        public boolean onLongClick(View v) {
            longClickListener.onItemLongClick(getAdapterPosition());
            // Returning true consumes the long press so no click is fired after it.
            return true;
        }

        private ResourceHolder(View itemView, ResourceAdapter.OnItemClickListener clickListener, ResourceAdapter.OnItemLongClickListener longClickListener) {
            super(itemView);

            numberView = (TextView) itemView.findViewById(ResourceIds.resource_number);
            optionsLayout = (LinearLayout) itemView.findViewById(ResourceIds.options_layout);
            rowLayout = (LinearLayout) itemView.findViewById(ResourceIds.resource_row_layout);
            distanceView = (TextView) itemView.findViewById(ResourceIds.resource_distance);
            nameView = (TextView) itemView.findViewById(ResourceIds.resource_name);
            statusView = (TextView) itemView.findViewById(ResourceIds.resource_status);
            timeView = (TextView) itemView.findViewById(ResourceIds.resource_time);
            descriptionView = (TextView) itemView.findViewById(ResourceIds.resource_description);
            // Captured once at creation so bindItem can restore the layout's own text colors
            // before applying an index color.
            defaultDescriptionColors = descriptionView.getTextColors();
            this.clickListener = clickListener;
            this.longClickListener = longClickListener;
            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);
        }
    }




}
