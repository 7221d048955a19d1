package app.waitlist;

import android.content.Context;

import org.json.JSONObject;

/**
 * A resource (table) as the lists and the floor plan show it: the entry the server sends, with its
 * place on the floor plan (RESOURCE's X, Y, WIDTH, HEIGHT, ANGLE) and the number of parties
 * waiting for it.
 */
public class ResourceItem extends ResourceEntry {
    private float x, y, width, height;
    private int angle;
    private int waitingCount;

    public ResourceItem() {
    }

    public ResourceItem(Context context, JSONObject updateObject) {
        super(context, updateObject);
    }

    public float getX() {
        return x;
    }

    public void setX(float x) {
        this.x = x;
    }

    public float getY() {
        return y;
    }

    public void setY(float y) {
        this.y = y;
    }

    public float getWidth() {
        return width;
    }

    public void setWidth(float width) {
        this.width = width;
    }

    public float getHeight() {
        return height;
    }

    public void setHeight(float height) {
        this.height = height;
    }

    public int getAngle() {
        return angle;
    }

    public void setAngle(int angle) {
        this.angle = angle;
    }

    public int getWaitingCount() {
        return waitingCount;
    }

    public void setWaitingCount(int waitingCount) {
        this.waitingCount = waitingCount;
    }
}
