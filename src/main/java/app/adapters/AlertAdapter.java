/*
 * Binds a list of UserAlert objects to list rows, reusing inflated rows through a holder kept in
 * each view's tag. getView fills the title, message and date, picks colors from the read and
 * dismissed flags, shows the rate and dismiss buttons only for undismissed "trigger_rating"
 * alerts, and makes the row open the alert's link when it has one. Clicks on the buttons and the
 * row are forwarded to the hosting context, which must be an AlertsView for those casts to
 * succeed.
 */
package app.adapters;

import android.content.Context;
import android.graphics.Color;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velmerex.list.NoshList.AlertsView;
import com.velmerex.list.NoshList.util.NoshUtils;

import app.resources.ResourceIds;
import app.resources.LayoutIds;

import java.util.ArrayList;
import java.util.Date;

import app.waitlist.UserAlert;

public class AlertAdapter extends BaseAdapter {

    /**
     * Raw list whose elements are cast to UserAlert in getItem and getView, so it must hold only
     * UserAlert objects. The reference is stored as given, so the caller and the adapter share the
     * same list.
     */
    private ArrayList alerts;
    private Context context;

    public AlertAdapter(ArrayList alerts, Context context) {

        this.alerts = alerts;
        this.context = context;
    }

    @Override
    public UserAlert getItem(int i) {
        return (UserAlert) alerts.get(i);
    }

    @Override
    public int getCount() {

        return alerts.size();
    }

    @Override
    public long getItemId(int i) {
        // Every row reports id 0, so ids cannot tell rows apart.
        return 0;
    }

    @Override
    public View getView(int pos, View view, ViewGroup viewGroup) {

        AlertHolder holder;

        // A row is inflated only when no recycled view is offered; the holder caches the view
        // lookups so later binds skip findViewById.
        if(view == null) {

            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(LayoutIds.alert_row, viewGroup, false);
            holder = new AlertHolder();
            holder.rowLayout = (RelativeLayout) view.findViewById(ResourceIds.alert_row_layout);
            holder.titleView = (TextView) view.findViewById(ResourceIds.alert_title);
            holder.messageView = (TextView) view.findViewById(ResourceIds.alert_message);
            holder.rateButton = (Button) view.findViewById(ResourceIds.rate_button);
            holder.dismissButton = (Button) view.findViewById(ResourceIds.dismiss_button);
            holder.actionsLayout = (RelativeLayout) view.findViewById(ResourceIds.alert_actions);
            holder.dateView = (TextView) view.findViewById(ResourceIds.alert_date);
            view.setTag(holder);

        } else {

            holder = (AlertHolder) view.getTag();

        }

        final RelativeLayout rowLayout = holder.rowLayout;
        TextView titleView = holder.titleView;
        TextView messageView = holder.messageView;
        Button rateButton = holder.rateButton;
        Button dismissButton = holder.dismissButton;
        RelativeLayout actionsLayout = holder.actionsLayout;
        final TextView dateView = holder.dateView;

        // Clears the text left over from the alert this recycled row showed before.
        dateView.setText("");

        final UserAlert alert = (UserAlert) alerts.get(pos);
        titleView.setText(alert.getTitle());
        messageView.setText(alert.getContent());

        // Formats the schedule date with the device's locale date format; if anything in that path
        // throws, for example when getScheduleDate returns null, NoshUtils.formatDate is given the
        // same value instead.
        try {
            long dv = alert.getScheduleDate().getTime();// time in milliseconds
            final Date df = new java.util.Date(dv);
            dateView.setText(android.text.format.DateFormat.getDateFormat(context).format(df));
        }catch (Exception ex) {
            dateView.setText(NoshUtils.formatDate(alert.getScheduleDate()));
        }

        // Both branches set all three colors so a recycled row never keeps the previous alert's
        // read or unread styling.
        if(alert.isRead()) {

            rowLayout.setBackgroundColor(Color.parseColor("#e2e2e2"));
            titleView.setTextColor(Color.parseColor("#666666"));
            dateView.setTextColor(Color.parseColor("#666666"));

        }else {

            rowLayout.setBackgroundColor(Color.parseColor("#ffffff"));
            titleView.setTextColor(Color.parseColor("#000000"));
            dateView.setTextColor(Color.parseColor("#000000"));
        }

        // Set the color of the alert if is dismissed
        if (alert.isDismissed()) {

            // Runs after the read branch so it overrides the background and title color; the date
            // keeps its read or unread color.
            rowLayout.setBackgroundColor(Color.parseColor("#adadad"));
            titleView.setTextColor(Color.parseColor("#666666"));
        }

        // The type match ignores case, so "TRIGGER_RATING" also shows the action area. A null type
        // would throw here.
        if(alert.getType().equalsIgnoreCase("trigger_rating")){

            actionsLayout.setVisibility(View.VISIBLE);

            // Do not show the action buttons if it has been dismissed
            if(alert.isDismissed()) {

                // A dismissed rating alert keeps its action area visible but hides both buttons.
                rateButton.setVisibility(View.GONE);
                dismissButton.setVisibility(View.GONE);

            }else {

                rateButton.setVisibility(View.VISIBLE);
                dismissButton.setVisibility(View.VISIBLE);

                // Listeners are set again on every bind so they capture the alert now bound to
                // this row rather than the one shown before recycling.
                rateButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        ((AlertsView) context).handleAlertClick(alert.getAlertId());
                    }
                });

                dismissButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ((AlertsView) context).storeAlertRead(alert.getAlertId());
                    }
                });
            }

        }
        else {
            actionsLayout.setVisibility(View.GONE);
        }

        // Open the link when the user clicks on it
        if(!alert.getLink().isEmpty()) {
            // Only rows with a non-empty link react to taps; getLink must not return null or
            // isEmpty throws.
            rowLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ((AlertsView) context).openUrl(alert.getLink());
                }
            });

        }
        else {
            // Clearing the listener stops a recycled row from opening the link of the alert it
            // showed earlier.
            rowLayout.setOnClickListener(null);
        }

        return view;

    }

    /**
     * Caches the row's child views so getView looks them up only once per inflated row.
     */
    private static class AlertHolder {

        RelativeLayout rowLayout, actionsLayout;
        TextView titleView, messageView, dateView;
        Button rateButton, dismissButton;

    }
}
