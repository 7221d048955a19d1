/*
 * Lists groups (Section objects) as rows with an editable name field, a delete icon and, in
 * "layouts" mode, an "Edit" label. Delete clicks go to the hosting ManageGroups for confirmation.
 * Renames are committed when the name field loses focus: the new name is written into the host's
 * groups list, the group is queued in changedGroups and the host's modified flag is set. The
 * context must therefore be a ManageGroups instance.
 */
package app.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import app.resources.LayoutIds;
import app.resources.ResourceIds;
import app.waitlist.Section;

import com.velmerex.list.NoshList.settings.ManageGroups;

import java.util.ArrayList;

public class ManageGroupsAdapter extends BaseAdapter {

    private ArrayList items;
    private String mode;
    private Context context;
    /**
     * This field is shared by every row. It holds the text captured when a field gains focus and
     * is reset to "" after that field loses focus, so it assumes one name field is focused at a
     * time.
     */
    private String previousName;
    public ManageGroupsAdapter(ArrayList items, String mode,Context context){
        this.items = items;
        this.mode = mode;
        this.context = context;
    }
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
        LayoutInflater inflater = (LayoutInflater) context.getSystemService
                (Context.LAYOUT_INFLATER_SERVICE);
        if (convertView == null) {
            convertView = inflater.inflate(LayoutIds.manageGroupRow, parent, false);
            holder = new ViewHolder();
        }else{
            holder = (ViewHolder)convertView.getTag();
        }

        // The views are looked up and the tag is set on every bind, not only after inflation, so
        // the holder is refreshed each time.
        holder.nameEdit = (EditText) convertView.findViewById(ResourceIds.nameField);
        holder.iconView = (ImageView) convertView.findViewById(ResourceIds.deleteIcon);
        holder.editLabel = (TextView) convertView.findViewById(ResourceIds.trailingText);
        convertView.setTag(holder);

        final Section section = (Section) items.get(position);
        final EditText nameField = holder.nameEdit;
        holder.nameEdit.setText(section.getName());
        // The label is hidden first on every bind and made visible again only in "layouts" mode.
        holder.editLabel.setVisibility(View.INVISIBLE);
        if(this.mode.equals("layouts")){
            holder.editLabel.setText("Edit");
            holder.editLabel.setVisibility(View.VISIBLE);
            holder.editLabel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                }
            });
        }
        holder.iconView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((ManageGroups)context).confirmDelete(position);
            }
        });
        nameField.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // On focus gain the current text is stored so it can be restored or compared
                // later.
                if(hasFocus){
                    //getcurrentname
                    previousName = nameField.getText().toString();
                }else{
                    // Clearing a name is undone by putting back the name captured on focus gain.
                    if(nameField.getText().toString().isEmpty() ){
                        nameField.setText(previousName);
                    }
                    // The comparison ignores case, so changing only case ("bar" to "Bar") is not
                    // saved. A real change is stored trimmed: " Bar " is saved as "Bar".
                    if(!previousName.equalsIgnoreCase(nameField.getText().toString())){
                        String newName = nameField.getText().toString().trim();

                        //name changed
                        Section grp = (Section) ((ManageGroups)context).groups.get(position);
                        // The group is taken from the host's groups list at this row's position,
                        // renamed, and stored back.
                        grp.setName(newName);
                        ((ManageGroups)context).groups.set(position,grp);
                        // The contains check keeps a group from being queued twice when it is
                        // renamed more than once.
                        if(!((ManageGroups)context).changedGroups.contains(grp))
                            ((ManageGroups)context).changedGroups.add(grp);
                        ((ManageGroups)context).modified = true;
                    }
                    previousName = "";
                }
            }
        });
        return convertView;
    }
    private static class ViewHolder {
        private EditText nameEdit;
        private TextView editLabel;
        private ImageView iconView;
    }
}
