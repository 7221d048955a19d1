package com.velmerex.list.NoshList;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import app.adapters.ItemSelectionDialog;
import adapters.RoomListAdapter;
import app.adapters.ScheduleAdapter;
import app.adapters.SectionedGridAdapter;
import app.resources.DrawableIds;
import app.resources.LayoutIds;
import app.resources.ResourceIds;
import app.waitlist.ResourceItem;
import app.waitlist.ResourceRepository;
import app.waitlist.ResourceStatus;
import app.waitlist.ResourceStatusStore;
import app.waitlist.RoomRepository;
import app.waitlist.WaitlistEntry;
import app.waitlist2.PartyPopupView;
import com.velmerex.list.NoshList.settings.RoomsSettings;
import com.velmerex.list.NoshList.util.AppConstants;
import com.velmerex.list.NoshList.util.NoshUtils;
import java.util.ArrayList;
import java.util.List;

public class ManageResourceNew extends Activity implements ScheduleAdapter.OnItemClick2, ScheduleAdapter.OnItemToggled, ItemSelectionDialog.Callback, ItemSelectionDialog.OnActionListener, PartyPopupView.ItemActionCallback {
	private List<ResourceItem> items;
	private List<ResourceItem> displayedParties;
	private ResourceRepository resourceStore;
	private ArrayList<ResourceItem> selectedItems;
	private ArrayList<Integer> selectedIds;
	private ResourceItem selectedResource;
	private WaitlistEntry selectedParty;
	int selectedSortType;
	String searchText;
	boolean isLoaded=false;
	private ScheduleAdapter listPresenter;
	private ResourceStatus currentFilter;
	private ArrayList<ResourceStatus> enabledItems;
	int callerMode;
	TextView sortLabel;
	ImageView sortDirectionIcon;
	private ItemSelectionDialog listAdapter;
	private PartyPopupView dialogHost;
	private RecyclerView listView, gridView;
	private SectionedGridAdapter cellAdapter;
	private TextView emptyText, emptyText2;
	private Button assignButton;
	private ImageView addIcon;
	private boolean spatialViewEnabled, gridViewEnabled;
	private boolean isViewReady = false;
	private String rankBy;
	private RadioButton ascAbcRadio;
	SharedPreferences prefs;
	private String currentLayoutName;
	Context context;
	private RadioGroup sortRadioGroup;
	private RadioButton defaultRadio;
	private float density;
	private RoomRepository dataSource;
	private RelativeLayout actionPanel;
	int columnCount;
	long defaultLayoutId;
	/**
	 * Reports isLoaded.
	 */
	public boolean isBusy() {
		if(isLoaded)
			return true;
		return false;
	}
	
	/**
	 * actionPanel must already be bound, because it is read without a null check.
	 */
	public boolean isPanelVisible(){
		if(actionPanel.getVisibility() == View.VISIBLE){
			return true;
		}
		else
			return false;
	}
	
	/**
	 * Maps sortby plus subSort to selectedSortType 0 to 10, then persists the type and direction.
	 * If nothing matches, type 0 and the "abc" label are kept. subSort is read only for size,
	 * status, section and server sorts.
	 */
	public void applySort(String sortby, String subSort, String ranking, String asc) {
		refreshAdapters();
		// Only grouped sorts (size, status, section, server) replace "none" here.
		currentLayoutName="none";
		selectedSortType=0;

		rankBy = ranking;
		searchText = asc;
		String text = NoshUtils.getTranslation("sort_abc", context);
		if(sortby.equalsIgnoreCase("abc")){
			selectedSortType=0;
		}
		else if(sortby.equalsIgnoreCase("time")){
			selectedSortType=1;
			text = NoshUtils.getTranslation("sort_time", context);
		}
		else if(sortby.equalsIgnoreCase("size") && subSort.equalsIgnoreCase("abc")){
			currentLayoutName="size";
			selectedSortType=2;
			text = NoshUtils.getTranslation("sort_size_abc", context);
		}
		else if(sortby.equalsIgnoreCase("size") && subSort.equalsIgnoreCase("time")){
			currentLayoutName="size";
			selectedSortType=3;
			text = NoshUtils.getTranslation("sort_size_time", context);
		}
		else if(sortby.equalsIgnoreCase("status") && subSort.equalsIgnoreCase("abc")){
			currentLayoutName="status";
			selectedSortType=4;
			text = NoshUtils.getTranslation("sort_status_abc", context);
		}
		else if(sortby.equalsIgnoreCase("status") && subSort.equalsIgnoreCase("time")){
			currentLayoutName="status";
			selectedSortType=5;
			text = NoshUtils.getTranslation("sort_status_time", context);
		}
		else if(sortby.equalsIgnoreCase("section") && subSort.equalsIgnoreCase("abc")){
			currentLayoutName="group";
			selectedSortType=6;
		}
		else if(sortby.equalsIgnoreCase("section") && subSort.equalsIgnoreCase("time")){
			currentLayoutName="group";
			selectedSortType=7;
		}
		else if(sortby.equalsIgnoreCase("notes")){
			selectedSortType=8;
			text = NoshUtils.getTranslation("sort_notes", context);
		}
		else if(sortby.equalsIgnoreCase("server") && subSort.equalsIgnoreCase("abc")){
			currentLayoutName="server";
			selectedSortType=9;
			text = NoshUtils.getTranslation("lbl_server", context);
			// Falls back to a literal label when the translation comes back empty.
			if(text.isEmpty())
				text="Server";
		}
		else if(sortby.equalsIgnoreCase("server") && subSort.equalsIgnoreCase("time")){
			currentLayoutName="server";
			selectedSortType=10;
			text = NoshUtils.getTranslation("lbl_server", context);
			if(text.isEmpty())
				text="Server";
		}
		prefs.edit().putInt("selected_sort_type", selectedSortType).apply();
		prefs.edit().putString("new_sorting_type", asc).apply();
		
		// Section sorts get their label only here; until this point they still carry the "abc"
		// text. rankBy is persisted only for section and server sorts.
		if(selectedSortType == 6 || selectedSortType ==7){
			text = NoshUtils.getTranslation("edit_layout_section", context);
			if(ranking.equalsIgnoreCase("groups"))
				text = text + " - " + NoshUtils.getTranslation("display_groups", context);
			else if(ranking.equalsIgnoreCase("people"))
				text = text + " - " + NoshUtils.getTranslation("display_people", context);
			else if(ranking.equalsIgnoreCase("open"))
				text = text + " - " + NoshUtils.getTranslation("status_green_default", context);
			else
				text = text + " - " + NoshUtils.getTranslation("edit_layout_name", context);

			prefs.edit().putString("new_rank_by", rankBy).apply();
		}
		
		// This rebuilds the server label set above and appends the ranking, e.g. "Server - Last
		// Time" for ranking "lasttime".
		if(selectedSortType == 9 || selectedSortType ==10){
			text = NoshUtils.getTranslation("lbl_server", context);
			if(text.isEmpty())
				text="Server";
			
			if(ranking.equalsIgnoreCase("groups"))
				text = text + " - " + NoshUtils.getTranslation("display_groups", context);
			else if(ranking.equalsIgnoreCase("people"))
				text = text + " - " + NoshUtils.getTranslation("display_people", context);
			else if(ranking.equalsIgnoreCase("lasttime"))
				text = text + " - Last Time";
			else
				text = text + " - " + NoshUtils.getTranslation("edit_layout_name", context);

			prefs.edit().putString("new_rank_by", rankBy).apply();
		}
			
		
		sortLabel.setText(text);
		// The direction icon may be absent from the layout, and any value other than "asc" shows
		// the descending icon.
		if(sortDirectionIcon != null){
		if(asc.equalsIgnoreCase("asc"))
			sortDirectionIcon.setBackgroundResource(DrawableIds.sortAscending);
		else
			sortDirectionIcon.setBackgroundResource(DrawableIds.sortDescending);
		}
		// The posted refresh runs only after this method returns, so the refreshAdapters call at
		// the end runs before refreshTables.
		new Handler().post(new Runnable() {
			  @Override
			  public void run() {
				refreshTables(false);
				
			  }
			});

		refreshAdapters();
	}
	
	
	public void openRoomsSettings(){
		Intent in = new Intent(context, RoomsSettings.class);
		startActivity(in);
	}

	
	public void openSectionNotes(){
		Intent in = new Intent(context, SectionNotes.class);
		startActivityForResult(in, 53);
	}
	
	/**
	 * With fewer than 2 columns this is always allowed. Otherwise it is refused while a section
	 * sort (6 or 7) is active.
	 */
	public boolean canSortByGroup(){
		if(columnCount < 2)
			return true;
		if(selectedSortType == 6 || selectedSortType ==7)
			return false;
		else
			return true;
		
	}
	
	/**
	 * Same rule as canSortByGroup, but applied to the server sorts 9 and 10.
	 */
	public boolean canSortByServer(){
		if(columnCount < 2)
			return true;
		if(selectedSortType == 9 || selectedSortType ==10)
			return false;
		else
			return true;
		
	}

	/**
	 * selectedIds and selectedItems are kept in step, one entry each per selected resource. While
	 * either holds entries, a tap toggles multi-selection membership; otherwise it toggles the
	 * single selectedResource.
	 */
	@Override
	public void onItemToggled(int position) {

		int currentPosition = -1;

		if(selectedResource != null)
			currentPosition = indexOfItem(selectedResource);
		else
			currentPosition = -1;

		if(selectedIds.size() > 0){

			//toggle this resource in the multi-selection
			if(selectedIds.size() == 1 && displayedParties.get(position).getPosition() == selectedIds.get(0)){
				if(isViewReady)
					refreshAdapters();
			}
			else if(selectedIds.indexOf(displayedParties.get(position).getPosition()) < 0){
				selectedItems.add(displayedParties.get(position));
				selectedIds.add(displayedParties.get(position).getPosition());
				if(isViewReady)
					updateSelectionView();
			}
			else if(selectedIds.indexOf(displayedParties.get(position).getPosition()) >= 0){
				selectedItems.remove(displayedParties.get(position));
				// The Integer cast makes this remove(Object), which removes the matching id;
				// without it, remove(int) would treat the position as a list index.
				selectedIds.remove((Integer) displayedParties.get(position).getPosition());
				if(isViewReady)
					updateSelectionView();
			}

			listAdapter.refreshItem(position);

		} else {

			// Resource ids are compared case-insensitively, and tapping the current single
			// selection clears it.
			if(selectedResource != null && selectedResource.getResourceId().equalsIgnoreCase(displayedParties.get(position).getResourceId())){
				selectedResource = null;
				if(isViewReady)
					refreshAdapters();

			} else {
				selectedResource = displayedParties.get(position);
				if(isViewReady)
					updateSelectionView();
			}

			// currentPosition is -1 when nothing was selected before the tap.
			listAdapter.refreshItem(currentPosition);
			listAdapter.refreshItem(position);
		}
	}
	
	/**
	 * Always clears the single selection. With no multi-selection yet, the tapped item becomes the
	 * first entry.
	 */
	@Override
	public void onItemSelected(final int position) {
		int currentPosition = -1;
		if(selectedResource != null)
			currentPosition = indexOfItem(selectedResource);
		else
			currentPosition = -1;
		selectedResource = null;
		if(selectedIds.size() > 0){

			//toggle this resource in the multi-selection
			if(selectedIds.size() == 1 && displayedParties.get(position).getPosition() == selectedIds.get(0)){
				if(isViewReady)
					refreshAdapters();
			}
			else if(selectedIds.indexOf(displayedParties.get(position).getPosition()) < 0){
				selectedItems.add(displayedParties.get(position));
				selectedIds.add(displayedParties.get(position).getPosition());
				if(isViewReady)
					updateSelectionView();
			}
			else if(selectedIds.indexOf(displayedParties.get(position).getPosition()) >= 0){
				selectedItems.remove(displayedParties.get(position));
				selectedIds.remove((Integer) displayedParties.get(position).getPosition());
				if(isViewReady)
					updateSelectionView();
			}

		} else {
			selectedItems.add(displayedParties.get(position));
			selectedIds.add(displayedParties.get(position).getPosition());
			if(currentPosition >= 0)
				listAdapter.refreshItem(currentPosition);
			
			if(isViewReady)
				updateSelectionView();
		}
		listAdapter.refreshItem(position);
	}

    //Grid onItemClickListener
	@Override
	public void onItemClick2(final int pos) {
		int currentPosition = -1;
		if(selectedResource != null)
			currentPosition = indexOfItem(selectedResource);
		else
			currentPosition = -1;

		if(selectedIds.size() > 0){

			//toggle this resource in the multi-selection
			if(selectedIds.size() == 1 && items.get(cellAdapter.toInnerPosition(pos)).getPosition() == selectedIds.get(0)){
				if(isViewReady)
					refreshAdapters();
			
			}
			else if(selectedIds.indexOf(items.get(cellAdapter.toInnerPosition(pos)).getPosition()) < 0){
				selectedItems.add(items.get(cellAdapter.toInnerPosition(pos)));
				selectedIds.add(items.get(cellAdapter.toInnerPosition(pos)).getPosition());
				if(isViewReady)
					updateSelectionView();
			}
			else if(selectedIds.indexOf(items.get(cellAdapter.toInnerPosition(pos)).getPosition()) >= 0){
				selectedItems.remove(items.get(cellAdapter.toInnerPosition(pos)));
				selectedIds.remove((Integer) items.get(cellAdapter.toInnerPosition(pos)).getPosition());
				if(isViewReady)
					updateSelectionView();
			}

			cellAdapter.refreshCell(pos, 1);
			updateSelectionHeader();
		} else {

			if(selectedResource != null && selectedResource.getResourceId().equalsIgnoreCase(items.get(cellAdapter.toInnerPosition(pos)).getResourceId())){
				selectedResource = null;
				if(isViewReady)
					refreshAdapters();

			} else {
				// When opened for a party (callerMode > 0), picking a resource returns it to the
				// caller and finishes this screen.
				selectedResource = items.get(cellAdapter.toInnerPosition(pos));
				
				//hand the chosen resource back to whoever opened this screen for a party
				if(callerMode > 0
						&& selectedParty != null){
					if(callerMode == 3){
						Intent intent = new Intent();
						intent.putExtra("return_msg", "refresh_currentview");
						intent.putExtra("new_resource_id", selectedResource.getResourceId());
						// -1 is Activity.RESULT_OK.
						setResult(-1, intent);
						finish();
					} else if (callerMode == 2 ||
							callerMode == 4){
						final String temp= items.get(cellAdapter.toInnerPosition(pos)).getResourceId();
						Intent intent = new Intent();
						// setPackage limits the broadcast to receivers inside this application
						// package. Mode 2 and mode 4 differ only in the action name.
						intent.setPackage("com.velmerex.list.NoshList");
						if(callerMode == 2)
							intent.setAction("update_party_resource_from_manage_resource_view");
						else
							intent.setAction("update_party_resource_from_manage_resource_view_reserve");
						intent.putExtra("selected_party", selectedParty);
						intent.putExtra("new_resource_str", temp);
						sendBroadcast(intent);
						finish();
					} else {
						// For other positive caller modes, a party whose status is "waiting" is
						// reported as "upcoming"; any other status is reported as "seated".
						String partyType = selectedParty.getStatus().equalsIgnoreCase("waiting") ? "upcoming" : "seated";
						Intent intent = new Intent();
						intent.putExtra("return_msg", "refresh_currentview");
						intent.putExtra("party_type", partyType);
						intent.putExtra("new_resource_id", selectedResource.getResourceId());
						setResult(-1, intent);
						finish();
					}

				}

				if(isViewReady)
					updateSelectionView();
			}
			// finish() does not return early, so the selection view and both cells are still
			// refreshed after a result is handed back.
			cellAdapter.refreshCell(cellAdapter.toOuterPosition(currentPosition), 1);
			cellAdapter.refreshCell(pos, 1);
		}

	}
	

	/**
	 * When the panel is visible, the selected resources go along as one comma-joined string. For
	 * example, ids "4" and "7" become "4,7". Without a multi-selection, selectedResource must be
	 * set.
	 */
	public void openAddParty2(){
				Intent in = new Intent(context, AddPartyPrimary.class);
				if(isPanelVisible()){
					in.putExtra("AddPartyMangeResource", "AddPartyForManageResource");
					in.putExtra("add_from_view", "grid_bottom");
					if(selectedIds.size() > 0){
						StringBuilder sb =new StringBuilder();  
			
				    	for (ResourceItem result : selectedItems) { 
				            // A separator goes before every id except the first.
				            if(!sb.toString().isEmpty())
				            	sb.append( "," );
				            sb.append(result.getResourceId());
				         }
					    in.putExtra("ReservationTableNumber", sb.toString());
					}
					else {
						in.putExtra("ReservationTableNumber", selectedResource.getResourceId());
					}	
					refreshAdapters();
				}
				startActivityForResult(in, 21);

	}
	
/**
 * "No" sits on the positive button and "yes" on the negative one, so only the negative listener
 * changes anything. The same layout is used by every confirmation dialog in this class.
 */
public void checkOffResource(final View view){
		
		if(selectedIds.size()>0){
			String message = NoshUtils.getTranslation("resources_clear_message", context);
			// The placeholder becomes the selection count, e.g. "3" for three resources.
			message = message.replace("[number_of_places]", String.valueOf(selectedIds.size()));
	    	new AlertDialog.Builder(context)
			.setTitle(message)
			.setPositiveButton(NoshUtils.getTranslation("toggle_no", context), null)
			.setNegativeButton(NoshUtils.getTranslation("toggle_yes", context), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					resourceStore.applyStatusToResources(selectedItems, currentFilter);
					refreshAdapters();
					Handler h = new Handler();
					h.post(new Runnable() {
						  @Override
						  public void run() {
							if(gridViewEnabled)
							  refreshTables(false);
							else if(spatialViewEnabled)
								drawResources();
							else
								refreshResourceList();
						  }
						});
				}
			}).show();
		} else {
			// With no multi-selection, the tapped view's tag must be a ResourceItem.
			final ResourceItem resource = (ResourceItem) view.getTag();
			final WaitlistEntry party = resource.getPrimaryRef();
			if(party != null && party.getTakenResource()){
				// An existing single selection takes priority, so that resource is checked off
				// instead of the tapped view's tag.
				if(selectedResource == null)
					selectedResource = resource;
				// Copied when the dialog opens, so a later selection change does not alter which
				// resource gets checked off.
				final ResourceItem selected = selectedResource;
				new AlertDialog.Builder(context)
				.setTitle(NoshUtils.getTranslation("clear_assignment_confirmation", context))
				.setPositiveButton(NoshUtils.getTranslation("toggle_no", context), null)
				.setNegativeButton(NoshUtils.getTranslation("toggle_yes", context), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						resourceStore.checkOffResource(selected);
						refreshAdapters();
						Handler h = new Handler();
						h.post(new Runnable() {
							  @Override
							  public void run() {
								if(gridViewEnabled)
							      refreshTables(false);
								else if(spatialViewEnabled)
									drawResources();
								else
									refreshResourceList();
							  }
							});
					}
    		    }).show();
			} else {
				new AlertDialog.Builder(context)
				.setTitle(NoshUtils.getTranslation("clear_assignment_confirmation", context))
				.setPositiveButton(NoshUtils.getTranslation("toggle_no", context), null)
				.setNegativeButton(NoshUtils.getTranslation("toggle_yes", context), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						if(gridViewEnabled){
							assignResource(resource, currentFilter);
							refreshAdapters();
						}
						else {
							assignResource(resource, currentFilter);
							refreshAdapters();
						}
							
					}
    		    }).show();
			}
		}
	}
	
	/** Applies the tapped status to the selected resource, or to all
	 * selected resources after confirmation
	 */
	@Override
	public void colorSelected(final View statusView) {
		// If the tag's value matches no enum id, the first enum entry's colors are used. The
		// enum's text color is stored in bgColor and draws the stroke, while its background color
		// is stored in textColor and fills the shape.
		AppConstants.ResourceStatusColor bgColors = AppConstants.ResourceStatusColor.values()[0];
		String bgColor = bgColors.getTextColor();
		String textColor = bgColors.getBgColor();
		for(AppConstants.ResourceStatusColor color : AppConstants.ResourceStatusColor.values()){
			if(color.getId() == ((ResourceStatus) statusView.getTag()).getValue()){
				bgColor = color.getTextColor();
				textColor = color.getBgColor();
			}
		}
		
		final TextView text = (TextView) statusView;
		final GradientDrawable b = new GradientDrawable();
		b.setShape(GradientDrawable.RECTANGLE);
		b.setStroke(2, Color.parseColor(bgColor));
		b.setColor(Color.parseColor(textColor));
		// With a multi-selection the status goes to all selected resources after confirmation;
		// otherwise it goes straight to selectedResource.
		if(selectedIds.size()>0){
			new AlertDialog.Builder(context)
			.setTitle(NoshUtils.getTranslation("change_status_multiple", context).replace("[size]", String.valueOf(selectedIds.size())))
			.setPositiveButton(NoshUtils.getTranslation("toggle_no", context), null)
			.setNegativeButton(NoshUtils.getTranslation("toggle_yes", context), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					assignButton.setBackground(b);
					assignButton.setText(text.getText());
					resourceStore.applyStatusToResources(selectedItems, (ResourceStatus) statusView.getTag());
					if(dialogHost != null)
						dialogHost.setVisible(false);
					Handler h = new Handler();
					h.post(new Runnable() {
						  @Override
						  public void run() {
							if(gridViewEnabled)
							  refreshTables(false);
							else if(spatialViewEnabled)
								drawResources();
							else
								refreshResourceList();
						  }
						});
					refreshAdapters();
				}
			}).show();
		} else {
		assignButton.setBackground(b);
		assignButton.setText(text.getText());
		assignResource(selectedResource, (ResourceStatus) statusView.getTag());
		if(dialogHost != null)
			dialogHost.setVisible(false);
		refreshAdapters();
		}
	}

	@Override
	public void showRoomsList(final ArrayList parties) {
		final ListView lv = (ListView)findViewById(ResourceIds.roomsList);
		RoomListAdapter adapter = new RoomListAdapter(context, parties);
		lv.setAdapter(adapter);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				// position indexes into the same list handed to the adapter.
				WaitlistEntry party= (WaitlistEntry)parties.get(position);
				filterPartyList(party);
				
			}
		});
	}


	@Override
	public void populateStatusButtons() {
		LinearLayout lv = (LinearLayout) findViewById(ResourceIds.statusButtons);
		lv.removeAllViews();
		// Enabled statuses are loaded once, ordered by STATUSVALUE. An empty result is queried
		// again on the next call, and enabledItems must not be null.
		if(enabledItems.size()<=0){
			ResourceStatusStore dbh;  
			dbh = new ResourceStatusStore(this);
			String query = "ENABLED=1";
			String sortOn = "STATUSVALUE";
			enabledItems = dbh.queryStatuses(query, sortOn);
		}
		for(ResourceStatus status : enabledItems){
			int value =status.getValue();
			// Black is used when no status color id matches.
			String bColor = "#000000";
			for(AppConstants.ResourceStatusColor color : AppConstants.ResourceStatusColor.values()){
				if(color.getId() == value){
					bColor = color.getTextColor();
				}
			}
			View v = View.inflate(context, LayoutIds.statusButtonItem,null);
			TextView tt = (TextView) v.findViewById(ResourceIds.statusButtonText);
			tt.setText(NoshUtils.capitalize(status.getName()));
			tt.setTextColor(Color.parseColor(bColor));
			// colorSelected reads the status back from this tag.
			tt.setTag(status);
			lv.addView(v);
		}
		
		
	}


	/**
	 * Wraps the single party in a one-element list for showAssignPopup.
	 */
	public void assignToView(final View v, WaitlistEntry party) {
		ArrayList<WaitlistEntry> partyList = new ArrayList<WaitlistEntry>();
		partyList.add(party);
		showAssignPopup(v, partyList);
	}
}
