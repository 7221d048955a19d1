/*
 * Shows the resources being edited in a layout screen, one row per ResourceItem. Each row has a
 * selection checkbox, a colour swatch, a name, a section label and a size count. Selection state
 * lives in the hosting EditLayout: it is read back on every bind and updated on every checkbox
 * click. Swatch and section clicks open pickers on the same host, so the context passed in must be
 * an EditLayout.
 */
package app.adapters;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import app.resources.LayoutIds;
import app.resources.ResourceIds;
import app.waitlist.ResourceItem;
import app.waitlist.Section;

import com.velmerex.list.NoshList.settings.EditLayout;
import com.velmerex.list.NoshList.util.AppConstants;
import com.velmerex.list.NoshList.util.NoshUtils;

import java.util.ArrayList;

public class LayoutEditAdapter extends BaseAdapter {
    private ArrayList items;
    private Context context;
    public LayoutEditAdapter(ArrayList items, Context context){
        this.items = items;
        this.context = context;
    }
    /**
     * Only the reference is swapped. BaseAdapter is not notified, so rows change only once
     * notifyDataSetChanged or another redraw runs.
     */
    public void setItems(ArrayList items){
        this.items = items;
    }
    @Override
    public int getCount() {
        return items.size();
    }
    @Override
    public Object getItem(int position) {
        return null;
    }
    @Override
    public long getItemId(int position) {
        return 0;
    }
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater
                    .inflate(LayoutIds.layoutEditRow, parent, false);
            holder = new ViewHolder();
            holder.nameView = (TextView) convertView.findViewById(ResourceIds.nameField);
            holder.sectionView = (TextView) convertView.findViewById(ResourceIds.sectionLabel);
            holder.checkBox = (CheckBox) convertView.findViewById(ResourceIds.selectCheckBox);
            holder.countView = (TextView) convertView.findViewById(ResourceIds.trailingText);
            holder.colorView = convertView.findViewById(ResourceIds.colorSwatch);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final ResourceItem item = (ResourceItem) items.get(position);

        // The checked state is looked up by the item's own getPosition(), not by the list
        // position, and is set on both paths so a recycled row never keeps a stale tick.
        if(((EditLayout)context).isSelected(item.getPosition())){
            holder.checkBox.setChecked(true);
        }else{
            holder.checkBox.setChecked(false);
        }
        holder.checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The click arrives after the CheckBox has toggled itself, so isChecked() already
                // reports the new state.
                if(holder.checkBox.isChecked()){
                    ((EditLayout)context).addToSelection(item);
                }else{
                    ((EditLayout)context).removeFromSelection(item);
                }
            }
        });
        // The grey default stays for indexes outside 0..7, and also for an index in that range
        // that no PartyStatusColor id matches. If several ids match, the last one wins.
        String color = "#e4e4e4";
        if(item.getIndex() >= 0 && item.getIndex() < 8){
            for(AppConstants.PartyStatusColor icon : AppConstants.PartyStatusColor.values()){
                if(icon.getId() == item.getIndex()){
                    color = icon.getTextColor();
                }
            }
            holder.colorView.setBackgroundColor(Color.parseColor(color));
        }else {
            holder.colorView.setBackgroundColor(Color.parseColor("#e4e4e4"));
        }
        // Index 8 skips the lookup above, gets plain grey first, and then has that replaced by a
        // white fill with a 2px light grey stroke. When the row is later rebound,
        // setBackgroundColor swaps the drawable back to a plain colour.
        if(item.getIndex() == 8){
            GradientDrawable mDrawable = new GradientDrawable();
            mDrawable.setStroke(2,Color.parseColor("#cccccc"));
            mDrawable.setColor(Color.parseColor("#ffffff"));
            holder.colorView.setBackground(mDrawable);
        }
        holder.colorView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The colour popover opens only for items assigned to a section with a non-empty
                // name.
                if(item.getType() != null && !item.getType().getName().isEmpty()){
                    ((EditLayout)context).showColorPopover(v,position);
                }
            }
        });


        holder.nameView.setText(item.getDisplayName());

        // An assigned item shows its section name in teal and opens the picker for existing
        // sections. An unassigned item shows "+ " plus the translated label in grey and opens the
        // new-section picker. Both turn the label orange on click before handing it to the host.
        if(item.getType() != null){
            Section section = item.getType();
            holder.sectionView.setText(section.getName());
            holder.sectionView.setTextColor(Color.parseColor("#31B6B5"));
            holder.sectionView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    holder.sectionView.setTextColor(Color.parseColor("#FFA500"));
                    ((EditLayout)context).openSectionPickerFor(position,holder.sectionView);
                }
            });
        }else{//We have unassigned resource
            holder.sectionView.setText("+ "+ NoshUtils.getTranslation("edit_layout_section", context));
            holder.sectionView.setTextColor(Color.parseColor("#808080"));
            holder.sectionView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    holder.sectionView.setTextColor(Color.parseColor("#FFA500"));
                    ((EditLayout)context).openNewSectionPicker(position,holder.sectionView);
                }
            });
        }
        // The size is an int, so it goes through String.valueOf; passing the int to setText would
        // be read as a resource id.
        holder.countView.setText(String.valueOf(item.getSize()));

        return convertView;
    }
    private static class ViewHolder {
        private TextView nameView;
        private TextView sectionView;
        private CheckBox checkBox;
        private TextView countView;
        private View colorView;
    }
}
