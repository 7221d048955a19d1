/*
 * Supplies cells to a fixed-header grid of reservations. Row -1 and column -1 are headers, their
 * crossing is a corner cell, and all other cells are content. rows holds ItemTable objects: index
 * 0 gives row-header times, index 1 gives row-header group totals, and index column + 2 holds each
 * grid column. Cell lookups use row + 1. Sizes scale with layoutMode and screen density. A click
 * on a row header or content cell toggles selectedRow/selectedColumn and calls back into the
 * context, which must be a ReservationPartiesList.
 */
package app.adapters;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velmerex.list.NoshList.ReservationPartiesList;
import com.velmerex.list.NoshList.util.NoshUtils;

import app.resources.DrawableIds;
import app.resources.ResourceIds;
import app.resources.LayoutIds;
import com.velmerex.list.NoshList.helperClasses.tableFixHeaders.GridTableAdapter;
import app.waitlist.ItemTable;
import app.waitlist.ItemTable.Cell;
import app.waitlist.NoshListDatabaseHelper;

import java.util.ArrayList;

public class PartyGridAdapter extends GridTableAdapter {
    /**
     * ItemTable list; the first two entries feed the row header, and the rest are grid columns.
     */
    private ArrayList rows;
    private final Context context;
    private String headerText;
    private String customerType;
    /**
     * 1 gives full size, 0 gives 70% size, and any other value gives wider columns with
     * full-height rows.
     */
    private int layoutMode;
    private int rowHeight;
    private int columnWidth;
    /**
     * Used as the grid's row count, set by the constructor and setData.
     */
    private int columnCount;
    private float density;
    private boolean isPro;
    private boolean resourceManagement;
    /**
     * -5 means nothing is selected; it is set in the constructor, resetSelection and on a second
     * click of the same cell.
     */
    private int selectedRow;
    private int selectedColumn;
    /**
     * Row indexes whose headers and cells are drawn with the highlighted background.
     */
    private ArrayList highlighted;

    private static class CellHolder {
        TextView firstText;
        TextView secondText;
        TextView thirdText;
        TextView fourthText;
        TextView fifthText;
        RelativeLayout cellLayout;
        LinearLayout rightLayout;
        RelativeLayout leftLayout;
    }

    @Override
    public int getRowCount() {
        return columnCount;
    }

    @Override
    public int getColumnCount() {
        // The first two ItemTables belong to the row header, so three tables give one content
        // column.
        return rows.size() - 2;
    }

    @Override
    public int getHeight(int y) {
        if (y == -1) {
            // The header row is 45dp converted by density: at density 2 it is 90 pixels.
            return (int) (density * 45);
        }

        if (layoutMode == 1) {
            return rowHeight;

        } else if (layoutMode == 0) {
            // Compact mode shrinks rows to 70%. A 100dp row at density 2 is 200 pixels, so it
            // becomes 140.
            return (int) Math.round(rowHeight * (double) .7f);
        }

        return rowHeight;
    }

    @Override
    public int getWidth(int x) {
        if (x >= 0) {
            if (layoutMode == 1) {
                return columnWidth;

            } else if (layoutMode == 0) {
                return (int) Math.round(columnWidth * (double) .7f);
            }

            // Besides mode 1 (full) and mode 0 (70%), any other mode widens columns by half: 120dp
            // at density 2 is 240 pixels, so it becomes 360.
            return (int) Math.round(columnWidth * 1.5);
        }

        // The row-header column (x < 0) is twice the base width.
        return columnWidth * 2;
    }

    @Override
    public View getView(final int row, final int column, View view, ViewGroup viewgroup) {
        final CellHolder holder;
        final LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (view == null) {
            holder = new CellHolder();

            // Each view type inflates its own layout and fills only the holder fields that layout
            // has. The corner holder stays empty because its text is set once here from
            // headerText.
            if (getItemViewType(row, column) == 1) {
                view = inflater.inflate(LayoutIds.grid_row_header, viewgroup, false);
                holder.firstText = (TextView) view.findViewById(ResourceIds.first_text);
                holder.secondText = (TextView) view.findViewById(ResourceIds.second_text);
                holder.thirdText = (TextView) view.findViewById(ResourceIds.third_text);
                holder.fourthText = (TextView) view.findViewById(ResourceIds.fourth_text);
                holder.leftLayout = (RelativeLayout) view.findViewById(ResourceIds.left_layout);
                holder.rightLayout = (LinearLayout) view.findViewById(ResourceIds.right_layout);

            } else if (getItemViewType(row, column) == 3) {
                view = inflater.inflate(LayoutIds.grid_corner, viewgroup, false);
                TextView dateText = (TextView) view.findViewById(ResourceIds.header_text);

                if (dateText != null) {
                    dateText.setText(headerText);
                }

            } else if (getItemViewType(row, column) == 2) {
                view = inflater.inflate(LayoutIds.grid_column_header, null, false);
                holder.firstText = (TextView) view.findViewById(ResourceIds.date_text);
                holder.fifthText = (TextView) view.findViewById(ResourceIds.day_name_text);

            } else {
                view = inflater.inflate(LayoutIds.grid_cell, viewgroup, false);
                holder.firstText = (TextView) view.findViewById(ResourceIds.first_text);
                holder.secondText = (TextView) view.findViewById(ResourceIds.second_text);
                holder.thirdText = (TextView) view.findViewById(ResourceIds.resource_text);
                holder.cellLayout = (RelativeLayout) view.findViewById(ResourceIds.cell_layout);
            }

            view.setTag(holder);

        } else {
            holder = (CellHolder) view.getTag();
        }

        if (getItemViewType(row, column) == 2) {
            TextView dateText = holder.firstText;
            TextView dayText = holder.fifthText;

            // The column-header subtitle holds the date and, optionally, a day name joined by a
            // fixed separator. The day line is hidden when the second part is missing or empty.
            String[] dateParts = ((ItemTable) rows.get(column + 2)).getCell(row + 1).getSubtitle().split("janedoe");
            dateText.setText(dateParts[0]);

            if (dateParts.length > 1 && !dateParts[1].isEmpty()) {
                dayText.setVisibility(View.VISIBLE);
                dayText.setText(dateParts[1]);

            } else {
                dayText.setVisibility(View.GONE);
            }
        }

        if (getItemViewType(row, column) == 1) {
            Cell timeCell = ((ItemTable) rows.get(0)).getCell(row + 1);

            TextView timeText = holder.firstText;
            TextView amPmText = holder.secondText;
            TextView groupText = holder.thirdText;
            TextView groupCountText = holder.fourthText;
            RelativeLayout leftLayout = holder.leftLayout;
            LinearLayout rightLayout = holder.rightLayout;

            // The background is cleared first, then set again below from the highlight state.
            rightLayout.setBackgroundResource(0);

            timeText.setText(timeCell.getSubtitle());
            amPmText.setText(timeCell.getTitle());

            Cell rightCell = ((ItemTable) rows.get(1)).getCell(row + 1);

            groupText.setText(rightCell.getSubtitle());
            groupText.setText(rightCell.getTitle());

            // The total appears only for group customers with a numeric subtitle above one. A
            // non-numeric subtitle makes Integer.valueOf throw NumberFormatException.
            if (customerType.equals("groups")) {

                if (rightCell.getSubtitle().isEmpty()) {
                    groupCountText.setVisibility(View.INVISIBLE);

                } else if (Integer.valueOf(rightCell.getSubtitle()) > 1) {
                    groupCountText.setText(rightCell.getSubtitle());
                    groupCountText.setVisibility(View.VISIBLE);

                } else {
                    groupCountText.setVisibility(View.INVISIBLE);
                }

            } else {
                groupCountText.setVisibility(View.INVISIBLE);
            }

            // Selection and highlight combine into four header drawables; the right side depends
            // on highlight alone.
            if (selectedColumn == column && selectedRow == row) {
                if (highlighted.contains(row)) {
                    leftLayout.setBackgroundResource(DrawableIds.header_selected_highlighted);

                } else {
                    leftLayout.setBackgroundResource(DrawableIds.header_selected);
                }

            } else {

                if (highlighted.contains(row)) {
                    leftLayout.setBackgroundResource(DrawableIds.header_highlighted);

                } else {
                    leftLayout.setBackgroundResource(DrawableIds.header_normal);
                }
            }

            if (highlighted.contains(row)) {
                rightLayout.setBackgroundResource(DrawableIds.highlighted_background);

            } else {
                rightLayout.setBackgroundResource(DrawableIds.normal_background);
            }

            leftLayout.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Clicking the selected header again clears the selection and reloads the
                    // calendar. Otherwise it selects this header and passes -100 as the column to
                    // highlightCell before refreshing.
                    if (selectedColumn == column && selectedRow == row) {
                        selectedRow = -5;
                        selectedColumn = -5;
                        ((ReservationPartiesList) context).reloadCalendar();

                    } else {
                        selectedRow = row;
                        selectedColumn = column;
                        ((ReservationPartiesList) context).highlightCell(row, -100);
                        ((ReservationPartiesList) context).refreshGrid();
                    }
                }
            });
        }

        if (getItemViewType(row, column) == 0) {
            Cell contentCell = ((ItemTable) rows.get(column + 2)).getCell(row + 1);

            RelativeLayout cellLayout = holder.cellLayout;

            // The enabled state wins over highlight, and highlight wins over selection, so a
            // highlighted disabled cell never shows the selected background.
            if (contentCell.isEnabled()) {

                if (selectedColumn == column && selectedRow == row) {
                    cellLayout.setBackgroundResource(DrawableIds.enabled_selected_background);

                } else {
                    cellLayout.setBackgroundResource(DrawableIds.enabled_background);
                }

            } else if (highlighted.contains(row)) {
                cellLayout.setBackgroundResource(DrawableIds.highlighted_background);

            } else if (selectedColumn == column && selectedRow == row) {
                cellLayout.setBackgroundResource(DrawableIds.selected_background);

            } else {
                cellLayout.setBackgroundResource(DrawableIds.normal_background);
            }

            TextView nameText = holder.firstText;
            TextView groupText = holder.secondText;
            TextView resourceText = holder.thirdText;

            nameText.setText(contentCell.getTitle());

            if (customerType.equals("groups")) {
                if (!contentCell.getSubtitle().isEmpty()) {
                    groupText.setText(contentCell.getSubtitle());
                    groupText.setVisibility(View.VISIBLE);

                } else {
                    groupText.setVisibility(View.GONE);
                }

            } else {

                if (!contentCell.getSubtitle().isEmpty()) {
                    // For non-group customers, purely numeric subtitles such as "4" or "2.5" are
                    // hidden, while text such as "VIP" is shown.
                    if (contentCell.getSubtitle().matches("\\d+(?:\\.\\d+)?")) {
                        groupText.setVisibility(View.GONE);

                    } else {
                        groupText.setText(contentCell.getSubtitle());
                        groupText.setVisibility(View.VISIBLE);
                    }

                } else {
                    groupText.setVisibility(View.GONE);
                }
            }

            // The resource hint appears only on named cells when both the pro and
            // resource-management preferences are on.
            if (!contentCell.getTitle().isEmpty() && isPro && resourceManagement) {
                resourceText.setText(contentCell.getHint());

            } else {
                resourceText.setText("");
            }

            cellLayout.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Works like the header click: a repeat click clears and reloads, otherwise
                    // this cell's row and column go to highlightCell and the grid refreshes.
                    if (selectedColumn == column && selectedRow == row) {
                        selectedRow = -5;
                        selectedColumn = -5;
                        ((ReservationPartiesList) context).reloadCalendar();

                    } else {
                        selectedRow = row;
                        selectedColumn = column;
                        ((ReservationPartiesList) context).highlightCell(row, column);
                        ((ReservationPartiesList) context).refreshGrid();
                    }
                }
            });
        }

        return view;
    }

    // 3: corner, 2: column header, 1: row header, 0: regular cell
    @Override
    public int getItemViewType(int row, int column) {
        // Checked in this order so that a negative row with a negative column is the corner, not a
        // column header.
        if (column < 0 && row < 0) {
            return 3;

        } else if (column >= 0 && row < 0) {
            return 2;

        } else if (column < 0) {
            return 1;
        }

        return 0;
    }

    @Override
    public int getViewTypeCount() {
        return 4;
    }

    public void resetSelection() {
        selectedRow = -5;
        selectedColumn = -5;
    }

    public void setData(ArrayList data, int mode, int columnCount, ArrayList highlight) {
        this.rows = data;
        // Density is read here so getHeight can scale the header row.
        density = context.getResources().getDisplayMetrics().density;
        this.layoutMode = mode;
        this.columnCount = columnCount;
        highlighted = highlight;
    }

    public PartyGridAdapter(Context context, ArrayList rows, int mode, int columnCount, ArrayList highlight) {
        this.context = context;

        Resources modeValue = context.getResources();
        // The base 120dp column width and 100dp row height are converted to pixels once; getWidth
        // and getHeight scale them per mode.
        columnWidth = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 120, modeValue.getDisplayMetrics()));
        rowHeight = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 100, modeValue.getDisplayMetrics()));

        setData(rows, mode, columnCount, highlight);

        SharedPreferences settings = NoshListDatabaseHelper.getPreferences(context);
        this.layoutMode = mode;
        headerText = NoshUtils.getTranslation("arrivals", context);

        // An empty translation falls back to English, both for the default "Arrivals" and for
        // "Scheduled".
        if (headerText.isEmpty()) {
            headerText = "Arrivals";
        }

        // A total_column setting of 1 switches the corner text from arrivals to scheduled.
        if (settings.getInt("total_column", 0) == 1) {
            headerText = NoshUtils.getTranslation("scheduled", context);

            if (headerText.isEmpty()) {
                headerText = "Scheduled";
            }
        }

        customerType = settings.getString("customer_type", "groups");
        isPro = settings.getBoolean("is_pro", false);
        resourceManagement = settings.getBoolean("enable_resource_management_feature", false);
        this.columnCount = columnCount;
        this.highlighted = highlight;
        // The adapter starts with no selection.
        selectedRow = -5;
        selectedColumn = -5;
    }

}
