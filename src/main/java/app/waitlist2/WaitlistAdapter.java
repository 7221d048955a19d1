/*
 * Turns a list of waitlist entries into Android list rows, for a reservation screen with a
 * 'show/hide removed' toggle row and for a plain list mode used when mode is -200. The constructor
 * counts inactive entries once. getCount and getItemViewType use those counts to place the toggle
 * row at position activeCount, and getView maps each other position back to an index in items.
 * getView binds each row from a ViewHolder kept in the view's tag together with the bound entry. A
 * waiting party's reply is marked once: a pulse, a sound or both, then state 2 is written to
 * PartyDatabase and to the entry so the next bind does not repeat it.
 */
package app.waitlist2;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velmerex.list.NoshList.ManageResourceNew;
import com.velmerex.list.NoshList.ReservationPartiesList;
import com.velmerex.list.NoshList.util.NoshUtils;

import app.resources.DrawableIds;
import app.resources.LayoutIds;
import app.resources.ResourceIds;
import app.resources.StringIds;

import app.waitlist.Notification2;
import app.waitlist.NoshListDatabaseHelper;
import app.waitlist.PartyDatabase;
import app.waitlist.ResourceItem;
import app.waitlist.WaitlistEntry;

import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;
import java.util.regex.Pattern;

/**
 * Serves three row types: 0 is a normal party row, 1 is a party row in the list layout (mode -200)
 * and 2 is the toggle row.
 */
public class WaitlistAdapter extends BaseAdapter {

    private Context context;
    /**
     * Raw list whose elements are always cast to WaitlistEntry; the adapter reads it and never
     * adds or removes entries.
     */
    private List    items;
    /**
     * Only the value -200 is tested: it selects the list layout, drops the toggle row and shows
     * every entry.
     */
    private int     mode;
    /**
     * Both counts are set only in the constructor, so getCount and the toggle position reflect the
     * list as it was when the adapter was built.
     */
    private int     inactiveCount;
	private int     activeCount;
    /**
     * Flipped by the toggle row's click listener; while false, rows after the active ones are left
     * out of the count.
     */
    private boolean showRemoved;
    private SharedPreferences prefs;
    /**
     * One animation instance shared by every row whose actionText pulses.
     */
    private Animation pulseAnimation;

    // constructor
    public WaitlistAdapter(Context context,List items, int mode){
        // Stores the list and counts its inactive entries so the toggle row can sit right after
        // the active ones.
        this.items = items;
        this.context = context;
        this.mode = mode;

        inactiveCount = 0;
        for (Object obj : items) {
            WaitlistEntry entry = (WaitlistEntry) obj;
            // 'declined' and 'removed' must match exactly, while 'seated' matches in any case.
            if (entry.getStatus().equals("declined") || entry.getStatus().equals("removed") || entry.getStatus().equalsIgnoreCase("seated")) {
                inactiveCount++;
            }
        }
        // Example: 5 entries of which 2 are removed or seated give inactiveCount 2 and activeCount
        // 3.
        activeCount = items.size() - inactiveCount;
        showRemoved = false;
        prefs = NoshListDatabaseHelper.getPreferences(context);

        // Built once here rather than per row, so every pulsing badge shares the same animation.
        pulseAnimation = NoshUtils.createBlinkAnimation();
    }

    // returns count of list
    @Override
    public int getCount() {
        // With no inactive entries, or in list mode, there is no toggle row. Otherwise one extra
        // row is counted for it. Example with 5 entries and 2 inactive: 4 rows while hidden (3
        // parties plus the toggle), 6 rows once shown.
        if (inactiveCount==0 || mode == -200) {
            return items.size();
        } else {
            if (showRemoved) {
                return items.size()+1;
            } else {
                return activeCount + 1;
            }
        }
    }

    // items are not exposed through the adapter
    @Override
    public Object getItem(int index) {
        return null;
    }

    // return row Id
    @Override
    public long getItemId(int rowId) {
        // Every row reports id 0, so callers cannot tell rows apart by id.
        return 0;
    }

    // set view types for list items
    @Override
    public int getItemViewType(int position) {
        // The toggle always sits at position activeCount; list mode never has one, since getCount
        // leaves no extra row there.
        if (mode!=-200 && position == activeCount) {
            return 2;
        } else {
            if (mode == -200) {
                return 1;
            } else {
                return 0;
            }
        }
    }

    // view types count
    @Override
    public int getViewTypeCount() {
        // Three types let the ListView recycle a view only into a row of the same type, so a
        // toggle layout is never handed to a party row or the reverse.
        return 3;
    }

    // return the row view
    @Override
    public View getView(final int index, View view, ViewGroup viewgroup) {

        // This local copy shadows the field. Both come from the same helper, and reads further
        // down use both prefs and this.prefs.
        SharedPreferences prefs = NoshListDatabaseHelper.getPreferences(context);

        boolean isPremium = prefs.getBoolean("isPremium", false);
        boolean isPro = prefs.getBoolean("is_pro",false);
        boolean enableResourceFeature = prefs.getBoolean("enable_resource_management_feature", true);

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        WaitlistEntry party = null;

		// Positions past the toggle row are shifted back by one. Example with activeCount 3:
		// position 3 is the toggle and position 4 reads items[3]. At the toggle position itself,
		// items[activeCount] is fetched but only the toggle is drawn.
		if (index>activeCount) {
			if (mode != -200) {
                party = (WaitlistEntry) items.get(index - 1);
            } else {
                party = (WaitlistEntry) items.get(index);
            }
		} else {
			party = (WaitlistEntry) items.get(index);
		}
		
        ViewHolder viewHolder;
        // inflate a new row when there is no view to recycle
        if (view == null) {
            // The holder caches the found child views, so findViewById runs only when a view is
            // first inflated.
            viewHolder = new ViewHolder();
            if (getItemViewType(index) == 2) {
                view = inflater.inflate(LayoutIds.reservation_parties_removed_and_seated_button, viewgroup, false);
                viewHolder.removedToggleText = (TextView)view.findViewById(ResourceIds.removedToggleText);
                viewHolder.removedToggleIcon = (ImageView)view.findViewById(ResourceIds.removedToggleIcon);
                viewHolder.removedToggleRow = (RelativeLayout)view.findViewById(ResourceIds.removedToggleRow);
            } else {
                if (getItemViewType(index) == 1) {
                    view = inflater.inflate(LayoutIds.reservation_parties_name_row_list, viewgroup, false);

                } else {
                    view = inflater.inflate(LayoutIds.reservation_parties_name_row, viewgroup, false);
                }
            }

            // Toggle rows never fill these fields, and party rows never fill the toggle fields.
            if (getItemViewType(index) == 1 || getItemViewType(index) == 0) {
                viewHolder.rowLayout = (LinearLayout) view.findViewById(ResourceIds.rowLayout);
                viewHolder.partySizeText = (TextView) view.findViewById(ResourceIds.partySizeText);
                viewHolder.nameText = (TextView) view.findViewById(ResourceIds.nameText);
                viewHolder.requestText = (TextView) view.findViewById(ResourceIds.requestText);
                viewHolder.elapsedText = (TextView) view.findViewById(ResourceIds.elapsedText);
                viewHolder.timeText = (TextView) view.findViewById(ResourceIds.timeText);
                viewHolder.statusBar = (TextView) view.findViewById(ResourceIds.statusBar);
                viewHolder.notesText = (TextView) view.findViewById(ResourceIds.notesText);
                viewHolder.minutesLabel = (TextView) view.findViewById(ResourceIds.minutesLabel);
                viewHolder.alertLayout = (RelativeLayout) view.findViewById(ResourceIds.alertLayout);
                viewHolder.alertText = (TextView) view.findViewById(ResourceIds.alertText);
                viewHolder.waitingBadge = (RelativeLayout) view.findViewById(ResourceIds.waitingBadge);
                viewHolder.tagText = (TextView) view.findViewById(ResourceIds.tagText);
                viewHolder.actionText = (TextView) view.findViewById(ResourceIds.actionText);
                viewHolder.actionDetailText = (TextView) view.findViewById(ResourceIds.actionDetailText);
            }

            // The tag is a table holding the holder plus the entry bound to it, rather than the
            // holder alone.
            Hashtable<String, Object> viewParams = new Hashtable<String, Object>();
            viewParams.put("holder", viewHolder);
            viewParams.put("party", party);

            // set ViewHolder as the tag of the normal view
            view.setTag(viewParams);

        } else {
            // reuse the recycled view's holder
            Hashtable<String, Object> retrievedParams = (Hashtable<String, Object>) view.getTag();
            // A recycled view keeps its holder, but its tag is replaced with a new table so
            // 'party' names the entry now shown.
            viewHolder = (ViewHolder) retrievedParams.get("holder");

            Hashtable<String, Object> viewParams = new Hashtable<String, Object>();
            viewParams.put("holder", viewHolder);
            viewParams.put("party", party);

            // set ViewHolder as the tag of the normal view
            view.setTag(viewParams);
        }

        // if it is removed and seated button then set click event
        if (getItemViewType(index) == 2) {

            final TextView removedToggleText = viewHolder.removedToggleText;
            ImageView removedToggleIcon = viewHolder.removedToggleIcon;
            View removedToggleRow = viewHolder.removedToggleRow;

            // Label and icon show the action the next tap will take: hide while removed rows are
            // visible, show while they are hidden.
            if (showRemoved) {
                removedToggleText.setText(NoshUtils.getTranslation("reservation_hide_removed", context));
                removedToggleIcon.setImageResource(DrawableIds.ic_hide_removed);
            } else {
                removedToggleText.setText(NoshUtils.getTranslation("reservation_show_removed", context));
                removedToggleIcon.setImageResource(DrawableIds.ic_show_removed);
            }

            removedToggleRow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Flipping the flag changes getCount. The refresh goes through the hosting
                    // screen, so the context must be a ReservationPartiesList for this click to
                    // work.
                    showRemoved = !showRemoved;
                    ((ReservationPartiesList) context).refreshList();
                }
            });

        } else {

            // if it is not "Removed and Seated" button then show data
            if (getItemViewType(index) == 1 || getItemViewType(index) == 0) {
                // get all variables from view holder to work with
                // so no need to find View by findViewById again and again

                View rowLayout = viewHolder.rowLayout;
                TextView partySizeText = viewHolder.partySizeText;
                TextView nameText = viewHolder.nameText;
                TextView requestText = viewHolder.requestText;
                TextView elapsedText = viewHolder.elapsedText;
                TextView timeText = viewHolder.timeText;
                View statusBar = viewHolder.statusBar;
                TextView minutesLabel = viewHolder.minutesLabel;

                TextView notesText = viewHolder.notesText;

                View alertLayout = viewHolder.alertLayout;
                TextView alertText = viewHolder.alertText;
                View waitingBadge = viewHolder.waitingBadge;

                TextView actionText = viewHolder.actionText;
                TextView actionDetailText = viewHolder.actionDetailText;

                TextView tagText = viewHolder.tagText;

                // Recycled rows still hold old text, so these three fields are cleared before any
                // branch may set them.
                actionDetailText.setText("");
                tagText.setText("");
                actionText.setText("");

                String messageType = party.getSmsNotification();

                // status color bar
                int statusColorIndex = party.getColorStatus();
                // Each known colour index paints the bar its own fixed tint. Any other index sets
                // nothing, and the bar keeps what it already had.
                if (statusColorIndex == 3) { //green
                    statusBar.setBackgroundColor(Color.rgb(200, 241, 191));
                } else if (statusColorIndex == 2) { //yellow
                    statusBar.setBackgroundColor(Color.rgb(235, 227, 174));
                } else if (statusColorIndex == 5) { //blue
                    statusBar.setBackgroundColor(Color.rgb(170, 198, 231));
                } else if (statusColorIndex == 4) { //orange
                    statusBar.setBackgroundColor(Color.rgb(254, 224, 190));
                } else if (statusColorIndex == 1) { //red
                    statusBar.setBackgroundColor(Color.rgb(254, 189, 188));
                } else if (statusColorIndex == 0) { // purple
                    statusBar.setBackgroundColor(Color.rgb(214, 175, 228));
                }

                // Pro accounts with resource management show the assigned resources. Example:
                // names T1 and T4 give "T1, T4"; an empty list gives an empty string. Other
                // accounts show the table, or the no_table string when it is blank.
                if (isPro && enableResourceFeature) {
                    // show assigned resources
                    ArrayList<ResourceItem> resources = party.getAssignedResources();
                    StringBuilder sbAssignedList = new StringBuilder();
                    int j=0;
                    for (ResourceItem resourceItem : resources) {
                        if (j>0) {
                            sbAssignedList.append(", ");
                        }
                        sbAssignedList.append(resourceItem.getDisplayName());
                        j++;
                    }
                    notesText.setText(sbAssignedList.toString());
                    notesText.setVisibility(View.VISIBLE);
                } else {
                    notesText.setVisibility(View.VISIBLE);
                    String showingText = party.getTable();
                    if (showingText.equalsIgnoreCase("")) {
                        notesText.setText(context.getResources().getString(StringIds.no_table));
                    } else {
                        notesText.setText(showingText);
                    }
                }

                // Stays empty unless one of the branches below finds a time to show. Its length
                // later decides whether the alert text is used at all.
                String waitingTimePosted = "";
                // proceed only for non seated / non removed parties
                if (!party.getStatus().equals("removed") && !party.getStatus().equals("seated")) {
                    // Only waiting parties get a notification line and the waiting background;
                    // other active statuses such as pending fall through with an empty line.
                    if (party.getStatus().equals("waiting")) {
                        // show when the party was last texted or called
                        ArrayList<Notification2> temp_chat = party.getNotificationHistory();
                        String type;
                        Date chatPostedTime;
                        if (temp_chat != null) {
                            // A single history entry is always shown as a text. Otherwise the last
                            // entry decides: a table_reminder_call shows as a call, and anything
                            // else as a text marked " (2)".
                            if (temp_chat.size() == 1) {
                                chatPostedTime = temp_chat.get(0).getAddedDate();
                                if (chatPostedTime != null) {
                                    waitingTimePosted = NoshUtils.getTranslation("text_at", context).replace("[time]", NoshUtils.formatTime12(chatPostedTime));
                                }
                            } else {
                                type = temp_chat.get(temp_chat.size() - 1).getType();
                                chatPostedTime = temp_chat.get(temp_chat.size() - 1).getAddedDate();
                                if (chatPostedTime != null) {
                                    if (type.equalsIgnoreCase("table_reminder_call")) {
                                        // table_reminder_call
                                        waitingTimePosted = NoshUtils.getTranslation("call_at", context).replace("[time]", NoshUtils.formatTime12(chatPostedTime));
                                    } else {
                                        waitingTimePosted = NoshUtils.getTranslation("text_at", context).replace("[time]", NoshUtils.formatTime12(chatPostedTime)) + " (2)";
                                    }
                                }
                            }
                        }

                        // A received reply replaces the history line only for premium accounts,
                        // when the party has an unread reply and the wait_text_response preference
                        // is not "hide". That preference defaults to "labels".
                        if (isPremium && messageType != null && messageType.length() > 0 && !party.getNotificationRead() && !this.prefs.getString("wait_text_response", "labels").equalsIgnoreCase("hide")) {
                            if (party.getSmsNotificationDate() != null && party.getRecentReceivedMessage() != null) {
                                // Replies "2" and "3" map to the coming_soon and not_joining
                                // labels. "label_text" appends the raw reply to the label, and
                                // "fulltext" shows only the time and the reply.
                                if (party.getRecentReceivedMessage().equals("2") && party.getSmsNotificationDate() != null) {
                                    waitingTimePosted = NoshUtils.formatTime12(party.getSmsNotificationDate()) + " " + NoshUtils.getTranslation("coming_soon", context);
                                    if (this.prefs.getString("wait_text_response", "labels").equalsIgnoreCase("label_text")) {
                                        waitingTimePosted = waitingTimePosted + " :\"2\"";
                                    } else if (this.prefs.getString("wait_text_response", "labels").equalsIgnoreCase("fulltext")) {
                                        waitingTimePosted = NoshUtils.formatTime12(party.getSmsNotificationDate()) + " \"2\"";
                                    }
                                } else if (party.getRecentReceivedMessage().equals("3") && party.getSmsNotificationDate() != null) {
                                    waitingTimePosted = NoshUtils.formatTime12(party.getSmsNotificationDate()) + " " + NoshUtils.getTranslation("not_joining", context);
                                    if (this.prefs.getString("wait_text_response", "labels").equalsIgnoreCase("label_text")) {
                                        waitingTimePosted = waitingTimePosted + " :\"3\"";
                                    } else if (this.prefs.getString("wait_text_response", "labels").equalsIgnoreCase("fulltext")) {
                                        waitingTimePosted = NoshUtils.formatTime12(party.getSmsNotificationDate()) + " \"3\"";
                                    }
                                } else if (!party.getRecentReceivedMessage().equals("2") && !party.getRecentReceivedMessage().equals("3") && party.getSmsNotificationDate() != null) {
                                    // Customer cancellations are skipped here. For other replies,
                                    // smsNotification picks the label: unknown_response uses the
                                    // label_text_reply string, and the two decision types use
                                    // their translated labels.
                                    if (!party.getSmsNotification().equalsIgnoreCase("customer_cancelled")) {
                                        String shorthandText = NoshUtils.getTranslation("label_text_reply", context);

                                        String coming_soon = "";
                                        if (party.getSmsNotification().equals("unknown_response")) {
                                            coming_soon = shorthandText;
                                        } else if (party.getSmsNotification().equals("decided_not_to_join")) {
                                            coming_soon = NoshUtils.getTranslation("not_joining", context);
                                        } else if (party.getSmsNotification().equals("need_a_few_minutes")) {
                                            coming_soon = NoshUtils.getTranslation("coming_soon", context);
                                        }

                                        // When label_text_reply translates to nothing, a literal
                                        // "text reply" prefix is used instead.
                                        if (shorthandText != null && !shorthandText.isEmpty()) {
                                            waitingTimePosted = NoshUtils.formatTime12(party.getSmsNotificationDate()) + " " + coming_soon;
                                        } else {
                                            waitingTimePosted = "text reply" + " " + NoshUtils.formatTime12(party.getSmsNotificationDate()) + " " + coming_soon;
                                        }

                                        // In label_text mode the reply is quoted after its label.
                                        // Example: a need_a_few_minutes reply "ok" gives the time,
                                        // then " coming soon" and :"ok".
                                        if (this.prefs.getString("wait_text_response", "labels").equalsIgnoreCase("label_text")) {
                                            if (party.getRecentReceivedMessage() != null && !party.getRecentReceivedMessage().isEmpty()) {
                                                String fillerText = "";
                                                if (party.getSmsNotification().equals("decided_not_to_join")) {
                                                    fillerText = " " + NoshUtils.getTranslation("not_joining", context);
                                                } else if (party.getSmsNotification().equals("need_a_few_minutes")) {
                                                    fillerText = " " + NoshUtils.getTranslation("coming_soon", context);
                                                }

                                                if (party.getSmsNotification().equals("unknown_response")) {
                                                    fillerText = shorthandText;
                                                }

                                                waitingTimePosted = NoshUtils.formatTime12(party.getSmsNotificationDate()) + " " + fillerText + ":\"" + party.getRecentReceivedMessage() + "\"";
                                            }
                                        }

                                        // Fulltext mode overrides any label and shows only the
                                        // time and the quoted reply.
                                        if (this.prefs.getString("wait_text_response", "labels").equalsIgnoreCase("fulltext")) {
                                            if (party.getRecentReceivedMessage() != null && !party.getRecentReceivedMessage().isEmpty()) {
                                                waitingTimePosted = NoshUtils.formatTime12(party.getSmsNotificationDate()) + " \"" + party.getRecentReceivedMessage() + "\"";
                                            }
                                        }
                                    }
                                }
                            }
                        }

                        rowLayout.setBackgroundResource(DrawableIds.row_background_waiting);

                    }
                } else {
                    // Removed and seated rows get the inactive background. Their line shows when
                    // they left, and a customer cancellation takes priority over the removal time.
                    rowLayout.setBackgroundResource(DrawableIds.row_background_inactive);
                    if (party.getStatus().equals("removed") && party.getRemovedDate() != null) {
                        if (party.getSmsNotification() != null && party.getSmsNotification().equalsIgnoreCase("customer_cancelled")) {
                            waitingTimePosted = "Customer cancelled";
                        } else {
                            waitingTimePosted = NoshUtils.getTranslation("waitlist_history_removed_at", context).replace("[time]", NoshUtils.formatTime12(party.getRemovedDate()));
                        }
                    } else if (party.getSeatedDate() != null) {

                        waitingTimePosted = NoshUtils.getTranslation("waitlist_history_seated_at", context).replace("[time]", NoshUtils.formatTime12(party.getSeatedDate()));
                    }
                }


                // Shown by default here; the reply-handling block further down may hide it again
                // in favour of the waiting badge.
                if (alertLayout != null) {
                    alertLayout.setVisibility(View.VISIBLE);
                }

                waitingBadge.setVisibility(View.GONE);

                requestText.setText("");
                alertText.setText("");

                // Built with an orange font tag around the time. Its length later decides notesRow
                // visibility, and a request source label may be prefixed to it.
                String infoMessage = "";


                // With notes present, the notes go to requestText and the time to alertText. In
                // portrait, alertText is capped at 135 dp, e.g. 270 px at density 2.0 after
                // rounding by +0.5.
                if (waitingTimePosted.length() > 0) {
                    if (party.getNotes().length() > 0) {
                        infoMessage = "<font color='#FFA500'> " + waitingTimePosted + " </font>" + "\t" + party.getNotes();
                        requestText.setText(party.getNotes());
                        alertText.setText(waitingTimePosted);

                        if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                            float px = 135 * (context.getResources().getDisplayMetrics().density);
                            alertText.setMaxWidth(((int) (px + 0.5f)));
                        } else {
                            alertText.setMaxWidth(Integer.MAX_VALUE);
                        }

                    } else {
                        infoMessage = "<font color='#FFA500'> " + waitingTimePosted + " </font>";
                        alertText.setText(waitingTimePosted);
                    }
                } else {
                    infoMessage = party.getNotes();
                    requestText.setText(party.getNotes());
                }

                // A waitlistState of 2 or 3 hides the party size. INVISIBLE keeps its space, so
                // the row layout does not shift.
                int stateValue = prefs.getInt("waitlistState", 0);

                if (stateValue == 3 || stateValue == 2) {
                    // hide party size
                    partySizeText.setVisibility(View.INVISIBLE);
                } else {
                    partySizeText.setVisibility(View.VISIBLE);
                }

                partySizeText.setText(Integer.toString(party.getSize()));
                nameText.setText(party.getName());

                // prefix the info message with the request source
                String requestSource = party.getRequestSource();
                // Kiosk requests get no prefix. A "google" source in any case is shown as "Google"
                // inside the translated request_source text.
                if (requestSource != null && !requestSource.isEmpty() && !requestSource.equalsIgnoreCase("kiosk")) {
                    if (requestSource.equalsIgnoreCase("google")) {
                        requestSource = "Google";
                    }
                    String sourceLabel = NoshUtils.getTranslation("request_source",context).replace("[request_source]",requestSource);
                    infoMessage = sourceLabel + infoMessage;
                }

                // Behaviours 1 and 3 split the line at its first space into an action and a
                // detail. Example: "a b c" gives action "a" and detail "b c". A line without
                // spaces leaves the detail equal to the whole line.
                if (this.prefs.getInt("text_response_behavior", 0) == 1 || this.prefs.getInt("text_response_behavior", 0) == 3) {
                    String[] first_word_split = waitingTimePosted.split(" ");
                    String first_word = first_word_split[0];
                    // Pattern.quote makes the first word match literally, so characters such as
                    // '.' or ':' in a formatted time are not read as regex syntax.
                    String last_word = waitingTimePosted.replaceFirst(Pattern.quote(first_word + " "), "");

                    // With notes, the tag shows them, and in portrait the detail is capped at 100
                    // dp so both fit. Without notes, the tag is gone and the detail is unbounded.
                    if (party.getNotes().length() > 0) {
                        tagText.setVisibility(View.VISIBLE);
                        tagText.setText(party.getNotes().toString());

                        if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                            float px = 100 * (context.getResources().getDisplayMetrics().density);
                            actionDetailText.setMaxWidth(((int) (px + 0.5f)));
                        } else {
                            actionDetailText.setMaxWidth(Integer.MAX_VALUE);
                        }
                    } else {
                        tagText.setVisibility(View.GONE);
                        actionDetailText.setMaxWidth(Integer.MAX_VALUE);
                    }

                    actionText.setText(first_word);
                    actionDetailText.setText(last_word);
                }

                // The resource count field serves as the reply-alert state for a waiting party
                // with a reply date: 0 means not yet alerted and 2 means already alerted.
                if (party.getStatus().equalsIgnoreCase("waiting") && party.getSmsNotificationDate() != null) {

                    // First bind after a reply. Behaviour 1 pulses the badge, 2 plays a sound and
                    // 3 does both. Any other value does nothing and leaves the state at 0.
                    if (party.getResourceCount() == 0) {

                        boolean shouldAnimate = false;

                        // show button and hide messaging view
                        if (this.prefs.getInt("text_response_behavior", 0) == 1 || this.prefs.getInt("text_response_behavior", 0) == 3) {
                            alertLayout.setVisibility(View.GONE);
                            waitingBadge.setVisibility(View.VISIBLE);
                            shouldAnimate = true;
                            // The pulse is removed after 18000 ms, i.e. 18 seconds. The Runnable
                            // keeps only the TextView, so it clears whatever row that view shows
                            // by then.
                            actionText.startAnimation(pulseAnimation);
                            final TextView animatedText = actionText;
                            Handler handler = new Handler();

                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    animatedText.clearAnimation();
                                }
                            }, 18000);
                        }


                        // play a notification sound
                        if (this.prefs.getInt("text_response_behavior", 0) == 2 || this.prefs.getInt("text_response_behavior", 0) == 3) {
                            // The sound plays on every bind while the state is still 0. Moving the
                            // state to 2 below is what stops it from replaying when the list
                            // redraws.
                            NoshUtils.playNotificationSound(context);
                            if (this.prefs.getInt("text_response_behavior", 0) == 2) {
                                shouldAnimate = true;
                            }
                        }

                        // store the new state (2) in the database and on the party
                        if (shouldAnimate) {
                            // The new state is written to the database, keyed by getCapacity, and
                            // to the in-memory entry. The next getView sees 2 and shows only the
                            // badge, with no pulse or sound.
                            PartyDatabase partyDb = new PartyDatabase(context);
                            partyDb.updateSmsAnimate(party.getCapacity(), 2);
                            party.setResourceCount(2);
                        }
                    } else if (party.getResourceCount() == 2) {
                        // also only show the icon
                        if (this.prefs.getInt("text_response_behavior", 0) == 1 || this.prefs.getInt("text_response_behavior", 0) == 3) {
                            // Already alerted: keeps the badge in place of the alert line, but
                            // without animation.
                            alertLayout.setVisibility(View.GONE);
                            waitingBadge.setVisibility(View.VISIBLE);
                        }
                    }
                }

                // With an estimated arrival, the time is shown in lower case. On the resource
                // screen with a positive estimate, it is replaced by minutes waited over the
                // estimate.
                if (party.getEstimatedArrivalTime()!=null) {
                    timeText.setText(NoshUtils.formatTime12(party.getEstimatedArrivalTime()).toLowerCase());
                    elapsedText.setVisibility(View.GONE);
                    timeText.setTextColor(Color.BLACK);
                    minutesLabel.setText("");
                    if (context instanceof ManageResourceNew) {
                        if (party.getEstimatedWait()>0) {
                            Date now = new Date();
                            // The minutes waited come from the difference between now and the
                            // added date in milliseconds, divided by 60000. Example: 25 minutes
                            // waited against an estimate of 20 shows "25" in red, then "/20".
                            int waited = (int)(now.getTime() - party.getAddedDate().getTime())/60000;
                            String displayedText = "";
                            if (waited>party.getEstimatedWait()) {
                                displayedText = "<font color='#FF0000'>" + waited + "</font>/" + party.getEstimatedWait();
                            } else {
                                displayedText = waited + "/" + party.getEstimatedWait();
                            }
                            elapsedText.setText(NoshUtils.fromHtml(displayedText));
                            elapsedText.setVisibility(View.VISIBLE);
                            timeText.setVisibility(View.GONE);
                            minutesLabel.setText(NoshUtils.getTranslation("app_min",context));
                        }
                    }
                }

                // Runs whether or not there is an arrival time. A positive estimate shows waited
                // over estimate as above.
                if (context instanceof ManageResourceNew) {
                    if (party.getEstimatedWait()>0) {
                        Date now = new Date();
                        int waited = (int)(now.getTime() - party.getAddedDate().getTime())/60000;
                        String displayedText = "";
                        if (waited>party.getEstimatedWait()) {
                            displayedText = "<font color='#FF0000'>" + waited + "</font>/" + party.getEstimatedWait();
                        } else {
                            displayedText = waited + "/" + party.getEstimatedWait();
                        }
                        elapsedText.setText(NoshUtils.fromHtml(displayedText));
                        elapsedText.setVisibility(View.VISIBLE);
                        timeText.setVisibility(View.GONE);
                        minutesLabel.setText(NoshUtils.getTranslation("app_min",context));
                    } else {
                        // An estimate of exactly 0 always shows the waited minutes in red over 0,
                        // without hiding timeText. Negative estimates show nothing here.
                        if (party.getEstimatedWait()==0) {
                            Date now = new Date();
                            int waited = (int)(now.getTime() - party.getAddedDate().getTime())/60000;
                            String displayedText = "<font color='#FF0000'>" + waited + "</font>/" + 0;
                            elapsedText.setText(NoshUtils.fromHtml(displayedText));
                            elapsedText.setVisibility(View.VISIBLE);
                            minutesLabel.setText(NoshUtils.getTranslation("app_min",context));
                        }
                    }
                }

                LinearLayout notesRow = (LinearLayout) view.findViewById(ResourceIds.notesRow);
                // notesRow is hidden only when there is no table and no info message; the pending
                // and declined cases below force it visible again.
                if (party.getTable().equals("") && infoMessage.length() == 0) {
                    notesRow.setVisibility(View.GONE);
                } else {
                    notesRow.setVisibility(View.VISIBLE);
                }

                String status = party.getStatus();
                // The status decides the final background, so it overrides the one set earlier.
                // Each case also sets or clears the row animation, because a recycled view would
                // otherwise keep blinking from a pending row it showed before.
                switch (status) {
                    case "pending":

                        rowLayout.setBackgroundResource(DrawableIds.row_background_pending);
                        // A new blink instance is made for each pending bind, unlike the shared
                        // pulse used for the badge.
                        Animation blinkAnimation = NoshUtils.createBlinkAnimation();

                        requestText.setVisibility(View.VISIBLE);
                        notesRow.setVisibility(View.VISIBLE);
                        if (party.getNotes() != null && party.getNotes().length() > 0) {
                            String mode = "";
                            if (party.getRequestSource() != null && !party.getRequestSource().isEmpty() && party.getRequestSource().equalsIgnoreCase("google")) {
                                mode = "Google";
                            }
                            // Pending text with notes: the request label, month and day, the "at"
                            // label and time, then " - ", the source ("Google" or blank) and the
                            // notes. Without notes, " from " and the source end the text instead.
                            String requestSummary = NoshUtils.getTranslation("remote_party_request", context) + NoshUtils.formatMonthDay(party.getEstimatedArrivalTime()) + NoshUtils.getTranslation("remote_party_at", context) + NoshUtils.formatTime12(party.getEstimatedArrivalTime()) + " - " + mode + " " + party.getNotes();

                            requestText.setText(requestSummary);
                        } else {

                            String mode = "";
                            if (party.getRequestSource() != null && !party.getRequestSource().isEmpty() && party.getRequestSource().equalsIgnoreCase("google")) {
                                mode = "Google";
                            }

                            String requestSummary = NoshUtils.getTranslation("remote_party_request", context) + NoshUtils.formatMonthDay(party.getEstimatedArrivalTime()) + NoshUtils.getTranslation("remote_party_at", context) + NoshUtils.formatTime12(party.getEstimatedArrivalTime()) + " from " + mode;
                            requestText.setText(requestSummary);
                        }
                        requestText.setTextColor(Color.parseColor("#FFA500"));
                        view.startAnimation(blinkAnimation); // start animation here
                        break;

                    case "declined":

                        rowLayout.setBackgroundResource(DrawableIds.row_background_pending);
                        requestText.setVisibility(View.VISIBLE);
                        notesRow.setVisibility(View.VISIBLE);

                        // Starts as the declined label plus the modified time. A
                        // customer_cancelled or auto tag replaces it with a fixed phrase, and the
                        // rest matches the pending request text.
                        String modified_date = NoshUtils.getTranslation("remote_party_declined", context);
                        modified_date = modified_date + " " + NoshUtils.formatTime12(party.getModifiedDate());

                        if (party.getTag().equalsIgnoreCase("customer_cancelled")) {
                            modified_date = "customer cancelled";
                        } else if (party.getTag().equalsIgnoreCase("auto")) {
                            modified_date = "auto removed";
                        }

                        if (party.getNotes() != null && party.getNotes().length() > 0) {
                            String mode = "";
                            if (party.getRequestSource() != null && !party.getRequestSource().isEmpty() && party.getRequestSource().equalsIgnoreCase("google")) {
                                mode = "Google";
                            }

                            requestText.setText(modified_date + " " + NoshUtils.getTranslation("remote_party_request", context) + NoshUtils.formatMonthDay(party.getEstimatedArrivalTime()) + NoshUtils.getTranslation("remote_party_at", context) + NoshUtils.formatTime12(party.getEstimatedArrivalTime()) + " - " + mode + " " + party.getNotes());
                        } else {
                            String mode = "";
                            if (party.getRequestSource() != null && !party.getRequestSource().isEmpty() && party.getRequestSource().equalsIgnoreCase("google")) {
                                mode = "Google";
                            }
                            requestText.setText(modified_date + " " + NoshUtils.getTranslation("remote_party_request", context) + NoshUtils.formatMonthDay(party.getEstimatedArrivalTime()) + NoshUtils.getTranslation("remote_party_at", context) + NoshUtils.formatTime12(party.getEstimatedArrivalTime()) + " - " + mode);
                        }
                        requestText.setTextColor(Color.parseColor("#FFA500"));
                        // Declined rows reuse the pending background but never blink.
                        view.clearAnimation();

                        break;

                    case "waiting":

                        rowLayout.setBackgroundResource(DrawableIds.row_background_waiting);
                        // Waiting rows get their background again here even if the reply branch
                        // above already set it.
                        view.clearAnimation();
                        break;

                    default:

                        // Removed, seated and any other status fall to the inactive background.
                        rowLayout.setBackgroundResource(DrawableIds.row_background_inactive);
                        view.clearAnimation();
                        break;
                }

            }
        }

        // The same view that was passed in is returned whenever one was given for recycling.
        return view;
    }

    // holds the views of one row
    private static class ViewHolder {
        /**
         * Child views of one row, filled once at inflation. The party fields stay null in toggle
         * rows.
         */
        LinearLayout rowLayout;
        RelativeLayout alertLayout;
        RelativeLayout waitingBadge;
        TextView partySizeText;
        TextView nameText;
        TextView requestText;
        TextView elapsedText;
        TextView timeText;
        TextView alertText;
        TextView actionText;
        TextView actionDetailText;
        TextView statusBar;
        TextView notesText;
        TextView minutesLabel;
        TextView tagText;
        /**
         * Filled only for the toggle row type, so they are null in party rows.
         */
        TextView removedToggleText;
        RelativeLayout removedToggleRow;
        ImageView removedToggleIcon;
    }
}
