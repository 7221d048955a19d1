/*
 * Lists duration-rule rows backed by CustomerContact objects. Each row shows the contact's email
 * as its title, a default marker, and delete and edit icons. Only rows whose phone-number field
 * parses to a positive long get click handlers. Those handlers confirm where needed and then call
 * the hosting DurationRulesSettings with that phone number as the rule key. Confirmed default and
 * delete actions also broadcast "server_duration_updated". The context passed in must be a
 * DurationRulesSettings, since every action casts it.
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
import android.widget.ImageView;
import android.widget.TextView;

import com.velmerex.list.NoshList.settings.DurationRulesSettings;
import com.velmerex.list.NoshList.util.NoshUtils;

import app.resources.LayoutIds;
import app.resources.ResourceIds;
import app.waitlist.CustomerContact;

import java.util.List;

public class DurationRuleAdapter extends BaseAdapter {
    private Context context;
    private List rules;

    private class ViewHolder {
        private TextView titleView;
        private TextView defaultView;
        private ImageView deleteView;
        private ImageView editView;
    }

    public DurationRuleAdapter(Context context, List rules) {
        this.context = context;
        this.rules = rules;
    }

    @Override
    public int getCount() {
        return rules.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns null for every position; getView reads each rule straight from rules instead.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Reuses convertView when one is given and keeps its child views in a ViewHolder tag, so
        // findViewById runs only once per inflated row.
        View row = convertView;
        ViewHolder holder;
        if (row == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            row = inflater.inflate(LayoutIds.item_duration_rule, parent, false);
            holder = new ViewHolder();
            holder.titleView = (TextView) row.findViewById(ResourceIds.duration_rule_name);
            holder.defaultView = (TextView) row.findViewById(ResourceIds.duration_rule_default);
            holder.deleteView = (ImageView) row.findViewById(ResourceIds.duration_rule_delete);
            holder.editView = (ImageView) row.findViewById(ResourceIds.duration_rule_edit);
            row.setTag(holder);
        } else {
            holder = (ViewHolder) row.getTag();
        }
        row.setTag(holder);

        // Every element of rules must be a CustomerContact, or this cast throws
        // ClassCastException.
        final CustomerContact contact = (CustomerContact) rules.get(position);

        holder.titleView.setText(contact.getEmail());
        TextView defaultView = holder.defaultView;
        // The listener and text colour are reset first because a recycled row still carries the
        // state of the rule it showed before.
        defaultView.setOnClickListener(null);
        defaultView.setTextColor(Color.parseColor("#020002"));

        // An opted-in contact shows plain dark "Default" text with no click handler, while every
        // other row shows a teal "Make Default" link.
        if (contact.isSmsOptIn()) {
            defaultView.setText("Default");
        } else {
            defaultView.setText("Make Default");
            defaultView.setTextColor(Color.parseColor("#31B6B5"));
            // The phone field must hold a numeric string or parseLong throws
            // NumberFormatException; a value of zero or below leaves the link without a listener.
            if (Long.parseLong(contact.getPhoneNumber()) > 0) {
                defaultView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showDefaultDialog(contact, v);
                    }
                });
            }
        }

        ImageView deleteView = holder.deleteView;
        deleteView.setOnClickListener(null);
        // Visibility is restored because a recycled row may have hidden the icon for an opted-in
        // contact.
        deleteView.setVisibility(View.VISIBLE);

        // Positive phone values get a delete listener, but an opted-in row hides the icon so it
        // cannot be tapped. For zero or negative values the icon stays visible yet inert.
        if (Long.parseLong(contact.getPhoneNumber()) > 0) {
            if (contact.isSmsOptIn()) {
                deleteView.setVisibility(View.GONE);
            }

            deleteView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showDeleteDialog(contact, v);
                }
            });
        }

        View editView = holder.editView;
        // The edit listener is cleared first so a recycled row never opens the editor for the
        // previous rule.
        editView.setOnClickListener(null);

        if (Long.parseLong(contact.getPhoneNumber()) > 0) {
            editView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startEdit(contact, v);
                }
            });
        }

        return row;
    }

    private void showDefaultDialog(final CustomerContact current, final View v) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder
                .setTitle("Set Default Rule")
                .setMessage("Are you sure want to make " + "\"" + current.getEmail() + "\"" +
                        "  Default?")
                .setPositiveButton(NoshUtils.getTranslation("toggle_yes", context), (dialog, which) ->
                        onDefaultConfirmed(current, dialog, which))
                .setNegativeButton(NoshUtils.getTranslation("toggle_no", context), null)
                .show();
    }

    /**
     * Runs only from the dialog's positive button; the dialog and which arguments are unused.
     */
    private void onDefaultConfirmed(final CustomerContact current, DialogInterface dialog, int which) {
        ((DurationRulesSettings) context).setDefaultRule(current.getPhoneNumber());
        NoshUtils.sendBroadcastAction(context, "server_duration_updated");
    }

    private void showDeleteDialog(final CustomerContact current, final View v) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder
                .setTitle(NoshUtils.getTranslation("action_delete", context))
                .setMessage("Are you sure want to delete " + current.getEmail() + "?")
                .setPositiveButton(NoshUtils.getTranslation("toggle_yes", context), (dialog, which) ->
                        onDeleteConfirmed(current, dialog, which))
                .setNegativeButton(NoshUtils.getTranslation("toggle_no", context), null)
                .show();
    }

    private void onDeleteConfirmed(final CustomerContact current, DialogInterface dialog, int which) {
        ((DurationRulesSettings) context).deleteRule(current.getPhoneNumber());
        NoshUtils.sendBroadcastAction(context, "server_duration_updated");
    }

    private void startEdit(final CustomerContact current, final View v) {
        // Hides the soft keyboard through the tapped view before handing the phone number to the
        // host's editRule.
        NoshUtils.hideKeyboard(v);
        ((DurationRulesSettings) context).editRule(current.getPhoneNumber());
    }
}
