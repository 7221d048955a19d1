package com.velmerex.list.NoshList;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import app.resources.DrawableIds;
import app.resources.ResourceIds;
import app.resources.LayoutIds;
import app.resources.StringIds;

import io.michaelrocks.libphonenumber.android.PhoneNumberUtil;

import app.adapters.ItemSelectionDialog;
import app.adapters.ScheduleAdapter;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import app.waitlist.WaitlistEntry;
import app.waitlist.RoomRepository;
import app.waitlist.PartyDatabase;
import app.waitlist.ResourceItem;
import app.waitlist.ResourceRepository;
import app.waitlist.ResourceStatus;
import app.waitlist.Notification2;
import app.waitlist2.PartyPopupView;
import app.waitlist2.ListPopup;

import com.velmerex.list.NoshList.util.NoshUtils;

/**
 * Activity that lists and manages resources. It also receives item selection, item action,
 * schedule click and long-click, and party popup callbacks.
 */
public class ManageResourceNew extends Activity implements ItemSelectionDialog.ItemSelectionListener, ItemSelectionDialog.ItemActionListener, ScheduleAdapter.OnItemClickListener, ScheduleAdapter.OnItemLongClickListener, PartyPopupView.ItemActionCallback {

    Context context;
    private PartyDatabase eventStore;
    private ResourceRepository resourceStore;
    private RoomRepository dataSource;
    SharedPreferences prefs;

    private TextView nameTextView;

    private RecyclerView listView;
    private ItemSelectionDialog listPresenter;

    private List items;

    private boolean isFloorLayout;
    private int displayMode;
    private boolean gridViewEnabled;
    private boolean spatialViewEnabled;

    private LinearLayout actionLayout, bottomBar2;

    private ViewStub  emptyStateStub;

    private List displayedParties;
    private String rankBy;
    private ArrayList selectedItems;

    private ResourceItem selectedResource;

    private RelativeLayout actionPanel;

    private ImageView statusIcon;

    private ResourceStatus currentFilter;
    private View selectedView;

    TextView floorLabel, sortLabel, hintView;

    private TextView emptyText2;

    private RadioGroup sortRadioGroup;

    private long lastRefreshTime;
    private int selectedSortType;

    int screenWidth;
    private int screenHeight;

    private int selectedSizeType;
    private TextView customerNameText;
    private boolean gridInitialized = false;

    boolean isLoaded = false;


    /**
     * Builds and shows the details popup for the party tied to the selected resource. The popup
     * offers Move (choose a new resource) and Serve (seat after confirmation). It fills in size,
     * name, phone, children, resources, notification status and wait time, then anchors at the
     * given view.
     */
    private void showMovePopup(View anchor) {
        WaitlistEntry party = selectedResource.getSecondaryRef();


        ListPopup popup = ListPopup.create(context, LayoutIds.popup_party_details, 0, "split_arrow");

        String nextCustomer = NoshUtils.getTranslation("label_next_customer", context);
        // An empty translation falls back to the English title. The same pattern is used for the
        // serve button and the move message.
        popup.show(nextCustomer.isEmpty() ? "Next Customer" : nextCustomer, 450, 0, false);


        TextView title = (TextView)popup.contentView.findViewById(ResourceIds.popup_title_text);
        if (title!=null)
            title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);


        TextView title3 = (TextView) popup.contentView.findViewById(ResourceIds.special_label_center);
        if (title3!=null) {
            title3.setVisibility(TextView.VISIBLE);
            title3.setPadding(0, 0, 10, 0);
            title3.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);

            String move = NoshUtils.getTranslation("action_move", this);

            title3.setText(move);
            title3.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NoshUtils.disableViewBriefly(v);
                    popup.dismiss();
                    // The list view (neither grid nor floor) always moves through the sort dialog,
                    // whatever the preferences say.
                    if  (!gridViewEnabled && !spatialViewEnabled)
                        showSortDialog(anchor, party);
                    else {
                        // "full_view" always opens this activity as a selector (selectorMode 1)
                        // for result 102. It passes the resource id and party, plus 1 for grid or
                        // 2 for floor.
                        if (prefs.getString("assignment_selection", "last_used").equalsIgnoreCase("full_view")) {
                            Intent intent = new Intent(context, ManageResourceNew.class);
                            intent.putExtra("selectorMode", 1);
                            intent.putExtra("selectorResource", selectedResource.getResourceId());
                            intent.putExtra("selectorParty", party);
                            if (gridViewEnabled)
                                intent.putExtra("selectorGridOrFloor", 1);
                            else if (spatialViewEnabled)
                                intent.putExtra("selectorGridOrFloor", 2);
                            ManageResourceNew.this.startActivityForResult(intent, 102);
                        }
                        else if (prefs.getString("assignment_selection", "last_used").equalsIgnoreCase("pop_up") || prefs.getString("direct_grid_floor_move", "no").equalsIgnoreCase("no")) {
                            showSortDialog(anchor, party);
                        } else {
                            // Direct grid/floor move: launch the selector view
                            Intent intent = new Intent(context, ManageResourceNew.class);
                            intent.putExtra("selectorMode", 1);
                            intent.putExtra("selectorResource", selectedResource.getResourceId());
                            intent.putExtra("selectorParty", party);
                            if (gridViewEnabled)
                                intent.putExtra("selectorGridOrFloor", 1);
                            else if (spatialViewEnabled)
                                intent.putExtra("selectorGridOrFloor", 2);
                            ManageResourceNew.this.startActivityForResult(intent, 102);
                        }
                    }
                }
            });

        }


        // The popup is released whenever it is dismissed, including by the move and serve actions.
        popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                popup.release();
            }
        });


        Button acceptBtn = (Button)popup.contentView.findViewById(ResourceIds.popup_action_button);
        if (acceptBtn!=null) {
            String serve = NoshUtils.getTranslation("button_serve", context);
            acceptBtn.setText(serve.isEmpty() ? "Serve" : serve);


            // The theme background is cleared before a flat rectangle with a 2px outline is
            // applied, so only the custom drawable shows.
            acceptBtn.setBackground(null);
            GradientDrawable drawable = new GradientDrawable();
            drawable.setShape(GradientDrawable.RECTANGLE);
            drawable.setColor(Color.parseColor("#edecf2"));
            drawable.setStroke(2, Color.parseColor("#7bcbce"));
            acceptBtn.setTextColor(Color.parseColor("#7bcbce"));
            acceptBtn.setBackground(drawable);

            acceptBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NoshUtils.disableViewBriefly(v);

                    popup.dismiss();


                    String moveCustomer = NoshUtils.getTranslation("move_message", context);
                    if (moveCustomer.isEmpty())
                        moveCustomer = "Move [customer] from waitlist to [resource]?";


                    // 1. Get the list of IDs from the party object
                    ArrayList<String> allocatedIds = party.getResourcesAllocated();
                    StringBuilder resourceNameBuilder = new StringBuilder();

                    // 2. Loop through the IDs
                    for (String id : allocatedIds) {
                        ResourceItem resource = resourceStore.getResourceByResourceId(id);
                        if (resource!=null) {
                            // 3. Only add a comma if this isn't the first name
                            if (!resourceNameBuilder.toString().isEmpty()) {
                                resourceNameBuilder.append(", ");
                            }
                            resourceNameBuilder.append(resource.getDisplayName());
                        }
                    }

                    String displayResourceNames = resourceNameBuilder.toString();
                    // Every [customer] and [resource] placeholder in the message is replaced, and
                    // an empty name list leaves nothing after "to".
                    String message = moveCustomer.replace("[customer]", party.getName())
                            .replace("[resource]", displayResourceNames);

                    new AlertDialog.Builder(context)
                            .setTitle(message)
                            .setPositiveButton(NoshUtils.getTranslation("toggle_no", ManageResourceNew.this), null)
                            .setNegativeButton(NoshUtils.getTranslation("toggle_yes", ManageResourceNew.this), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                    refreshAdapters();

                                    // Retrieve the party object
                                    WaitlistEntry party = (WaitlistEntry) anchor.getTag();
                                    party.setModifiedDate(new Date());


                                    // Store the updated party
                                    eventStore.seatAndNotify(party);

                                    // Refresh the current view to reflect changes
                                    new Handler().post(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (gridViewEnabled)
                                                refreshTables(true);
                                            else if (spatialViewEnabled)
                                                drawResources();
                                            else
                                                refreshResourceList();
                                        }
                                    });

                                }
                            })
                            .show();
                }
            });

        }


        // Find the views of the popup layout
        TextView customerSize = (TextView) popup.contentView.findViewById(ResourceIds.text_party_size);
        TextView partyName = (TextView) popup.contentView.findViewById(ResourceIds.text_customer_name);
        TextView phoneNumber = (TextView) popup.contentView.findViewById(ResourceIds.text_phone_number);
        TextView elapsedWait = (TextView) popup.contentView.findViewById(ResourceIds.text_elapsed_time);
        TextView partyDemo = (TextView) popup.contentView.findViewById(ResourceIds.text_party_demo);
        View separator = (TextView) popup.contentView.findViewById(ResourceIds.separator);
        View statusIndicator = (TextView) popup.contentView.findViewById(ResourceIds.status_indicator);
        TextView tableNumber = (TextView) popup.contentView.findViewById(ResourceIds.text_table_number);
        TextView elapsedWaitLabel = (TextView) popup.contentView.findViewById(ResourceIds.wl_mins);

        TextView textNotes = (TextView) popup.contentView.findViewById(ResourceIds.text_note_details);
        TextView textNotesLabel = (TextView) popup.contentView.findViewById(ResourceIds.text_note_label);
        TextView textNotesDetail = (TextView) popup.contentView.findViewById(ResourceIds.text_note_detail);

        PartyDatabase partyDatabase = new PartyDatabase(context);
        // The popup details come from a separate database lookup (party2), not from the selected
        // resource's party object.
        WaitlistEntry party2 = partyDatabase.getPartyByPk(party.getCapacity());

        String smsNotification = party2.getSmsNotification();
        int colorStatus = party2.getColorStatus();


        // Set the status colour of the view

        if (colorStatus == 3) {
            statusIndicator.setBackgroundColor(Color.rgb(200, 241, 191));
        } else if (colorStatus == 2) {
            statusIndicator.setBackgroundColor(Color.rgb(235, 227, 174));
        } else if (colorStatus == 5) {
            statusIndicator.setBackgroundColor(Color.rgb(170, 198, 231));
        } else if (colorStatus == 4) {
            statusIndicator.setBackgroundColor(Color.rgb(254, 224, 190));
        } else if (colorStatus == 1) {
            statusIndicator.setBackgroundColor(Color.rgb(254, 189, 188));
        } else if (colorStatus == 0) {
            statusIndicator.setBackgroundColor(Color.rgb(214, 175, 228));
        }


        boolean isPremium = prefs.getBoolean("isPremium", false);
        boolean isProFeature = prefs.getBoolean("is_pro", false);
        boolean resourceManagementEnabled = prefs.getBoolean("enable_resource_management_feature", true);

        // Pro accounts with resource management show the names of all allocated resources joined
        // by ", ". Null ids and ids with no name are skipped, so nothing found gives an empty
        // field.
        if (isProFeature && resourceManagementEnabled) {
            ResourceRepository resourceRepository = new ResourceRepository(context);
            StringBuilder resourceNamesBuilder = new StringBuilder();

            ArrayList<String> allocatedResources = party2.getResourcesAllocated();
            for (String resourceNameOrId : allocatedResources) {
                if (resourceNameOrId == null) continue;

                String resourceName = resourceRepository.getResourceNameByResourceId(resourceNameOrId);

                if (resourceName.isEmpty()) continue;

                if (resourceNamesBuilder.toString().isEmpty()) {
                    resourceNamesBuilder.append(resourceName);
                } else {
                    resourceNamesBuilder.append(", ");
                    resourceNamesBuilder.append(resourceName);
                }
            }

            String resourceNames = resourceNamesBuilder.toString();

            if (!resourceNames.isEmpty()) {
                tableNumber.setText(resourceNames);
            } else {
                tableNumber.setText("");
            }
        } else {
            // Otherwise the single table field is shown, and an empty table is replaced by the
            // no-table string.
            tableNumber.setVisibility(TextView.VISIBLE);

            String tableNum = party2.getTable();
            if (tableNum.equalsIgnoreCase("")) {
                tableNumber.setText(context.getResources().getString(StringIds.text_no_table));
            } else {
                tableNumber.setText(tableNum);
            }
        }


        String textDescription = "";

        if (party2.getStatus().equals("seated")) {

            if (party2.getSeatedDate() != null) {
                textDescription = NoshUtils.getTranslation("waitlist_history_seated_at", context).replace("[time]", NoshUtils.formatTime12(party2.getSeatedDate()));
            }

        } else if (party2.getStatus().equals("waiting")) {

            ArrayList<Notification2> notifications = (ArrayList<Notification2>) party2.getNotificationHistory();

            // A single notification is shown as a text at its time. With more, the last entry is
            // described: a reminder call as "call at", anything else as a text with " (2)"
            // appended.
            if (notifications != null) {
                if (notifications.size() == 1) {
                    Date date = notifications.get(0).getAddedDate();
                    if (date != null)
                        textDescription = NoshUtils.getTranslation("text_at", context).replace("[time]", NoshUtils.formatTime12(date));
                }
                // More than one notification: describe the most recent one
                else {
                    String type = notifications.get(notifications.size() - 1).getType();
                    Date date = notifications.get(notifications.size() - 1).getAddedDate();
                    if (date != null) {
                        if (type.equalsIgnoreCase("table_reminder_call")) {
                            textDescription = NoshUtils.getTranslation("call_at", context).replace("[time]", NoshUtils.formatTime12(date));
                        } else {
                            textDescription = NoshUtils.getTranslation("text_at", context).replace("[time]", NoshUtils.formatTime12(date)) + " (2)";
                        }
                    }
                }
            }


            // A received SMS reply overrides the notification text. This happens only for premium
            // accounts with an unread reply, a reply date and message present, and
            // "wait_text_response" not set to "hide".
            if (isPremium && smsNotification != null && smsNotification.length() > 0 && !party2.getNotificationRead() && !prefs.getString("wait_text_response", "labels").equalsIgnoreCase("hide") && party2.getSmsNotificationDate() != null && party2.getRecentReceivedMessage() != null) {


                // Replies "2" and "3" map to the coming-soon and not-joining labels. "label_text"
                // appends the raw reply, and "fulltext" shows only the time and the quoted reply.
                if (party2.getRecentReceivedMessage().equals("2") && party2.getSmsNotificationDate() != null ) {
                    textDescription = NoshUtils.formatTime12(party2.getSmsNotificationDate()) + " " + NoshUtils.getTranslation("coming_soon", context);
                    if (prefs.getString("wait_text_response", "labels").equalsIgnoreCase("label_text")) {
                        textDescription = textDescription + " :\"2\"";
                    } else if (prefs.getString("wait_text_response", "labels").equalsIgnoreCase("fulltext")) {
                        textDescription = NoshUtils.formatTime12(party2.getSmsNotificationDate()) + " \"2\"";
                    }
                } else if (party2.getRecentReceivedMessage().equals("3") && party2.getSmsNotificationDate() != null ) {
                    textDescription = NoshUtils.formatTime12(party2.getSmsNotificationDate()) + " " + NoshUtils.getTranslation("not_joining", context);
                    if (prefs.getString("wait_text_response", "labels").equalsIgnoreCase("label_text")) {
                        textDescription = textDescription + " :\"3\"";
                    } else if (prefs.getString("wait_text_response", "labels").equalsIgnoreCase("fulltext")) {
                        textDescription = NoshUtils.formatTime12(party2.getSmsNotificationDate()) + " \"3\"";
                    }
                } else if (!party2.getRecentReceivedMessage().equals("2") && !party2.getRecentReceivedMessage().equals("3") && party2.getSmsNotificationDate() != null && !party2.getSmsNotification().equalsIgnoreCase("customer_cancelled")) {

                    String textResponseTrans = NoshUtils.getTranslation("label_text_reply", context);

                    String reply = "";
                    if (party2.getSmsNotification().equals("unknown_response")) {
                        reply = textResponseTrans;
                    } else if (party2.getSmsNotification().equals("decided_not_to_join")) {
                        reply = NoshUtils.getTranslation("not_joining", context);
                    } else if (party2.getSmsNotification().equals("need_a_few_minutes")) {
                        reply = NoshUtils.getTranslation("coming_soon", context);
                    }


                    if (textResponseTrans != null && !textResponseTrans.isEmpty()) {
                        textDescription = NoshUtils.formatTime12(party2.getSmsNotificationDate()) + " " + reply;
                    } else {
                        textDescription = "text reply " + NoshUtils.formatTime12(party2.getSmsNotificationDate()) + " " + reply;
                    }


                    // In label_text and fulltext modes, a non-empty received message replaces the
                    // text built above.
                    if (prefs.getString("wait_text_response", "labels").equalsIgnoreCase("label_text") && party2.getRecentReceivedMessage() != null && !party2.getRecentReceivedMessage().isEmpty()) {
                        textDescription = NoshUtils.formatTime12(party2.getSmsNotificationDate()) + " ";

                        String msg = "";
                        if (party2.getSmsNotification().equals("decided_not_to_join")) {
                            msg = " " + NoshUtils.getTranslation("not_joining", context);
                        } else if (party2.getSmsNotification().equals("need_a_few_minutes")) {
                            msg = " " + NoshUtils.getTranslation("coming_soon", context);
                        }
                        if (party2.getSmsNotification().equals("unknown_response"))
                            msg = textResponseTrans;

                        textDescription = textDescription + msg + ":\"" + party2.getRecentReceivedMessage() + "\"";
                    }
                    if (prefs.getString("wait_text_response", "labels").equalsIgnoreCase("fulltext") && party2.getRecentReceivedMessage() != null && !party2.getRecentReceivedMessage().isEmpty()) {
                        textDescription = NoshUtils.formatTime12(party2.getSmsNotificationDate()) + " \"" + party2.getRecentReceivedMessage() + "\"";
                    }
                }
            }

            // Waiting parties get a border around the notification line
            LinearLayout notificationLine = (LinearLayout) popup.contentView.findViewById(ResourceIds.notification_line);
            if (notificationLine != null)
                notificationLine.setBackgroundResource(DrawableIds.border_notification);

        }


        // All three note fields are cleared first so that no text remains from the layout defaults
        // when a branch sets nothing.
        textNotesLabel.setText("");
        textNotesDetail.setText("");
        textNotes.setText("");

        // The description is split at its first space: the first word goes to the label and the
        // remainder to the detail. For example "A B C" gives label "A" and detail "B C". replace()
        // removes every occurrence of "firstWord ", not only the leading one.
        if (textDescription.length() > 0) {

            // Split the string into an array
            String[] parts = textDescription.split(" ");

            // The first part of the string
            String firstWord = parts[0];

            // The rest of the string
            String restOfString = textDescription.replace(firstWord + " ", "");


            // Notes are shown beside the description only when non-empty. Otherwise the notes view
            // is hidden.
            if (party2.getNotes().length() > 0) {
                textNotes.setVisibility(TextView.VISIBLE);
                textNotes.setText(party2.getNotes());

                // Get the current orientation
                int orientation = context.getResources().getConfiguration().orientation;

                // In portrait the note detail is capped at 100dp converted to pixels. At density
                // 2.0 that is 200px; the +0.5f rounds to the nearest pixel. Landscape and
                // note-less popups remove the cap.
                if (orientation == Configuration.ORIENTATION_PORTRAIT) {

                    // Convert DP to pixels
                    float dp = 100f;
                    Resources r = context.getResources();
                    float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, r.getDisplayMetrics());

                    // Limit the detail text to the converted pixel width
                    textNotesDetail.setMaxWidth((int) (px + 0.5f));
                } else {
                    // Code for landscape mode
                    textNotesDetail.setMaxWidth(Integer.MAX_VALUE);
                }

            } else {
                textNotes.setVisibility(TextView.GONE);

                textNotesDetail.setMaxWidth(Integer.MAX_VALUE);
            }

            textNotesLabel.setText(firstWord);
            textNotesDetail.setText(restOfString);
        } else {
            // With no description, the notes text is filled without changing its visibility.
            if (party2.getNotes() != null)
                textNotes.setText(party2.getNotes());
        }


        if (customerSize != null)
            customerSize.setText(String.valueOf(party2.getSize()));
        if (partyName != null)
            partyName.setText(party2.getName());
        // The phone field is cleared and made visible up front. It stays empty when there is no
        // customer, no number, or only whitespace.
        if (phoneNumber != null) {
            phoneNumber.setText("");
            phoneNumber.setVisibility(TextView.VISIBLE);

            phoneNumber.setText("");
            if (party2.getCustomer() != null) {
                if (party2.getCustomer().getPhoneNumber() != null) {
                    String phoneDigits = party2.getCustomer().getPhoneNumber().trim();
                    if (!phoneDigits.isEmpty()) {
                        phoneNumber.setText(party2.getCustomer().getPhoneNumber());

                        // Get the area codes from preferences
                        String areaCodesString = prefs.getString("all_area_codes", "1");
                        String[] areaCodes = areaCodesString.split(",");

                        // Main area code stored in preferences
                        String mainAreaCode = "+" + prefs.getString("main_area_code", "1");

                        int areaCodeSectionCount = areaCodes.length;


                        String areaCode = !party2.getCustomer().getAreaCode().isEmpty() ? party2.getCustomer().getAreaCode() : "";


                        // Construct the full phone number with an additional space
                        String fullPhoneNumber;

                        // Several configured area codes mean the customer's own area code is
                        // prefixed as "+code", followed by the number's digits and a trailing
                        // space. With only one code (the default "all_area_codes" of "1" splits
                        // into one entry), only the digits are kept and the main code is added at
                        // parse time.
                        if (areaCodeSectionCount > 1) {
                            fullPhoneNumber = "+" + areaCode + phoneNumber.getText().toString().replaceAll("[^\\d]", "") + " ";
                        } else {
                            fullPhoneNumber = phoneNumber.getText().toString().replaceAll("[^\\d]", "");
                        }

                        // Format only when the number is longer than the main area code
                        if (fullPhoneNumber.length() > (mainAreaCode).length() + 1) {
                            PhoneNumberUtil phoneUtil = PhoneNumberUtil.createInstance(context);
                            String formattedPhoneNumber = "";

                            // If parsing or formatting throws, formattedPhoneNumber stays "" and
                            // the phone field is set to empty text.
                            try {
                                if (areaCodeSectionCount <= 1) {
                                    // The national format still carries the main code, so both the
                                    // "code " and bare "code" forms are stripped.
                                    formattedPhoneNumber = phoneUtil.format(phoneUtil.parse(mainAreaCode + fullPhoneNumber, ""), PhoneNumberUtil.PhoneNumberFormat.NATIONAL);
                                    // Remove the area code and the space before it
                                    formattedPhoneNumber = formattedPhoneNumber.replace(mainAreaCode + " ", "");
                                    formattedPhoneNumber = formattedPhoneNumber.replace(mainAreaCode, "");
                                } else {
                                    // International format begins with "+areaCode ". Both the
                                    // spaced and unspaced prefixes are removed, leaving the local
                                    // part.
                                    formattedPhoneNumber = phoneUtil.format(phoneUtil.parse(fullPhoneNumber, ""), PhoneNumberUtil.PhoneNumberFormat.INTERNATIONAL);
                                    // Remove the area code and the space before it
                                    formattedPhoneNumber = formattedPhoneNumber.replace("+" + areaCode + " ", "");
                                    formattedPhoneNumber = formattedPhoneNumber.replace("+" + areaCode, "");
                                }

                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            phoneNumber.setText(formattedPhoneNumber);
                        }

                        phoneNumber.setVisibility(TextView.VISIBLE);
                    }
                } else {
                    phoneNumber.setText("");
                }
            } else {
                phoneNumber.setText("");
            }
        }
        if (partyDemo != null) {
            partyDemo.setText("");
            int kids = party2.getChildren();
            if (kids > 0) {
                // One child uses the singular label and more use the plural. Zero or negative
                // shows nothing.
                String s = kids > 1 ? kids + " " + NoshUtils.getTranslation("demographic_kids", context) : kids + " " + NoshUtils.getTranslation("demographic_kid", context);
                partyDemo.setText(s);
            }
        }

        if (party2.getEstimatedWait() > 0) {
            Date currentDate = new Date();
            // Minutes since the party was added, truncated toward zero. For example, added 25
            // minutes ago with an estimate of 20 gives "25/20" with the 25 in red; when it is 20
            // or less, the plain "diff/estimate" form is used.
            int diff = (int) (currentDate.getTime() - party2.getAddedDate().getTime()) / 60000;

            String difference = "";
            if (diff > party2.getEstimatedWait())
                difference = "<font color='#FF0000'>" + diff + "</font>" + "/" + party2.getEstimatedWait();
            else
                difference = diff + "/" + party2.getEstimatedWait();


            elapsedWait.setText(NoshUtils.fromHtml(difference));
            elapsedWait.setVisibility(TextView.VISIBLE);

            // The separator is hidden only when a positive estimate is shown.
            separator.setVisibility(TextView.GONE);

            elapsedWaitLabel.setText(NoshUtils.getTranslation("minutes_shortened", context));
        } else if (party2.getEstimatedWait() == 0) {
            Date currentDate = new Date();
            int diff = (int) (currentDate.getTime() - party2.getAddedDate().getTime()) / 60000;
            String difference = "<font color='#FF0000'>" + diff + "</font>" + "/0";
            elapsedWait.setText(NoshUtils.fromHtml(difference));
            elapsedWait.setVisibility(TextView.VISIBLE);

            elapsedWaitLabel.setText(NoshUtils.getTranslation("minutes_shortened", context));
        }
        popup.showAt(anchor);
    }

}
