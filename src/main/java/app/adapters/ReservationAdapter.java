/*
 * Turns a list of waitlist entries into reservation rows for a list view. One extra header row
 * splits the active parties from the removed, seated and declined ones, and tapping that header
 * hides or shows them. The constructor and updateParties compute removedCount and removedIndex;
 * getCount, getItemViewType and getView then use both to map list positions to list indices around
 * the header. Taps on a row open popups that change a party's color status, table or resources, or
 * that restore or remove the party. Each change goes to PartyDatabase, is queued to the server
 * through PostRequestStore, and is followed by a data-received broadcast.
 */
package app.adapters;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;

import analytics.AppLogger;

import app.resources.ColorRes;
import app.resources.DrawableIds;
import app.resources.LayoutIds;
import app.resources.ResourceIds;
import app.resources.StringIds;

import app.waitlist.NameValue;
import app.waitlist.NoshListDatabaseHelper;
import app.waitlist.PartyDatabase;
import app.waitlist.WaitlistEntry;
import app.waitlist.PostRequest;
import app.waitlist.PostRequestStore;
import app.waitlist.ResourceItem;

import app.waitlist2.BaseListener;
import app.waitlist2.ListPopup;
import app.waitlist2.WaitlistSortDialog;

import wheel.ArrayWheelAdapter;

import com.velmerex.list.NoshList.ManageResourceNew;
import com.velmerex.list.NoshList.ReservationPartiesList;
import com.velmerex.list.NoshList.SearchReservations;
import com.velmerex.list.NoshList.util.NoshUtils;
import com.velmerex.list.NoshList.wheelpicker.WheelView;

import io.michaelrocks.libphonenumber.android.PhoneNumberUtil;
import io.michaelrocks.libphonenumber.android.Phonenumber;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Reads display settings from SharedPreferences once, at construction, so a changed setting
 * reaches the rows only when a new adapter is built. Click handlers cast the context to
 * ReservationPartiesList, SearchReservations or Activity, so the adapter must be created with one
 * of those screens as its context.
 */
public class ReservationAdapter extends BaseAdapter {

    /**
     * The header row that toggles the removed section uses this type; every other row uses
     * VIEW_TYPE_PARTY. The values must stay within 0 and getViewTypeCount() - 1, so that ListView
     * hands getView a recycled view of the matching layout.
     */
    private static final int VIEW_TYPE_REMOVED = 1;
    private static final int VIEW_TYPE_PARTY = 0;

    private Context context;
    /**
     * Raw list whose elements are cast to WaitlistEntry wherever they are read, so any other
     * element type fails with a ClassCastException while counting or binding.
     */
    private List parties;
    /**
     * When false, getCount stops at the header, so the removed section is not laid out at all. The
     * header's own click listener flips it, and it starts as true.
     */
    private boolean showRemoved;
    /**
     * Number of entries whose status is "removed" (case-sensitive match) or "seated" or "declined"
     * (either case). When it is zero, no header row exists.
     */
    private int removedCount;
    /**
     * List position of the header row, equal to parties.size() - removedCount. The header sits
     * between the two groups only if every removed, seated or declined entry comes after all the
     * others in the list. For example, 5 parties with the last 2 removed give removedIndex 3.
     */
    private int removedIndex;

    SharedPreferences prefs;
    boolean isPro;
    boolean resourceManagementEnabled;
    /**
     * Preference-driven display flags and phone settings, read once in the constructor.
     * mainAreaCode carries a leading plus, so a stored "1" becomes "+1".
     */
    private boolean showPhoneNumber;
    /**
     * Comma-split list of area codes. Its length alone decides the phone formatting path in
     * getView: more than one entry means international formatting, and one entry means local
     * formatting.
     */
    private String[] areaCodes;
    private String mainAreaCode;
    private boolean isPremium;
    private boolean showSizeColumn;
    /**
     * One of "both", "seniors" or "children", defaulting to "children". Any other value shows
     * neither demographic count.
     */
    private String showDemographics;
    /**
     * Demographic suffixes start with a space so they can be appended straight to a count, giving
     * text such as "2" plus the plural suffix.
     */
    private String seniorSuffix;
    private String seniorsPluralSuffix;
    private String kidSuffix;
    private String kidsPluralSuffix;
    private Drawable statusIconThree;
    private Drawable seatedBackground;
    private Drawable declinedBackground;
    private Drawable requestIcon;
    private Drawable declinedIcon;
    private Drawable pendingIcon;
    private Drawable seatedIcon;
    private Drawable waitingIcon;
    private Drawable unknownIcon;
    private Drawable avatarIcon;
    private Drawable hideRemovedIcon;
    private Drawable showRemovedIcon;

    public ReservationAdapter(Context context, List parties) {
        this.parties = parties;
        this.context = context;
        this.removedCount = 0;
        // Counts the entries that belong to the removed section. The count fixes where the header
        // row goes and how many rows getCount reports.
        for (int index = 0, count = parties.size(); index < count; index++) {
            WaitlistEntry party = (WaitlistEntry) parties.get(index);
            if (party.getStatus().equals("removed") || party.getStatus().equalsIgnoreCase("seated") || party.getStatus().equalsIgnoreCase("declined"))
                removedCount++;
        }
        // With 5 parties of which 2 are removed, seated or declined, removedIndex is 3. Positions
        // 0 to 2 show parties 0 to 2, position 3 is the header, and positions 4 and 5 show parties
        // 3 and 4.
        removedIndex = parties.size() - removedCount;
        // The removed section starts expanded.
        showRemoved = true;

        prefs = NoshListDatabaseHelper.getPreferences(context);
        isPro = prefs.getBoolean("is_pro", false);
        resourceManagementEnabled = prefs.getBoolean("enable_resource_management_feature", true);

        showPhoneNumber = prefs.getBoolean("wait_show_phone_number", false);
        String allAreaCodes = prefs.getString("all_area_codes", "1");
        areaCodes = allAreaCodes.split(",");
        String areaCode = prefs.getString("main_area_code", "1");
        mainAreaCode = "+" + areaCode;
        isPremium = prefs.getBoolean("isPremium", false);

        boolean showSize = prefs.getBoolean("WAIT_SHOW_SIZE_COLUMN", true);
        boolean isSizeEnable = prefs.getBoolean("isSizeEnable", false);
        int currentTab = prefs.getInt("waitlistState", 0);
        // Tab states 2 and 3 always hide the size column; other tabs follow the
        // WAIT_SHOW_SIZE_COLUMN preference. The isSizeEnable value read above plays no part in the
        // decision.
        if (currentTab == 3 || currentTab == 2 || !showSize) {
            showSizeColumn = false;
        } else {
            showSizeColumn = true;
        }

        showDemographics = prefs.getString("show_demographics", "children");

        // Translations are fetched once here instead of for every row bind, since getView appends
        // them to every senior and child count.
        seniorsPluralSuffix = " " + NoshUtils.getTranslation("demographic_seniors", context);
        seniorSuffix = " " + NoshUtils.getTranslation("demographic_senior", context);
        kidsPluralSuffix = " " + NoshUtils.getTranslation("demographic_kids", context);
        kidSuffix = " " + NoshUtils.getTranslation("demographic_kid", context);

        // Loads the drawables once so getView can reuse the same instances while binding rows.
        loadDrawables();
    }

    @Override
    public int getViewTypeCount() {
        // Two layouts are used: the party row and the removed-section header. ListView uses this
        // count to keep a separate recycle pool for each.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // Only the position equal to removedIndex is the header. When removedCount is 0,
        // removedIndex equals parties.size(), which getCount never reaches, so no header is
        // produced.
        return (position == removedIndex ? VIEW_TYPE_REMOVED : VIEW_TYPE_PARTY);
    }

    private void loadDrawables() {
        // The status drawables follow the color codes used by getView and the popup buttons: 0
        // purple (waitingIcon), 1 red (unknownIcon), 2 yellow (seatedIcon), 3 green
        // (statusIconThree), 4 orange (declinedIcon) and 5 blue (pendingIcon).
        hideRemovedIcon =  ContextCompat.getDrawable(context, app.resources.DrawableIds.ic_hide_removed);
        showRemovedIcon =  ContextCompat.getDrawable(context, app.resources.DrawableIds.ic_show_removed);
        seatedBackground =  ContextCompat.getDrawable(context, app.resources.DrawableIds.bg_seated_row);
        avatarIcon =  ContextCompat.getDrawable(context, app.resources.DrawableIds.ic_avatar);
        declinedBackground =  ContextCompat.getDrawable(context, app.resources.DrawableIds.bg_declined_row);
        requestIcon =  ContextCompat.getDrawable(context, app.resources.DrawableIds.ic_request);
        statusIconThree =  ContextCompat.getDrawable(context, app.resources.DrawableIds.status_green);
        seatedIcon =  ContextCompat.getDrawable(context, app.resources.DrawableIds.status_yellow);
        pendingIcon =  ContextCompat.getDrawable(context, DrawableIds.status_blue);
        declinedIcon =  ContextCompat.getDrawable(context, DrawableIds.status_orange);
        waitingIcon =  ContextCompat.getDrawable(context, DrawableIds.status_purple);
        unknownIcon =  ContextCompat.getDrawable(context, DrawableIds.status_red);
    }

    @Override
    public int getCount() {
        // Adds one row for the header whenever a removed section exists. With 5 parties and 2
        // removed, the list shows 6 rows when expanded and removedIndex + 1 = 4 rows when
        // collapsed (3 parties plus the header).
        if (removedCount == 0)
            return parties.size();
        else
            return showRemoved ? parties.size() + 1 : removedIndex + 1;
    }

    @Override
    public Object getItem(int i) {
        // Returns null for every position; the bound entry for a row is stored instead under the
        // "party" key of the Hashtable set as the row view's tag in getView.
        return null;
    }

    @Override
    public long getItemId(int i) {
        // Every row reports id 0, so ids cannot tell rows apart.
        return 0;
    }

    final void seatParty(WaitlistEntry party, int status, ListPopup popup) {
        // Sets the new code on the entry first, so both the database update and the request
        // parameters built below carry the new color.
        party.setColorStatus(status);

        // Save the color status change immediately in the database
        PartyDatabase partyDatabase = new PartyDatabase(context);
        // Writes locally before the popup closes and before the server call, so the list reflects
        // the change even if the request is delayed or fails.
        partyDatabase.updateColorStatus(party);

        popup.dismiss();

        // Tells the hosting screen that data changed, so it can reload and rebind the rows with
        // the new status drawable.
        NoshUtils.sendDataReceivedBroadcast(context);

        //Call API to update server with new color status
        PostRequest request = buildColorRequest(party);
        // The request is handed to the store, which sends it separately from this local save. The
        // request's object id is the party's entry id.
        PostRequestStore requests = new PostRequestStore(context);
        requests.sendRequest(request);
    }

    final void showPartySelector(View view, WaitlistEntry party) {
        // Decides between the full-screen resource picker and an inline popup. Accounts without
        // is_platinum, or with spatial view off, are forced to the grid variant.
        boolean isGridViewEnable = prefs.getBoolean("is_grid_view_enabled", true);
        //without the platinum plan or with spatial view disabled only the grid view is available
        if (!prefs.getBoolean("is_platinum", false) || !prefs.getBoolean("is_spatial_view_enabled", false)) {
            isGridViewEnable = true;
        }
        // Trace of the preferences, with assignment_selection defaulting to "last_used". "pop_up"
        // always gives the popup. "last_used" with direct_grid_floor_move "no" also gives the
        // popup, while any other direct_grid_floor_move value gives the full view. "full_view"
        // gives the full view unless the branch below applies.
        boolean showPopup = false;
        if (!prefs.getString("assignment_selection", "last_used").equalsIgnoreCase("full_view")) {
            if (prefs.getString("assignment_selection", "last_used").equalsIgnoreCase("pop_up") || prefs.getString("direct_grid_floor_move", "no").equalsIgnoreCase("no")) {
                showPopup = true;
            }
        }
        // A "temp_open" value under full_view shows the popup once, then resets the preference to
        // "no", so the next call opens the full view again.
        if (prefs.getString("assignment_selection", "last_used").equalsIgnoreCase("full_view") && prefs.getString("direct_grid_floor_move", "no").equalsIgnoreCase("temp_open")) {
            prefs.edit().putString("direct_grid_floor_move", "no").apply();//set as no
            showPopup = true;//now show as popup view
        }

        ((ReservationPartiesList) context).setOpenPartySelectorView(view);
        // The full view launches ManageResourceNew with the party's current resources, and the
        // result returns to the hosting activity with request code 102.
        if (!showPopup) {//full view mode
            // Joins the non-empty resource ids with commas, skipping nulls and blanks. For
            // example, ["4", "", null, "7"] becomes "4,7".
            StringBuilder resourceId = new StringBuilder();
            for (String id : party.getResourcesAllocated()) {
                if (id != null && !id.isEmpty()) {
                    if (!resourceId.toString().isEmpty()) { //add comma after resource id
                        resourceId.append(",");
                    }
                    resourceId.append(id);
                }
            }
            String selectedResourceIds = resourceId.toString();
            Intent goNext =
                    new Intent(context, ManageResourceNew.class);
            // Selector mode 4 and the grid/floor flag (1 = grid, 2 = floor) are extras read by the
            // launched screen. This block and the toggle handler below must put the same extras.
            goNext.putExtra("selectorMode", 4);
            goNext.putExtra("selectorResource", selectedResourceIds);
            goNext.putExtra("selectorParty", party);
            //Add param for grid or floor
            if (isGridViewEnable) {//if grid view
                goNext.putExtra("selectorGridOrFloor", 1);
            } else {//floor view
                goNext.putExtra("selectorGridOrFloor", 2);
            }
            ((Activity) context).startActivityForResult(goNext, 102);
        }

        // The inline popup lists the party's resources with sort options for name, size and
        // status. displayValues, identifiers and headerValues are index-aligned, so an option must
        // be added to all three lists at the same position.
        if (showPopup) {
            final WaitlistEntry party1 = party;
            final View view1 = view;
            ArrayList<String> displayValues = new ArrayList<>();
            ArrayList<String> headerValues = new ArrayList<>();
            ArrayList<String> identifiers = new ArrayList<>();
            displayValues.add(NoshUtils.getTranslation("sort_abc", context));
            identifiers.add("abc");
            headerValues.add(NoshUtils.getTranslation("sort_abc", context));
            displayValues.add(NoshUtils.getTranslation("waitlist_header_size", context));
            identifiers.add("size");
            headerValues.add(NoshUtils.getTranslation("waitlist_header_size", context));
            displayValues.add(NoshUtils.getTranslation("waitlist_header_status", context));
            identifiers.add("status");
            headerValues.add(NoshUtils.getTranslation("waitlist_header_status", context));
            // The listener captures final copies of the party and the view, because the anonymous
            // class outlives this call.
            final WaitlistSortDialog sortDialog = new WaitlistSortDialog(context, view, party, 0, displayValues, identifiers, headerValues, "reservation_list", "", new BaseListener() {
                @Override
                public void onItemUpdated(ArrayList selected, String filter, String identifier) {
                    super.onItemUpdated(selected, filter, identifier);
                    // Only the "done" action applies the selection. The new resources are saved
                    // and sent only when the party is waiting or accepted; the broadcast goes out in every
                    // case.
                    if (filter.equalsIgnoreCase("done")) {

                        // The selection replaces the party's resource list. requeueWaitingParty
                        // then saves and sends it only for waiting or accepted parties.
                        party1.setResourcesAllocated(selected);
                        requeueWaitingParty(party1);

                        NoshUtils.sendDataReceivedBroadcast(context);
                    }
                }
            });
            // The dialog must be shown before its content view is searched for the toggle text
            // below, because that content view is read from the shown dialog.
            sortDialog.show(550, NoshUtils.getTranslation("notify_close_button", context), NoshUtils.getTranslation("action_done", context));

            //Switch from the popup to the grid/floor view
            TextView floorTextView = sortDialog.dialog.contentView.findViewById(app.resources.ResourceIds.view_toggle_text);

            // The toggle label is looked up in the shown dialog's content view; when it is absent,
            // the popup simply has no way to switch to the full view.
            if (floorTextView != null) {
                String textLabel;
                // Uses a fixed English label when the translation comes back empty, so the button
                // never appears blank.
                if (isGridViewEnable) {
                    textLabel = NoshUtils.getTranslation("resource_toggle_grid", context);
                    if (textLabel.isEmpty())//Set default english text
                    {
                        textLabel = "Grid";
                    }
                } else {
                    textLabel = NoshUtils.getTranslation("navigation_floor", context);
                    if (textLabel.isEmpty())//Set default english text
                    {
                        textLabel = "Floor";
                    }
                }
                floorTextView.setVisibility(View.VISIBLE);
                floorTextView.setText(textLabel);
                //set background as curved rectangle
                GradientDrawable shape = new GradientDrawable();
                shape.setShape(GradientDrawable.RECTANGLE);
                shape.setColor(Color.parseColor("#0099CC"));//set color
                shape.setStroke(2, Color.parseColor("#0099CC"));//set stroke
                shape.setCornerRadius(5);
                floorTextView.setBackground(shape);//set background
                floorTextView.setPadding(10, 3, 10, 3);//set padding
                floorTextView.setTextColor(Color.parseColor("#ffffff"));

                // The flag is copied into a final local so the click listener can read it.
                final boolean innerIsGridViewEnable = isGridViewEnable;
                floorTextView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Disables the toggle briefly to stop a double tap from launching the full
                        // view twice.
                        NoshUtils.disableViewBriefly(view);
                        // Closes the popup before starting the full view, then builds the same
                        // extras as the direct full-view branch from the party's current
                        // resources.
                        sortDialog.dialog.dismiss();//dismiss this dialog
                        ((ReservationPartiesList) context).setOpenPartySelectorView(view1);
                        StringBuilder resourceId = new StringBuilder();
                        for (String id : party1.getResourcesAllocated()) {
                            if (id != null && !id.isEmpty()) {
                                if (!resourceId.toString().isEmpty()) { //add comma after resource id
                                    resourceId.append(",");
                                }
                                resourceId.append(id);
                            }
                        }
                        String selectedResourceIds = resourceId.toString();
                        Intent goNext =
                                new Intent(context, ManageResourceNew.class);
                        goNext.putExtra("selectorMode", 4);
                        goNext.putExtra("selectorResource", selectedResourceIds);
                        goNext.putExtra("selectorParty", party1);
                        //Add param for grid or floor
                        if (innerIsGridViewEnable) {//if grid view
                            goNext.putExtra("selectorGridOrFloor", 1);
                        } else {//floor view
                            goNext.putExtra("selectorGridOrFloor", 2);
                        }
                        ((Activity) context).startActivityForResult(goNext, 102);
                    }
                });
            }
        }
    }

    /**
     * Builds a queued color-status update for one party. The request starts in the Preparing
     * state, with the entry id as its object id.
     */
    private PostRequest buildColorRequest(WaitlistEntry party) {
        PartyDatabase partyDatabase = new PartyDatabase(context);

        PostRequest request = new PostRequest(
                context,
                partyDatabase.buildColorStatusParams(party),
                false,
                PostRequest.PostRequestStatus.PostRequestStatusPreparing.getCode(),
                "api/updatepartycolor"
        );
        // Tags the request with the party's entry id and marks it as restaurant data;
        // PostRequestStore receives it with both set.
        request.setObjectId(party.getEntryId());
        request.setRestaurantData(true);
        return request;
    }

    /**
     * Builds the general edit request from the party's current fields, using the same Preparing
     * state and entry-id tagging as the color request.
     */
    private PostRequest buildEditRequest(WaitlistEntry party) {
        PartyDatabase partyDatabase = new PartyDatabase(context);

        PostRequest request = new PostRequest(
                context,
                partyDatabase.buildUpdateParams(party, false),
                false,
                PostRequest.PostRequestStatus.PostRequestStatusPreparing.getCode(),
                "api/v2/editparty"
        );
        // The update parameters do not include the party id, so it is appended here as "party_id".
        List params = request.getParameters();
        params.add(new NameValue("party_id", party.getEntryId()));
        request.setParameters(params);
        request.setObjectId(party.getEntryId());
        request.setRestaurantData(true);
        return request;
    }


    /**
     * Parties in any status other than "waiting" or "accepted" return here untouched. Callers still
     * broadcast afterwards, so a change they set on any other party is not persisted by this method.
     */
    final void requeueWaitingParty(WaitlistEntry party) {
        // Both helpers are created before the status check, so they are created even when the
        // method returns early.
        PartyDatabase partyDatabase = new PartyDatabase(context);
        PostRequestStore requests = new PostRequestStore(context);
        if (!party.getStatus().equals("waiting") && !party.getStatus().equals("accepted"))
            return;
        // The modified date is stamped before anything is saved or built, so the resource save,
        // the request parameters and the local update all carry the same timestamp.
        party.setModifiedDate(new Date());
        partyDatabase.saveResourceAssignments(party);
        // The request is built after the resource assignments are saved but before the details
        // update, and it captures the entry's state at that moment.
        PostRequest request = buildEditRequest(party);
        partyDatabase.updatePartyDetails(party);
        requests.sendRequest(request);
    }

    /**
     * Binds one row: either the removed-section header or a party row. Because rows are recycled,
     * every field a party row can change is reset or set again on each bind, so text, visibility,
     * colors and click handlers from an earlier party do not leak through.
     */
    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        View itemView = view;
        final WaitlistEntry party;

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Positions after the header are shifted back by one to skip it. For the header row itself
        // (position == removedIndex), the entry at that index is fetched but not displayed.
        if (position > removedIndex)
            party = (WaitlistEntry) parties.get(position - 1);
        else
            party = (WaitlistEntry) parties.get(position);

        // The holder caches view lookups. The tag is a Hashtable with "holder" and "party" keys,
        // so the entry shown in a row can be read back from the view.
        ViewHolder holder;
        // A null view means a fresh inflate. Which layout is inflated depends on the view type,
        // and ListView only recycles views within the same type.
        if (view == null) {
            holder = new ViewHolder();
            Hashtable hash;
            // Header rows fill only seatIcon and seatImage in the holder and store an empty string
            // under "party".
            if (getItemViewType(position) == VIEW_TYPE_REMOVED) {
                itemView = inflater.inflate(LayoutIds.reservation_removed_header, viewGroup, false);
                holder.seatIcon = ((TextView) itemView.findViewById(app.resources.ResourceIds.removed_header_text));
                holder.seatImage = ((ImageView) itemView.findViewById(app.resources.ResourceIds.removed_header_image));
                hash = new Hashtable();
                hash.put("holder", holder);
                hash.put("party", "");
            } else {
                itemView = inflater.inflate(LayoutIds.reservation_row, viewGroup, false);

                holder.nameText = ((TextView) itemView.findViewById(ResourceIds.name_text));
                holder.sizeText = ((TextView) itemView.findViewById(ResourceIds.size_text));
                holder.notesText = ((TextView) itemView.findViewById(ResourceIds.notes_text));
                holder.historyText = ((TextView) itemView.findViewById(ResourceIds.history_text));
                holder.timeText = ((TextView) itemView.findViewById(ResourceIds.time_text));
                holder.assignmentText = ((TextView) itemView.findViewById(app.resources.ResourceIds.assignment_text));
                holder.statusButton = ((Button) itemView.findViewById(ResourceIds.status_button));
                holder.statusImage = ((ImageView) itemView.findViewById(ResourceIds.status_image));
                holder.rowLayout = ((ConstraintLayout) itemView.findViewById(ResourceIds.row_layout));
                holder.sourceText = ((TextView) itemView.findViewById(ResourceIds.source_text));
                holder.seniorsText = ((TextView) itemView.findViewById(ResourceIds.seniors_text));
                holder.childrenText = ((TextView) itemView.findViewById(ResourceIds.children_text));
                holder.responseFirstText = ((TextView) itemView.findViewById(ResourceIds.response_first_text));
                holder.responseRestText = ((TextView) itemView.findViewById(ResourceIds.response_rest_text));
                holder.phoneText = ((TextView) itemView.findViewById(ResourceIds.phone_text));
                holder.assignButtonText = ((TextView) itemView.findViewById(ResourceIds.assign_button_text));

                // Party rows store the bound entry with the holder, so the tag always names the
                // party currently shown.
                hash = new Hashtable();
                hash.put("holder", holder);
                hash.put("party", party);
            }
            itemView.setTag(hash);
        } else {

            // A recycled view keeps its holder, but its tag is replaced so that "party" points at
            // the entry for the new position.
            holder = (ViewHolder) ((Hashtable) view.getTag()).get("holder");

            Hashtable hash = new Hashtable();
            hash.put("holder", holder);
            hash.put("party", party);

            view.setTag(hash);
        }

        // Header branch: the label and icon show the action the next tap will take, so an expanded
        // section offers "hide" and a collapsed one offers "show".
        if (getItemViewType(position) == VIEW_TYPE_REMOVED) {
            final TextView seatIcon = holder.seatIcon;
            final ImageView seatImage = holder.seatImage;
            seatImage.setVisibility(View.VISIBLE);
            if (showRemoved) {
                seatIcon.setText(NoshUtils.getTranslation("reservation_hide_removed", context));
                seatImage.setImageDrawable(hideRemovedIcon);
            } else {
                seatIcon.setText(NoshUtils.getTranslation("reservation_show_removed", context));
                seatImage.setImageDrawable(showRemovedIcon);
            }

            // The header gets a fixed gray background that sets it apart from both white active
            // rows and removed rows.
            itemView.setBackgroundColor((Color.parseColor("#b6b6b3")));

            // Tapping the header flips showRemoved and asks the hosting screen to rebuild.
            // getCount then drops or restores the rows after removedIndex.
            itemView.setOnClickListener(new OnClickListener() {
                public void onClick(View view) {
                    // Search screens refresh through refreshList; every other context is treated
                    // as ReservationPartiesList.
                    showRemoved = !showRemoved;
                    if (context instanceof SearchReservations) {
                        ((SearchReservations) context).refreshList();
                    } else
                        ((ReservationPartiesList) context).refreshAdapter();
                }
            });
        } else {

            // Party branch: the holder's views are copied into locals, and every text that may be
            // left empty is cleared first, so a recycled row does not show the previous party's
            // values.
            final View button = holder.statusButton;
            ImageView statusImage = holder.statusImage;
            TextView timeText = holder.timeText;
            TextView nameText = holder.nameText;
            TextView sizeText = holder.sizeText;
            TextView notesText = holder.notesText;
            TextView historyText = holder.historyText;
            TextView seniorsText = holder.seniorsText;
            TextView childrenText = holder.childrenText;
            TextView assignmentText = holder.assignmentText;
            TextView assignButtonText = holder.assignButtonText;//For advance resource management
            View rowLayout = holder.rowLayout;
            TextView sourceText = holder.sourceText;
            TextView phoneText = holder.phoneText;

            phoneText.setText("");
            TextView responseFirstText = holder.responseFirstText;
            TextView responseRestText = holder.responseRestText;

            // The split reply views start hidden; only the reply-animation logic further down
            // shows them again.
            responseFirstText.setVisibility(View.GONE);
            responseRestText.setVisibility(View.GONE);

            notesText.setVisibility(View.VISIBLE);
            notesText.setText("");
            historyText.setText("");
            timeText.setText("");

            // This color doubles as a flag. Black marks rows after the header, in the removed
            // section, and the status switch below reads it to choose the seated background and
            // history text.
            String backgroundColor = "#ffffff";
            if (position > removedIndex)
                backgroundColor = "#000000";

            //Advance resource management, add assign button
            try {
                // The assign button shows only when the place-id preference is set and the party
                // has a contact flag and a non-empty contact id. If any of these calls throws, the
                // exception is printed and the visibility is left as the recycled row had it.
                if (prefs.getString("perklist_place_id", "").isEmpty() || !party.getPerklistContact() || party.getPerklistContactId().isEmpty()) {
                    //without a perklist place or perklist customer hide the button
                    assignButtonText.setVisibility(View.GONE);//hide button
                } else {
                    assignButtonText.setVisibility(View.VISIBLE);//show button
                }
            } catch (Exception e) {
                // Swallows the failure so one bad entry does not break the bind for the whole row.
                e.printStackTrace();
            }
            //To show registered object
            sourceText.setText("");
            // INVISIBLE, not GONE, keeps the source label's space in the layout when there is no
            // source.
            sourceText.setVisibility(View.INVISIBLE);
            // The values "google" and "widget", in any case, are shown capitalized; any other
            // source is shown exactly as stored.
            if (party.getRequestSource() != null) {
                String str = party.getRequestSource();
                if (str.equalsIgnoreCase("google")) {
                    str = "Google";
                } else if (str.equalsIgnoreCase("widget")) {
                    str = "Widget";
                }
                sourceText.setText(str);
                sourceText.setVisibility(View.VISIBLE);
            }

            //Show phone number
            if (showPhoneNumber && party.getCustomer() != null && party.getCustomer().getPhoneNumber() != null && !party.getCustomer().getPhoneNumber().isEmpty() && !party.getCustomer().getPhoneNumber().trim().isEmpty()) {
                // The raw number is shown first. It is replaced below only when it is long enough
                // to format.
                phoneText.setText(party.getCustomer().getPhoneNumber());
                //Automatically get the country code
                int length = areaCodes.length;
                // The customer's own country code, when set, is used for the international format.
                // An empty code leaves "" and produces a bare "+" prefix.
                String countryCode = "";
                if (!party.getCustomer().getCountryCode().isEmpty()) {
                    countryCode = party.getCustomer().getCountryCode();
                }
                String phoneNameFormatted = "";
                // With several area codes, non-digits are stripped and the country code is
                // prefixed, so "555-0100" with code "44" becomes "+445550100 ". With one area
                // code, only the digits "5550100" are kept.
                if (length > 1) {//detect the phone by area code prefix
                    phoneNameFormatted = "+" + countryCode + phoneText.getText().toString().replaceAll("[^\\d]", "") + " ";
                } else {//apply only local formatter to phone number
                    phoneNameFormatted = phoneText.getText().toString().replaceAll("[^\\d]", "");
                }
                // Formatting is skipped when the prepared string is no longer than the main area
                // code plus one character. With "+1" that means 3 characters or fewer.
                if (phoneNameFormatted.length() > mainAreaCode.length() + 1) {
                    // The formatter instance is created on every bind that reaches this point.
                    PhoneNumberUtil phoneNumberUtil = PhoneNumberUtil.createInstance(context);
                    String formattedPhone = "";
                    try {
                        // Local path: the main area code is prefixed for parsing, the number is
                        // formatted in national style, and any "+1 " or "+1" prefix is then
                        // stripped from the result.
                        if (length <= 1) {//local number only
                            Phonenumber.PhoneNumber localNumber = phoneNumberUtil.parse(mainAreaCode + phoneNameFormatted, "");
                            formattedPhone = phoneNumberUtil.format(localNumber, PhoneNumberUtil.PhoneNumberFormat.NATIONAL);
                            formattedPhone = formattedPhone.replace(mainAreaCode + " ", "").replace(mainAreaCode, "");
                        } else {//international number, remove the country prefix
                            // The prepared string already starts with "+" and the country code, so
                            // an empty default region is enough for parsing here.
                            Phonenumber.PhoneNumber localNumber = phoneNumberUtil.parse(phoneNameFormatted, "");
                            formattedPhone = phoneNumberUtil.format(localNumber, PhoneNumberUtil.PhoneNumberFormat.INTERNATIONAL);
                            // The international format is shown without its country prefix. If
                            // parsing throws, the row shows the number as typed.
                            formattedPhone = formattedPhone.replace("+" + countryCode + " ", "").replace("+" + countryCode, "");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        // On a parse failure, the unformatted number from the customer record is
                        // shown.
                        formattedPhone = party.getCustomer().getPhoneNumber();
                    }
                    phoneText.setText(formattedPhone);
                }
                // Shown only when a non-blank phone number exists and the setting is on. Otherwise
                // the text stays cleared from above.
                phoneText.setVisibility(View.VISIBLE);

            }

            notesText.setText(party.getNotes());
            statusImage.setFocusable(false);
            // The is_status preference, on by default, decides whether the color status button is
            // shown at all.
            if (prefs.getBoolean("is_status", true)) {
                button.setFocusable(false);
                button.setVisibility(View.VISIBLE);
                // Codes 0 to 5 pick purple, red, yellow, green, orange and blue, the same codes
                // the popup buttons pass to seatParty. Any other value keeps the background the
                // recycled button already had.
                int colorStatus = party.getColorStatus();
                if (colorStatus == 3) {
                    button.setBackground(statusIconThree);
                } else if (colorStatus == 2) {
                    button.setBackground(seatedIcon);
                } else if (colorStatus == 5) {
                    button.setBackground(pendingIcon);
                } else if (colorStatus == 4) {
                    button.setBackground(declinedIcon);
                } else if (colorStatus == 1) {
                    button.setBackground(unknownIcon);
                } else if (colorStatus == 0) {
                    button.setBackground(waitingIcon);
                }
            } else {
                button.setVisibility(View.GONE);
            }
            // The avatar icon and enabled state are reset here, because a previous pending row may
            // have left the request icon or a disabled image.
            statusImage.setImageDrawable(avatarIcon);
            statusImage.setVisibility(View.VISIBLE);
            statusImage.setEnabled(true);

            // The button and assignment text are re-enabled on every bind; the status check
            // further down disables them again for parties that are not active.
            button.setEnabled(true);
            button.setClickable(true);
            assignmentText.setEnabled(true);
            assignmentText.setClickable(true);

            // Shows the party size as a plain number.
            sizeText.setText(Integer.toString(party.getSize()));
            nameText.setText(party.getName());

            // A missing arrival time leaves the time text empty.
            if (party.getEstimatedArrivalTime() != null) {
                timeText.setText(NoshUtils.formatTime12(party.getEstimatedArrivalTime()));
            }
            // Search results span several days, so the row shows the date and weekday as well as
            // the time, for example "3/14, Fri 7:30 PM". As above, rows without a reservation
            // date keep the empty time.
            if (context instanceof SearchReservations && party.getEstimatedArrivalTime() != null) {
                //Reservation Time
                SimpleDateFormat dateFormat = new SimpleDateFormat("M/d", Locale.US);
                // Fixed US patterns keep the English weekday abbreviation, so it can serve as a
                // lookup key. "Fri" is looked up as "fri", and the English text is the fallback.
                SimpleDateFormat dayFormat = new SimpleDateFormat("EEE", Locale.US);
                SimpleDateFormat timeFormat = new SimpleDateFormat("h:mm a", Locale.US);

                Date reservationTime = party.getEstimatedArrivalTime();
                String reservationDate = dateFormat.format(reservationTime);
                String day = dayFormat.format(reservationTime);
                String transDay = NoshUtils.getLocalizedString(day.toLowerCase(), context, day);
                String reservationHour = timeFormat.format(reservationTime);

                String reservationInfo = reservationDate + ", " + transDay + " " + reservationHour;
                timeText.setText(reservationInfo);
                // Search rows allow two lines at 19sp, because the date and time text is longer
                // than a time alone.
                timeText.setTypeface(null, Typeface.NORMAL);
                timeText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 19f);
                timeText.setMaxLines(2);
                timeText.setSingleLine(false);
            }

            //Check need to hide or show assignment option
            boolean isShowAssign = prefs.getBoolean("wait_show_assignment", true);
            // The wait_show_assignment preference, on by default, decides whether the assignment
            // text is shown.
            if (isShowAssign) {
                assignmentText.setVisibility(View.VISIBLE);
            } else {
                assignmentText.setVisibility(View.GONE);
            }

            // With resource management, the assigned resources' display names are joined, so two
            // resources named "A1" and "B2" show as "A1, B2". Without it, the single table field
            // is shown.
            if (isPro && resourceManagementEnabled) {
                if (party.getAssignedResources() != null && party.getAssignedResources().size() > 0) {
                    //Add all selected resources for mobile app support
                    StringBuilder multipleResources = new StringBuilder();
                    // The counter only decides whether ", " goes before a name, so no separator
                    // comes before the first one.
                    int c = 0;
                    for (ResourceItem item : party.getAssignedResources()) {
                        if (c == 0) {
                            multipleResources.append(item.getDisplayName());
                        } else {
                            multipleResources.append(", ");
                            multipleResources.append(item.getDisplayName());
                        }
                        c++;
                    }
                    assignmentText.setText(multipleResources.toString());//set joined resources
                } else {
                    assignmentText.setText(context.getResources().getString(StringIds.not_assigned));
                }
            } else {
                //Set table name
                String table = party.getTable();
                // An empty table shows the "not assigned" string only when the party has an
                // arrival time; otherwise the empty table text is set with the assigned color.
                if (table.equalsIgnoreCase("") && party.getEstimatedArrivalTime() != null) {
                    assignmentText.setText(context.getResources().getString(StringIds.not_assigned));
                } else {
                    assignmentText.setText((table));
                    assignmentText.setTextColor(context.getResources().getColor(ColorRes.assigned_text));
                }
            }

            // With the size column hidden, the demographic labels are hidden too. They are hidden
            // with INVISIBLE rather than GONE, which keeps the row's column widths.
            if (!showSizeColumn) {
                sizeText.setVisibility(View.INVISIBLE);
                childrenText.setVisibility(View.INVISIBLE);
                seniorsText.setVisibility(View.INVISIBLE);
            } else {
                // The demographic labels start hidden and are shown only for a positive count that
                // the show_demographics setting allows.
                sizeText.setVisibility(View.VISIBLE);
                childrenText.setVisibility(View.INVISIBLE);
                seniorsText.setVisibility(View.INVISIBLE);
                //Add infant and seniors sizes
                int party_seniors = party.getSeniors();
                // A count of 1 takes the singular suffix and counts of 2 or more take the plural
                // one, so 1 and 3 seniors give "1" plus the senior suffix and "3" plus the seniors
                // suffix. Zero or negative counts show nothing.
                int party_children = party.getChildren();
                if (showDemographics.equalsIgnoreCase("both")) {
                    if (party_seniors > 0) {
                        seniorsText.setVisibility(View.VISIBLE);
                        String seniorSize = String.valueOf(party_seniors);
                        if (party_seniors > 1) {
                            seniorSize += seniorsPluralSuffix;
                        } else {
                            seniorSize += seniorSuffix;
                        }
                        seniorsText.setText(seniorSize);
                    }
                    if (party_children > 0) {
                        childrenText.setVisibility(View.VISIBLE);
                        String childrenSize = String.valueOf(party_children);
                        if (party_children > 1) {
                            childrenSize += kidsPluralSuffix;
                        } else {
                            childrenSize += kidSuffix;
                        }
                        childrenText.setText(childrenSize);
                    }
                } else if (showDemographics.equalsIgnoreCase("seniors")) {
                    if (party_seniors > 0) {
                        seniorsText.setVisibility(View.VISIBLE);
                        String seniorSize = String.valueOf(party_seniors);
                        if (party_seniors > 1) {
                            seniorSize += seniorsPluralSuffix;
                        } else {
                            seniorSize += seniorSuffix;
                        }
                        seniorsText.setText(seniorSize);
                    }
                } else if (showDemographics.equalsIgnoreCase("children")) {
                    if (party_children > 0) {
                        childrenText.setVisibility(View.VISIBLE);
                        String childrenSize = String.valueOf(party_children);
                        if (party_children > 1) {
                            childrenSize += kidsPluralSuffix;
                        } else {
                            childrenSize += kidSuffix;
                        }
                        childrenText.setText(childrenSize);
                    }
                }
            }

            // Only "waiting" and "accepted" parties (exact, case-sensitive match) can change color
            // or assignment; rows in every other status have both controls disabled.
            if (!party.getStatus().equals("waiting") && !party.getStatus().equals("accepted")) {
                statusImage.setImageDrawable(avatarIcon);
                button.setEnabled(false);
                button.setClickable(false);
                assignmentText.setEnabled(false);
                assignmentText.setClickable(false);
            }

            // Without resource management, the assignment text opens a table wheel built from the
            // tablenumbers JSON preference. With resource management, it opens the resource
            // selector.
            assignmentText.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!isPro || !resourceManagementEnabled) {
                        // An empty or blank tablenumbers preference makes the tap do nothing.
                        String tablenumbers = prefs.getString("tablenumbers", "").trim();

                        // When a table is not mandatory, the wheel starts with a "no table" entry
                        // that maps back to an empty table.
                        final boolean isTableNumberMandatory = prefs.getBoolean("isTableNumberMandatory", false);

                        if (tablenumbers.length() > 0) {
                            String[] values = new String[3];
                            JSONArray json = null;
                            try {
                                json = new JSONArray(tablenumbers);
                                // Sizes the array from the JSON length: the exact length when a
                                // table is mandatory, and one more for the leading "no table"
                                // entry otherwise.
                                if (isTableNumberMandatory) {
                                    values = new String[json.length()];
                                } else {
                                    values = new String[json.length() + 1];
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            if (json != null) {
                                try {
                                    // The non-mandatory layout shifts every table down by one, so
                                    // ["T1", "T2"] becomes ["no table", "T1", "T2"]. When a table
                                    // is mandatory, the pass with j equal to the length writes
                                    // nothing.
                                    for (int j = 0; j <= json.length(); j++) {
                                        if (isTableNumberMandatory) {
                                            if (j != json.length()) {
                                                values[j] = json.getString(j);
                                            }
                                        } else {
                                            if (j == 0) {
                                                values[j] = context.getResources().getString(StringIds.no_table);
                                            } else {
                                                values[j] = json.getString(j - 1);
                                            }
                                        }
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    StringWriter errors = new StringWriter();
                                    e.printStackTrace(new PrintWriter(errors));
                                    AppLogger.logError(context, "JSONException", "Details:- [ " + errors + " ]");
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    StringWriter errors = new StringWriter();
                                    e.printStackTrace(new PrintWriter(errors));
                                    AppLogger.logError(context, "Exception", "Details:- [ " + errors + " ]");
                                }
                            }

                            // A mandatory table with an empty JSON array gives a zero-length
                            // array, and the tap ends here without showing a popup.
                            if (values.length == 0) {
                                return;
                            }
                            final String[] tables = values;
                            // With an optional table, the first entry is the "no table" label. The
                            // confirm handler compares against it to turn that choice back into an
                            // empty table.
                            final String firstTable = values[0];
                            String customAssignmentTypeTitle = "Assignments";
                            // The popup title follows label_assignment: the three built-in labels
                            // are translated, "custom" uses the custom label text, and any other
                            // value gives an empty title.
                            if (prefs.getString("label_assignment", customAssignmentTypeTitle).equalsIgnoreCase("Assignments")) {
                                customAssignmentTypeTitle = NoshUtils.getTranslation("waitlist_header_assign", context);
                            } else if (prefs.getString("label_assignment", customAssignmentTypeTitle).equalsIgnoreCase("Tables")) {
                                customAssignmentTypeTitle = NoshUtils.getTranslation("tables_option", context);
                            } else if (prefs.getString("label_assignment", customAssignmentTypeTitle).equalsIgnoreCase("Staff")) {
                                customAssignmentTypeTitle = NoshUtils.getTranslation("staff_option", context);
                            } else if (prefs.getString("label_assignment", customAssignmentTypeTitle).equalsIgnoreCase("custom")) {
                                customAssignmentTypeTitle = prefs.getString("label_custom_assignment", customAssignmentTypeTitle);
                            } else {
                                customAssignmentTypeTitle = "";
                            }
                            // A new popup is created on every tap and released in its dismiss
                            // listener below.
                            final ListPopup popup = ListPopup.create(context, LayoutIds.assignment_picker_popup, 0, "");
                            popup.configure(customAssignmentTypeTitle, 250, 0, false);
                            TextView title_cancel_text = popup.contentView.findViewById(ResourceIds.title_cancel_text);
                            if (title_cancel_text != null) {
                                title_cancel_text.setVisibility(View.VISIBLE);
                                title_cancel_text.setText(NoshUtils.getTranslation("action_cancel", context));
                            }
                            final WheelView table = popup.contentView.findViewById(ResourceIds.table_wheel);
                            Button confirm = popup.contentView.findViewById(ResourceIds.confirm_button);

                            String previous = tables[0];

                            // A party without a table preselects the first entry, which is "no
                            // table" when tables are optional.
                            final String selectedValue = (party.getTable() == null || party.getTable().length() == 0) ? previous : party.getTable();
                            final String currentValue = selectedValue;

                            AssignmentWheelAdapter adapter = new AssignmentWheelAdapter(context, tables, selectedValue);
                            table.setViewAdapter(adapter);
                            // Moves the wheel to the entry equal to the current value. If no entry
                            // matches, the wheel keeps its starting item.
                            if (currentValue != null && currentValue.length() > 0) {
                                for (int i = 0; i < tables.length; i++) {
                                    if (currentValue.equals(tables[i])) {
                                        table.setCurrentItem(i);
                                        break;
                                    }
                                }
                            } else
                                table.setCurrentItem(0);

                            confirm.setOnClickListener(new OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Reads the wheel's current index at confirm time, so the
                                    // value saved is whatever the user scrolled to.
                                    String newTable = String.valueOf(tables[table.getCurrentItem()]);
                                    // Choosing the first entry when tables are optional clears the
                                    // table.
                                    if (!isTableNumberMandatory && newTable.equals(firstTable)) {
                                        newTable = "";
                                    }
                                    if (currentValue != null && !currentValue.equals(newTable) && newTable.length() == 0) {
                                        newTable = "";
                                    }
                                    // The table is set on the in-memory entry before
                                    // requeueWaitingParty runs. The broadcast follows whether or
                                    // not the party was waiting or accepted.
                                    party.setTable(newTable);
                                    requeueWaitingParty(party);
                                    NoshUtils.sendDataReceivedBroadcast(context);
                                    popup.dismiss();
                                }
                            });
                            // The dismiss listener is attached after show; each dismiss path,
                            // including confirm and cancel, triggers the release.
                            popup.show(v);
                            //To avoid popup window leak
                            popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                                @Override
                                public void onDismiss() {
                                    popup.release();
                                }
                            });
                            if (title_cancel_text != null) {
                                title_cancel_text.setVisibility(View.VISIBLE);
                                title_cancel_text.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view1) {
                                        popup.dismiss();
                                    }
                                });
                            }
                        }
                    } else {
                        // With resource management, the assignment tap hands over to the resource
                        // selector.
                        showPartySelector(v, party);
                    }
                }
            });

            // The status button opens a six-color popup. Each color can be hidden by its own
            // preference, and each visible button writes its color code through seatParty.
            button.setOnClickListener(v -> {
                final ListPopup popup = ListPopup.create(context, LayoutIds.color_status_popup, 0, "");

                popup.configure("", 0, 0, false);

                boolean hidePurple = prefs.getBoolean("hide_category_purple", false);
                boolean hideRed = prefs.getBoolean("hide_category_red", false);
                boolean hideYellow = prefs.getBoolean("hide_category_yellow", false);
                boolean hideGreen = prefs.getBoolean("hide_category_green", false);
                boolean hideOrange = prefs.getBoolean("hide_category_orange", false);
                boolean hideBlue = prefs.getBoolean("hide_category_blue", false);

                final Button purpleButton = (Button) popup.contentView.findViewById(ResourceIds.purple_button);
                final Button redButton = (Button) popup.contentView.findViewById(ResourceIds.red_button);
                final Button yellowButton = (Button) popup.contentView.findViewById(ResourceIds.yellow_button);
                final Button greenButton = (Button) popup.contentView.findViewById(ResourceIds.green_button);
                final Button orangeButton = (Button) popup.contentView.findViewById(ResourceIds.orange_button);
                final Button blueButton = (Button) popup.contentView.findViewById(ResourceIds.blue_button);

                // Counts the visible buttons. A button missing from the layout stays counted,
                // because hiding is skipped for null buttons.
                int totalButtons = 6;
                if (hidePurple && purpleButton != null) {
                    totalButtons--;
                    purpleButton.setVisibility(View.GONE);
                }
                if (hideRed && redButton != null) {
                    totalButtons--;
                    redButton.setVisibility(View.GONE);
                }
                if (hideYellow && yellowButton != null) {
                    totalButtons--;
                    yellowButton.setVisibility(View.GONE);
                }
                if (hideGreen && greenButton != null) {
                    totalButtons--;
                    greenButton.setVisibility(View.GONE);
                }
                if (hideOrange && orangeButton != null) {
                    totalButtons--;
                    orangeButton.setVisibility(View.GONE);
                }
                if (hideBlue && blueButton != null) {
                    totalButtons--;
                    blueButton.setVisibility(View.GONE);
                }

                // When every color is hidden, the popup is never shown.
                if (totalButtons > 0) {
                    if (purpleButton != null) {
                        purpleButton.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Purple writes code 0, and the buttons below follow the drawable
                                // order 1 to 5: red, yellow, green, orange and blue.
                                seatParty(party, 0, popup);
                            }
                        });
                    }
                    if (redButton != null) {
                        redButton.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                seatParty(party, 1, popup);
                            }
                        });
                    }
                    if (yellowButton != null) {
                        yellowButton.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                seatParty(party, 2, popup);
                            }
                        });
                    }
                    if (greenButton != null) {
                        greenButton.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                seatParty(party, 3, popup);
                            }
                        });
                    }
                    if (orangeButton != null) {
                        orangeButton.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                seatParty(party, 4, popup);
                            }
                        });
                    }
                    if (blueButton != null) {
                        blueButton.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                seatParty(party, 5, popup);
                            }
                        });
                    }
                    // Shown anchored to the tapped button.
                    popup.show(v);
                    //To avoid popup window leak
                    popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                        @Override
                        public void onDismiss() {
                            popup.release();
                        }
                    });
                }
            }
            );

            // A final copy of the party, so the avatar's nested click listeners can read it.
            final WaitlistEntry clickedParty = party;
            // The avatar tap either opens a pending request for acceptance, or asks to remove a
            // waiting party or to return a removed one to the waitlist.
            statusImage.setOnClickListener(new OnClickListener() {
                public void onClick(View view) {
                    // A pending request opens the add-party screen, pre-filled from a request
                    // model of this entry.
                    if (clickedParty.getStatus().equalsIgnoreCase("pending")) {
                        // When there is no network, the user is warned first, but can still
                        // continue with the positive button.
                        if (!NoshUtils.isNetworkConnected(context)) {
                            new AlertDialog.Builder(context).setTitle(NoshUtils.getTranslation("hey_title", context)).setMessage(NoshUtils.getTranslation("adding_offline", context))
                                    .setPositiveButton(NoshUtils.getLocalizedString("ok", context, "Ok"), new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int whichButton) {
                                            ((ReservationPartiesList) context).openAddParty(NoshUtils.toRequestModel(clickedParty));
                                        }
                                    })
                                    .setNegativeButton(NoshUtils.getTranslation("action_cancel", context), null)
                                    .show();
                        } else {
                            ((ReservationPartiesList) context).openAddParty(NoshUtils.toRequestModel(clickedParty));
                        }
                        return;
                    }

                    String reservationTitle = "";
                    String reservationType = "res";
                    // Waitlist states 1 and 3 use appointment wording and states 0 and 2 use
                    // reservation wording. Any other state leaves the reservation type with an
                    // empty title.
                    int waitlistState = prefs.getInt("waitlistState", 0);
                    if (waitlistState == 3 || waitlistState == 1) {
                        reservationTitle = NoshUtils.getTranslation("appointments_singular", context);
                        reservationType = "app";
                    }

                    if (waitlistState == 2 || waitlistState == 0) {
                        reservationTitle = NoshUtils.getTranslation("reservations_singular", context);
                        reservationType = "res";
                    }
                    // A waiting party gets the delete prompt, with its "[label]" placeholder
                    // replaced by the title. Any other status gets the restore prompt for a
                    // reservation or an appointment.
                    String restoreReserv = clickedParty.getStatus().equals("waiting") ? NoshUtils.getTranslation("default_delete", context).replace("[label]", reservationTitle) : (reservationType.equalsIgnoreCase("res") ? NoshUtils.getTranslation("restore_reservation", context) : NoshUtils.getTranslation("restore_appointment", context));

                    // The positive button is the "No" answer and only closes the dialog. The bold
                    // negative button is "Yes" and performs the action.
                    new AlertDialog.Builder(context)
                            .setTitle("").setMessage(restoreReserv).setPositiveButton(NoshUtils.getTranslation("toggle_no", context), null)
                            .setNegativeButton(NoshUtils.fromHtml("<b>" + NoshUtils.getTranslation("toggle_yes", context) + "</b>"), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    PartyDatabase partyDatabase = new PartyDatabase(context);
                                    // A waiting party is removed locally only, and the broadcast
                                    // then refreshes the list.
                                    if (clickedParty.getStatus().equals("waiting")) {

                                        partyDatabase.removeParty(clickedParty);

                                        NoshUtils.sendDataReceivedBroadcast(context);
                                    } else {
                                        // Restoring sets the status to waiting, stamps a new
                                        // modified date and clears the removed date before
                                        // anything is saved, so the local write and the request
                                        // carry the restored state.
                                        clickedParty.setStatus("waiting");
                                        clickedParty.setModifiedDate(new Date());
                                        clickedParty.setRemovedDate(null);

                                        partyDatabase.returnToWaitlist(clickedParty);
                                        // Resource assignments are saved again only when resource
                                        // management is active.
                                        if (isPro && resourceManagementEnabled) {
                                            partyDatabase.saveResourceAssignments(clickedParty);
                                        }

                                        PostRequest request = new PostRequest(
                                                context,
                                                partyDatabase.buildUpdateParams(clickedParty, false),
                                                false,
                                                PostRequest.PostRequestStatus.PostRequestStatusPreparing.getCode(),
                                                "api/v2/editparty"
                                        );
                                        // As in buildEditRequest, "party_id" is appended; this
                                        // restore request also sends an empty "removed_date".
                                        List params = request.getParameters();
                                        params.add(new NameValue("party_id", clickedParty.getEntryId()));
                                        params.add(new NameValue("removed_date", ""));
                                        request.setParameters(params);
                                        request.setObjectId(clickedParty.getEntryId());
                                        request.setRestaurantData(true);
                                        // The logged event carries the full request parameters for
                                        // tracing the restore call.
                                        AppLogger.logEvent(context, "Edit Party API call While Return", "AT:- PartyDetailScreen, when future party moved to reservation [" + request.getParameters() + "]");
                                        PostRequestStore requests = new PostRequestStore(context);
                                        requests.sendRequest(request);

                                        NoshUtils.sendDataReceivedBroadcast(context);

                                    }
                                }
                            }).show();
                }
            });

            // An empty status marks a placeholder entry: its texts are blanked, and the status
            // controls stay in the layout but are invisible.
            if (party.getStatus().equals("")) {
                sizeText.setText("");
                nameText.setText("");
                notesText.setText("");
                historyText.setText("");
                timeText.setText("");
                rowLayout.setBackgroundColor(Color.WHITE);
                button.setVisibility(View.INVISIBLE);
                statusImage.setVisibility(View.INVISIBLE);
            } else {
                // Read before the switch; only the branch for active rows uses the recent message.
                String smsNotify = party.getSmsNotification();
                String comment = party.getRecentReceivedMessage();

                String partyStatus = party.getStatus();
                switch (partyStatus) {
                    // Declined rows are shown as read-only: the status button and avatar are
                    // disabled, and the history line shows the requested date and time.
                    case "declined":

                        button.setEnabled(false);
                        button.setClickable(false);
                        statusImage.setEnabled(false);

                        rowLayout.setBackground(declinedBackground);
                        String reason = NoshUtils.getTranslation("remote_party_declined", context);
                        reason = NoshUtils.formatTime12(party.getModifiedDate());
                        if (party.getTag().equalsIgnoreCase("customer_cancelled")) {
                            // no extra text for a customer cancellation
                        } else if (party.getTag().equalsIgnoreCase("auto")) {
                            // no extra text for an automatic decline
                        }
                        historyText.setVisibility(View.VISIBLE);
                        // The history line joins the request label, the month-day, the "at" label
                        // and the 12-hour time of the arrival.
                        historyText.setText(NoshUtils.getTranslation("remote_party_request", context) + NoshUtils.formatMonthDay(party.getEstimatedArrivalTime()) + " " + NoshUtils.getTranslation("remote_party_at", context) + " " + NoshUtils.formatTime12(party.getEstimatedArrivalTime()));
                        notesText.setText(party.getNotes());
                        notesText.setTextColor(Color.parseColor("#FFA500"));
                        // Clears any blink left from a pending party that used this recycled row
                        // earlier.
                        itemView.clearAnimation();
                        break;
                    case "pending":
                        // Pending rows show the request icon, keep the avatar tappable for
                        // accepting, and blink the whole row until it is bound to another status.
                        statusImage.setImageDrawable(requestIcon);
                        button.setEnabled(false);
                        button.setClickable(false);
                        statusImage.setEnabled(true);
                        statusImage.setClickable(true);

                        rowLayout.setBackground(declinedBackground);
                        //Animation
                        Animation animation = NoshUtils.createBlinkAnimation();
                        historyText.setText(NoshUtils.getTranslation("remote_party_request", context) + NoshUtils.formatMonthDay(party.getEstimatedArrivalTime()) + " " + NoshUtils.getTranslation("remote_party_at", context) + " " + NoshUtils.formatTime12(party.getEstimatedArrivalTime()));
                        historyText.setVisibility(View.VISIBLE);
                        notesText.setText(party.getNotes());
                        notesText.setTextColor(Color.parseColor("#FFA500"));
                        itemView.startAnimation(animation);
                        break;
                    // Every other status clears any leftover blink, then branches on the
                    // removed-section flag set earlier.
                    default:
                        itemView.clearAnimation();
                        // Rows below the header get the seated background and a timestamp line,
                        // for either removal or seating.
                        if (backgroundColor.equals("#000000")) {
                            //Green
                            itemView.setBackground(seatedBackground);
                            // Month names are formatted apart and looked up as "m_s_" plus the
                            // lowercase abbreviation, for example "m_s_mar" with "Mar" as the
                            // fallback. The rest reads like "14, 7:30 PM".
                            SimpleDateFormat Format = new SimpleDateFormat("d, h:mm a", Locale.US);
                            SimpleDateFormat monthFormat = new SimpleDateFormat("MMM", Locale.US);
                            if (party.getStatus().equalsIgnoreCase("removed")) {
                                // A customer cancellation shows fixed English text instead of the
                                // removal time.
                                if (party.getSmsNotification() != null && party.getSmsNotification().equalsIgnoreCase("customer_cancelled")) {
                                    notesText.setText("Customer cancelled");
                                } else {
                                    // With no removal date, the history and notes keep the values
                                    // cleared at the start of the bind.
                                    if (party.getRemovedDate() != null) {
                                        String partyRemovedAt = NoshUtils.getTranslation("waitlist_history_removed_at", context).replace("[time]", NoshUtils.getLocalizedString("m_s_" + monthFormat.format(party.getRemovedDate()).toLowerCase(), context, monthFormat.format(party.getRemovedDate())));
                                        String removedAt = "<font color='#FFA500'> " + partyRemovedAt + " " + Format.format(party.getRemovedDate()) + " </font>";
                                        historyText.setText(NoshUtils.fromHtml(removedAt));
                                        historyText.setVisibility(View.VISIBLE);
                                        notesText.setText(party.getNotes());
                                    }
                                }
                            } else if (party.getStatus().equalsIgnoreCase("seated")) {
                                // Seated rows show the seating time in the same layout, and only
                                // when a seated date exists.
                                if (party.getSeatedDate() != null) {
                                    SimpleDateFormat seatFormat = new SimpleDateFormat("d, h:mm a", Locale.US);

                                    String seatedFormat = NoshUtils.getTranslation("waitlist_history_seated_at", context).replace("[time]", NoshUtils.getLocalizedString("m_s_" + monthFormat.format(party.getSeatedDate()).toLowerCase(), context, monthFormat.format(party.getSeatedDate())));
                                    String seatedText = "<font color='#FFA500'> " + seatedFormat + " " + seatFormat.format(party.getSeatedDate()) + " </font>";
                                    historyText.setText(NoshUtils.fromHtml(seatedText));
                                    historyText.setVisibility(View.VISIBLE);
                                    notesText.setText(party.getNotes());
                                }
                            }
                        } else {
                            // Active rows: when the latest customer reply is not empty, it is
                            // shown under the notes and may blink or play a sound, depending on
                            // text_response_behavior.
                            String defaultText = "";
                            animation = null;
                            notesText.setText(defaultText);
                            // The reply is read from getRecentReceivedMessage and must not be null
                            // here.
                            if (!comment.isEmpty()) {
                                notesText.setText(party.getNotes());
                                historyText.setText(NoshUtils.fromHtml("<font color='#FFA500'>" + NoshUtils.fromHtml(comment) + " </font>"));
                                historyText.setVisibility(View.VISIBLE);
                                boolean updateSmsvalue = false;
                                boolean showFirstWord = false;

                                animation = NoshUtils.createBlinkAnimation();
                                // Behavior 0 shows the reply as plain text. Behavior 1 blinks the
                                // first word, 2 plays a sound, and 3 does both. The resource count
                                // tracks whether a reply is new: 0 means new and 2 means the alert
                                // was already given.
                                int textBehavior = prefs.getInt("text_response_behavior", 0);

                                switch (textBehavior) {
                                    case 0:
                                        // Do nothing
                                        break;
                                    // The first word blinks only while the reply is still new,
                                    // meaning a notification date is set and the count is 0.
                                    case 1: {
                                        // Blink only first word
                                        showFirstWord = true;
                                        updateSmsvalue = false;

                                        // Splits off the first word: "Yes see you" gives "Yes" and
                                        // "see you". The first word is quoted, so regex characters
                                        // in it are matched literally.
                                        String first = comment.split(" ")[0];
                                        String rest = comment.replaceFirst(Pattern.quote(first + " "), "");

                                        responseFirstText.setText(first);
                                        responseRestText.setText(rest);

                                        if (party.getSmsNotificationDate() != null && party.getResourceCount() == 0) {
                                            showFirstWord = true;
                                        } else {
                                            showFirstWord = false;
                                        }
                                        break;
                                    }
                                    case 2:
                                        // Notification sound only, played below
                                        break;
                                    // Same split as behavior 1; the sound is handled by the shared
                                    // check below.
                                    case 3: {
                                        // Blink first word and play notification sound
                                        showFirstWord = true;

                                        String first = comment.split(" ")[0];
                                        String rest = comment.replaceFirst(Pattern.quote(first + " "), "");

                                        responseFirstText.setText(first);
                                        responseRestText.setText(rest);

                                        if (party.getSmsNotificationDate() != null && party.getResourceCount() == 0) {
                                            showFirstWord = true;
                                        } else {
                                            showFirstWord = false;
                                        }
                                        break;
                                    }
                                    default:
                                        // Do nothing
                                        break;
                                }


                                // Swaps the single history line for the split first-word and rest
                                // views, and blinks the first word.
                                if (showFirstWord) {
                                    historyText.setVisibility(View.GONE);
                                    responseFirstText.setVisibility(View.VISIBLE);
                                    responseRestText.setVisibility(View.VISIBLE);
                                    responseFirstText.startAnimation(animation);
                                    // The Handler uses the looper of the thread running getView,
                                    // which is the UI thread, so the delayed clear runs there.
                                    Handler handle1 = new Handler();
                                    TextView firstTextAnim = responseFirstText;
                                    // Stops the blink after 18000 ms, which is 18 seconds, even if
                                    // the row stays on screen.
                                    handle1.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            firstTextAnim.clearAnimation();
                                        }
                                    }, 18000); // 1000 is 1sec
                                    updateSmsvalue = true;
                                }

                                // The sound plays only for a new reply under behaviors 2 or 3.
                                // Once the reply has been marked as shown (count 2), behaviors 1
                                // and 3 still show the split text, but with no blink or sound.
                                if (party.getSmsNotificationDate() != null && party.getResourceCount() == 0 && (textBehavior == 2 || textBehavior == 3)) {
                                    NoshUtils.playNotificationSound(context);
                                    updateSmsvalue = true;
                                } else if (party.getResourceCount() == 2 && (textBehavior == 1 || textBehavior == 3)) {
                                    historyText.setVisibility(View.GONE);
                                    responseFirstText.setVisibility(View.VISIBLE);
                                    responseRestText.setVisibility(View.VISIBLE);
                                }

                                // Marks the reply as shown both in the database and on the entry,
                                // so later binds of this row do not blink or play the sound again.
                                if (updateSmsvalue) {
                                    //Mark the reply animation as shown
                                    PartyDatabase partyDatabase = new PartyDatabase(context);
                                    // Stores state 2 through updateSmsAnimate, keyed by the
                                    // party's getCapacity() value.
                                    partyDatabase.updateSmsAnimate(party.getCapacity(), 2);
                                    party.setResourceCount(2);//2 for updated text animation
                                }

                            } else if ((party.getNotes() != null)) {
                                // Without a reply, the notes are rendered as HTML.
                                notesText.setText(NoshUtils.fromHtml(party.getNotes()));
                            }
                            // Active rows get the plain background color; removed rows have
                            // already received the seated drawable above.
                            itemView.setBackgroundColor((Color.parseColor(backgroundColor)));
                        }
                }
            }
        }
        // Returns the inflated or recycled view with its tag already refreshed.
        return itemView;
    }

    /**
     * Swaps in a new list and recounts the removed section the same way as the constructor.
     * showRemoved is kept as it was, and the list redraws only after the caller calls
     * notifyDataSetChanged.
     */
    public void updateParties(List parties) {
        this.parties = parties;
        this.removedCount = 0;
        for (int removedParties = 0, partiesCount = parties.size(); removedParties < partiesCount; removedParties++) {
            WaitlistEntry party = (WaitlistEntry) parties.get(removedParties);
            if (party.getStatus().equals("removed") || party.getStatus().equalsIgnoreCase("seated") || party.getStatus().equalsIgnoreCase("declined"))
                removedCount++;
        }
        // Moves the header to the new boundary; for example, going from 2 to 3 removed entries in
        // a list of 6 moves it from position 4 to position 3.
        this.removedIndex = parties.size() - removedCount;
    }

    /**
     * Holds view lookups for either layout. Header rows fill only seatIcon and seatImage, and
     * party rows fill every other field.
     */
    private static class ViewHolder {
        ConstraintLayout rowLayout;
        TextView seatIcon;
        ImageView seatImage;
        TextView nameText;
        TextView sizeText;
        TextView notesText;
        TextView historyText;
        TextView timeText;
        TextView assignmentText;
        TextView assignButtonText;//added for advance resource management
        Button statusButton;
        ImageView statusImage;
        TextView seniorsText;
        TextView childrenText;
        TextView sourceText;//To show registered object
        TextView responseFirstText, responseRestText;
        TextView phoneText;
    }

    /**
     * Wheel adapter for the table picker. It keeps the items and the preselected value next to the
     * base adapter's own copy and draws entries larger in a normal typeface.
     */
    class AssignmentWheelAdapter extends ArrayWheelAdapter<String> {

        String[] items;
        /**
         * Records the index of the most recently built wheel item, which is overwritten each time
         * the wheel asks for a view.
         */
        int position;
        String selectedValue;

        AssignmentWheelAdapter(Context context, String[] items, String selectedValue) {
            super(context, items);

            this.selectedValue = selectedValue;
            this.items = items;

            // Text size for each entry in the table wheel.
            setTextSize(22);
        }

        @Override
        public View getItem(int index, View cachedView, ViewGroup parent) {
            // Records the index, then lets the base adapter build or recycle the item view.
            position = index;
            return super.getItem(index, cachedView, parent);
        }

        @Override
        protected void configureTextView(TextView textView) {
            super.configureTextView(textView);

            // Resets the typeface to normal after the base configuration.
            textView.setTypeface(null, Typeface.NORMAL);
        }
    }
}
