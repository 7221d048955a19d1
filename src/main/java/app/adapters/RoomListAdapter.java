/*
 * Binds Section objects into list rows showing the section name, its colour name in the count
 * slot, and the name of an attached room. Rows are recycled through a static ViewHolder. Every
 * field is reset to blank text and a white background before the current section is applied, so no
 * values carry over between positions.
 */
package app.adapters;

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
import app.waitlist.Section;

import java.util.List;

public class RoomListAdapter extends BaseAdapter {
    private List items;
    private Context context;

    public RoomListAdapter(List items, Context context) {
        this.items = items;
        this.context = context;
    }

    @Override
    public Section getItem(int position) {
        return (Section) items.get(position);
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
        TextView nameView, roomView, countView;

        if (view == null) {
            LayoutInflater vi;
            vi = (LayoutInflater) context.getSystemService(android.content.Context.LAYOUT_INFLATER_SERVICE);
            
            view = vi.inflate(LayoutIds.item_section, parent, false);
            ViewHolder holder = new ViewHolder();
            holder.nameView = (TextView) view.findViewById(ResourceIds.section_name);
            holder.countView = (TextView) view.findViewById(ResourceIds.section_count);
            holder.roomView = (TextView) view.findViewById(ResourceIds.section_room);
            holder.rowLayout = (LinearLayout) view.findViewById(ResourceIds.section_row);
            view.setTag(holder);
        }
        // Reached for both new and recycled rows, because new rows got their tag just above.
        ViewHolder holder = (ViewHolder) view.getTag();
        rowLayout = holder.rowLayout;
        nameView = holder.nameView;
        countView = holder.countView;
        roomView = holder.roomView;
        nameView.setText("");
        countView.setText("");
        roomView.setText("");
        rowLayout.setBackgroundColor(Color.parseColor("#ffffff"));

        final Section section = (Section) items.get(position);

        nameView.setText(section.getName());
        countView.setText(section.getColorName());

        // Room details apply only when a room is attached. An empty room name leaves the text
        // blank, a positive status greys the row, and a selected section replaces any room name
        // with "Multiple Rooms".
        if (section.getResourceRoom() != null) {
            if (!section.getResourceRoom().getRoomName().isEmpty()) {
                roomView.setText(section.getResourceRoom().getRoomName());
            }
            if (section.getResourceRoom().getStatus() > 0) {
                rowLayout.setBackgroundColor(Color.parseColor("#e2e2e2"));
            }
            if (section.isSelected()) {
                roomView.setText("Multiple Rooms");
            }
        }

        return view;
    }

    private static class ViewHolder {
        TextView nameView, roomView, countView;
        LinearLayout rowLayout;
    }
}
