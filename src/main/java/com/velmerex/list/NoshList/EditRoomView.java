/*
 * Lets the user resize a room's floor plan by dragging four edge handles, over a grid that shows
 * the room's tables, lines and labels. onCreate loads the room named in the intent and sizes the
 * plan from the screen through resizeFloorplan. It then loads the table and shape lists at that
 * pixel size and draws them with redrawTables. During a drag, anchorViews pins the area in place,
 * and move events grow or shrink it within 8.5 to 22 room units unless content would be cut off;
 * on release the plan is recomputed and re-centred. The room, its lists and hasUnsavedChanges are
 * fields shared with the picker listeners, and the back, save and room-switch paths write the
 * lists through saveChanges.
 */
package com.velmerex.list.NoshList;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.RectF;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.resources.LayoutIds;
import app.resources.ResourceIds;

import app.waitlist.FloorShape;
import app.waitlist.LayoutElementStore;
import app.waitlist.NamedRecord;
import app.waitlist.NoshListDatabaseHelper;
import app.waitlist.ResourceRepository;
import app.waitlist.ResourceStore;
import app.waitlist.RoomRatio;
import app.waitlist.RoomRepository;
import app.waitlist.TablePlacement;

import app.util.GridView2;
import app.util.ShapeLabelView;
import app.util.ShapeLabelView2;

import com.velmerex.list.NoshList.util.NoshUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Keeps the plan's pixel geometry in planWidth, planHeight, unitWidth and unitHeight. Any change
 * of room or room size goes through resizeFloorplan before the lists are reloaded, because the
 * repository loads are called with the plan size in pixels.
 */
public class EditRoomView extends Activity {

    SharedPreferences prefs;
    RoomRepository roomStore;
    /**
     * Room being edited; its width and height are in room units, and its getStatus value is the
     * key passed to the repository loads and saves.
     */
    RoomRatio currentRoom;
    /**
     * Holds the grid, the shape views and the table views; redrawTables rebuilds all of its
     * children from scratch.
     */
    private RelativeLayout floorplanContainer;
    /**
     * Sized to the plan; the handles change its size, and the top and left handles also change its
     * margins, while a drag is in progress.
     */
    private RelativeLayout tableArea;
    /**
     * Kept 50dp larger than the plan in both directions and resized together with tableArea during
     * drags.
     */
    private RelativeLayout outerContainer;
    private Toast toast;
    ResourceRepository tableRepo;
    LayoutElementStore layoutRepo;
    /**
     * TablePlacement items in plan pixels; their origin, size and orientation place and rotate
     * each table view.
     */
    List tables;
    /**
     * FloorShape items drawn by addLayoutLines and shifted by the top and left handles; reloaded
     * when the layout changes.
     */
    List layoutLines;
    /**
     * FloorShape items checked against the new edge on each resize move, shifted by the top and
     * left handles and written by saveChanges.
     */
    List layoutLabels;
    Context context;
    private float density;
    /**
     * Plan size in pixels, set by resizeFloorplan and passed to every repository load and save in
     * this screen.
     */
    float planWidth;
    float planHeight;
    /**
     * Pixels per room unit on each axis; both come out equal because one is derived from the other
     * through the room's ratio.
     */
    float unitWidth;
    float unitHeight;
    /**
     * Raw coordinate of the previous touch event, not of the drag start: each handler overwrites
     * it after every event, so a move delta is one step only.
     */
    private float touchStartY;
    private float touchStartX;
    /**
     * Set only when a move is accepted with a non-zero step; saveChanges clears it.
     */
    boolean hasUnsavedChanges;
    private GridView2 gridView;
    private int textSize;
    private String tableInfoPref;
    private String layoutColorsPref;
    private String minutesShortenedLabel;
    private String selectionColorsPref;
    /**
     * 0 means no layout; otherwise it is the getCreatedAt value of a record in sortOptions, and it
     * is passed to the table and line loads.
     */
    int sortType;
    /**
     * NamedRecord layouts from getAllLayouts; SortPickerItemClickListener maps popup row n to
     * entry n - 1.
     */
    ArrayList sortOptions;

    /**
     * Derives the plan's pixel size from the usable screen and the room's size in units, then
     * resizes the three containers and builds a fresh grid. currentRoom and the container fields
     * must be set first. Example: a portrait screen 1080 pixels wide gives unitWidth 43.2, so a 15
     * by 10 room becomes 648 by 432 pixels and unitHeight is 432 / 10 = 43.2. The new grid is not
     * attached here; redrawTables adds it to floorplanContainer.
     */
    final void resizeFloorplan() {
        density = context.getResources().getDisplayMetrics().density;
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        final int screenWidth = metrics.widthPixels;
        // Usable height leaves out the system bars and this screen's top bar, so the plan fits
        // below them.
        final int screenHeight = metrics.heightPixels - getBarsHeight();
        final float roomWidth = this.currentRoom.getWidth();
        final float roomHeight = this.currentRoom.getHeight();
        float width;
        float height;
        // The shorter screen side is split into 25 units
        if (screenHeight < screenWidth) {
            // When height is the shorter side it sets the scale, and the width follows from the
            // room's width-to-height ratio.
            this.unitHeight = (float) screenHeight / 25.0F;
            height = this.unitHeight * roomHeight;
            width = height * roomWidth / roomHeight;
            this.unitWidth = width / roomWidth;
        } else {
            // When width is the shorter side (or the sides are equal) the roles swap: the width
            // sets the scale and the height follows from the ratio.
            this.unitWidth = (float) screenWidth / 25.0F;
            width = this.unitWidth * roomWidth;
            height = width * roomHeight / roomWidth;
            this.unitHeight = height / roomHeight;
        }

        this.planWidth = width;
        this.planHeight = height;
        Math.min(screenWidth, screenHeight);
        ViewGroup.LayoutParams containerParams = this.floorplanContainer.getLayoutParams();
        containerParams.height = (int) height;
        containerParams.width = (int) width;
        this.floorplanContainer.setLayoutParams(containerParams);
        ViewGroup.LayoutParams areaParams = this.tableArea.getLayoutParams();
        areaParams.height = (int) height;
        areaParams.width = (int) width;
        this.tableArea.setLayoutParams(areaParams);
        ViewGroup.LayoutParams outerParams = this.outerContainer.getLayoutParams();
        // The outer container gets 50dp more in each direction, for example 100 pixels at density
        // 2.
        outerParams.height = (int) height + (int) (50.0F * this.density);
        outerParams.width = (int) width + (int) (50.0F * this.density);
        this.outerContainer.setLayoutParams(outerParams);
        // Grid cells are about 88dp, rounded to whole cells. Example at density 2: 648 / 176 =
        // 3.68 gives 4 columns and 432 / 176 = 2.45 gives 2 rows.
        int columns = Math.round(width / (88.0F * this.density));
        int rows = Math.round(height / (88.0F * this.density));
        this.gridView = new GridView2(this.context);
        this.gridView.setNumberOfColumns(columns);
        this.gridView.setNumberOfRows(rows);
        this.gridView.setLineColor(Color.LTGRAY);
        this.gridView.setStrokeWidth((int) (2.0F * this.density));
        this.gridView.setBackgroundColor(Color.WHITE);
        this.gridView.buildGrid();
        RelativeLayout.LayoutParams gridParams = new RelativeLayout.LayoutParams(-1, -1);
        this.gridView.setLayoutParams(gridParams);
        // Called on every resize; setOnTouchListener replaces the handle's previous listener, so
        // the listeners do not stack up.
        this.setupResizeHandles();
    }

    /**
     * Swaps centring for fixed margins at the current position, so that size changes during a drag
     * keep the left and top edges where they are instead of re-centring on each frame. Rule 13 is
     * RelativeLayout.CENTER_IN_PARENT. centerViews reverses this when the drag ends.
     */
    private void anchorViews() {
        RelativeLayout.LayoutParams areaParams = (RelativeLayout.LayoutParams) this.tableArea.getLayoutParams();
        // getX and getY give the laid-out position that centring produced, and this becomes the
        // fixed margin.
        int areaX = (int) this.tableArea.getX();
        int areaY = (int) this.tableArea.getY();
        areaParams.removeRule(13);
        areaParams.leftMargin = areaX;
        areaParams.topMargin = areaY;
        this.tableArea.setLayoutParams(areaParams);
        RelativeLayout.LayoutParams outerParams = (RelativeLayout.LayoutParams) this.outerContainer.getLayoutParams();
        int outerX = (int) this.outerContainer.getX();
        int outerY = (int) this.outerContainer.getY();
        outerParams.removeRule(13);
        outerParams.leftMargin = outerX;
        outerParams.topMargin = outerY;
        this.outerContainer.setLayoutParams(outerParams);
    }

    /**
     * Adds one ShapeLabelView to floorplanContainer for each entry of layoutLines, and tags each
     * view with its FloorShape. Type 0 shapes are lines between two points. Every other type is a
     * box, placed by its first point and sized by its width and height.
     */
    private void addLayoutLines() {
        Iterator shapeIterator = this.layoutLines.iterator();

        while(shapeIterator.hasNext()) {
            FloorShape shape = (FloorShape)shapeIterator.next();
            // Only type 1 shapes that have a group show text, and that text is the group's name;
            // all other shapes get an empty label.
            String labelText = "";
            if (shape.getShapeType() == 1 && shape.getGroup() != null) {
                labelText = shape.getGroup().getName();
            }

            ShapeLabelView shapeView;
            RelativeLayout.LayoutParams shapeParams;
            if (shape.getShapeType() == 0) {
                shapeView = new ShapeLabelView(this.context, shape.getFirstX(), shape.getFirstY(), shape.getSecondX(), shape.getSecondY(), shape.getShapeType(), this.textSize, labelText, "");
                // A line's view is the bounding box of its two endpoints, padded by 10dp on every
                // side. Example at density 2 for (100, 50) to (300, 50): the size is 240 by 40 and
                // the margins are left 80 and top 30.
                shapeParams = new RelativeLayout.LayoutParams((int)(Math.abs(shape.getSecondX() - shape.getFirstX()) + this.density * 20.0F), (int)(Math.abs(shape.getSecondY() - shape.getFirstY()) + this.density * 20.0F));
                shapeParams.leftMargin = (int)(Math.min(shape.getFirstX(), shape.getSecondX()) - this.density * 10.0F);
                shapeParams.topMargin = (int)(Math.min(shape.getFirstY(), shape.getSecondY()) - this.density * 10.0F);
                // Negative right and bottom margins let RelativeLayout keep the full size of views
                // that reach past the container's right or bottom edge.
                shapeParams.bottomMargin = -250;
                shapeParams.rightMargin = -250;
                shapeView.setLayoutParams(shapeParams);
            } else {
                shapeView = new ShapeLabelView(this.context, shape.getFirstX(), shape.getFirstY(), shape.getWidth(), shape.getSecondY(), shape.getShapeType(), this.textSize, labelText, "");
                shapeParams = new RelativeLayout.LayoutParams(Math.round(shape.getWidth()), Math.round(shape.getHeight()));
                // Boxes use the same 10dp shift as lines, but their size is not padded.
                shapeParams.leftMargin = (int)(shape.getFirstX() - this.density * 10.0F);
                shapeParams.topMargin = (int)(shape.getFirstY() - this.density * 10.0F);
                shapeParams.bottomMargin = -250;
                shapeParams.rightMargin = -250;
                shapeView.setLayoutParams(shapeParams);
            }

            shapeView.setOrientation(LinearLayout.VERTICAL);
            this.floorplanContainer.addView(shapeView);
            shapeView.setTag(shape);
        }

    }

    /**
     * Rebuilds floorplanContainer from the current lists: the grid first, so it is drawn
     * underneath, then the layout lines, then one ShapeLabelView2 for each table. Views are never
     * updated in place, so call this after any change to the lists, the plan size or the grid.
     */
    final void redrawTables() {
        this.floorplanContainer.removeAllViews();
        this.floorplanContainer.addView(this.gridView);
        this.addLayoutLines();
        Iterator tableIterator = this.tables.iterator();

        while(tableIterator.hasNext()) {
            TablePlacement table = (TablePlacement)tableIterator.next();
            RectF bounds = new RectF();
            // The bounds start at 0,0 because the view's position comes from its margins.
            bounds.set(0.0F, 0.0F, table.getWidth(), table.getHeight());
            ShapeLabelView2 tableView = new ShapeLabelView2(this.context, bounds, table.getOrientation(), table.getShape(), table.getOrientation(), 0, true, table.getRoom(), this.tableInfoPref, this.layoutColorsPref, this.minutesShortenedLabel, this.textSize, this.selectionColorsPref);
            RelativeLayout.LayoutParams tableParams = new RelativeLayout.LayoutParams((int)table.getWidth(), (int)table.getHeight());
            tableParams.leftMargin = (int)table.getOriginX();
            tableParams.topMargin = (int)table.getOriginY();
            tableParams.bottomMargin = -250;
            tableParams.rightMargin = -250;
            tableView.setLayoutParams(tableParams);
            this.floorplanContainer.addView(tableView);
            // The pivot at the table's centre makes setRotation turn the table about itself by its
            // orientation, given in degrees.
            tableView.setPivotX(table.getCenterX());
            tableView.setPivotY(table.getCenterY());
            tableView.setRotation(table.getOrientation());
            tableView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
            // The tag links the view back to its TablePlacement.
            tableView.setTag(table);
        }

    }

    // Status bar, navigation bar and the top bar of this screen
    private int getBarsHeight() {
        int barsHeight;
        // Each system bar's height comes from the platform's dimen resource; a missing resource
        // (id 0) adds nothing.
        int statusBarId = this.context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (statusBarId > 0) {
            barsHeight = this.context.getResources().getDimensionPixelSize(statusBarId);
        } else {
            barsHeight = 0;
        }

        int navigationBarId = this.context.getResources().getIdentifier("navigation_bar_height", "dimen", "android");
        if (navigationBarId > 0) {
            barsHeight += this.context.getResources().getDimensionPixelSize(navigationBarId);
        }

        RelativeLayout topBar = (RelativeLayout)this.findViewById(ResourceIds.topBar);
        // The top bar's layout height is added as it is, so that bar needs a fixed pixel height
        // rather than a match or wrap constant.
        barsHeight += topBar.getLayoutParams().height;
        return barsHeight;
    }

    /**
     * With true, it holds the current landscape or portrait orientation, while the sensor can
     * still flip it upside down. With false, it clears FLAG_NOT_TOUCHABLE and allows full user
     * rotation again. onCreate locks it before sizing the plan from the screen.
     */
    private void lockOrientation(boolean lock) {
        if (lock) {
            if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
            } else {
                this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
            }
        } else {
            this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_USER);
        }
    }

    /**
     * Restores centring after a drag: rule 13 (CENTER_IN_PARENT) comes back and the margins that
     * anchorViews set are reset to zero.
     */
    private void centerViews() {
        RelativeLayout.LayoutParams areaParams = (RelativeLayout.LayoutParams) this.tableArea.getLayoutParams();
        areaParams.addRule(13);
        areaParams.leftMargin = 0;
        areaParams.topMargin = 0;
        this.tableArea.setLayoutParams(areaParams);
        RelativeLayout.LayoutParams outerParams = (RelativeLayout.LayoutParams) this.outerContainer.getLayoutParams();
        outerParams.addRule(13);
        outerParams.leftMargin = 0;
        outerParams.topMargin = 0;
        this.outerContainer.setLayoutParams(outerParams);
    }

    // Each handle resizes the room while it stays between 8.5 and 22 units
    // and no table or layout element would be cut off
    private void setupResizeHandles() {
        // Bottom handle: a step grows or shrinks the area at its lower edge, so only the size
        // changes and no content moves.
        ImageButton bottomHandle = (ImageButton) this.findViewById(ResourceIds.bottomHandle);
        bottomHandle.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        bottomHandle.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                float rawY = event.getRawY();
                switch (event.getAction()) {
                    case MotionEvent.ACTION_MOVE:
                        // delta is the step since the previous event, rounded to whole pixels.
                        // Example: rawY going from 800 to 812 gives 12, so a 432-pixel area with
                        // unitHeight 43.2 becomes 444 pixels, or 10.28 units.
                        float delta = Math.round(rawY - touchStartY);
                        ViewGroup.LayoutParams areaParams = tableArea.getLayoutParams();
                        int height = areaParams.height;
                        int deltaPx = (int) delta;
                        float heightUnits = (height + deltaPx) / unitHeight;
                        boolean tableCut = false;
                        float newHeight = height + delta;
                        Iterator tableIterator = tables.iterator();

                        while (tableIterator.hasNext()) {
                            TablePlacement table = (TablePlacement) tableIterator.next();
                            // The step is refused when any table, with its origin shifted by
                            // delta, would reach or pass the new bottom edge.
                            if (table.getOriginY() - delta + table.getHeight() >= newHeight) {
                                tableCut = true;
                                break;
                            }
                        }

                        Iterator shapeIterator = layoutLabels.iterator();
                        String layoutName = "";
                        String elementType = "";
                        int elementCut = 0;

                        // Lines block when either endpoint reaches the new edge; boxes block when
                        // their bottom edge does. The first shape that blocks ends the scan.
                        while (shapeIterator.hasNext()) {
                            FloorShape shape = (FloorShape) shapeIterator.next();
                            float startY = shape.getFirstY() - delta;
                            float endY = shape.getSecondY() - delta;
                            if (shape.getShapeType() == 0) {
                                if (startY >= newHeight) {
                                    // If reading the layout name throws, the name stays empty but
                                    // the shape still blocks the step.
                                    try {
                                        layoutName = shape.getLayout().getName();
                                    } catch (Exception ex) {
                                        ex.printStackTrace();
                                    }
                                    elementType = "line";
                                    elementCut = 2;
                                    break;
                                }

                                if (endY >= newHeight) {
                                    try {
                                        layoutName = shape.getLayout().getName();
                                    } catch (Exception ex) {
                                        ex.printStackTrace();
                                    }
                                    elementType = "line";
                                    elementCut = 2;
                                    break;
                                }
                            } else if (startY + shape.getHeight() >= newHeight) {
                                try {
                                    layoutName = shape.getLayout().getName();
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }
                                elementType = "label";
                                elementCut = 2;
                                break;
                            }
                        }

                        // A non-zero elementCut marks a blocking shape. The toast comes back on
                        // every blocked move event, and showToast replaces the previous one
                        // instead of queuing it.
                        if (elementCut == 2) {
                            showToast("Can't cut the " + elementType + " element in Layout " + layoutName);
                        }

                        // All four conditions must hold: 8.5 to 22 units inclusive, no table cut
                        // and no element cut. A failing step is dropped, not clamped, so the edge
                        // can stop just short of a limit.
                        if (heightUnits <= 22.0F && heightUnits >= 8.5D && !tableCut && elementCut == 0) {
                            areaParams.height += deltaPx;
                            tableArea.setLayoutParams(areaParams);
                            // The room height is stored in units and can be fractional.
                            currentRoom.setHeight(heightUnits);
                            ViewGroup.LayoutParams outerParams = outerContainer.getLayoutParams();
                            outerParams.height += deltaPx;
                            outerContainer.setLayoutParams(outerParams);
                            // A step of zero leaves the dirty flag as it was.
                            if (delta != 0.0F) {
                                hasUnsavedChanges = true;
                            }
                        }
                        break;
                    // Touch down records the start and pins the area with fixed margins.
                    case MotionEvent.ACTION_DOWN:
                        touchStartY = rawY;
                        anchorViews();
                        break;
                    // On release the plan and the grid are rebuilt from the stored unit size, and
                    // the views are re-centred; no content moved, so no redraw runs here.
                    case MotionEvent.ACTION_UP:
                        resizeFloorplan();
                        centerViews();
                }

                // Runs for every action, including down and up, so the next delta starts from this
                // event.
                touchStartY = rawY;
                return true;
            }
        });
        // Top handle: a downward step shrinks the area from its top. The top margin moves down by
        // the same amount, and all content shifts up by delta so it stays where it is on screen.
        ImageButton topHandle = (ImageButton)this.findViewById(ResourceIds.topHandle);
        topHandle.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        topHandle.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                float rawY = event.getRawY();
                switch(event.getAction()) {
                    case MotionEvent.ACTION_MOVE:
                        float delta = Math.round(rawY - EditRoomView.this.touchStartY);
                        RelativeLayout.LayoutParams areaParams = (RelativeLayout.LayoutParams) EditRoomView.this.tableArea.getLayoutParams();
                        int deltaPx = (int) delta;
                        // Example: a drag 10 pixels down turns a 432-pixel area into 422 and moves
                        // its top margin down by 10.
                        int newHeight = areaParams.height - deltaPx;
                        float heightUnits = (float) newHeight / EditRoomView.this.unitHeight;
                        boolean tableCut = false;
                        Iterator tableIterator = EditRoomView.this.tables.iterator();

                        while(tableIterator.hasNext()) {
                            TablePlacement table = (TablePlacement)tableIterator.next();
                            // Any table whose top would land at or above the new top edge blocks
                            // the step; for example, originY 8 with delta 10 gives -2.
                            if (table.getOriginY() - delta <= 0.0F) {
                                tableCut = true;
                                break;
                            }
                        }

                        Iterator shapeIterator = EditRoomView.this.layoutLabels.iterator();
                        String layoutName = "";
                        String elementType = "";
                        boolean elementCut = false;

                        while(shapeIterator.hasNext()) {
                            FloorShape shape = (FloorShape)shapeIterator.next();
                            float startY = shape.getFirstY() - delta;
                            float endY = shape.getSecondY() - delta;
                            // Lines block when either endpoint would reach the new top; boxes
                            // block when their first point would.
                            if (shape.getShapeType() == 0) {
                                if (startY <= 0.0F) {
                                    try {
                                        layoutName = shape.getLayout().getName();
                                    } catch (Exception ex) {
                                        ex.printStackTrace();
                                    }
                                    elementType = "line";
                                    elementCut = true;
                                    break;
                                }

                                if (endY <= 0.0F) {
                                    try {
                                        layoutName = shape.getLayout().getName();
                                    } catch (Exception ex) {
                                        ex.printStackTrace();
                                    }
                                    elementType = "line";
                                    elementCut = true;
                                    break;
                                }
                            } else if (startY <= 0.0F) {
                                try {
                                    layoutName = shape.getLayout().getName();
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }
                                elementType = "label";
                                elementCut = true;
                                break;
                            }
                        }

                        if (elementCut) {
                            showToast("Can't cut the " + elementType + " element in Layout " + layoutName);
                        }

                        // Same limits as for the bottom handle; the size and the margin change
                        // together, so the bottom edge stays fixed.
                        if (heightUnits <= 22.0F && heightUnits >= 8.5D && !tableCut && !elementCut) {
                            areaParams.height -= deltaPx;
                            areaParams.topMargin += deltaPx;
                            currentRoom.setHeight(heightUnits);
                            EditRoomView.this.tableArea.setLayoutParams(areaParams);
                            RelativeLayout.LayoutParams outerParams = (RelativeLayout.LayoutParams) EditRoomView.this.outerContainer.getLayoutParams();
                            outerParams.height -= deltaPx;
                            outerParams.topMargin += deltaPx;
                            EditRoomView.this.outerContainer.setLayoutParams(outerParams);
                            // Moving the top edge shifts everything inside the room
                            int index = 0;

                            for(Iterator iterator = EditRoomView.this.tables.iterator(); iterator.hasNext(); ++index) {
                                TablePlacement table = (TablePlacement)iterator.next();
                                table.setOriginY(table.getOriginY() - delta);
                                EditRoomView.this.tables.set(index, table);
                            }

                            index = 0;

                            for(Iterator iterator = EditRoomView.this.layoutLines.iterator(); iterator.hasNext(); ++index) {
                                FloorShape shape = (FloorShape)iterator.next();
                                float startY = shape.getFirstY() - delta;
                                float endY = shape.getSecondY() - delta;
                                shape.setFirstY(startY);
                                // Only lines have a second point that is drawn; boxes are placed
                                // by their first point alone, so for them only firstY moves.
                                if (shape.getShapeType() == 0) {
                                    shape.setSecondY(endY);
                                }

                                EditRoomView.this.layoutLines.set(index, shape);
                            }

                            index = 0;

                            for(Iterator iterator = EditRoomView.this.layoutLabels.iterator(); iterator.hasNext(); ++index) {
                                FloorShape shape = (FloorShape)iterator.next();
                                float startY = shape.getFirstY() - delta;
                                float endY = shape.getSecondY() - delta;
                                shape.setFirstY(startY);
                                if (shape.getShapeType() == 0) {
                                    shape.setSecondY(endY);
                                }

                                EditRoomView.this.layoutLabels.set(index, shape);
                            }

                            if (delta != 0.0F) {
                                hasUnsavedChanges = true;
                            }
                        }
                        break;
                    case MotionEvent.ACTION_DOWN:
                        EditRoomView.this.touchStartY = rawY;
                        EditRoomView.this.anchorViews();
                        break;
                    // The content coordinates changed, so the views are rebuilt before they are
                    // re-centred.
                    case MotionEvent.ACTION_UP:
                        EditRoomView.this.resizeFloorplan();
                        EditRoomView.this.redrawTables();
                        EditRoomView.this.centerViews();
                }

                EditRoomView.this.touchStartY = rawY;
                return true;
            }
        });
        // Right handle: works like the bottom handle on the x axis, using unitWidth and the area's
        // width; no content moves.
        ImageButton rightHandle = (ImageButton)this.findViewById(ResourceIds.rightHandle);
        rightHandle.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        rightHandle.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                float rawX = event.getRawX();
                switch(event.getAction()) {
                    case MotionEvent.ACTION_MOVE:
                        float delta = Math.round(rawX - EditRoomView.this.touchStartX);
                        ViewGroup.LayoutParams areaParams = EditRoomView.this.tableArea.getLayoutParams();
                        int deltaPx = (int) delta;
                        int width = areaParams.width;
                        float widthUnits = (width + deltaPx) / EditRoomView.this.unitWidth;
                        boolean tableCut = false;
                        float newWidth = width + delta;
                        Iterator tableIterator = EditRoomView.this.tables.iterator();

                        while(tableIterator.hasNext()) {
                            TablePlacement table = (TablePlacement)tableIterator.next();
                            // The step is refused when any table, with its origin shifted by
                            // delta, would reach or pass the new right edge.
                            if (table.getOriginX() - delta + table.getWidth() >= newWidth) {
                                tableCut = true;
                                break;
                            }
                        }

                        Iterator shapeIterator = EditRoomView.this.layoutLabels.iterator();
                        String layoutName = "";
                        String elementType = "";
                        boolean elementCut = false;

                        while(shapeIterator.hasNext()) {
                            FloorShape shape = (FloorShape)shapeIterator.next();
                            float startX = shape.getFirstX() - delta;
                            float endX = shape.getSecondX() - delta;
                            if (shape.getShapeType() == 0) {
                                if (startX >= newWidth) {
                                    try {
                                        layoutName = shape.getLayout().getName();
                                    } catch (Exception ex) {
                                        ex.printStackTrace();
                                    }
                                    elementType = "line";
                                    elementCut = true;
                                    break;
                                }

                                if (endX >= newWidth) {
                                    try {
                                        layoutName = shape.getLayout().getName();
                                    } catch (Exception ex) {
                                        ex.printStackTrace();
                                    }
                                    elementType = "line";
                                    elementCut = true;
                                    break;
                                }
                            } else if (startX + shape.getWidth() >= newWidth) {
                                try {
                                    layoutName = shape.getLayout().getName();
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }
                                elementType = "label";
                                elementCut = true;
                                break;
                            }
                        }

                        if (elementCut) {
                            showToast("Can't cut the " + elementType + " element in Layout " + layoutName);
                        }

                        if (widthUnits <= 22.0F && widthUnits >= 8.5D && !tableCut && !elementCut) {
                            areaParams.width += deltaPx;
                            EditRoomView.this.currentRoom.setWidth(widthUnits);
                            EditRoomView.this.tableArea.setLayoutParams(areaParams);
                            ViewGroup.LayoutParams outerParams = EditRoomView.this.outerContainer.getLayoutParams();
                            outerParams.width += deltaPx;
                            EditRoomView.this.outerContainer.setLayoutParams(outerParams);
                            if (delta != 0.0F) {
                                EditRoomView.this.hasUnsavedChanges = true;
                            }
                        }
                        break;
                    case MotionEvent.ACTION_DOWN:
                        EditRoomView.this.touchStartX = rawX;
                        EditRoomView.this.anchorViews();
                        break;
                    // As with the bottom handle, the content did not move, so only the plan is
                    // recomputed and re-centred.
                    case MotionEvent.ACTION_UP:
                        EditRoomView.this.resizeFloorplan();
                        EditRoomView.this.centerViews();
                }

                EditRoomView.this.touchStartX = rawX;
                return true;
            }
        });
        // Left handle: works like the top handle on the x axis. The left margin follows the
        // dragged edge, and all content shifts left by delta.
        ImageButton leftHandle = (ImageButton)this.findViewById(ResourceIds.leftHandle);
        leftHandle.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        leftHandle.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                float rawX = event.getRawX();
                switch(event.getAction()) {
                    case MotionEvent.ACTION_MOVE:
                        float delta = Math.round(rawX - EditRoomView.this.touchStartX);
                        RelativeLayout.LayoutParams areaParams = (RelativeLayout.LayoutParams) EditRoomView.this.tableArea.getLayoutParams();
                        int deltaPx = (int) delta;
                        int newWidth = areaParams.width - deltaPx;
                        float widthUnits = (float)newWidth / EditRoomView.this.unitWidth;
                        boolean tableCut = false;
                        Iterator tableIterator = EditRoomView.this.tables.iterator();

                        while(tableIterator.hasNext()) {
                            TablePlacement table = (TablePlacement)tableIterator.next();
                            // Any table whose left edge would reach x 0 or less blocks the step.
                            if (table.getOriginX() - delta <= 0.0F) {
                                tableCut = true;
                                break;
                            }
                        }

                        Iterator shapeIterator = EditRoomView.this.layoutLabels.iterator();
                        String layoutName = "";
                        String elementType = "";
                        boolean elementCut = false;

                        while(shapeIterator.hasNext()) {
                            FloorShape shape = (FloorShape)shapeIterator.next();
                            float startX = shape.getFirstX() - delta;
                            float endX = shape.getSecondX() - delta;
                            if (shape.getShapeType() == 0) {
                                if (startX <= 0.0F) {
                                    try {
                                        layoutName = shape.getLayout().getName();
                                    } catch (Exception ex) {
                                        ex.printStackTrace();
                                    }
                                    elementType = "line";
                                    elementCut = true;
                                    break;
                                }

                                if (endX <= 0.0F) {
                                    try {
                                        layoutName = shape.getLayout().getName();
                                    } catch (Exception ex) {
                                        ex.printStackTrace();
                                    }
                                    elementType = "line";
                                    elementCut = true;
                                    break;
                                }
                            } else if (startX <= 0.0F) {
                                try {
                                    layoutName = shape.getLayout().getName();
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }
                                elementType = "label";
                                elementCut = true;
                                break;
                            }
                        }

                        if (elementCut) {
                            showToast("Can't cut the " + elementType + " element in Layout " + layoutName);
                        }

                        if (widthUnits <= 22.0F && widthUnits >= 8.5D && !tableCut && !elementCut) {
                            areaParams.width -= deltaPx;
                            areaParams.leftMargin += deltaPx;
                            EditRoomView.this.currentRoom.setWidth(widthUnits);
                            EditRoomView.this.tableArea.setLayoutParams(areaParams);
                            RelativeLayout.LayoutParams outerParams = (RelativeLayout.LayoutParams) EditRoomView.this.outerContainer.getLayoutParams();
                            outerParams.width -= deltaPx;
                            outerParams.leftMargin += deltaPx;
                            EditRoomView.this.outerContainer.setLayoutParams(outerParams);
                            // Moving the left edge shifts everything inside the room
                            int index = 0;

                            for(Iterator iterator = EditRoomView.this.tables.iterator(); iterator.hasNext(); ++index) {
                                TablePlacement table = (TablePlacement)iterator.next();
                                table.setOriginX(table.getOriginX() - delta);
                                EditRoomView.this.tables.set(index, table);
                            }

                            index = 0;

                            for(Iterator iterator = EditRoomView.this.layoutLines.iterator(); iterator.hasNext(); ++index) {
                                FloorShape shape = (FloorShape)iterator.next();
                                float startX = shape.getFirstX() - delta;
                                float endX = shape.getSecondX() - delta;
                                shape.setFirstX(startX);
                                // As for the top edge, only lines move their second point.
                                if (shape.getShapeType() == 0) {
                                    shape.setSecondX(endX);
                                }

                                EditRoomView.this.layoutLines.set(index, shape);
                            }

                            index = 0;

                            for(Iterator iterator = EditRoomView.this.layoutLabels.iterator(); iterator.hasNext(); ++index) {
                                FloorShape shape = (FloorShape)iterator.next();
                                float startX = shape.getFirstX() - delta;
                                float endX = shape.getSecondX() - delta;
                                shape.setFirstX(startX);
                                if (shape.getShapeType() == 0) {
                                    shape.setSecondX(endX);
                                }

                                EditRoomView.this.layoutLabels.set(index, shape);
                            }

                            if (delta != 0.0F) {
                                EditRoomView.this.hasUnsavedChanges = true;
                            }
                        }
                        break;
                    case MotionEvent.ACTION_DOWN:
                        EditRoomView.this.touchStartX = rawX;
                        EditRoomView.this.anchorViews();
                        break;
                    case MotionEvent.ACTION_UP:
                        EditRoomView.this.resizeFloorplan();
                        EditRoomView.this.redrawTables();
                        EditRoomView.this.centerViews();
                }

                EditRoomView.this.touchStartX = rawX;
                return true;
            }
        });
    }

    /**
     * Writes layoutLabels and tables, with the current plan size and room, only when something
     * changed, then clears the flag so that a second tap writes nothing. finishAfter closes the
     * screen whether or not anything was written.
     */
    final void saveChanges(boolean finishAfter) {
        if (this.hasUnsavedChanges) {
            this.layoutRepo.updateElements(this.layoutLabels, this.planWidth, this.planHeight, this.currentRoom.getStatus());
            this.tableRepo.saveLayout(this.tables, this.planWidth, this.planHeight, new ArrayList<>(), this.currentRoom);
            this.hasUnsavedChanges = false;
        }

        if (finishAfter) {
            this.finish();
        }

    }

    /**
     * Reads the display settings that the table and shape views are built with, using the given
     * defaults when a setting is absent. It must run before redrawTables.
     */
    private void loadPreferences() {
        this.tableInfoPref = prefs.getString("floorplan_table_info", "time_spent");
        this.layoutColorsPref = prefs.getString("floorplan_layout_colors", "table_name");
        this.minutesShortenedLabel = NoshUtils.getTranslation("minutes_shortened", this.context);
        this.textSize = prefs.getInt("floorplan_text_size", 5);
        this.selectionColorsPref = prefs.getString("colors_for_selection", "section");
    }

    /**
     * Cancels any toast still showing, so rapid calls during a drag display only the latest
     * message.
     */
    private void showToast(final String message) {
        if (toast != null) {
            toast.cancel();
        }

        this.toast = Toast.makeText(this, message, Toast.LENGTH_SHORT);
        toast.show();
    }

    /**
     * With unsaved edits it asks first: yes saves and finishes, CANCEL only closes the dialog, and
     * no finishes without saving. Only the title has an English fallback for an empty translation.
     * Without edits the default back action runs.
     */
    @Override
    public void onBackPressed() {
        if (this.hasUnsavedChanges) {
            String title = NoshUtils.getTranslation("save_changes", this.context);
            if (title.isEmpty()) {
                title = "Save Changes?";
            }

            (new AlertDialog.Builder(this.context)).setTitle(title).setPositiveButton(NoshUtils.getTranslation("toggle_yes", this.context), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    EditRoomView.this.saveChanges(true);
                }
            }).setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            }).setNeutralButton(NoshUtils.getTranslation("toggle_no", this.context), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    EditRoomView.this.finish();
                }
            }).show();
        } else {
            super.onBackPressed();
        }

    }

    /**
     * Order matters here. The views and repositories come first, then the orientation lock and the
     * room lookup, then resizeFloorplan, which needs both. loadPreferences must run before
     * redrawTables, and the lists are loaded with the plan size just computed.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(LayoutIds.activityEditRoom);
        this.context = this;
        prefs = NoshListDatabaseHelper.getPreferences(this);
        this.floorplanContainer = (RelativeLayout)this.findViewById(ResourceIds.floorplanContainer);
        this.tableArea = (RelativeLayout)this.findViewById(ResourceIds.tableArea);
        this.outerContainer = (RelativeLayout)this.findViewById(ResourceIds.outerContainer);
        this.roomStore = new RoomRepository(this.context);
        this.tableRepo = new ResourceRepository(this.context);
        this.layoutRepo = new LayoutElementStore(this.context);
        ResourceStore resourceStore = new ResourceStore(this.context);
        this.sortOptions = resourceStore.getAllLayouts();
        // The screen starts with no layout selected.
        this.sortType = 0;
        this.lockOrientation(true);
        // currentRoom must come from the pass_room_key extra, because the sizing and loads below
        // read it.
        if (this.getIntent().getExtras() != null && this.getIntent().getExtras().containsKey("pass_room_key")) {
            int roomId = this.getIntent().getExtras().getInt("pass_room_key", 0);
            this.currentRoom = this.roomStore.getRoomByPk(roomId);
        }

        this.resizeFloorplan();
        this.loadPreferences();
        this.tables = this.tableRepo.getSpatialShapes(this.planWidth, this.planHeight, this.currentRoom.getStatus(), this.sortType);
        this.layoutLines = this.layoutRepo.getLayoutElements(this.planWidth, this.planHeight, this.currentRoom.getStatus(), this.sortType);
        this.layoutLabels = this.layoutRepo.getRoomElements(this.planWidth, this.planHeight, this.currentRoom.getStatus());
        this.redrawTables();
        // Loading and drawing are not edits, so the flag starts clear.
        this.hasUnsavedChanges = false;
        TextView backButton = (TextView)this.findViewById(ResourceIds.backButton);
        // The back button is optional in the layout. It shows the same save prompt as
        // onBackPressed, and without edits it simply closes the screen.
        if (backButton != null) {
            backButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (EditRoomView.this.hasUnsavedChanges) {
                        String title = NoshUtils.getTranslation("save_changes", EditRoomView.this.context);
                        if (title.isEmpty()) {
                            title = "Save Changes?";
                        }

                        (new AlertDialog.Builder(EditRoomView.this.context)).setTitle(title).setPositiveButton(NoshUtils.getTranslation("toggle_yes", EditRoomView.this.context), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                EditRoomView.this.saveChanges(true);
                            }
                        }).setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        }).setNeutralButton(NoshUtils.getTranslation("toggle_no", EditRoomView.this.context), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                EditRoomView.this.finish();
                            }
                        }).show();
                    } else {
                        EditRoomView.this.finish();
                    }

                }
            });
        }

        TextView saveButton = (TextView)this.findViewById(ResourceIds.saveButton);
        // Save writes the edits but keeps the screen open.
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                EditRoomView.this.saveChanges(false);
            }
        });
        TextView roomPicker = (TextView)this.findViewById(ResourceIds.roomPicker);
        if (roomPicker != null) {
            roomPicker.setText(this.currentRoom.getRoomName());
            roomPicker.setOnClickListener(new RoomPickerClickListener(this, roomPicker));
        }

        TextView layoutPicker = (TextView)this.findViewById(ResourceIds.layoutPicker);
        if (layoutPicker != null) {
            String layoutText = "";
            // With sortType 0, as set above, the label shows the translated none entry. Otherwise
            // it shows the name of the layout whose getCreatedAt matches (the last one if several
            // match), or stays empty if none does.
            if (this.sortType <= 0) {
                layoutText = NoshUtils.getTranslation("sort_none", this.context);
            } else {
                for (NamedRecord namedRecord : (ArrayList<NamedRecord>) this.sortOptions) {
                    if (namedRecord.getCreatedAt() == this.sortType) {
                        layoutText = namedRecord.getName();
                    }
                }
            }

            layoutPicker.setText(layoutText);
            layoutPicker.setOnClickListener(new SortPickerClickListener(this, layoutPicker));
        }
    }
}
