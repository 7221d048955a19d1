/*
 * Runs a party-size picker that a subclass places inside its own layout or inside a Dialog.
 * setupCounter has to be called after the host's views exist, because it looks up every control by
 * id in that host, reads the demographics_option preference and then attaches all the click,
 * editor and text listeners. When that preference is neither Simple nor Off, the seven size
 * buttons act as tallies: each accepted press adds one guest to a slot count and to grandTotal.
 * Otherwise a button press or a typed number fixes the party size through setCounts, and the child
 * and senior buttons then move guests out of the adult total. The undo button reverses those moves
 * using the pickHistory stack. The screen class, the host type and the mode value decide which
 * panels show and how buttons four to seven map onto slot counts, and subclasses hear about
 * changes through onCountChanged and onCountCleared.
 */
package com.velmerex.list.NoshList;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import app.resources.ColorRes;
import app.resources.DrawableIds;
import app.resources.ResourceIds;
import app.resources.StringIds;

import java.util.ArrayList;
import java.util.Stack;

import com.velmerex.list.NoshList.util.NoshUtils;

import app.waitlist.FormField;
import app.waitlist.NoshListDatabaseHelper;
import app.waitlist.WaitlistEntry;

/**
 * Base class for party count management with demographic segmentation.
 * 
 * Hosts a party size counter inside an Activity or a Dialog, with layouts
 * for phones and tablets, and splits a party into adult, child and senior
 * guests with undo support.
 */
public abstract class PartyCountActivity extends Activity {

	// Core activity references and hosting context
	private Activity activity;
	/**
	 * setupCounter sets activity when the host is an Activity and dialog when it is a Dialog;
	 * selectSize uses dialog whenever activity is null.
	 */
	private Dialog dialog;
	/**
	 * Kept as passed to setupCounter; the click handlers test its runtime type on every press to
	 * decide whether to notify subclasses and which slot a button feeds.
	 */
	protected Object host;
	
	// UI component references for count management
	protected EditText countInput;                    // Simple count input field
	
	// Size allocation UI components
	protected Button sizeButton1, sizeButton2, sizeButton3, sizeButton4, sizeButton5, sizeButton6, sizeButton7;
	/**
	 * Count views beside the size buttons. Under the shifted layout used on the smaller tablets
	 * and dialogs, and always by refreshCounts, slot4View to slot7View show slot7Count,
	 * slot4Count, slot5Count and slot6Count in that order.
	 */
	protected TextView slot1View, slot2View, slot3View, slot4View, slot5View, slot6View, slot7View;
	
	// Count display and control elements
	protected TextView totalView;                     // Total party size display
	/**
	 * Read from the string resource StringIds.sizeClass and compared case-insensitively with
	 * 10InchTablet, Except10InchTablet and 7InchTablet; any other value takes the phone-style
	 * branches.
	 */
	private String sizeClass;                         // Device size classification
	/**
	 * Value passed to setupCounter. Only 4 and 6 are tested: 4 shows the running total and hides
	 * the text input, and 6 loads counts from the WaitlistEntry and mirrors totals into totalView.
	 */
	private int mode;                                 // Current operating mode flag
	protected ImageButton resetButton;               // Clear all counts
	
	// Demographics tracking system
	protected static boolean demographicsOn = false;  // Global demographics toggle
	
	// Demographics UI components
	protected Button childButton, seniorButton;       // Category adjustment buttons
	/**
	 * setCounts turns these labels blue and resetCounts returns them to dark blue; each count view
	 * stays hidden while its total is zero.
	 */
	protected TextView adultLabel, adultCountView, childLabel, childCountView, seniorLabel, seniorCountView;
	/**
	 * setCounts enables it, resetCounts and disableAll disable it, and each press pops one entry
	 * from pickHistory.
	 */
	protected Button undoButton;                      // Undo last demographic change
	
	// UI layout containers
	protected LinearLayout countPanel;               // Size allocation panel
	/**
	 * sizePanel is made visible only for a new count on a 10InchTablet in slot-count mode, and is
	 * hidden on phone layouts; extraPanel is checked for null before each use of the field, since
	 * findViewById returns null when a layout lacks the id.
	 */
	protected LinearLayout sizePanel;                // Size selection panel
	protected LinearLayout extraPanel;               // Additional UI elements
	/**
	 * Every setup path below hides headerView.
	 */
	protected View headerView;                       // Section header
	
	// Demographic count storage
	protected int adultTotal = 0, childTotal = 0, seniorTotal = 0;
	/**
	 * In slot-count mode grandTotal grows by one with each accepted slot increment. In the other
	 * mode setCounts sets it to adults + children + seniors, and child and senior moves leave it
	 * unchanged.
	 */
	protected int grandTotal = 0;                    // Total party size
	
	/**
	 * Raw stack of Integer markers: 8 is pushed when an adult becomes a child and 9 when an adult
	 * becomes a senior, so undo knows which total to give back to adults. resetCounts empties it.
	 */
	protected Stack pickHistory;                     // Demographic change history for undo
	protected boolean flagOne = false, flagTwo = false;

	// Size allocation counters
	protected int slot1Count, slot2Count, slot3Count, slot4Count, slot5Count, slot6Count, slot7Count;
	
	// UI components and shared preferences
	protected ImageButton demographicsToggle;        // Demographics toggle button
	/**
	 * Shown in place of countPanel by several branches below, for example after a size is entered
	 * on a 10InchTablet.
	 */
	protected LinearLayout demographicsPanel;       // Demographics input panel
	/**
	 * Loaded in setupCounter and read again by the button handlers. A later change to
	 * demographics_option therefore reaches the panel switching in those handlers, but not
	 * demographicsOn, which is set only at setup.
	 */
	protected SharedPreferences prefs;
	
	/**
	 * Resets all count displays and demographic totals to zero.
	 * Clears visual indicators and disables undo functionality.
	 */
	private void resetCounts() {
		// Returns the adult/child/senior split to empty. It disables undo and the child and senior
		// buttons until setCounts enables them again, and empties the stack so undo cannot restore
		// moves made under an earlier size. setCounts calls this first, and the text watcher calls
		// it for an empty or zero entry.
		undoButton.setEnabled(false);
		adultLabel.setTextColor(ContextCompat.getColor(this, ColorRes.DarkBlue));
		adultCountView.setVisibility(View.GONE);
		
		childButton.setEnabled(false);
		childLabel.setTextColor(ContextCompat.getColor(this, ColorRes.DarkBlue));
		childCountView.setVisibility(View.GONE);
		
		seniorButton.setEnabled(false);
		seniorLabel.setTextColor(ContextCompat.getColor(this, ColorRes.DarkBlue));
		seniorCountView.setVisibility(View.GONE);
		
		adultTotal = 0;
		childTotal = 0;
		seniorTotal = 0;
		grandTotal = 0;
		
		// pickHistory is created only by the simple-mode setup or by a child or senior press, and
		// the stored-party path replaces it with the entry's stack, so it is checked for null.
		if (pickHistory != null) {
			pickHistory.removeAllElements();
		}
	}
	
	/**
	 * Disables all UI controls for read-only mode.
	 * Used in PartyDetailsFinal when party is already removed or seated.
	 */
	private void disableAll() {
		sizeButton1.setClickable(false);
		sizeButton1.setEnabled(false);
		
		sizeButton2.setClickable(false);
		sizeButton2.setEnabled(false);

		sizeButton3.setClickable(false);
		sizeButton3.setEnabled(false);

		sizeButton4.setClickable(false);
		sizeButton4.setEnabled(false);

		sizeButton5.setClickable(false);
		sizeButton5.setEnabled(false);
		
		sizeButton6.setClickable(false);
		sizeButton6.setEnabled(false);

		sizeButton7.setClickable(false);
		sizeButton7.setEnabled(false);

		countInput.setClickable(false);
		countInput.setEnabled(false);

		undoButton.setClickable(false);
		undoButton.setEnabled(false);

		childButton.setClickable(false);
		childButton.setEnabled(false);

		seniorButton.setClickable(false);
		seniorButton.setEnabled(false);
    
	}
	
	/**
	 * Applies specific count values to the UI display.
	 * Updates all count views and enables appropriate controls.
	 * 
	 * @param adults Number of adult guests
	 * @param children Number of child guests
	 * @param seniors Number of senior guests
	 */
	private void setCounts(int adults, int children, int seniors) {
		// The reset makes the three totals replace any earlier split and leaves pickHistory empty.
		// A caller that needs a saved stack has to assign it after this call, as the stored-party
		// path does.
		resetCounts();
		adultTotal = adults;
		childTotal = children;
		seniorTotal = seniors;
		// The sum is the party size; for example setCounts(2, 2, 1) gives grandTotal 5.
		grandTotal = adultTotal + childTotal + seniorTotal;
		
		// onCountChanged fires only for a non-zero size. setCounts(0, 0, 0) notifies nobody, yet
		// still enables the child, senior and undo controls below.
		if (grandTotal > 0) {
			onCountChanged();
		}

		undoButton.setEnabled(true);
		
		adultLabel.setTextColor(ContextCompat.getColor(this, ColorRes.Blue));
		// A zero total keeps its count view hidden, as resetCounts left it.
		if (adultTotal > 0) {
			adultCountView.setVisibility(View.VISIBLE);
			adultCountView.setText(String.valueOf(adultTotal));
		}

		childButton.setEnabled(true);
		childLabel.setTextColor(ContextCompat.getColor(this, ColorRes.Blue));
		if (childTotal > 0) {
			childCountView.setVisibility(View.VISIBLE);
			childCountView.setText(String.valueOf(childTotal));
		}

		seniorButton.setEnabled(true);
		seniorLabel.setTextColor(ContextCompat.getColor(this, ColorRes.Blue));
		if (seniorTotal > 0) {
			seniorCountView.setVisibility(View.VISIBLE);
			seniorCountView.setText(String.valueOf(seniorTotal));
		}
	}

	/**
	 * Handles size button selection with visual feedback.
	 * Updates button styling and manages input field state.
	 * 
	 * @param v The selected size button view
	 */
	private void selectSize(View v) {
		// Every highlight is cleared first, so only the pressed button ends up with the selected
		// background.
		clearSizeHighlights();
		
		Button b = (Button) v;
		// Clearing the input fires the text watcher at once, which resets the split and can call
		// onCountCleared; that is why the button handlers call setCounts after selectSize and not
		// before. On an Except10InchTablet the typed text is kept.
		if ( countInput.getText().length() > 0 && !sizeClass.equalsIgnoreCase("Except10InchTablet") ) {
			countInput.setText("");
		}

		// On these two tablet classes focus moves to the extra panel in the host, away from the
		// text input.
		if ( sizeClass.equalsIgnoreCase("Except10InchTablet" ) || sizeClass.equalsIgnoreCase("7InchTablet") ) {
			if ( activity != null ) {
				activity.findViewById(ResourceIds.extra_panel).requestFocus();	
			}
			else {
				dialog.findViewById(ResourceIds.extra_panel).requestFocus();
			}
		}
		
		b.setBackgroundResource(DrawableIds.size_background_selected);
	}
	
	/**
	 * Updates all count displays based on current mode and size.
	 * Handles responsive layout adjustments for different device types.
	 */
	private void refreshCounts() {
		// Redraws the button grid for slot-count mode; setupCounter calls it once, at the end of
		// that branch. In mode 4 totalView shows grandTotal and the text input is hidden, matching
		// the handlers that update totalView on each press in mode 4.
		if (mode == 4) {
			// Tablet-specific label update
			if ( sizeClass.equalsIgnoreCase("Except10InchTablet") || sizeClass.equalsIgnoreCase("7InchTablet") ) {
				sizeLabel.setText("Size:");
			}
			
			totalView.setText(String.valueOf(grandTotal));
			countInput.setVisibility(View.GONE);
		} else {
			// Other modes show direct input
			countInput.setVisibility(View.VISIBLE);
		}
		
		// Reset all size button display text
		sizeButton1.setText("");
		// Captions are cleared, and the reset button, hidden in simple mode, is shown so the slot
		// tallies can be zeroed.
		sizeButton2.setText("");
		sizeButton3.setText("");
		sizeButton4.setText("");
		sizeButton5.setText("");
		sizeButton6.setText("");
		sizeButton7.setText("");
		resetButton.setVisibility(View.VISIBLE);

		// Backgrounds for the first three size buttons
		sizeButton1.setBackgroundResource(DrawableIds.size_background_one);
		sizeButton2.setBackgroundResource(DrawableIds.size_background_two);
		sizeButton3.setBackgroundResource(DrawableIds.size_background_three);

		// Device-specific size button layouts
		if ( sizeClass.equalsIgnoreCase("Except10InchTablet") || host instanceof Dialog || host instanceof PartyDetailsFinal || sizeClass.equalsIgnoreCase("7InchTablet")) {
			// Tablets, dialogs and party details
			sizeButton4.setBackgroundResource(DrawableIds.size_background_seven);
			// On tablets, dialogs and PartyDetailsFinal, button four gets the seventh background
			// and buttons five to seven get four to six. This is the same shift the click handlers
			// use there: button four feeds slot7Count, button five feeds slot4Count, and so on.
			sizeButton5.setBackgroundResource(DrawableIds.size_background_four);
			sizeButton6.setBackgroundResource(DrawableIds.size_background_five);
			sizeButton7.setBackgroundResource(DrawableIds.size_background_six);
		} else {
			// Other activities
			if ( host instanceof Activity ) {
				// Other Activity hosts keep buttons four to seven in order, each feeding its own
				// slot count.
				sizeButton4.setBackgroundResource(DrawableIds.size_background_four);
				sizeButton5.setBackgroundResource(DrawableIds.size_background_five);
				sizeButton6.setBackgroundResource(DrawableIds.size_background_six);
				sizeButton7.setBackgroundResource(DrawableIds.size_background_seven);
			}
		}

		// Display existing size allocations for party details mode
		if (mode == 6 || host instanceof PartyDetailsFinal) {
			// Non-zero stored tallies are shown in the shifted order: slot7Count beside the fourth
			// button, then slot4Count to slot6Count beside buttons five to seven. An entry with
			// size 4 and no breakdown has slot7Count 4, which appears beside the fourth button.
			if (slot1Count != 0) {
				slot1View.setVisibility(View.VISIBLE);
				slot1View.setText(String.valueOf(slot1Count));
			}
			if (slot2Count != 0) {
				slot2View.setVisibility(View.VISIBLE);
				slot2View.setText(String.valueOf(slot2Count));			
			}				
			if (slot3Count != 0) {
				slot3View.setVisibility(View.VISIBLE);
				slot3View.setText(String.valueOf(slot3Count));			
			}
			if (slot7Count != 0) {
				slot4View.setVisibility(View.VISIBLE);
				slot4View.setText(String.valueOf(slot7Count));			
			}
			if (slot4Count != 0) {
				slot5View.setVisibility(View.VISIBLE);
				slot5View.setText(String.valueOf(slot4Count));			
			}
			if (slot5Count != 0) {
				slot6View.setVisibility(View.VISIBLE);
				slot6View.setText(String.valueOf(slot5Count));			
			}
			if (slot6Count != 0) {
				slot7View.setVisibility(View.VISIBLE);
				slot7View.setText(String.valueOf(slot6Count));
			}
		}
	}

	/**
	 * Clears all size button highlight backgrounds to default state.
	 */
	private void clearSizeHighlights() {
		// Sets the plain background on all seven buttons. selectSize calls it before highlighting
		// one, and the text watcher calls it when the field holds a single character.
		sizeButton1.setBackgroundResource(DrawableIds.size_background_default);
		sizeButton2.setBackgroundResource(DrawableIds.size_background_default);
		sizeButton3.setBackgroundResource(DrawableIds.size_background_default);
		sizeButton4.setBackgroundResource(DrawableIds.size_background_default);
		sizeButton5.setBackgroundResource(DrawableIds.size_background_default);
		sizeButton6.setBackgroundResource(DrawableIds.size_background_default);
		sizeButton7.setBackgroundResource(DrawableIds.size_background_default);
	}

	// Label reference for size section
	protected TextView sizeLabel;

	/**
	 * Called when the party count changes.
	 * Override in subclasses to handle count updates.
	 */
	protected void onCountChanged() {}
	
	/**
	 * Called when all counts are cleared.
	 * Override in subclasses to handle clear operations.
	 */
	protected void onCountCleared() {}

	/**
	 * Initializes the party count management system with specified mode and context.
	 * Sets up UI components, event handlers, and workflow-specific layouts.
	 * 
	 * @param theHost Host context (Activity or Dialog)
	 * @param modeFlag Operating mode
	 * @param partyPacket Party data used for detail views
	 */
	protected void setupCounter(Object theHost, int modeFlag, WaitlistEntry partyPacket) {
		// Configure demographics based on preferences
		prefs = NoshListDatabaseHelper.getPreferences(this);
		// demographicsOn is static, so this rewrite affects every instance. Its final value
		// depends only on demographics_option: Simple, which is also the default when the key is
		// missing, and Off both give false, and any other string gives true, which turns the size
		// buttons into slot tallies.
		demographicsOn = prefs.getBoolean("isDemographics", true);
		
		if ( prefs.getString("demographics_option", "Simple").equalsIgnoreCase("Simple") ) {
			demographicsOn = false;
		}
		else if ( prefs.getString("demographics_option", "Simple").equalsIgnoreCase("Off") ) {
			demographicsOn = false;		
		}
		else {
			demographicsOn = true;
		}
		
		// Initialize core references and mode
		mode = modeFlag;
		host = theHost;
		sizeClass = getResources().getString(StringIds.sizeClass);
		
		// Initialize UI components based on host type
		if ( theHost instanceof Activity ) {
			// Every view is looked up in the host, so the host's layout must already be set and
			// must contain these ids. A host that is neither an Activity nor a Dialog leaves the
			// view fields null, and the first use of one below throws a NullPointerException.
			activity = (Activity)theHost;
			totalView = (TextView)activity.findViewById(ResourceIds.total_count);
			sizeButton1 = (Button)activity.findViewById(ResourceIds.size_one_button);
			sizeButton2 = (Button)activity.findViewById(ResourceIds.size_two_button);
			sizeButton3 = (Button)activity.findViewById(ResourceIds.size_three_button);
			sizeButton4 = (Button)activity.findViewById(ResourceIds.size_four_button);
			sizeButton5 = (Button)activity.findViewById(ResourceIds.size_five_button);
			sizeButton6 = (Button)activity.findViewById(ResourceIds.size_six_button);
			sizeButton7 = (Button)activity.findViewById(ResourceIds.size_seven_button);
			
			slot1View = (TextView)activity.findViewById(ResourceIds.size_one_count);
			slot2View = (TextView)activity.findViewById(ResourceIds.size_two_count);
			slot3View = (TextView)activity.findViewById(ResourceIds.size_three_count);
			slot4View = (TextView)activity.findViewById(ResourceIds.size_four_count);
			slot5View = (TextView)activity.findViewById(ResourceIds.size_five_count);
			slot6View = (TextView)activity.findViewById(ResourceIds.size_six_count);
			slot7View = (TextView)activity.findViewById(ResourceIds.size_seven_count);
			
			resetButton = (ImageButton) activity.findViewById(ResourceIds.clear_button);
			countInput = (EditText)activity.findViewById(ResourceIds.size_input);
			sizeLabel = (TextView)activity.findViewById(ResourceIds.size_label);
			headerView = (View)activity.findViewById(ResourceIds.header);

			demographicsPanel = (LinearLayout)activity.findViewById(ResourceIds.demographics_panel);
			countPanel = (LinearLayout)activity.findViewById(ResourceIds.count_panel);
			
			extraPanel = (LinearLayout)activity.findViewById(ResourceIds.extra_panel);
			sizePanel = (LinearLayout)findViewById(ResourceIds.size_panel);
			
			demographicsToggle = (ImageButton)activity.findViewById(ResourceIds.demographics_toggle);
			
			// On a 10InchTablet with the Simple option the toggle is hidden; the null check covers
			// layouts that have no toggle.
			if ( demographicsToggle != null ) {
				if ( sizeClass.equalsIgnoreCase("10InchTablet")) {
					if ( prefs.getString("demographics_option", "Simple").equalsIgnoreCase("Simple") ) {
						demographicsToggle.setVisibility(View.GONE);
					}
				}
			}

			undoButton = (Button)activity.findViewById(ResourceIds.undo_button);
			
			adultLabel = (TextView)activity.findViewById(ResourceIds.adult_label);
			adultCountView = (TextView)activity.findViewById(ResourceIds.adult_count);
			
			childButton = (Button)activity.findViewById(ResourceIds.child_button);
			childLabel = (TextView)activity.findViewById(ResourceIds.child_label);
			childCountView = (TextView)activity.findViewById(ResourceIds.child_count);
			
			seniorButton = (Button)activity.findViewById(ResourceIds.senior_button);
			seniorLabel = (TextView)activity.findViewById(ResourceIds.senior_label);
			seniorCountView = (TextView)activity.findViewById(ResourceIds.senior_count);
			
    		// Only the Activity path passes the three labels with their demographic_* keys to
    		// NoshUtils.applyLanguageToViews; the Dialog path does not change the label text.
    		ArrayList counterItems = new ArrayList();
    		counterItems.add(new FormField(adultLabel, "demographic_adult"));
    		counterItems.add(new FormField(childLabel, "demographic_child"));
    		counterItems.add(new FormField(seniorLabel, "demographic_senior"));
    		
    		NoshUtils.applyLanguageToViews(counterItems, activity);

		} else if ( theHost instanceof Dialog ) {
			// Same lookups as the Activity path, all made through the dialog's own view tree.
			dialog = (Dialog)theHost;
			totalView = (TextView)dialog.findViewById(ResourceIds.total_count);

			sizeButton1 = (Button)dialog.findViewById(ResourceIds.size_one_button);
			sizeButton2 = (Button)dialog.findViewById(ResourceIds.size_two_button);
			sizeButton3 = (Button)dialog.findViewById(ResourceIds.size_three_button);
			sizeButton4 = (Button)dialog.findViewById(ResourceIds.size_four_button);
			sizeButton5 = (Button)dialog.findViewById(ResourceIds.size_five_button);
			sizeButton6 = (Button)dialog.findViewById(ResourceIds.size_six_button);
			sizeButton7 = (Button)dialog.findViewById(ResourceIds.size_seven_button);
			
			slot1View = (TextView)dialog.findViewById(ResourceIds.size_one_count);
			slot2View = (TextView)dialog.findViewById(ResourceIds.size_two_count);
			slot3View = (TextView)dialog.findViewById(ResourceIds.size_three_count);
			slot4View = (TextView)dialog.findViewById(ResourceIds.size_four_count);
			slot5View = (TextView)dialog.findViewById(ResourceIds.size_five_count);
			slot6View = (TextView)dialog.findViewById(ResourceIds.size_six_count);
			slot7View = (TextView)dialog.findViewById(ResourceIds.size_seven_count);
			
			resetButton = (ImageButton)dialog.findViewById(ResourceIds.clear_button);
			countInput = (EditText)dialog.findViewById(ResourceIds.size_input);
			sizeLabel = (TextView)dialog.findViewById(ResourceIds.size_label);
			headerView = (View)dialog.findViewById(ResourceIds.header);

			demographicsPanel = (LinearLayout)dialog.findViewById(ResourceIds.demographics_panel);
			countPanel = (LinearLayout)dialog.findViewById(ResourceIds.count_panel);
			extraPanel = (LinearLayout)dialog.findViewById(ResourceIds.extra_panel);
			sizePanel = (LinearLayout)dialog.findViewById(ResourceIds.size_panel);
			demographicsToggle = (ImageButton)dialog.findViewById(ResourceIds.demographics_toggle);
			
			undoButton = (Button)dialog.findViewById(ResourceIds.undo_button);
			
			adultLabel = (TextView)dialog.findViewById(ResourceIds.adult_label);
			adultCountView = (TextView)dialog.findViewById(ResourceIds.adult_count);
			
			childButton = (Button)dialog.findViewById(ResourceIds.child_button);
			childLabel = (TextView)dialog.findViewById(ResourceIds.child_label);
			childCountView = (TextView)dialog.findViewById(ResourceIds.child_count);
			
			seniorButton = (Button)dialog.findViewById(ResourceIds.senior_button);
			seniorLabel = (TextView)dialog.findViewById(ResourceIds.senior_label);
			seniorCountView = (TextView)dialog.findViewById(ResourceIds.senior_count);
		}
		
		// Handle party details mode setup
		if (mode == 6 || theHost instanceof PartyDetailsFinal) {
			// Mode 6 or a PartyDetailsFinal host needs a non-null partyPacket. Its stored size
			// seeds grandTotal and the total display before either counting mode is set up.
			grandTotal = partyPacket.getSize();
			totalView.setText(String.valueOf(grandTotal));
		}
		
		// Configure UI based on demographics mode
		if (demographicsOn) {
			// Slot-count mode: the header and the adult/child/senior panel are hidden, and the
			// size buttons will feed slot tallies.
			headerView.setVisibility(View.GONE);
			demographicsPanel.setVisibility(View.GONE);

			// The slot tallies come from the entry's getters: slot1 from getOldMales, slot2 from
			// getAdultMales, slot3 from getChildMales, slot4 from getOldFemales, slot5 from
			// getAdultFemales, slot6 from getChildFemales and slot7 from getUnknownPersons.
			if (mode == 6 || theHost instanceof PartyDetailsFinal) {
				// Load existing demographic data
				slot1Count = partyPacket.getOldMales();
				slot4Count = partyPacket.getOldFemales();
				slot2Count = partyPacket.getAdultMales();
				slot5Count = partyPacket.getAdultFemales();
				slot3Count = partyPacket.getChildMales();
				slot6Count = partyPacket.getChildFemales();
				slot7Count = partyPacket.getUnknownPersons();
				
				// An entry with no breakdown puts its whole size into slot7Count, so the tallies
				// still add up to grandTotal; for example size 6 with all stored counts zero gives
				// slot7Count 6.
				if (slot1Count == 0 && slot4Count == 0 && slot2Count == 0 && slot5Count == 0 && slot3Count == 0 && slot6Count == 0 && slot7Count == 0) {
					slot7Count = grandTotal;
				}
				
				countPanel.setVisibility(View.VISIBLE);
				if (extraPanel != null) {
					extraPanel.setVisibility(View.VISIBLE);
				}
				
				// Only AddPartyPrimary hosts are told about a loaded non-zero size at this point.
				if (grandTotal > 0 && theHost instanceof AddPartyPrimary) {
					onCountChanged();
				}
			} else {
				// Layout for a new count
				if (sizeClass.equalsIgnoreCase("10InchTablet")) {
					// New count on a 10InchTablet: the total starts at 0 and the size panel is
					// shown. The other two tablet classes show the count and extra panels instead.
					sizeLabel.setText("Size");
					totalView.setVisibility(View.VISIBLE);
					totalView.setText("0");
					sizePanel.setVisibility(View.VISIBLE);
				} else if (sizeClass.equalsIgnoreCase("Except10InchTablet") || sizeClass.equalsIgnoreCase("7InchTablet")) {
					countPanel.setVisibility(View.VISIBLE);
					if ( extraPanel != null ) {
						extraPanel.setVisibility(View.VISIBLE);
					}
				}
			}
			// refreshCounts runs only in this branch and after the slot values above are in place,
			// because it displays them.
			refreshCounts();
		} else {
			// Setup for simple counting mode
			pickHistory = new Stack();

			// Configure UI visibility based on device and mode
			if ( sizeClass.equalsIgnoreCase("Except10InchTablet") || sizeClass.equalsIgnoreCase("7InchTablet")) {
				// Simple mode, with a fresh history stack already created. On the two smaller
				// tablet classes the adult/child/senior panel is shown straight away and the count
				// panels are hidden.
				demographicsPanel.setVisibility(View.VISIBLE);
				headerView.setVisibility(View.GONE);
				countPanel.setVisibility(View.GONE);
				if ( extraPanel != null ) {
					extraPanel.setVisibility(View.GONE);
				}
			}
			else {
				// On other devices the panel starts hidden and is shown on a 10InchTablet unless
				// the option is Off; countPanel is hidden only for a PartyDetailsFinal host.
				demographicsPanel.setVisibility(View.GONE);
				headerView.setVisibility(View.GONE);

				if (theHost instanceof PartyDetailsFinal) {
					countPanel.setVisibility(View.GONE);
				}

				if ( sizeClass.equalsIgnoreCase("10InchTablet") ) {	
					if ( !prefs.getString("demographics_option", "Simple").equalsIgnoreCase("off") ) {				
						demographicsPanel.setVisibility(View.VISIBLE);
					}
				}
			}

			// Mode 6 overrides the layout chosen above on any device, showing the split panel in
			// place of the count panels.
			if (mode == 6) {
				demographicsPanel.setVisibility(View.VISIBLE);
				headerView.setVisibility(View.GONE);
				countPanel.setVisibility(View.GONE);
				if ( extraPanel != null ) {
					extraPanel.setVisibility(View.GONE);
				}
			}

			// Configure for special device/mode combinations
			if ( sizeClass.equalsIgnoreCase("Except10InchTablet") || sizeClass.equalsIgnoreCase("7InchTablet")) {
				// extraPanel stays hidden on these tablet classes whatever the mode.
				if (extraPanel != null) {
					extraPanel.setVisibility(View.GONE);
				}
			}
			
			// The reset button clears only slot tallies, so simple mode hides it and keeps the
			// text input visible.
			resetButton.setVisibility(View.GONE);
			countInput.setVisibility(View.VISIBLE);
			
			// Handle phone vs tablet mode-specific setup
			if (mode != 6 && !(theHost instanceof PartyDetailsFinal)) {
				// New count in simple mode on the smaller tablets: the total text is cleared and
				// both the total and its label are hidden.
				if ( sizeClass.equalsIgnoreCase("Except10InchTablet") || sizeClass.equalsIgnoreCase("7InchTablet")) {
					sizeLabel.setText("Size");
					totalView.setText("");

					if ( demographicsOn ) {
						totalView.setVisibility(View.GONE);
						sizeLabel.setVisibility(View.GONE);
					}
					else {
						totalView.setVisibility(View.GONE);
						sizeLabel.setVisibility(View.GONE);
					}
				}
				else {
					// On other devices the label, total and size panel are hidden, and the
					// demographics toggle swaps the split panel back out for the count panel.
					sizeLabel.setVisibility(View.GONE);

					totalView.setVisibility(View.GONE);
					sizePanel.setVisibility(View.GONE);
					
					demographicsToggle.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// Before the count panel is shown again, the cursor moves to the end
							// of any typed size and focus returns to the input, so editing
							// continues after the existing digits.
							String value = countInput.getText().toString().trim();
							if ( value.length() > 0 ) {
								countInput.setSelection( value.length() );
								countInput.requestFocus();
							}
							
							countPanel.setVisibility(View.VISIBLE);
							demographicsPanel.setVisibility(View.GONE);
						}
					});
				}
			} else {
				// Setup for view mode and party details
				if ( sizeClass.equalsIgnoreCase("10InchTablet")) {

					// Stored party on a 10InchTablet: sizes 1 to 7 highlight the matching button
					// through selectSize and then call performClick on it.
					if ( grandTotal == 1 ) {
						selectSize(sizeButton1);
						sizeButton1.performClick();
					}
					else if ( grandTotal == 2 ) {
						selectSize(sizeButton2);
						sizeButton2.performClick();
					}
					else if ( grandTotal == 3 ) {
						selectSize(sizeButton3);
						sizeButton3.performClick();
					}
					else if ( grandTotal == 4 ) {
						selectSize(sizeButton4);
						sizeButton4.performClick();
					}
					else if ( grandTotal == 5 ) {
						selectSize(sizeButton5);
						sizeButton5.performClick();
					}
					else if ( grandTotal == 6 ) {
						selectSize(sizeButton6);
						sizeButton6.performClick();
					}
					else if ( grandTotal == 7 ) {
						selectSize(sizeButton7);
						sizeButton7.performClick();
					}
					else {
						// Handle sizes without a size button
						countInput.setText(String.valueOf(grandTotal));
						// A size above 7, or 0 or less, has no button. The size is written into
						// the input, which also fires the text watcher, then parsed back and
						// applied with setCounts the way a typed entry is.
						if ( countInput.getText().toString().length() > 0 ) {
							int value = Integer.parseInt(countInput.getText().toString());
							setCounts(value, 0, 0);
							if (sizeClass.equalsIgnoreCase("10InchTablet")) {
								countPanel.setVisibility(View.GONE);
								demographicsPanel.setVisibility(View.VISIBLE);
							}
							onCountChanged();

							// toggleSoftInput flips the on-screen keyboard's state instead of
							// forcing it open.
							InputMethodManager onScreenKeyboard = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
							onScreenKeyboard.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
						} else {
							onCountCleared();
							countInput.requestFocus();
						}
					}
				}
				else {
					// Other devices just show the stored size in the input, and AddPartyPrimary
					// hosts are notified of it.
					countInput.setText(String.valueOf(grandTotal));
					if (theHost instanceof AddPartyPrimary) {
						onCountChanged();
					}
				}
				
				// On every stored-party path the size is written again and split using the stored
				// child and senior counts; size 5 with 2 children and 1 senior gives setCounts(2,
				// 2, 1).
				countInput.setText(String.valueOf(grandTotal));
				setCounts(grandTotal - partyPacket.getChildren() - partyPacket.getSeniors(), partyPacket.getChildren(), partyPacket.getSeniors());
				// The entry's stack is assigned after setCounts because setCounts empties
				// pickHistory; assigned earlier, it would be wiped before undo could use it.
				pickHistory = partyPacket.getSizeAllocationStack();					
			}
		}

		// Setup size button click handlers with demographic mode support
		sizeButton1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Slot-count mode: each press adds one to slot1Count and grandTotal while
				// slot1Count is at most 98, so the tally stops at 99. Simple mode: the press
				// selects a size of 1, split as one adult.
				if (demographicsOn) {
					if (slot1Count <= 98) {
						slot1Count++;
						grandTotal++;
						if (host instanceof AddPartyPrimary) {
							onCountChanged();
						}
						if (mode == 4) {
							totalView.setText(String.valueOf(grandTotal));
						}
						slot1View.setVisibility(View.VISIBLE);
						slot1View.setText(String.valueOf(slot1Count));
					}
				} else {
					// selectSize runs before setCounts because clearing the input inside it resets
					// the split through the text watcher.
					selectSize(v);
					setCounts(1, 0, 0);
					
					// On a 10InchTablet, unless the option is Off, the split panel is shown. The
					// count panel is hidden and then shown again for any host other than
					// PartyDetailsFinal, so for those hosts both panels end up visible.
					if ( sizeClass.equalsIgnoreCase("10InchTablet") ) {	
						if ( !prefs.getString("demographics_option", "Simple").equalsIgnoreCase("Off") ) {
							countPanel.setVisibility(View.GONE);
							demographicsPanel.setVisibility(View.VISIBLE);
							
							if ( !prefs.getString("demographics_option", "Simple").equalsIgnoreCase("off") && !(theHost instanceof PartyDetailsFinal) ) {
								countPanel.setVisibility(View.VISIBLE);
							}
						}						
					}
					
					onCountChanged();
				}
				
				// In mode 6 the total display follows grandTotal after either kind of press.
				if (mode == 6) {
					totalView.setText(String.valueOf(grandTotal));
				}
			}
		});

		sizeButton2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (demographicsOn) {
					// Cap example: with slot2Count 98 and grandTotal 120, a press gives 99 and
					// 121, and the next press changes nothing.
					if (slot2Count <= 98) {
						grandTotal++;
						slot2Count++;
						if (host instanceof AddPartyPrimary) {
							onCountChanged();
						}
						if (mode == 4) {
							totalView.setText(String.valueOf(grandTotal));
						}
						slot2View.setVisibility(View.VISIBLE);
						slot2View.setText(String.valueOf(slot2Count));
					}
				} else {
					selectSize(v);
					setCounts(2, 0, 0);

					if ( sizeClass.equalsIgnoreCase("10InchTablet") ) {	
						if ( !prefs.getString("demographics_option", "Simple").equalsIgnoreCase("Off") ) {
							countPanel.setVisibility(View.GONE);
							demographicsPanel.setVisibility(View.VISIBLE);					
							
							if ( !prefs.getString("demographics_option", "Simple").equalsIgnoreCase("off") && !(theHost instanceof PartyDetailsFinal) ) {
								countPanel.setVisibility(View.VISIBLE);
							}
						}						
					}
					
					onCountChanged();
				}
				
				if (mode == 6) {
					totalView.setText(String.valueOf(grandTotal));
				}
			}
		});

		sizeButton3.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (demographicsOn) {
					if (slot3Count <= 98) {
						grandTotal++;
						slot3Count++;
						if (host instanceof AddPartyPrimary) {
							onCountChanged();
						}
						if (mode == 4) {
							totalView.setText(String.valueOf(grandTotal));
						}
						slot3View.setVisibility(View.VISIBLE);
						slot3View.setText(String.valueOf(slot3Count));
					}

				} else {
					selectSize(v);
					// A size of 3 starts as three adults; the child and senior buttons can then
					// move any of them.
					setCounts(3, 0, 0);

					if ( sizeClass.equalsIgnoreCase("10InchTablet") ) {	
						if ( !prefs.getString("demographics_option", "Simple").equalsIgnoreCase("Off") ) {
							countPanel.setVisibility(View.GONE);
							demographicsPanel.setVisibility(View.VISIBLE);
							
							if ( !prefs.getString("demographics_option", "Simple").equalsIgnoreCase("off") && !(theHost instanceof PartyDetailsFinal) ) {
								countPanel.setVisibility(View.VISIBLE);
							}
						}						
					}
					
					onCountChanged();
				}
				
				if (mode == 6) {
					totalView.setText(String.valueOf(grandTotal));
				}
			}
		});

		sizeButton4.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (demographicsOn) {
					// Buttons four to seven pick their slot by layout. On the smaller tablets and
					// on dialogs this button feeds slot7Count, shown in slot4View, matching the
					// shifted backgrounds from refreshCounts; on other Activity hosts it feeds
					// slot4Count.
					if (sizeClass.equalsIgnoreCase("Except10InchTablet") || sizeClass.equalsIgnoreCase("7InchTablet") || host instanceof Dialog) {
						if (slot7Count <= 98) {
							grandTotal++;
							slot7Count++;
							if (host instanceof AddPartyPrimary) {
								onCountChanged();
							}
							if (mode == 4) {
								totalView.setText(String.valueOf(grandTotal));
							}
							slot4View.setText(String.valueOf(slot7Count));
						}							
					} else {
						if (host instanceof Activity) {
							if (slot4Count <= 98) {
								grandTotal++;
		
								if (host instanceof AddPartyPrimary) {
									onCountChanged();
								}
								slot4Count++;
								if (mode == 4) {
									totalView.setText(String.valueOf(grandTotal));
								}
		
								slot4View.setText(String.valueOf(slot4Count));
							}
						}
					}
					// The count view is made visible even when the 98 cap blocked the increment.
					slot4View.setVisibility(View.VISIBLE);
				} else {
					selectSize(v);
					setCounts(4, 0, 0);

					if ( sizeClass.equalsIgnoreCase("10InchTablet") ) {	
						if ( !prefs.getString("demographics_option", "Simple").equalsIgnoreCase("Off") ) {
							countPanel.setVisibility(View.GONE);
							demographicsPanel.setVisibility(View.VISIBLE);
							
							if ( !prefs.getString("demographics_option", "Simple").equalsIgnoreCase("off") && !(theHost instanceof PartyDetailsFinal) ) {
								countPanel.setVisibility(View.VISIBLE);
							}
						}						
					}
					
					onCountChanged();
						
				}
				
				if (mode == 6) {
					totalView.setText(String.valueOf(grandTotal));
				}
			}
		});

		sizeButton5.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (demographicsOn) {
					// On tablets and dialogs the fifth button feeds slot4Count, shown in
					// slot5View; elsewhere it feeds slot5Count.
					if (sizeClass.equalsIgnoreCase("Except10InchTablet") || sizeClass.equalsIgnoreCase("7InchTablet") || host instanceof Dialog) {
						if (slot4Count <= 98) {
							grandTotal++;
							slot4Count++;
							if (host instanceof AddPartyPrimary) {
								onCountChanged();
							}
							if (mode == 4) {
								totalView.setText(String.valueOf(grandTotal));
							}
							slot5View.setText(String.valueOf(slot4Count));
						}
					} else {
						if (host instanceof Activity) {
							if (slot5Count <= 98) {
								grandTotal++;
								slot5Count++;
								if (host instanceof AddPartyPrimary) {
									onCountChanged();
								}						
								if (mode == 4) {
									totalView.setText(String.valueOf(grandTotal));
								}
							}							
							// This redraw runs even when the cap blocked the increment, so the
							// view shows the current slot5Count either way.
							slot5View.setText(String.valueOf(slot5Count));
						}
					}
					slot5View.setVisibility(View.VISIBLE);
				} else {
					selectSize(v);
					setCounts(5, 0, 0);
					
					if ( sizeClass.equalsIgnoreCase("10InchTablet") ) {	
						if ( !prefs.getString("demographics_option", "Simple").equalsIgnoreCase("Off") ) {
							countPanel.setVisibility(View.GONE);
							demographicsPanel.setVisibility(View.VISIBLE);

							if ( !prefs.getString("demographics_option", "Simple").equalsIgnoreCase("off") && !(theHost instanceof PartyDetailsFinal) ) {
								countPanel.setVisibility(View.VISIBLE);
							}
						}						
					}
					
					onCountChanged();
				}

				if (mode == 6) {
					totalView.setText(String.valueOf(grandTotal));
				}
			}
		});

		sizeButton6.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (demographicsOn) {
					// Shifted mapping again: slot5Count on tablets and dialogs, slot6Count on
					// other Activity hosts.
					if (sizeClass.equalsIgnoreCase("Except10InchTablet") || sizeClass.equalsIgnoreCase("7InchTablet") || host instanceof Dialog) {
						if (slot5Count <= 98) {
							grandTotal++;
							slot5Count++;
							if (host instanceof AddPartyPrimary) {
								onCountChanged();
							}
							if (mode == 4) {
								totalView.setText(String.valueOf(grandTotal));
							}
							slot6View.setText(String.valueOf(slot5Count));
						}
					} else {
						if (host instanceof Activity) {
							if (slot6Count <= 98) {
								grandTotal++;
								slot6Count++;
								if (host instanceof AddPartyPrimary) {
									onCountChanged();
								}
								if (mode == 4) {
									totalView.setText(String.valueOf(grandTotal));
								}
							}
							slot6View.setText(String.valueOf(slot6Count));
						}
					}
					slot6View.setVisibility(View.VISIBLE);
				} else {
					selectSize(v);
					setCounts(6, 0, 0);

					if ( sizeClass.equalsIgnoreCase("10InchTablet") ) {	
						if ( !prefs.getString("demographics_option", "Simple").equalsIgnoreCase("Off") ) {
							countPanel.setVisibility(View.GONE);
							demographicsPanel.setVisibility(View.VISIBLE);
							
							if ( !prefs.getString("demographics_option", "Simple").equalsIgnoreCase("off") && !(theHost instanceof PartyDetailsFinal) ) {
								countPanel.setVisibility(View.VISIBLE);
							}
						}						
					}
					
					onCountChanged();
				}
				
				if (mode == 6) {
					totalView.setText(String.valueOf(grandTotal));
				}
			}
		});

		sizeButton7.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (demographicsOn) {
					// slot6Count on tablets and dialogs, slot7Count on other Activity hosts.
					if (sizeClass.equalsIgnoreCase("Except10InchTablet") || sizeClass.equalsIgnoreCase("7InchTablet") || host instanceof Dialog) {
						if (slot6Count <= 98) {
							grandTotal++;
							slot6Count++;
							if (host instanceof AddPartyPrimary) {
								onCountChanged();
							}
							if (mode == 4) {
								totalView.setText(String.valueOf(grandTotal));
							}
							slot7View.setText(String.valueOf(slot6Count));
						}
					} else {
						if (host instanceof Activity) {
							if (slot7Count <= 98) {
								grandTotal++;
								slot7Count++;
								if (host instanceof AddPartyPrimary) {
									onCountChanged();
								}
								if (mode == 4) {
									totalView.setText(String.valueOf(grandTotal));
								}
							}
							slot7View.setText(String.valueOf(slot7Count));
						}
					}
					slot7View.setVisibility(View.VISIBLE);
				} else {
					selectSize(v);
					// Simple-mode example: a press gives setCounts(7, 0, 0), seven adults, and the
					// child and senior buttons can then move up to seven of them.
					setCounts(7, 0, 0);

					if ( sizeClass.equalsIgnoreCase("10InchTablet") ) {	
						if ( !prefs.getString("demographics_option", "Simple").equalsIgnoreCase("Off") ) {
							countPanel.setVisibility(View.GONE);
							demographicsPanel.setVisibility(View.VISIBLE);
							
							if ( !prefs.getString("demographics_option", "Simple").equalsIgnoreCase("off") && !(theHost instanceof PartyDetailsFinal) ) {
								countPanel.setVisibility(View.VISIBLE);
							}
						}						
					}
					
					onCountChanged();
				}
				
				if (mode == 6) {
					totalView.setText(String.valueOf(grandTotal));
				}
			}
		});

		resetButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only AddPartyPrimary hosts get onCountCleared here. All slot tallies and
				// grandTotal go to zero and their views are hidden, while the adult, child and
				// senior totals are left as they are.
				if (host instanceof AddPartyPrimary) {
					onCountCleared();
				}
				slot1View.setVisibility(View.GONE);
				slot2View.setVisibility(View.GONE);
				slot3View.setVisibility(View.GONE);
				slot4View.setVisibility(View.GONE);
				slot5View.setVisibility(View.GONE);
				slot6View.setVisibility(View.GONE);
				slot7View.setVisibility(View.GONE);

				grandTotal = 0;
				slot1Count = 0;

				slot4Count = 0;
				slot2Count = 0;
				slot5Count = 0;
				slot3Count = 0;
				slot6Count = 0;
				slot7Count = 0;
				totalView.setText(String.valueOf(0));
			}
		});

		countInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Handles only the Done action. A blank input calls onCountCleared and keeps
				// focus, and a value Integer.parseInt rejects, such as text beyond int range, is
				// ignored.
				boolean handled = false;
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					if (countInput.getText().toString().length() > 0) {
						int value;
						try {
							value = Integer.parseInt(countInput.getText().toString());
						} catch (NumberFormatException e) {
							return handled;
						}
						// A typed size starts as all adults, so 9 becomes setCounts(9, 0, 0); on a
						// 10InchTablet the split panel then replaces the count panel.
						setCounts(value, 0, 0);

						if (sizeClass.equalsIgnoreCase("10InchTablet")) {
							countPanel.setVisibility(View.GONE);
							demographicsPanel.setVisibility(View.VISIBLE);
						}
						onCountChanged();
						
						InputMethodManager onScreenKeyboard = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
						onScreenKeyboard.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);							
					} else {
						onCountCleared();
						countInput.requestFocus();
					}
					// Every path returns false, so the editor's default Done handling also runs.
					handled = false;
				}
				return handled;
			}
		});

		countInput.addTextChangedListener( new TextWatcher() {

			@Override
			public void afterTextChanged(Editable editable) {
				// The split is recomputed only in simple mode; in slot-count mode the watcher goes
				// straight to the grandTotal check.
				if (!demographicsOn) {
					if (editable.toString().trim().length() > 0) {
						// A text of length one, such as the first digit typed into an empty field,
						// clears all button highlights; typing 12 clears them on the 1 only.
						if ( editable.length() == 1 ) {
							clearSizeHighlights();
						}
						
						int value;
						try {
							value = Integer.parseInt(editable.toString().trim());
						} catch (NumberFormatException e) {
							return;
						}
						// Zero resets the split and a positive value replaces it. A negative
						// number such as -2 parses but matches neither branch, so the previous
						// split stays.
						if ( value == 0 ) {
							resetCounts();
						}
						if (value > 0) {
							setCounts(value, 0, 0);
						}

						// Mode 6 copies the typed text into totalView.
						if (mode == 6) {
							totalView.setText(editable.toString().trim());
						}
					} else {
						resetCounts();
						if (mode == 6) {
							totalView.setText("");
						}
					}
				}
				// Runs in both modes whenever grandTotal is 0 after the edit. In simple mode a
				// size-button press that clears existing text therefore produces onCountCleared
				// first and then onCountChanged.
				if (grandTotal == 0) {
					onCountCleared();
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}
			
		});
		
		undoButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Undo pops the latest marker: 8 takes one from childTotal, any other value takes
				// one from seniorTotal, and that guest goes back to adultTotal. From 3 adults,
				// child then senior gives 1 adult, 1 child, 1 senior with stack [8, 9]; undo pops
				// 9, leaving 2 adults, 1 child and no seniors.
				if (pickHistory != null) {
					if (pickHistory.size() > 0) {
						adultCountView.setVisibility(View.VISIBLE);
						int type = ((Integer)pickHistory.pop()).intValue();
						if (type == 8) {
							childTotal--;
							if (childTotal > 0) {
								childCountView.setText(String.valueOf(childTotal));
							} else {
								childCountView.setVisibility(View.GONE);
							}
						} else {
							seniorTotal--;
							if (seniorTotal > 0) {
								seniorCountView.setText(String.valueOf(seniorTotal));
							} else {
								seniorCountView.setVisibility(View.GONE);
							}
						}
						adultCountView.setText(String.valueOf(++adultTotal));
					}
				}
			}
		});

		childButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Moves run only in simple mode. An adult is taken first; when no adults remain, a
				// senior is converted instead.
				if (!demographicsOn) {
					if (adultTotal > 0) {
						if (pickHistory == null) {
							pickHistory = new Stack();
						}
						// Marker 8 records an adult-to-child move for undo; the stack is created
						// here if setup never made one.
						pickHistory.push(Integer.valueOf(8));
						childTotal++;
						childCountView.setVisibility(View.VISIBLE);
						childCountView.setText(String.valueOf(childTotal));
						adultTotal--;
						if (adultTotal == 0) {
							adultCountView.setVisibility(View.GONE);
						} else {
							adultCountView.setText(String.valueOf(adultTotal));
						}
					} else if (seniorTotal > 0) {
						// A senior-to-child move pushes nothing itself. It passes the stack to
						// NoshUtils.replaceStackValue with 9 and 8, and the party size is
						// unchanged.
						NoshUtils.replaceStackValue(pickHistory, 9, 8);
						childTotal++;
						childCountView.setVisibility(View.VISIBLE);
						childCountView.setText(String.valueOf(childTotal));
						seniorTotal--;
						if (seniorTotal == 0) {
							seniorCountView.setVisibility(View.GONE);
						} else {
							seniorCountView.setText(String.valueOf(seniorTotal));
						}
					}
				}
			}
		});

		seniorButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!demographicsOn) {
					if (adultTotal > 0) {
						if (pickHistory == null) {
							pickHistory = new Stack();
						}
						// Marker 9 records an adult-to-senior move.
						pickHistory.push(Integer.valueOf(9));
						seniorTotal++;
						seniorCountView.setVisibility(View.VISIBLE);
						seniorCountView.setText(String.valueOf(seniorTotal));
						adultTotal--;
						if (adultTotal == 0) {
							adultCountView.setVisibility(View.GONE);
						} else {
							adultCountView.setText(String.valueOf(adultTotal));
						}
					} else if (childTotal > 0) {
						// With no adults left, a child becomes a senior and
						// NoshUtils.replaceStackValue gets 8 and 9 instead of a push; 2 children
						// and 0 adults become 1 child and 1 senior.
						NoshUtils.replaceStackValue(pickHistory, 8, 9);
						seniorTotal++;
						seniorCountView.setVisibility(View.VISIBLE);
						seniorCountView.setText(String.valueOf(seniorTotal));
						childTotal--;
						if (childTotal == 0) {
							childCountView.setVisibility(View.GONE);
						} else {
							childCountView.setText(String.valueOf(childTotal));
						}
					}
				}
			}
		});

		// Read-only case: a PartyDetailsFinal host on an Except10InchTablet whose status is
		// removed or seated, compared case-insensitively, has its controls disabled after all the
		// listeners are attached. partyPacket is dereferenced only when the first two tests pass.
		if ((theHost instanceof PartyDetailsFinal) && sizeClass.equalsIgnoreCase("Except10InchTablet") &&  ( partyPacket.getStatus().equalsIgnoreCase("removed") || partyPacket.getStatus().equalsIgnoreCase("seated") ) ) {
			disableAll();
		}

		if ( prefs.getString("demographics_option", "Simple").equalsIgnoreCase("Off") ) {
			// With the option Off, the adult, child and senior frames are hidden, looked up
			// through this activity's own findViewById. The local named demographicsPanel hides
			// the field of the same name and holds the senior frame.
			FrameLayout countSelectionPanel = (FrameLayout) findViewById(ResourceIds.adult_frame);
			FrameLayout demoSelectionPanel = (FrameLayout) findViewById(ResourceIds.child_frame);
			FrameLayout demographicsPanel = (FrameLayout) findViewById(ResourceIds.senior_frame);
			
			countSelectionPanel.setVisibility(View.GONE);
			demoSelectionPanel.setVisibility(View.GONE);
			demographicsPanel.setVisibility(View.GONE);
		}
	}
}
