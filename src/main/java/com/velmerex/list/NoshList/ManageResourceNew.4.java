package com.velmerex.list.NoshList;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.velmerex.list.NoshList.util.NoshUtils;

import app.resources.DrawableIds;
import app.resources.ResourceIds;
import app.resources.LayoutIds;
import app.resources.StringIds;

import io.michaelrocks.libphonenumber.android.PhoneNumberUtil;

import app.adapters.ItemSelectionDialog;
import app.adapters.SectionedGridAdapter;
import app.adapters.ScheduleAdapter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import app.waitlist.Notification2;
import app.waitlist.RoomRepository;
import app.waitlist.PartyDatabase;
import app.waitlist.ResourceItem;
import app.waitlist.ResourceRepository;
import app.waitlist.ResourceStatus;
import app.waitlist.WaitlistEntry;
import app.waitlist2.PartyPopupView;
import app.waitlist2.ListPopup;

public class ManageResourceNew extends Activity implements ScheduleAdapter.OnItemClickListener, ScheduleAdapter.OnItemLongClickListener, ItemSelectionDialog.ItemSelectionListener, ItemSelectionDialog.ItemActionListener, ListPopup.ItemActionCallback {
    private List items;
    private List displayedParties;
    private RoomRepository dataSource;
    Context context;
    private ItemSelectionDialog listAdapter;
    private SectionedGridAdapter cellAdapter;
    private ScheduleAdapter listPresenter;
    private RecyclerView listView;
    private RecyclerView gridView;
    private TextView emptyText;
    private TextView emptyText2;
    private ViewStub emptyStateStub;
    private LinearLayout fifthSectionLayout;
    private LinearLayout bottomLayout;
    private LinearLayout layoutA;
    private LinearLayout layoutB;
    private LinearLayout actionLayout;
    private LinearLayout bottomBar2;
    private LinearLayout layoutC;
    private RelativeLayout actionPanel;
    private ScrollView scrollF;
    private ScrollView bottomScrollView;
    private TextView nameTextView;
    private int colorMode;
    private int initialTab;
    TextView sortLabel;
    private RadioGroup sortRadioGroup;
    private RadioGroup floorGroup;
    TextView floorLabel;
    private int selectedSortType;
    private ArrayList selectedItems;
    boolean isLoaded = false;
    private ArrayList selectedIds;
    int callerMode;
    private ArrayList selectedResources;
    private WaitlistEntry selectedParty;
    private ResourceItem selectedResource;
    private String colorKeyOne;
    private String colorKeyTwo;
    private String colorKeyThree;
    private String selectedLabel;

    private ResourceRepository resourceStore;
    private ResourceStatus currentFilter;
    private float density;
    private int screenHeight;

    private boolean isFloorLayout;
    private boolean gridViewEnabled;
    private boolean spatialViewEnabled;

    private ImageView statusIcon;
    private int selectedSizeType;
    private boolean isListLoaded = false;
    private boolean gridInitialized = false;
    private List floorPlanEntries;
    SharedPreferences prefs;
    private long lastRefreshTime;
    int displayMode;

    /**
     * Each section is null-checked, so this can run before every view has been bound.
     */
    private void hideAllSections() {
        if (layoutA != null) layoutA.setVisibility(View.GONE);
        if (layoutB != null) layoutB.setVisibility(View.GONE);
        if (scrollF != null) scrollF.setVisibility(View.GONE);
        if (bottomLayout != null) bottomLayout.setVisibility(View.GONE);
        if (fifthSectionLayout != null) fifthSectionLayout.setVisibility(View.GONE);
        if (layoutC != null) layoutC.setVisibility(View.GONE);
        if (bottomScrollView != null) bottomScrollView.setVisibility(View.GONE);
    }


    private void readSelectorExtras(Bundle savedInstanceState) {
        // Defaults used when nothing was saved: callerMode 0 and initial tab 1. They change only
        // when savedInstanceState is non-null and holds the matching key.
        this.callerMode = 0;
        this.initialTab = 1;

        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey("selectorParty")) {
                this.selectedParty = (WaitlistEntry) savedInstanceState.getSerializable("selectorParty");
            }
            if (savedInstanceState.containsKey("selectorResource")) {
                // These values come from the intent extras, but only when the same key is present
                // in savedInstanceState. The resource string is split on commas, so "a,b" becomes
                // ["a", "b"].
                String resourceIdsStr = getIntent().getExtras().getString("selectorResource");
                List<String> resourceIdsList = new ArrayList<>(Arrays.asList(resourceIdsStr.split(",")));
                this.selectedResources = new ArrayList<>(resourceIdsList);
            }
            if (savedInstanceState.containsKey("selectorMode")) {
                this.callerMode = getIntent().getExtras().getInt("selectorMode");
            }
            if (savedInstanceState.containsKey("selectorGridOrFloor")) {
                this.initialTab = getIntent().getExtras().getInt("selectorGridOrFloor");
            }
        }
    }

    private void loadDisplaySettings() {
        // Defaults apply when the settings were never saved: time spent, table name, and text size
        // 5.
        this.colorKeyOne = this.prefs.getString("floorplan_table_info", "time_spent");
        this.colorKeyTwo = this.prefs.getString("floorplan_layout_colors", "table_name");
        this.colorKeyThree = NoshUtils.getTranslation("minutes_shortened", this.context);
        this.colorMode = this.prefs.getInt("floorplan_text_size", 5);
    }

    private void setupGridView() {
        // Column counts: in portrait, size type 0, 1 and any other value give 6, 5 and 4 columns.
        // In landscape they give 10, 8 and 6, because other types keep the default of 6.
        int numColumns = 6;
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            if (this.selectedSizeType != 0) {
                if (this.selectedSizeType == 1) {
                    numColumns = 5;
                } else {
                    numColumns = 4;
                }
            }

        } else {
            if (this.selectedSizeType == 0) {
                numColumns = 10;
            } else if (this.selectedSizeType == 1) {
                numColumns = 8;
            }

        }

        gridView.setLayoutManager(new GridLayoutManager(context, numColumns));
        listPresenter = new ScheduleAdapter(ManageResourceNew.this.context, items, ManageResourceNew.this, ManageResourceNew.this);
        // Stable ids must be set before setAdapter. RecyclerView throws if this flag changes once
        // the adapter has observers.
        listPresenter.setHasStableIds(true);
        // The array is sized to floorPlanEntries, so toArray fills it in place. Every entry must
        // be a SectionEntry, or toArray throws ArrayStoreException.
        SectionedGridAdapter.SectionEntry[] sections = new SectionedGridAdapter.SectionEntry[this.floorPlanEntries.size()];
        // cellAdapter wraps listPresenter and adds section headers. The grid is bound to
        // cellAdapter, not directly to listPresenter.
        cellAdapter = new SectionedGridAdapter(ManageResourceNew.this.context, LayoutIds.grid_section_header, gridView, listPresenter);
        cellAdapter.setHasStableIds(true);
        cellAdapter.setSections((SectionedGridAdapter.SectionEntry[]) this.floorPlanEntries.toArray(sections), true);
        gridView.setHasFixedSize(true);
        gridView.setItemViewCacheSize(12);
        gridView.setAdapter(cellAdapter);
        // Records that the grid adapter now exists.
        gridInitialized = true;
    }

    private void setupListView() {
        listView.setLayoutManager(new LinearLayoutManager(ManageResourceNew.this.context));
        // Orientation 1 is DividerItemDecoration.VERTICAL, so dividers are drawn between rows of
        // the vertical list.
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(ManageResourceNew.this.context, 1);
        dividerItemDecoration.setDrawable(getResources().getDrawable(DrawableIds.list_divider));
        listView.addItemDecoration(dividerItemDecoration);
        listAdapter = new ItemSelectionDialog(ManageResourceNew.this.context, displayedParties, ManageResourceNew.this, ManageResourceNew.this);
        // Set before setAdapter for the same reason as the grid adapter.
        listAdapter.setHasStableIds(true);
        listView.setHasFixedSize(true);
        listView.setItemViewCacheSize(3);
        listView.setAdapter(listAdapter);

        // Records that the list adapter now exists.
        isListLoaded = true;
    }


    private void showPartyPopup(View partyInfoView) {
        // The popup only appears for a resource whose party has taken it. A resource with no
        // party, or whose party has not taken it, does nothing.
        final ResourceItem resource = this.selectedResource;
        if (resource.getParty() == null) {
            return;
        }
        if (resource.getParty().getTakenResource()) {
            final WaitlistEntry party = resource.getParty();
            final PartyPopupView popupView = PartyPopupView.create(context, LayoutIds.party_popup, 0, "split_arrow");
            String currentCustomerText = NoshUtils.getTranslation("label_current_customer", context);
            // Falls back to an English header when the translation is empty.
            if (currentCustomerText.isEmpty()) {
                currentCustomerText = "Current Customer";
            }

            popupView.setHeader(currentCustomerText, 450, 0, false);
            TextView headerTextView = (TextView) popupView.contentView.findViewById(ResourceIds.popup_title);
            if (headerTextView != null) {
                headerTextView.setTextSize(2,18.0F);
            }

            TextView moveTextView = (TextView) popupView.contentView.findViewById(ResourceIds.popup_action);

            if (moveTextView != null) {
                moveTextView.setVisibility(View.VISIBLE);
                moveTextView.setPadding(0, 0, 10, 0);
                moveTextView.setTextSize(2,20.0F);
                moveTextView.setText(NoshUtils.getTranslation("action_move", this));

                moveTextView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        NoshUtils.disableViewBriefly(view);
                        popupView.dismiss();
                        // Move routing. In grid or spatial view, "full_view" always opens a new
                        // selector screen. "pop_up", or direct move set to "no", shows the sort
                        // dialog. Any other combination opens the selector screen. List view
                        // always uses the sort dialog.
                        if (gridViewEnabled || spatialViewEnabled) {
                            String assignmentSelection = prefs.getString("assignment_selection", "last_used");
                            
                            // If full_view is selected, always open full view panel
                            if (assignmentSelection.equalsIgnoreCase("full_view")) {
                                Intent intent = new Intent(context, ManageResourceNew.class);
                                intent.putExtra("selectorMode", 1);
                                intent.putExtra("selectorResource", selectedResource.getResourceId());
                                intent.putExtra("selectorParty", party);
                                
                                // Set initial tab based on current view mode
                                if (gridViewEnabled) {
                                    // Tab 1 means grid and tab 2 means floor. Grid is checked
                                    // first, so it wins when both flags are set.
                                    intent.putExtra("selectorGridOrFloor", 1); // Grid mode
                                } else if (spatialViewEnabled) {
                                    intent.putExtra("selectorGridOrFloor", 2); // Floor mode
                                }
                                
                                // Request code 102 identifies this selector launch when its result
                                // comes back.
                                startActivityForResult(intent, 102);
                            } else {
                                String directMove = prefs.getString("direct_grid_floor_move", "no");
                                
                                if (assignmentSelection.equalsIgnoreCase("pop_up") || directMove.equalsIgnoreCase("no")) {
                                    showSortDialog(partyInfoView, party);
                                } else {
                                    // Direct move is enabled, go straight to the full panel view
                                    Intent intent = new Intent(context, ManageResourceNew.class);
                                    intent.putExtra("selectorMode", 1);
                                    intent.putExtra("selectorResource", selectedResource.getResourceId());
                                    intent.putExtra("selectorParty", party);
                                    
                                    // Set initial tab based on current view mode
                                    if (gridViewEnabled) {
                                        intent.putExtra("selectorGridOrFloor", 1); // Grid mode
                                     } else if (spatialViewEnabled) {
                                        intent.putExtra("selectorGridOrFloor", 2); // Floor mode
                                    }
                                    
                                    startActivityForResult(intent, 102);
                                }
                            }
                        } else {
                            showSortDialog(partyInfoView, party);
                        }
                    }
                });
            }

            // Releases the popup's resources on every dismissal, whether from Move, Clear or an
            // outside touch.
            popupView.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    popupView.cleanUp();
                }
            });
            Button clearButton = (Button) popupView.contentView.findViewById(ResourceIds.button_clear);
            if (clearButton != null) {
                clearButton.setText(NoshUtils.getTranslation("button_clear", context));
                clearButton.setBackground(null);
                GradientDrawable shape = new GradientDrawable();
                shape.setShape(0);
                shape.setColor(Color.parseColor("#edecf2"));
                shape.setStroke(2, Color.parseColor("#7bcbce"));
                clearButton.setTextColor(Color.parseColor("#7bcbce"));
                clearButton.setBackground(shape);


                clearButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        NoshUtils.disableViewBriefly(view);
                        new AlertDialog.Builder(context)
                                .setTitle(NoshUtils.getTranslation("clear_assignment_confirmation", context))
                                .setPositiveButton(NoshUtils.getTranslation("toggle_no", context), null)
                                .setNegativeButton(NoshUtils.getTranslation("toggle_yes", context), new DialogInterface.OnClickListener() {
                                    // The confirming action is on the negative button, which is
                                    // labelled "yes". The positive button, labelled "no", has no
                                    // listener and just closes the dialog.
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int index) {
                                        popupView.dismiss();
                                        resourceStore.checkOffResource(selectedResource);
                                        refreshAdapters();
                                        // The redraw is posted to run after the current click and
                                        // dialog handling finishes. Only the view that is active
                                        // is refreshed, with grid taking precedence over spatial.
                                        new Handler().post(new Runnable() {
                                            @Override
                                            public void run() {
                                                if (gridViewEnabled) {
                                                    refreshTables( false);
                                                } else if (spatialViewEnabled) {
                                                    drawResources();
                                                } else {
                                                    refreshResourceList();
                                                }
                                            }
                                        });
                                    }
                                }).show();
                    }
                });
            }


            TextView sizeTextView = (TextView) popupView.contentView.findViewById(ResourceIds.party_size);
            TextView nameTextView = (TextView) popupView.contentView.findViewById(ResourceIds.party_name);
            TextView phoneTextView = (TextView) popupView.contentView.findViewById(ResourceIds.party_phone);
            TextView tableTextView = (TextView) popupView.contentView.findViewById(ResourceIds.party_minutes);
            TextView childrenTextView = (TextView) popupView.contentView.findViewById(ResourceIds.party_kids);
            TextView tableNameTextView = (TextView) popupView.contentView.findViewById(ResourceIds.table_name);
            View statusViewTextView = (TextView) popupView.contentView.findViewById(ResourceIds.status_color);
            TextView statusTextView = (TextView) popupView.contentView.findViewById(ResourceIds.party_table);
            TextView textLink = (TextView) popupView.contentView.findViewById(ResourceIds.minutes_label);
            TextView historyTextView = (TextView) popupView.contentView.findViewById(ResourceIds.party_notes);
            TextView notesTextView = (TextView) popupView.contentView.findViewById(ResourceIds.status_time);
            TextView notesMessageTextView = (TextView) popupView.contentView.findViewById(ResourceIds.status_message);

            // The party is re-read from PartyDatabase, and the fields below use that stored copy
            // rather than the one held by the resource.
            WaitlistEntry party3 = new PartyDatabase(context).getPartyByPk(party.getCapacity());
            String smsNotification = party3.getSmsNotification();

            // Colour statuses 0 to 5 each map to a fixed pastel. Any other value leaves the status
            // view's background unchanged.
            switch (party3.getColorStatus()) {
                case 0:
                    statusViewTextView.setBackgroundColor(Color.rgb(214, 175, 228));
                    break;
                case 1:
                    statusViewTextView.setBackgroundColor(Color.rgb(254, 189, 188));
                    break;
                case 2:
                    statusViewTextView.setBackgroundColor(Color.rgb(235, 227, 174));
                    break;
                case 3:
                    statusViewTextView.setBackgroundColor(Color.rgb(200, 241, 191));
                    break;
                case 4:
                    statusViewTextView.setBackgroundColor(Color.rgb(254, 224, 190));
                    break;
                case 5:
                    statusViewTextView.setBackgroundColor(Color.rgb(170, 198, 231));
                    break;
            }
            boolean premium = this.prefs.getBoolean("isPremium", false);
            boolean isPro = this.prefs.getBoolean("is_pro", false);
            boolean resourceManagementEnabled = this.prefs.getBoolean("enable_resource_management_feature", true);

            // With pro and resource management both enabled, the allocated resource names are
            // listed instead of the single table. Null ids and empty names are skipped, and the
            // rest are joined with ", ", e.g. "T1, T2".
            if (isPro && resourceManagementEnabled) {
                // Instantiate ResourceRepository and retrieve the list of resource names
                ResourceRepository resourceRepository = new ResourceRepository(ManageResourceNew.this.context);
                StringBuilder resourceNamesBuilder = new StringBuilder();

                ArrayList<String> resourceAllocatedIds = party3.getResourcesAllocated();
                for (String resourceId : resourceAllocatedIds) {
                    if (resourceId != null) {
                        String resourceName = resourceRepository.getResourceNameByResourceId(resourceId);
                        if (!resourceName.isEmpty()) {
                            if (resourceNamesBuilder.toString().isEmpty()) {
                                resourceNamesBuilder.append(resourceName);
                            } else {
                                resourceNamesBuilder.append(", ").append(resourceName);
                            }
                        }
                    }
                }

                String resourceNames = resourceNamesBuilder.toString();

                if (!resourceNames.isEmpty()) {
                    statusTextView.setText(resourceNames);
                } else {
                    statusTextView.setText("");
                }
            }else  {

                // The table string is compared to "", so an empty table shows the localized "no
                // table assigned" text.
                statusTextView.setVisibility(View.VISIBLE);


                String table = party3.getTable();
                if (table.equalsIgnoreCase("")) {
                    statusTextView.setText(context.getResources().getString(StringIds.no_table_assigned));
                } else {
                    statusTextView.setText(table);
                }
            }

            String characterSlicingKey = "";
            Date addedDate;

            // Builds the time and status line. A seated party shows its seated time. A waiting
            // party shows its last notification, and an SMS reply can override that below.
            if (party3.getStatus().equals("seated")) {
                if (party3.getSeatedDate() != null) {
                    addedDate = party3.getSeatedDate();
                    String timeString = NoshUtils.getTranslation("waitlist_history_seated_at", context).replace("[time]", NoshUtils.formatTime12(addedDate));
                    characterSlicingKey = timeString;
                }
            } else if (party3.getStatus().equals("waiting")) {

                java.util.ArrayList notificationHistory = party3.getNotificationHistory();

                if (notificationHistory != null) {
                    // With a single notification, it is shown as "text at <time>" with no count
                    // suffix.
                    if (notificationHistory.size() == 1) {
                        addedDate = ((Notification2) notificationHistory.get(0)).getAddedDate();
                        if (addedDate != null) {
                            String timeString = NoshUtils.getTranslation("text_at", context).replace("[time]", NoshUtils.formatTime12(addedDate));
                            characterSlicingKey = timeString;
                        }
                    } else {
                        // With more than one notification, the last one decides the text. A
                        // reminder call shows "call at", and anything else gets " (2)" appended.
                        String type = ((Notification2) notificationHistory.get(notificationHistory.size() - 1)).getType();
                        addedDate = ((Notification2) notificationHistory.get(notificationHistory.size() - 1)).getAddedDate();
                        if (addedDate != null) {

                            String dateTypeText = NoshUtils.getTranslation("text_at", context);
                            if (type.equalsIgnoreCase("table_reminder_call")) {
                                dateTypeText = NoshUtils.getTranslation("call_at", context);
                            }
                            String timeString = dateTypeText.replace("[time]", NoshUtils.formatTime12(addedDate));
                            if (!type.equalsIgnoreCase("table_reminder_call")) {
                                timeString = timeString + " (2)";
                            }
                            characterSlicingKey = timeString;
                        }
                    }
                }

                // An SMS reply replaces the notification line only for premium accounts, a
                // non-empty notification and an unread reply. The "hide" setting suppresses it.
                if (premium && smsNotification != null && smsNotification.length() > 0 && !party3.getNotificationRead()) {
                    String historyType = prefs.getString("wait_text_response", "labels");
                    if (!historyType.equalsIgnoreCase("hide")) {
                        if (party3.getSmsNotificationDate() != null && party3.getRecentReceivedMessage() != null) {
                            if (party3.getRecentReceivedMessage().equals("2")) {
                                if (party3.getSmsNotificationDate() != null) {
                                    Date smsNotifDate = party3.getSmsNotificationDate();
                                    String timeString = NoshUtils.formatTime12(smsNotifDate) + " " + NoshUtils.getTranslation("coming_soon", context);
                                    characterSlicingKey = timeString;
                                    // "labels" shows the label only, "label_text" adds the raw
                                    // reply after a colon, and "fulltext" shows the time and raw
                                    // reply without the label.
                                    if (prefs.getString("wait_text_response", "labels").equalsIgnoreCase("label_text")) {
                                        characterSlicingKey = timeString + " :\"2\"";
                                    } else {
                                        if (prefs.getString("wait_text_response", "labels").equalsIgnoreCase("fulltext")) {
                                            characterSlicingKey = NoshUtils.formatTime12(party3.getSmsNotificationDate()) + " \"2\"";
                                        }
                                    }
                                }

                            } else if (party3.getRecentReceivedMessage().equals("3")) {
                                if (party3.getSmsNotificationDate() != null) {
                                    Date smsNotifDate = party3.getSmsNotificationDate();
                                    String timeString = NoshUtils.formatTime12(smsNotifDate) + " " + NoshUtils.getTranslation("not_joining", context);
                                    characterSlicingKey = timeString;
                                    if (prefs.getString("wait_text_response", "labels").equalsIgnoreCase("label_text")) {
                                        characterSlicingKey = timeString + " :\"3\"";
                                    } else {
                                        if (prefs.getString("wait_text_response", "labels").equalsIgnoreCase("fulltext")) {
                                            characterSlicingKey = NoshUtils.formatTime12(party3.getSmsNotificationDate()) + " \"3\"";
                                        }
                                    }
                                }
                            } else {
                                // Replies other than "2" or "3" are labelled by notification type.
                                // A customer_cancelled notification leaves the earlier line in
                                // place.
                                if (!party3.getRecentReceivedMessage().equals("2")) {
                                    if (!party3.getRecentReceivedMessage().equals("3")) {
                                        if (party3.getSmsNotificationDate() != null && !party3.getSmsNotification().equalsIgnoreCase("customer_cancelled")) {
                                            Date smsNotifDate = party3.getSmsNotificationDate();
                                            String timeString = NoshUtils.formatTime12(smsNotifDate);
                                            String textStatus = NoshUtils.getTranslation("label_text_reply", context);
                                            String text = "";  // Initialize with a default value to prevent null

                                            if (party3.getSmsNotification().equals("unknown_response")) {
                                                text = NoshUtils.getTranslation("label_text_reply", context);
                                            } else if (party3.getSmsNotification().equals("decided_not_to_join")) {
                                                text = NoshUtils.getTranslation("not_joining", context);
                                            } else if (party3.getSmsNotification().equals("need_a_few_minutes")) {
                                                text = NoshUtils.getTranslation("coming_soon", context);
                                            }

                                            // If the reply label has no translation, a literal
                                            // "text reply" prefix is used instead.
                                            if (textStatus != null && !textStatus.isEmpty()) {
                                                characterSlicingKey = timeString + " " + text;
                                            } else {
                                                characterSlicingKey = "text reply " + timeString + " " + text;
                                            }

                                            // Handling response types based on user-defined preferences
                                            if (prefs.getString("wait_text_response", "labels").equalsIgnoreCase("label_text")) {
                                                if (party3.getRecentReceivedMessage() != null && !party3.getRecentReceivedMessage().isEmpty()) {
                                                    String text1 = "";
                                                    if (party3.getSmsNotification().equals("decided_not_to_join")) {
                                                        text1 = " " + NoshUtils.getTranslation("not_joining", context);
                                                    } else if (party3.getSmsNotification().equals("need_a_few_minutes")) {
                                                        text1 = " " + NoshUtils.getTranslation("coming_soon", context);
                                                    }

                                                    // unknown_response replaces text1 without the
                                                    // leading space that the other labels carry.
                                                    if (party3.getSmsNotification().equals("unknown_response")) {
                                                        text1 = NoshUtils.getTranslation("label_text_reply", context);
                                                    }
                                                    characterSlicingKey = NoshUtils.formatTime12(party3.getSmsNotificationDate()) + " " + text1 + ":\"" + party3.getRecentReceivedMessage() + "\"";
                                                }
                                            }

                                            if (prefs.getString("wait_text_response", "labels").equalsIgnoreCase("fulltext")) {
                                                if (party3.getRecentReceivedMessage() != null && !party3.getRecentReceivedMessage().isEmpty()) {
                                                    characterSlicingKey = NoshUtils.formatTime12(party3.getSmsNotificationDate()) + " \"" + party3.getRecentReceivedMessage() + "\"";
                                                }
                                            }

                                        }
                                    }
                                }
                            }
                        }
                    }
                }
                // The highlight background is applied to every waiting party, whether or not a
                // reply was found.
                LinearLayout partyInfoLinearLayout = (LinearLayout) popupView.contentView.findViewById(ResourceIds.party_info_layout);
                if (partyInfoLinearLayout != null) {
                    partyInfoLinearLayout.setBackgroundResource(DrawableIds.party_info_highlight);
                }
            }
            // All three history fields start empty, so a party with no status line shows no
            // leftover text.
            String historyInfoText = "";
            historyTextView.setText(historyInfoText);
            notesTextView.setText(historyInfoText);
            notesMessageTextView.setText(historyInfoText);

            // The key is split on the first space: words[0] becomes the time label and the rest
            // becomes the status message. For example, "12:05 coming soon" shows "12:05" and
            // "coming soon". When the key is empty, only the notes text is set.
            if (characterSlicingKey.length() > 0) {
                // The first word is the time, the rest is the status message
                String[] words = characterSlicingKey.split(" ");
                historyInfoText = words[0];
                String remainingText = characterSlicingKey.replace(historyInfoText + " ", "");
                if (party3.getNotes().length() > 0) {
                    historyTextView.setVisibility(View.VISIBLE);
                    historyTextView.setText(party3.getNotes());
                    if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                        // Converts 100dp to pixels, rounded to the nearest pixel. Density 2.0
                        // gives 200 px, and density 1.5 gives 150.5, truncated to 150. Landscape,
                        // or no notes, lifts the limit.
                        notesMessageTextView.setMaxWidth((int) ((100.0F * context.getResources().getDisplayMetrics().density) + 0.5F));
                    } else {
                        notesMessageTextView.setMaxWidth(Integer.MAX_VALUE);
                    }
                } else {
                    historyTextView.setVisibility(View.GONE);
                    notesMessageTextView.setMaxWidth(Integer.MAX_VALUE);
                }
                notesTextView.setText(historyInfoText);
                notesMessageTextView.setText(remainingText);
            } else if (party3.getNotes() != null) {
                historyTextView.setText(party3.getNotes());
            }

            if (sizeTextView != null) {
                sizeTextView.setText(String.valueOf(party3.getSize()));
            }
            if (nameTextView != null) {
                nameTextView.setText(party3.getName());
            }

            if (phoneTextView != null) {
                phoneTextView.setText("");
                phoneTextView.setVisibility(View.VISIBLE);
                phoneTextView.setText("");

                if (party3.getCustomer() != null) {
                    if (party3.getCustomer().getPhone() != null) {
                        if (!party3.getCustomer().getPhone().trim().isEmpty()) {
                            phoneTextView.setText(party3.getCustomer().getPhone());
                            // Both preferences default to "1". A comma-separated list with more
                            // than one entry switches to international formatting.
                            String allAreaCodes = prefs.getString("all_area_codes", "1");
                            String[] areaCodeArray = allAreaCodes.split(",");
                            String areaCode = "+" + prefs.getString("main_area_code", "1");
                            String phoneNumber = "";
                            int numAreaCodes = areaCodeArray.length;
                            
                            // When the customer has no country code, phoneNumber stays "", and the
                            // multi-code prefix is just "+".
                            if (!party3.getCustomer().getCountryCode().isEmpty()) {
                                phoneNumber = party3.getCustomer().getCountryCode();
                            }

                            String fullPhoneNumber;
                            if (numAreaCodes > 1) {
                                // With several configured area codes, the number is built as "+",
                                // then the customer's country code, then the digits only, then a
                                // trailing space. For example, country "44" and phone "(20) 7946"
                                // give "+44207946 ".
                                fullPhoneNumber = "+" + phoneNumber + phoneTextView.getText().toString().replaceAll("[^\\d]", "") + " ";
                            } else {
                                // With one area code, only the digits are kept here. The
                                // configured area code is prepended when parsing below, e.g. "+1"
                                // + "5551234567".
                                fullPhoneNumber = phoneTextView.getText().toString().replaceAll("[^\\d]", "");
                            }

                            // Formatting is only attempted when the number is longer than the area
                            // code plus one character. With the default "+1", that means four or
                            // more characters; shorter input keeps the raw phone text set above.
                            if (fullPhoneNumber.length() > areaCode.length() + 1) {
                                PhoneNumberUtil phoneNumberUtil = PhoneNumberUtil.createInstance(context);
                                String phoneDisplayText = "";
                                
                                try {
                                    if (numAreaCodes <= 1) {
                                        phoneDisplayText = phoneNumberUtil.format(phoneNumberUtil.O(areaCode + fullPhoneNumber, ""), PhoneNumberUtil.PhoneNumberFormat.NATIONAL);
                                        // Strips any leading area code text so that only the local
                                        // part of the formatted number is shown.
                                        phoneDisplayText = phoneDisplayText.replace(areaCode + " ", "").replace(areaCode, "");
                                    } else {
                                        phoneDisplayText = phoneNumberUtil.format(phoneNumberUtil.O(fullPhoneNumber, ""), PhoneNumberUtil.PhoneNumberFormat.INTERNATIONAL);
                                        // Strips the "+<country code>" prefix, with or without its
                                        // space, from the international format.
                                        phoneDisplayText = phoneDisplayText.replace("+" + phoneNumber + " ", "").replace("+" + phoneNumber, "");
                                    }
                                } catch (Exception phoneException) {
                                    phoneException.printStackTrace();
                                }
                                
                                phoneTextView.setText(phoneDisplayText);
                            }
                            phoneTextView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        phoneTextView.setText("");
                    }
                } else {
                    phoneTextView.setText("");
                }
            }

            if (childrenTextView != null) {
                childrenTextView.setText("");
                // Pluralised by count: 1 gives "1 kid" and 3 gives "3 kids". Zero or negative
                // counts leave the field empty.
                int childCount = party3.getChildren();
                String childrenText = "";
                if (childCount > 0) {
                    if (childCount > 1) {
                        childrenText = childCount + " " + NoshUtils.getTranslation("demographic_kids", context);
                    } else {
                        childrenText = childCount + " " + NoshUtils.getTranslation("demographic_kid", context);
                    }
                    childrenTextView.setText(childrenText);
                }
            }

            if (resource.getParty() != null && resource.getParty().getTakenResource()) {
                // Minutes are looked up by the resource's position, not by the party.
                tableTextView.setText(String.valueOf(this.resourceStore.getMinutesSinceSeated(resource.getPosition())));
                tableTextView.setVisibility(View.VISIBLE);
                textLink.setText(NoshUtils.getTranslation("app_min", this));
            }

            popupView.showAt(partyInfoView);
        }
    }
}
