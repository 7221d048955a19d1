/*
 * An editor screen for arranging placed resources ("tables") and drawn elements (lines and section
 * labels) on a zoomable, gridded room canvas, then saving them per room and layout. onCreate loads
 * the room, sizes the canvas, reads the display settings and the two model lists, and redrawTables
 * rebuilds every child view from those lists. Touch and click listeners then edit the models in
 * place and set hasUnsavedChanges. Selection lives in the shared fields
 * selectedTable/selectedTableView and selectedElement/selectedElementView, and one action panel
 * and two line handles move between the selected views. Adding runs through chained popups that
 * fill the pending fields read by placeTouchListener on the grid, and showSaveDialog saves or
 * discards before a room, layout, screen or exit change.
 */
package com.velmerex.list.NoshList;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.RectF;
import android.os.Build;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.velmerex.list.NoshList.settings.AssignmentSettings;
import com.velmerex.list.NoshList.settings.RoomsSettings;
import com.velmerex.list.NoshList.util.NoshUtils;
import com.otaliastudios.zoom.ZoomLayout;

import app.resources.DrawableIds;
import app.resources.LayoutIds;
import app.resources.ResourceIds;
import app.resources.StringIds;

import app.adapters.OptionListAdapter;
import app.adapters.RoomListAdapter;
import app.adapters.RoomResourceAdapter;

import app.util.GridView2;
import app.util.ShapeLabelView;
import app.util.ShapeLabelView2;

import app.waitlist2.ListPopup;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import app.waitlist.FloorShape;
import app.waitlist.LayoutElementStore;
import app.waitlist.NoshListDatabaseHelper;
import app.waitlist.NamedRecord;
import app.waitlist.PostRequestStore;
import app.waitlist.ResourceItem;
import app.waitlist.ResourceRepository;
import app.waitlist.ResourceStore;
import app.waitlist.RoomRatio;
import app.waitlist.RoomRepository;
import app.waitlist.Section;
import app.waitlist.TablePlacement;

/**
 * The class-level suppression covers the many OnTouchListeners this screen sets directly on canvas
 * views and handles.
 */
@SuppressLint("ClickableViewAccessibility")
public class SpatialModular extends Activity {

    ResourceRepository resourceRepository;
    RoomRepository roomRepository;
    /**
     * Room being edited; its getStatus value serves as the room key for every query, preference
     * and intent extra here.
     */
    RoomRatio currentRoom;
    /**
     * Selected layout; 0 or below means no layout, which sends the add button straight to resource
     * placement and shows the "none" label.
     */
    int layoutId;
    /**
     * Pixel size of the canvas from updateCanvasSize; these are passed to every load and save of
     * tables and elements, and drags are clamped to them.
     */
    float canvasWidth;
    float canvasHeight;
    /**
     * Set by every edit; back, done, settings and layout changes check it to decide whether to
     * show the save dialog, and loads clear it.
     */
    boolean hasUnsavedChanges;
    /**
     * FloorShape models for lines (shape type 0) and labels (type 1), drawn by addElementViews;
     * reloads and restoreSelectedElement replace the list object.
     */
    List elements;
    private String deviceType;
    private int textSize;
    private RelativeLayout canvas;
    private ImageButton resourcePickerButton;
    private GridView2 gridView;
    LinearLayout startHandle;
    private LinearLayout endHandle;
    private TextView hintView;
    private String minutesLabel;
    /**
     * Shape list position picked in showShapePicker; -1 means none, which blocks table placement
     * and makes resetPendingAdd drop the pending add.
     */
    private int pendingShapeIndex;
    /**
     * Shared gesture state: the resize handles keep the last touch position here, and drags keep
     * the finger's offset from the dragged item's origin.
     */
    private float touchStartX, dragOffsetX;
    private float touchStartY, dragOffsetY;
    /**
     * Which add flow is running; getAddMode reads both, and placeTouchListener clears each once
     * its placement is made.
     */
    private boolean isAdding, isCopying;
    private String selectionColorSetting;
    /**
     * Size name read when a new table is placed: "large" and "medium" scale the base size; it
     * starts and is reset as "" so the switch never sees null.
     */
    private String pendingShapeSize;
    private String layoutColorsSetting;
    private ZoomLayout zoomLayout;
    private ImageButton rotateButton;
    private ImageButton editButton;
    private RelativeLayout actionPanel;
    private ImageButton copyButton;
    private ImageButton cornerHandle;
    private ImageButton bottomHandle;
    private ImageButton leftHandle;
    private ImageButton rightHandle;
    private ImageButton topHandle;
    private ShapeLabelView2 selectedTableView;
    private TextView addButton;
    /**
     * Set by the compact-layout menu button; while non-null, add and layout popups anchor to it.
     */
    View alternateAnchor;
    /**
     * View the add flow started from; later pickers anchor here when called in add mode.
     */
    View anchorView;
    private TextView sortLabel;
    /**
     * TablePlacement models drawn by redrawTables; reloads and refreshSelectedTable replace the
     * list object.
     */
    List tables;
    private RelativeLayout popupLayout;
    /**
     * Layout records in the order the layout picker maps positions to; position p above 0 is entry
     * p minus 1.
     */
    private ArrayList layoutOptions;
    private boolean showLabels;
    /**
     * Base size for a new table: 10% of the shorter screen side in pixels, set by
     * updateCanvasSize.
     */
    private float baseShapeSize;
    Context context;
    String secondaryLabelMode;
    /**
     * Resource list shown by the resource picker; its adapter holds this object, so
     * refreshResourceList refills it in place.
     */
    private ArrayList resourceList;
    private String tableInfoSetting;
    /**
     * copySource is the table being copied, set by the copy button and cleared once the copy is
     * placed; selectedTable is the selected table, null when none.
     */
    private TablePlacement copySource, selectedTable;
    private Spannable headerSpannable;
    SharedPreferences prefs;
    private FloorShape selectedElement;
    private ListPopup floorplanPopup;
    private RoomResourceAdapter floorplanAdapter;
    private BroadcastReceiver refreshReceiver;
    private boolean pendingElementTable;
    /**
     * Tables taken off this canvas since the last load; passed to saveLayoutWithRoom and listed
     * first, with priority 0, in the resource picker.
     */
    List removedTables;
    /**
     * Elements deleted since the last load; passed to saveElements, and their sections are offered
     * again in the section picker.
     */
    private List removedElements;
    /**
     * Line or label waiting for taps on the grid; most header actions, selections and empty-canvas
     * taps cancel it.
     */
    FloorShape pendingElement;
    public ResourceItem pendingResource;
    public ResourceItem pendingCopyResource;
    private View.OnClickListener elementSelectListener;

    private View.OnClickListener tableSelectListener;
    LayoutElementStore elementRepository;
    private View.OnTouchListener tableDragListener;
    private ShapeLabelView selectedElementView;
    private View.OnTouchListener elementDragListener;
    private View.OnTouchListener placeTouchListener;
    private View.OnClickListener canvasClickListener;
    /**
     * Screen density, cached by updateCanvasSize for every dp-to-pixel conversion in the
     * listeners.
     */
    private float density;

    /**
     * Opens the resource editor for the selected table's room object with request code 550;
     * onActivityResult applies a "reset_grid" reply to that same selectedTable, so the selection
     * must still be set when the result returns.
     */
    private void openEditResource() {
        Intent intent = new Intent(context, EditResource.class);
        intent.putExtra("resource_info", selectedTable.getRoom());
        intent.putExtra("curr_layout_id", String.valueOf(layoutId));
        startActivityForResult(intent, 550);
    }

    /**
     * Takes an element back out of the removed list when it is placed again, so a save does not
     * delete it. Only positive ids match, so an element with id 0 matches nothing. The loop breaks
     * right after the removal, so the for-each iterator is not advanced over the changed list.
     */
    private void removeFromRemovedElements(FloorShape element) {
       for (Object obj : removedElements) {
            FloorShape z = (FloorShape) obj;
            if (z.getShapeId() > 0 && z.getShapeId() == element.getShapeId()) {
                removedElements.remove(z);
                break;
            }
        }
    }

    /**
     * Asks before dropping the selected table. The positive button carries the "no" text and does
     * nothing; the negative button carries "yes" and moves the table from tables to removedTables,
     * clears the selection and redraws. Nothing happens when no table is selected.
     */
    private void confirmRemoveResource() {
        if (selectedTable != null) {
            new AlertDialog.Builder(context)
                    .setTitle("Remove Resource from this Room?")
                    .setPositiveButton(NoshUtils.getTranslation("toggle_no", context), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dinterface, int j) {

                        }
                    })
                    .setNegativeButton(NoshUtils.getTranslation("toggle_yes", context), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dinterface, int j) {
                            // Recording it here lets showSaveDialog pass it to saveLayoutWithRoom
                            // and lets the resource picker list it first with priority 0.
                            removedTables.add(selectedTable);
                            tables.remove(selectedTable);
                            selectedTable = null;
                            selectedTableView = null;
                            redrawTables();
                            hasUnsavedChanges = true;
                        }
                    })
                    .show();

        }

    }

    /**
     * Drops a pending removal for a table that is placed again, matching on the position value of
     * each table's room object; at most one entry goes, and the break stops iteration right after
     * the list changes.
     */
    private void removeFromRemovedTables(TablePlacement table) {
         for (Object obj : removedTables) {
            TablePlacement z = (TablePlacement) obj;
            if (z.getRoom().getPosition() == table.getRoom().getPosition()) {
                removedTables.remove(z);
                break;
            }
        }
    }

    /**
     * Sorts both lists before rebuilding, so the child order, and with it which view draws over
     * which, follows the two comparators: elements by shape type, tables by extent.
     */
    private void sortAndRedraw() {
       Collections.sort(elements, FloorShape.shapeTypeComparator);
       Collections.sort(tables, TablePlacement.BY_EXTENT);
       redrawTables();
    }

    /**
     * Reads the display preferences used when building table and label views; callers redraw
     * afterward for changes to show. showLabels is false only when the secondary label mode is
     * "none" in any letter case, which also makes newly placed labels 45dp tall instead of 70dp.
     */
    private void loadDisplaySettings() {
        tableInfoSetting = prefs.getString("floorplan_table_info", "time_spent");
        layoutColorsSetting = prefs.getString("floorplan_layout_colors", "table_name");
        minutesLabel = NoshUtils.getTranslation("minutes_shortened", context);
        textSize = prefs.getInt("floorplan_text_size", 5);
        secondaryLabelMode = prefs.getString("label_element_secondary", "totals");
        selectionColorSetting = prefs.getString("colors_for_selection", "section");
        showLabels = !prefs.getString("label_element_secondary", "totals").equalsIgnoreCase("none");
    }

    /**
     * Reloads the layouts whose order the layout picker relies on when mapping a picked position
     * back to a layout.
     */
    private void loadLayoutOptions() {
         layoutOptions = new ResourceStore(context).getAllLayouts();
    }

    /**
     * Arms placement of a section label: a type 1 shape holding the group, with every coordinate 0
     * so placeTouchListener's "first point not set" branch takes the next tap. The grid's touch
     * listener consumes each touch, so its click listener does not fire while placement is armed.
     */
    public void startPlaceSection(Section group) {
         pendingElement = new FloorShape();
         pendingElement.setShapeType(1);
         pendingElement.setShapeId(0);
         pendingElement.setFirstX(0.0f);
         pendingElement.setSecondX(0.0f);
         pendingElement.setFirstY(0.0f);
         pendingElement.setSecondY(0.0f);
         pendingElement.setGroup(group);
         ResourceStore resourceStore = new ResourceStore(context);
         pendingElement.setLayout(resourceStore.getLayoutByPk(layoutId));
         pendingElement.setRoom(this.roomRepository.getRoomByPk(currentRoom.getStatus()));
         gridView.setOnTouchListener(placeTouchListener);
    }

    /**
     * Arms drawing of a line (shape type 0) with both points at 0; the first tap in
     * placeTouchListener sets the start point and the second sets the end and creates the element.
     */
    public void startPlaceLine() {
         pendingElement = new FloorShape();
         pendingElement.setShapeType(0);
         pendingElement.setShapeId(0);
         pendingElement.setFirstX(0.0f);
         pendingElement.setSecondX(0.0f);
         pendingElement.setFirstY(0.0f);
         pendingElement.setSecondY(0.0f);
         pendingElement.setRoom(this.roomRepository.getRoomByPk(currentRoom.getStatus()));
         ResourceStore resourceStore = new ResourceStore(context);
         pendingElement.setLayout(resourceStore.getLayoutByPk(layoutId));
         gridView.setOnTouchListener(placeTouchListener);
    }

    /**
     * Collects the section groups of every label element (type 1) on the canvas; the section
     * picker uses these to mark sections placed in this room. Groups are added as they are, null
     * included.
     */
    public List getElementTables() {
         List result = new ArrayList();
         for (Object obj : elements) {
            FloorShape e = (FloorShape) obj;
            if (e.getShapeType() == 1) {
                result.add(e.getGroup());
            }
        }
        return result;
    }

    /**
     * Makes every ShapeLabelView child clickable again once placement ends; hideHint calls it.
     */
    private void enableElementClicks() {
         for (int i = 0; i < canvas.getChildCount(); i++) {
            if (canvas.getChildAt(i) instanceof ShapeLabelView) {
                canvas.getChildAt(i).setClickable(true);
            }
        }
    }

    public int getLayoutId() {
         return layoutId;
    }

    public List getTables() {
         return tables;
    }

    /**
     * The room's getStatus value is the key passed to every room lookup here.
     */
    public int getRoomId() {
         return currentRoom.getStatus();
    }

    /**
     * Same as getElementTables but over removedElements, so sections whose labels were deleted in
     * this session can be offered again.
     */
    public List getRemovedElementTables() {
         List result = new ArrayList();
         for (Object obj : removedElements) {
            FloorShape e = (FloorShape) obj;
            if (e.getShapeType() == 1) {
                result.add(e.getGroup());
            }
        }
        return result;
    }

    public List getRemovedTables() {
         return removedTables;
    }

    /**
     * Sizes the canvas to the room's aspect ratio, builds a fresh grid and resets zoom. The usable
     * screen height subtracts the bars measured by getSystemBarsHeight. A wide room (ratio above
     * 1) takes the screen width as canvas width on a landscape screen or the usable height on a
     * portrait one, with height = width / ratio; a tall room does the same starting from the
     * height. Example: room ratio 2, screen 1920 x 1000 usable gives 1920 x 960. The new grid is
     * only attached by the next redrawTables, so callers redraw after this.
     */
    final void updateCanvasSize() {
         float width;
         float height;
         // Runs in onCreate before any listener can fire, so density is set before the listeners'
         // dp conversions use it.
         density = context.getResources().getDisplayMetrics().density;
         DisplayMetrics metrics = new DisplayMetrics();
         getWindowManager().getDefaultDisplay().getMetrics(metrics);

         int screenWidth = metrics.widthPixels;
         int screenHeight = metrics.heightPixels - getSystemBarsHeight();

         float screenRatio = (float) screenWidth / screenHeight;
         float roomRatio = currentRoom.getWidth() / currentRoom.getHeight();

         if (roomRatio > 1.0f) {
            if (screenRatio > 1.0f) {
                width = screenWidth;
                height = width / roomRatio;
            } else {
                width = screenHeight;
                height = width / roomRatio;
            }
        } else {
            if (screenRatio > 1.0f) {
                height = screenWidth;
                width = height * roomRatio;
            } else {
                height = screenHeight;
                width = height * roomRatio;
            }
        }

         canvasWidth = width;
         canvasHeight = height;
         // Example: a 1080 x 1800 screen gives 108 px; placeTouchListener scales this by 1.5 or 2
         // for medium and large tables.
         baseShapeSize = 0.1F * Math.min(screenWidth, screenHeight);

         ViewGroup.LayoutParams canvasParams = canvas.getLayoutParams();
         canvasParams.height = (int) height;
         canvasParams.width = (int) width;
         canvas.setLayoutParams(canvasParams);

         // Resets zoom so the resized canvas appears at scale 1; the drag listeners divide raw
         // coordinates by getZoom.
         zoomLayout.zoomTo(1.0f, false );

         // One grid cell per 88dp, rounded: a canvas 1080 px wide at density 2.75 gives 1080 /
         // 242, about 4.46, so 4 columns.
         int columns = Math.round(width / (88.0f  * density));
         int rows = Math.round(height / (88.0f * density));

         // A new grid replaces the old one, so any placement touch listener set on the old grid is
         // gone; only the canvas click listener is put back.
         gridView = new GridView2(context);
         gridView.setNumberOfColumns(columns);
         gridView.setNumberOfRows(rows);
         gridView.setLineColor(Color.LTGRAY);
         gridView.setStrokeWidth((int) (2.0F * density));
         gridView.setBackgroundColor(Color.WHITE);
         gridView.buildGrid();

         RelativeLayout.LayoutParams gridParams = new RelativeLayout.LayoutParams(-1, -1);
         gridView.setLayoutParams(gridParams);
         // canvasClickListener must already exist, which is why onCreate runs initListeners first;
         // a tap on empty grid clears the selection.
         gridView.setOnClickListener(canvasClickListener);
    }

    /**
     * Makes ShapeLabelView children unclickable while a placement hint shows, so taps reach the
     * grid's placement listener instead of selecting a label.
     */
    private void disableElementClicks() {
        for (int i = 0; i < canvas.getChildCount(); i++) {
            if (canvas.getChildAt(i) instanceof ShapeLabelView) {
                canvas.getChildAt(i).setClickable(false);
            }
        }

    }

    /**
     * Adds one ShapeLabelView per element, tagged with its model so the select listener can read
     * it back. A label's text is its group name plus a second line chosen by secondaryLabelMode:
     * description for "occupied", tag for "open", colour name for "totals", notes for "notes";
     * lines and labels without a group get empty text.
     */
    private void addElementViews() {
        for (Object obj : elements) {
            FloorShape element = (FloorShape) obj;
            String label = "";
            String tag = "";
            ShapeLabelView shapeLabel = null;
            if (element.getShapeType() == 1 && element.getGroup() != null) {
                label = element.getGroup().getName();
                if (showLabels) {
                    switch (this.secondaryLabelMode) {
                        case "occupied":
                            tag = element.getGroup().getDescription();
                            break;
                        case "open":
                            tag = element.getGroup().getTag();
                            break;
                        case "totals":
                            tag = element.getGroup().getColorName();
                            break;
                        case "notes":
                            tag = element.getGroup().getNotes();
                            break;
                        default:
                            break;
                    }
                }
            }
            // A line's view covers the box spanned by its two points padded by 10dp on each side:
            // points (100,50) and (300,50) at density 2 give a 240 x 40 view at margin (80, 30).
            // The handle and drag code rely on the same 10dp offset to map margins back to points.
            if (element.getShapeType() == 0) {
                shapeLabel = new ShapeLabelView(context, element.getFirstX(), element.getFirstY(), element.getSecondX(), element.getSecondY(), element.getShapeType(), textSize, label, tag);

                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((int) (Math.abs(element.getSecondX() - element.getFirstX()) + 20 * density),
                        (int) (Math.abs(element.getSecondY() - element.getFirstY()) + 20 * density));
                params.leftMargin = (int) (Math.min(element.getFirstX(), element.getSecondX()) - 10 * density);
                params.topMargin = (int) (Math.min(element.getFirstY(), element.getSecondY()) - 10 * density);
                params.bottomMargin = -250;
                params.rightMargin = -250;
                shapeLabel.setLayoutParams(params);
            }
            else {
                shapeLabel = new ShapeLabelView(context, element.getFirstX(), element.getFirstY(), element.getWidth(), element.getSecondY(), element.getShapeType(), textSize, label, tag);
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(Math.round(element.getWidth()), Math.round(element.getHeight()));
                params.leftMargin = (int) (element.getFirstX() - 10 * density);
                params.topMargin = (int) (element.getFirstY() - 10 * density);
                params.bottomMargin = -250;
                params.rightMargin = -250;
                shapeLabel.setLayoutParams(params);
            }
            shapeLabel.setOrientation(LinearLayout.VERTICAL);
            canvas.addView(shapeLabel);
            shapeLabel.setTag(element);
            shapeLabel.setOnClickListener(elementSelectListener);
            // Re-selects the previously selected element after a rebuild, since removeAllViews
            // discarded its old view; performClick runs elementSelectListener, which re-adds the
            // panel and handles around the new view.
            if (element.equals(selectedElement)) {
                selectedElementView = shapeLabel;
                shapeLabel.performClick();
            }
        }

    }

    /**
     * Rebuilds the whole canvas from the model lists: grid first so it lies beneath, then
     * elements, then tables, so tables draw over elements. removeAllViews also drops the action
     * panel and line handles, which the select listeners re-add when the selection is clicked
     * again at the end.
     */
    final void redrawTables() {
        canvas.removeAllViews();
        canvas.addView(gridView);
        addElementViews();
        for (Object obj : tables) {
            TablePlacement table = (TablePlacement) obj;
            RectF bounds = new RectF();
            bounds.set(0.0f, 0.0f, table.getWidth(), table.getHeight());
            // Built with the selected flag 0; refreshSelectedTable passes 1 for the view it
            // rebuilds.
            ShapeLabelView2 tableView = new ShapeLabelView2(context, bounds, table.getAngle(), table.getShape(), table.getOrientation(), 0, true, table.getRoom(), tableInfoSetting, layoutColorsSetting, minutesLabel, textSize, selectionColorSetting);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((int) table.getWidth(), (int) table.getHeight());
            params.leftMargin = (int) table.getOriginX();
            params.topMargin = (int) table.getOriginY();
            params.bottomMargin = -250;
            params.rightMargin = -250;
            tableView.setLayoutParams(params);
            canvas.addView(tableView);

            // Rotation is about the table's stored half size, so the view turns about its centre
            // by the table's angle.
            tableView.setPivotX(table.getHalfWidth());
            tableView.setPivotY(table.getHalfHeight());

            tableView.setRotation(table.getAngle());
            tableView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
            tableView.setTag(table);
            tableView.setOnClickListener(tableSelectListener);
            // Restores the selection with a click, which rebuilds the action panel around the new
            // view.
            if (table.equals(selectedTable)) {
                selectedTableView = tableView;
                tableView.performClick();
            }
        }

    }

    /**
     * Sums the system status and navigation bar heights, where the platform defines those
     * dimensions, plus the layout height of the view with id ResourceIds.tt; updateCanvasSize
     * subtracts this from the screen height. Needs the content view already set.
     */
    private int getSystemBarsHeight() {
        int barHeight = 0;
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            barHeight += context.getResources().getDimensionPixelSize(resourceId);
        }
        resourceId = context.getResources().getIdentifier("navigation_bar_height", "dimen", "android");
        if (resourceId > 0) {
            barHeight += context.getResources().getDimensionPixelSize(resourceId);
        }
        View toolBar = (RelativeLayout) findViewById(ResourceIds.tt);
        barHeight += toolBar.getLayoutParams().height;
        return barHeight;
    }

    /**
     * Inflates the shared action panel and two line handles and wires their resize, rotate, copy
     * and edit listeners; every listener acts on whichever table or element is selected at the
     * time.
     */
    private void initViews() {
        LayoutInflater inflater = (LayoutInflater) getApplicationContext().getSystemService("layout_inflater");

        actionPanel = (RelativeLayout) inflater.inflate(LayoutIds.c1, null);
        startHandle = (LinearLayout) inflater.inflate(LayoutIds.b1, null);
        endHandle = (LinearLayout) inflater.inflate(LayoutIds.b1, null);

        // The handles go on the canvas now, but the first redrawTables removes them;
        // elementSelectListener and placeTouchListener re-add them when needed.
        canvas.addView(startHandle);
        canvas.addView(endHandle);
        // The handles stay hidden until a line is selected.
        startHandle.setVisibility(View.INVISIBLE);
        endHandle.setVisibility(View.INVISIBLE);

        cornerHandle = (ImageButton) actionPanel.findViewById(ResourceIds.wn);
        copyButton = (ImageButton) actionPanel.findViewById(ResourceIds.H5);
        editButton = (ImageButton) actionPanel.findViewById(ResourceIds.t7);
        rotateButton = (ImageButton) actionPanel.findViewById(ResourceIds.so);
        bottomHandle = (ImageButton) actionPanel.findViewById(ResourceIds.zn);
        leftHandle = (ImageButton) actionPanel.findViewById(ResourceIds.xn);
        rightHandle = (ImageButton) actionPanel.findViewById(ResourceIds.yn);
        topHandle = (ImageButton) actionPanel.findViewById(ResourceIds.vn);

        bottomHandle.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        topHandle.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        cornerHandle.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        copyButton.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        editButton.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        rotateButton.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        leftHandle.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        rightHandle.setLayerType(View.LAYER_TYPE_HARDWARE, null);

        actionPanel.setVisibility(View.INVISIBLE);

        // Starts a copy: the current table becomes the template, then the resource picker opens at
        // the button. showAddPopup("resources") also sets isAdding, but getAddMode checks
        // isCopying first, so the pick goes to pendingCopyResource.
        copyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isCopying = true;
                copySource = selectedTable;
                showAddPopup(view, "resources", false);
            }
        });
        // Left edge resize. e.getX is relative to the handle and touchStartX is reset after every
        // event, so each move applies only the step since the last one. Moving left by 10 grows
        // width by 10, moves originX left by 10 and shifts the centre back by 5 along the table's
        // rotated axis (cos and sin of the angle). A step is skipped only when it would shrink
        // width to 0 or below.
        leftHandle.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent e) {
                float localX = e.getX();

                switch (e.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // Panning is turned off for the gesture so the zoom layout does not scroll
                        // as well; refreshSelectedTable(true) turns it back on at release.
                        zoomLayout.setHorizontalPanEnabled(false);
                        zoomLayout.setVerticalPanEnabled(false);
                        touchStartX = localX;
                        actionPanel.setVisibility(View.INVISIBLE);
                        break;
                    case MotionEvent.ACTION_MOVE:
                        float leftDelta = Math.round(touchStartX - localX);
                        float newWidth = selectedTable.getWidth() + leftDelta;
                        if (newWidth > 0.0F || leftDelta > 0.0F) {
                            selectedTable.setWidth(selectedTable.getWidth() + leftDelta);
                            selectedTable.setOriginX(selectedTable.getOriginX() - leftDelta);
                            selectedTable.setHalfWidth(selectedTable.getHalfWidth() + leftDelta);
                            // halfWidth grows by the full step here but is reset to width / 2 at
                            // release.
                            selectedTable.setCenterX(selectedTable.getCenterX() - (float) Math.cos(Math.toRadians(selectedTable.getAngle())) * (leftDelta / 2.0F));
                            selectedTable.setCenterY(selectedTable.getCenterY() - leftDelta / 2.0F * (float) Math.sin(Math.toRadians(selectedTable.getAngle())));
                        }
                        hasUnsavedChanges = true;
                        // Rebuilds the table's view without listeners during the move; the release
                        // passes true to restore listeners, panel and panning.
                        refreshSelectedTable(false);
                        break;
                    // Release recomputes half sizes from the final size and, for a 45 degree
                    // table, re-derives the origin from the centre, because the view rotates about
                    // its half size.
                    case MotionEvent.ACTION_UP:
                        selectedTable.setHalfWidth(selectedTable.getWidth() / 2.0F);
                        selectedTable.setHalfHeight(selectedTable.getHeight() / 2.0F);
                        if (selectedTable.getAngle() == 45) {
                            selectedTable.setOriginX(selectedTable.getCenterX() - selectedTable.getWidth() / 2.0F);
                            selectedTable.setOriginY(selectedTable.getCenterY() - selectedTable.getHeight() / 2.0F);
                        }
                        refreshSelectedTable(true);
                        break;
                }
                touchStartX = localX;
                return true;
            }
        });
        // Vertical resize whose step is previous Y minus current Y: moving the finger up by 10
        // adds 10 to height and moves originY up by 10, so the lower edge stays where it was, and
        // the centre shifts by half the step along the rotated axis. Same step, guard and release
        // rules as the left handle.
        bottomHandle.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent e) {
                float localY = e.getY();

                switch (e.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        zoomLayout.setHorizontalPanEnabled(false);
                        zoomLayout.setVerticalPanEnabled(false);
                        touchStartY = localY;
                        actionPanel.setVisibility(View.INVISIBLE);
                        break;
                    case MotionEvent.ACTION_MOVE:
                        float heightDelta = Math.round(touchStartY - localY);
                        float newHeight = selectedTable.getHeight() + heightDelta;
                        if (newHeight > 0.0F || heightDelta > 0.0F) {
                            selectedTable.setHeight(selectedTable.getHeight() + heightDelta);
                            selectedTable.setOriginY(selectedTable.getOriginY() - heightDelta);
                            selectedTable.setHalfHeight(selectedTable.getHalfHeight() + heightDelta);
                            selectedTable.setCenterX(selectedTable.getCenterX() + (float) Math.cos(Math.toRadians(selectedTable.getAngle())) * (heightDelta / 2.0F));
                            selectedTable.setCenterY(selectedTable.getCenterY() - heightDelta / 2.0F * (float) Math.sin(Math.toRadians(selectedTable.getAngle())));
                        }
                        hasUnsavedChanges = true;
                        refreshSelectedTable(false);
                        break;
                    case MotionEvent.ACTION_UP:
                        selectedTable.setHalfWidth(selectedTable.getWidth() / 2.0F);
                        selectedTable.setHalfHeight(selectedTable.getHeight() / 2.0F);
                        if (selectedTable.getAngle() == 45) {
                            selectedTable.setOriginX(selectedTable.getCenterX() - selectedTable.getWidth() / 2.0F);
                            selectedTable.setOriginY(selectedTable.getCenterY() - selectedTable.getHeight() / 2.0F);
                        }
                        refreshSelectedTable(true);
                        break;
                }
                touchStartY = localY;
                return true;
            }
        });
        // Right edge resize with step current X minus previous X: dragging right by 10 adds 10 to
        // width with the origin unchanged and moves the centre by 5 along the rotated axis. A
        // shrinking step that would leave width at 0 or below is skipped.
        rightHandle.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent e) {
                float localX = e.getX();

                switch (e.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        zoomLayout.setHorizontalPanEnabled(false);
                        zoomLayout.setVerticalPanEnabled(false);
                        touchStartX = localX;
                        actionPanel.setVisibility(View.INVISIBLE);
                        break;
                    case MotionEvent.ACTION_MOVE:
                        float rightDelta = Math.round(localX - touchStartX);
                        float newWidth = selectedTable.getWidth() + rightDelta;
                        if (newWidth > 0.0F || rightDelta > 0.0F) {
                            selectedTable.setWidth(selectedTable.getWidth() + rightDelta);
                            selectedTable.setCenterX(selectedTable.getCenterX() + (float) Math.cos(Math.toRadians(selectedTable.getAngle())) * (rightDelta / 2.0F));
                            selectedTable.setCenterY(selectedTable.getCenterY() + rightDelta / 2.0F * (float) Math.sin(Math.toRadians(selectedTable.getAngle())));
                        }
                        hasUnsavedChanges = true;
                        refreshSelectedTable(false);
                        break;
                    case MotionEvent.ACTION_UP:
                        selectedTable.setHalfWidth(selectedTable.getWidth() / 2.0F);
                        selectedTable.setHalfHeight(selectedTable.getHeight() / 2.0F);
                        if (selectedTable.getAngle() == 45) {
                            selectedTable.setOriginX(selectedTable.getCenterX() - selectedTable.getWidth() / 2.0F);
                            selectedTable.setOriginY(selectedTable.getCenterY() - selectedTable.getHeight() / 2.0F);
                        }
                        refreshSelectedTable(true);
                        break;
                }
                touchStartX = localX;
                return true;
            }
        });
        // Vertical resize with step current Y minus previous Y: dragging down by 10 adds 10 to
        // height with the origin unchanged, and the centre moves by half the step along the axis
        // perpendicular to the angle (minus sin on x, cos on y).
        topHandle.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent e) {
                float localY = e.getY();

                switch (e.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        zoomLayout.setHorizontalPanEnabled(false);
                        zoomLayout.setVerticalPanEnabled(false);
                        touchStartY = localY;
                        actionPanel.setVisibility(View.INVISIBLE);
                        break;
                    case MotionEvent.ACTION_MOVE:
                        float topDelta = Math.round(localY - touchStartY);
                        float newHeight = selectedTable.getHeight() + topDelta;
                        if (newHeight > 0.0F || topDelta > 0.0F) {
                            selectedTable.setHeight(selectedTable.getHeight() + topDelta);
                            selectedTable.setCenterX(selectedTable.getCenterX() - (float) Math.sin(Math.toRadians(selectedTable.getAngle())) * (topDelta / 2.0F));
                            selectedTable.setCenterY(selectedTable.getCenterY() + topDelta / 2.0F * (float) Math.cos(Math.toRadians(selectedTable.getAngle())));
                        }
                        hasUnsavedChanges = true;
                        refreshSelectedTable(false);
                        break;
                    case MotionEvent.ACTION_UP:
                        selectedTable.setHalfWidth(selectedTable.getWidth() / 2.0F);
                        selectedTable.setHalfHeight(selectedTable.getHeight() / 2.0F);
                        if (selectedTable.getAngle() == 45) {
                            selectedTable.setOriginX(selectedTable.getCenterX() - selectedTable.getWidth() / 2.0F);
                            selectedTable.setOriginY(selectedTable.getCenterY() - selectedTable.getHeight() / 2.0F);
                        }
                        refreshSelectedTable(true);
                        break;
                }
                touchStartY = localY;
                return true;
            }
        });
        // Resizes width and height together, for a selected table or a selected label. Unlike the
        // edge handles, coordinates are divided by the zoom, so a 20 px finger move at zoom 2
        // changes the size by 10. For a table the step applies when both new sizes stay positive
        // or both deltas grow; for an element only when both new sizes stay positive.
        cornerHandle.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent e) {
                float localY = e.getY() / zoomLayout.getZoom();
                float localX = e.getX() / zoomLayout.getZoom();

                switch (e.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        zoomLayout.setHorizontalPanEnabled(false);
                        zoomLayout.setVerticalPanEnabled(false);
                        touchStartY = localY;
                        touchStartX = localX;
                        actionPanel.setVisibility(View.INVISIBLE);
                        break;
                    case MotionEvent.ACTION_MOVE:
                        float yDelta = localY - touchStartY;
                        float xDelta = localX - touchStartX;
                        yDelta = Math.round(yDelta);
                        xDelta = Math.round(xDelta);
                        hasUnsavedChanges = true;
                        if (selectedTable != null) {
                            float table_h_new = selectedTable.getHeight();
                            float table_w_new = selectedTable.getWidth();
                            float table_centerX_new = selectedTable.getCenterX();
                            float table_centerY_new = selectedTable.getCenterY();
                            float table_h_new_to_compare = table_h_new + yDelta;
                            float table_w_new_to_compare = table_w_new + xDelta;
                            if ((table_w_new_to_compare > 0.0F && table_h_new_to_compare > 0.0F) || (xDelta > 0.0F && yDelta > 0.0F)) {
                                // The centre combines half of each step, using cos of the table
                                // angle for x and sin for y.
                                table_centerX_new = table_centerX_new - (float) Math.cos(Math.toRadians(selectedTable.getAngle())) * (yDelta / 2.0F);
                                table_centerX_new = table_centerX_new + (float) Math.cos(Math.toRadians(selectedTable.getAngle())) * (xDelta / 2.0F);
                                selectedTable.setWidth(table_w_new_to_compare);
                                selectedTable.setCenterX(table_centerX_new);
                                table_centerY_new = table_centerY_new + yDelta / 2.0F * (float) Math.sin(Math.toRadians(selectedTable.getAngle()));
                                table_centerY_new = table_centerY_new + xDelta / 2.0F * (float) Math.sin(Math.toRadians(selectedTable.getAngle()));
                                selectedTable.setHeight(table_h_new_to_compare);
                                selectedTable.setCenterY(table_centerY_new);
                            }
                            refreshSelectedTable(false);
                        } else if (selectedElement != null) {
                            float element_h_new = selectedElement.getHeight();
                            float element_w_new = selectedElement.getWidth();
                            float element_h_new_to_compare = element_h_new + yDelta;
                            float element_w_new_to_compare = element_w_new + xDelta;
                            if (element_w_new_to_compare > 0.0F && element_h_new_to_compare > 0.0F) {
                                selectedElement.setWidth(element_w_new_to_compare);
                                selectedElement.setHeight(element_h_new_to_compare);
                            }
                            // The element's view is resized in place rather than rebuilt, and
                            // setLabelWidth gets the tried width even when the guard kept the old
                            // size.
                            RelativeLayout.LayoutParams positionPramas = (RelativeLayout.LayoutParams) selectedElementView.getLayoutParams();
                            positionPramas.width = Math.round(selectedElement.getWidth());
                            positionPramas.height = Math.round(selectedElement.getHeight());
                            selectedElementView.setLayoutParams(positionPramas);
                            selectedElementView.setLabelWidth(element_w_new_to_compare);
                            selectedElementView.invalidate();
                        }
                        break;
                    // Tables get the same 45 degree recentring as the edge handles; elements go
                    // through restoreSelectedElement, which re-clicks the view to bring back the
                    // panel.
                    case MotionEvent.ACTION_UP:
                        if (selectedTable != null) {
                            if (selectedTable.getAngle() == 45) {
                                selectedTable.setOriginX(selectedTable.getCenterX() - selectedTable.getWidth() / 2.0F);
                                selectedTable.setOriginY(selectedTable.getCenterY() - selectedTable.getHeight() / 2.0F);
                                selectedTable.setHalfWidth(selectedTable.getWidth() / 2.0F);
                                selectedTable.setHalfHeight(selectedTable.getHeight() / 2.0F);
                            }
                            refreshSelectedTable(true);
                        } else if (selectedElement != null) {
                            restoreSelectedElement();
                        }
                        break;
                }
                touchStartY = localY;
                touchStartX = localX;
                return true;
            }
        });

        // Steps the table to the next of eight orientations, 45 degrees apart: orientation n
        // becomes n + 1 with angle 45 times (n + 1), and 8 wraps to 0. Only the 45 degree step
        // swaps width and height and recentres the origin; every other step recomputes half sizes
        // and the centre from the origin. Example: 100 x 60 at orientation 0 becomes 60 x 100 at
        // 45 degrees, with origin = centre minus (30, 50).
        rotateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                actionPanel.setVisibility(View.INVISIBLE);
                int angle = selectedTable.getOrientation() + 1;
                if (angle == 0)
                    selectedTable.setAngle(0);
                else if (angle == 1)
                    selectedTable.setAngle(45);
                else if (angle == 2)
                    selectedTable.setAngle(90);
                else if (angle == 3)
                    selectedTable.setAngle(135);
                else if (angle == 4)
                    selectedTable.setAngle(180);
                else if (angle == 5)
                    selectedTable.setAngle(225);
                else if (angle == 6)
                    selectedTable.setAngle(270);
                else if (angle == 7)
                    selectedTable.setAngle(315);
                if (angle == 8) {
                    angle = 0;
                    selectedTable.setAngle(0);
                }
                selectedTable.setOrientation(angle);
                if (selectedTable.getAngle() == 45) {
                    selectedTable.setTiltAngle(0);
                    float oldWidth = selectedTable.getWidth();
                    float oldHeight = selectedTable.getHeight();
                    selectedTable.setHeight(oldWidth);
                    selectedTable.setWidth(oldHeight);
                    selectedTable.setOriginX(selectedTable.getCenterX() - selectedTable.getWidth() / 2.0F);
                    selectedTable.setOriginY(selectedTable.getCenterY() - selectedTable.getHeight() / 2.0F);
                    refreshSelectedTable(true);
                } else {
                    selectedTable.setTiltAngle(45);
                    selectedTable.setHalfWidth(selectedTable.getWidth() / 2.0F);
                    selectedTable.setHalfHeight(selectedTable.getHeight() / 2.0F);
                    selectedTable.setCenterX(selectedTable.getOriginX() + selectedTable.getHalfWidth());
                    selectedTable.setCenterY(selectedTable.getOriginY() + selectedTable.getHalfHeight());
                    refreshSelectedTable(true);
                }
                hasUnsavedChanges = true;
            }
        });
        // For a table, shows an Edit / Delete menu, with English fallbacks when a translation is
        // empty, that opens the resource editor or the removal confirmation. For an element it
        // asks at once; as in confirmRemoveResource, only the "yes"-labelled negative button moves
        // it to removedElements and redraws.
        editButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String info1, info2;
                if (selectedTable != null) {
                    ArrayList list = new ArrayList();
                    info1 = NoshUtils.getTranslation("layout_edit", context);
                    info2 = NoshUtils.getTranslation("action_delete", context);
                    info1 = info1.isEmpty() ? "Edit" : info1;
                    info2 = info2.isEmpty() ? "Delete" : info2;

                    list.add(info1);
                    list.add(info2);
                    OptionListAdapter adapter = new OptionListAdapter(context, list, -1, "");
                    final ListPopup popup = ListPopup.create(context, LayoutIds.g2, 0, "");
                    popup.listView.setAdapter(adapter);
                    popup.configure("", 250, 0, false);
                    popup.show(view);
                    popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                        @Override
                        public void onDismiss() {
                            // Each created popup is released in its own dismiss callback,
                            // whichever way it closes.
                            popup.release();
                        }
                    });
                    popup.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView ad, View arg1, int pos, long id) {
                            popup.dismiss();
                            if (pos == 0) {
                                openEditResource();
                            } else if (pos == 1) {
                                confirmRemoveResource();
                            }
                        }

                    });
                } else if (selectedElement != null) {
                    new AlertDialog.Builder(context)
                            .setTitle("Remove Element from this Room?")
                            .setPositiveButton(NoshUtils.getTranslation("toggle_no", context), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dinterface, int j) {

                                }
                            })
                            .setNegativeButton(NoshUtils.getTranslation("toggle_yes", context), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dinterface, int j) {
                                    removedElements.add(selectedElement);
                                    elements.remove(selectedElement);
                                    selectedElement = null;
                                    selectedElementView = null;
                                    redrawTables();
                                    hasUnsavedChanges = true;
                                }
                            })
                            .show();

                }
            }
        });
        // Drags a line's start point. Raw screen coordinates divided by zoom give the finger
        // position, and the offset from the start point, fixed at touch down, keeps the point from
        // jumping under the finger. Without a selected element the touch is declined by returning
        // false. Each move rebuilds the padded bounding box as addElementViews does, and release
        // redraws everything, which re-selects the line and re-places both handles.
        startHandle.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                FrameLayout.LayoutParams param = (FrameLayout.LayoutParams) canvas.getLayoutParams();
                float dragX = (float) event.getRawX() / zoomLayout.getZoom();
                float dragY = (float) event.getRawY() / zoomLayout.getZoom();
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        zoomLayout.setHorizontalPanEnabled(false);
                        zoomLayout.setVerticalPanEnabled(false);
                        if (selectedElement != null) {
                            dragOffsetX = dragX - selectedElement.getFirstX();
                            dragOffsetY = dragY - selectedElement.getFirstY();
                            dragOffsetX = Math.round(dragOffsetX);
                            dragOffsetY = Math.round(dragOffsetY);
                            startHandle.setVisibility(View.INVISIBLE);
                            endHandle.setVisibility(View.INVISIBLE);
                            actionPanel.setVisibility(View.INVISIBLE);
                        } else {
                            return false;
                        }
                        break;
                    case MotionEvent.ACTION_MOVE:
                        hasUnsavedChanges = true;
                        selectedElement.setFirstX(dragX - dragOffsetX);
                        selectedElement.setFirstY(dragY - dragOffsetY);
                        hasUnsavedChanges = true;
                        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((int) (Math.abs(selectedElement.getSecondX() - selectedElement.getFirstX()) + 20 * density),
                                (int) (Math.abs(selectedElement.getSecondY() - selectedElement.getFirstY()) + 20 * density));
                        if (selectedElement.getFirstX() < selectedElement.getSecondX()) {
                            params.leftMargin = (int) (selectedElement.getFirstX() - 10 * density);
                        } else
                            params.leftMargin = (int) (selectedElement.getSecondX() - 10 * density);
                        if (selectedElement.getFirstY() < selectedElement.getSecondY()) {
                            params.topMargin = (int) (selectedElement.getFirstY() - 10 * density);
                        } else
                            params.topMargin = (int) (selectedElement.getSecondY() - 10 * density);
                        params.bottomMargin = -250;
                        params.rightMargin = -250;
                        selectedElementView.setLinePoints(context, selectedElement.getFirstX(), selectedElement.getFirstY(), selectedElement.getSecondX(), selectedElement.getSecondY());
                        selectedElementView.setLayoutParams(params);
                        break;
                    case MotionEvent.ACTION_UP:
                        redrawTables();
                        break;
                }
                return true;
            }
        });

        // Same as the start handle but moves the second point. Touch down reads selectedElement
        // directly; the end handle is made visible only for a selected line, by
        // elementSelectListener and elementDragListener.
        endHandle.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                FrameLayout.LayoutParams param = (FrameLayout.LayoutParams) canvas.getLayoutParams();
                float dragX = (float) event.getRawX() / zoomLayout.getZoom();
                float dragY = (float) event.getRawY() / zoomLayout.getZoom();
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        zoomLayout.setHorizontalPanEnabled(false);
                        zoomLayout.setVerticalPanEnabled(false);
                        dragOffsetX = dragX - selectedElement.getSecondX();
                        dragOffsetY = dragY - selectedElement.getSecondY();
                        dragOffsetX = Math.round(dragOffsetX);
                        dragOffsetY = Math.round(dragOffsetY);
                        startHandle.setVisibility(View.INVISIBLE);
                        endHandle.setVisibility(View.INVISIBLE);
                        actionPanel.setVisibility(View.INVISIBLE);
                        break;
                    case MotionEvent.ACTION_MOVE:
                        hasUnsavedChanges = true;
                        selectedElement.setSecondX(dragX - dragOffsetX);
                        selectedElement.setSecondY(dragY - dragOffsetY);
                        hasUnsavedChanges = true;

                        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((int) (Math.abs(selectedElement.getSecondX() - selectedElement.getFirstX()) + 20 * density),
                                (int) (Math.abs(selectedElement.getSecondY() - selectedElement.getFirstY()) + 20 * density));
                        if (selectedElement.getFirstX() < selectedElement.getSecondX()) {
                            params.leftMargin = (int) (selectedElement.getFirstX() - 10 * density);
                        } else
                            params.leftMargin = (int) (selectedElement.getSecondX() - 10 * density);
                        if (selectedElement.getFirstY() < selectedElement.getSecondY()) {
                            params.topMargin = (int) (selectedElement.getFirstY() - 10 * density);
                        } else
                            params.topMargin = (int) (selectedElement.getSecondY() - 10 * density);
                        params.bottomMargin = -250;
                        params.rightMargin = -250;
                        selectedElementView.setLinePoints(context, selectedElement.getFirstX(), selectedElement.getFirstY(), selectedElement.getSecondX(), selectedElement.getSecondY());
                        selectedElementView.setLayoutParams(params);
                        break;
                    case MotionEvent.ACTION_UP:
                        redrawTables();
                        break;
                }
                return true;
            }
        });

    }

    /**
     * Ends an element resize: reattaches click and drag listeners, then removes the panel and
     * clicks the view, so elementSelectListener re-adds the panel and handles around the new size.
     * elements is then replaced by a copy of itself, so a list reference taken earlier keeps the
     * old instance. Panning is restored.
     */
    private void restoreSelectedElement() {
        selectedElementView.setOnClickListener(elementSelectListener);
        selectedElementView.setOnTouchListener(elementDragListener);
        actionPanel.setVisibility(View.VISIBLE);
        canvas.removeView(actionPanel);
        selectedElementView.performClick();
        int index = elements.indexOf(selectedElement);
        elements.set(index, selectedElement);
        elements = new ArrayList(elements);
        zoomLayout.setHorizontalPanEnabled(true);
        zoomLayout.setVerticalPanEnabled(true);
    }

    /**
     * Replaces the selected table's view with a new one built from the current model, marked
     * selected, at the model's origin and rotation. During a drag attachListeners is false and
     * only the view is swapped; true also restores click and drag listeners, re-clicks the view so
     * tableSelectListener rebuilds the action panel, replaces tables with a copy and re-enables
     * panning.
     */
    private void refreshSelectedTable(boolean attachListeners) {
        // The pivot comes from the stored half sizes, which the edge handles change during a move
        // and reset to width / 2 and height / 2 at release.
        float pivotX = selectedTable.getHalfWidth();
        float pivotY = selectedTable.getHalfHeight();


        RectF bounds = new RectF();
        bounds.set(0, 0, selectedTable.getWidth(), selectedTable.getHeight());
       // The old view leaves the canvas first, so each move swaps the view rather than stacking
       // another one.
       canvas.removeView(selectedTableView);
       selectedTableView = new ShapeLabelView2(context, bounds, selectedTable.getAngle(), selectedTable.getShape(), selectedTable.getOrientation(), 1, true, selectedTable.getRoom(),
                tableInfoSetting, layoutColorsSetting, minutesLabel, textSize, selectionColorSetting);


        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((int) selectedTable.getWidth(),
                (int) selectedTable.getHeight());
        params.leftMargin = (int) selectedTable.getOriginX();
        params.topMargin = (int) selectedTable.getOriginY();
        selectedTableView.setLayoutParams(params);

        selectedTableView.setPivotX(pivotX);
        selectedTableView.setPivotY(pivotY);
        selectedTableView.setRotation(selectedTable.getAngle());
        canvas.addView(selectedTableView);
        selectedTableView.setTag(selectedTable);
        if (attachListeners) {
            selectedTableView.setOnClickListener(tableSelectListener);
            selectedTableView.setOnTouchListener(tableDragListener);
            actionPanel.setVisibility(View.VISIBLE);
            canvas.removeView(actionPanel);
            selectedTableView.performClick();
            int index = tables.indexOf(selectedTable);
            tables.set(index, selectedTable);
            tables = new ArrayList(tables);
            zoomLayout.setHorizontalPanEnabled(true);
            zoomLayout.setVerticalPanEnabled(true);
        }
    }

    /**
     * Creates the canvas, placement, drag and selection listeners. onCreate runs this before
     * updateCanvasSize and redrawTables, which hand these fields to views; a field still null
     * there would leave that view without a listener.
     */
    private void initListeners() {
        // Tap on empty grid: hides panel and handles, deselects the selected table or element
        // (dropping its drag listener and re-enabling panning), cancels a pending element
        // placement, then sorts and redraws.
        canvasClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                actionPanel.setVisibility(View.INVISIBLE);
                startHandle.setVisibility(View.INVISIBLE);
                endHandle.setVisibility(View.INVISIBLE);
                if (selectedTableView != null) {
                    selectedTableView.setOnTouchListener((View.OnTouchListener) null);
                    selectedTableView.setSelected(0);
                    selectedTableView.invalidate();
                    zoomLayout.setHorizontalPanEnabled(true);
                    zoomLayout.setVerticalPanEnabled(true);
                }
                selectedTableView = null;
                selectedTable = null;
                if (selectedElementView != null) {
                    selectedElementView.setBackground(null);
                    selectedElementView.setOnTouchListener((View.OnTouchListener) null);
                    zoomLayout.setHorizontalPanEnabled(true);
                    zoomLayout.setVerticalPanEnabled(true);
                }
                selectedElementView = null;
                selectedElement = null;
                if (pendingElement != null) {
                    pendingElement = null;
                    startHandle.setVisibility(View.INVISIBLE);
                    hideHint();
                }
                sortAndRedraw();
            }
        };

        // Grid touch handler while something is being placed. Touch down clears any selection;
        // release places a new table, places a copy, or advances a pending element, depending on
        // which pending state is set. It returns true for every event, so the grid's click
        // listener does not also fire.
        placeTouchListener = new View.OnTouchListener() {

            public boolean onTouch(View view, MotionEvent e) {
                float x = e.getX();
                float y = e.getY();
                String string1;

                switch (e.getAction()) {
                    case MotionEvent.ACTION_UP:
                        // New table: needs a chosen resource and a shape index of 0 or above. Size
                        // is baseShapeSize, times 2 for "large", 1.5 for "medium", otherwise
                        // unchanged, and the tap minus half the drawn size becomes the origin,
                        // stored as canvas fractions. Example: base 100, density 2, canvas 1000 x
                        // 800, tap (500, 400): nX = (500 - 100) / 1000 = 0.4, nY = 0.375, nW =
                        // 0.2, nH = 0.25.
                        if (isAdding && pendingResource != null && pendingShapeIndex >= 0) {
                            isAdding = false;
                            float size = baseShapeSize;
                            switch (pendingShapeSize) {
                                case "large":
                                    size *= 2.0F;
                                    break;
                                case "medium":
                                    size *= 1.5F;
                                    break;
                            }
                            float half = size / 2.0F;
                            float nX = (x - half * density) / canvasWidth;
                            float nY = (y - half * density) / canvasHeight;
                            float nW = size * density / canvasWidth;
                            float nH = size * density / canvasHeight;

                            TablePlacement tablePlacement = new TablePlacement(0, nX, nY, nW, nH, pendingShapeIndex,
                                    pendingResource.getResourceId(), canvasWidth, canvasHeight, pendingResource);
                            hideHint();
                            // Placing a resource removed earlier in this session takes it off the
                            // removal list, so saving keeps the new placement.
                            removeFromRemovedTables(tablePlacement);
                            tables.add(tablePlacement);
                            selectedTable = tablePlacement;
                            // Placement ends: the grid goes back to tap-to-deselect, and the new
                            // table is drawn selected because it equals selectedTable in
                            // redrawTables.
                            gridView.setOnTouchListener(null);
                            gridView.setOnClickListener(canvasClickListener);
                            redrawTables();
                            pendingResource = null;
                            pendingShapeSize = "";
                            pendingShapeIndex = -1;
                            hasUnsavedChanges = true;
                        }
                        // Copy: keeps the source's angle, orientation, size and half sizes; the
                        // tap minus 40 px becomes the origin, and the centre is computed from that
                        // origin.
                        if (isCopying && pendingCopyResource != null && copySource != null) {
                            isCopying = false;
                            TablePlacement tablePlacement = new TablePlacement(true, copySource.getAngle(), (x - 40) / canvasWidth,
                                    (y - 40) / canvasHeight, copySource.getWidth() / canvasWidth, copySource.getHeight() / canvasHeight, copySource.getShape(), pendingCopyResource.getResourceId(), canvasWidth, canvasHeight, pendingCopyResource);
                            tablePlacement.setOrientation(copySource.getOrientation());
                            tablePlacement.setTiltAngle(copySource.getAngle());
                            tablePlacement.setHalfWidth(copySource.getHalfWidth());
                            tablePlacement.setHalfHeight(copySource.getHalfHeight());
                            tablePlacement.setCenterX(tablePlacement.getOriginX() + tablePlacement.getWidth() / 2.0F);
                            tablePlacement.setCenterY(tablePlacement.getOriginY() + tablePlacement.getHeight() / 2.0F);
                            removeFromRemovedTables(tablePlacement);
                            tables.add(tablePlacement);
                            selectedTable = tablePlacement;
                            gridView.setOnTouchListener(null);
                            gridView.setOnClickListener(canvasClickListener);
                            redrawTables();
                            pendingCopyResource = null;
                            copySource = null;
                            hasUnsavedChanges = true;
                            hideHint();
                        }
                        // Element placement. The pending element's coordinates start at 0, so a
                        // first point at or below 0 means this is the first tap. For a line the
                        // first tap records the start, shows the start handle there as a marker
                        // and asks for a second tap. For a label one tap is enough: a new shape
                        // 100dp wide, 70dp tall with secondary labels or 45dp without, is added
                        // with a name from PostRequestStore.
                        if (pendingElement != null && pendingElement.getFirstX() <= 0.0F && pendingElement.getFirstY() <= 0.0F) {
                            if (pendingElement.getShapeType() == 0) {
                                pendingElement.setFirstX(x);
                                pendingElement.setFirstY(y);
                                canvas.removeView(startHandle);
                                // Removing before adding brings the handle to the top of the
                                // canvas and avoids adding a view that still has a parent, which
                                // Android rejects with an exception.
                                canvas.addView(startHandle);
                                startHandle.setX(x - 20);
                                startHandle.setY(y - 20);
                                startHandle.setVisibility(View.VISIBLE);
                                string1 = NoshUtils.getTranslation("finish_line", context);
                                string1 = string1.isEmpty() ? "Tap to finish drawing the line" : string1;
                                showHint(string1);
                            } else {
                                // The placed element is a new object rather than the pending one,
                                // so clearing pendingElement afterward leaves it intact.
                                FloorShape copyObj = new FloorShape();
                                copyObj.setShapeId(0);
                                copyObj.setFirstX(x);
                                copyObj.setSecondX(pendingElement.getSecondX());
                                copyObj.setSecondY(pendingElement.getSecondY());
                                copyObj.setFirstY(y);
                                copyObj.setShapeType(1);
                                copyObj.setWidth(100.0f * density);
                                if (showLabels)
                                    copyObj.setHeight(70.0f * density);
                                else
                                    copyObj.setHeight(45.0f * density);
                                copyObj.setGroup(pendingElement.getGroup());
                                copyObj.setLayout(pendingElement.getLayout());
                                copyObj.setRoom(pendingElement.getRoom());
                                copyObj.setName(new PostRequestStore(context).nextObjectId());
                                elements.add(copyObj);
                                removeFromRemovedElements(copyObj);
                                selectedElement = copyObj;
                                gridView.setOnTouchListener(null);
                                gridView.setOnClickListener(canvasClickListener);
                                redrawTables();
                                if (pendingElement != null) {
                                    pendingElement = null;
                                    startHandle.setVisibility(View.INVISIBLE);
                                    hideHint();
                                }
                                hasUnsavedChanges = true;
                                hideHint();
                            }
                        } else if (pendingElement != null && pendingElement.getFirstX() > 0.0F && pendingElement.getFirstY() > 0.0F) {
                            pendingElement.setSecondX(x);
                            pendingElement.setSecondY(y);
                            FloorShape copyObj = new FloorShape();
                            copyObj.setShapeId(0);
                            copyObj.setFirstX(pendingElement.getFirstX());
                            copyObj.setSecondX(pendingElement.getSecondX());
                            copyObj.setSecondY(pendingElement.getSecondY());
                            copyObj.setFirstY(pendingElement.getFirstY());
                            copyObj.setRoom(pendingElement.getRoom());
                            copyObj.setLayout(pendingElement.getLayout());
                            copyObj.setName(new PostRequestStore(context).nextObjectId());
                            elements.add(copyObj);
                            selectedElement = copyObj;
                            gridView.setOnTouchListener(null);
                            gridView.setOnClickListener(canvasClickListener);
                            redrawTables();
                            if (pendingElement != null) {
                                pendingElement = null;
                                startHandle.setVisibility(View.INVISIBLE);
                                hideHint();
                            }
                            hasUnsavedChanges = true;
                            hideHint();
                        }
                        break;
                    // Touch down drops any current selection and hides the panel and handles
                    // before the release decides what to place.
                    case MotionEvent.ACTION_DOWN:
                        actionPanel.setVisibility(View.INVISIBLE);
                        startHandle.setVisibility(View.INVISIBLE);
                        endHandle.setVisibility(View.INVISIBLE);

                        if (selectedTableView != null) {
                            selectedTableView.setOnTouchListener(null);
                            selectedTableView.setSelected(0);

                            selectedTableView.invalidate();
                        }
                        selectedTableView = null;
                        selectedTable = null;
                        if (selectedElementView != null) {
                            selectedElementView.setBackground(null);
                            selectedElementView.setOnTouchListener(null);
                            zoomLayout.setHorizontalPanEnabled(true);
                            zoomLayout.setVerticalPanEnabled(true);
                            zoomLayout.setHorizontalPanEnabled(true);
                            zoomLayout.setVerticalPanEnabled(true);
                        }
                        selectedElementView = null;
                        selectedElement = null;
                        break;
                }
                return true;
            }
        };

        // Moves the selected table with the finger, using raw screen coordinates divided by zoom
        // and the offset from the origin fixed at touch down. While moving only the view's layout
        // params change, plus pivot and a fixed 45 degree rotation for a 45 degree table. On
        // release the origin is clamped into the canvas, e.g. canvas width 1000 and table width
        // 150 keep originX within 0 to 850, the centre is recomputed and a click on the view
        // brings back the action panel.
        tableDragListener = new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                // With no selected table the touch is declined.
                if (selectedTable == null) {
                    return false;
                } else {
                    float localX = event.getRawX() / zoomLayout.getZoom();
                    float localY = event.getRawY() / zoomLayout.getZoom();

                    float maxX = canvasWidth - selectedTable.getWidth();
                    float maxY = canvasHeight - selectedTable.getHeight();
                    editButton.setImageResource(DrawableIds.K);

                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            zoomLayout.setHorizontalPanEnabled(false);
                            zoomLayout.setVerticalPanEnabled(false);
                            dragOffsetX = localX - selectedTable.getOriginX();
                            dragOffsetY = localY - selectedTable.getOriginY();
                            dragOffsetX = Math.round(dragOffsetX);
                            dragOffsetY = Math.round(dragOffsetY);
                            actionPanel.setVisibility(View.INVISIBLE);
                            startHandle.setVisibility(View.INVISIBLE);
                            endHandle.setVisibility(View.INVISIBLE);
                            break;
                        case MotionEvent.ACTION_MOVE:
                            selectedTable.setOriginX(localX - dragOffsetX);
                            selectedTable.setOriginY(localY - dragOffsetY);
                            selectedTable.setCenterX(selectedTable.getOriginX() + selectedTable.getWidth() / 2.0F);
                            selectedTable.setCenterY(selectedTable.getOriginY() + selectedTable.getHeight() / 2.0F);
                            selectedTable.setHalfWidth(selectedTable.getWidth() / 2.0F);
                            selectedTable.setHalfHeight(selectedTable.getHeight() / 2.0F);
                            if (selectedTable.getAngle() == 45) {
                                selectedTable.setOriginX(selectedTable.getCenterX() - selectedTable.getWidth() / 2.0F);
                                selectedTable.setOriginY(selectedTable.getCenterY() - selectedTable.getHeight() / 2.0F);
                                RectF bounds = new RectF();
                                bounds.set(0.0F, 0.0F, selectedTable.getWidth(), selectedTable.getHeight());
                                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((int) selectedTable.getWidth(), (int) selectedTable.getHeight());
                                params.leftMargin = (int) selectedTable.getOriginX();
                                params.topMargin = (int) selectedTable.getOriginY();
                                selectedTableView.setLayoutParams(params);
                                selectedTableView.setPivotX(selectedTable.getHalfWidth());
                                selectedTableView.setPivotY(selectedTable.getHalfHeight());
                                selectedTableView.setRotation(45.0F);
                            } else {
                                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((int) selectedTable.getWidth(), (int) selectedTable.getHeight());
                                params.leftMargin = (int) selectedTable.getOriginX();
                                params.topMargin = (int) selectedTable.getOriginY();
                                params.bottomMargin = -250;
                                params.rightMargin = -250;
                                selectedTableView.setLayoutParams(params);
                            }
                            hasUnsavedChanges = true;
                            break;
                        case MotionEvent.ACTION_UP:
                            if (selectedTable.getOriginX() > maxX) {
                                selectedTable.setOriginX(maxX);
                            }
                            if (selectedTable.getOriginX() < 0.0F) {
                                selectedTable.setOriginX(0.0F);
                            }
                            if (selectedTable.getOriginY() > maxY) {
                                selectedTable.setOriginY(maxY);
                            }
                            if (selectedTable.getOriginY() < 0.0F) {
                                selectedTable.setOriginY(0.0F);
                            }
                            selectedTable.setCenterX(selectedTable.getOriginX() + selectedTable.getWidth() / 2.0F);
                            selectedTable.setCenterY(selectedTable.getOriginY() + selectedTable.getHeight() / 2.0F);
                            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((int) selectedTable.getWidth(), (int) selectedTable.getHeight());
                            params.leftMargin = (int) selectedTable.getOriginX();
                            params.topMargin = (int) selectedTable.getOriginY();
                            params.bottomMargin = -250;
                            params.rightMargin = -250;
                            selectedTableView.setLayoutParams(params);
                            zoomLayout.setHorizontalPanEnabled(true);
                            zoomLayout.setVerticalPanEnabled(true);
                            actionPanel.setVisibility(View.VISIBLE);
                            canvas.removeView(actionPanel);
                            selectedTableView.performClick();
                            break;
                    }
                    return true;
                }
            }
        };

        // Selects the tapped table. It first cancels a pending element placement and clears any
        // old selection, then reads the model from the view's tag, raises the view and puts the
        // action panel around it, 60dp beyond each side, rotated with the table, with the copy,
        // rotate and edit buttons turned back by the same angle so they stay upright. All resize
        // handles and buttons are shown and the drag listener is attached.
        tableSelectListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (pendingElement != null) {
                    pendingElement = null;
                    startHandle.setVisibility(View.INVISIBLE);
                    hideHint();
                }
                actionPanel.setVisibility(View.INVISIBLE);
                startHandle.setVisibility(View.INVISIBLE);
                endHandle.setVisibility(View.INVISIBLE);
                if (selectedTable != null) {
                    selectedTableView.setSelected(0);
                    selectedTableView.setOnTouchListener((View.OnTouchListener) null);
                    selectedTableView.invalidate();
                    selectedTableView = null;
                    selectedTable = null;
                }
                if (selectedElementView != null) {
                    selectedElementView.setBackground(null);
                    selectedElementView.setOnTouchListener((View.OnTouchListener) null);
                    zoomLayout.setHorizontalPanEnabled(true);
                    zoomLayout.setVerticalPanEnabled(true);
                    selectedElementView = null;
                    selectedElement = null;
                }
                selectedTable = (TablePlacement) v.getTag();

                editButton.setImageResource(DrawableIds.K);
                selectedTableView = (ShapeLabelView2) v;
                // Removing and re-adding the view moves it to the top of the drawing order, above
                // overlapping tables.
                canvas.removeView(selectedTableView);
                canvas.addView(selectedTableView);
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((int) selectedTable.getWidth() + (int) (density * 120.0F),
                        (int) selectedTable.getHeight() + (int) (density * 120.0F));
                params.leftMargin = (int) selectedTable.getOriginX() - (int) (density * 60.0F);
                params.topMargin = (int) selectedTable.getOriginY() - (int) (density * 60.0F);
                params.bottomMargin = -250;
                params.rightMargin = -250;
                actionPanel.setMinimumWidth((int) (selectedTable.getWidth() + (int) (density * 120.0F)));
                actionPanel.setMinimumHeight((int) selectedTable.getHeight() + (int) (density * 120.0F));
                actionPanel.setLayoutParams(params);
                actionPanel.setRotation(selectedTable.getAngle());
                copyButton.setRotation((float) (0 - selectedTable.getAngle()));
                rotateButton.setRotation((float) (0 - selectedTable.getAngle()));
                editButton.setRotation((float) (0 - selectedTable.getAngle()));
                // Re-adding the panel each time puts it above the just-raised table view.
                canvas.removeView(actionPanel);
                canvas.addView(actionPanel);
                rotateButton.setVisibility(View.VISIBLE);
                copyButton.setVisibility(View.VISIBLE);
                topHandle.setVisibility(View.VISIBLE);
                cornerHandle.setVisibility(View.VISIBLE);
                bottomHandle.setVisibility(View.VISIBLE);
                leftHandle.setVisibility(View.VISIBLE);
                rightHandle.setVisibility(View.VISIBLE);

                actionPanel.setVisibility(View.VISIBLE);
                selectedTableView.setSelected(1);
                selectedTableView.setOnTouchListener(tableDragListener);
                selectedTableView.invalidate();
            }
        };

        // Selects the tapped element after the same cancel and deselect steps. The panel is placed
        // 60dp around the view's current layout, with its rotate, copy and edge handles hidden.
        // Lines get the two endpoint handles, offset by 15dp so they centre on the points; labels
        // get only the corner resize handle. The edit button gets a different image than for
        // tables.
        elementSelectListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (pendingElement != null) {
                    pendingElement = null;
                    startHandle.setVisibility(View.INVISIBLE);
                    hideHint();
                }
                actionPanel.setVisibility(View.INVISIBLE);
                startHandle.setVisibility(View.INVISIBLE);
                endHandle.setVisibility(View.INVISIBLE);
                if (selectedTable != null) {
                    selectedTableView.setSelected(0);
                    selectedTableView.setOnTouchListener((View.OnTouchListener) null);
                    selectedTableView.invalidate();
                    selectedTableView = null;
                    selectedTable = null;
                }
                if (selectedElementView != null) {
                    selectedElementView.setBackground(null);
                    selectedElementView.setOnTouchListener((View.OnTouchListener) null);
                    zoomLayout.setHorizontalPanEnabled(true);
                    zoomLayout.setVerticalPanEnabled(true);
                    selectedElementView = null;
                    selectedElement = null;
                }
                selectedElementView = (ShapeLabelView) v;
                selectedElement = (FloorShape) selectedElementView.getTag();
                canvas.removeView(selectedElementView);
                canvas.addView(selectedElementView);
                selectedElementView.setBackground(getResources().getDrawable(DrawableIds.Y0));
                selectedElementView.setOnTouchListener(elementDragListener);

                RelativeLayout.LayoutParams parms = (RelativeLayout.LayoutParams) selectedElementView.getLayoutParams();
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(parms.width + (int) (density * 120.0F),
                        parms.height + (int) (density * 120.0F));
                params.leftMargin = parms.leftMargin - (int) (density * 60.0F);
                params.topMargin = parms.topMargin - (int) (density * 60.0F);
                params.bottomMargin = -250;
                params.rightMargin = -250;
                canvas.removeView(actionPanel);
                canvas.addView(actionPanel);
                canvas.removeView(startHandle);
                canvas.addView(startHandle);

                canvas.removeView(endHandle);
                canvas.addView(endHandle);
                if (selectedElement.getShapeType() == 0) {
                    startHandle.setVisibility(View.VISIBLE);
                    endHandle.setVisibility(View.VISIBLE);

                    startHandle.setX(selectedElement.getFirstX() - density * 15.0F);
                    startHandle.setY(selectedElement.getFirstY() - density * 15.0F);
                    endHandle.setX(selectedElement.getSecondX() - density * 15.0F);
                    endHandle.setY(selectedElement.getSecondY() - density * 15.0F);
                } else {
                    startHandle.setVisibility(View.INVISIBLE);
                    endHandle.setVisibility(View.INVISIBLE);
                }

                actionPanel.setLayoutParams(params);
                rotateButton.setVisibility(View.INVISIBLE);
                copyButton.setVisibility(View.INVISIBLE);
                topHandle.setVisibility(View.INVISIBLE);

                if (selectedElement.getShapeType() == 1) {
                    cornerHandle.setVisibility(View.VISIBLE);
                } else {
                    cornerHandle.setVisibility(View.INVISIBLE);
                }
                bottomHandle.setVisibility(View.INVISIBLE);
                leftHandle.setVisibility(View.INVISIBLE);
                rightHandle.setVisibility(View.INVISIBLE);

                actionPanel.setVisibility(View.VISIBLE);
                editButton.setImageResource(DrawableIds.G);
            }
        };

        // Drags the selected element by moving its view's margins. On release the margins are
        // clamped to 0 through the canvas size minus the view size and written back to the model:
        // a label's first point is the margin plus 10dp, the inverse of addElementViews. For a
        // line the smaller end on each axis takes margin plus 10dp and the other end keeps its
        // distance. Example at density 2: a line from x 100 to 300, dropped at left margin 180,
        // becomes x 200 to 400.
        elementDragListener = new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                if (selectedElement == null) {
                    return false;
                } else {
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) selectedElementView.getLayoutParams();
                    float localX = event.getRawX() / zoomLayout.getZoom();
                    float localY = event.getRawY() / zoomLayout.getZoom();

                    float maxX = canvasWidth - (float) params.width;
                    float maxY = canvasHeight - (float) params.height;

                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            RelativeLayout.LayoutParams parms = (RelativeLayout.LayoutParams) selectedElementView.getLayoutParams();
                            zoomLayout.setHorizontalPanEnabled(false);
                            zoomLayout.setVerticalPanEnabled(false);
                            dragOffsetX = localX - parms.leftMargin;
                            dragOffsetY = localY - parms.topMargin;
                            dragOffsetX = Math.round(dragOffsetX);
                            dragOffsetY = Math.round(dragOffsetY);
                            actionPanel.setVisibility(View.INVISIBLE);
                            startHandle.setVisibility(View.INVISIBLE);
                            endHandle.setVisibility(View.INVISIBLE);
                            break;
                        case MotionEvent.ACTION_MOVE:
                            params.leftMargin = (int) (localX - dragOffsetX);
                            params.topMargin = (int) (localY - dragOffsetY);
                            params.bottomMargin = -250;
                            params.rightMargin = -250;
                            selectedElementView.setLayoutParams(params);
                            hasUnsavedChanges = true;
                            break;
                        case MotionEvent.ACTION_UP:
                            if (params.leftMargin > maxX) {
                                params.leftMargin = (int) maxX;
                            }
                            if (params.leftMargin < 0) {
                                params.leftMargin = 0;
                            }
                            if (params.topMargin > maxY) {
                                params.topMargin = (int) maxY;
                            }
                            if (params.topMargin < 0) {
                                params.topMargin = 0;
                            }
                            selectedElementView.setLayoutParams(params);
                            if (selectedElement.getShapeType() == 0) {
                                float difX = Math.abs(selectedElement.getSecondX() - selectedElement.getFirstX());
                                float difY = Math.abs(selectedElement.getSecondY() - selectedElement.getFirstY());
                                if (selectedElement.getFirstX() < selectedElement.getSecondX()) {
                                    selectedElement.setFirstX(params.leftMargin + 10.0F * density);
                                    selectedElement.setSecondX(selectedElement.getFirstX() + difX);
                                } else {
                                    selectedElement.setSecondX(params.leftMargin + 10.0F * density);
                                    selectedElement.setFirstX(selectedElement.getSecondX() + difX);
                                }
                                if (selectedElement.getFirstY() < selectedElement.getSecondY()) {
                                    selectedElement.setFirstY(params.topMargin + 10.0F * density);
                                    selectedElement.setSecondY(selectedElement.getFirstY() + difY);
                                } else {
                                    selectedElement.setSecondY(params.topMargin + 10.0F * density);
                                    selectedElement.setFirstY(selectedElement.getSecondY() + difY);
                                }
                                actionPanel.setVisibility(View.VISIBLE);
                                selectedElementView.setLinePoints(context, selectedElement.getFirstX(), selectedElement.getFirstY(), selectedElement.getSecondX(), selectedElement.getSecondY());
                                startHandle.setVisibility(View.VISIBLE);
                                endHandle.setVisibility(View.VISIBLE);
                                // Handles and panel come off the canvas just before performClick,
                                // and elementSelectListener adds all three back at the line's new
                                // points.
                                canvas.removeView(startHandle);
                                canvas.removeView(endHandle);
                            } else {
                                selectedElement.setFirstX(params.leftMargin + 10.0F * density);
                                selectedElement.setFirstY(params.topMargin + 10.0F * density);
                            }
                            zoomLayout.setHorizontalPanEnabled(true);
                            zoomLayout.setVerticalPanEnabled(true);
                            canvas.removeView(actionPanel);
                            selectedElementView.setOnTouchListener((View.OnTouchListener) null);
                            selectedElementView.performClick();
                            break;
                    }
                    return true;
                }
            }
        };

    }

    /**
     * Wires the header controls. Settings, done, add and layout actions first cancel a pending
     * element placement; settings, done and layout changes go through showSaveDialog when there
     * are unsaved changes. The room name hands clicks to RoomPickerClickListener. On the
     * "Except10InchTablet" device type those controls are hidden and one button opens a menu whose
     * rows click them.
     */
    private void setupHeader() {

        TextView titleTextView = (TextView) findViewById(ResourceIds.or);
        if (titleTextView != null) {
            String saveText = NoshUtils.getTranslation("kiosk_edit_mode", context);
            titleTextView.setText(saveText.isEmpty() ? "Edit Mode" : saveText);
        }

        ImageButton settingsButton = (ImageButton) findViewById(ResourceIds.Di);
        if (settingsButton != null) {
            settingsButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    NoshUtils.disableViewBriefly(view);
                    if (pendingElement != null) {
                        pendingElement = null;
                        startHandle.setVisibility(View.INVISIBLE);
                        hideHint();
                    }
                    // With unsaved changes the save dialog decides first, and its
                    // "settings_activity" branch opens the same settings screen afterward.
                    if (hasUnsavedChanges) {
                        showSaveDialog("settings_activity", currentRoom.getStatus(), layoutId);
                    } else {
                        Intent intent = new Intent(context, AssignmentSettings.class);
                        intent.putExtra("show_from", "resource_activity");
                        intent.putExtra("current_room_pk", String.valueOf(currentRoom.getStatus()));
                        startActivityForResult(intent, 102);
                    }
                }
            });
        }

        TextView doneTextView = (TextView) findViewById(ResourceIds.X1);
        if (doneTextView != null) {
            doneTextView.setText(NoshUtils.getTranslation("kiosk_exit", context));
            doneTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (pendingElement != null) {
                        pendingElement = null;
                        startHandle.setVisibility(View.INVISIBLE);
                        hideHint();
                    }
                    if (hasUnsavedChanges) {
                        showSaveDialog("exitButton", currentRoom.getStatus(), layoutId);
                    } else {
                        finish();
                    }
                }
            });
        }

        TextView roomNameView = (TextView) findViewById(ResourceIds.lo);
        if (roomNameView != null && currentRoom.getStatus() > 0) {
            roomNameView.setText(currentRoom.getRoomName());
            roomNameView.setOnClickListener(new RoomPickerClickListener(this, roomNameView));
        }

        // With no layout (id 0 or below) the add button goes straight to resource placement; with
        // a layout it first asks whether to add a table or an element.
        addButton = (TextView) findViewById(ResourceIds.A);
        if (addButton != null) {
            String addText = NoshUtils.getTranslation("add_button", context);
            addText = addText.isEmpty() ? "Add" : addText;
            addText = "+ " + addText;
            addButton.setText(addText);
            addButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Once the menu button has been used, popups anchor to it because the header
                    // button itself is hidden.
                    if (alternateAnchor != null) {
                        view = alternateAnchor;
                    }
                    if (pendingElement != null) {
                        pendingElement = null;
                        startHandle.setVisibility(View.INVISIBLE);
                        hideHint();
                    }
                    anchorView = view;
                    if (layoutId <= 0) {
                        isAdding = true;
                        showAddPopup(view, "resources", true);
                    } else {
                        showAddPopup(view, "element_table", true);
                    }
                }
            });
        }

        // The label shows the layout whose getCreatedAt equals layoutId; layout records are
        // matched by that value throughout this screen.
        this.sortLabel = (TextView) findViewById(ResourceIds.ie);
        if (sortLabel != null) {
            String name = "";
            if (layoutId <= 0) {
                name = NoshUtils.getTranslation("sort_none", context);
            } else {
                 for (Object obj : layoutOptions) {
                    NamedRecord l = (NamedRecord) obj;
                    if (l.getCreatedAt() == layoutId) {
                        name = l.getName();
                    }
                }
            }
            sortLabel.setText(name);
            // Layout picker: "none" followed by every layout name. When opened from the menu
            // button the current layout is highlighted and named in the header; otherwise index
            // stays -1 and nothing is highlighted.
            sortLabel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    boolean fromAlternateAnchor = false;
                    if (alternateAnchor != null) {
                        view = alternateAnchor;
                        fromAlternateAnchor = true;
                    }
                    if (pendingElement != null) {
                        pendingElement = null;
                        startHandle.setVisibility(View.INVISIBLE);
                        hideHint();
                    }
                    ArrayList list = new ArrayList();
                    ArrayList layouts = new ResourceStore(context).getAllLayouts();
                    list.add(NoshUtils.getTranslation("sort_none", context));
                    int coutner = 0;
                    String header = "";
                    int index = -1;

                    for (Object obj : layouts) {
                        NamedRecord l = (NamedRecord) obj;
                        list.add(l.getName());
                    }
                    if (fromAlternateAnchor) {
                        String layoutName = NoshUtils.getTranslation("sort_none", context);
                        layoutName = layoutName.isEmpty() ? "None" : layoutName;
                        index = 0;
                        // position 0 of the list is the "none" entry
                        coutner = 1;
                         for (Object obj : layoutOptions) {
                            NamedRecord l = (NamedRecord) obj;
                            if (l.getCreatedAt() == layoutId) {
                                layoutName = l.getName();
                                index = coutner;
                            }
                            coutner++;
                        }
                        header = NoshUtils.getTranslation("resource_grid_layout", context);
                        header = header.isEmpty() ? "Layout" : header;
                        header = header + ": " + layoutName;
                    } else {
                        header = NoshUtils.getTranslation("resource_grid_layout", context);
                    }
                    OptionListAdapter adapter = new OptionListAdapter(context, list, index, "");
                    final ListPopup popup = ListPopup.create(context, LayoutIds.g2, 0, "");
                    popup.listView.setAdapter(adapter);
                    popup.configure(header, 275, 0, false);
                    popup.show(view);
                    popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                        @Override
                        public void onDismiss() {
                            popup.release();
                        }
                    });
                    popup.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView ad, View arg1, int pos, long id) {
                            popup.dismiss();
                            int val = 0;
                            // Position 0 is "none" (layout 0); position p maps to layoutOptions
                            // entry p minus 1.
                            if (pos > 0) {
                                val = (int) ((NamedRecord) layoutOptions.get(pos - 1)).getCreatedAt();
                            }
                            // With unsaved changes the switch goes through the save dialog's
                            // "layoutChanged" branch, which saves or discards and then does the
                            // same reload.
                            if (hasUnsavedChanges) {
                                showSaveDialog("layoutChanged", currentRoom.getStatus(), val);
                            } else {
                                layoutId = val;
                                if (layoutId <= 0) {
                                    sortLabel.setText(NoshUtils.getTranslation("sort_none", context));

                                    // With no layout, the stored add-party sort type is reset to 0
                                    // when it is 6 or 7.
                                    if (prefs.getInt("selected_sort_type_add_party", 0) == 6 || prefs.getInt("selected_sort_type_add_party", 0) == 7)
                                        prefs.edit().putInt("selected_sort_type_add_party", 0).apply();
                                } else {
                                     for (Object obj : layoutOptions) {
                                        NamedRecord l = (NamedRecord) obj;
                                        if (((int) l.getCreatedAt()) == layoutId) {
                                            sortLabel.setText(l.getName());
                                        }
                                    }
                                }
                                // Reloading from the repositories would discard unsaved edits,
                                // which is why this path runs only when hasUnsavedChanges is
                                // false.
                                removedTables = new ArrayList();
                                tables = resourceRepository.getSpatialShapes(canvasWidth, canvasHeight, currentRoom.getStatus(), layoutId);
                                elements = elementRepository.getLayoutElements(canvasWidth, canvasHeight, currentRoom.getStatus(), layoutId);
                                redrawTables();
                            }
                        }
                    });
                }
            });
        }
         resourcePickerButton = (ImageButton) findViewById(ResourceIds.Sa);
        // The device type string comes from resources; for this one value the header controls are
        // replaced by a single menu button.
        if (deviceType.equalsIgnoreCase("Except10InchTablet")) {
            if(roomNameView != null){
                roomNameView.setVisibility(View.GONE);
            }
            sortLabel.setVisibility(View.GONE);
            if (addButton != null) {
                addButton.setVisibility(View.GONE);
            }
            resourcePickerButton.setVisibility(View.VISIBLE);
            resourcePickerButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Remembering the button redirects later add and layout popups to this anchor.
                    alternateAnchor = view;
                    final ListPopup popup = ListPopup.create(context, LayoutIds.e2, 0, "");
                    popup.configure("", 275, 0, false);
                    popup.show(view);
                    popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                        @Override
                        public void onDismiss() {
                            popup.release();
                        }
                    });
                    String addText = NoshUtils.getTranslation("add_button", context);
                    String tempText;
                    addText = addText.isEmpty() ? "Add" : addText;

                    TextView flownameView = (TextView) popup.contentView.findViewById(ResourceIds.Bk);
                    if (flownameView != null) {
                        flownameView.setText("+" + addText);
                    }

                    tempText = NoshUtils.getTranslation("room_column", context);
                    tempText = tempText.isEmpty() ? "Room" : tempText;
                    tempText = tempText + ": ";

                    addText = tempText + currentRoom.getRoomName();
                    headerSpannable = new SpannableString(addText);
                    // Only the "Room: " prefix is coloured; the room name keeps the default
                    // colour.
                    headerSpannable.setSpan(new ForegroundColorSpan(Color.parseColor("#31B6B5")), 0, tempText.length(), 33);
                    TextView roomname = (TextView) popup.contentView.findViewById(ResourceIds.Qk);
                    if (roomname != null) {
                        roomname.setText(headerSpannable);
                    }

                    if (layoutId <= 0)
                        addText = NoshUtils.getTranslation("sort_none", context);
                    else {
                        addText = "";
                         for (Object obj : layoutOptions) {
                            NamedRecord lay = (NamedRecord) obj;
                            if ((lay.getCreatedAt()) == layoutId) {
                                addText = lay.getName();
                            }
                        }

                    }

                    tempText = NoshUtils.getTranslation("resource_grid_layout", context);
                    tempText = tempText.isEmpty() ? "Layout" : tempText;
                    tempText = tempText + ": ";

                    addText = tempText + addText;
                    headerSpannable = new SpannableString(addText);
                    headerSpannable.setSpan(new ForegroundColorSpan(Color.parseColor("#31B6B5")), 0, tempText.length(), 33);
                    TextView layoutName = (TextView) popup.contentView.findViewById(ResourceIds.Jk);
                    if (layoutName != null) {
                        layoutName.setText(headerSpannable);
                    }


                    // The three rows forward to the hidden add button, room name and layout label,
                    // so the same code paths and save checks run.
                    RelativeLayout layoutbutton = (RelativeLayout) popup.contentView.findViewById(ResourceIds.Uk);
                    if (layoutbutton != null) {
                        layoutbutton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                addButton.performClick();
                                popup.dismiss();
                            }
                        });
                    }

                    layoutbutton = (RelativeLayout) popup.contentView.findViewById(ResourceIds.Nl);
                    if (layoutbutton != null) {
                        layoutbutton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                roomNameView.performClick();
                                popup.dismiss();
                            }
                        });
                    }

                    layoutbutton = (RelativeLayout) popup.contentView.findViewById(ResourceIds.Ik);
                    if (layoutbutton != null) {
                        layoutbutton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                sortLabel.performClick();
                                popup.dismiss();
                            }
                        });
                    }

                }
            });
        }
    }

   /**
    * Asks whether to save before the action named by strType: "backPressed", "layoutChanged"
    * (switch to layout), "exitButton", or anything else, treated as a switch to roomId, where
    * "roomChange_room_settings" and "settings_activity" also open those screens afterward. "Yes"
    * saves both lists with the removal lists and then acts; the neutral "no" button acts without
    * saving; "CANCEL" leaves everything as it was.
    */
   final void showSaveDialog(final String strType, final int roomId, final int layout) {
       if (pendingElement != null) {
            pendingElement = null;
            startHandle.setVisibility(View.INVISIBLE);
            hideHint();
        }
        String saveText = NoshUtils.getTranslation("save_changes", context);
        saveText = saveText.isEmpty() ? "Save Changes?" : saveText;
        new AlertDialog.Builder(context)
                .setTitle(saveText)
                .setPositiveButton(NoshUtils.getTranslation("toggle_yes", context), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dinterface, int j) {
                        // Elements are saved before tables; both take the canvas size, their
                        // removal list and the current room key.
                        elementRepository.saveElements(elements, canvasWidth, canvasHeight, removedElements, currentRoom.getStatus());
                        resourceRepository.saveLayoutWithRoom(tables, canvasWidth, canvasHeight, removedTables, currentRoom.getStatus());
                        if (strType.equalsIgnoreCase("backPressed")) {
                            NoshUtils.sendDataReceivedBroadcast(context);
                            Intent intent = getIntent();
                            // Leaving after a save broadcasts that data changed and returns
                            // RESULT_FIRST_USER with the launching intent.
                            setResult(Activity.RESULT_FIRST_USER, intent);
                            finish();
                        } else if (strType.equalsIgnoreCase("layoutChanged")) {
                            layoutId = layout;
                            if (layoutId <= 0) {
                                sortLabel.setText(NoshUtils.getTranslation("sort_none", context));
                            } else {
                                 for (Object obj : layoutOptions) {
                                    NamedRecord l = (NamedRecord) obj;
                                    if (((int) l.getCreatedAt()) == layoutId) {
                                        sortLabel.setText(l.getName());
                                    }
                                }
                            }
                            // Both removal lists are reset because the lists they refer to are
                            // replaced by the reload.
                            removedTables = new ArrayList();
                            removedElements = new ArrayList();
                            tables = resourceRepository.getSpatialShapes(canvasWidth, canvasHeight, currentRoom.getStatus(), layoutId);
                            elements = elementRepository.getLayoutElements(canvasWidth, canvasHeight, currentRoom.getStatus(), layoutId);
                            redrawTables();
                            hasUnsavedChanges = false;
                        } else if (strType.equalsIgnoreCase("exitButton")) {
                            NoshUtils.sendDataReceivedBroadcast(context);
                            finish();

                        } else {
                            // Room switch: the room id is stored in preferences, and the canvas is
                            // resized to the new room's ratio before loading, since both loads
                            // take the canvas size; hasUnsavedChanges is then cleared.
                            TextView roomNameView = (TextView) findViewById(ResourceIds.lo);
                            currentRoom = roomRepository.getRoomByPk(roomId);
                            prefs.edit().putInt("selected_room_key_spatial_modular", roomId).apply();
                            roomNameView.setText(currentRoom.getRoomName());
                            removedTables = new ArrayList();
                            removedElements = new ArrayList();
                            currentRoom = roomRepository.getRoomByPk(roomId);
                            updateCanvasSize();
                            tables = resourceRepository.getSpatialShapes(canvasWidth, canvasHeight, currentRoom.getStatus(), layoutId);
                            elements = elementRepository.getLayoutElements(canvasWidth, canvasHeight, currentRoom.getStatus(), layoutId);
                            redrawTables();
                            hasUnsavedChanges = false;
                            if (strType.equalsIgnoreCase("roomChange_room_settings")) {
                                openRoomSettings();
                            } else if (strType.equalsIgnoreCase("settings_activity")) {
                                Intent intent = new Intent(context, AssignmentSettings.class);
                                intent.putExtra("show_from", "resource_activity");
                                intent.putExtra("current_room_pk", String.valueOf(currentRoom.getStatus()));
                                startActivityForResult(intent, 102);
                            }

                        }
                    }
                })
                .setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        return;
                    }
                })
                .setNeutralButton(NoshUtils.getTranslation("toggle_no", context), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dinterface, int j) {

                        if (strType.equalsIgnoreCase("backPressed")) {
                            // Discarding on back hands over to the default back behaviour, which
                            // finishes the screen.
                            SpatialModular.super.onBackPressed();

                        } else if (strType.equalsIgnoreCase("layoutChanged")) {
                            layoutId = layout;
                            if (layoutId <= 0) {
                                sortLabel.setText(NoshUtils.getTranslation("sort_none", context));
                            } else {
                                 for (Object obj : layoutOptions) {
                                    NamedRecord l = (NamedRecord) obj;
                                    if (((int) l.getCreatedAt()) == layoutId) {
                                        sortLabel.setText(l.getName());
                                    }
                                }
                            }
                            removedTables = new ArrayList();
                            removedElements = new ArrayList();
                            tables = resourceRepository.getSpatialShapes(canvasWidth, canvasHeight, currentRoom.getStatus(), layoutId);
                            elements = elementRepository.getLayoutElements(canvasWidth, canvasHeight, currentRoom.getStatus(), layoutId);
                            redrawTables();
                            hasUnsavedChanges = false;
                        } else if (strType.equalsIgnoreCase("exitButton")) {
                            NoshUtils.sendDataReceivedBroadcast(context);
                            finish();

                        } else {
                            TextView roomNameView = (TextView) findViewById(ResourceIds.lo);
                            currentRoom = roomRepository.getRoomByPk(roomId);
                            prefs.edit().putInt("selected_room_key_spatial_modular", roomId).apply();
                            roomNameView.setText(currentRoom.getRoomName());
                            removedTables = new ArrayList();
                            removedElements = new ArrayList();
                            currentRoom = roomRepository.getRoomByPk(roomId);
                            updateCanvasSize();
                            tables = resourceRepository.getSpatialShapes(canvasWidth, canvasHeight, currentRoom.getStatus(), layoutId);
                            elements = elementRepository.getLayoutElements(canvasWidth, canvasHeight, currentRoom.getStatus(), layoutId);
                            redrawTables();
                            hasUnsavedChanges = false;
                            if (strType.equalsIgnoreCase("roomChange_room_settings")) {
                                openRoomSettings();
                            } else if (strType.equalsIgnoreCase("settings_activity")) {
                                Intent intent = new Intent(context, AssignmentSettings.class);
                                intent.putExtra("show_from", "resource_activity");
                                intent.putExtra("current_room_pk", String.valueOf(currentRoom.getStatus()));
                                startActivityForResult(intent, 102);
                            }
                        }
                    }
                })
                .show();
    }

    /**
     * Undoes a half-started add when a picker closes, based on which picker closed.
     * "resourceSelected" clears the add or copy flag when no resource was chosen; "shapeSelected"
     * drops the chosen resource when no shape was picked (index still -1); "elementTableSelected"
     * clears isAdding when pendingElementTable is set and no resource is pending. Any other mode,
     * such as "lineSectionSelected", changes nothing.
     */
    public void resetPendingAdd(String strMode) {
        if (strMode.equalsIgnoreCase("resourceSelected")) {
            if (isAdding && pendingResource == null) {
                isAdding = false;
            }
            if (isCopying && pendingCopyResource == null) {
                isCopying = false;
            }
        }
        if (strMode.equalsIgnoreCase("shapeSelected")) {
            if (isAdding && pendingShapeIndex == -1) {
                pendingResource = null;
                pendingShapeSize = "";
                isAdding = false;
            }
        }
        if (strMode.equalsIgnoreCase("elementTableSelected")) {
            if (pendingElementTable && pendingResource == null) {
                isAdding = false;
            }
        }
    }

    /**
     * Offers four shapes; the picked position becomes pendingShapeIndex and switches the grid to
     * placement. The item click sets the index before dismissing, so the dismiss callback's
     * resetPendingAdd sees a chosen shape; closing without a pick leaves -1 and cancels the add.
     */
    private void showShapePicker(View view) {
        ArrayList list = new ArrayList();
        String shapeTitle;
        shapeTitle = NoshUtils.getTranslation("shape_rectangle", context);
        list.add(shapeTitle.isEmpty() ? "Rectangle" : shapeTitle);
        shapeTitle = NoshUtils.getTranslation("shape_circle", context);
        list.add(shapeTitle.isEmpty() ? "Circle" : shapeTitle);
        shapeTitle = NoshUtils.getTranslation("shape_diamond", context);
        list.add(shapeTitle.isEmpty() ? "Diamond" : shapeTitle);
        shapeTitle = NoshUtils.getTranslation("shape_triangle", context);
        list.add(shapeTitle.isEmpty() ? "Triangle" : shapeTitle);

        OptionListAdapter adapter = new OptionListAdapter(context, list, -1, "shape_selection");
        final ListPopup popup = ListPopup.create(context, LayoutIds.g2, 0, "");
        popup.listView.setAdapter(adapter);
        popup.configure("", 275, 0, false);
        popup.show(view);

        popup.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView ad, View arg1, int pos, long id) {
                pendingShapeIndex = pos;
                // Removing the click listener keeps the tap that places the shape from also
                // deselecting.
                gridView.setOnClickListener(null);
                gridView.setOnTouchListener(placeTouchListener);
                popup.dismiss();
                String placeShape = NoshUtils.getTranslation("shape_place", context);
                placeShape = placeShape.isEmpty() ? "Tap to place the shape" : placeShape;
                showHint(placeShape);
            }
        });
        popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            public void onDismiss() {
                resetPendingAdd("shapeSelected");
                popup.release();
            }
        });
    }

    /**
     * Shows a placement instruction and makes labels unclickable so the next tap reaches the grid;
     * hideHint undoes both.
     */
    public void showHint(String strMsg) {
        hintView.setVisibility(View.VISIBLE);
        hintView.setText(strMsg);
        disableElementClicks();
    }

    public void hideHint() {
        hintView.setVisibility(View.GONE);
        enableElementClicks();
    }

    /**
     * First step of adding with a layout: "Table" leads to the resource picker and "Element" to
     * the line or label choice, each anchored to anchorView in add mode.
     */
    private void showAddTypePicker(View view) {
        ArrayList list = new ArrayList();
        list.add("Table");
        list.add("Element");
        OptionListAdapter adapter = new OptionListAdapter(context, list, -1, "");
        final ListPopup popup = ListPopup.create(context, LayoutIds.g2, 0, "");
        popup.listView.setAdapter(adapter);
        popup.configure("", 275, 0, false);
        popup.show(view);
        popup.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView ad, View arg1, int pos, long id) {
                popup.dismiss();

                if (pos == 0) {
                    showAddPopup(arg1, "resources", true);
                } else if (pos == 1) {
                    showAddPopup(arg1, "line_section", true);
                }
            }
        });
        popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            public void onDismiss() {
                resetPendingAdd("elementTableSelected");
                popup.release();
            }
        });
    }

    /**
     * Lists resources for the current layout with their placement state and waits for a pick.
     * Resources placed in this room get their table's shape as depth and priority equal to this
     * room id, and move to the end; resources removed in this session get priority 0 and move to
     * the front. Example: [A, B, C] with C placed and B removed becomes [B, A, C]. A resource
     * placed elsewhere (priority above 0, not this room) asks first, one already in this room is
     * refused, and any other becomes pending and, in add mode, leads to the shape picker.
     */
    private void showResourcePicker(View view) {
        ResourceRepository db = new ResourceRepository(context);
        prefs = NoshListDatabaseHelper.getPreferences(context);

        int layout = ((SpatialModular) context).getLayoutId();
        // resourceList is then reassigned to the query result, and the adapter built below
        // receives that object, which refreshResourceList later refills in place.
        resourceList.clear();
        resourceList = db.querySummaries("roomabc", layout, "", "asc", "", 0).getPrimary();
        List existingTables = ((SpatialModular) context).getTables();
        int roomid = ((SpatialModular) context).getRoomId();

        ArrayList curr = new ArrayList();
        int index = 0;
        List removed = ((SpatialModular) context).getRemovedTables();
        ArrayList removedList = new ArrayList();
        Iterator iter = resourceList.iterator();

        while (iter.hasNext()) {
            ResourceItem z = (ResourceItem) iter.next();
            for (Object obj : existingTables) {
                TablePlacement t = (TablePlacement) obj;
                if (t.getResourceId().equalsIgnoreCase(z.getResourceId())) {
                    z.setDepth(t.getShape());
                    curr.add(z);
                    resourceList.set(index, z);
                }
            }
            index++;
        }

         for (Object obj : removed) {
            TablePlacement t = (TablePlacement) obj;
            for (Object obj2 : resourceList) {
                ResourceItem z = (ResourceItem) obj2;
                if (t.getResourceId().equalsIgnoreCase(z.getResourceId()))
                    removedList.add(z);
            }
        }

        for (Object obj : removedList) {
            ResourceItem r = (ResourceItem) obj;
            resourceList.remove(r);
            r.setPriority(0);
            resourceList.add(0, r);
        }

         for (Object obj : curr) {
            ResourceItem c = (ResourceItem) obj;
            resourceList.remove(c);
            c.setPriority(roomid);
            resourceList.add(c);
        }

        floorplanAdapter = new RoomResourceAdapter(resourceList, context);
        this.floorplanPopup = ListPopup.create(context, LayoutIds.b, 0, "");
        popupLayout = (RelativeLayout) floorplanPopup.contentView.findViewById(ResourceIds.Jw);
        if (popupLayout != null) {
            popupLayout.setPadding(0, 0, 0, 0);
        }
        String dtitle = "";

        floorplanPopup.listView.setAdapter(floorplanAdapter);

        dtitle = NoshUtils.getTranslation("floorplan_select_table", context);

        floorplanPopup.configure(dtitle, 450, 440, false);
        floorplanPopup.show(view);
        // One text view closes the picker; the other opens the screen for creating a new resource,
        // whose result (request 133) continues the add.
        View canceltextview = (TextView) floorplanPopup.contentView.findViewById(ResourceIds.Dk);
        View savetextview = (TextView) floorplanPopup.contentView.findViewById(ResourceIds.Ck);

        if (savetextview != null) {
            savetextview.setVisibility(View.VISIBLE);
            savetextview.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    floorplanPopup.dismiss();
                }
            });
        }

        if (canceltextview != null) {
            canceltextview.setVisibility(View.VISIBLE);
            canceltextview.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    openAddNewResource();
                }
            });
        }

        floorplanPopup.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView ad, View arg1, int position, long arg3) {
                if (arg1 == null) {
                    return;
                } else {
                    if (((ResourceItem) resourceList.get(position)).getPriority() > 0 && ((ResourceItem) resourceList.get(position)).getPriority() != roomid) {

                        new AlertDialog.Builder(context).
                                setTitle("This table has already been placed in other room. Do you want to redo the placement?")
                                .setPositiveButton(NoshUtils.getTranslation("toggle_yes", context), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dinterface, int j) {
                                        setPendingResource((ResourceItem) resourceList.get(position), arg1);
                                        floorplanPopup.dismiss();

                                        if (getAddMode().equalsIgnoreCase("Add")) {
                                            showAddPopup(arg1, "shape", true);
                                        }
                                    }
                                })
                                .setNeutralButton(NoshUtils.getTranslation("toggle_no", context), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dinterface, int j) {
                                    }
                                })
                                .show();
                    } else if (((ResourceItem) resourceList.get(position)).getPriority() > 0 && ((ResourceItem) resourceList.get(position)).getPriority() == roomid) {
                        NoshUtils.showMessage("This table has already been placed in this room. Can not add", context);
                    } else {
                        setPendingResource((ResourceItem) resourceList.get(position), arg1);
                        if (getAddMode().equalsIgnoreCase("Add")) {
                            floorplanPopup.dismiss();
                            showAddPopup(arg1, "shape", true);
                        } else {
                            floorplanPopup.dismiss();
                        }

                    }
                }
            }
        });

        // Dismissing by any route clears a started add when no resource was set.
        floorplanPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                resetPendingAdd("resourceSelected");
                floorplanPopup.release();
            }

        });
    }

    /**
     * Routes each step of the add flow by name: "section_lists" to the section picker,
     * "line_section" to line or label, "element_table" to table or element, "resources" to the
     * resource picker after setting isAdding, and any other name, such as "shape", to the shape
     * picker. Most pickers anchor to anchorView, the view the add button recorded, rather than the
     * view passed in.
     */
    public void showAddPopup(View view, String strType, boolean addMode) {
        if (strType.equalsIgnoreCase("section_lists")) {
            if (addMode) {
                showSectionPopup(anchorView);
            } else {
                showSectionPopup(view);
            }
        } else if (strType.equalsIgnoreCase("line_section")) {
            showLineLabelPicker(anchorView);
        } else if (strType.equalsIgnoreCase("element_table")) {
            showAddTypePicker(view);
        } else if (strType.equalsIgnoreCase("resources")) {
            isAdding = true;
            if (addMode) {
                showResourcePicker(anchorView);
            } else {
                showResourcePicker(view);
            }
        } else {
            showShapePicker(anchorView);
        }
    }

    /**
     * Lists the layout's sections for placing a label. Sections already labelled on this canvas
     * get this room and move to the end; those whose labels were removed in this session and that
     * have a room lose it and move to the front. Repeated ids then collapse to their first
     * occurrence, marked selected only when the id appeared more than once.
     */
    private void showSectionPopup(View view) {
        LayoutElementStore db = new LayoutElementStore(context);
        int layout = ((SpatialModular) context).getLayoutId();
        int roomid = ((SpatialModular) context).getRoomId();
        List listItems = db.getSections(layout);
        List list1 = ((SpatialModular) context).getElementTables();
        List list2 = ((SpatialModular) context).getRemovedElementTables();
        ArrayList finalList = new ArrayList();
        ArrayList currList = new ArrayList();
         for (Object obj : listItems) {
            Section s1 = (Section) obj;
             for (Object obj2 : list1) {
                Section s2 = (Section) obj2;
                if (s2.getId() == s1.getId()) {
                    currList.add(s1);
                }
            }
        }
         for (Object obj : list2) {
            Section s2 = (Section) obj;
             for (Object obj2 : listItems) {
                Section s1 = (Section) obj2;
                if (s2.getId() == s1.getId() && s1.getResourceRoom() != null && s1.getResourceRoom().getStatus() > 0) {
                    finalList.add(s1);
                }
            }
        }

         for (Object obj : finalList) {
            Section s = (Section) obj;
            listItems.remove(s);
            s.setResourceRoom((RoomRatio) null);
            listItems.add(0, s);
        }
        RoomRepository roomStore = new RoomRepository(context);
         for (Object obj : currList) {
            Section s = (Section) obj;
            listItems.remove(s);
            s.setResourceRoom(roomStore.getRoomByPk(roomid));
            listItems.add(s);
        }


        ArrayList finalIds = new ArrayList();
        final List finalSections = new ArrayList();
         for (Object obj : listItems) {
            Section s1 = (Section) obj;
            int counter = 0;
            for (Object obj2 : listItems) {
                Section s2 = (Section) obj2;
                if (s1.getId() == s2.getId()) {
                    counter++;
                }
            }
            if (!finalIds.contains(s1.getId())) {
                finalIds.add(s1.getId());
                if (counter == 1)
                    s1.setSelected(false);
                else
                    s1.setSelected(true);
                finalSections.add(s1);
            }
        }
        RoomListAdapter adapter = new RoomListAdapter(finalSections, context);
        final ListPopup popup = ListPopup.create(context, LayoutIds.c, 0, "");
        popup.listView.setAdapter(adapter);
        popupLayout = (RelativeLayout) popup.contentView.findViewById(ResourceIds.Jw);
        if (popupLayout != null) {
            popupLayout.setPadding(0, 0, 0, 0);
        }
        String stitle = NoshUtils.getTranslation("select_section", context);
        popup.configure(stitle, 450, 0, false);
        popup.show(view);


        popup.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView ad, View arg1, int pos, long id) {

                // pos indexes finalSections, the list the adapter shows.
                startPlaceSection((Section) finalSections.get(pos));
                popup.dismiss();
                String label = NoshUtils.getTranslation("place_label", context);
                label = label.isEmpty() ? "Tap on screen to place label" : label;
                showHint(label);
            }

        });
        popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            public void onDismiss() {
                popup.release();
            }
        });
    }

    /**
     * Element choice: "Line" shows the start hint and arms line drawing; "Label" opens the section
     * list.
     */
    private void showLineLabelPicker(View view) {
        ArrayList list = new ArrayList();
        String label = NoshUtils.getTranslation("navigation_line", context);
        list.add(label.isEmpty() ? "Line" : label);
        label = NoshUtils.getTranslation("navigation_label", context);
        list.add(label.isEmpty() ? "Label" : label);
        OptionListAdapter adapter = new OptionListAdapter(context, list, -1, "");
        final ListPopup popup = ListPopup.create(context, LayoutIds.g2, 0, "");
        popup.listView.setAdapter(adapter);
        popup.configure("", 275, 0, false);
        popup.show(view);
        popup.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView ad, View arg1, int pos, long id) {
                if (pos == 0) {
                    String label = NoshUtils.getTranslation("start_line", context);
                    label = label.isEmpty() ? "Tap to start drawing the line" : label;
                    showHint(label);
                    popup.dismiss();
                    startPlaceLine();
                } else if (pos == 1) {
                    popup.dismiss();
                    showAddPopup(arg1, "section_lists", true);
                }
            }
        });
        popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            public void onDismiss() {
                resetPendingAdd("lineSectionSelected");
                popup.release();
            }
        });
    }

    /**
     * Copy wins over add, since the copy path also sets isAdding through showAddPopup.
     */
    public String getAddMode() {
        if (isCopying)
            return "Copy";
        else if (isAdding)
            return "Add";
        else
            return "";
    }

    /**
     * Handles results: 102 (settings) reloads display settings and redraws whatever the result;
     * 133 (new resource) makes the created resource pending and, unless copying, goes on to the
     * shape picker; 550 (resource editor) applies a "reset_grid" reply to the selected table's
     * room object; 105 (room settings) refreshes the current room's name.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (requestCode == 102) {

            loadDisplaySettings();
            redrawTables();
        }
        if (requestCode == 133 && resultCode == Activity.RESULT_OK) {
            long result = 0;
            if (data != null && data.getExtras() != null) {
                result = data.getExtras().getLong("new_resource_pk", 0);
                ResourceRepository db = new ResourceRepository(context);
                // anchorView and floorplanPopup come from the add flow that opened the
                // new-resource screen.
                setPendingResource(db.getResourceByPk((int) result), anchorView);
                floorplanPopup.dismiss();

                if (!isCopying) {
                    showAddPopup(anchorView, "shape", true);
                }
            }
        }
        if (requestCode == 550 && resultCode == Activity.RESULT_OK) {
            if (data != null && data.getExtras() != null) {
                Bundle bundle = data.getExtras();
                String rtype = "";

                rtype = bundle.getString("send_msg", rtype);

                if (rtype.equalsIgnoreCase("reset_grid")) {
                    // Each value falls back to the table's current one when the reply lacks it; a
                    // section id that is empty or "0" clears the section.
                    String newName = data.getExtras().getString("new_name", selectedTable.getRoom().getDisplayName());
                    int newSize = data.getExtras().getInt("new_size", selectedTable.getRoom().getSize());
                    String groupId = data.getExtras().getString("section_id", "");
                    if (selectedTable.getRoom().getType() != null) {
                        groupId = data.getExtras().getString("section_id", selectedTable.getRoom().getType().getGroupId());
                    }
                    if (!groupId.isEmpty() && !groupId.equalsIgnoreCase("0")) {
                        ResourceStore db = new ResourceStore(context);
                        Section group = db.getGroupByGroupId(groupId);
                        selectedTable.getRoom().setType(group);
                    } else {
                        selectedTable.getRoom().setType(null);
                    }
                    selectedTable.getRoom().setDisplayName(newName);
                    selectedTable.getRoom().setSize(newSize);
                    redrawTables();

                }

            }
        }
        if (requestCode == 105) {
            TextView roomNameView = (TextView) findViewById(ResourceIds.lo);
            if (currentRoom.getStatus() > 0 && roomNameView != null) {
                ArrayList list = roomRepository.getAllRooms();
                 for (Object obj : list) {
                    RoomRatio item = (RoomRatio) obj;
                    if (currentRoom.getStatus() == item.getStatus()) {
                        String strRoomName = item.getRoomName();
                        currentRoom.setRoomName(strRoomName);
                        roomNameView.setText(strRoomName);
                    }
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back with unsaved edits goes through the save dialog's "backPressed" branch.
        if (hasUnsavedChanges) {
            showSaveDialog("backPressed", currentRoom.getStatus(), layoutId);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Setup order matters: listeners exist before updateCanvasSize hands one to the grid;
     * layoutOptions loads before setupHeader reads it; currentRoom is set before setupHeader and
     * updateCanvasSize use it; the canvas size is known before the lists load, since the loads
     * take it; and display settings are read before the first redraw.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.y0);
        deviceType = getResources().getString(StringIds.o);
        canvas = (RelativeLayout) findViewById(ResourceIds.ro);
        hintView = (TextView) findViewById(ResourceIds.zb);
        context = this;
        zoomLayout = (ZoomLayout) findViewById(ResourceIds.rx);
        resourceRepository = new ResourceRepository(context);
        roomRepository = new RoomRepository(context);
         elementRepository = new LayoutElementStore(context);
        prefs = NoshListDatabaseHelper.getPreferences(context);

        loadLayoutOptions();
        isAdding = false;
        pendingShapeIndex = -1;
        pendingShapeSize = "";
        initListeners();

        initViews();

        removedTables = (List) new ArrayList();
        removedElements = (List) new ArrayList();
        resourceList = new ArrayList();
        layoutId = 0;
        // Fixed room id used when the intent names no room.
        int roomid = 6;
        if (getIntent().getExtras() != null) {
            if (getIntent().getExtras().containsKey("selected_layout_id")) {
                // The layout id arrives as a long and is narrowed to int.
                layoutId = (int) getIntent().getExtras().getLong("selected_layout_id");
            }
            if (getIntent().getExtras().containsKey("selected_room_id")) {
                roomid = getIntent().getExtras().getInt("selected_room_id");
                prefs.edit().putInt("selected_room_key_spatial_modular", roomid).apply();
            }
        }
        currentRoom = roomRepository.getRoomByPk(roomid);
        setupHeader();
        updateCanvasSize();
        loadDisplaySettings();
        tables = resourceRepository.getSpatialShapes(canvasWidth, canvasHeight, currentRoom.getStatus(), layoutId);
        elements = elementRepository.getLayoutElements(canvasWidth, canvasHeight, currentRoom.getStatus(), layoutId);
        redrawTables();
        hasUnsavedChanges = false;
        // Reacts to two broadcasts: "room_resized" refetches the room, resizes the canvas and
        // reloads both lists, discarding unsaved edits; "data_received_from_server" reloads the
        // layout options.
        refreshReceiver = new BroadcastReceiver() {
            public void onReceive(Context context, Intent intent) {
                if (intent == null || intent.getAction() == null) {

                } else if (intent.getAction().equalsIgnoreCase("room_resized")) {
                    int roomId = currentRoom.getStatus();
                    currentRoom = roomRepository.getRoomByPk(roomId);
                    updateCanvasSize();

                    tables = resourceRepository.getSpatialShapes(canvasWidth, canvasHeight, currentRoom.getStatus(), layoutId);
                    elements = elementRepository.getLayoutElements(canvasWidth, canvasHeight, currentRoom.getStatus(), layoutId);
                    redrawTables();
                } else if (intent.getAction().equalsIgnoreCase("data_received_from_server")) {
                    loadLayoutOptions();
                }
            }
        };
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("data_received_from_server");
        intentFilter.addAction("room_resized");
        // From API 33 the receiver is registered as not exported on the application context;
        // onDestroy unregisters from the same context it was registered with.
        if (Build.VERSION.SDK_INT >= 33)
            ContextCompat.registerReceiver(this.getApplicationContext(), this.refreshReceiver, intentFilter, null, null, ContextCompat.RECEIVER_NOT_EXPORTED);
        else
            registerReceiver(this.refreshReceiver, intentFilter);
    }

    @Override
    protected void onDestroy() {
        if (refreshReceiver != null) {
            if (Build.VERSION.SDK_INT >= 33)
                this.getApplicationContext().unregisterReceiver(this.refreshReceiver);
            else
                unregisterReceiver(this.refreshReceiver);
        }
        super.onDestroy();
    }

    /**
     * Marks the saved placement of a resource as removed: loads the stored placements, moves the
     * first one with a matching resource id into removedTables and out of tables, then refreshes
     * the open resource list.
     */
    public void removeResourceFromTables(ResourceItem item) {
        ArrayList currentTables = resourceRepository.getSpatialShapes(canvasWidth, canvasHeight, currentRoom.getStatus(), layoutId);
         for (Object obj : currentTables) {
            TablePlacement t = (TablePlacement) obj;
            if (t.getResourceId().equalsIgnoreCase(item.getResourceId())) {

                removedTables.add(t);
                tables.remove(t);
                redrawTables();
                hasUnsavedChanges = true;
                break;
            }
        }
        refreshResourceList();
    }

    /**
     * Add mode only records the resource, and the shape picker follows; copy mode switches the
     * grid to placement straight away, because a copy reuses the source's shape and size.
     */
    public void setPendingResource(ResourceItem item, View v) {
        if (isAdding)
            pendingResource = item;
        if (isCopying) {
            pendingCopyResource = item;
            gridView.setOnClickListener(null);
            gridView.setOnTouchListener(placeTouchListener);
            String placeShape = NoshUtils.getTranslation("shape_place", context);
            showHint(placeShape.isEmpty() ? "Tap to place the shape" : placeShape);
        }

    }

    /**
     * Orders the list as showResourcePicker does, but refills resourceList in place and notifies
     * floorplanAdapter, so the picker must have been opened first.
     */
    private void refreshResourceList() {
        int layoutID = ((SpatialModular) context).getLayoutId();
        resourceList.clear();
        ArrayList list = resourceRepository.querySummaries("roomabc", layoutID, "", "asc", "", 0).getPrimary();
        List existingTables = ((SpatialModular) context).getTables();
        int roomid = ((SpatialModular) context).getRoomId();
        ArrayList curr = new ArrayList();
        List removedTables = ((SpatialModular) context).getRemovedTables();
        ArrayList removedList = new ArrayList();
        int index = 0;

        Iterator iter = list.iterator();

        while (iter.hasNext()) {
            ResourceItem z = (ResourceItem) iter.next();
            for (Object obj : existingTables) {
                TablePlacement t = (TablePlacement) obj;
                if (t.getResourceId().equalsIgnoreCase(z.getResourceId())) {
                    z.setDepth(t.getShape());
                    curr.add(z);
                    list.set(index, z);
                }
            }
            index++;
        }

         for (Object obj : removedTables) {
            TablePlacement t = (TablePlacement) obj;
             for (Object obj2 : list) {
                ResourceItem z = (ResourceItem) obj2;
                if (t.getResourceId().equalsIgnoreCase(z.getResourceId()))
                    removedList.add(z);
            }
        }
        for (Object obj : removedList) {
            ResourceItem r = (ResourceItem) obj;
            list.remove(r);
            r.setPriority(0);
            list.add(0, r);
        }
        for (Object obj : curr) {
            ResourceItem c = (ResourceItem) obj;
            list.remove(c);
            c.setPriority(roomid);
            list.add(c);
        }
        // the adapter keeps a reference to resourceList, so refill it in place
        resourceList.clear();
        resourceList.addAll(list);
        floorplanAdapter.notifyDataSetChanged();
    }

    /**
     * Opens the new-resource screen (request 133) only with a network connection; otherwise shows
     * a translated alert.
     */
    public void openAddNewResource() {
        if (NoshUtils.isNetworkConnected(context)) {
            Intent intent = new Intent(context, SpatialAddNewResource.class);
            intent.putExtra("layout_id", layoutId);
            startActivityForResult(intent, 133);
        } else {
            String title = NoshUtils.getTranslation("no_network_connection", context);
            String message = NoshUtils.getTranslation("no_network_connection_message", context);
            NoshUtils.showAlert(title, message, context);
        }
    }

    /**
     * Opens room settings for the current room; request 105 refreshes its name on return.
     */
    public void openRoomSettings() {
        Intent intent = new Intent(context, RoomsSettings.class);
        intent.putExtra("open_from", "spatial_view");
        intent.putExtra("current_room_pk", String.valueOf(currentRoom.getStatus()));
        startActivityForResult(intent, 105);
    }


}
