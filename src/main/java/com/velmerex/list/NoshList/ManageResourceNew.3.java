package com.velmerex.list.NoshList;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.RectF;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import androidx.recyclerview.widget.RecyclerView;
import com.otaliastudios.zoom.ZoomLayout;

import app.adapters.ItemSelectionDialog;
import app.adapters.ScheduleAdapter;
import app.adapters.SectionedGridAdapter;
import app.util.ShapeLabelView;
import app.util.ShapeLabelView2;
import app.waitlist.ListItemModel;
import app.waitlist.ListPair;
import app.waitlist.LayoutElementStore;
import app.waitlist.FloorShape;
import app.waitlist.PlaceResourceStatus;
import app.waitlist.ResourceDao;
import app.waitlist.ResourceEntry;
import app.waitlist.ResourceStore;
import app.waitlist.RoomRatio;
import app.waitlist.RoomRepository;
import app.waitlist.TablePlacement;
import app.waitlist.WaitlistEntry;
import app.waitlist2.ListPopup;
import app.waitlist2.PartyPopupView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Floor plan management screen.
 * Draws the room's tables and section shapes inside a zoomable layout,
 * keeps the sort and filter state of the lists, and handles selecting tables,
 * either to manage them or to assign one to the party the screen was opened for.
 */
public class ManageResourceNew extends Activity implements ScheduleAdapter.OnItemClickListener, ScheduleAdapter.OnItemLongClickListener, ItemSelectionDialog.ItemSelectionListener, ItemSelectionDialog.ItemActionListener, PartyPopupView.ItemActionCallback {

    ArrayList labelList;
    SharedPreferences prefs;
    int selectedSortType, columnCount, callerMode;
    long defaultLayoutId;
    private ZoomLayout zoomLayout;
    private RelativeLayout actionPanel, resourceLayout;
    private RadioButton defaultRadio;
    private RadioButton ascRadio;
    private RadioButton ascSizeRadio;
    private RadioButton descSizeRadio;
    private RadioGroup sortRadioGroup;
    private RadioButton ascNotesRadio;
    private RadioButton descNotesRadio;
    private RadioButton ascServerRadio;
    private RadioButton descServerRadio;
    private RadioButton ascTimeRadio;
    private RadioButton cancelRadio;
    private RadioButton ascStatusRadio;
    private RadioButton descStatusRadio;
    private RadioButton ascAbcRadio;
    private RadioButton descAbcRadio;
    private ImageView openIcon;
    private ImageView blankIcon;
    private ImageView nameIcon;
    private ImageView addIcon;
    private ImageView dividerIcon;
    private ImageView ascIconA, descIconA, ascIconB, statusIcon, ascIconC, descIconC,
            ascIconD, descIconD, descIconE, ascIconF, descIconF;
    private RoomRepository dataSource;
    private ResourceDao resourceStore;
    private float density, defaultZoom, layoutWidth, layoutHeight;
    private View selectedView;
    private ResourceEntry selectedResource;
    private WaitlistEntry selectedParty;
    private ScaleGestureDetector scaleDetector;
    private String rankBy, sortOrder, currentLayoutName, assignmentLabel;
    private int roomCount;
    private RecyclerView listView, gridView;
    private ScheduleAdapter listPresenter;
    private SectionedGridAdapter cellAdapter;
    private ItemSelectionDialog listAdapter;
    private List items;
    private List displayedParties;
    private List floorPlanEntries;
    /**
     * selectedIds (boxed room positions) and selectedItems (the matching rooms) are always added
     * to and removed from together. Any other code that edits one must also edit the other.
     */
    private ArrayList selectedItems;
    private ArrayList selectedIds, selectedResources;
    String searchText;
    private boolean floorInitialized = false;
    Context context;
    private String selectedSection, secondarySortType, rankField;
    private ImageView abcCheck, sizeCheck, sectionCheck, statusCheck, serverCheck, sortIconTop,
            notesCheck;
    private PlaceResourceStatus currentFilter;

    private int initialTab;
    private int colorMode, sectionSortMode;
    private String colorSelection, colorKeyOne, colorKeyTwo, colorKeyThree;

    /**
     * Scale gesture listener that persists the final zoom level to SharedPreferences.
     * Clamps zoom to [0.5x, 2.5x] before saving, so layout is never too small or too large.
     * The saved zoom level is restored via `zoomLayout.f(defaultZoom, false)` on every layout rebuild.
     */
    private class ZoomScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            return true;
        }

        @Override
        public void onScaleEnd(ScaleGestureDetector detector) {
            // Only the saved value is clamped. The live zoom stays as it is until the next layout
            // rebuild. For example, a pinch ending at 3.1 is stored as 2.5.
            float zoom = zoomLayout.getZoom();
            if(zoom < 0.5) zoom = (float) 0.5;
            if(zoom > 2.5) zoom = (float) 2.5;
            defaultZoom = zoom;
            prefs.edit().putFloat("default_zoom_level", defaultZoom).apply();
        }
    }

    final void refreshTables(boolean fullRefresh) {
        // Sort types 0 to 10 map to grouping keys. Any other value falls back to "abc".
        String groupBy = "abc";
        if(selectedSortType == 0) {
            groupBy = "abc";
            selectedSortType = 0;
        } else if(selectedSortType == 1) {
            groupBy = "time";
        } else if(selectedSortType == 2) {
            groupBy = "sizeabc";
        } else if(selectedSortType == 3) {
            groupBy = "sizetime";
        } else if(selectedSortType == 4) {
            groupBy = "statusabc";
        } else if(selectedSortType == 5) {
            groupBy = "statustime";
        } else if(selectedSortType ==6) {
            groupBy = "groupabc";
        }else if(selectedSortType ==7) {
            groupBy = "grouptime";
        } else if(selectedSortType ==8){
            groupBy = "notes";
        } else if(selectedSortType ==9){
            groupBy = "serverabc";
        } else if(selectedSortType ==10){
            groupBy = "servertime";
        }

        ListPair listPair = resourceStore.querySummaries(groupBy, defaultLayoutId, rankBy, searchText, currentLayoutName, columnCount);
        items.clear();
        items.addAll(listPair.getPrimary());

        ArrayList sections = listPair.getSecondary();
        displayedParties = new ArrayList<SectionedGridAdapter.SectionEntry>();
        // The metric flags are read from preferences for each section. By default, open metrics
        // are hidden and total, occupied and last-seated metrics are shown.
        for(ListItemModel section : (ArrayList<ListItemModel>) sections) {
            displayedParties.add(new SectionedGridAdapter.SectionEntry(section.getIndex(), section.getKey(), section.getTitle(), section.getSubtitle(),
                    section.getNote(), section.getExtra(), section.getActionLabel(),
                    prefs.getBoolean("show_open_metrics", false),
                    prefs.getBoolean("show_total_metrics", true),
                    prefs.getBoolean("show_occupied_metrics", true),
                    section.getFooter(),
                    prefs.getBoolean("show_last_seated", true)));
        }
        // The array is presized so that toArray fills it and returns the typed array.
        SectionedGridAdapter.SectionEntry[] itemArray = new SectionedGridAdapter.SectionEntry[displayedParties.size()];
        // Before the grid adapter exists, only the backing lists are refreshed.
        if(cellAdapter != null) {
            // A full refresh pushes the sections before submitting the list. A partial refresh
            // replaces the items first.
            if(fullRefresh) {
                cellAdapter.setSections((SectionedGridAdapter.SectionEntry[]) displayedParties.toArray(itemArray), false);
                listPresenter.submitList(items);
            } else {
                listPresenter.replaceItems(items);
                cellAdapter.setSections((SectionedGridAdapter.SectionEntry[]) displayedParties.toArray(itemArray), true);
            }
        }
    }

    private void refreshResourceList() {
        String groupBy;
        // Section sort modes 0 to 3 map to grouping keys. Any other value sorts by "abc".
        if(sectionSortMode == 0) {
            groupBy = "sizeabc";
        } else if(sectionSortMode == 1) {
            groupBy = "time";
        } else if(sectionSortMode == 2) {
            groupBy = "abc";
        } else if(sectionSortMode == 3) {
            groupBy = "groupabc";
        } else {
            groupBy = "abc";
        }

        String orderField;
        String direction;
        // A group sort needs a layout. With layout id 0 the method returns, and floorPlanEntries
        // keeps its previous contents.
        if(sectionSortMode == 3 && defaultLayoutId==0) {
            return;
        }
        if(sectionSortMode == 3) {
            orderField = "name";
        } else {
            orderField = "";
        }

        if(isFloorLayout) {
            direction = "desc";
        } else {
            direction = "asc";
        }

        // This query uses no search text and a column count of 0.
        ListPair listPair = resourceStore.querySummaries(groupBy, defaultLayoutId, orderField, direction, "", 0);
        floorPlanEntries.clear();
        floorPlanEntries.addAll( listPair.getPrimary());
        if(listAdapter !=null) {
            listAdapter.setItems(floorPlanEntries);
        }
    }

    private boolean isFloorLayout;

    private void setupLayout() {
        RoomRepository roomStore = new RoomRepository(context);
        RoomRatio roomRatio = roomStore.getRoomByPk(roomCount);
        float roomWidth = roomRatio.getWidth();
        float roomHeight = roomRatio.getHeight();

        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int screenWidth = metrics.widthPixels;
        // The usable height is the display height minus getChromeHeight().
        int screenHeight = metrics.heightPixels - getChromeHeight();

        float widthPx, heightPx;
        // Worked example: a 20x10 room has ratio 2. On a 1920x1000 area it becomes 1920x960. On a
        // 1000x1920 area it also becomes 1920x960, wider than the screen, so panning is needed. A
        // square room takes the else branch, and both sides get the longer screen side. A zero
        // room height gives an infinite ratio and a zero layout height.
        float ratioRoom = roomWidth / roomHeight;
        float ratioScreen = screenWidth / (float) screenHeight;
        // The room's longer side spans the screen's longer side
        if(ratioRoom > 1) {
            if(ratioScreen > 1) {
                widthPx = (float) screenWidth;
                heightPx = (float) widthPx / ratioRoom;
            } else {
                widthPx = (float) screenHeight;
                heightPx = widthPx / ratioRoom;
            }
        } else {
            if(ratioScreen > 1) {
                heightPx = (float) screenWidth;
                widthPx = heightPx * ratioRoom;
            } else {
                heightPx = (float) screenHeight;
                widthPx = heightPx * ratioRoom;
            }
        }

        // drawResources passes these sizes to the stores to place shapes, so they must be set
        // before it runs.
        layoutWidth = widthPx;
        layoutHeight = heightPx;

        ViewGroup.LayoutParams layoutParams = resourceLayout.getLayoutParams();
        // The int casts truncate fractional pixels.
        layoutParams.height = (int) heightPx;
        layoutParams.width = (int) widthPx;
        resourceLayout.setLayoutParams(layoutParams);
        zoomLayout.f(defaultZoom, false);
        drawResources();

        zoomLayout.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom,
                                       int oldLeft, int oldTop, int oldRight, int oldBottom) {
            }
        });

        zoomLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                scaleDetector.onTouchEvent(event);
                // Returning false leaves the event unconsumed, so the ZoomLayout still gets it for
                // its own pinch and pan.
                return false;
            }
        });
        // Creating the detector after the listener is attached is fine, because the listener only
        // reads it when a touch arrives, and that happens after this method returns.
        scaleDetector = new ScaleGestureDetector(context, new ZoomScaleListener());
    }

    /**
     * Reads the popup's visible icons and checked radios for the current rankField, then applies
     * the sort and closes the popup. A value whose indicators are all hidden keeps its previous
     * setting. rankField must not be null. An unmatched rankField reapplies the previous values.
     */
    private void bindListeners(ListPopup popup) {
        if (rankField.equalsIgnoreCase("abc")) {
            if (ascIconA.getVisibility() == View.VISIBLE) {
                secondarySortType = "abc";
            } else if (descIconA.getVisibility() == View.VISIBLE) {
                secondarySortType = "time";
            }
            if (ascAbcRadio.isChecked()) {
                sortOrder = "asc";
            } else if (descAbcRadio.isChecked()) {
                sortOrder = "desc";
            }
        } else if (rankField.equalsIgnoreCase("notes")) {
            if (ascNotesRadio.isChecked()) {
                sortOrder = "asc";
            } else if (descNotesRadio.isChecked()) {
                sortOrder = "desc";
            }
        } else if (rankField.equalsIgnoreCase("size")) {
            if (ascIconA.getVisibility() == View.VISIBLE) {
                secondarySortType = "abc";
            } else if (descIconA.getVisibility() == View.VISIBLE) {
                secondarySortType = "time";
            }
            if (ascSizeRadio.isChecked()) {
                sortOrder = "asc";
            } else if (descSizeRadio.isChecked()) {
                sortOrder = "desc";
            }
        } else if (rankField.equalsIgnoreCase("section")) {
            if (ascIconB.getVisibility() == View.VISIBLE) secondarySortType = "abc";
            else if (statusIcon.getVisibility() == View.VISIBLE) secondarySortType = "time";
            // The assignment label is changed only by the section and server sorts.
            if (ascIconD.getVisibility() == View.VISIBLE) assignmentLabel = "name";
            else if (descIconD.getVisibility() == View.VISIBLE) assignmentLabel = "groups";
            else if (descIconE.getVisibility() == View.VISIBLE) assignmentLabel = "people";
            else if (openIcon.getVisibility() == View.VISIBLE) assignmentLabel = "open";
            if (ascRadio.isChecked()) sortOrder = "asc";
            else if (defaultRadio.isChecked()) sortOrder = "desc";
        } else if (rankField.equalsIgnoreCase("server")) {
            if (ascIconC.getVisibility() == View.VISIBLE) secondarySortType = "abc";
            else if (descIconC.getVisibility() == View.VISIBLE) secondarySortType = "time";
            if (nameIcon.getVisibility() == View.VISIBLE) assignmentLabel = "name";
            else if (blankIcon.getVisibility() == View.VISIBLE) assignmentLabel = "groups";
            else if (addIcon.getVisibility() == View.VISIBLE) assignmentLabel = "people";
            else if (dividerIcon.getVisibility() == View.VISIBLE) assignmentLabel = "lasttime";
            if (ascServerRadio.isChecked()) sortOrder = "asc";
            else if (ascServerRadio.isChecked()) sortOrder = "desc";
        } else if (rankField.equalsIgnoreCase("status")) {
            if (ascIconF.getVisibility() == View.VISIBLE) secondarySortType = "abc";
            else if (descIconF.getVisibility() == View.VISIBLE) secondarySortType = "time";
            if (ascStatusRadio.isChecked()) sortOrder = "asc";
            else if (descStatusRadio.isChecked()) sortOrder = "desc";
        } else if (rankField.equalsIgnoreCase("time")) {
            if (ascTimeRadio.isChecked()) sortOrder = "asc";
            else if (cancelRadio.isChecked()) sortOrder = "desc";
        }

        applySort(rankField, secondarySortType, assignmentLabel, sortOrder);
        popup.dismiss();
    }

    private void filterPartyList(WaitlistEntry party) {
        ArrayList resources = party.getResourcesAllocated();
        resources.remove(selectedResource.getResourceId());
        Iterator iterator = resources.iterator();

        while (iterator.hasNext()) {
            String itemId = (String) iterator.next();
            if (party.getCapacity() != resourceStore.getSeatedPartyId(itemId)) {
                resources.remove(String.valueOf(iterator));
            }
        }
        party.setResourcesAllocated(resources);
    }

    /**
     * Clears and redraws all tables and section shapes onto the floor layout.
     * Calls zoomLayout.f() with the saved zoom level first, ensuring the zoom state
     * set by ZoomScaleListener is applied each time the layout is rebuilt.
     * For each TablePlacement: creates a ShapeLabelView2, sets its position
     * and size via LayoutParams, and attaches click and long-click listeners that
     * select the table or, when a caller opened this screen, assign it to the selected party.
     * When opened by a caller with initialTab == 2, tables already in selectedResources are shown as selected.
     */
    private void drawResources() {
        // If no choice is saved, colours are taken by section.
        String colorPref = prefs.getString("colors_for_selection", "section");

        int tableState;
        colorSelection = colorPref;

        zoomLayout.f(defaultZoom, false);
        // Every redraw starts from an empty layout. Leaving old views would duplicate ids, and
        // findViewById could then return a stale copy.
        resourceLayout.removeAllViews();

        ArrayList spatialShapes = resourceStore.getSpatialShapes(layoutWidth, layoutHeight, roomCount, (int) defaultLayoutId);
        for(TablePlacement placement : (ArrayList<TablePlacement>) spatialShapes) {
            RectF bounds = new RectF();
            bounds.set(0.0F, 0.0F, placement.getWidth(), placement.getHeight());

            // State 2 marks the single selected table, or one already allocated to the party.
            // State 5, for multi-selection membership, overrides it.
            int seatedCount = 0;
            if(selectedResource != null && selectedResource.getResourceId().equalsIgnoreCase(placement.getRoomId())) {
                seatedCount = 2;
            }

            if(callerMode > 0 && initialTab == 2 && selectedResources != null && selectedResources.indexOf(placement.getRoomId()) >= 0) {
                seatedCount = 2;
            }

            if(selectedIds.size() > 0 && selectedIds.contains(Integer.valueOf(placement.getRoom().getPosition()))) {
                tableState = 5;
            } else {
                tableState = seatedCount;
            }

            final ShapeLabelView2 shapeButton = new ShapeLabelView2(context, bounds, placement.getTiltAngle(), placement.getShape(), placement.getOrientation(), tableState, false, placement.getRoom(), colorKeyOne, colorKeyTwo, colorKeyThree, colorMode, colorSelection);
            RelativeLayout.LayoutParams shapeButtonParams = new RelativeLayout.LayoutParams((int) placement.getWidth(), (int) placement.getHeight());
            shapeButtonParams.leftMargin = (int) placement.getOriginX();
            shapeButtonParams.topMargin = (int) placement.getOriginY();
            // The negative right and bottom margins give views near those edges extra room, so
            // they keep their full size instead of being squeezed to fit the layout.
            shapeButtonParams.bottomMargin = -250;
            shapeButtonParams.rightMargin = -250;
            shapeButton.setLayoutParams(shapeButtonParams);
            resourceLayout.addView(shapeButton);
            // The pivot is the table's centre, so tilting turns it in place rather than around its
            // top-left corner.
            shapeButton.setPivotX(placement.getHalfWidth());
            shapeButton.setPivotY(placement.getHalfHeight());
            shapeButton.setRotation(placement.getTiltAngle());
            shapeButton.setLayerType(View.LAYER_TYPE_HARDWARE, null);
            shapeButton.setTag(placement);
            // The view id is the room position. Both click handlers find the previously selected
            // table with findViewById on this id, so positions need to be unique within one
            // layout.
            shapeButton.setId(placement.getRoom().getPosition());

            shapeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // With no multi-selection, a tap selects, swaps or clears the single selected
                    // table. Otherwise it toggles the table's membership in the multi-selection.
                    if(selectedIds.size() <= 0) {
                        if(selectedResource != null) {
                            if(selectedResource.getPosition() == placement.getRoom().getPosition()) {
                                selectedResource = null;
                                refreshAdapters();
                            } else {
                                // When the previously selected view is not in the layout, the
                                // selection stays on the old table.
                                ShapeLabelView2 selectedView = resourceLayout.findViewById(selectedResource.getPosition());
                                if(selectedView != null) {
                                    selectedView.setSelected(0);
                                    selectedView.invalidate();
                                    selectedResource = placement.getRoom();
                                    shapeButton.setSelected(2);
                                    shapeButton.invalidate();
                                    updateSelectionView();
                                }
                            }
                        } else {
                            selectedResource = placement.getRoom();
                            shapeButton.setSelected(2);
                            shapeButton.invalidate();
                            updateSelectionView();
                        }

                        // This runs even when the tap just cleared the selection. The tapped table
                        // is the one assigned, and the screen closes. selectedParty must be set in
                        // every caller mode.
                        if(callerMode > 0) {
                            if(callerMode == 2 || callerMode == 4) {
                                String newResourceId = placement.getRoom().getResourceId();
                                Intent broadcast = new Intent();
                                // setPackage limits delivery of the broadcast to this app's own
                                // package. Mode 2 and mode 4 differ only in the action name.
                                broadcast.setPackage("com.velmerex.list.NoshList");
                                if(callerMode == 2) {
                                    broadcast.setAction("update_party_resource_from_manage_resource_view");
                                } else {
                                    broadcast.setAction("update_party_resource_from_manage_resource_view_reserve");
                                }
                                broadcast.putExtra("selected_party", selectedParty);
                                broadcast.putExtra("new_resource_str", newResourceId);
                                sendBroadcast(broadcast);
                                finish();
                            } else {
                                String tabName;
                                // Only a "waiting" party goes back to the upcoming tab. Every
                                // other status goes to seated.
                                if(selectedParty.getStatus().equalsIgnoreCase("waiting")) {
                                    tabName = "upcoming";
                                } else {
                                    tabName = "seated";
                                }
                                Intent result = new Intent();
                                result.putExtra("return_msg", "refresh_currentview");
                                result.putExtra("party_type", tabName);
                                result.putExtra("new_resource_id", placement.getRoom().getResourceId());
                                // -1 is Activity.RESULT_OK.
                                setResult(-1, result);
                                finish();
                            }
                        }
                    } else {
                        if(selectedIds.contains(placement.getRoom().getPosition())) {
                            ShapeLabelView2 tableView = resourceLayout.findViewById(placement.getRoom().getPosition());
                            if(tableView != null) {
                                tableView.setSelected(0);
                                tableView.invalidate();
                            }
                            // remove(Integer) deletes by value. Passing a bare int would call
                            // remove(int) and delete by index instead, dropping the wrong entry or
                            // throwing once a position passes the list size.
                            selectedIds.remove(Integer.valueOf(placement.getRoom().getPosition()));
                            selectedItems.remove(placement.getRoom());
                        } else {
                            selectedIds.add(Integer.valueOf(placement.getRoom().getPosition()));
                            selectedItems.add(placement.getRoom());
                            if(callerMode > 1) {
                                // Caller modes above 1 mark multi-selected tables with state 5
                                // rather than 2.
                                shapeButton.setSelected(5);
                            } else {
                                shapeButton.setSelected(2);
                            }
                            shapeButton.invalidate();
                        }
                        // Emptying the multi-selection returns to the normal list view.
                        if(selectedIds.size() == 0) {
                            refreshAdapters();
                        } else {
                            updateSelectionView();
                        }
                        updateSelectionHeader();
                        // In any caller mode, the whole floor is rebuilt from the store so that
                        // every table's state is derived again.
                        if(callerMode > 0) {
                            drawResources();
                        }
                    }
                }
            });

            // A long press always drops the single selection. It then either starts a
            // multi-selection with this table or toggles the table within the one already running.
            shapeButton.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if(selectedResource != null) {
                        ShapeLabelView2 prevView = resourceLayout.findViewById(selectedResource.getPosition());
                        if(prevView != null) {
                            prevView.setSelected(0);
                            prevView.invalidate();
                        }
                    }
                    selectedResource = null;

                    if(selectedIds.size() == 0) {
                        selectedIds.add(Integer.valueOf(placement.getRoom().getPosition()));
                        selectedItems.add(placement.getRoom());
                        shapeButton.setSelected(2);
                        shapeButton.invalidate();
                        updateSelectionView();
                    } else {
                        if(selectedIds.contains(placement.getRoom().getPosition())) {
                            ShapeLabelView2 tableView = resourceLayout.findViewById(placement.getRoom().getPosition());
                            if(tableView != null) {
                                tableView.setSelected(0);
                                tableView.invalidate();
                            }
                            // Boxed for the same reason as the tap handler, so the position is
                            // removed by value rather than used as an index.
                            selectedIds.remove(Integer.valueOf(placement.getRoom().getPosition()));
                            selectedItems.remove(placement.getRoom());
                        } else {
                            selectedIds.add(Integer.valueOf(placement.getRoom().getPosition()));
                            selectedItems.add(placement.getRoom());
                            if(callerMode > 1) {
                                shapeButton.setSelected(5);
                            } else {
                                shapeButton.setSelected(2);
                            }
                            shapeButton.invalidate();
                        }
                        if(selectedIds.size() == 0) {
                            refreshAdapters();
                        } else {
                            updateSelectionView();
                        }
                    }
                    updateSelectionHeader();
                    // Unlike a tap, a long press redraws the floor only in caller mode 1.
                    if(callerMode == 1) {
                        drawResources();
                    }
                    // Returning true consumes the press, so the click listener does not fire as
                    // well.
                    return true;
                }
            });
        }

        List layoutElements = new LayoutElementStore(context).getLayoutElements(layoutWidth, layoutHeight, roomCount, (int) defaultLayoutId);
        for(FloorShape floorShape : (List<FloorShape>) layoutElements) {
            // Both label preferences are read again for every shape. By default the main label
            // shows notes and the secondary label shows totals.
            String secondaryField = prefs.getString("label_element_secondary", "totals");
            String primaryField = prefs.getString("label_element_main", "notes");
            String primaryText = "";
            String secondaryText = "";
            // Only shapes of type 1 that have a group get text. All others draw with empty labels.
            if(floorShape.getShapeType() == 1 && floorShape.getGroup() != null) {
                primaryText = floorShape.getGroup().getLabel();
                switch(primaryField) {
                    case "notes":
                        if(floorShape.getGroup().getNotes() != null) {
                            // Empty notes fall back to the label. Null notes keep the label set
                            // above.
                            primaryText = floorShape.getGroup().getNotes().isEmpty() ? floorShape.getGroup().getLabel() : floorShape.getGroup().getNotes();
                        }
                        break;
                    case "occupied":
                        primaryText = floorShape.getGroup().getOccupied();
                        break;
                    case "open":
                        primaryText = floorShape.getGroup().getOpen();
                        break;
                    case "totals":
                        primaryText = floorShape.getGroup().getTotals();
                        break;
                }
                switch(secondaryField) {
                    case "none":
                        secondaryText = "";
                        break;
                    case "notes":
                        secondaryText = floorShape.getGroup().getNotes().isEmpty() ? floorShape.getGroup().getLabel() : floorShape.getGroup().getNotes();
                        break;
                    case "occupied":
                        secondaryText = floorShape.getGroup().getOccupied();
                        break;
                    case "open":
                        secondaryText = floorShape.getGroup().getOpen();
                        break;
                    case "totals":
                        secondaryText = floorShape.getGroup().getTotals();
                        break;
                }
            }

            ShapeLabelView floorLabel;
            if(floorShape.getShapeType() == 0) {
                floorLabel = new ShapeLabelView(context, floorShape.getFirstX(), floorShape.getFirstY(), floorShape.getSecondX(), floorShape.getSecondY(), floorShape.getShapeType(), colorMode, primaryText, secondaryText);
                // Worked example at density 2 with points (100,50) and (300,50): the view is
                // 240x40 with margins 80 left and 30 top. That is 10dp of slack on each side of
                // the stroke. Math.min and Math.abs accept the two points in either order.
                RelativeLayout.LayoutParams floorLabelParams = new RelativeLayout.LayoutParams((int) (Math.abs(floorShape.getSecondX() - floorShape.getFirstX()) + density * 20), (int) (Math.abs(floorShape.getSecondY() - floorShape.getFirstY()) + density * 20));
                floorLabelParams.leftMargin = (int) (Math.min(floorShape.getFirstX(), floorShape.getSecondX()) - density * 10);
                floorLabelParams.topMargin = (int) (Math.min(floorShape.getFirstY(), floorShape.getSecondY()) - density * 10);
                floorLabelParams.bottomMargin = -250;
                floorLabelParams.rightMargin = -250;
                floorLabel.setLayoutParams(floorLabelParams);
            } else {
                floorLabel = new ShapeLabelView(context, floorShape.getFirstX(), floorShape.getFirstY(), floorShape.getWidth(), floorShape.getSecondY(), floorShape.getShapeType(), colorMode, primaryText, secondaryText);
                RelativeLayout.LayoutParams floorLabelParams = new RelativeLayout.LayoutParams(Math.round(floorShape.getWidth()), Math.round(floorShape.getHeight()));
                // This type is placed 10dp up and left of its first point, with 10dp of padding on
                // every side.
                floorLabelParams.leftMargin = (int) (floorShape.getFirstX() - density * 10);
                floorLabelParams.topMargin = (int) (floorShape.getFirstY() - density * 10);
                floorLabelParams.bottomMargin = -250;
                floorLabelParams.rightMargin = -250;
                floorLabel.setLayoutParams(floorLabelParams);
                floorLabel.setPadding((int) (density * 10), (int) (density * 10), (int) (density * 10), (int) (density * 10));
                // A tap opens the section notes screen with request code 53, but only when either
                // label shows notes. Otherwise any click listener is cleared.
                if(primaryField.equalsIgnoreCase("notes") || secondaryField.equalsIgnoreCase("notes")) {
                    floorLabel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent notesIntent = new Intent(context, SectionNotes.class);
                            startActivityForResult(notesIntent, 53);
                        }
                    });
                } else {
                    floorLabel.setOnClickListener(null);
                }
            }
            floorLabel.setOrientation(1);
            resourceLayout.addView(floorLabel);
        }

        // Set only after all tables and shapes have been added.
        floorInitialized = true;
    }

    private void loadLabels() {
        labelList = new ResourceStore(context).getAllLayouts();
    }

    /**
     * INVISIBLE keeps each icon's space, so the rows do not shift when a check mark is shown
     * again.
     */
    private void hideSectionIcons() {
        abcCheck.setVisibility(View.INVISIBLE);
        sizeCheck.setVisibility(View.INVISIBLE);
        sectionCheck.setVisibility(View.INVISIBLE);
        statusCheck.setVisibility(View.INVISIBLE);
        serverCheck.setVisibility(View.INVISIBLE);
        sortIconTop.setVisibility(View.INVISIBLE);
        notesCheck.setVisibility(View.INVISIBLE);
    }

}
