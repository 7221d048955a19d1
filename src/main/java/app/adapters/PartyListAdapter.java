/*
 * Binds a list of WaitlistEntry parties to Android list rows, with a toggle row that shows or
 * hides declined, removed and seated entries after the waiting ones. The constructor and
 * setParties count those closed entries and derive waitingCount. getCount, getItemViewType and
 * getView all use waitingCount to map a list position to a party or to the toggle. Most display
 * settings are read once from shared preferences at construction, while getView rereads a few
 * flags on each bind. It then formats the phone, demographics, assignment, reply text, time and
 * status badge for each row. Clicking the toggle flips showRemoved and asks the hosting
 * ReservationPartiesList to refresh, which makes getCount grow or shrink.
 */
package app.adapters;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;

import app.resources.DrawableIds;
import app.resources.LayoutIds;
import app.resources.ResourceIds;
import app.resources.StringIds;

import app.waitlist.NoshListDatabaseHelper;
import app.waitlist.PartyDatabase;
import app.waitlist.ResourceItem;
import app.waitlist.WaitlistEntry;

import com.velmerex.list.NoshList.ReservationPartiesList;
import com.velmerex.list.NoshList.SearchReservations;
import com.velmerex.list.NoshList.util.NoshUtils;

import io.michaelrocks.libphonenumber.android.PhoneNumberUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;

/**
 * List adapter with three row types: 0 for a party row in normal modes, 1 for a party row when
 * listMode is -200, and 2 for the show/hide toggle. Rows are recycled through PartyViewHolder, so
 * any field a bind does not reset keeps the value from the row's previous party.
 */
public class PartyListAdapter extends BaseAdapter {
	
	/**
	 * Raw list whose elements are cast to WaitlistEntry. Positions map onto it in list order, so
	 * closed entries appear below the toggle only if the list holds them after the waiting ones.
	 */
	private List parties;
	private Context context;
	/**
	 * With -200 the adapter has no toggle row and shows every entry as type 1; any other value
	 * enables the waiting/toggle/closed split.
	 */
	private int listMode;
	/**
	 * Entries whose status is declined, removed or seated, recomputed by the constructor and by
	 * setParties.
	 */
	private int closedCount;
	/**
	 * parties.size() minus closedCount, which is also the position of the toggle row.
	 */
	private int waitingCount;
	private boolean showSize;
    /**
     * Starts false and is flipped only by the toggle row's click; when true, getCount adds the
     * closed entries after the toggle.
     */
    private boolean showRemoved;
	private SharedPreferences prefs;
	/**
	 * Comma-separated codes from preferences, defaulting to a single code; more than one entry
	 * switches phone formatting to the international path.
	 */
	private String[] areaCodes;
	/**
	 * Stored with a leading plus, e.g. preference 1 gives +1, and stripped from national-format
	 * output.
	 */
	private String mainAreaCode;
    private boolean showAssignment; 
    private boolean showPhoneNumber;
    private String customerType;
    private String demographicsSetting;
    private String demographicsMode;
    private String seniorSingular;
    private String seniorsPlural;
    private String kidSingular;
    private String kidsPlural;
    private boolean showStatus;
    /**
     * One shared blink animation, started on pending badges and on the reply source view.
     */
    private Animation pendingAnimation;
    /**
     * Drawables are loaded once in the constructor and shared by all rows.
     */
    private Drawable pendingBackground;
    private Drawable declinedBackground;
    private Drawable seatedBackground;
    private Drawable defaultBackground;
    private Drawable hideRemovedIcon;
    private Drawable showRemovedIcon;


    /**
     * Keeps the caller's list reference as is and counts closed entries the same way setParties
     * does. It then caches preference-driven flags, translated labels and drawables.
     */
    public PartyListAdapter(Context context, List parties, int mode) {
        this.parties = parties;
        this.context = context;
        this.listMode = mode;

        this.closedCount = 0;
        for (WaitlistEntry entry : (List<WaitlistEntry>) parties) {
            // declined and removed must match exactly, while seated matches in any case; any other
            // status counts as waiting.
            if (entry.getStatus().equals("declined") ||
                    entry.getStatus().equals("removed") ||
                    entry.getStatus().equalsIgnoreCase("seated")) {
                closedCount++;
            }
        }
        // For 5 parties with 2 closed, waitingCount is 3, so the toggle sits at position 3.
        this.waitingCount = parties.size() - closedCount;

        this.showRemoved = false;

        prefs = NoshListDatabaseHelper.getPreferences(context);
        areaCodes = prefs.getString("all_area_codes", "1").split(",");
        mainAreaCode = "+" + prefs.getString("main_area_code", "1");

        boolean showSizeColumn = prefs.getBoolean("WAIT_SHOW_SIZE_COLUMN", true);
        boolean isSizeEnabled = prefs.getBoolean("isSizeEnable", false);
        int waitlistState = prefs.getInt("waitlistState", 0);
        // Size display is off when waitlistState is 2 or 3, or when either size preference is
        // disabled; it is on only when all four checks pass.
        if (waitlistState == 3 || waitlistState == 2 || !showSizeColumn || !isSizeEnabled) {
            this.showSize = false;
        } else {
            this.showSize = true;
        }

        demographicsSetting = prefs.getString("show_demographics", "children");
        seniorsPlural = NoshUtils.getTranslation("demographic_seniors", context);
        seniorSingular = NoshUtils.getTranslation("demographic_senior", context);
        kidsPlural = NoshUtils.getTranslation("demographic_kids", context);
        kidSingular = NoshUtils.getTranslation("demographic_kid", context);
        pendingAnimation = NoshUtils.createBlinkAnimation();

        showAssignment = prefs.getBoolean("wait_show_assignment", true);
        showPhoneNumber = prefs.getBoolean("wait_show_phone_number", false);
        customerType = prefs.getString("customer_type", "groups");
        demographicsMode = prefs.getString("show_demographics", "children");
        showStatus = prefs.getBoolean("is_status", true);

        pendingBackground = ContextCompat.getDrawable(context, DrawableIds.bg_status_pending);
        declinedBackground = ContextCompat.getDrawable(context, DrawableIds.bg_status_declined);
        seatedBackground = ContextCompat.getDrawable(context, DrawableIds.bg_row_seated);
        defaultBackground = ContextCompat.getDrawable(context, DrawableIds.bg_row_default);
        hideRemovedIcon = ContextCompat.getDrawable(context, DrawableIds.ic_hide_removed);
        showRemovedIcon = ContextCompat.getDrawable(context, DrawableIds.ic_show_removed);
    }
	
	public void setParties(List parties) {
		// Copies into a new ArrayList so later changes to the caller's list do not reach this
		// adapter, then recounts closed and waiting entries against the copy.
		this.parties = new ArrayList(parties);

        this.closedCount = 0;
        for (WaitlistEntry entry : (List<WaitlistEntry>) this.parties) {
            if (entry.getStatus().equals("declined") ||
                    entry.getStatus().equals("removed") ||
                    entry.getStatus().equalsIgnoreCase("seated")) {
                closedCount++;
            }
        }
        this.waitingCount = this.parties.size() - closedCount;
	}

    @Override
    public int getViewTypeCount() {
       // Types 0, 1 and 2 come from getItemViewType, so the list recycles party rows separately
       // from the toggle row.
       return 3;
    }

    @Override
    public int getItemViewType(int position) {
         // The toggle check comes first. In -200 mode every position is type 1 and no toggle
         // exists.
         if (this.listMode != -200 &&
                position == waitingCount) return 2;
         if (this.listMode == -200) return 1;

        return 0;
    }

    @Override
    public int getCount() {
        // Example with 5 parties, 2 closed: hidden gives 3 + 1 = 4 rows (three waiting plus the
        // toggle), and shown gives 5 + 1 = 6 rows. With no closed entries, or in -200 mode, it is
        // 5 and the toggle position is never reached.
        int waitingCount = 0;

        if (closedCount == 0 || listMode == -200) {
            waitingCount = parties.size();
        } else if (showRemoved == true) {
            waitingCount =  parties.size() + 1;
        } else {
            waitingCount = this.waitingCount + 1;
        }

        return waitingCount;
    }

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	/**
	 * Resolves the entry for the position, inflates or reuses a row, and rebuilds the tag map. It
	 * then fills either a party row (types 0 and 1) or the toggle row (type 2). Party rows may
	 * also write SMS reply state to PartyDatabase, so a bind can have effects beyond the view.
	 */
	@Override
	public View getView(final int position, View view, ViewGroup parent) {

        PartyViewHolder viewHolder = null;
        WaitlistEntry entry = null;

        // The pro and resource-management flags are reread from preferences on every bind, unlike
        // the flags cached in the constructor.
        SharedPreferences prefs = NoshListDatabaseHelper.getPreferences(context);
        boolean isPremium = prefs.getBoolean("isPremium", false);
        boolean isPro = prefs.getBoolean("is_pro", false);
        boolean resource_enable = prefs.getBoolean("enable_resource_management_feature", true);
        LayoutInflater vi = (LayoutInflater)context.getSystemService
                (Context.LAYOUT_INFLATER_SERVICE);

        // The show/hide removed toggle row sits right after the waiting parties
        if (this.listMode != -200 && position > this.waitingCount) {
            // Positions past the toggle are shifted back by one: with waitingCount 3, position 4
            // reads parties.get(3).
            if (position >= parties.size()) {
                entry = (WaitlistEntry) parties.get(position - 1);
            } else {
                entry = (WaitlistEntry) parties.get(position - 1);
            }
        } else if(this.listMode != -200 && position == this.waitingCount) {
            // The toggle position has no list entry, so a new WaitlistEntry is built to keep entry
            // non-null for the tag map.
            entry = new WaitlistEntry();
            entry.setName("test");
        } else {
            entry = (WaitlistEntry) parties.get(position);
        }

        // The view type picks the layout. The list only passes back a recycled view of the same
        // type, so the holder fields found here match the layout on later binds.
        if (view == null) {
            viewHolder = new PartyViewHolder();
            
            if(getItemViewType(position) == 2) {
                view = vi.inflate(LayoutIds.removed_toggle_row, parent, false);
                viewHolder.toggleText =(TextView)view.findViewById(ResourceIds.toggle_text);
                viewHolder.toggleIcon = (ImageView)view.findViewById(ResourceIds.toggle_icon);
                viewHolder.toggleRow = (RelativeLayout)view.findViewById(ResourceIds.toggle_row);
            } else if (getItemViewType(position) == 1){
                view = vi.inflate(LayoutIds.party_row, parent, false);
            } else {
                view = vi.inflate(LayoutIds.party_row, parent, false);
            }
        	
        	// Party rows look up all their child views once here; later binds reuse them through
        	// the holder.
        	if(getItemViewType(position) == 1 || getItemViewType(position) == 0) {
	            viewHolder.rowLayout = (ConstraintLayout) view.findViewById(ResourceIds.row_layout);
	            viewHolder.partyCountView = (TextView)view.findViewById(ResourceIds.party_count);                                                               
	            viewHolder.nameView = (TextView)view.findViewById(ResourceIds.party_name);                                                                      
	            viewHolder.etaView = (TextView)view.findViewById(ResourceIds.party_eta);
                viewHolder.dateView = (TextView)view.findViewById(ResourceIds.party_date);
	            viewHolder.colorBar = (TextView)view.findViewById(ResourceIds.color_bar);
	            viewHolder.assignmentView = (TextView)view.findViewById(ResourceIds.assignment);
	            viewHolder.tagText = (TextView)view.findViewById(ResourceIds.party_tag);
                viewHolder.extraView = (TextView)view.findViewById(ResourceIds.party_extra); 
                viewHolder.sourceView = (TextView)view.findViewById(ResourceIds.party_source); 
                viewHolder.detailView = (TextView)view.findViewById(ResourceIds.party_detail); 
                viewHolder.phoneView = (TextView)view.findViewById(ResourceIds.party_phone);
                viewHolder.perkView = (TextView)view.findViewById(ResourceIds.perk_icon);
                viewHolder.demographicsView = (TextView)view.findViewById(ResourceIds.demographics);
                viewHolder.statusView = (TextView)view.findViewById(ResourceIds.status_badge); 
                viewHolder.noteView = (TextView)view.findViewById(ResourceIds.request_note); 
        	}
            
            // The tag is a map of the holder and the party shown. It is rebuilt on every bind, so
            // the party key always names the current entry.
            Hashtable tags = new Hashtable();
            tags.put("holder", viewHolder);
            tags.put("party", entry);
 
            view.setTag(tags);

        } else {
            viewHolder = (PartyViewHolder) ((Hashtable)view.getTag()).get("holder");
            Hashtable tags = new Hashtable();
            tags.put("holder", viewHolder);
            tags.put("party", entry);
 
            view.setTag(tags);
        }
        
        if(getItemViewType(position) == 1 || getItemViewType(position) == 0) {
        	
        	ConstraintLayout rowLayout = viewHolder.rowLayout;
            TextView partyCountView = viewHolder.partyCountView;
            TextView nameView = viewHolder.nameView;
            TextView etaView = viewHolder.etaView;
            TextView dateView = viewHolder.dateView;
            View colorBar = viewHolder.colorBar;
            TextView assignmentView = viewHolder.assignmentView;
            final View perkView = viewHolder.perkView;
            String tag = entry.getComment();
            TextView tagView = viewHolder.tagText;
            TextView sourceView = viewHolder.sourceView;
            TextView detailView = viewHolder.detailView;
            TextView extraView = viewHolder.extraView;
            TextView phoneView = viewHolder.phoneView;
            TextView demographicsView = viewHolder.demographicsView;
            TextView statusView = viewHolder.statusView;
            TextView noteView = viewHolder.noteView;
                       
            // Clears text a recycled row may carry from its previous party before anything is
            // filled in.
            statusView.setText("");
            noteView.setText("");
            phoneView.setText("");
            demographicsView.setText("");
            assignmentView.setText("");
            statusView.setVisibility(View.GONE);

            if (showStatus) {
                colorBar.setVisibility(View.VISIBLE);
            } else {
                colorBar.setVisibility(View.GONE);
            }

            // The number is shown only when the setting is on and the customer has non-blank phone
            // text; otherwise phoneView keeps the empty text set above.
            if (showPhoneNumber && entry.getCustomer() != null && entry.getCustomer().getPhoneNumber() != null && !entry.getCustomer().getPhoneNumber().isEmpty() &&
                    !entry.getCustomer().getPhoneNumber().trim().isEmpty()) {
                phoneView.setText(entry.getCustomer().getPhoneNumber());

                String phoneNumber = "";
                String areaCode = "";

                if (!entry.getCustomer().getCountryCode().isEmpty()) {
                    areaCode = entry.getCustomer().getCountryCode();
                }

                // With several area codes the number becomes +, the customer's country code, the
                // digits and a trailing space. With one area code only the digits are kept.
                if (areaCodes.length > 1) {
                    phoneNumber = "+" + areaCode +  phoneView.getText().toString().replaceAll("[^\\d]", "") + " ";
                } else {
                    phoneNumber = phoneView.getText().toString().replaceAll("[^\\d]", "");
                }

                // Short numbers skip formatting. With main area code +1 the threshold is 3, so a
                // 10-digit number is formatted while a 3-digit one stays as entered.
                if(phoneNumber.length() > mainAreaCode.length() + 1) {
                    PhoneNumberUtil phoneUtil = PhoneNumberUtil.createInstance(context);
                    String formatted = "";

                    try {
                        if (areaCodes.length <= 1) {
                            // Single-code path: the main area code is prefixed, the number is
                            // formatted nationally, then that code is stripped if the formatter
                            // kept it.
                            formatted = phoneUtil.format(phoneUtil.parse(mainAreaCode + phoneNumber, ""), PhoneNumberUtil.PhoneNumberFormat.NATIONAL);
                            formatted = formatted.replace(mainAreaCode + " ", "").replace(mainAreaCode, "");

                        } else {
                            // Multi-code path: the number already carries its own + prefix, so it
                            // is formatted internationally and its country code is stripped,
                            // leaving the local part.
                            formatted = phoneUtil.format(phoneUtil.parse(phoneNumber, ""), PhoneNumberUtil.PhoneNumberFormat.INTERNATIONAL);
                            formatted = formatted.replace("+" + areaCode + " ", "").replace("+" + areaCode, "");
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                        formatted = phoneView.getText().toString();
                    }

                    // If parsing threw, the stored phone text is shown unformatted.
                    phoneView.setText(formatted);
                }
                phoneView.setVisibility(View.VISIBLE);
            }

            // An exception while checking the contact fields is printed, and perkView keeps its
            // visibility from the row's previous bind.
            try {
                // The perk icon needs a non-empty place id in the cached preferences, plus the
                // contact flag and a non-empty contact id on the entry.
                if (!this.prefs.getString("perklist_place_id", "").isEmpty() && entry.getPerklistContact() && !entry.getPerklistContactId().isEmpty()) {
                    perkView.setVisibility(View.VISIBLE);
                } else {
                    perkView.setVisibility(View.GONE);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Count and demographics show only for the GROUPS customer type. The children and both
            // modes write only the kid count, and seniors mode writes the senior count. A count of
            // 1 uses the singular label and 2 or more the plural, e.g. 3 children uses
            // demographic_kids.
            if (customerType.equalsIgnoreCase("GROUPS")) {
                if (demographicsMode.equalsIgnoreCase("children") || demographicsMode.equalsIgnoreCase("both")) {
                    int children = entry.getChildren();

                    if (children > 0) {
                        demographicsView.setText(children > 1 ? (children + " " + NoshUtils.getTranslation("demographic_kids", context)) : (children + " " + NoshUtils.getTranslation("demographic_kid", context)));
                    }
                } else if (demographicsMode.equalsIgnoreCase("seniors")) {
                    int seniors = entry.getSeniors();

                    if (seniors > 0) {
                        demographicsView.setText(seniors > 1 ? (seniors + " " + NoshUtils.getTranslation("demographic_seniors", context)) : (seniors + " " + NoshUtils.getTranslation("demographic_senior", context)));
                        Log.e("inside", "senior");
                    }
                }

                partyCountView.setVisibility(View.VISIBLE);
                demographicsView.setVisibility(View.VISIBLE);
            } else {
                partyCountView.setVisibility(View.GONE);
                demographicsView.setVisibility(View.GONE);
            }
            detailView.setText("");
            extraView.setText("");
            sourceView.setText("");
            
            String statusText = "", timeText = "";

            String source = entry.getRequestSource();
            noteView.setText("");
            // The request-source note applies only to an entry with a non-empty party request from
            // a source other than kiosk. google and widget are capitalised; other sources are
            // shown as stored.
            if (source != null && entry.getPartyRequest() != null && !entry.getPartyRequest().isEmpty() && !source.equalsIgnoreCase("kiosk")) {
                if (source.equalsIgnoreCase("google")) {
                    source = "Google";
                } else if (source.equalsIgnoreCase("widget")) {
                    source = "Widget";
                }

                noteView.setText(NoshUtils.getTranslation("request_source", context).replace("[request_source]", source));
                // The note is visible for seated or waiting entries only.
                if (entry.getStatus().equalsIgnoreCase("seated") || entry.getStatus().equalsIgnoreCase("waiting")) {
                    noteView.setVisibility(View.VISIBLE);
                } else {
                    noteView.setVisibility(View.GONE);
                }
            }

            String phoneNumber = entry.getSmsNotification();

            // Each color status from 0 to 5 maps to its own fixed color; any other value leaves
            // the bar with the color from the row's previous bind.
            int color_status = entry.getColorStatus();
            if (color_status == 3) {
                colorBar.setBackgroundColor(Color.rgb(200, 241, 191));
            } else if (color_status == 2) {
                colorBar.setBackgroundColor(Color.rgb(235, 227, 174));
            } else if (color_status == 5) {
                colorBar.setBackgroundColor(Color.rgb(170, 198, 231));
            } else if (color_status == 4) {
                colorBar.setBackgroundColor(Color.rgb(254, 224, 190));
            } else if (color_status == 1) {
                colorBar.setBackgroundColor(Color.rgb(254, 189, 188));
            } else if (color_status == 0) {
                colorBar.setBackgroundColor(Color.rgb(214, 175, 228));
            }              
                        
            if(this.showAssignment) {
                // With the pro flag and resource management on, assigned display names are joined
                // with commas, e.g. two resources give "A, B" and none give empty text. Otherwise
                // the table name is shown, or the no_assignment string when it is empty.
                if(isPro && resource_enable) {
                    ArrayList resources = entry.getAssignedResources();
                    int i = 0;
                    StringBuilder resourceString = new StringBuilder();

                    for (ResourceItem resource : (ArrayList<ResourceItem>) resources) {
                        if (i > 0) {
                            resourceString.append(", ");
                        }

                        resourceString.append(resource.getDisplayName());
                        i++;
                    }

                    assignmentView.setText(resourceString.toString());
                    assignmentView.setVisibility(View.VISIBLE);
                } else {
                    assignmentView.setVisibility(View.VISIBLE);
                    String table = entry.getTable();
                    if(table.equalsIgnoreCase(""))  {
                        assignmentView.setText(context.getResources().getString(StringIds.no_assignment));
                    } else {
                        assignmentView.setText(table);
                    }
                    
                }
            }
            
         // Change row hue depending on entry state
            
            rowLayout.setBackground(defaultBackground);
        	// Reply views start hidden and the note views visible; the SMS reply branch below may
        	// swap them.
        	etaView.setVisibility(View.VISIBLE);
            tagView.setVisibility(View.VISIBLE);
            
            
            sourceView.setVisibility(View.GONE);
            detailView.setVisibility(View.GONE);
            extraView.setVisibility(View.GONE);
            
            etaView.setText("");
            tagView.setText("");
            
            // The entry comment (tag) and the notes decide which views get text. Both present puts
            // the notes in etaView and the tag in tagView; a tag alone goes to tagView, and notes
            // alone go to etaView.
            if(tag.length() > 0) {
            	if(entry.getNotes().length() > 0)  {
            		String output = "<font color='#FFA500'> " + tag + " </font>" + "\t" + entry.getNotes();
                    etaView.setText(entry.getNotes());
                    tagView.setText(tag);

                    if(context.getResources().getConfiguration().orientation ==
                            Configuration.ORIENTATION_PORTRAIT) {
                    // In portrait the tag is capped at 135dp converted to pixels, rounded to
                    // nearest: at density 2.0 that is (int)(270 + 0.5) = 270.
                    final float scale = context.getResources().getDisplayMetrics().density;
                    int pixels = (int) (135 * scale + 0.5f);
                    tagView.setMaxWidth(pixels);
                    } else {
                        tagView.setMaxWidth(Integer.MAX_VALUE);
                    }
            	} else {
            		String output = "<font color='#FFA500'> " + tag + " </font>";
                    tagView.setText(tag);
            	}
            } else  {
            	String output =
                       entry.getNotes();          
        		etaView.setText(entry.getNotes());
            }

            int waitState = prefs.getInt("waitlistState", 0);

            // Runs after the customer-type check, so this visibility for the party count is the
            // one that takes effect. INVISIBLE keeps the count's space when waitlistState is 2 or
            // 3.
            if (waitState == 3 || waitState == 2) {
                partyCountView.setVisibility(View.INVISIBLE);
            } else {
                partyCountView.setVisibility(View.VISIBLE);
            }

            partyCountView.setText(Integer.toString(entry.getSize()));

            nameView.setText(entry.getName());
            
            if (entry.getRequestSource() != null && !entry.getRequestSource().isEmpty() && !entry.getRequestSource().equalsIgnoreCase("kiosk")) {
                source = entry.getRequestSource();

                if (source.equalsIgnoreCase("google")) {
                    source = "Google";
                }

                NoshUtils.getTranslation("request_source", context).replace("[request_source]", source);
            }
            
            // Behaviors 1 and 3 split the tag at spaces: the first word goes to sourceView and the
            // text after it to detailView. For example, "Yes running late" gives "Yes" and
            // "running late".
            int method = this.prefs.getInt("text_response_behavior", 0);
            if (method == 1 || method == 3) {
                String parts[] = tag.split(" ");
                String request = tag.replace(parts[0] + " ", "");
                if(entry.getNotes().length()  > 0) {
                    extraView.setVisibility(View.VISIBLE);
                    extraView.setText(entry.getNotes().toString());

                    if(context.getResources().getConfiguration().orientation ==
                            Configuration.ORIENTATION_PORTRAIT) {
                    final float scale = context.getResources().getDisplayMetrics().density;
                    // The detail text is capped at 100dp in portrait only when notes also fill
                    // extraView.
                    int pixels = (int) (100 * scale + 0.5f);
                    detailView.setMaxWidth(pixels);
                    } else {
                        detailView.setMaxWidth(Integer.MAX_VALUE);
                    }
                } else {
                    extraView.setVisibility(View.GONE);

                    detailView.setMaxWidth(Integer.MAX_VALUE);
                }

            	sourceView.setText(parts[0]);
            	detailView.setText(request);
            }
                            
            // For waiting entries with an SMS notification date, resourceCount works as the
            // reply-alert state: 0 means not yet alerted, 2 means alerted.
            if (entry.getStatus().equalsIgnoreCase("waiting") && entry.getSmsNotificationDate() != null) {
            	if(entry.getResourceCount() == 0) {
            		
            		// Behavior 1 blinks the reply, 2 plays a sound and 3 does both; each of these
            		// marks the entry alerted. Behavior 0 changes nothing and leaves the state at
            		// 0.
            		boolean animate = false;
					if(method == 1 || method == 3)  {
						etaView.setVisibility(View.GONE);
						tagView.setVisibility(View.GONE);
						sourceView.setVisibility(View.VISIBLE);
						detailView.setVisibility(View.VISIBLE);
						extraView.setVisibility(View.VISIBLE);

						sourceView.startAnimation(pendingAnimation);
                        final TextView blinkView = sourceView;
                        // Stops the blink after 3 * 6000 = 18000 ms by clearing the animation on
                        // the same view.
                        new Handler().postDelayed(new Runnable(){
                            public void run(){
                                blinkView.clearAnimation();
                            }
                        }, 3 * 6000);
						animate = true;
					}

					if(method == 2 || method ==  3)  {
						NoshUtils.playNotificationSound(context);
						if(method == 2)
							animate = true;
					}
					
					if(animate)  {
						// Stores state 2 both through PartyDatabase, passing the entry's capacity
						// value, and on the entry itself, so later binds take the branch below and
						// do not alert again.
						PartyDatabase partyDatabase = new PartyDatabase(context);
	            		partyDatabase.updateSmsAnimate(entry.getCapacity(), 2);
	            		entry.setResourceCount(2);
					}
            		
            	} else if(entry.getResourceCount() == 2) {
            		// Already-alerted entries keep the reply layout without blinking or sound.
            		if(method == 1 || method == 3)  {
						etaView.setVisibility(View.GONE);
						tagView.setVisibility(View.GONE);
						sourceView.setVisibility(View.VISIBLE);
						detailView.setVisibility(View.VISIBLE);
						extraView.setVisibility(View.VISIBLE);
					}
            	}
            }
            
            Date dt = entry.getEstimatedArrivalTime();
            if(dt != null)  {
                // In the search screen the date shows month/day and a short weekday in the US
                // locale; elsewhere it shows the 12-hour time in lower case.
                if (context instanceof SearchReservations) {
                    SimpleDateFormat fmt = new SimpleDateFormat("M/d, EEE", Locale.US);
                    String formatted = fmt.format(dt);
                    dateView.setText(formatted);
                    dateView.setTextColor(Color.BLACK);
                } else {
                    dateView.setText(NoshUtils.formatTime12(dt).toLowerCase());

                    if (dt.after(new Date())) {
                        dateView.setTextColor(Color.BLACK);
                    } else {
                        dateView.setTextColor(Color.BLACK);
                    }
                }
            }
            // Status strings match case-sensitively here, unlike the equalsIgnoreCase checks
            // above. Statuses other than declined and pending hide the badge and stop its
            // animation.
            switch(entry.getStatus()) {
				
				case "declined" :
                    statusView.setBackground(declinedBackground);
                    statusView.setVisibility(View.VISIBLE);
                    statusView.setTextColor(Color.parseColor("#7c7c7c"));

                    String eta = NoshUtils.formatTime12(entry.getEstimatedArrivalTime());

                    // The month-day suffix is added only when the ETA falls on a different day
                    // than today, compared through formatMonthDay text.
                    if (!NoshUtils.formatMonthDay(entry.getEstimatedArrivalTime()).equalsIgnoreCase(NoshUtils.formatMonthDay(new Date()))) {
                        eta += " - " + NoshUtils.formatMonthDay(entry.getEstimatedArrivalTime());
                    }

                    statusText = NoshUtils.getTranslation("declined_reservation_request", context);
                    statusText = statusText.replace("[eta]", eta);

                    source = entry.getRequestSource();
                    if (source != null && source.equalsIgnoreCase("google")) {
                        source = "Google";
                    }

                    statusText = statusText.replace("[request_source]", (source != null ? source : ""));

                    // The declined-time line uses the modified date, replaced by a fixed phrase
                    // for the customer_cancelled or auto tags; the removed time is appended when a
                    // removed date exists.
                    timeText = NoshUtils.getTranslation("remote_party_declined", context) + " " + NoshUtils.formatTime12(entry.getModifiedDate());

                    if (entry.getTag().equalsIgnoreCase("customer_cancelled")) {
                        timeText = "customer cancelled";
                    } else if (entry.getTag().equalsIgnoreCase("auto")) {
                        timeText = "auto removed";
                    }

                    if (entry.getRemovedDate() != null && !timeText.isEmpty()) {
                        timeText = timeText + " : " + NoshUtils.formatTime12(entry.getRemovedDate());
                    }

                    tagView.setText(timeText);
                    tagView.setVisibility(View.VISIBLE);


                    statusView.setText(statusText);
                    statusView.clearAnimation();
					break;
                case "pending" :
                    rowLayout.setBackground(defaultBackground);

                    statusView.setBackground(pendingBackground);
                    statusView.setVisibility(View.VISIBLE);
                    statusView.setTextColor(Color.parseColor("#FE5D02"));

                    // Pending shows a blinking badge built from the ETA template. It also
                    // overwrites dateView with the minutes since the entry was added plus a short
                    // minutes suffix.
                    statusText = NoshUtils.getTranslation("accept_eta_request_title", context);
                    timeText = NoshUtils.formatTime12(entry.getEstimatedArrivalTime());

                    if (!NoshUtils.formatMonthDay(entry.getEstimatedArrivalTime()).equalsIgnoreCase(NoshUtils.formatMonthDay(new Date()))) {
                        timeText += " - " + NoshUtils.formatMonthDay(entry.getEstimatedArrivalTime());
                    }

                    statusText = statusText.replace("[reservation_eta]", timeText);

                    source = entry.getRequestSource();

                    if (source != null && source.equalsIgnoreCase("google")) {
                        source = "Google";
                    }

                    statusText = statusText.replace("[request_source]", (source != null ? source : ""));

                    timeText = NoshUtils.minutesSince(entry.getAddedDate()) + NoshUtils.getTranslation("minutes_shortened", context);

                    dateView.setText(timeText);

                    statusView.setText(statusText);
                    statusView.startAnimation(pendingAnimation);

                    break;
				case "waiting" :
                    statusView.setVisibility(View.GONE);
                    statusView.clearAnimation();

					break;
                default :
                    statusView.setVisibility(View.GONE);
                    statusView.clearAnimation();

                    break;
			}

        } else if(getItemViewType(position) == 2) {
        	final TextView toggleText = viewHolder.toggleText;
        	final ImageView toggleIcon = viewHolder.toggleIcon;
        	final View toggleRow = viewHolder.toggleRow;

            // The label and icon describe the action a click will take: hide when removed entries
            // are shown, show when they are hidden.
            if (showRemoved) {
                toggleText.setText(NoshUtils.getTranslation("reservation_hide_removed", context));
                toggleIcon.setImageDrawable(hideRemovedIcon);
            } else {
                toggleText.setText(NoshUtils.getTranslation("reservation_show_removed", context));
                toggleIcon.setImageDrawable(showRemovedIcon);
            }

        	// The listener is replaced on each bind. A click flips showRemoved and calls
        	// refreshList on the context, so the adapter needs a ReservationPartiesList context
        	// whenever the toggle can appear.
        	toggleRow.setOnClickListener(new View.OnClickListener() {		
				@Override
				public void onClick(View view) {
					showRemoved = !showRemoved;
					((ReservationPartiesList)context).refreshList();					
				}
			});        	
        }

        return view;
	}
    
    /**
     * Caches child views per row. Party rows fill every field except the three toggle ones, and
     * the toggle row fills only those three.
     */
    private static class PartyViewHolder {
        ConstraintLayout rowLayout;
        TextView partyCountView, nameView, etaView, dateView, colorBar, tagText,
                 extraView, detailView, sourceView, phoneView, assignmentView,
                 perkView, demographicsView, statusView, noteView, toggleText;
        ImageView toggleIcon;
        RelativeLayout toggleRow;
    }    
}
