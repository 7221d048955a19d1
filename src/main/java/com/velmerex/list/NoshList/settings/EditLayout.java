/*
 * Lets the user reassign the section and color of each resource in one layout, chosen by the
 * layout_key extra. The list adapter calls the public methods to open pickers or to change the
 * multi-selection. A picker then applies the choice to every item in selectedItems, or to the row
 * at selectedIndex when nothing is selected. Each change is written through ResourceStore at once
 * and is also merged into pendingChanges, one LayoutMapping per mapping id, which goes to the
 * store as one batch on back. A broadcast reloads the list while the screen is open.
 */
package com.velmerex.list.NoshList.settings;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.velmerex.list.NoshList.NotesView;
import com.velmerex.list.NoshList.util.AppConstants;
import com.velmerex.list.NoshList.util.NoshUtils;

import app.adapters.LayoutEditAdapter;
import app.adapters.OptionListAdapter;
import app.waitlist.FormField;
import app.waitlist.LayoutMapping;
import app.waitlist.NamedRecord;
import app.waitlist.ResourceItem;
import app.waitlist.ResourceRepository;
import app.waitlist.ResourceStore;
import app.waitlist.Section;
import app.waitlist2.ListPopup;
import app.waitlist2.PartyPopupView;
import app.resources.LayoutIds;
import app.resources.ResourceIds;
import app.resources.StringIds;

import java.util.ArrayList;

/**
 * Acts as delegate for the color popover: buildColorSwatches fills it, and each swatch tap applies
 * its color. When nothing is multi-selected, selectedIndex must be set by one of the open methods
 * before a picker applies a choice.
 */
public class EditLayout extends Activity implements PartyPopupView.Delegate, PartyPopupView.ItemActionCallback {
    /**
     * Rows shown by the adapter. setupList and refreshList replace the whole list, so positions
     * always refer to the latest query.
     */
    private ArrayList items;
    /**
     * Row the last picker was opened for; it is used only when selectedItems is empty.
     */
    private int selectedIndex;
    /**
     * Multi-selection kept by addToSelection and removeFromSelection. It is created in setupList,
     * so it exists only after onCreate.
     */
    private ArrayList selectedItems;
    private LayoutEditAdapter adapter;
    /**
     * Primary key read from the intent. layoutName is the id string looked up from it, and that
     * string is what each LayoutMapping stores.
     */
    private long layoutId;
    /**
     * Width taken from the layout params of the root content child and passed to ListPopup; it is
     * 0 if it can't be read.
     */
    private int contentWidth;
    private String layoutName;
    /**
     * Unsent edits, at most one per mapping id (enforced through indexOfChange), flushed by
     * saveChanges.
     */
    private ArrayList pendingChanges;
    private PartyPopupView popover;
    private BroadcastReceiver receiver;

    /**
     * Offers the section choice in one of two ways. When the deviceCategory string equals
     * Except10InchTablet, it starts NotesView for a result with the current section's id (or "0"),
     * and onActivityResult applies the reply. Otherwise it shows an inline popup listing every
     * group, anchored at view.
     */
    private void showSectionPicker(final Section section, final View view) {
        if (getResources().getString(StringIds.deviceCategory).equalsIgnoreCase("Except10InchTablet")) {
            Intent intent = new Intent(this, NotesView.class);
            intent.putExtra("ManageActivityFor", "selectSection");
            if (section != null) {
                intent.putExtra("grp", String.valueOf(section.getId()));
            } else {
                intent.putExtra("grp", "0");
            }
            EditLayout.this.startActivityForResult(intent, 1);
        } else {
            ArrayList<String> optionStrings = new ArrayList<>();
            final ArrayList<Section> sections = new ResourceStore(this).getAllGroups();
            for (Section sectionObj : sections) {
                optionStrings.add(sectionObj.getName());
            }
            // Preselects by name, so the index stays -1 (nothing highlighted) when section is null
            // or its name is not in the list. If two groups share a name, the first match wins.
            int selectIndex = -1;
            if (section != null) {
                selectIndex = optionStrings.indexOf(section.getName());
            }
            OptionListAdapter adapter = new OptionListAdapter(this, optionStrings, selectIndex, "");
            final ListPopup popup = ListPopup.create(this, LayoutIds.popupList, contentWidth, "");
            popup.configure(NoshUtils.getTranslation("edit_layout_section", this), 325, 200, false);
            popup.listView.setAdapter(adapter);
            popup.show(view);
            popup.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The option strings were built from sections in the same order, so one
                    // position indexes both lists.
                    applySection(sections.get(position));
                    popup.dismiss();
                }
            });
            popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    // Resets the anchor's text color on any dismissal (pick, clear or cancel): one
                    // color when the picker was opened for an existing section, and a second color
                    // otherwise.
                    TextView tv = (TextView) view;
                    if (section != null) {
                        tv.setTextColor(Color.parseColor("#31B6B5"));
                    } else {
                        tv.setTextColor(Color.parseColor("#808080"));
                    }
                    popup.dismiss();
                }
            });
            // Both buttons are optional in the popup layout, and each is shown only if it is
            // found. Clear applies a null section, which recordSection stores as an empty group
            // id.
            TextView clearBtn = (TextView) popup.contentView.findViewById(ResourceIds.clearButton);
            TextView cancelBtn = (TextView) popup.contentView.findViewById(ResourceIds.cancelButton);
            if (clearBtn != null) {
                clearBtn.setVisibility(View.VISIBLE);
                clearBtn.setText(NoshUtils.getTranslation("button_clear", EditLayout.this));
                clearBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        applySection(null);
                        popup.dismiss();
                    }
                });
            }
            if (cancelBtn != null) {
                cancelBtn.setVisibility(View.VISIBLE);
                cancelBtn.setText(NoshUtils.getTranslation("action_cancel", EditLayout.this));
                cancelBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        popup.dismiss();
                    }
                });
            }
        }
    }

    /**
     * Binds four label views to translation keys and lets NoshUtils set their text.
     */
    private void applyTextLabels() {
        ArrayList<FormField> fields = new ArrayList<>();
        fields.add(new FormField((TextView)this.findViewById(ResourceIds.editLayoutNameLabel),"edit_layout_name"));
        fields.add(new FormField((TextView)this.findViewById(ResourceIds.editLayoutSectionLabel),"edit_layout_section"));
        fields.add(new FormField((TextView)this.findViewById(ResourceIds.editLayoutColorLabel),"edit_layout_color"));
        fields.add(new FormField((TextView)this.findViewById(ResourceIds.editLayoutSizeLabel),"edit_layout_size"));
        NoshUtils.applyLanguageToViews(fields,this);
    }

    /**
     * Merges a color choice into pendingChanges. An existing entry for the item's mapping id just
     * gets the new color. Otherwise a new mapping is filled from the item, taking the group id
     * from the item's type when it has one. Example: coloring the same row twice leaves one entry
     * holding the second color.
     */
    private void recordColor(int colorIndex, final ResourceItem item) {
        String mappingId = new ResourceStore(this).getMappingLayoutId(item.getPosition(), layoutId);
        int changeIndex = indexOfChange(mappingId);
        final LayoutMapping change;
        if (changeIndex >= 0) {
            change = (LayoutMapping) pendingChanges.get(changeIndex);
            change.setGroupColor(colorIndex);
        } else {
            change = new LayoutMapping();
            change.setGroupColor(colorIndex);
            change.setLayoutId(layoutName);
            change.setResourceId(item.getResourceId());
            if (item.getType() != null) {
                change.setGroupId(item.getType().getGroupId());
            }
            change.setMappingId(mappingId);
        }
        // changeIndex is either -1 or a valid index, so new entries are appended and existing ones
        // are written back in place.
        if (changeIndex == -1) {
            pendingChanges.add(change);
        } else {
            pendingChanges.set(changeIndex, change);
        }
    }

    /**
     * Counterpart of recordColor for sections. A null section becomes an empty group id, and a new
     * entry copies the item's current color index. Unlike recordColor, it refreshes the adapter
     * itself.
     */
    private void recordSection(final Section section, final ResourceItem item) {
        String uid = new ResourceStore(this).getMappingLayoutId(item.getPosition(), layoutId);
        int changeIndex = indexOfChange(uid);
        LayoutMapping change;
        if (changeIndex >= 0) {
            change = (LayoutMapping) pendingChanges.get(changeIndex);
            if (section != null)
                change.setGroupId(section.getGroupId());
            else
                change.setGroupId("");
        } else {
            change = new LayoutMapping();
            if (section != null)
                change.setGroupId(section.getGroupId());
            else
                change.setGroupId("");

            change.setLayoutId(layoutName);
            change.setResourceId(item.getResourceId());
            change.setMappingId(uid);
            change.setGroupColor(item.getIndex());
        }

        if (changeIndex == -1) {
            pendingChanges.add(change);
        } else {
            pendingChanges.set(changeIndex, change);
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Hands every recorded edit to the store in one call; with no edits nothing is sent.
     */
    private void saveChanges() {
        ResourceStore store = new ResourceStore(this);
        if (pendingChanges.size() > 0) {
            store.sendGroupLayoutEdit(pendingChanges);
        }
    }

    /**
     * The swatch tag holds the color index, 1 to 8 (see buildColorSwatches). With a selection,
     * each selected item is updated in place, stored and recorded. If an item is not found in
     * items, the loop stops, clears the selection and returns before the adapter refresh. Without
     * a selection, only the row at selectedIndex changes.
     */
    private void applyColorToSelection(View view) {
        int colorIndex = ((Integer) view.getTag());
        if (selectedItems.size() > 0) {
            for (ResourceItem item : (ArrayList<ResourceItem>) selectedItems) {
                int i = items.indexOf(item);
                item.setIndex(colorIndex);
                if (i >= 0) {
                    items.set(i, item);
                    new ResourceStore(EditLayout.this).setLayoutColor(item, colorIndex, layoutId);
                    recordColor(colorIndex, item);
                } else {
                    selectedItems.clear();
                    return;
                }
            }
        } else {
            ResourceItem item = (ResourceItem) items.get(selectedIndex);
            item.setIndex(colorIndex);
            items.set(selectedIndex, item);
            new ResourceStore(EditLayout.this).setLayoutColor(item, colorIndex, layoutId);
            recordColor(colorIndex, item);
        }
        // Clearing here means each color choice ends the multi-selection.
        adapter.notifyDataSetChanged();
        selectedItems.clear();
    }

    /**
     * Linear search by mapping id: returns the position of the first match, or -1.
     */
    private int indexOfChange(String uid) {
        int index = 0;
        for (LayoutMapping change : (ArrayList<LayoutMapping>) pendingChanges) {
            if (uid.equals(change.getMappingId())) {
                return index;
            }
            index++;
        }
        return -1;
    }

    /**
     * Loads the layout's resources with fixed query arguments and binds a new adapter. It also
     * creates selectedItems, so it must run before any selection callback.
     */
    private void setupList() {
        ResourceRepository repo = new ResourceRepository(this);
        items = repo.querySummaries("abc", layoutId, "", "asc", "", 0).getPrimary();
        adapter = new LayoutEditAdapter(items, this);
        ListView lvResource = (ListView) findViewById(ResourceIds.resourceList);
        lvResource.setAdapter(adapter);
        selectedItems = new ArrayList();
    }

    /**
     * Runs the same query again and swaps the adapter's data. The adapter object and selectedItems
     * are kept.
     */
    private void refreshList() {
        ResourceRepository repo = new ResourceRepository(this);
        items = repo.querySummaries("abc", layoutId, "", "asc", "", 0).getPrimary();
        adapter.setItems(items);
        adapter.notifyDataSetChanged();
    }

    public void onItemsLoaded(ArrayList list) {
    }

    /**
     * With a selection, every selected item gets the section and is stored and recorded. A dialog
     * then shows selected_box_msg: yes only refreshes the list and keeps the selection, and no
     * clears the selection first. Without a selection, only the row at selectedIndex changes.
     */
    private void applySection(final Section section) {
        if (selectedItems.size() > 0) {
            for (ResourceItem item : (ArrayList<ResourceItem>) selectedItems) {
                int i = items.indexOf(item);
                item.setType(section);
                // An item missing from items is still stored and recorded; only the update of the
                // in-list copy is skipped.
                if (i >= 0) {
                    items.set(i, item);
                }
                new ResourceStore(EditLayout.this).setLayoutGroup(item, section, layoutId);
                recordSection(section, item);
            }
            new AlertDialog.Builder(EditLayout.this)
                    .setMessage(NoshUtils.getTranslation("selected_box_msg", EditLayout.this))
                    .setPositiveButton(NoshUtils.getTranslation("toggle_yes", EditLayout.this), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            adapter.notifyDataSetChanged();
                        }
                    })
                    .setNegativeButton(NoshUtils.getTranslation("toggle_no", EditLayout.this), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            selectedItems.clear();
                            adapter.notifyDataSetChanged();
                        }
                    })
                    .show();
        } else {
            ResourceItem item = (ResourceItem) items.get(selectedIndex);
            item.setType(section);
            items.set(selectedIndex, item);
            new ResourceStore(EditLayout.this).setLayoutGroup(item, section, layoutId);
            recordSection(section, item);
        }
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        // Only request code 1, sent by showSectionPicker, is handled, and only a result code of 1
        // applies. Any other result leaves everything unchanged.
        switch (requestCode) {
            case 1:
                if (resultCode == 1) {
                    Section selectedGroup = (Section) data.getSerializableExtra("selectedGroupPk");
                    // Relies on the selectedIndex set when the picker was opened.
                    ResourceItem item = (ResourceItem) items.get(selectedIndex);
                    Section currentType = item.getType();
                    // Picking the section the item already has clears it
                    if ((currentType != null) && (currentType.getId() == selectedGroup.getId())) {
                        selectedGroup = null;
                    }
                    item.setType(selectedGroup);
                    items.set(selectedIndex, item);
                    new ResourceStore(EditLayout.this).setLayoutGroup(item, selectedGroup, layoutId);
                    recordSection(selectedGroup, item);
                    adapter.notifyDataSetChanged();
                }
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Flushes pending edits before the activity finishes.
        saveChanges();
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Centers the window and drops the title; setFinishOnTouchOutside(false) keeps outside
        // taps from closing it.
        WindowManager.LayoutParams layoutParams = this.getWindow().getAttributes();
        layoutParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL;
        this.getWindow().setAttributes(layoutParams);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setFinishOnTouchOutside(false);
        setContentView(LayoutIds.activityEditLayout);

        Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        // Everything below depends on this key: the name used in mappings, the title and the list
        // query.
        layoutId = extras.getLong("layout_key");

        ResourceStore store = new ResourceStore(EditLayout.this);
        layoutName = store.getLayoutIdByPk(layoutId);
        TextView tvEditLayout = (TextView) findViewById(ResourceIds.editLayoutTitle);
        NamedRecord layout = store.getLayoutByPk(layoutId);
        tvEditLayout.setText(NoshUtils.getTranslation("layout_edit", EditLayout.this) + " " + layout.getName());

        // Runs before pendingChanges is created; setupList does not touch pendingChanges.
        setupList();
        try {
            // Any failure while reading the root child's width, such as a missing child, falls
            // back to 0.
            contentWidth = ((ViewGroup) ((ViewGroup) findViewById(android.R.id.content)).getChildAt(0)).getLayoutParams().width;
        } catch (Exception ex) {
            contentWidth = 0;
        }

        pendingChanges = new ArrayList();

        // Any data_received_from_server broadcast reloads items, which replaces the row objects
        // that the pickers index into.
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                refreshList();
            }
        };

        // On API 33 and later, the receiver is registered on the application context as not
        // exported. onDestroy unregisters it from the same context under the same version check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            ContextCompat.registerReceiver(getApplicationContext(), receiver, new IntentFilter("data_received_from_server"), null, null, ContextCompat.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(receiver, new IntentFilter("data_received_from_server"));
        }
        applyTextLabels();
    }

    @Override
    protected void onDestroy() {
        if (receiver != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                getApplicationContext().unregisterReceiver(receiver);
            } else {
                unregisterReceiver(receiver);
            }
        }
        super.onDestroy();
    }

    /**
     * Used for rows with no section: opens the picker with nothing preselected.
     */
    public void openNewSectionPicker(final int position, final View view) {
        this.selectedIndex = position;
        showSectionPicker(null, view);
    }

    public void addToSelection(ResourceItem item) {
        selectedItems.add(item);
    }

    /**
     * Opens the picker with the row's current section preselected.
     */
    public void openSectionPickerFor(final int position, final View view) {
        this.selectedIndex = position;
        ResourceItem item = (ResourceItem) items.get(position);
        Section itemSection = item.getType();
        showSectionPicker(itemSection, view);
    }

    /**
     * Matches by position, not by object, so a row counts as selected if any selected item has
     * that position.
     */
    public boolean isSelected(int position) {
        if (selectedItems.size() > 0) {
            for (ResourceItem item : (ArrayList<ResourceItem>) selectedItems) {
                if (item.getPosition() == position) {
                    return true;
                }
            }
        }
        return false;
    }

    public void removeFromSelection(ResourceItem item) {
        selectedItems.remove(item);
    }

    /**
     * Shows the color popover inside the root layout, anchored at view. Its size scales with
     * density: at 1.5 it is ceil(277.5) = 278 by ceil(270) + 5 = 275 px. The parameter shadows the
     * field and is copied into it after show.
     */
    public void showColorPopover(final View view, int selectedIndex) {
        RelativeLayout container = (RelativeLayout) findViewById(ResourceIds.editLayoutRoot);
        popover = new PartyPopupView(this, LayoutIds.popupColorPicker);
        double density = this.getResources().getDisplayMetrics().density;
        double popupWidth = Math.ceil(185 * density);
        double popupHeight = Math.ceil(180 * density) + 5;
        popover.setContentSizeForViewInPopover(new Point((int) popupWidth, (int) popupHeight));
        popover.setDelegate(this);
        popover.show(container, PartyPopupView.getViewRect(view), 8, true, 1);
        this.selectedIndex = selectedIndex;
    }

    @Override
    public void colorSelected(View view) {
    }

    @Override
    public void buildColorSwatches() {
        LinearLayout container = (LinearLayout) findViewById(ResourceIds.colorRowBottom);
        float density = getResources().getDisplayMetrics().density;
        for (int i = 1; i < 8; i++) {
            if (i < 4)
                container = (LinearLayout) findViewById(ResourceIds.colorRowTop);
            else if (i >= 4 && i < 7)
                container = (LinearLayout) this.findViewById(ResourceIds.colorRowMiddle);
            else
                container = (LinearLayout) findViewById(ResourceIds.colorRowBottom);

            String colorString = "#e4e4e4";
            for (AppConstants.PartyStatusColor statusColor : AppConstants.PartyStatusColor.values()) {
                if (statusColor.getId() == i) {
                    colorString = statusColor.getTextColor();
                }
            }
            View thumb = new View(this);
            // 50 dp circles with 5 dp margins: at density 2 that is 100 px with 10 px on each
            // side.
            int dimens = (int) Math.ceil(50 * density);
            LinearLayout.LayoutParams thumbParams = new LinearLayout.LayoutParams(dimens, dimens);
            int margins = (int) Math.ceil(5 * density);
            thumbParams.setMargins(margins, margins, margins, margins);
            thumb.setLayoutParams(thumbParams);
            GradientDrawable circle = new GradientDrawable();
            circle.setColor(Color.parseColor(colorString));
            thumb.setBackground(circle);
            // The tag is the color index that applyColorToSelection reads.
            thumb.setTag(i);
            thumb.setClickable(true);

            thumb.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    popover.setBusy(true);
                    applyColorToSelection(v);
                }
            });
            container.addView(thumb);
        }
        //White
        View thumb = new View(this);
        int dimens = (int) Math.ceil(50 * density);
        LinearLayout.LayoutParams thumbParams = new LinearLayout.LayoutParams(dimens, dimens);
        int margins = (int) Math.ceil(5 * density);
        thumbParams.setMargins(margins, margins, margins, margins);
        thumb.setLayoutParams(thumbParams);
        GradientDrawable circle = new GradientDrawable();
        circle.setStroke(2, Color.parseColor("#cccccc"));
        circle.setColor(Color.parseColor("#ffffff"));
        thumb.setBackground(circle);
        thumb.setTag(8);
        thumb.setClickable(true);
        thumb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popover.setBusy(true);
                applyColorToSelection(v);
            }
        });
        container.addView(thumb);
    }

    /**
     * These delegate hooks are required by the interfaces and do nothing here.
     */
    @Override
    public void onPopoverDidShow(PartyPopupView partyPopupView, int popoverId) {}

    @Override
    public void onPopoverDidDismiss(PartyPopupView partyPopupView) {}

    @Override
    public void onPopoverWillShow(PartyPopupView partyPopupView) {
    }

    @Override
    public void onPopoverWillDismiss(PartyPopupView partyPopupView) {
    }

    public void onPopoverConfirmed(PartyPopupView partyPopupView) {
    }

    public void onPopoverCancelled(PartyPopupView partyPopupView) {
    }

    public void onPopoverReset() {}
}
