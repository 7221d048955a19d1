/*
 * Serializable model of one shape on a floor plan: a type code, two points, a width and height,
 * and links to a layout, a section group and a room. The JSON constructor reads a shape object,
 * resolving layout_id and group_id through ResourceStore and room_id through RoomRepository.
 * toString writes back a JSON string with the shape, date, coordinates, size, layout id and group
 * id, but without the name or room. Equality and hashing are keyed on shapeId.
 */
package app.waitlist;

import android.content.Context;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Comparator;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class FloorShape implements Serializable {

    /**
     * Integer code that shapeTypeComparator sorts by in ascending order.
     */
    private int shapeType;


    private float firstX, firstY;
    /**
     * The second point stays 0,0 when the JSON gives only one coordinate.
     */
    private float secondX = 0, secondY = 0;
    private float width= 0, height = 0;
    private NamedRecord layout;
    private Section group;
    /**
     * Raw ids from the JSON, kept even when the lookup returns null. toString falls back to
     * layoutId only, never to groupId.
     */
    private String layoutId;
    private String groupId;

    private RoomRatio room;
    private String name;
    private int shapeId;

    public int getShapeId() {
        return shapeId;
    }

    public void setShapeId(int shapeId) {
        this.shapeId = shapeId;
    }

    private Date addedDate;

    public Date getAddedDate() {
        return addedDate;
    }

    public void setAddedDate(Date date) {
        addedDate = date;
    }


    /**
     * When both shapeIds are 0, names are compared ignoring case; otherwise only ids count.
     * Examples: ids 0 and 0 named "T1" and "t1" are equal; ids 5 and 5 are equal whatever the
     * names; ids 0 and 5 are not equal.
     */
    @Override
    public boolean equals(Object object) {
        boolean sameSame = false;
        if (object instanceof FloorShape) {
            FloorShape that = (FloorShape) object;
            if(that.getShapeId() == 0 && getShapeId() == 0) {
                if(that.getName().equalsIgnoreCase(getName()))
                    sameSame = true;
            }
            else  if(that.getShapeId() == getShapeId())
                sameSame = true;
        }
        return sameSame;
    }

    /**
     * Equal objects always share a hash: two id-0 shapes both hash to 0.
     */
    @Override
    public int hashCode() {
        return shapeId;
    }

    /**
     * A raw Comparator: anything other than a FloorShape fails the cast with ClassCastException.
     * Equal types return 0, so a stable sort keeps their existing order.
     */
    public static Comparator shapeTypeComparator = new Comparator() {
        @Override
        public int compare(Object object, Object object1) {
            FloorShape table1 = (FloorShape) object;
            FloorShape table2 = (FloorShape) object1;
            return compareShapes(table1, table2);
        }

        public int compareShapes(FloorShape table1, FloorShape table2) {
            if (table1.getShapeType() == table2.getShapeType())
                return 0;
            if (table1.getShapeType() > table2.getShapeType())
                return 1;
            return -1;

        }
    };

    public NamedRecord getLayout() {
        return layout;
    }

    public Section getGroup(){
        return  group;
    }

    public RoomRatio getRoom() { return  room; }
    public void setRoom(RoomRatio room){ this.room = room; }

    public String getName() {
        return name;
    }

    public void setName(String shapeName) {
        name = shapeName;
    }

    public float getHeight() {
        return height;
    }

    public void setHeight(float height) {
        this.height = height;
    }

    public float getWidth () { return width; }
    public void setWidth(float width) {
        this.width = width;
    }

    public String getGroupId() {
        return groupId;
    }

    public String getLayoutId() {
        return layoutId;
    }

    public void setGroup(Section section){
        group = section;
    }

    public void setLayout(NamedRecord section){
        layout = section;
    }

    public int getShapeType() {
        return shapeType;
    }

    public void setShapeType(int shapeType) {
        this.shapeType = shapeType;
    }

    public float getFirstX() {
        return firstX;
    }

    public void setFirstX(float firstX) {
        this.firstX = firstX;
    }

    public float getSecondX() {
        return secondX;
    }

    public void setSecondX(float secondX) {
        this.secondX = secondX;
    }

    public float getFirstY() {
        return firstY;
    }
    public void setFirstY(float firstY) {
        this.firstY = firstY;
    }

    public float getSecondY() {
        return secondY;
    }
    public void setSecondY(float secondY) {
        this.secondY = secondY;
    }

    /**
     * Builds the JSON by string concatenation. For type 2, added date 1000 ms, points (1,2) and
     * (3,4) and zero size, it gives {"shape":2, "added_date":1000,
     * "data":{"coordinates":[{"X":1.0, "Y":2.0},{ "X": 3.0, "Y": 4.0}],"width":0.0,
     * "height":0.0}}.
     */
    @Override
    public String toString() {
        String string = "{" + "\"shape\":" + shapeType;
        if (addedDate != null)
            string = string + ", \"added_date\":" + addedDate.getTime();

        String values;

        values = "{\"coordinates\":[{\"X\":" + firstX + ", \"Y\":" + firstY + "}";

        values = values + ",{ \"X\": " + secondX + ", \"Y\": " + secondY + "}";

        values = values + "]";

        values = values + ",\"width\":" + width;
        values = values + ", \"height\":" + height;
        // The id of a resolved layout takes priority over the stored raw layoutId.
        if (layout != null)
            values = values + ",\"layout_id\":" + layout.getId();
        else if (layoutId != null)
            values = values + ",\"layout_id\":" + layoutId;

        String groupValues = "";
        // group_id is written only when the group was resolved.
        if(group != null)
            groupValues=", \"group_id\":" + group.getGroupId();

        String datavalues = "\"data\":" + values +groupValues +"}";

        string = string + ", " + datavalues + "}";
        return string;
    }

    public FloorShape() {
    }

    /**
     * Requires "shape", data.coordinates with at least one entry, "room_id" and "added_date". Any
     * exception is printed and swallowed, so a bad object leaves a partly filled shape with later
     * fields at their defaults.
     */
    public FloorShape(JSONObject jsonObject, Context context) {
        try {
            shapeType = jsonObject.getInt("shape");
            ResourceStore resourceStore = new ResourceStore(context);
            JSONObject jsData = jsonObject.getJSONObject("data");
            JSONArray jsArray = jsData.getJSONArray("coordinates");
            JSONObject jsLocation1 = (JSONObject) jsArray.get(0);
            JSONObject jsLocation2 = null;
            // The second coordinate is optional; extra entries beyond two are ignored.
            if (jsArray.length() > 1)
                jsLocation2 = (JSONObject) jsArray.get(1);
            firstX = (float) jsLocation1.getDouble("X");
            firstY = (float) jsLocation1.getDouble("Y");
            if (jsLocation2 != null) {
                secondX = (float) jsLocation2.getDouble("X");
                secondY = (float) jsLocation2.getDouble("Y");
            }
            if (jsData.has("width"))
                width = (float) jsData.getDouble("width");
            else
                width = 0;
            if (jsData.has("height"))
                height = (float) jsData.getDouble("height");
            else
                height = 0;

            // The layout is looked up by its id as text, and the raw id is kept as well.
            if (jsData.has("layout_id")) {
                long layoutId = jsData.getLong("layout_id");
                layout = resourceStore.getLayoutByLayoutId(String.valueOf(layoutId));
                this.layoutId = String.valueOf(layoutId);
            } else {
                layout = null;
            }

            if (jsData.has("group_id")) {
                long groupId = jsData.getLong("group_id");
                group = resourceStore.getGroupByGroupId(String.valueOf(groupId));
                this.groupId = String.valueOf(groupId);
            } else {
                group = null;
            }
            // room_id is read after layout and group, so if it is missing, the room and added date
            // stay unset while the earlier fields are kept.
            long roomId = jsonObject.getLong("room_id");
            RoomRepository repository = new RoomRepository(context);
            room = repository.getRoomById(String.valueOf(roomId));

            // added_date arrives in seconds; keep only the integer part of the milliseconds
            double changedValue = jsonObject.getDouble("added_date") * 1000;
            String value = "";
            // Locale.US and the pattern "#.#####" give no grouping separators and a '.' decimal
            // point. For example, 1234.5678 s becomes 1234567.8, is formatted as "1234567.8", and
            // is cut to 1234567 ms.
            DecimalFormat df = (DecimalFormat) NumberFormat.getNumberInstance(Locale.US);
            df.applyPattern("#.#####");
            value = df.format(changedValue);
            if (value != null && value.length() > 0 && !value.equalsIgnoreCase("null")) {
                long longV = Long.valueOf(value.contains(".") ? value.substring(0, value.indexOf(".")) : value);
                setAddedDate(new Date(longV));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
