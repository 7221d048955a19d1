/*
 * Lists CardItem entries as editable name fields, each with a delete icon. Deleting asks for
 * confirmation, then flags the item, stamps its updated date, hands it to the host's removeServer
 * and broadcasts "servers_updated". A rename is committed when the field loses focus, restoring
 * the earlier text if the field was emptied. The context must be a ServerSettings, and
 * textBeforeEdit is one field shared by all rows.
 */
package app.adapters;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;

import com.velmerex.list.NoshList.settings.ServerSettings;
import com.velmerex.list.NoshList.util.NoshUtils;

import app.resources.ResourceIds;
import app.resources.LayoutIds;

import java.util.Date;
import java.util.List;

import app.waitlist.CardItem;

public class ServerAdapter extends BaseAdapter{

    private Context context;
    private List servers;
    /**
     * Shared across rows: holds the text of whichever name field gained focus last and is cleared
     * when that field loses focus.
     */
    private  String textBeforeEdit;

    public ServerAdapter(Context context, List servers) {
        this.context = context;
        this.servers = servers;
    }

    @Override
    public int getCount() {
        return servers.size();
    }

    @Override
    public Object getItem(int position) {
        // Always null, so callers must read the servers list directly.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ServerHolder holder;

        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            convertView = inflater.inflate(LayoutIds.server_row, parent, false);

            holder = new ServerHolder();
            holder.nameField = (EditText) convertView.findViewById(ResourceIds.server_name);
            holder.deleteIcon = (ImageView) convertView.findViewById(ResourceIds.server_delete);
            convertView.setTag(holder);

        } else {
            holder = (ServerHolder) convertView.getTag();
        }

        convertView.setTag(holder);
        final CardItem item = (CardItem) servers.get(position);
        final EditText nameField = holder.nameField;
        nameField.setTextColor(Color.parseColor("#000000"));

        // The description must hold a number; a negative value grays the name, and non-numeric
        // text throws NumberFormatException.
        if (Long.parseLong(item.getDescription())<0) nameField.setTextColor(Color.parseColor("#e2e2e2"));


        ImageView deleteIcon = holder.deleteIcon;
        // Set again on every bind so the dialog refers to the item currently shown in this row.
        deleteIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                new AlertDialog.Builder(context)
                        .setTitle(NoshUtils.getTranslation("action_delete",context))
                        .setMessage("Are you sure want to delete \"" + item.getName() +"\"  server?")

                        .setPositiveButton(NoshUtils.getTranslation("toggle_yes",context), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {

                                // The flag and date are set before the host gets the item.
                                item.setFlagged(true);
                                item.setUpdatedDate(new Date());

                                ((ServerSettings) context).removeServer(item);

                                NoshUtils.sendBroadcastAction(context,"servers_updated");
                            }
                        })
                        .setNegativeButton(NoshUtils.getTranslation("toggle_no",context), null)
                        .show();


            }
        });

        nameField.setText(item.getName());

        // On focus the current text is recorded; on focus loss an emptied field reverts to it, and
        // a changed name updates the item's name and date and passes it to removeServer, without
        // setting the flag.
        nameField.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(hasFocus){
                    textBeforeEdit = nameField.getText().toString();
                }else{

                    if(nameField.getText().toString().isEmpty()){
                        nameField.setText(textBeforeEdit);
                    }

                    // The comparison ignores case, so changing "Main" to "main" is not saved.
                    if(!textBeforeEdit.equalsIgnoreCase(nameField.getText().toString())){

                        item.setName(nameField.getText().toString());
                        item.setUpdatedDate(new Date());

                        ((ServerSettings) context).removeServer(item);

                    }
                    // Reset so the next focused field starts from its own text.
                    textBeforeEdit = "";

                }
            }
        });

        return convertView;

    }

    class ServerHolder {
        private EditText nameField;
        private ImageView deleteIcon;
    }
}
