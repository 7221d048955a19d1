/*
 * Draws one seating resource as a rectangle, oval, diamond or triangle, with its display name and
 * an optional secondary label below it. The constructor does nearly all the work up front. It
 * insets the bounds, builds the secondary label from the chosen group, and picks fill, border,
 * selection and highlight paints from status and color tables. It also builds the path for diamond
 * and triangle shapes and fixes every text coordinate and the highlight rectangle. onDraw reuses
 * those fields, recolors only the border from the current select state, then draws the shape and
 * the counter-rotated text. setSelected changes the select state without calling invalidate, so
 * the caller must trigger a redraw.
 */
package app.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.DisplayMetrics;
import android.view.View;

import java.util.Date;

import app.waitlist.ResourceItem;
import app.waitlist.WaitlistEntry;
import com.velmerex.list.NoshList.util.AppConstants;
import com.velmerex.list.NoshList.util.AppConstants.PartyStatusColor;
import com.velmerex.list.NoshList.util.AppConstants.ResourceStatusColor;
import com.velmerex.list.NoshList.util.NoshUtils;

public class ShapeLabelView2 extends View {
    private Context context;
    private Paint fillPaint;
    private Paint borderPaint;
    private Paint selectPaint;
    /**
     * The caller's RectF itself, inset by 3dp in the constructor; rectangles, ovals and the
     * selection outline are drawn from it.
     */
    private RectF bounds;
    /**
     * 0 draws a rectangle, 1 an oval, 2 the diamond path and 3 the triangle path; onDraw draws no
     * shape for any other value.
     */
    private int shape;
    /**
     * 1 adds a blue rectangular outline, 2 colors the border from the status text color, 5 makes
     * the border black, and other values leave it grey.
     */
    private int selectState;
    private boolean dimmed;
    private Paint labelPaint;
    private Paint subLabelPaint;
    private Paint highlightPaint;
    private ResourceItem table;
    private Path shapePath;
    /**
     * The three triangle vertices are kept only to place the label at the triangle's centroid.
     */
    private PointF topPoint;
    private PointF rightPoint;
    private PointF bottomPoint;
    private float rotation;
    /**
     * "off" suppresses the highlight rectangle, while "table_name" and "section" size hitRect
     * around the name or the secondary label.
     */
    private String textMode;
    private int centerX;
    private int centerY;
    private int labelX;
    private int labelY;
    private int subLabelY;
    /**
     * Created only when textMode is not "off", which is also the only case in which onDraw draws
     * it.
     */
    private RectF hitRect;
    /**
     * Secondary text drawn under the name; it stays empty for unknown groups or missing data, and
     * then the name is centered alone.
     */
    private String label;

    public ShapeLabelView2(Context context, RectF bounds, float rotation, int shape, int shapeType, int selectState,
                           boolean dimmed, ResourceItem table, String group, String textMode, String timerColor, int zoom, String sortType) {
        super(context);
        this.context = context;
        float size;
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        final float scale = context.getResources().getDisplayMetrics().density;
        // Text size grows with the screen's geometric mean size. For example, on 1080x1920 the
        // root is 1440, so the default divisor 200 gives 7.2 and name text of 14.4px. Zoom 8, with
        // divisor 50, gives 28.8 and text of 57.6px.
        float pixelScale = (float) Math.sqrt(displayMetrics.widthPixels * displayMetrics.heightPixels) / 200;
        if (zoom == 2) {
            pixelScale = (float) Math.sqrt(displayMetrics.widthPixels * displayMetrics.heightPixels) / 170;
        } else if (zoom == 3) {
            pixelScale = (float) Math.sqrt(displayMetrics.widthPixels * displayMetrics.heightPixels) / 140;
        } else if (zoom == 4) {
            pixelScale = (float) Math.sqrt(displayMetrics.widthPixels * displayMetrics.heightPixels) / 110;
        } else if (zoom == 5) {
            pixelScale = (float) Math.sqrt(displayMetrics.widthPixels * displayMetrics.heightPixels) / 90;
        } else if (zoom == 6) {
            pixelScale = (float) Math.sqrt(displayMetrics.widthPixels * displayMetrics.heightPixels) / 70;
        } else if (zoom == 7) {
            pixelScale = (float) Math.sqrt(displayMetrics.widthPixels * displayMetrics.heightPixels) / 60;
        } else if (zoom == 8) {
            pixelScale = (float) Math.sqrt(displayMetrics.widthPixels * displayMetrics.heightPixels) / 50;
        }

        this.dimmed = dimmed;
        // The RectF is stored without copying, so the inset below also changes the caller's
        // object. With density 2, a 100px-wide bounds becomes 88px wide.
        this.bounds = bounds;
        this.shape = shape;
        this.rotation = rotation;
        this.selectState = selectState;
        this.table = table;
        this.textMode = textMode;

        // inset bounds by 3dp on every side
        this.bounds.left += 3 * scale;
        this.bounds.top += 3 * scale;
        this.bounds.right -= 3 * scale;
        this.bounds.bottom -= 3 * scale;


        // group must not be null, because a switch on a null String throws NullPointerException.
        label = "";
        switch (group) {
            case "time_spent":
                // Once a place status above 0 is set and the primary entry has taken the resource,
                // this shows the party name and the timer text. The elapsed lastUpdate value is
                // added unless the status id is 1. Status 0 with a secondary entry shows that
                // entry's expected time.
                WaitlistEntry entry = table.getPrimaryRef();
                String time = ""+table.getLastUpdate();
                if (table.getPlaceStatus() != null && table.getPlaceStatus().getId() > 0) {
                    if (entry != null && entry.getTakenResource()) {
                        if (table.getPlaceStatus().getId() == 1) {
                            label = table.getPrimaryRef().getName() + " " + timerColor;
                        } else {
                            label = table.getPrimaryRef().getName() + " (" + time + ") " + timerColor;
                        }
                    } else {
                        label = time + " " + timerColor;
                    }
                } else if (table.getPlaceStatus() != null && table.getPlaceStatus().getId() == 0 && table.getSecondaryRef() != null) {
                    WaitlistEntry waitlistEntry = table.getSecondaryRef();
                    if (waitlistEntry.getEstimatedArrivalTime() != null) {
                        label = NoshUtils.formatTime12(waitlistEntry.getEstimatedArrivalTime());
                    } else if (waitlistEntry.getAddedDate() != null) {
                        // The estimated wait is counted in minutes. An entry added at 6:00 PM with
                        // a wait of 25 gets 1,500,000 ms added, which shows as 6:25 PM.
                        Date futureDate = new Date(waitlistEntry.getAddedDate().getTime() + waitlistEntry.getEstimatedWait() * 60 * 1000);
                        label = NoshUtils.formatTime12(futureDate);
                    }
                } else {
                    label = "";
                }
                break;
            case "server_initials":
                if (table.getHolder() != null)
                    label = table.getHolder().getInitials();
                break;
            case "sections":
                if (table.getType() != null)
                    label = table.getType().getName();
                break;
        }

        selectPaint = new Paint();
        selectPaint.setAntiAlias(true);
        selectPaint.setStyle(Paint.Style.STROKE);
        // Only state 1 is outlined in onDraw, which resets the outline to blue and 3dp anyway.
        if (selectState == 1) {
            selectPaint.setColor(Color.BLUE);
            selectPaint.setStrokeWidth(3 * scale);
        } else {
            selectPaint.setColor(Color.BLACK);
            selectPaint.setStrokeWidth(2 * scale);
        }
        size = scale;

        // A dimmed view is always grey. Otherwise the first status color is the fallback, replaced
        // by the entry whose id matches the place status, so a non-dimmed view needs a non-null
        // place status.
        String color = "#cccccc";
        if (!dimmed) {
            color = AppConstants.ResourceStatusColor.values()[0].getBgColor();
            for (ResourceStatusColor value : AppConstants.ResourceStatusColor.values()) {
                if (value.getId() == table.getPlaceStatus().getId()) {
                   color = value.getBgColor();
                }
            }
        }

        borderPaint = new Paint();
        borderPaint.setAntiAlias(true);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setColor(Color.parseColor("#A9A9A9"));
        borderPaint.setStrokeWidth(2 * scale);

        // This is the same color choice that onDraw repeats. onDraw never touches the width, so
        // the width chosen here lasts even after setSelected changes the state. State 5 keeps the
        // 2dp width set just above.
        if (selectState == 2) {
            String textColor = "";
            for (ResourceStatusColor timerColors : AppConstants.ResourceStatusColor.values()) {
                if (table != null && table.getPlaceStatus() != null && timerColors.getId() == table.getPlaceStatus().getId()) {
                    textColor = timerColors.getTextColor();
                }
            }
            if (!dimmed) {
                if (textColor.isEmpty() ){
                    borderPaint.setColor(Color.BLACK);
                } else {
                    borderPaint.setColor(Color.parseColor(textColor));
                }
            } else {
                borderPaint.setColor(Color.BLACK);
            }
            borderPaint.setStrokeWidth(size * 3);
        } else if (selectState == 5) {
            borderPaint.setColor(Color.BLACK);
        } else {
            borderPaint.setColor(Color.parseColor("#A9A9A9"));
            borderPaint.setStrokeWidth(size*2);
        }

        fillPaint = new Paint();
        fillPaint.setAntiAlias(true);
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setColor(Color.parseColor(color));



        // The secondary label is 65% of the name size; with a name of 14.4px it is about 9.36px.
        labelPaint = new Paint();
        labelPaint.setAntiAlias(true);
        labelPaint.setColor(Color.BLACK);
        labelPaint.setTextAlign(Paint.Align.CENTER);
        labelPaint.setTextSize(pixelScale * 2);

        subLabelPaint = new Paint();
        subLabelPaint.setAntiAlias(true);
        subLabelPaint.setColor(Color.BLACK);
        subLabelPaint.setTextAlign(Paint.Align.CENTER);
        subLabelPaint.setTextSize(pixelScale * 2 * 0.65f);

        // The highlight stays transparent, and so invisible, unless the sort type below assigns it
        // a color.
        highlightPaint = new Paint();
        highlightPaint.setAntiAlias(true);
        highlightPaint.setColor(Color.TRANSPARENT);
        highlightPaint.setStyle(Paint.Style.FILL);

        // shapeType picks the triangle's orientation in pairs: 0/1 point up, 2/3 point right, 4/5
        // point down and 6/7 point left. The centroid below reads all three points, so shape 3
        // needs a shapeType from 0 to 7. Path coordinates start at the view origin, not at
        // bounds.left/top.
        if (this.shape == 3) {
            this.shapePath = new Path();
            if (shapeType == 0 || shapeType == 1) {
                this.shapePath.moveTo(this.bounds.width() / 2, 0);
                this.topPoint = new PointF(this.bounds.width() / 2, 0);
                this.shapePath.lineTo(this.bounds.width(), this.bounds.height());
                this.rightPoint = new PointF(this.bounds.width(), this.bounds.height());
                this.shapePath.lineTo(0, this.bounds.height());
                this.bottomPoint = new PointF(0, this.bounds.height());
                this.shapePath.lineTo(this.bounds.width() / 2, 0);
                this.shapePath.close();
            }

            if (shapeType == 2 || shapeType == 3) {
                // The path starts 1dp in from the edge, while the recorded vertex stays at 0, so
                // the centroid uses the unshifted corners.
                this.shapePath.moveTo(1 * size, 1 * size);
                this.topPoint = new PointF(0, 0);
                this.shapePath.lineTo(this.bounds.width(), this.bounds.height() / 2);
                this.rightPoint = new PointF(this.bounds.width(), this.bounds.height() / 2);
                this.shapePath.lineTo(1 * size, this.bounds.height());
                this.bottomPoint = new PointF(0, this.bounds.height());
                this.shapePath.lineTo(1 * size, 1 * size);
                this.shapePath.close();
            }

            if (shapeType == 4 || shapeType == 5) {
                this.shapePath.moveTo(1 * size, 1 * size);
                this.topPoint = new PointF(0, 0);
                this.shapePath.lineTo(this.bounds.width(), 1 * size);
                this.rightPoint = new PointF(this.bounds.width(), 0);
                this.shapePath.lineTo(this.bounds.width() / 2, this.bounds.height());
                this.bottomPoint = new PointF(this.bounds.width() / 2, this.bounds.height());
                this.shapePath.lineTo(1 * size, 1 * size);
                this.shapePath.close();
            }

            if (shapeType == 6 || shapeType == 7) {
                this.shapePath.moveTo(this.bounds.width(), 1 * size);
                this.topPoint = new PointF(this.bounds.width(), 0);
                this.shapePath.lineTo(this.bounds.width(), this.bounds.height());
                this.rightPoint = new PointF(this.bounds.width(), this.bounds.height());
                this.shapePath.lineTo(1 * size, this.bounds.height() / 2);
                this.bottomPoint = new PointF(0, this.bounds.height() / 2);
                this.shapePath.lineTo(this.bounds.width(), 1 * size);
                this.shapePath.close();
            }
        } else if (this.shape == 2) {
            // The diamond joins the midpoints of the four edges and ends back at its first point
            // without an explicit close.
            this.shapePath = new Path();
            this.shapePath.moveTo(this.bounds.width() / 2, 0);
            this.shapePath.lineTo(this.bounds.width(), this.bounds.height() / 2);
            this.shapePath.lineTo(this.bounds.width() / 2, this.bounds.height());
            this.shapePath.lineTo(0, this.bounds.height() / 2);
            this.shapePath.lineTo(this.bounds.width() / 2, 0);
        }

        if (this.shape == 3) {
            // For a triangle pointing up, 90 wide and 60 high, the vertices (45,0), (90,60) and
            // (0,60) give a center of (45,40). The text therefore sits lower, where the triangle
            // is wider.
            this.centerX = Math.round((this.topPoint.x + this.rightPoint.x + this.bottomPoint.x) / 3);
            this.centerY = Math.round((this.topPoint.y + this.rightPoint.y + this.bottomPoint.y) / 3);
        } else {
            this.centerX = Math.round(this.bounds.width() / 2);
            this.centerY = Math.round(this.bounds.height() / 2);
        }
        // The density is cast to int before doubling, so density 2.625 shifts the text right by
        // 4px, not 5.25px.
        this.labelX = this.centerX + (int) scale * 2;

        // textMode and the table's display name must be non-null, since both are dereferenced
        // here.
        if (!textMode.equalsIgnoreCase("off")) {

            Rect tableBounds = new Rect();
            this.labelPaint.getTextBounds(table.getDisplayName(), 0, table.getDisplayName().length(), tableBounds); // utilize text bounds to determine position of both labels
            int tHeight = tableBounds.height();

            Rect labelBounds = new Rect();
            int lHeight = 0;
            if (!label.isEmpty()) {
                this.subLabelPaint.getTextBounds(label, 0, label.length(), labelBounds);
                lHeight = labelBounds.height();
            }

            int padding = (int) (8 * scale);
            int totalHeight = tHeight + lHeight + padding;

            if (label.isEmpty()) {
                // Ascent is negative and descent is positive, so subtracting half their sum
                // vertically centers the glyphs on the baseline. For example, ascent -11 and
                // descent 3 move the baseline 4px below centerY, plus a 2dp nudge.
                this.labelY = (int) (centerY - (this.labelPaint.descent() + this.labelPaint.ascent()) / 2) + (int) scale * 2;
            } else {
                // Two lines are stacked around the center. For example, with a name 10px high, a
                // label 7px high and padding 16px, the total is 33px, so the name's baseline
                // starts 16px above center, moved down by 5px plus 6dp and the baseline
                // correction.
                this.labelY = centerY - totalHeight / 2 + (tHeight / 2) + (int) scale * 6 - (int) (this.labelPaint.descent() + this.labelPaint.ascent()) / 2;
            }

            // The secondary baseline sits padding plus half the name height plus the label height
            // below the name. Adding half of ascent plus descent pulls it back up by the label's
            // centering offset.
            this.subLabelY = this.labelY + padding + (tHeight / 2) + lHeight + ((int) (this.subLabelPaint.descent() + this.subLabelPaint.ascent()) / 2); // pad the label Y position to fit in cell

            // Sorting by section uses the PartyStatusColor text color for color ids 0 to 7,
            // falling back to #e4e4e4, and uses black for id 8. Sorting by server uses the
            // holder's hex color, but only when the holder's color string is non-empty.
            if (sortType.equalsIgnoreCase("section") && table.getType() != null) {
                if (table.getColor() >= 0 && table.getColor() < 8) {
                    String c = "#e4e4e4";
                    for (PartyStatusColor color1 : AppConstants.PartyStatusColor.values()) {
                        if (color1.getId() == table.getColor()) {
                            c = color1.getTextColor();
                        }
                    }
                    highlightPaint.setColor(Color.parseColor(c));
                }
                if (table.getColor() == 8){
                    highlightPaint.setColor(Color.BLACK);
                }
            } else if (sortType.equalsIgnoreCase("server") && table.getHolder() != null && !table.getHolder().getColor().isEmpty()) {
                highlightPaint.setColor(Color.parseColor(table.getHolder().getHexColor()));
            }

            this.hitRect = new RectF();
            // The rectangle hugs the measured name plus 5dp of padding. The name turns white
            // whenever a section or holder exists for the active sort.
            if (textMode.equals("table_name")) {
                float textWidth = this.labelPaint.measureText(table.getDisplayName());
                float padding2 = 5 * scale;
                float halfLW = (textWidth + padding2) / 2;
                float topVar = (this.labelPaint.getTextSize() + padding2) + ((this.subLabelPaint.descent() + this.subLabelPaint.ascent()) / 2);
                if (sortType.equalsIgnoreCase("section") && table.getType() != null) {
                    this.labelPaint.setColor(Color.WHITE);
                } else if (sortType.equalsIgnoreCase("server") && table.getHolder() != null){
                    this.labelPaint.setColor(Color.WHITE);
                }
                this.hitRect.set(this.labelX - halfLW, this.labelY - topVar, this.labelX + halfLW, this.labelY + padding2 + (1 * size));
            } else if (textMode.equals("section")) {
                // The rectangle wraps the secondary label instead and reaches an extra 2.5dp to
                // the right.
                float textWidth = this.subLabelPaint.measureText(label);
                float padding2 = 5 * scale;
                float halfLW = (textWidth + padding2) / 2;
                float topVar = (this.subLabelPaint.getTextSize() + padding2);
                if (sortType.equalsIgnoreCase("section") && table.getType() != null) {
                    this.subLabelPaint.setColor(Color.WHITE);
                } else if (sortType.equalsIgnoreCase("server") && table.getHolder() != null && !table.getHolder().getColor().isEmpty()) {
                    this.subLabelPaint.setColor(Color.WHITE);
                }
                this.hitRect.set(this.labelX - halfLW, this.subLabelY - topVar + padding2, this.labelX + halfLW + scale * 2.5f, this.subLabelY + padding2);
            }
        } else {
            // With text mode off there is no hitRect, and the baselines use the same centering
            // math as above but with a smaller 2dp offset for the name in the two-line case.
            if (label.isEmpty()) { // set table name to center
                this.labelY = (int) (centerY - (this.labelPaint.descent() + this.labelPaint.ascent()) / 2) + (int) scale * 2;
                this.subLabelY = (int) (centerY - (this.subLabelPaint.descent() + this.subLabelPaint.ascent()) / 2);
            } else {  // offset table to top of center, time/section will show below txt
                Rect tableBounds = new Rect();
                this.labelPaint.getTextBounds(table.getDisplayName(), 0, table.getDisplayName().length(), tableBounds); // utilize text bounds to determine position of both labels
                int tHeight = tableBounds.height();

                Rect labelBounds = new Rect();
                int lHeight = 0;
                if (!label.isEmpty()) {
                    this.subLabelPaint.getTextBounds(label, 0, label.length(), labelBounds);
                    lHeight = labelBounds.height();
                }

                int padding = (int) (8 * scale);
                int totalHeight = tHeight + lHeight + padding;

                this.labelY = (centerY - totalHeight/2) + (tHeight/2) + (int) scale * 2 - (int) (this.labelPaint.descent() + this.labelPaint.ascent()) / 2;
                this.subLabelY = this.labelY + padding + (tHeight/2) + lHeight + ((int)(this.subLabelPaint.descent() + this.subLabelPaint.ascent()) / 2); // pad the label Y position to fit in cell
            }
        }
        // A hardware layer caches this view's drawing, and onDraw reuses it while nothing changes.
        setLayerType(LAYER_TYPE_HARDWARE, null);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The border color is recomputed on every draw so that setSelected takes effect, but the
        // stroke width stays the one chosen in the constructor.
        String color = "";
        if (selectState > 0) {
            if (selectState == 2) {
                for (ResourceStatusColor value : AppConstants.ResourceStatusColor.values()) {
                    if (table != null && table.getPlaceStatus() != null && value.getId() == table.getPlaceStatus().getId()) {
                        color = value.getTextColor();
                    }
                }
                if (!dimmed) {
                    if (color.isEmpty()) {
                        borderPaint.setColor(Color.BLACK);
                    } else {
                        borderPaint.setColor(Color.parseColor(color));
                    }
                } else {
                    borderPaint.setColor(Color.BLACK);
                }
            } else if (selectState == 5) {
                borderPaint.setColor(Color.BLACK);
            } else {
                borderPaint.setColor(Color.parseColor("#A9A9A9"));
            }
        } else {
            borderPaint.setColor(Color.parseColor("#A9A9A9"));
        }

        // Fill is drawn before the border so the stroke sits on top. Shape values other than 0 to
        // 3 draw only text.
        if (this.shape == 0) {
            canvas.drawRect(this.bounds, fillPaint);
            canvas.drawRect(this.bounds, borderPaint);
        } else if (this.shape == 1) {
            canvas.drawOval(this.bounds, fillPaint);
            canvas.drawOval(this.bounds, borderPaint);
        } else if (this.shape == 2 || this.shape == 3) {
            canvas.drawPath(this.shapePath, fillPaint);
            canvas.drawPath(this.shapePath, borderPaint);
        }

        // draw select state
        if (selectState > 0) {
            // The selection outline is always the inset rectangle, even around ovals, diamonds and
            // triangles.
            switch (selectState) {
                // selected
                case 1:
                    selectPaint.setColor(Color.BLUE);
                    // This is 3dp, matching the width set in the constructor.
                    selectPaint.setStrokeWidth(3 * getResources().getDisplayMetrics().density);
                    canvas.drawRect(this.bounds, selectPaint);
                    break;
                default:
                    break;
            }
        }

        // Only the highlight and the text are rotated, by the negative of rotation and around the
        // computed center. restore keeps the shape drawing unaffected.
        canvas.save();
        canvas.rotate(0 - rotation, this.centerX, centerY);

        if (!textMode.equalsIgnoreCase("off")) {
            canvas.drawRect(hitRect, highlightPaint);
        }

        // The secondary label is drawn first, so the name paints over it wherever the two overlap.
        if (!label.isEmpty()) {
            canvas.drawText(this.label, this.labelX, this.subLabelY, this.subLabelPaint);
        }

        canvas.drawText(String.valueOf(table.getDisplayName()), this.labelX, this.labelY, this.labelPaint);
        canvas.restore();
    }

    /**
     * The new state is read on the next onDraw, which the caller must trigger; state 1 then adds
     * the blue outline.
     */
    public void setSelected(int selected){
        this.selectState = selected;
    }
}
