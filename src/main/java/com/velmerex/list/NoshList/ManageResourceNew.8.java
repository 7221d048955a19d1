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
import android.text.Html;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.core.content.ContextCompat;
import app.resources.DrawableIds;
import app.resources.ResourceIds;
import app.resources.LayoutIds;

import app.adapters.ItemSelectionDialog;
import app.adapters.SectionedGridAdapter;
import app.adapters.ScheduleAdapter;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import app.waitlist.WaitlistEntry;
import app.waitlist.RoomRepository;
import app.waitlist.ResourceEntry;
import app.waitlist.ResourceRepository;
import app.waitlist.ResourceStatus;
import app.waitlist2.WaitlistAdapter;
import app.waitlist2.PartyPopupView;
import app.waitlist2.ListPopup;

/**
 * Activity that shows resources as a grid, a spatial floor or a list, and assigns waitlist parties
 * to them. Refreshes pick the grid first, then the spatial view, then the list.
 */
public class ManageResourceNew extends Activity implements ScheduleAdapter.OnItemClickListener, ScheduleAdapter.OnItemLongClickListener, ItemSelectionDialog.ItemSelectionListener, ItemSelectionDialog.ItemActionListener, PartyPopupView.ItemActionCallback {

	private boolean isViewReady = false;
	private boolean floorInitialized = false;
	private List items;
	private ArrayList selectedIds;
	Context context;
	private int placeCount;
	private int displayMode;
	SharedPreferences prefs;
	private ResourceRepository resourceStore;
	private float density;
	private boolean gridViewEnabled;
	private boolean isFloorLayout;
	private boolean spatialViewEnabled;
	private PartyPopupView dialogHost;
	private ResourceStatus currentFilter;
	private SectionedGridAdapter cellAdapter;
	private RadioButton ascTimeRadio;
	private RadioButton ascAbcRadio;
	private RadioButton descAbcRadio;
	private TextView emptyText2;
	private TextView emptyText;
	private ArrayList selectedItems;
	int selectedSizeType;
	private TextView assignLabel;
	private RadioGroup sortRadioGroup;
	private ScheduleAdapter listPresenter;
	private RadioButton cancelRadio;
	private RoomRepository dataSource;
	private ImageView addIcon;
	private TextView headerText;
	private ImageView notesCheck;
	private TextView actionButton;
	private ImageView statusIcon;
	private ImageView sortIconTop;
	private String currentLayoutName;

	/**
	 * Shows the parties found for the anchor view. Several parties are listed
	 * to pick one from; a single party gets its assign, notify and serve
	 * actions.
	 */
	private void showAssignPopup(final View anchor, final ArrayList entries) {
		final WaitlistAdapter adapter = new WaitlistAdapter(
				context, entries, -200);
		final ListPopup popup = ListPopup.create(context,
				LayoutIds.list_popup, 0,
				"split_arrow");
		popup.listView.setAdapter(adapter);
		popup.configure(
				com.velmerex.list.NoshList.util.NoshUtils.getString("select_customer",
						context), 500, 0, false);
		popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				// Every path that closes the popup, including the button handlers, ends here and
				// releases it.
				popup.release();
			}
		});
		TextView addNewView = (TextView) popup.contentView
				.findViewById(ResourceIds.add_new_text);
		if (addNewView != null) {
			addNewView.setVisibility(View.VISIBLE);
			addNewView.setText(com.velmerex.list.NoshList.util.NoshUtils.getString(
					"add_new", context));
			addNewView.setOnClickListener(new View.OnClickListener() {
				@Override 
				public void onClick(View view) {
					openAddParty2();
					popup.dismiss();
				}
			});
		}
		if (entries.size() > 1) {
			popup.show(anchor);
			popup.listView
					.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView parent,
								View itemView, int position, long id) {
							final WaitlistEntry selectedEntry = (WaitlistEntry) entries
									.get(position);
							popup.dismiss();
							assignToView(anchor, selectedEntry);
						}
					});
		} else {
			// With a single party, taps on the row do nothing; its actions go through the buttons.
			popup.listView.setOnItemClickListener(null);
			RelativeLayout layoutRow = (RelativeLayout) popup.contentView.findViewById(ResourceIds.action_layout);
			if (layoutRow != null) {
				layoutRow.setVisibility(View.VISIBLE);
			}
			Button assignOnlyButton = (Button) popup.contentView
					.findViewById(ResourceIds.assign_only_button);
			if (assignOnlyButton != null) {
				assignOnlyButton.setText(com.velmerex.list.NoshList.util.NoshUtils
						.getString("action_assign_only", context));
			}
			Button notifyButton = (Button) popup.contentView
					.findViewById(ResourceIds.notify_button);
			if (notifyButton != null) {
				notifyButton.setText(com.velmerex.list.NoshList.util.NoshUtils
						.getString("action_assign_notify", context));
				// Notify starts hidden. The phone check below is the only place that shows it
				// again, so the pre-assigned relabel stays invisible for a party without a number.
				notifyButton.setVisibility(View.GONE);
			}

			// Only a single party reaches this branch. entries must not be empty, since get(0)
			// throws on an empty list.
			final WaitlistEntry hostEntry = (WaitlistEntry) entries.get(0);
			ArrayList hostResourceIds = hostEntry.getResourceIds();
			ResourceEntry currentPlace = getCurrentParty();
			// The party counts as pre-assigned when the current resource's id is among its
			// resource ids. With no current resource it never does.
			boolean isPreAssigned = (currentPlace != null && hostResourceIds
					.contains(currentPlace.getId()));

			if (isPreAssigned) {
				// Party already sits on the current resource: only notify it
				if (assignOnlyButton != null)
					assignOnlyButton.setVisibility(View.GONE);
				if (notifyButton != null) {
					notifyButton
							.setText(com.velmerex.list.NoshList.util.NoshUtils
									.getString("waitlist_header_notify", context));
					notifyButton.setBackground(ContextCompat.getDrawable(
							context, DrawableIds.button_background));
				}
			} else {
				if (assignOnlyButton != null)
					assignOnlyButton.setVisibility(View.VISIBLE);
				if (notifyButton != null) {
					notifyButton.setBackground(ContextCompat.getDrawable(
							context, DrawableIds.button_background));
				}
			}

			// Notifying needs a phone number
			if (hostEntry.getCustomer()
					.getPhoneNumber() != null
					&& !hostEntry.getCustomer()
							.getPhoneNumber().isEmpty()) {
				if (notifyButton != null) {
					notifyButton.setVisibility(View.VISIBLE);
				}
			}

			popup.show(anchor);

			if (assignOnlyButton != null) {
				assignOnlyButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						popup.dismiss();
						showWithoutSelection(hostEntry, false);
					}
				});
			}

			if (notifyButton != null) {
				notifyButton.setOnClickListener(new NotifyClickListener(hostEntry, entries, popup));
			}

			Button serveNowButton = (Button) popup.contentView
					.findViewById(ResourceIds.serve_now_button);
			if (serveNowButton != null) {
				serveNowButton.setText(com.velmerex.list.NoshList.util.NoshUtils
						.getString("serve_now", context));
				serveNowButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						showWithoutSelection(hostEntry, true);
						popup.dismiss();
					}
				});
			}
		}
	}

	/**
	 * Sends the given ratio and the screen height to the main screen by broadcast.
	 */
	private void broadcastScreenRatio(int ratio) {
		final int screenHeight = this.getScreenHeight();
		Intent intent = new Intent();
		// Limits delivery to receivers in this app's package.
		intent.setPackage("com.velmerex.list.NoshList");
		intent.setAction("adjust_main_screen_to_ratio");
		intent.putExtra("resheight", ratio);
		intent.putExtra("height", screenHeight);
		sendBroadcast(intent);
	}

	/**
	 * Shows the multi-select count and turns the action button into Done while anything is
	 * selected, or into a plain Cancel when nothing is.
	 */
	private void updateSelectionHeader() {
		// The header is only maintained when selectedSizeType is above 0.
		if (selectedSizeType > 0) {
			TextView headerView = (TextView) findViewById(ResourceIds.selection_header);
			if (headerView != null) {
				if (selectedIds.size() > 0) {
					String labelBase = com.velmerex.list.NoshList.util.NoshUtils
							.getString("resource_action_multiselect", context);
					// An empty lookup result falls back to the English text.
					if (labelBase.isEmpty()) {
						labelBase = "Multi-Select";
					}
					String selectedWord = com.velmerex.list.NoshList.util.NoshUtils
							.getString("resource_action_selected", context);
					if (selectedWord.isEmpty()) {
						selectedWord = "selected";
					}
					// With 3 selected and no translations, this renders "Multi-Select" in bold, a
					// line break, then "3 selected".
					String labelText = "<strong>" + labelBase + "</strong>"
							+ "<br />" + selectedIds.size() + " "
							+ selectedWord;
					headerView.setText(Html
							.fromHtml(labelText));
					if (actionButton != null) {
						String doneLabel = com.velmerex.list.NoshList.util.NoshUtils
								.getString("action_done", context);
						if (doneLabel.isEmpty()) {
							doneLabel = "Done";
						}
						GradientDrawable background = new GradientDrawable();
						// Shape 0 is a rectangle. Stroke width, radius and padding are in pixels.
						background.setShape(0);
						background.setColor(Color.parseColor("#60bdbd"));
						background.setStroke(2, Color.WHITE);
						background.setCornerRadius(5F);
						actionButton.setBackground(background);
						actionButton.setPadding(10, 3, 10, 3);
						actionButton.setTextColor(Color.parseColor("#ffffff"));
						actionButton.setText(doneLabel);
					}
				} else {
					headerView.setText(Html
							.fromHtml("Tap to Assign"));
					if (actionButton != null) {
						String cancelLabel = com.velmerex.list.NoshList.util.NoshUtils
								.getString("action_cancel", context);
						if (cancelLabel.isEmpty()) {
							cancelLabel = "Cancel";
						}
						// Resource id 0 removes the Done background set in the other branch.
						actionButton.setBackgroundResource(0);
						actionButton.setText(cancelLabel);
					}
				}
			}
		}
	}

	/**
	 * Applies a status to a resource. Clearing a seated party goes through removeAssignment
	 * instead of a plain status update.
	 */
	private void assignResource(final ResourceEntry selectedEntry,
			final ResourceStatus status) {
		// The party popup is hidden first, even when selectedEntry is null.
		if (dialogHost != null) {
			dialogHost.setVisible(false);
		}
		if (selectedEntry != null) {
			// status must not be null; its type is read before any other check.
			if (status.getType() <= 0) {
				WaitlistEntry assignedParty = selectedEntry.getAssignedParty();
				if (assignedParty != null && assignedParty.isSeated()) {
					// While a multi-selection is active, the assignment is removed at once without
					// asking.
					if (selectedIds.size() > 0) {
						resourceStore.removeAssignment(selectedEntry);
					} else {
						// The positive button carries the "toggle_no" label and only closes the
						// dialog. The change is applied from the negative "toggle_yes" button. A
						// seated party's clearing is confirmed only when nothing is
						// multi-selected.
						new AlertDialog.Builder(context)
								.setTitle(
										com.velmerex.list.NoshList.util.NoshUtils
												.getString(
														"clear_assignment_confirmation",
														context))
								.setPositiveButton(
										com.velmerex.list.NoshList.util.NoshUtils
												.getString("toggle_no", context),
										null)
								.setNegativeButton(
										com.velmerex.list.NoshList.util.NoshUtils
												.getString("toggle_yes",
														context),
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(
													DialogInterface dialogInterface,
													int optionChosen) {
												// A negative type keeps the party on the resource
												// and only records the new status; type 0 clears the
												// assignment.
												if (status.getType() != 0) {
													selectedEntry
															.setStatusId(status
																	.getId());
													selectedEntry
															.setPlaceStatus(status);
													Date currentDate = new Date();
													selectedEntry
															.setModifiedDate(currentDate);
													selectedEntry
															.setStatusChangeDate(new Date());
													resourceStore
															.updateResource(selectedEntry);
												} else {
													resourceStore
															.removeAssignment(selectedEntry);
												}
												onResourcesChanged();
												new Handler()
														.post(new Runnable() {
															@Override
															public void run() {
																if (gridViewEnabled) {
																	refreshTables(false);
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
					// Returning here keeps the general status update below from running for a
					// seated party, whether it was cleared, left to the dialog or left alone.
					return;
				}
			}
			selectedEntry.setStatusId(status.getId());
			selectedEntry.setPlaceStatus(status);
			Date currentDate = new Date();
			selectedEntry.setModifiedDate(currentDate);
			selectedEntry.setStatusChangeDate(new Date());
			resourceStore.updateResource(selectedEntry);
			// The refresh runs after the current handler call returns, so it sees the state left
			// by onResourcesChanged.
			Handler handler = new Handler();
			onResourcesChanged();
			handler.post(new Runnable() {
				@Override
				public void run() {
					if (gridViewEnabled) {
						refreshTables(false);
					} else if (spatialViewEnabled) {
						drawResources();
					} else {
						refreshResourceList();
					}
				}
			});
		}
	}

	/**
	 * Advances the per-minute counters of every resource and rewrites the labels of those that
	 * show one.
	 */
	private void refreshResourceLabels() {
		final String minutesSuffix = com.velmerex.list.NoshList.util.NoshUtils
				.getString("app_min", context);
		final String minutesWord = com.velmerex.list.NoshList.util.NoshUtils
				.getString("minutes_shortened", context);
		int itemIndex = 0;
		// Each call advances the counters by one and the labels read them as minutes. Example with
		// displayMode 0: a seated entry whose status type is not 1, at duration 12 and lastUpdate
		// 3, becomes 13 and 4 and shows "13 (4)" followed by the minutes_shortened text.
		for (ResourceEntry entry : (List<ResourceEntry>) items) {
			final WaitlistEntry assignedParty = entry.getAssignedParty();
			String durationText = "";
			if (assignedParty != null && assignedParty.isSeated()) {
				// A seated entry at a status of type 1 advances only its duration. Any other
				// status also advances lastUpdate and shows it in brackets.
				if (entry.getStatus().getType() == 1) {
					entry.setDurationMs(entry.getDurationMs() + 1);
					items.set(itemIndex, entry);
					if (displayMode == 0) {
						durationText = entry.getDurationMs() + " " + minutesWord;
					} else {
						durationText = entry.getDurationMs() + " " + minutesSuffix;
					}
				} else {
					entry.setDurationMs(entry.getDurationMs() + 1);
					entry.setLastUpdate(entry.getLastUpdate() + 1);
					items.set(itemIndex, entry);
					if (displayMode == 0) {
						durationText = entry.getDurationMs() + " (" + entry.getLastUpdate() + ") "
								+ minutesWord;
					} else {
						durationText = entry.getDurationMs() + " " + minutesSuffix + " ("
								+ entry.getLastUpdate() + ")";
					}
				}
			} else if (entry.getStatus().getType() > 0) {
				// An unseated entry counts only lastUpdate, and only while its status type is
				// above 0. Otherwise it gets no label and its counters stay unchanged.
				entry.setLastUpdate(entry.getLastUpdate() + 1);
				items.set(itemIndex, entry);
				if (displayMode == 0) {
					durationText = entry.getLastUpdate() + " " + minutesWord;
				} else {
					durationText = String.valueOf(entry.getLastUpdate());
				}
			}
			if (!durationText.isEmpty()) {
				// The cell is addressed by toOuterPosition of the item index, not by the index
				// itself.
				cellAdapter.updateCell(cellAdapter.toOuterPosition(itemIndex),
						durationText);
			}
			// The index advances for every entry, labelled or not, so it stays aligned with items.
			itemIndex++;
		}
		// The presenter gets the whole list on every call, even when no label changed.
		listPresenter.replaceItems(items);
	}
	
/**
 * Sends a notification for the chosen party, after dismissing the popup.
 */
private class NotifyClickListener implements View.OnClickListener {
private final WaitlistEntry _waitlistEntry;
private final ListPopup _listPopup;

NotifyClickListener(WaitlistEntry waitlistEntry, ArrayList waitlistEntries, ListPopup listPopup) {
this._waitlistEntry = waitlistEntry;
this._listPopup = listPopup;
}

@Override
public void onClick(View view) {
WaitlistEntry selectedEntry = _waitlistEntry;
_listPopup.dismiss();
selectedEntry.setEventType(-2000);
ArrayList waitlistData = new ArrayList();
waitlistData.add(selectedEntry);
ResourceEntry assignedPlace = getCurrentParty();
// The notification is sent whether or not a current resource exists. Without one, the assign flow
// without serving is opened as well.
if (assignedPlace == null) {
showWithoutSelection(selectedEntry, false);
}
dataSource.notifyParties(waitlistData);
}
}

}
