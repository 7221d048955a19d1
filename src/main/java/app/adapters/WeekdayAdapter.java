/*
 * Shows one row per entry of the days list, pairing a weekday name with that entry's text. Names
 * come from a language JSON stored in preferences under "languagejson", falling back to lowercase
 * short names when none is stored. Position 0 is Sunday through 6 for Saturday; any higher
 * position gets no name written, so a recycled row keeps its earlier name.
 */
package app.adapters;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import app.resources.ResourceIds;
import app.resources.LayoutIds;

import java.util.ArrayList;

import app.waitlist.NoshListDatabaseHelper;

import org.json.JSONObject;

public class WeekdayAdapter extends BaseAdapter {

    private Context context;
    /**
     * Elements are cast to CharSequence when bound. setDays only swaps the reference, so the
     * caller must notify the adapter for the list view to redraw.
     */
    private ArrayList days;

    public WeekdayAdapter(Context context, ArrayList days) {
        this.context = context;
        this.days = days;
    }

    public void setDays(ArrayList days){
        this.days = days;

    }

    @Override
    public int getCount() {
        return days.size();
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int pos, View view, ViewGroup viewGroup) {

        WeekdayHolder holder;

        if(view == null) {

            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(LayoutIds.weekday_row, viewGroup, false);
            holder = new WeekdayHolder();
            holder.dayNameView = (TextView) view.findViewById(ResourceIds.day_name);
            holder.valueView = (TextView) view.findViewById(ResourceIds.day_value);
            view.setTag(holder);

        } else {

            // The recycled row's name is overwritten below only when the lookup succeeds.
            holder = (WeekdayHolder) view.getTag();
        }

        TextView dayNameView = holder.dayNameView;
        TextView valueView = holder.valueView;

        //Get the name of every day from the stored language JSON, if any
        JSONObject language = null;

        try {
            SharedPreferences prefs = NoshListDatabaseHelper.getPreferences(context);
            // An empty stored string means no language is saved; the JSON is parsed on every bind.
            if (!prefs.getString("languagejson", "").isEmpty()) {
                language = new JSONObject(prefs.getString("languagejson", ""));

                // getString throws JSONException when a day key is missing; the catch below then
                // leaves the name unchanged.
                switch (pos) {

                    case 0:
                        dayNameView.setText(language.getString("sun"));
                        break;
                    case 1:
                        dayNameView.setText(language.getString("mon"));
                        break;
                    case 2:
                        dayNameView.setText(language.getString("tue"));
                        break;
                    case 3:
                        dayNameView.setText(language.getString("wed"));
                        break;
                    case 4:
                        dayNameView.setText(language.getString("thu"));
                        break;
                    case 5:
                        dayNameView.setText(language.getString("fri"));
                        break;

                    case 6:
                        dayNameView.setText(language.getString("sat"));
                        break;
                }
            } else {
                switch (pos) {

                    case 0:
                        dayNameView.setText("sun");
                        break;
                    case 1:
                        dayNameView.setText("mon");
                        break;
                    case 2:
                        dayNameView.setText("tue");
                        break;
                    case 3:
                        dayNameView.setText("wed");
                        break;
                    case 4:
                        dayNameView.setText("thu");
                        break;
                    case 5:
                        dayNameView.setText("fri");
                        break;

                    case 6:
                        dayNameView.setText("sat");
                        break;
                }

            }
        } catch (Exception e){
                // Any failure is only logged; the value is still set below, so the row shows its
                // value even without a day name.
                e.printStackTrace();
        }

        // The row count comes from days.size(), so each position here is in range.
        valueView.setText((CharSequence) days.get(pos));
        return view;

    }

    private static class WeekdayHolder {
        private TextView dayNameView, valueView;
    }
}
