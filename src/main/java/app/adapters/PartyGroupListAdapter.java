/*
 * Binds waitlist parties to an Android ExpandableListView, with one group for each key in the
 * OrderedMap groupIndex and one child row for each WaitlistEntry in the ArrayList that
 * partiesByGroup holds under that key. getChildrenCount reloads the display settings from
 * SharedPreferences into fields that getChildView and getGroupView then read, so a count has to be
 * taken before rows are bound; getGroupView takes one itself. Each row wires listeners to its
 * icons, assignment text and action button, and the category icon opens a color popup. Edits are
 * saved through PartyDatabase first and then queued to the server as PostRequests through
 * PostRequestStore, often followed by a data-received broadcast.
 */
package app.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.text.format.DateFormat;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;

import analytics.AppLogger;

import app.resources.DrawableIds;
import app.resources.LayoutIds;
import app.resources.ResourceIds;
import app.resources.StringIds;

import app.util.OrderedMap;
import app.util.ViewFinder;

import app.waitlist.Party;
import app.waitlist.NoshListDatabaseHelper;
import app.waitlist.NameValue;
import app.waitlist.PartyDatabase;
import app.waitlist.PartyRequestStore;
import app.waitlist.PostRequest;
import app.waitlist.PostRequestStore;
import app.waitlist.ResourceItem;
import app.waitlist.WaitlistEntry;
import app.waitlist.YearInfo;

import app.waitlist2.BaseListener;
import app.waitlist2.ListPopup;
import app.waitlist2.WaitlistSortDialog;

import com.velmerex.list.NoshList.AddPartyPrimary;
import com.velmerex.list.NoshList.MainScreenView;
import com.velmerex.list.NoshList.ManageResourceNew;
import com.velmerex.list.NoshList.ReservationPartiesList;
import com.velmerex.list.NoshList.ResourceListing;
import com.velmerex.list.NoshList.util.NoshUtils;

import io.michaelrocks.libphonenumber.android.PhoneNumberUtil;
import io.michaelrocks.libphonenumber.android.Phonenumber;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

import wheel.ArrayWheelAdapter;

public class PartyGroupListAdapter extends BaseExpandableListAdapter {

    private double prepaidBalance;
    private DisplayMetrics displayMetrics;
    /**
     * Maps each group key to an ArrayList of WaitlistEntry. The key comes from groupIndex by
     * position. getChildrenCount treats a key with no entry here as an empty group.
     */
    private HashMap partiesByGroup;
    /**
     * Read once from "isPremium" in the constructor. At the start of each row bind, the assignment
     * text is shown only when both this and assignmentVisible are true.
     */
    boolean premium;
    /**
     * Refreshed in getChildrenCount. When it and isPro are both true, the assignment text lists
     * the display names of the assigned resources instead of the party's table field.
     */
    boolean resourceManagementEnabled;
    private boolean sizeEnabled;
    private boolean statusColumnVisible;
    private boolean assignmentVisible;
    private boolean phoneNumberVisible;
    private boolean sizeColumnVisible;
    /**
     * Used as a per-row flag although it is a field: each waiting row resets it, and when it ends
     * up true the row's reply highlight is saved as already shown (resourceCount 2).
     */
    private boolean textResponsePending;
    /**
     * Refreshed in getChildrenCount; the values 2 and 3 hide the size and demographic columns on
     * every row.
     */
    private int waitlistState;
    private String paymentMethod;
    private String demographicsMode;
    private String demographicsOption;
    /**
     * Refreshed in getChildrenCount and null before the first call. The value "button" gives the
     * action and notify icons a button background and swaps in the button-style action icon.
     */
    private String mainActionsStyle;
    private String secondCallText;
    private String waitingTimeMode;
    /**
     * Comma-split "all_area_codes"; a default of "1" gives one entry. More than one entry switches
     * phone formatting to international numbers built from each customer's own country code.
     */
    private String[] areaCodes;
    /**
     * "+" followed by "main_area_code", for example "+1" by default; prefixed to bare digits
     * before national formatting and stripped from the result afterwards.
     */
    private String countryCallingCode;
    /**
     * Text substituted for [filter_type] in the history header. It starts as the sortMode passed
     * to the constructor and is replaced by setFilterType.
     */
    private String filterType;
    SharedPreferences preferences;
    boolean isPro;
    Context context;
    /**
     * Set to the main screen's context whenever a resource selector or the sort dialog is opened
     * from a row.
     */
    private Context selectorHost;
    /**
     * Keeps the group keys in display order: getKeyAt(position) gives the key and get(key) gives
     * the header label.
     */
    OrderedMap groupIndex;
    private String planName;
    private String quotedTimeMode;
    private String textResponseMode;
    /**
     * One blink Animation instance, created in the constructor and reused for every blinking
     * notify icon, pending overlay, status indicator and reply label in the list.
     */
    private Animation blinkAnimation;
    private Drawable arrowUpDrawable;
    private Drawable arrowDownDrawable;
    private Drawable buttonBackground;
    private Drawable defaultIcon;
    private Drawable buttonIcon;
    private Drawable placeholderDrawable;
    private Drawable seatedBackground;
    private Drawable seatedIcon;
    private Drawable waitingBackground;
    private Drawable declinedBackground;
    private Drawable pendingOverlay;
    private Drawable pendingIcon;
    private Drawable categoryIconPurple;
    private Drawable categoryIconRed;
    private Drawable categoryIconYellow;
    private Drawable categoryIconGreen;
    private Drawable categoryIconBlue;
    private Drawable categoryIconOrange;
    private Drawable enabledIcon;
    private Drawable orangeIcon;
    private Drawable disabledIcon;
    private Drawable animatedIcon;
    /**
     * Widths of the main time, request type and secondary time views, taken from the first freshly
     * inflated row. Recycled rows that a request row widened to 134 dp are restored from these
     * values.
     */
    private int[] defaultTimeWidths;

    /**
     * Pro and premium flags are read only here, so a later change to those preferences is seen
     * only by a new adapter. All row drawables are loaded once so each bind only swaps references.
     * The display metrics cached here feed dpToPx.
     */
    public PartyGroupListAdapter(Context context, OrderedMap groupMapping, HashMap groupItemsMap, String sortMode) {
        this.context = context;
        this.groupIndex = groupMapping;
        this.partiesByGroup = groupItemsMap;
        this.preferences = NoshListDatabaseHelper.getPreferences(context);
        this.isPro = this.preferences.getBoolean("is_pro", false);
        this.premium = this.preferences.getBoolean("isPremium", false);
        this.blinkAnimation = NoshUtils.createBlinkAnimation();
        this.filterType = sortMode;
        this.displayMetrics = this.context.getResources().getDisplayMetrics();
        this.loadIcons();
    }

    /**
     * Group and child ids are plain positions (see getChildId and getGroupId), so they shift
     * whenever parties move between groups and cannot be stable.
     */
    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    /**
     * Loads every drawable the rows switch between by status, color category and notification
     * state, so getChildView never resolves a resource itself.
     */
    private void loadIcons() {

        this.arrowUpDrawable = ContextCompat.getDrawable(this.context, DrawableIds.ic_arrow_up);

        this.arrowDownDrawable = ContextCompat.getDrawable(this.context, DrawableIds.ic_arrow_down);

        this.buttonBackground = ContextCompat.getDrawable(this.context, DrawableIds.bg_action_button);

        this.defaultIcon = ContextCompat.getDrawable(this.context, DrawableIds.ic_action_default);

        this.buttonIcon = ContextCompat.getDrawable(this.context, DrawableIds.ic_action_button);

        this.placeholderDrawable = ContextCompat.getDrawable(this.context, DrawableIds.placeholder);

        this.seatedBackground = ContextCompat.getDrawable(this.context, DrawableIds.bg_party_seated);

        this.seatedIcon = ContextCompat.getDrawable(this.context, DrawableIds.ic_action_seated);

        this.buttonBackground = ContextCompat.getDrawable(this.context, DrawableIds.bg_action_button);

        this.waitingBackground = ContextCompat.getDrawable(this.context, DrawableIds.bg_party_waiting);

        this.declinedBackground = ContextCompat.getDrawable(this.context, DrawableIds.bg_party_declined);

        this.pendingOverlay = ContextCompat.getDrawable(this.context, DrawableIds.bg_pending_overlay);

        this.pendingIcon = ContextCompat.getDrawable(this.context, DrawableIds.ic_action_pending);

        this.categoryIconPurple = ContextCompat.getDrawable(this.context, DrawableIds.ic_category_purple);

        this.categoryIconRed = ContextCompat.getDrawable(this.context, DrawableIds.ic_category_red);

        this.categoryIconOrange = ContextCompat.getDrawable(this.context, DrawableIds.ic_category_orange);

        this.categoryIconGreen = ContextCompat.getDrawable(this.context, DrawableIds.ic_category_green);

        this.categoryIconBlue = ContextCompat.getDrawable(this.context, DrawableIds.ic_category_blue);

        this.categoryIconYellow = ContextCompat.getDrawable(this.context, DrawableIds.ic_category_yellow);

        this.enabledIcon = ContextCompat.getDrawable(this.context, DrawableIds.ic_notify_enabled);

        this.orangeIcon = ContextCompat.getDrawable(this.context, DrawableIds.ic_notify_orange);

        this.disabledIcon = ContextCompat.getDrawable(this.context, DrawableIds.ic_notify_disabled);

        this.animatedIcon = ContextCompat.getDrawable(this.context, DrawableIds.ic_notify_animated);
    }

    /**
     * With resend true and a non-empty SMS notification that is not yet marked read, the party is
     * marked read and saved through updateWaitingParty, which persists it only while its status is
     * "waiting". notifyCustomer runs in every case, so with resend false it is the only effect.
     */
    final void updatePartyNotification(WaitlistEntry party, boolean resend) {
        PartyDatabase partyDatabase = new PartyDatabase(this.context);
        String notifyMessage = party.getSmsNotification();
        if (resend && notifyMessage != null && notifyMessage.length() > 0 && !party.getNotificationRead()) {
            party.setNotificationRead(true);
            this.updateWaitingParty(party);
        }
        partyDatabase.notifyCustomer(party);
    }

    /**
     * Converts the entry to its request model and sets the status "pending". It upserts the
     * request locally, builds an edit request from it, logs that request's parameters for
     * analytics, and then sends it.
     */
    final void rejectPartyRequest(WaitlistEntry party) {
        Party partyRequest = NoshUtils.toRequestModel(party);
        partyRequest.setStatus("pending");
        PartyRequestStore requestStore = new PartyRequestStore(this.context);
        requestStore.upsert(partyRequest);
        PostRequest postRequest = requestStore.createEditRequest(partyRequest);
        PostRequestStore postRequestStore = new PostRequestStore(this.context);
        AppLogger.logEvent(this.context, "Reject Party Request",
                "AT:- Remote Added Party Request View, when Party request rejected [" + postRequest.getParameters() + "]");
        postRequestStore.sendRequest(postRequest);
    }

    /**
     * Sets the color category (0 to 5, see the icon switch in getChildView), stores it, closes the
     * popup and broadcasts so the screen picks up the change, then queues the color update for the
     * server.
     */
    private void assignStatus(WaitlistEntry party, int colorStatus, ListPopup popup) {
        party.setColorStatus(colorStatus);
        new PartyDatabase(this.context).updateColorStatus(party);
        popup.dismiss();
        NoshUtils.sendDataReceivedBroadcast(this.context);
        PostRequest postRequest = this.buildColorRequest(party);
        new PostRequestStore(this.context).sendRequest(postRequest);
    }

    /**
     * Chooses how resources are assigned to a party. Either ManageResourceNew opens for result
     * code 102 in grid (1) or floor (2) mode, or, in a window more than 50 px shorter than the
     * display, ResourceListing opens. Otherwise a WaitlistSortDialog pops up at the anchor. Every
     * path first records the anchor view on MainScreenView.
     */
    final void openResourceSelector(final View anchorView, final WaitlistEntry party) {
        DisplayMetrics metrics = new DisplayMetrics();
        ((WindowManager) this.context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(metrics);
        int heightPixels = metrics.heightPixels;
        // A window height of MATCH_PARENT or WRAP_CONTENT is negative, so such a window takes the
        // else branch just as a full-height one does.
        int windowHeight = ((MainScreenView) this.context).getWindow().getAttributes().height;
        // the main screen runs in a window noticeably shorter than the display
        if (windowHeight > 0 && heightPixels - windowHeight > 50) {
            // Full view is chosen when "assignment_selection" is "full_view", or when it is not
            // "pop_up" and "direct_grid_floor_move" is anything but "no". For example, "last_used"
            // with "temp_open" gives true.
            boolean openFullView = this.preferences.getString("assignment_selection", "last_used").equalsIgnoreCase("full_view")
                    || (!this.preferences.getString("assignment_selection", "last_used").equalsIgnoreCase("pop_up")
                    && !this.preferences.getString("direct_grid_floor_move", "no").equalsIgnoreCase("no"));
            // A "temp_open" request under "full_view" is spent once: the flag is written back as
            // "no" and this call opens the lighter view instead.
            if (this.preferences.getString("assignment_selection", "last_used").equalsIgnoreCase("full_view")
                    && this.preferences.getString("direct_grid_floor_move", "no").equalsIgnoreCase("temp_open")) {
                this.preferences.edit().putString("direct_grid_floor_move", "no").apply();
                openFullView = false;
            }
            ((MainScreenView) this.context).setOpenPartySelectorView(anchorView);
            if (openFullView) {
                boolean gridView = this.preferences.getBoolean("is_grid_view_enabled", true);
                // Floor mode is reachable only when both "is_platinum" and
                // "is_spatial_view_enabled" are true; otherwise the selector always opens as a
                // grid.
                if (!this.preferences.getBoolean("is_platinum", false) || !this.preferences.getBoolean("is_spatial_view_enabled", false)) {
                    gridView = true;
                }
                // Joins the non-empty resource ids with commas, skipping null and empty ones; for
                // example ["T1", "", null, "T4"] becomes "T1,T4".
                StringBuilder builder = new StringBuilder();
                for (String resourceId : party.getResourcesAllocated()) {
                    if (resourceId != null && !resourceId.isEmpty()) {
                        if (!builder.toString().isEmpty()) {
                            builder.append(",");
                        }
                        builder.append(resourceId);
                    }
                }
                String selectedResources = builder.toString();
                Intent intent = new Intent(this.context, ManageResourceNew.class);
                // selectorMode 2 together with the joined ids and the party itself tell the
                // resource screen which party to assign and which resources start selected.
                intent.putExtra("selectorMode", 2);
                intent.putExtra("selectorResource", selectedResources);
                intent.putExtra("selectorParty", party);
                this.selectorHost = ((MainScreenView) this.context).getContext();
                if (gridView) {
                    intent.putExtra("selectorGridOrFloor", 1);
                } else {
                    intent.putExtra("selectorGridOrFloor", 2);
                }
                ((Activity) this.context).startActivityForResult(intent, 102);
            } else {
                // Started without a result code, so this listing screen reports back through its
                // own means rather than through onActivityResult.
                Intent intent = new Intent(this.context, ResourceListing.class);
                intent.putExtra("passParty", party);
                ((Activity) this.context).startActivity(intent);
            }
        } else {
            // Same grid-or-floor rule as in the short-window branch, computed first because the
            // sort dialog's toggle label also needs it.
            boolean gridView = this.preferences.getBoolean("is_grid_view_enabled", true);
            if (!this.preferences.getBoolean("is_platinum", false) || !this.preferences.getBoolean("is_spatial_view_enabled", false)) {
                gridView = true;
            }
            boolean openFullView = this.preferences.getString("assignment_selection", "last_used").equalsIgnoreCase("full_view")
                    || (!this.preferences.getString("assignment_selection", "last_used").equalsIgnoreCase("pop_up")
                    && !this.preferences.getString("direct_grid_floor_move", "no").equalsIgnoreCase("no"));
            if (this.preferences.getString("assignment_selection", "last_used").equalsIgnoreCase("full_view")
                    && this.preferences.getString("direct_grid_floor_move", "no").equalsIgnoreCase("temp_open")) {
                this.preferences.edit().putString("direct_grid_floor_move", "no").apply();
                openFullView = false;
            }
            ((MainScreenView) this.context).setOpenPartySelectorView(anchorView);
            if (openFullView) {
                StringBuilder builder = new StringBuilder();
                for (String resourceId : party.getResourcesAllocated()) {
                    if (resourceId != null && !resourceId.isEmpty()) {
                        if (!builder.toString().isEmpty()) {
                            builder.append(",");
                        }
                        builder.append(resourceId);
                    }
                }
                String selectedResources = builder.toString();
                Intent intent = new Intent(this.context, ManageResourceNew.class);
                intent.putExtra("selectorMode", 2);
                intent.putExtra("selectorResource", selectedResources);
                intent.putExtra("selectorParty", party);
                this.selectorHost = ((MainScreenView) this.context).getContext();
                if (gridView) {
                    intent.putExtra("selectorGridOrFloor", 1);
                } else {
                    intent.putExtra("selectorGridOrFloor", 2);
                }
                ((Activity) this.context).startActivityForResult(intent, 102);
            }
            // When full view is not chosen, the selection dialog is built from three parallel
            // lists whose same index describes one option: its label, its sort key and its section
            // header.
            if (!openFullView) {
                ArrayList sortLabels = new ArrayList<>();
                ArrayList sortKeys = new ArrayList<>();
                ArrayList sortHeaders = new ArrayList<>();
                sortLabels.add(NoshUtils.getTranslation("sort_abc", this.context));
                sortKeys.add("abc");
                sortHeaders.add(NoshUtils.getTranslation("sort_abc", this.context));
                sortLabels.add(NoshUtils.getTranslation("sort_time", this.context));
                sortKeys.add("time");
                sortHeaders.add(NoshUtils.getTranslation("sort_time", this.context));
                sortLabels.add(NoshUtils.getTranslation("sort_size_abc", this.context));
                sortKeys.add("sizeabc");
                sortHeaders.add(NoshUtils.getTranslation("waitlist_header_size", this.context));
                sortLabels.add(NoshUtils.getTranslation("sort_size_time", this.context));
                sortKeys.add("sizetime");
                sortHeaders.add(NoshUtils.getTranslation("waitlist_header_size", this.context));
                sortLabels.add(NoshUtils.getTranslation("sort_status_abc", this.context));
                sortKeys.add("statusabc");
                sortHeaders.add(NoshUtils.getTranslation("waitlist_header_status", this.context));
                sortLabels.add(NoshUtils.getTranslation("sort_status_time", this.context));
                sortKeys.add("statustime");
                sortHeaders.add(NoshUtils.getTranslation("waitlist_header_status", this.context));
                // The two section-based options are offered only when a default layout id above 0
                // is stored, so the lists hold eight options then and six otherwise.
                if (this.preferences.getLong("default_layout", 0L) > 0L) {
                    sortLabels.add(NoshUtils.getTranslation("sort_section_abc", this.context));
                    sortKeys.add("groupabc");
                    sortHeaders.add(NoshUtils.getTranslation("edit_layout_section", this.context));
                    sortLabels.add(NoshUtils.getTranslation("sort_section_time", this.context));
                    sortKeys.add("grouptime");
                    sortHeaders.add(NoshUtils.getTranslation("edit_layout_section", this.context));
                }
                // The listener acts only on the "done" action: it writes the chosen ids into the
                // party, saves them through updateWaitingParty and broadcasts the change. The ids
                // are set on the in-memory party even when its status keeps updateWaitingParty
                // from saving.
                final WaitlistSortDialog sortDialog = new WaitlistSortDialog(this.context, anchorView, party,
                        this.preferences.getLong("default_layout", 0L), sortLabels, sortKeys, sortHeaders, "full_sort_list",
                        "split_arrow", new BaseListener() {
                    @Override
                    public void onItemUpdated(ArrayList resourceIds, String action, String extra) {
                        super.onItemUpdated(resourceIds, action, extra);
                        if (action.equalsIgnoreCase("done")) {
                            if (party != null) {
                                party.setResourcesAllocated(resourceIds);
                                PartyGroupListAdapter.this.updateWaitingParty(party);
                                NoshUtils.sendDataReceivedBroadcast(PartyGroupListAdapter.this.context);
                            }
                        }
                    }
                });
                // The dialog is shown before its content is searched, with the translated close
                // and done labels.
                sortDialog.show(550, NoshUtils.getTranslation("notify_close_button", this.context),
                        NoshUtils.getTranslation("action_done", this.context));
                this.selectorHost = ((MainScreenView) this.context).getContext();
                // The toggle is optional in the dialog layout; when it is present it offers a jump
                // to the full selector in the current grid or floor mode.
                TextView viewToggle = (TextView) sortDialog.dialog.contentView.findViewById(ResourceIds.sort_view_toggle);
                if (viewToggle != null) {
                    String toggleText;
                    if (gridView) {
                        toggleText = NoshUtils.getTranslation("resource_toggle_grid", this.context);
                        // An empty translation falls back to the English label so the toggle never
                        // shows blank.
                        if (toggleText.isEmpty()) {
                            toggleText = "Grid";
                        }
                    } else {
                        toggleText = NoshUtils.getTranslation("navigation_floor", this.context);
                        if (toggleText.isEmpty()) {
                            toggleText = "Floor";
                        }
                    }
                    viewToggle.setVisibility(View.VISIBLE);
                    viewToggle.setText(toggleText);
                    // Gives the toggle a filled rectangle with a 2 px stroke and 5 px corner
                    // radius in the same color, with white text.
                    GradientDrawable toggleBackground = new GradientDrawable();
                    toggleBackground.setShape(GradientDrawable.RECTANGLE);
                    toggleBackground.setColor(Color.parseColor("#0099CC"));
                    toggleBackground.setStroke(2, Color.parseColor("#0099CC"));
                    toggleBackground.setCornerRadius(5.0F);
                    viewToggle.setBackground(toggleBackground);
                    viewToggle.setPadding(10, 3, 10, 3);
                    viewToggle.setTextColor(Color.parseColor("#ffffff"));
                    // Copied into a final local so the click listener below can capture the grid
                    // choice.
                    final boolean showGrid = gridView;
                    viewToggle.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            NoshUtils.disableViewBriefly(view);
                            // Dismisses the dialog before starting the selector, then rebuilds the
                            // id list from the party at click time, so any change made while the
                            // dialog was open is included.
                            sortDialog.dialog.dismiss();
                            ((MainScreenView) PartyGroupListAdapter.this.context).setOpenPartySelectorView(anchorView);
                            StringBuilder builder = new StringBuilder();
                            for (String resourceId : party.getResourcesAllocated()) {
                                if (resourceId != null && !resourceId.isEmpty()) {
                                    if (!builder.toString().isEmpty()) {
                                        builder.append(",");
                                    }
                                    builder.append(resourceId);
                                }
                            }
                            String selectedResources = builder.toString();
                            Intent intent = new Intent(PartyGroupListAdapter.this.context, ManageResourceNew.class);
                            intent.putExtra("selectorMode", 2);
                            intent.putExtra("selectorResource", selectedResources);
                            intent.putExtra("selectorParty", party);
                            if (showGrid) {
                                intent.putExtra("selectorGridOrFloor", 1);
                            } else {
                                intent.putExtra("selectorGridOrFloor", 2);
                            }
                            ((Activity) PartyGroupListAdapter.this.context).startActivityForResult(intent, 102);
                        }
                    });
                }
            }
        }
    }

    /**
     * Queued color-status update for "api/updatepartycolor", keyed to the party's entry id. Built
     * fresh on each call, so it reflects the party's current color.
     */
    private PostRequest buildColorRequest(WaitlistEntry party) {
        PartyDatabase partyDatabase = new PartyDatabase(this.context);
        PostRequest postRequest = new PostRequest(this.context, partyDatabase.buildColorStatusParams(party), false,
                PostRequest.PostRequestStatus.PostRequestStatusPreparing.getCode(), "api/updatepartycolor");
        postRequest.setObjectId(party.getEntryId());
        postRequest.setQueued(true);
        return postRequest;
    }

    /**
     * Queued edit for "api/v2/editparty", using the party's update parameters plus a "party_id"
     * pair.
     */
    private PostRequest buildEditRequest(WaitlistEntry party) {
        PartyDatabase partyDatabase = new PartyDatabase(this.context);
        PostRequest postRequest = new PostRequest(this.context, partyDatabase.buildUpdateParams(party, false), false,
                PostRequest.PostRequestStatus.PostRequestStatusPreparing.getCode(), "api/v2/editparty");
        List params = postRequest.getParameters();
        params.add(new NameValue("party_id", party.getEntryId()));
        // Writing the list back keeps the added "party_id" pair whether or not getParameters
        // returns a copy.
        postRequest.setParameters(params);
        postRequest.setObjectId(party.getEntryId());
        postRequest.setQueued(true);
        return postRequest;
    }

    /**
     * Only parties whose status is exactly "waiting" (case-sensitive) are saved; any other status
     * returns without touching the database or the server.
     */
    final void updateWaitingParty(WaitlistEntry party) {
        if (!party.getStatus().equals("waiting")) {
            return;
        }
        PartyDatabase partyDatabase = new PartyDatabase(this.context);
        PostRequestStore postRequestStore = new PostRequestStore(this.context);
        // Stamped before anything else, so the date is already set on the party when the edit
        // request and the local update are made from it.
        party.setModifiedDate(new Date());
        // Resource assignments are stored separately only for pro accounts, before the party row
        // itself is updated.
        if (this.isPro) {
            partyDatabase.saveResourceAssignments(party);
        }
        PostRequest postRequest = this.buildEditRequest(party);
        partyDatabase.updatePartyDetails(party);
        postRequestStore.sendRequest(postRequest);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // Resolves the key at the group position and then the child in its list. A key with no
        // list fails here, whereas getChildrenCount reports 0 for it.
        return ((ArrayList) this.partiesByGroup.get(this.groupIndex.getKeyAt(groupPosition))).get(childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // The position serves as the id, which is why hasStableIds is false.
        return childPosition;
    }

    @Override
    public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        // Binds one party row. Since rows are recycled, every visibility, listener, animation and
        // width that some status changes is first reset to a default. The status switch then sets
        // the background, icons and elapsed minutes, and the later blocks fill in the text-reply,
        // color, source, phone, size, waiting-time, assignment and time columns.
        final WaitlistEntry party = (WaitlistEntry) this.getChild(groupPosition, childPosition);
        // Records whether the row was just inflated, so default column widths are captured only
        // from an untouched layout.
        boolean freshRow = convertView == null;
        convertView = convertView == null ? LayoutInflater.from(this.context).inflate(LayoutIds.party_list_item, parent, false) : convertView;
        ConstraintLayout childLayoutView = (ConstraintLayout) ViewFinder.findCachedView(convertView, ResourceIds.party_row_layout);
        ImageView categoryIcon = (ImageView) ViewFinder.findCachedView(convertView, ResourceIds.category_icon);
        TextView sourceText = (TextView) ViewFinder.findCachedView(convertView, ResourceIds.source_text);
        TextView nameText = (TextView) ViewFinder.findCachedView(convertView, ResourceIds.name_text);
        TextView phoneText = (TextView) ViewFinder.findCachedView(convertView, ResourceIds.phone_text);
        TextView sizeText = (TextView) ViewFinder.findCachedView(convertView, ResourceIds.size_text);
        TextView seniorsText = (TextView) ViewFinder.findCachedView(convertView, ResourceIds.seniors_text);
        TextView childrenText = (TextView) ViewFinder.findCachedView(convertView, ResourceIds.children_text);
        TextView waitingTimeText = (TextView) ViewFinder.findCachedView(convertView, ResourceIds.waiting_time_text);
        View statusIndicator = ViewFinder.findCachedView(convertView, ResourceIds.status_indicator);
        TextView mainTimeText = (TextView) ViewFinder.findCachedView(convertView, ResourceIds.main_time_text);
        TextView secondaryTimeText = (TextView) ViewFinder.findCachedView(convertView, ResourceIds.secondary_time_text);
        TextView requestTypeText = (TextView) ViewFinder.findCachedView(convertView, ResourceIds.request_type_text);
        TextView commentText = (TextView) ViewFinder.findCachedView(convertView, ResourceIds.comment_text);
        // Comment and reply views start in their plain state: the comment is shown without
        // animation and both reply labels are hidden until the text-reply logic decides otherwise.
        commentText.setVisibility(View.VISIBLE);
        TextView textResponse1 = (TextView) ViewFinder.findCachedView(convertView, ResourceIds.text_response_first);
        TextView textResponse2 = (TextView) ViewFinder.findCachedView(convertView, ResourceIds.text_response_second);
        textResponse1.setVisibility(View.GONE);
        textResponse2.setVisibility(View.GONE);
        commentText.clearAnimation();
        TextView notesText = (TextView) ViewFinder.findCachedView(convertView, ResourceIds.notes_text);
        TextView tableText = (TextView) ViewFinder.findCachedView(convertView, ResourceIds.table_text);
        ImageView statusIcon = (ImageView) ViewFinder.findCachedView(convertView, ResourceIds.notify_icon);
        View pendingOverlay = ViewFinder.findCachedView(convertView, ResourceIds.pending_overlay);
        ImageView actionButton = (ImageView) ViewFinder.findCachedView(convertView, ResourceIds.action_button);
        ProgressBar actionProgress = (ProgressBar) ViewFinder.findCachedView(convertView, ResourceIds.action_progress);
        // The badge is optional in the layout. It is shown only when a "perklist_place_id"
        // preference is stored, the party is flagged as a perklist contact and its contact id is
        // non-empty. Any exception is printed and the row keeps binding.
        try {
            TextView platinumIcon = (TextView) ViewFinder.findCachedView(convertView, ResourceIds.perklist_badge);
            if (platinumIcon != null) {
                if (this.preferences.getString("perklist_place_id", "").isEmpty() || !party.getPerklistContact() || party.getPerklistContactId().isEmpty()) {
                    platinumIcon.setVisibility(View.GONE);
                } else {
                    platinumIcon.setVisibility(View.VISIBLE);
                }
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        // Clears state a recycled row may carry from a pending party (a blinking overlay) or from
        // any earlier bind (click listeners, a visible progress bar).
        pendingOverlay.clearAnimation();
        pendingOverlay.setBackground(null);
        categoryIcon.setOnClickListener(null);
        tableText.setOnClickListener(null);
        actionButton.setOnClickListener(null);
        actionProgress.setVisibility(View.GONE);
        // Mapped from the status string below: seated 0, pending 1, declined 2, removed 3, waiting
        // 4. An unknown status stays at -1, so no status case runs and the row keeps these
        // defaults.
        int statusIndex = -1;
        if (!this.statusColumnVisible) {
            categoryIcon.setVisibility(View.GONE);
            sourceText.setVisibility(View.GONE);
        } else {
            categoryIcon.setVisibility(View.VISIBLE);
            sourceText.setVisibility(View.VISIBLE);
        }
        // Assignment text is shown only for premium accounts with the column enabled; the non-pro
        // branch further down may show it again.
        if (!this.assignmentVisible) {
            tableText.setVisibility(View.GONE);
        } else if (this.premium) {
            tableText.setVisibility(View.VISIBLE);
        } else {
            tableText.setVisibility(View.GONE);
        }
        if (this.mainActionsStyle.equalsIgnoreCase("button")) {
            actionButton.setBackground(this.buttonBackground);
        } else {
            actionButton.setBackground(null);
        }
        // The default action icon is set first and replaced when the button style is active, so
        // both styles get an icon on recycled rows.
        actionButton.setImageDrawable(this.defaultIcon);
        if (this.mainActionsStyle.equalsIgnoreCase("button")) {
            actionButton.setImageDrawable(this.buttonIcon);
        }
        actionButton.setVisibility(View.VISIBLE);
        Date addedDate = party.getAddedDate();
        commentText.setText(party.getComment());
        // The order of checks matters because all but the first two match substrings. An exact
        // "invisible" or "disabled" turns the icon off entirely. Any other value containing
        // "disabled" shows the disabled icon but stays clickable. "animated" is tested before
        // "enabled" and "orange", so a value containing both "animated" and "enabled" blinks. A
        // value matching none leaves the icon as the recycled row had it.
        String notifyStatus = party.getNotificationState();
        if (this.mainActionsStyle.equalsIgnoreCase("button")) {
            statusIcon.setBackground(this.buttonBackground);
        }
        if (notifyStatus.equalsIgnoreCase("invisible")) {
            statusIcon.setVisibility(View.INVISIBLE);
            statusIcon.setEnabled(false);
            statusIcon.setClickable(false);
            statusIcon.setFocusable(false);
            statusIcon.clearAnimation();
        } else if (notifyStatus.equalsIgnoreCase("disabled")) {
            statusIcon.setVisibility(View.VISIBLE);
            statusIcon.setImageDrawable(this.disabledIcon);
            statusIcon.setEnabled(false);
            statusIcon.setClickable(false);
            statusIcon.setFocusable(false);
            statusIcon.clearAnimation();
        } else if (notifyStatus.contains("disabled")) {
            statusIcon.setVisibility(View.VISIBLE);
            statusIcon.setImageDrawable(this.disabledIcon);
            statusIcon.setEnabled(true);
            statusIcon.setClickable(true);
            statusIcon.setFocusable(false);
            statusIcon.clearAnimation();
        } else if (notifyStatus.contains("animated")) {
            statusIcon.setVisibility(View.VISIBLE);
            statusIcon.setImageDrawable(this.animatedIcon);
            statusIcon.setEnabled(true);
            statusIcon.startAnimation(this.blinkAnimation);
        } else if (notifyStatus.contains("enabled")) {
            statusIcon.setVisibility(View.VISIBLE);
            statusIcon.setImageDrawable(this.enabledIcon);
            statusIcon.setEnabled(true);
            statusIcon.clearAnimation();
        } else if (notifyStatus.contains("orange")) {
            statusIcon.setVisibility(View.VISIBLE);
            statusIcon.setImageDrawable(this.orangeIcon);
            statusIcon.setEnabled(true);
            statusIcon.clearAnimation();
        }
        // Only the two fully disabled states go without a listener; every other state, unmatched
        // ones included, gets a NotifyClickListener for that party and state.
        if (!(notifyStatus.equalsIgnoreCase("disabled") || notifyStatus.equalsIgnoreCase("invisible"))) {
            statusIcon.setOnClickListener(new NotifyClickListener(this, notifyStatus, party));
        } else {
            statusIcon.setOnClickListener(null);
        }
        // Attached for every row and removed again below for seated, removed, declined, pending
        // and request rows.
        tableText.setOnClickListener(new AssignmentClickListener(this, party));
        actionButton.setOnClickListener(new StatusClickListener(this, groupPosition, party, actionButton, actionProgress));
        String partyStatus = party.getStatus();
        switch (partyStatus) {
            case "waiting": {
                statusIndex = 4;

                break;
            }
            case "pending": {
                statusIndex = 1;
                break;
            }
            case "declined": {
                statusIndex = 2;
                break;
            }
            case "removed": {
                statusIndex = 3;
                break;
            }
            case "seated": {
                statusIndex = 0;
                break;
            }
        }
        boolean showAsRequest = false;
        long time = 0;
        boolean showsWaiting = false;
        // These casts assume the three time views sit directly in a ConstraintLayout.
        ViewGroup.MarginLayoutParams mainTimeParams = (ConstraintLayout.LayoutParams) mainTimeText.getLayoutParams();
        ViewGroup.MarginLayoutParams requestTypeParams = (ConstraintLayout.LayoutParams) requestTypeText.getLayoutParams();
        ViewGroup.MarginLayoutParams secondaryTimeParams = (ConstraintLayout.LayoutParams) secondaryTimeText.getLayoutParams();
        // Captured once, from the first freshly inflated row, before any status case can widen the
        // views.
        if (freshRow && this.defaultTimeWidths == null) {
            this.defaultTimeWidths = new int[]{mainTimeParams.width, requestTypeParams.width, secondaryTimeParams.width};
        }
        waitingTimeText.setTextColor(Color.BLACK);
        switch (statusIndex) {
            // Seated rows show the minutes from added to seated, for example added 12:00 and
            // seated 12:47 gives 47. A party with an arrival time leaves here with showsWaiting
            // false; its waiting cell is blanked later.
            case 0: {
                childLayoutView.setBackground(this.seatedBackground);
                waitingTimeText.setVisibility(View.VISIBLE);
                statusIndicator.clearAnimation();
                statusIndicator.setBackground(null);
                tableText.setOnClickListener(null);
                actionButton.setImageDrawable(this.seatedIcon);
                if (this.mainActionsStyle.equalsIgnoreCase("button")) {
                    actionButton.setBackground(this.buttonBackground);
                }
                time = 0;
                Date seatedDate = party.getSeatedDate();
                if (seatedDate != null && addedDate != null) {
                    time = (seatedDate.getTime() - addedDate.getTime()) / 60000;
                }
                if (party.getEstimatedArrivalTime() != null) break;
                showsWaiting = true;
                break;
            }
            // Waiting rows count minutes since the party was added. The count turns red only when
            // it passes a positive quote; it stays black when no quote was given.
            case 4: {
                childLayoutView.setBackground(this.waitingBackground);
                waitingTimeText.setVisibility(View.VISIBLE);
                statusIndicator.clearAnimation();
                statusIndicator.setBackground(null);
                actionButton.setImageDrawable(this.defaultIcon);
                if (this.mainActionsStyle.equalsIgnoreCase("button")) {
                    actionButton.setImageDrawable(this.buttonIcon);
                }
                // Rows with an estimated arrival time skip the count, so time stays 0 and
                // showsWaiting stays false.
                if (party.getEstimatedArrivalTime() != null) break;
                long waitingMinutes = 0;
                if (addedDate != null) {
                    waitingMinutes = NoshUtils.minutesSince(addedDate);
                }
                time = waitingMinutes;
                // For example, with a quote of 20 minutes, 25 waited minutes turn red; with a
                // quote of 0, even 90 minutes stay black.
                if (waitingMinutes > (long) party.getEstimatedWait() && party.getEstimatedWait() > 0) {
                    waitingTimeText.setTextColor(Color.RED);
                } else {
                    waitingTimeText.setTextColor(Color.BLACK);
                }
                showsWaiting = true;
                break;
            }
            // Removed rows look like seated rows but measure the minutes from added to removed.
            case 3: {
                childLayoutView.setBackground(this.seatedBackground);
                waitingTimeText.setVisibility(View.VISIBLE);
                statusIndicator.clearAnimation();
                statusIndicator.setBackground(null);
                tableText.setOnClickListener(null);
                actionButton.setImageDrawable(this.seatedIcon);
                if (this.mainActionsStyle.equalsIgnoreCase("button")) {
                    actionButton.setBackground(this.buttonBackground);
                }
                time = 0;
                Date removedDate = party.getRemovedDate();
                if (removedDate != null && addedDate != null) {
                    time = (removedDate.getTime() - addedDate.getTime()) / 60000;
                }
                if (party.getEstimatedArrivalTime() != null) break;
                showsWaiting = true;
                break;
            }
            // Declined requests show a declined strip instead of a waiting time, and the three
            // time columns are widened to 134 dp each to fit the request text.
            case 2: {
                childLayoutView.setBackground(this.seatedBackground);
                waitingTimeText.setVisibility(View.GONE);
                statusIndicator.clearAnimation();
                statusIndicator.setBackground(this.declinedBackground);
                tableText.setOnClickListener(null);
                actionButton.setImageDrawable(this.seatedIcon);
                mainTimeParams.width = this.dpToPx(134);
                requestTypeParams.width = this.dpToPx(134);
                secondaryTimeParams.width = this.dpToPx(134);
                mainTimeText.setLayoutParams(mainTimeParams);
                requestTypeText.setLayoutParams(requestTypeParams);
                secondaryTimeText.setLayoutParams(secondaryTimeParams);
                showAsRequest = true;
                break;
            }
            // Pending requests blink the status indicator and overlay. The status column views
            // become INVISIBLE rather than GONE, so the row keeps their space. This case is last,
            // so it ends the switch without a break.
            case 1: {
                childLayoutView.setBackground(this.waitingBackground);
                waitingTimeText.setVisibility(View.GONE);
                mainTimeParams.width = this.dpToPx(134);
                requestTypeParams.width = this.dpToPx(134);
                secondaryTimeParams.width = this.dpToPx(134);
                mainTimeText.setLayoutParams(mainTimeParams);
                requestTypeText.setLayoutParams(requestTypeParams);
                secondaryTimeText.setLayoutParams(secondaryTimeParams);
                statusIndicator.setBackgroundColor(Color.parseColor("#FED6BC"));
                statusIndicator.setAnimation(this.blinkAnimation);
                tableText.setOnClickListener(null);
                if (this.statusColumnVisible) {
                    categoryIcon.setVisibility(View.INVISIBLE);
                    sourceText.setVisibility(View.INVISIBLE);
                }
                actionButton.setImageDrawable(this.pendingIcon);
                actionButton.setBackground(null);
                pendingOverlay.setBackground(this.pendingOverlay);
                pendingOverlay.startAnimation(this.blinkAnimation);
                showAsRequest = true;
            }
        }
        // Rows that are not requests get the captured widths back, undoing the 134 dp widening a
        // recycled declined or pending row may have left.
        if (!showAsRequest && this.defaultTimeWidths != null) {
            mainTimeParams.width = this.defaultTimeWidths[0];
            requestTypeParams.width = this.defaultTimeWidths[1];
            secondaryTimeParams.width = this.defaultTimeWidths[2];
            mainTimeText.setLayoutParams(mainTimeParams);
            requestTypeText.setLayoutParams(requestTypeParams);
            secondaryTimeText.setLayoutParams(secondaryTimeParams);
        }
        // text_response_behavior is read for waiting rows only: modes 1 and 3 split the comment
        // into a reply label, modes 2 and 3 play a sound for a fresh reply, and 0 does neither.
        int responseMode = this.preferences.getInt("text_response_behavior", 0);
        if (party.getStatus().equalsIgnoreCase("waiting")) {
            this.textResponsePending = false;
            boolean enableDoubleText = false;
            if (responseMode == 1 || responseMode == 3) {
                // The first word of the comment becomes the first reply label and the rest the
                // second; for example "YES running late" gives "YES" and "running late".
                // Pattern.quote keeps characters in that word from acting as regex syntax.
                String[] split = party.getComment().split(" ");
                String indicator = split[0];
                String responseText = party.getComment().replaceFirst(Pattern.quote(indicator + " "), "");
                textResponse1.setText(indicator);
                textResponse2.setText(responseText);
                // A fresh reply is one with an SMS notification date and resourceCount 0; only
                // such a reply gets the blinking split labels.
                if (party.getSmsNotificationDate() != null && party.getResourceCount() == 0) {
                    enableDoubleText = true;
                }
            }
            if (enableDoubleText) {
                commentText.setVisibility(View.GONE);
                textResponse1.setVisibility(View.VISIBLE);
                textResponse2.setVisibility(View.VISIBLE);
                PartyGroupListAdapter.this.textResponsePending = true;
                textResponse1.startAnimation(PartyGroupListAdapter.this.blinkAnimation);
                Handler handler = new Handler();
                final TextView blinkingView = textResponse1;
                // The blink on the first reply label is cleared after 30000 * 6 / 10 = 18000 ms.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        blinkingView.clearAnimation();
                    }
                }, 30000 * 6 / 10);
            }
            // A fresh reply in mode 2 or 3 plays the notification sound. A reply already seen
            // (resourceCount 2) in mode 1 or 3 still shows the split labels, but without blinking
            // or sound.
            if (party.getSmsNotificationDate() != null && party.getResourceCount() == 0 && (responseMode == 2 || responseMode == 3)) {
                NoshUtils.playNotificationSound(this.context);
                if (responseMode == 2) {
                    PartyGroupListAdapter.this.textResponsePending = true;
                }
            } else if (party.getResourceCount() == 2 && (responseMode == 1 || responseMode == 3)) {
                commentText.setVisibility(View.GONE);
                textResponse1.setVisibility(View.VISIBLE);
                textResponse2.setVisibility(View.VISIBLE);
            }
            // Marking the reply as seen, both in the database and on the party, sends the next
            // bind of this row to the resourceCount 2 branch, so the sound and blink do not
            // repeat.
            if (PartyGroupListAdapter.this.textResponsePending) {
                PartyDatabase mDataManager = new PartyDatabase(this.context);
                mDataManager.updateSmsAnimate(party.getCapacity(), 2);
                party.setResourceCount(2);
            }
        }
        // Color categories 0 to 5 map to purple, red, yellow, green, orange and blue, the same
        // numbers the popup buttons pass to assignStatus; any other value shows purple.
        switch (party.getColorStatus()) {
            case 0: {
                categoryIcon.setImageDrawable(this.categoryIconPurple);
                break;
            }
            case 1: {
                categoryIcon.setImageDrawable(this.categoryIconRed);
                break;
            }
            case 2: {
                categoryIcon.setImageDrawable(this.categoryIconYellow);
                break;
            }
            case 3: {
                categoryIcon.setImageDrawable(this.categoryIconGreen);
                break;
            }
            case 4: {
                categoryIcon.setImageDrawable(this.categoryIconOrange);
                break;
            }
            case 5: {
                categoryIcon.setImageDrawable(this.categoryIconBlue);
                break;
            }
            default: {
                categoryIcon.setImageDrawable(this.categoryIconPurple);
            }
        }
        // Declined parties ignore the tap. The party is fetched again from the list at click time
        // by the positions captured when the row was bound, and one without a customer is reloaded
        // from the database by getCapacity. Errors are logged, not thrown.
        categoryIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (party.getStatus().equalsIgnoreCase("declined")) {
                    return;
                }
                try {
                    String groupName = (String) PartyGroupListAdapter.this.groupIndex.getKeyAt(groupPosition);
                    ArrayList list = (ArrayList) PartyGroupListAdapter.this.partiesByGroup.get(groupName);
                    WaitlistEntry partyRequest = (WaitlistEntry) list.get(childPosition);
                    if (partyRequest.getCustomer() == null) {
                        PartyDatabase dbHelper = new PartyDatabase(PartyGroupListAdapter.this.context);
                        partyRequest = dbHelper.getPartyByPk(partyRequest.getCapacity());
                    }
                    final ListPopup popup = ListPopup.create(PartyGroupListAdapter.this.context, LayoutIds.category_popup, 0, "");
                    popup.configure("", 0, 0, false);
                    boolean hidePurple = PartyGroupListAdapter.this.preferences.getBoolean("hide_category_purple", false);
                    boolean hideRed = PartyGroupListAdapter.this.preferences.getBoolean("hide_category_red", false);
                    boolean hideYellow = PartyGroupListAdapter.this.preferences.getBoolean("hide_category_yellow", false);
                    boolean hideGreen = PartyGroupListAdapter.this.preferences.getBoolean("hide_category_green", false);
                    boolean hideOrange = PartyGroupListAdapter.this.preferences.getBoolean("hide_category_orange", false);
                    boolean hideBlue = PartyGroupListAdapter.this.preferences.getBoolean("hide_category_blue", false);
                    // Starts at six buttons and drops one for each color the preferences hide, so
                    // the popup is shown only while at least one color can still be picked.
                    int count = 6;
                    Button purpleButton = (Button) popup.contentView.findViewById(ResourceIds.category_button_purple);
                    Button redButton = (Button) popup.contentView.findViewById(ResourceIds.category_button_red);
                    Button yellowButton = (Button) popup.contentView.findViewById(ResourceIds.category_button_yellow);
                    Button greenButton = (Button) popup.contentView.findViewById(ResourceIds.category_button_green);
                    Button orangeButton = (Button) popup.contentView.findViewById(ResourceIds.category_button_orange);
                    Button blueButton = (Button) popup.contentView.findViewById(ResourceIds.category_button_blue);
                    if (hidePurple && purpleButton != null) {
                        purpleButton.setVisibility(View.GONE);
                        --count;
                    }
                    if (hideRed && redButton != null) {
                        redButton.setVisibility(View.GONE);
                        --count;
                    }
                    if (hideYellow && yellowButton != null) {
                        yellowButton.setVisibility(View.GONE);
                        --count;
                    }
                    if (hideGreen && greenButton != null) {
                        greenButton.setVisibility(View.GONE);
                        --count;
                    }
                    if (hideOrange && orangeButton != null) {
                        orangeButton.setVisibility(View.GONE);
                        --count;
                    }
                    if (hideBlue && blueButton != null) {
                        blueButton.setVisibility(View.GONE);
                        --count;
                    }
                    if (count > 0) {
                        // Copied into a final local so every button listener captures the same
                        // party, including one reloaded from the database above.
                        final WaitlistEntry partyForButton = partyRequest;
                        if (purpleButton != null) {
                            purpleButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    PartyGroupListAdapter.this.assignStatus(partyForButton, 0, popup);
                                }
                            });
                        }
                        if (redButton != null) {
                            redButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    PartyGroupListAdapter.this.assignStatus(partyForButton, 1, popup);
                                }
                            });
                        }
                        if (yellowButton != null) {
                            yellowButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    PartyGroupListAdapter.this.assignStatus(partyForButton, 2, popup);
                                }
                            });
                        }
                        if (greenButton != null) {
                            greenButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    PartyGroupListAdapter.this.assignStatus(partyForButton, 3, popup);
                                }
                            });
                        }
                        if (orangeButton != null) {
                            orangeButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    PartyGroupListAdapter.this.assignStatus(partyForButton, 4, popup);
                                }
                            });
                        }
                        if (blueButton != null) {
                            blueButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    PartyGroupListAdapter.this.assignStatus(partyForButton, 5, popup);
                                }
                            });
                        }
                        // The popup's resources are released when it is dismissed, whether by a
                        // color pick (assignStatus dismisses it) or by an outside touch.
                        popup.show(v);
                        popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                            @Override
                            public void onDismiss() {
                                popup.release();
                            }
                        });
                    }
                }
                catch (Exception e) {
                    AppLogger.logError(PartyGroupListAdapter.this.context, "PartyGroupListAdapterNew mStatusButtonOnClick", "message:" + e.getMessage());
                }
            }
        });
        // The source label is set only for parties with a non-empty party request whose source is
        // not "kiosk"; "google" and "widget" get capitalized labels and other sources show as
        // stored. Request rows keep the label hidden even after its text is set.
        if (this.statusColumnVisible) {
            sourceText.setVisibility(View.GONE);
            sourceText.setText("");
            String source = party.getRequestSource();
            if (source != null) {
                if (party.getPartyRequest() != null && !party.getPartyRequest().isEmpty() && !source.equalsIgnoreCase("kiosk")) {
                    if (source.equalsIgnoreCase("google")) {
                        sourceText.setText("Google");
                    } else if (source.equalsIgnoreCase("widget")) {
                        sourceText.setText("Widget");
                    } else {
                        sourceText.setText(source);
                    }
                    if (!showAsRequest) {
                        sourceText.setVisibility(View.VISIBLE);
                    }
                }
            }
        }
        nameText.setText(party.getName());
        phoneText.setVisibility(View.GONE);
        // The phone is formatted only when the column is on and the customer has a non-blank
        // number. With one area code, the digits of "(555) 123-4567" give "5551234567", which is
        // longer than "+1" plus one, so "+15551234567" is parsed, formatted in national form and
        // stripped of "+1". With several codes, "+" plus the customer's country code plus the
        // digits is parsed and formatted in international form. Short or unparsable numbers keep
        // their stored text.
        if (this.phoneNumberVisible && party.getCustomer() != null && party.getCustomer().getPhoneNumber() != null && !party.getCustomer().getPhoneNumber().trim().isEmpty()) {
            phoneText.setText(party.getCustomer().getPhoneNumber());
            int numbers = this.areaCodes.length;
            String areaC = "";
            if (!party.getCustomer().getCountryCode().isEmpty()) {
                areaC = party.getCustomer().getCountryCode();
            }
            String finalNumber = numbers > 1 ? "+" + areaC + phoneText.getText().toString().replaceAll("[^\\d]", "") + " " : phoneText.getText().toString().replaceAll("[^\\d]", "");
            if (finalNumber.length() > this.countryCallingCode.length() + 1) {
                PhoneNumberUtil phoneUtil = PhoneNumberUtil.createInstance(this.context);
                String formattedNumber = phoneText.getText().toString();
                try {
                    if (numbers <= 1) {
                        Phonenumber.PhoneNumber numberProto = phoneUtil.parse(this.countryCallingCode + finalNumber, "");
                        formattedNumber = phoneUtil.format(numberProto, PhoneNumberUtil.PhoneNumberFormat.NATIONAL);
                        formattedNumber = formattedNumber.replace(this.countryCallingCode + " ", "");
                        formattedNumber = formattedNumber.replace(this.countryCallingCode, "");
                    } else {
                        Phonenumber.PhoneNumber numberProto = phoneUtil.parse(finalNumber, "");
                        formattedNumber = phoneUtil.format(numberProto, PhoneNumberUtil.PhoneNumberFormat.INTERNATIONAL);
                        formattedNumber = formattedNumber.replace("+" + areaC + " ", "");
                        formattedNumber = formattedNumber.replace("+" + areaC, "");
                    }
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
                phoneText.setText(formattedNumber);
            }
            phoneText.setVisibility(View.VISIBLE);
        }
        sizeText.setText(Integer.toString(party.getSize()));
        int seniors = party.getSeniors();
        int children = party.getChildren();
        // demographicsMode selects which counts appear: "neither", "both", "seniors" or
        // "children", and any other value clears both. The word is singular for 1 and plural above
        // 1, for example "1" with the senior translation or "3" with the seniors translation.
        if (this.demographicsMode.equalsIgnoreCase("neither")) {
            seniorsText.setText("");
            childrenText.setText("");
        } else if (this.demographicsMode.equalsIgnoreCase("both")) {
            if (seniors > 0) {
                seniorsText.setVisibility(View.VISIBLE);
                if (seniors > 1) {
                    seniorsText.setText(seniors + " " + NoshUtils.getTranslation("demographic_seniors", this.context));
                } else {
                    seniorsText.setText(seniors + " " + NoshUtils.getTranslation("demographic_senior", this.context));
                }
            } else {
                seniorsText.setVisibility(View.GONE);
            }
            if (children > 0) {
                childrenText.setVisibility(View.VISIBLE);
                if (children > 1) {
                    childrenText.setText(children + " " + NoshUtils.getTranslation("demographic_kids", this.context));
                } else {
                    childrenText.setText(children + " " + NoshUtils.getTranslation("demographic_kid", this.context));
                }
            } else {
                childrenText.setText("");
            }
        } else if (this.demographicsMode.equalsIgnoreCase("seniors")) {
            childrenText.setText("");
            if (seniors > 0) {
                seniorsText.setVisibility(View.VISIBLE);
                if (seniors > 1) {
                    seniorsText.setText(seniors + " " + NoshUtils.getTranslation("demographic_seniors", this.context));
                } else {
                    seniorsText.setText(seniors + " " + NoshUtils.getTranslation("demographic_senior", this.context));
                }
            } else {
                seniorsText.setText("");
            }
        } else if (this.demographicsMode.equalsIgnoreCase("children")) {
            seniorsText.setText("");
            if (children > 0) {
                childrenText.setVisibility(View.VISIBLE);
                if (children > 1) {
                    childrenText.setText(children + " " + NoshUtils.getTranslation("demographic_kids", this.context));
                } else {
                    childrenText.setText(children + " " + NoshUtils.getTranslation("demographic_kid", this.context));
                }
            } else {
                childrenText.setText("");
            }
        } else {
            seniorsText.setText("");
            childrenText.setText("");
        }
        // Column visibility is set by sizeColumnVisible and then decided again below, where
        // waitlistState also counts.
        if (!this.sizeColumnVisible) {
            seniorsText.setVisibility(View.GONE);
            childrenText.setVisibility(View.GONE);
            sizeText.setVisibility(View.GONE);
        } else {
            seniorsText.setVisibility(View.VISIBLE);
            childrenText.setVisibility(View.VISIBLE);
            sizeText.setVisibility(View.VISIBLE);
        }
        // Size and demographic views stay visible only while the size column is on and
        // waitlistState is neither 2 nor 3.
        if (this.waitlistState != 3 && this.waitlistState != 2 && this.sizeColumnVisible) {
            seniorsText.setVisibility(View.VISIBLE);
            childrenText.setVisibility(View.VISIBLE);
            sizeText.setVisibility(View.VISIBLE);
        } else {
            seniorsText.setVisibility(View.GONE);
            childrenText.setVisibility(View.GONE);
            sizeText.setVisibility(View.GONE);
        }
        // In hour_minutes mode, 135 minutes shows as "2" hours and "15" minutes, 45 shows minutes
        // only, and anything over 1439 shows a fixed 23 h 59 m plus "+". In plain minutes mode the
        // count is capped at 999.
        if (showsWaiting) {
            if (this.waitingTimeMode.equalsIgnoreCase("hour_minutes")) {
                if (time > 1439) {
                    waitingTimeText.setText("23" + NoshUtils.getTranslation("hours_shortened", this.context) + " 59" + NoshUtils.getTranslation("minutes_shortened", this.context) + "+");
                } else {
                    int ckHours = (int)(time / 60);
                    String hourStr = String.valueOf(ckHours);
                    String mins = String.valueOf((int)(time - (long)(ckHours * 60)));
                    if (ckHours > 0) {
                        waitingTimeText.setText(hourStr + NoshUtils.getTranslation("hours_shortened", this.context) + " " + mins + NoshUtils.getTranslation("minutes_shortened", this.context));
                    } else {
                        waitingTimeText.setText(mins + " " + NoshUtils.getTranslation("minutes_shortened", this.context));
                    }
                }
            } else {
                long ckMins = time > 999 ? 999 : time;
                waitingTimeText.setText(String.valueOf(ckMins) + " " + NoshUtils.getTranslation("minutes_shortened", this.context));
            }
        } else {
            waitingTimeText.setVisibility(View.GONE);
        }
        secondaryTimeText.setVisibility(View.GONE);
        requestTypeText.setVisibility(View.GONE);
        String assignedResourcesString;
        // Pro accounts with resource management list the assigned resources' display names
        // separated by ", ", for example "T1, T4", or the placeholder when there are none. Other
        // accounts show the table field, and a null table leaves the text as it was.
        if (this.isPro && this.resourceManagementEnabled) {
            StringBuilder builder = new StringBuilder();
            if (party.getResourcesAllocated() != null && party.getResourcesAllocated().size() > 0) {
                int counter = 0;
                for (ResourceItem item : party.getAssignedResources()) {
                    String item_name = item.getDisplayName();
                    if (counter == 0) {
                        builder.append(item_name);
                    } else {
                        builder.append(", ");
                        builder.append(item_name);
                    }
                    ++counter;
                }
            }
            if ((assignedResourcesString = builder.toString()).length() > 0) {
                tableText.setText(assignedResourcesString);
            } else {
                tableText.setText(this.context.getResources().getString(StringIds.table_placeholder));
            }
        } else {
            if (this.assignmentVisible) {
                tableText.setVisibility(View.VISIBLE);
            }
            assignedResourcesString = party.getTable();
            if (assignedResourcesString != null) {
                if (assignedResourcesString.equalsIgnoreCase("")) {
                    tableText.setText(this.context.getResources().getString(StringIds.table_placeholder));
                } else {
                    tableText.setText(assignedResourcesString);
                }
            }
        }
        // Request rows reuse assignedResourcesString for the main time text. Without an arrival
        // time they show the waitlist request label, with the source and time added, or with the
        // declined time. With one they show the arrival time, plus the date when it is not today,
        // and an appointment or reservation label chosen by "schedule_type".
        if (showAsRequest) {
            tableText.setOnClickListener(null);
            String secondaryText;
            if (party.getEstimatedArrivalTime() == null) {
                assignedResourcesString = NoshUtils.getTranslation("waitlist_request", this.context);
                secondaryText = party.getStatus().equalsIgnoreCase("declined") ? NoshUtils.getTranslation("declined_at", this.context).replace("[request_time]", NoshUtils.formatTime(party.getModifiedDate())) : NoshUtils.getTranslation("request_source_time", this.context).replace("[request_source]", (party.getRequestSource().equalsIgnoreCase("google") ? "Google" : party.getRequestSource())).replace("[request_time]", NoshUtils.formatTime(party.getAddedDate()));
            } else {
                assignedResourcesString = NoshUtils.formatTime(party.getEstimatedArrivalTime());
                if (!NoshUtils.formatDate(party.getEstimatedArrivalTime()).equalsIgnoreCase(NoshUtils.formatDate(new Date()))) {
                    assignedResourcesString = assignedResourcesString + " - " + NoshUtils.formatDate(party.getEstimatedArrivalTime());
                }
                if (this.preferences.getString("schedule_type", "appointments").equalsIgnoreCase("appointments")) {
                    requestTypeText.setText(NoshUtils.getTranslation("appointment_request", this.context));
                } else {
                    requestTypeText.setText(NoshUtils.getTranslation("reservation_request", this.context));
                }
                requestTypeText.setVisibility(View.VISIBLE);
                requestTypeText.setTextColor(Color.BLACK);
                secondaryText = party.getStatus().equalsIgnoreCase("declined") ? NoshUtils.getTranslation("declined_at", this.context).replace("[request_time]", NoshUtils.formatTime(party.getModifiedDate())) : NoshUtils.getTranslation("request_source", this.context).replace("[request_source]", (party.getRequestSource().equalsIgnoreCase("google") ? "Google" : party.getRequestSource()));
            }
            secondaryTimeText.setText(secondaryText);
            secondaryTimeText.setVisibility(View.VISIBLE);
            secondaryTimeText.setTextColor(Color.BLACK);
            mainTimeText.setTextColor(Color.BLACK);
            mainTimeText.setText(assignedResourcesString);
            // Request rows show their table or "..." when it is empty, and have no assignment
            // listener.
            secondaryText = !party.getTable().isEmpty() ? party.getTable() : "...";
            tableText.setText(secondaryText);
            // Declined requests show the customer's phone even when the phone column is off,
            // formatted by the same national or international rules as above.
            if (party.getStatus().equalsIgnoreCase("declined") && party.getCustomer() != null && !party.getCustomer().getPhoneNumber().trim().isEmpty()) {
                phoneText.setText(party.getCustomer().getPhoneNumber());
                int declinedCodeCount = this.areaCodes.length;
                String declinedAreaCode = "";
                if (!party.getCustomer().getCountryCode().isEmpty()) {
                    declinedAreaCode = party.getCustomer().getCountryCode();
                }
                String declinedNumber = declinedCodeCount > 1 ? "+" + declinedAreaCode + phoneText.getText().toString().replaceAll("[^\\d]", "") + " " : phoneText.getText().toString().replaceAll("[^\\d]", "");
                if (declinedNumber.length() > this.countryCallingCode.length() + 1) {
                    PhoneNumberUtil declinedPhoneUtil = PhoneNumberUtil.createInstance(this.context);
                    String formattedNumber = phoneText.getText().toString();
                    try {
                        if (declinedCodeCount <= 1) {
                            Phonenumber.PhoneNumber numberProto = declinedPhoneUtil.parse(this.countryCallingCode + declinedNumber, "");
                            formattedNumber = declinedPhoneUtil.format(numberProto, PhoneNumberUtil.PhoneNumberFormat.NATIONAL);
                            formattedNumber = formattedNumber.replace(this.countryCallingCode + " ", "");
                            formattedNumber = formattedNumber.replace(this.countryCallingCode, "");
                        } else {
                            Phonenumber.PhoneNumber numberProto = declinedPhoneUtil.parse(declinedNumber, "");
                            formattedNumber = declinedPhoneUtil.format(numberProto, PhoneNumberUtil.PhoneNumberFormat.INTERNATIONAL);
                            formattedNumber = formattedNumber.replace("+" + declinedAreaCode + " ", "");
                            formattedNumber = formattedNumber.replace("+" + declinedAreaCode, "");
                        }
                    }
                    catch (Exception e) {
                        e.printStackTrace();
                    }
                    phoneText.setText(formattedNumber);
                }
                phoneText.setVisibility(View.VISIBLE);
            }
        } else if (party.getEstimatedArrivalTime() != null) {
            mainTimeText.setText(NoshUtils.formatTime(party.getEstimatedArrivalTime()));
            if (waitingTimeText != null) {
                waitingTimeText.setText("");
                waitingTimeText.setVisibility(View.VISIBLE);
            }
            if (party.getHidden()) {
                secondaryTimeText.setText(NoshUtils.getTranslation("by_user", this.context));
                secondaryTimeText.setTextColor(Color.RED);
                secondaryTimeText.setVisibility(View.VISIBLE);
            }
        } else {
            // The quote is shown by quotedTimeMode. "minutes" pads single digits, for example 5
            // gives "05" with the short minutes label. "eta" adds the quote to the added time, for
            // example 6:40 pm plus 25 gives "07:05" with a lowercase AM/PM marker. "minutes_eta"
            // and "eta_minutes" show both, swapping which goes in the main and which in the
            // secondary view. Any other mode leaves the main text unchanged.
            int minutes = party.getEstimatedWait();
            if (this.quotedTimeMode.equalsIgnoreCase("minutes")) {
                assignedResourcesString = minutes < 10 ? "0" + minutes + " " + NoshUtils.getTranslation("minutes_shortened", this.context) : Integer.toString(minutes) + " " + NoshUtils.getTranslation("minutes_shortened", this.context);
                mainTimeText.setText(assignedResourcesString);
            } else if (this.quotedTimeMode.equalsIgnoreCase("eta")) {
                long etaMillis = party.getAddedDate().getTime() + TimeUnit.MINUTES.toMillis(minutes);
                Calendar etaCalendar = Calendar.getInstance(Locale.ENGLISH);
                etaCalendar.setTimeInMillis(etaMillis);
                mainTimeText.setText(DateFormat.format("hh:mm aa", etaCalendar).toString().toLowerCase());
            } else if (this.quotedTimeMode.equalsIgnoreCase("minutes_eta") || this.quotedTimeMode.equalsIgnoreCase("eta_minutes")) {
                assignedResourcesString = minutes < 10 ? "0" + minutes : Integer.toString(minutes);
                String minutesLabel = " " + NoshUtils.getTranslation("minutes_shortened", this.context);
                long etaMillis = party.getAddedDate().getTime() + TimeUnit.MINUTES.toMillis(minutes);
                Calendar etaCalendar = Calendar.getInstance(Locale.ENGLISH);
                etaCalendar.setTimeInMillis(etaMillis);
                String etaTime = DateFormat.format("h:mm", etaCalendar).toString();
                String etaAmPm = DateFormat.format("aa", etaCalendar).toString().toLowerCase();
                if (this.quotedTimeMode.equalsIgnoreCase("minutes_eta")) {
                    mainTimeText.setText(assignedResourcesString + " " + minutesLabel);
                    secondaryTimeText.setText(etaTime + etaAmPm);
                    secondaryTimeText.setVisibility(View.VISIBLE);
                } else {
                    mainTimeText.setText(etaTime + etaAmPm);
                    secondaryTimeText.setText(assignedResourcesString + " " + minutesLabel);
                    secondaryTimeText.setVisibility(View.VISIBLE);
                }
            }
        }
        // Notes are set last and unconditionally, so every row overwrites a recycled row's notes.
        notesText.setText(party.getNotes());
        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Every count call reloads the display preferences that getChildView and getGroupView
        // read, so a settings change shows on the next list refresh without a new adapter.
        this.resourceManagementEnabled = this.preferences.getBoolean("enable_resource_management_feature", true);
        this.sizeColumnVisible = this.preferences.getBoolean("WAIT_SHOW_SIZE_COLUMN", true);
        this.sizeEnabled = this.preferences.getBoolean("isSizeEnable", false);
        this.waitlistState = this.preferences.getInt("waitlistState", 0);
        this.mainActionsStyle = this.preferences.getString("wait_main_actions", "icon");
        this.demographicsMode = this.preferences.getString("show_demographics", "children");
        this.statusColumnVisible = this.preferences.getBoolean("is_status", true);
        this.paymentMethod = this.preferences.getString("current_payment_method", "none");
        this.planName = this.preferences.getString("plan_name", "us");
        this.prepaidBalance = this.preferences.getFloat("prepaid_balance", 0.0f);
        this.secondCallText = this.preferences.getString("seconCallText", "call");
        this.assignmentVisible = this.preferences.getBoolean("wait_show_assignment", true);
        this.textResponseMode = this.preferences.getString("wait_text_response", "labels");
        this.demographicsOption = this.preferences.getString("demographics_option", "Simple");
        this.phoneNumberVisible = this.preferences.getBoolean("wait_show_phone_number", false);
        this.areaCodes = this.preferences.getString("all_area_codes", "1").split(",");
        this.countryCallingCode = "+" + this.preferences.getString("main_area_code", "1");
        this.quotedTimeMode = this.preferences.getString("wait_show_quoted_time", "minutes");
        this.waitingTimeMode = this.preferences.getString("wait_show_waiting_time", "minutes");
        // A missing group list or any other lookup failure is printed and counted as 0 children
        // instead of thrown.
        try {
            ArrayList groupItems = (ArrayList) this.partiesByGroup.get(this.groupIndex.getKeyAt(groupPosition));
            return groupItems.size();
        }
        catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * With an arrival time, it opens the reservation list for that day, passing a YearInfo with
     * the day of month as id, the year, and short weekday and month labels, flagged as coming from
     * a main-screen request. Without one, it opens the add-party screen with the request.
     */
    final void openPartyRequest(Party addedPartyRequest, WaitlistEntry party) {
        if (party.getEstimatedArrivalTime() != null) {
            Calendar cal = Calendar.getInstance();
            cal.setTime(party.getEstimatedArrivalTime());
            YearInfo pdi = new YearInfo();
            // The weekday and month labels use the US locale, for example "Mon" and "Jan".
            pdi.setId(cal.get(Calendar.DAY_OF_MONTH));
            pdi.setYear(cal.get(Calendar.YEAR));
            pdi.setLabel(new SimpleDateFormat("EEE", Locale.US).format(cal.getTime()));
            pdi.setTitle(new SimpleDateFormat("MMM", Locale.US).format(cal.getTime()));
            Intent intent = new Intent(this.context, ReservationPartiesList.class);
            intent.putExtra("selectedPartyData", pdi);
            intent.putExtra("fromMainScreenRequest", true);
            this.context.startActivity(intent);
        } else {
            Intent intent = new Intent(this.context, AddPartyPrimary.class);
            intent.putExtra("AddedPartyRequest", addedPartyRequest);
            this.context.startActivity(intent);
        }
    }

    /**
     * Rounds to the nearest pixel by adding 0.5 before truncating: 134 dp at density 1.5 gives
     * 201, and at density 2.625 gives 352.
     */
    private int dpToPx(int dp) {
        float density = this.displayMetrics.density;
        return (int)((double)((float)dp * density) + 0.5);
    }

    @Override
    public Object getGroup(int groupPosition) {
        // Returns the group key, not the header label; the label is looked up with get(key) in
        // getGroupView.
        return this.groupIndex.getKeyAt(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return this.groupIndex.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        int groupCount = 0;
        String groupName = (String) this.groupIndex.getKeyAt(groupPosition);
        View headerView = null;
        LayoutInflater infalInflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Also refreshes the display preferences through getChildrenCount before any child row of
        // this group is bound.
        int partySize = this.getChildrenCount(groupPosition);
        // Groups at positions 0 and 1, and later groups with no parties, get the empty header;
        // "history" skips this test at any position. For example, position 0 with five parties
        // gets the empty header, while position 3 with two parties gets a full one.
        if (!(groupPosition >= 2 && partySize > 0 || groupName.equalsIgnoreCase("history"))) {
            headerView = infalInflater.inflate(LayoutIds.group_header_empty, parent, false);
            groupCount = 1;
        } else if (groupName.equalsIgnoreCase("history") && ((MainScreenView) this.context).getPartyCount() <= 0) {
            headerView = infalInflater.inflate(LayoutIds.group_header_empty, parent, false);
            groupCount = 1;
        } else {
            headerView = infalInflater.inflate(LayoutIds.group_header, parent, false);
        }
        if (groupCount == 0) {
            TextView headerNameView = (TextView) ViewFinder.findCachedView(headerView, ResourceIds.header_name);
            RelativeLayout headerLayout = (RelativeLayout) ViewFinder.findCachedView(headerView, ResourceIds.header_layout);
            headerNameView.setTypeface(null, Typeface.BOLD);
            headerNameView.setText((CharSequence) this.groupIndex.get(groupName));
            if (groupName.equalsIgnoreCase("history")) {
                ImageView icon = (ImageView) ViewFinder.findCachedView(headerView, ResourceIds.header_arrow);
                LinearLayout historyIcon = (LinearLayout) ViewFinder.findCachedView(headerView, ResourceIds.history_filter_layout);
                TextView filterInfo = (TextView) ViewFinder.findCachedView(headerView, ResourceIds.history_filter_text);
                if (historyIcon != null) {
                    historyIcon.setVisibility(View.INVISIBLE);
                }
                icon.setVisibility(View.VISIBLE);
                filterInfo.setVisibility(View.VISIBLE);
                // Expanded history shows the up arrow, the filter control and "Hide History";
                // collapsed history shows the down arrow and "Show History" with the control
                // INVISIBLE, so its space is kept.
                if (isExpanded) {
                    icon.setImageDrawable(this.arrowUpDrawable);
                    historyIcon.setVisibility(View.VISIBLE);
                    headerNameView.setText("Hide History");
                } else {
                    icon.setImageDrawable(this.arrowDownDrawable);
                    historyIcon.setVisibility(View.INVISIBLE);
                    headerNameView.setText("Show History");
                }
                headerLayout.setBackgroundColor(Color.parseColor("#b6b6b3"));
                // The [filter_type] placeholder is replaced with the current filterType, so
                // setFilterType shows here once the header is bound again.
                filterInfo.setText(NoshUtils.getTranslation("header_filter", this.context).replace("[filter_type]", this.filterType));
                historyIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ((MainScreenView) PartyGroupListAdapter.this.context).showSortPopup(v);
                    }
                });
            }
        }
        return headerView;
    }

    /**
     * Changes only the stored text; the history header picks it up the next time it is bound.
     */
    public void setFilterType(String filterType) {
        this.filterType = filterType;
    }

    /**
     * Wheel adapter with 22-size text, keeping its header text and items alongside the base
     * adapter.
     */
    class SortItemAdapter extends ArrayWheelAdapter {
        String headerText;
        String[] items;
        int currentPosition;

        SortItemAdapter(Context context, String[] items, String headerText) {
            super(context, items);
            this.headerText = headerText;
            this.items = items;
            this.setTextSize(22);
        }

        @Override
        public View getItem(int index, View convertView, ViewGroup parent) {
            // Records the index of the item most recently built, which follows rendering order and
            // is not the wheel's selected position.
            this.currentPosition = index;
            return super.getItem(index, convertView, parent);
        }

        @Override
        protected void configureTextView(TextView view) {
            super.configureTextView(view);
            // Typeface.NORMAL overrides any style set by the base class.
            view.setTypeface(null, Typeface.NORMAL);
        }
    }

}
