/*
 * Shows a centered, untitled window that edits one resource item's display name and size and, when
 * the launching intent carries a positive layout id, the section it belongs to in that layout.
 * onCreate reads the serialized item and layout id from the intent, loads the sections and mapping
 * key from ResourceStore, then labels and wires the views. The size and section fields each open a
 * ListPopup, and a pick updates sizeInput or the sectionKey and sectionId fields. saveChanges
 * writes a section change and a layout mapping edit only if the section differs from the one at
 * load, then saves and syncs the item and returns the new values to the caller as an OK result.
 */
package com.velmerex.list.NoshList;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import app.adapters.OptionListAdapter;
import app.resources.LayoutIds;
import app.resources.ResourceIds;
import app.waitlist.FormField;
import app.waitlist.LayoutMapping;
import app.waitlist.ResourceItem;
import app.waitlist.ResourceRepository;
import app.waitlist.ResourceStore;
import app.waitlist.Section;
import app.waitlist2.ListPopup;

import com.velmerex.list.NoshList.util.NoshUtils;

import java.util.ArrayList;
import java.util.Iterator;

public class EditResource extends Activity {

    private Context context;
    private int contentWidth;
    private EditText nameInput, sizeInput;
    private TextView sectionText;
    private ResourceItem resourceInfo;
    /**
     * currLayoutId stays 0 unless the intent supplies a positive id, and section editing is active
     * only when it is above 0. originalSectionKey keeps the section at load so saveChanges can
     * tell whether the user changed it.
     */
    private long currLayoutId, originalSectionKey, sectionKey;
    /**
     * Filled only when onCreate has both a positive layout id and an item, and otherwise left
     * null.
     */
    private ArrayList sectionList;
    /**
     * sectionId starts as "", becomes "0" when "none" is picked, and is parsed with Long.parseLong
     * in saveChanges. An empty layoutKey means the mapping id has not been fetched yet.
     */
    private String layoutName, resourceName, sectionId, layoutKey;
    private int layoutType;

    // Position 0 is the "none" entry; sections start at position 1.
    private void selectSection(int position) {
        // Any position of 0 or below selects no section, so the key is 0 and the id is "0".
        if (position <= 0) {
            sectionKey = 0L;
            sectionId = "0";
        } else {
            // Counting starts at 1 to skip the "none" row, so position 2 picks the second Section
            // in sectionList. The loop has no break, and a position past the end of the list
            // leaves both fields unchanged.
            int count = 1;
            Iterator it = sectionList.iterator();
            while (it.hasNext()) {
                Section section = (Section) it.next();
                if (count == position) {
                    sectionKey = section.getId();
                    sectionId = section.getGroupId();
                }
                ++count;
            }
        }
    }

    private void setupViews() {
        TextView cancelText = (TextView) findViewById(ResourceIds.cancelButton);
        if (cancelText != null) {
            cancelText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        }

        TextView updateText = (TextView) findViewById(ResourceIds.updateButton);
        if (updateText != null) {
            updateText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    saveChanges();
                }
            });
        }

        // Prefills the current name and puts the cursor after its last character.
        nameInput = (EditText) findViewById(ResourceIds.nameInput);
        String name = resourceInfo.getDisplayName();
        int size = resourceInfo.getSize();
        if (nameInput != null) {
            nameInput.setText(String.valueOf(name));
            nameInput.setSelection(nameInput.getText().length());
        }

        sizeInput = (EditText) findViewById(ResourceIds.sizeInput);
        if (sizeInput != null) {
            sizeInput.setText(String.valueOf(size));
            // Making the field unfocusable means a tap runs the click listener and opens the
            // picker instead of the keyboard.
            sizeInput.setFocusable(false);
            sizeInput.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View itemView) {
                    int currentSize = resourceInfo.getSize();
                    final ArrayList sizeList = new ArrayList();
                    // The picker offers the strings "1" through "99".
                    for (int i = 1; i <= 99; ++i) {
                        sizeList.add(String.valueOf(i));
                    }
                    // indexOf gives the row of the current size, for example size 5 gives index 4.
                    // A size outside 1 to 99 gives -1.
                    final int checkVal = sizeList.indexOf(String.valueOf(currentSize));
                    final OptionListAdapter optionAdapter = new OptionListAdapter(context, sizeList, checkVal, "");
                    final ListPopup pop = ListPopup.create(context, LayoutIds.popupList, contentWidth, "");
                    pop.listView.setAdapter(optionAdapter);
                    pop.configure(NoshUtils.getTranslation("size", context), 300, 0, false);
                    pop.show(itemView);
                    pop.setOnDismissListener(new PopupWindow.OnDismissListener() {
                        @Override
                        public void onDismiss() {
                            // Each popup releases its own resources when it closes, whether by a
                            // pick or by being dismissed.
                            pop.release();
                        }
                    });
                    pop.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View v, int pos, long id) {
                            sizeInput.setText((CharSequence) sizeList.get(pos));
                            pop.dismiss();
                        }
                    });
                    // Scrolls so the checked row appears with three rows above it, for example
                    // checkVal 10 gives setSelection(7). Indexes of 3 or less are already visible
                    // at the top.
                    if (checkVal > 3) {
                        pop.listView.setSelection(checkVal - 3);
                    }
                }
            });
        }

        LinearLayout sectionCont = (LinearLayout) findViewById(ResourceIds.sectionContainer);
        // Without a layout there is no section to edit, so the whole section row is hidden.
        if (currLayoutId <= 0L && sectionCont != null) {
            sectionCont.setVisibility(View.GONE);
        }
        sectionText = (TextView) findViewById(ResourceIds.sectionText);
        if (sectionText != null) {
            // Shows the name for the section loaded in onCreate, or the "none" text when
            // sectionKey is 0.
            sectionText.setText(getSectionName((int) sectionKey));
            sectionText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int currentSection = (int) sectionKey;
                    final ArrayList sectionNameList = new ArrayList();
                    ResourceStore store = new ResourceStore(context);
                    final ArrayList serverSections = store.getAllGroups();
                    // Row 0 is the "none" entry, and the group rows follow in store order, which
                    // is the layout selectSection expects.
                    sectionNameList.add(NoshUtils.getTranslation("sort_none", context));

                    int checkVal = 0;
                    String currSection = NoshUtils.getTranslation("sort_none", context);
                    // currSection keeps the "none" text unless a group id equals the current key.
                    for (Section section : (ArrayList<Section>) serverSections) {
                        sectionNameList.add(section.getName());
                        if (currentSection == section.getId()) {
                            currSection = section.getName();
                        }
                    }
                    // The checked row is found by name, so when names repeat the first matching
                    // row is marked.
                    checkVal = sectionNameList.indexOf(String.valueOf(currSection));
                    final OptionListAdapter optionAdapter = new OptionListAdapter(context, sectionNameList, checkVal, "");

                    final ListPopup pop = ListPopup.create(context, LayoutIds.popupList, contentWidth, "hide_arrow");
                    pop.listView.setAdapter(optionAdapter);
                    pop.configure(NoshUtils.getTranslation("edit_layout_section", context), 300, 0, false);
                    pop.show(v);
                    pop.setOnDismissListener(new PopupWindow.OnDismissListener() {
                        @Override
                        public void onDismiss() {
                            pop.release();
                        }
                    });
                    pop.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View v, int pos, long id) {
                            // Turns the picked row back into sectionKey and sectionId before
                            // updating the label.
                            selectSection(pos);
                            sectionText.setText((CharSequence) sectionNameList.get(pos));
                            pop.dismiss();
                        }
                    });
                    if (checkVal > 3) {
                        pop.listView.setSelection(checkVal - 3);
                    }
                }
            });
        }
    }

    /**
     * Returns the "none" text for ids of 0 or less. It returns "" when no section matches, and the
     * last match when several do.
     */
    private String getSectionName(int sectionId) {
        String sectionName = "";
        if (sectionId <= 0) {
            sectionName = NoshUtils.getTranslation("sort_none", context);
        } else {
            Iterator it = sectionList.iterator();
            while (it.hasNext()) {
                Section section = (Section) it.next();
                if (sectionId == section.getId()) {
                    sectionName = section.getName();
                }
            }
        }
        return sectionName;
    }

    private void localizeLabels() {
        // Pairs each label view with a translation key so that one call applies the current
        // language to all of them.
        ArrayList fieldList = new ArrayList();
        fieldList.add(new FormField((TextView) findViewById(ResourceIds.titleText), "edit_title"));
        fieldList.add(new FormField((TextView) findViewById(ResourceIds.nameLabel), "edit_layout_name"));
        fieldList.add(new FormField((TextView) findViewById(ResourceIds.sizeLabel), "edit_layout_size"));
        fieldList.add(new FormField((TextView) findViewById(ResourceIds.cancelButton), "action_cancel"));
        fieldList.add(new FormField((TextView) findViewById(ResourceIds.updateButton), "button_update"));
        fieldList.add(new FormField((TextView) findViewById(ResourceIds.sectionLabel), "edit_layout_section"));
        NoshUtils.applyLanguageToViews(fieldList, this);
    }

    private void saveChanges() {
        String newName = nameInput.getText().toString();
        String newSize = sizeInput.getText().toString();
        // An empty name closes the window without saving anything and without setting a result.
        if (newName.isEmpty()) {
            finish();
        } else {
            if (currLayoutId > 0L) {
                boolean changeSection = false;
                // The section is written only when the pick differs from the section loaded in
                // onCreate.
                if (originalSectionKey != sectionKey) {
                    ResourceRepository resourceRepo = new ResourceRepository(context);
                    // Updates the item's group link for this layout using the item position, the
                    // layout id and the new key narrowed to int.
                    resourceRepo.updateResourceGroupFk(resourceInfo.getPosition(), currLayoutId, (int) sectionKey);
                    changeSection = true;
                }
                // Send the changed section mapping for this layout
                if(changeSection) {
                    ArrayList editLayoutList = new ArrayList();
                    LayoutMapping layoutEdit = new LayoutMapping();
                    // A section id of "0" or below is sent as an empty group id, meaning no
                    // section.
                    if (Long.parseLong(sectionId) > 0L) {
                        layoutEdit.setGroupId(sectionId);
                    } else {
                        layoutEdit.setGroupId("");
                    }
                    layoutEdit.setLayoutId(layoutName);
                    layoutEdit.setResourceId(resourceName);
                    // Fetches the mapping id here when onCreate did not, which happens when the
                    // item had no section at load.
                    if (layoutKey.isEmpty()) {
                        ResourceStore store = new ResourceStore(this);
                        layoutKey = store.getMappingLayoutId(resourceInfo.getPosition(), currLayoutId);
                    }
                    layoutEdit.setMappingId(layoutKey);
                    // The layout type sent as the group colour is the item colour captured in
                    // onCreate.
                    layoutEdit.setGroupColor(layoutType);
                    editLayoutList.add(layoutEdit);
                    ResourceStore store = new ResourceStore(this);
                    store.sendGroupLayoutEdit(editLayoutList);
                }
            }

            resourceInfo.setDisplayName(newName);
            // A size that does not parse to a positive number falls back to 1, for example "0" is
            // saved as 1.
            int sizeNum = 1;
            if (Integer.parseInt(newSize) > 0) {
                sizeNum = Integer.parseInt(newSize);
            }
            resourceInfo.setSize(sizeNum);

            ResourceRepository resourceRepo = new ResourceRepository(context);
            // Saves locally first, then broadcasts that data changed, then sends the item for
            // sync.
            resourceRepo.saveResourceAndLog(resourceInfo);
            NoshUtils.sendDataReceivedBroadcast(context);
            ArrayList<ResourceItem> resourceInfoList = new ArrayList();
            resourceInfoList.add(resourceInfo);
            resourceRepo.sendResourceSync(resourceInfoList);

            // Tells the caller to reset its grid and passes back the new name, size and section
            // id. The section id may be "" when no section was loaded.
            Intent finalIntent = new Intent();
            finalIntent.putExtra("send_msg", "reset_grid");
            finalIntent.putExtra("new_name", newName);
            finalIntent.putExtra("new_size", sizeNum);
            finalIntent.putExtra("section_id", sectionId);
            setResult(Activity.RESULT_OK, finalIntent);
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Centers the window and removes its title. Touches outside the window do not close it.
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.gravity = Gravity.CENTER;
        getWindow().setAttributes(params);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setFinishOnTouchOutside(false);
        setContentView(LayoutIds.editResource);
        context = this;

        Bundle extras = getIntent().getExtras();
        // Defaults are set before the extras are read so they still hold when extras are missing
        // or parsing fails.
        currLayoutId = 0L;
        sectionKey = 0L;
        originalSectionKey = 0L;
        sectionId = "";
        layoutKey = "";
        try {
            // Popups use the width of the first content child's layout params, or 0 if any step
            // throws.
            ViewGroup rootFrame = (ViewGroup) findViewById(android.R.id.content);
            ViewGroup masterLayout = (ViewGroup) rootFrame.getChildAt(0);
            contentWidth = masterLayout.getLayoutParams().width;
        } catch (Exception e) {
            contentWidth = 0;
        }

        if (extras != null) {
            resourceInfo = (ResourceItem) getIntent().getSerializableExtra("resource_info");
            try {
                if (resourceInfo != null) {
                    resourceName = resourceInfo.getResourceId();
                }
                if (getIntent() != null && getIntent().getStringExtra("curr_layout_id") != null) {
                    String layoutVal = getIntent().getStringExtra("curr_layout_id");
                    if (layoutVal != null) {
                        // The layout id arrives as a string. A value that is not a number is
                        // caught here and leaves currLayoutId at 0.
                        currLayoutId = Long.parseLong(layoutVal);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Sections, layout name and colour are loaded only when editing within a layout.
        if (currLayoutId > 0L && resourceInfo != null) {
            ResourceStore store = new ResourceStore(context);
            sectionList = store.getAllGroups();
            layoutName = store.getLayoutIdByPk((int) currLayoutId);
            layoutType = resourceInfo.getColor();
            if (resourceInfo.getType() != null) {
                // Both keys start equal, so saving writes no section change unless the user picks
                // another section.
                originalSectionKey = resourceInfo.getType().getId();
                sectionKey = originalSectionKey;
                sectionId = resourceInfo.getType().getGroupId();
                layoutKey = store.getMappingLayoutId(resourceInfo.getPosition(), currLayoutId);
            }
        }

        // Runs after the extras are read because setupViews reads resourceInfo, currLayoutId and
        // sectionKey.
        localizeLabels();
        setupViews();
    }
}
