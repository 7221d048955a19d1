/*
 * Describes where one table sits on a room floor plan: its shape, rotation angle, origin, size and
 * derived center, plus its resource id and room. The scaling constructor multiplies the plan
 * coordinates by width and height ratios. applyRotation then turns the angle into an orientation
 * step and tilt, swapping width and height for 90, 135, 270 and 315 degrees. computeCenter derives
 * center and half sizes from the result; this order matters because the center uses the swapped
 * size. The other two constructors skip those steps, so their derived fields stay 0 until set
 * through setters. Equality is by resource id, and BY_EXTENT orders placements largest first.
 */
package app.waitlist;

import android.content.Context;

import java.io.Serializable;
import java.util.Comparator;

import org.json.JSONObject;

public class TablePlacement implements Serializable {

    private int shape;
    private int angle;
    private int orientation;
    private int tiltAngle;
    private String resourceId;
    private float centerX;
    private float centerY;
    private float halfWidth, originX, originY, width, height, halfHeight;
    private ResourceItem room;
    private int capacity;
    private String roomId;


    /**
     * Reads shape, angle, the data object's origin and size, and room_id. A missing key or a null
     * room throws into the catch, which prints the error; fields parsed before the failure keep
     * their values. Capacity is the getStatus value of the RoomRatio found for room_id and stays 0
     * when none is found.
     */
    public TablePlacement(JSONObject jsonPlacement, ResourceItem room, Context context) {
        try {

            shape = jsonPlacement.getInt("shape");
            angle = jsonPlacement.getInt("angle");
            JSONObject dataObject = jsonPlacement.getJSONObject("data");
            originX = (float) dataObject.getDouble("originX");
            originY = (float) dataObject.getDouble("originY");
            width = (float) dataObject.getDouble("width");
            height = (float) dataObject.getDouble("height");
            long id = jsonPlacement.getLong("room_id");

            RoomRepository roomRepository = new RoomRepository(context);
            RoomRatio roomRatio = roomRepository.getRoomById(String.valueOf(id));
            if(roomRatio!=null) {
                capacity = roomRatio.getStatus();
            }
            roomId = String.valueOf(id);

            resourceId = room.getResourceId();

        } catch (Exception e1) {
            e1.printStackTrace();
        }

    }

    /**
     * Maps the angle in 45-degree steps to orientation 0 to 7, with tilt 45 on the diagonal steps.
     * 360 counts as 0, and any other angle leaves orientation and tilt unchanged. For example,
     * angle 135 with width 40 and height 20 gives orientation 3, tilt 45, width 20 and height 40.
     */
    private void applyRotation() {
        if (angle == 0) {
            orientation = 0;
            tiltAngle = 0;
        } else if (angle == 45) {
            orientation = 1;
            tiltAngle = 45;
        } else if (angle == 90) {
            orientation = 2;
            tiltAngle = 0;
            float height = this.height;
            this.height = this.width;
            this.width = height;
        } else if (angle == 135) {
            orientation = 3;
            tiltAngle = 45;
            float height = this.height;
            this.height = this.width;
            this.width = height;
        } else if (angle == 180) {
            orientation = 4;
            tiltAngle = 0;
        } else if (angle == 225) {
            orientation = 5;
            tiltAngle = 45;
        } else if (angle == 270) {
            orientation = 6;
            tiltAngle = 0;
            float height = this.height;
            this.height = this.width;
            this.width = height;
        } else if (angle == 315) {
            orientation = 7;
            tiltAngle = 45;
            float height = this.height;
            this.height = this.width;
            this.width = height;
        } else if (angle == 360) {
            orientation = 0;
            tiltAngle = 0;
        }
    }

    /**
     * Must run after applyRotation so it uses the final size. Origin (10, 20) with width 40 and
     * height 20 gives center (30, 30) and halves 20 and 10.
     */
    private void computeCenter() {
        halfWidth = width / 2;
        halfHeight = height / 2;
        centerX = originX + (width / 2);
        centerY = originY + (height / 2);
    }

    public void setCenterX(float centerX) {
        this.centerX = centerX;
    }

    public void setCenterY(float centerY) {
        this.centerY = centerY;
    }

    public void setWidth(float width) {
        this.width = width;
    }

    public float getHeight() {
        return height;
    }

    public float getHalfWidth() {
        return halfWidth;
    }

    public float getHalfHeight() {
        return halfHeight;
    }

    public int getTiltAngle() {
        return tiltAngle;
    }

    public float getOriginX() {
        return originX;
    }

    public ResourceItem getRoom() {
        return room;
    }

    public String getResourceId() {
        return resourceId;
    }

    public String getRoomId() {
        return roomId;
    }

    public int getCapacity() {
        return capacity;
    }

    public int getAngle() {
        return angle;
    }

    public int getOrientation() {
        return orientation;
    }

    public float getOriginY() {
        return originY;
    }

    public float getCenterX() {
        return centerX;
    }

    public float getCenterY() {
        return centerY;
    }

    public int getShape() {
        return shape;
    }

    public float getWidth() {
        return width;
    }

    public void setHeight(float height) {
        this.height = height;
    }


    public void setHalfWidth(float halfWidth) {
        this.halfWidth = halfWidth;
    }

    public void setHalfHeight(float halfHeight) {
        this.halfHeight = halfHeight;
    }

    public void setTiltAngle(int tiltAngle) {
        this.tiltAngle = tiltAngle;
    }

    public void setOriginX(float originX) {
        this.originX = originX;
    }


    public void setAngle(int angle) {
        this.angle = angle;
    }

    public void setOrientation(int orientation) {
        this.orientation = orientation;
    }

    public void setOriginY(float originY) {
        this.originY = originY;
    }

    /**
     * Scales plan units into view units, then derives orientation and center; for example, x 100
     * with widthRatio 0.5 gives originX 50.
     */
    public TablePlacement(int angle, float x, float y, float width, float height, int shape, String id, float widthRatio, float heightRatio, ResourceItem room) {
        this.angle = angle;
        this.room = room;
        originX = x * widthRatio;
        originY = y * heightRatio;
        this.width = width * widthRatio;
        this.height = height * heightRatio;
        this.shape = shape;
        resourceId = id;
        applyRotation(); // setup the orientation property
        computeCenter(); // compute the center points
    }


    /**
     * Stores the same scaled values as the constructor above but skips applyRotation and
     * computeCenter. Orientation, tilt, center and half sizes therefore stay 0, and width and
     * height are not swapped.
     */
    public TablePlacement(boolean takeit, int angle, float x, float y, float width, float height, int shape, String id, float widthRatio, float heightRatio, ResourceItem room) {
        this.angle = angle;
        this.room = room;
        originX = x * widthRatio;
        originY = y * heightRatio;
        this.width = width * widthRatio;
        this.height = height * heightRatio;
        this.shape = shape;
        resourceId = id;
    }

    @Override
    public boolean equals(Object o) {
        // Two placements are equal when their resource ids match ignoring case; shape, position
        // and room are not compared.
        return o instanceof TablePlacement
                && ((TablePlacement) o).getResourceId().equalsIgnoreCase(
                getResourceId());
    }

    @Override
    public String toString() {
        // Produces JSON-shaped text with the shape, angle and data keys the JSON constructor
        // reads, using the current, possibly scaled and swapped, origin and size.
        return "{\"resource_id\":" + resourceId + ",\"shape\":\"" + shape
                + "\",\"angle\":\"" + angle + "\",\"data\":{\"originX\":\""
                + originX + "\", \"originY\":\"" + originY + "\", \"width\":"
                + width + ", \"height\":" + height + "}}";
    }


    /**
     * Orders by width plus height, largest first, so 40 by 20 (sum 60) sorts before 30 by 20 (sum
     * 50); equal sums compare as 0.
     */
    public static Comparator<TablePlacement> BY_EXTENT = (e1, e2) -> {
        if (e1.getWidth() + e1.getHeight() == e2.getWidth()
                + e2.getHeight()) {
            return 0;
        } else if (e1.getWidth() + e1.getHeight() > e2.getWidth()
                + e2.getHeight()) {
            return -1;
        }
        return 1;
    };
}
