/*
 * Binds a list of three-string rows to a public waitlist row layout, one row per list element.
 * Each getView call reuses or inflates a row and reads display settings fresh from shared
 * preferences. It applies one colour and typeface to the name, size and time fields and fills them
 * from the row's triple. It then hides the time or size field when the preferences call for it.
 */
package app.adapters;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import app.resources.LayoutIds;
import app.resources.ResourceIds;
import app.waitlist.NoshListDatabaseHelper;
import app.waitlist.StringTriple;

import java.util.ArrayList;
import java.util.Locale;

public class PublicWaitlistAdapter extends BaseAdapter {

    private Context context;
    /**
     * Raw list whose elements getView casts to StringTriple; the adapter keeps the caller's list
     * reference, so getCount follows its current size.
     */
    private ArrayList items;
    /**
     * Loaded once in the constructor, but every display key is read from it again on each getView
     * call, so a changed preference shows on the next redraw.
     */
    private SharedPreferences prefs = null;

    public PublicWaitlistAdapter(Context context, ArrayList items) {
        this.context = context;
        this.items = items;
        this.prefs = NoshListDatabaseHelper.getPreferences(context);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns null for every position; getView reads rows straight from items instead.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    /**
     * Stored on the row with setTag, so a recycled row gets its three TextViews back without
     * repeated findViewById calls.
     */
    private static class ViewHolder{
        private TextView nameView, sizeText, timeText;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // Only the values hide_time and individual, in any case, change the layout further down;
        // any other value leaves both fields visible.
        String time_type = prefs.getString("PUBLIC_TIME_DISPLAY_TYPE", "waiting_time");
        String customerType = prefs.getString("customer_type", "groups");
        ViewHolder viewHolder = null;
        if(convertView == null){
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(LayoutIds.public_waitlist_row, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.nameView = (TextView) convertView.findViewById(ResourceIds.public_name);
            viewHolder.sizeText = (TextView) convertView.findViewById(ResourceIds.public_size);
            viewHolder.timeText = (TextView) convertView.findViewById(ResourceIds.public_time);
            convertView.setTag(viewHolder);
        } else
            viewHolder = (ViewHolder) convertView.getTag();

        // Cleared first because a recycled row still holds the previous row's text.
        viewHolder.nameView.setText("");
        viewHolder.sizeText.setText("");
        viewHolder.timeText.setText("");

        // Font settings
        String hex = "#" + prefs.getString("color_subtext", "999999");

        Typeface typeface;
        // The default no selects a system family by its lowercased name, e.g. Arial becomes arial;
        // any other value loads a bundled font from fonts/, choosing Times New Roman or Courier by
        // name in any case and Arial otherwise.
        String use_custom_font = prefs.getString("setcustom_font", "no");
        if (use_custom_font != null && use_custom_font.equalsIgnoreCase("no")) {
            String typeFaceName = prefs.getString("FONT", "Arial");
            if (typeFaceName != null && !typeFaceName.isEmpty()) {
                typeFaceName = typeFaceName.toLowerCase();
            }
            typeface = Typeface.create(typeFaceName, Typeface.NORMAL);
        } else {
            AssetManager am = context.getAssets();
            String fontName = prefs.getString("FONT", "Arial");
            if (fontName != null && fontName.equalsIgnoreCase("times new roman")) {
                typeface = Typeface.createFromAsset(am, String.format(Locale.US, "fonts/%s", "TimesNewRoman.ttf"));
            } else if (fontName != null && fontName.equalsIgnoreCase("courier")) {
                typeface = Typeface.createFromAsset(am, String.format(Locale.US, "fonts/%s", "Courier.ttf"));
            } else
                typeface = Typeface.createFromAsset(am, String.format(Locale.US, "fonts/%s", "Arial.ttf"));
        }

        viewHolder.nameView.setTypeface(typeface);
        // Color.parseColor needs color_subtext to be six or eight hex digits without the hash,
        // e.g. 999999 becomes #999999; any other value makes it throw.
        viewHolder.nameView.setTextColor(Color.parseColor(hex));
        viewHolder.sizeText.setTypeface(typeface);
        viewHolder.sizeText.setTextColor(Color.parseColor(hex));
        viewHolder.timeText.setTypeface(typeface);
        viewHolder.timeText.setTextColor(Color.parseColor(hex));
        // Both fields are made visible again before the checks below because a recycled row may
        // still have a field hidden from an earlier bind.
        viewHolder.timeText.setVisibility(View.VISIBLE);
        viewHolder.sizeText.setVisibility(View.VISIBLE);

        // The first string goes to the name, the second to the party size and the third to the
        // time.
        StringTriple item = (StringTriple)items.get(position);
        viewHolder.nameView.setText(item.getFirst());
        viewHolder.sizeText.setText(item.getSecond());
        viewHolder.timeText.setText(item.getThird());

        if(time_type != null && time_type.equalsIgnoreCase("hide_time")){
            viewHolder.timeText.setVisibility(View.GONE);
        }

        if(customerType != null && customerType.equalsIgnoreCase("individual")){
            viewHolder.sizeText.setVisibility(View.GONE);
        }

        return convertView;
    }
}
