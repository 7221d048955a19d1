/*
 * Binds ResourceItem rows for a room-assignment screen hosted by SpatialModular, reading the
 * host's current room id once when the adapter is built. Each row shows the item's size and
 * display name. Items with a positive priority are treated as assigned to the room whose primary
 * key equals that priority; they get a grey background, that room's name, and a depth-based icon.
 * When that room is the current one, a remove icon opens a confirmation dialog that calls back
 * into the host to detach the resource.
 */
package app.adapters;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velmerex.list.NoshList.SpatialModular;
import com.velmerex.list.NoshList.util.NoshUtils;

import app.resources.DrawableIds;
import app.resources.LayoutIds;
import app.resources.ResourceIds;
import app.waitlist.ResourceItem;
import app.waitlist.RoomRepository;

import java.util.ArrayList;

public class RoomResourceAdapter extends BaseAdapter {

    private ArrayList items;
    private Context context;
    private String label;
    private int currentRoomId;

    public RoomResourceAdapter(ArrayList items, Context context) {
        this.items = items;
        this.context = context;
        this.label = "";
        // Captured once, so a later room change in the host is not seen until a new adapter is
        // built. The cast requires the context to be a SpatialModular.
        currentRoomId = ((SpatialModular) context).getRoomId();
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

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        LinearLayout rowLayout;
        TextView nameView, timeView, infoView;
        ImageView iconView, checkView;
        ImageButton actionButton;

        if (view == null) {
            LayoutInflater vi;
            vi = (LayoutInflater) context.getSystemService(android.content.Context.LAYOUT_INFLATER_SERVICE);
            view = vi.inflate(LayoutIds.item_room_resource, parent, false);
            ViewHolder holder = new ViewHolder();
            holder.nameView = (TextView) view.findViewById(ResourceIds.room_resource_size);
            holder.timeView = (TextView) view.findViewById(ResourceIds.room_resource_name);
            holder.infoView = (TextView) view.findViewById(ResourceIds.room_resource_room);
            holder.rowLayout = (LinearLayout) view.findViewById(ResourceIds.room_resource_row);
            holder.iconView = (ImageView) view.findViewById(ResourceIds.room_resource_icon);
            holder.checkView = (ImageView) view.findViewById(ResourceIds.room_resource_remove);
            holder.actionButton = (ImageButton) view.findViewById(ResourceIds.room_resource_action);
            view.setTag(holder);
        }
        ViewHolder holder = (ViewHolder) view.getTag();
        rowLayout = holder.rowLayout;
        nameView = holder.nameView;
        timeView = holder.timeView;
        infoView = holder.infoView;
        iconView = holder.iconView;
        checkView = holder.checkView;
        actionButton = holder.actionButton;
        // items must hold ResourceItem objects; the position indexes directly into the list.
        final ResourceItem item = (ResourceItem) items.get(position);

        nameView.setText("");
        timeView.setText("");
        infoView.setText("");
        // Every optional view is hidden and the background reset to white before binding, because
        // recycled rows may still carry icons and grey from a previous item.
        actionButton.setVisibility(View.GONE);
        iconView.setVisibility(View.GONE);
        checkView.setVisibility(View.GONE);
        rowLayout.setBackgroundColor(Color.parseColor("#ffffff"));

        nameView.setText(String.valueOf(item.getSize()));
        timeView.setText(item.getDisplayName());

        // Only items with a positive priority are decorated; zero or below leave a plain white row
        // with just the size and name.
        if (item.getPriority() > 0) {
            if (item.getDepth() >= 0) {
                int level = item.getDepth();
                DisplayMetrics metrics = context.getResources().getDisplayMetrics();
                // Converts 25 dp to pixels and applies it as both width and height of the icon; at
                // density 2.0 this gives 50 px. The icon's layout params must be RelativeLayout
                // params or the cast fails.
                int px = (int) (25 * metrics.density);
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) iconView.getLayoutParams();
                params.width = px;
                params.height = px;
                iconView.setLayoutParams(params);

                // Depths 0 and 1 show the static icon, while depths 2 and 3 show the action button
                // instead. Any other depth matches no case, so both stay hidden from the reset
                // above.
                switch (level) {
                    case 0:
                        iconView.setVisibility(View.VISIBLE);
                        actionButton.setVisibility(View.GONE);
                        iconView.setBackground(context.getResources().getDrawable(DrawableIds.level_zero_icon));
                        break;
                    case 1:
                        iconView.setVisibility(View.VISIBLE);
                        actionButton.setVisibility(View.GONE);
                        iconView.setBackground(context.getResources().getDrawable(DrawableIds.level_one_icon));
                        break;
                    case 2:
                        iconView.setVisibility(View.GONE);
                        actionButton.setVisibility(View.VISIBLE);
                        actionButton.setBackgroundResource(DrawableIds.level_two_icon);
                        break;
                    case 3:
                        iconView.setVisibility(View.GONE);
                        actionButton.setVisibility(View.VISIBLE);
                        actionButton.setBackgroundResource(DrawableIds.level_three_icon);
                        break;
                }
            }

            // A new repository is built for each bound row and asked for the room keyed by the
            // item's priority; that room's name fills the info text.
            RoomRepository repo = new RoomRepository(context);
            infoView.setText(repo.getRoomByPk(item.getPriority()).getRoomName());
            rowLayout.setBackgroundColor(Color.parseColor("#e2e2e2"));

            // Only rows assigned to the room currently open in the host expose the remove control;
            // rows assigned to other rooms keep it hidden.
            if (currentRoomId == item.getPriority()) {
                checkView.setVisibility(View.VISIBLE);

                checkView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The positive button carries the "toggle_no" label and does nothing. The
                        // negative button carries "toggle_yes" and removes the item from the
                        // host's tables.
                        new AlertDialog.Builder(context)
                                .setTitle("Remove Resource from this Room?")
                                .setPositiveButton(NoshUtils.getTranslation("toggle_no", context),
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                            }
                                        })
                                .setNegativeButton(NoshUtils.getTranslation("toggle_yes", context), new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        ((SpatialModular) context).removeResourceFromTables(item);
                                    }
                                })
                                .show();
                    }
                });
            } else {
                checkView.setVisibility(View.GONE);
            }
        }

        return view;
    }

    private static class ViewHolder {
        TextView nameView, timeView, infoView;
        LinearLayout rowLayout;
        ImageView iconView, checkView;
        ImageButton actionButton;
    }
}
