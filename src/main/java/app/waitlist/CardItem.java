/*
 * A Serializable model of one card: a name with derived initials, two colour fields, flags, dates,
 * counters and a grid position. setName and setColor derive extra state when written. The colour
 * getters add a missing "#" when read and store the prefixed value back.
 */
package app.waitlist;

import java.io.Serializable;
import java.util.Date;

public class CardItem implements Serializable {

    private int level, count, sortIndex , version;
    private long elapsedMillis;
    private Date dueDate, updatedDate, createdDate;
    private String color, hexColor , name, initials, description;
    private boolean active;
    private boolean flagged ;
    private int gridX, gridY;


    public void setVersion(int version) {
        this.version = version;
    }

    /**
     * Initials are the upper-cased first letters of the first two non-blank, space-separated
     * words, so "ada  king lovelace" gives "AK". A single word gives its first letter, so "bob"
     * gives "B". The name must be non-null and non-empty, because substring(0, 1) throws on "".
     */
    public void setName(String name) {
        this.name = name;
        if(this.name.split(" ").length > 1){
            String[] splitName = this.name.split(" ");
            StringBuilder sb = new StringBuilder();
            for (String s : splitName ){
                if(!s.trim().isEmpty()){
                    sb.append(s.trim().substring(0, 1));
                    // Stops after two letters, so later words never contribute.
                    if(sb.length() > 1){
                        break;
                    }
                }
            }
            initials = sb.toString().toUpperCase();
        }else {
            initials = this.name.substring(0, 1).toUpperCase();
        }
    }

    public void setSortIndex(int sortIndex) {
        this.sortIndex = sortIndex;
    }
    public Date getCreatedDate() {
        return createdDate;
    }

    public int getGridX() {
        return gridX;
    }
    public int getGridY() {
        return gridY;
    }
    public Date getDueDate() {
        return dueDate;
    }
    public long getElapsedMillis() {
        return elapsedMillis;
    }

    /**
     * Adds "#" when it is absent and keeps the prefixed value, so every later call returns the
     * same string.
     */
    public String getHexColor() {

        if(!hexColor.contains("#")){
            hexColor = "#"+hexColor;
        }
        return hexColor;
    }

    /**
     * Follows the same prefix-and-store rule as getHexColor, applied to the mapped colour.
     */
    public String getColor() {
        if(!color.contains("#")){
            color = "#"+color;
        }
        return color;
    }

    public String getDescription() {
        return description;
    }

    public String getInitials() {
        return initials;
    }

    public int getVersion() {
        return version;
    }

    public String getName() {
        return name;
    }


    public int getSortIndex() {
        return sortIndex;
    }

    public boolean isFlagged() {
        return flagged;
    }

    public boolean isActive() {
        return active;
    }


    public void setCreatedDate(Date createdDate) {
        this.createdDate = createdDate;
    }

    public void setGridX(int gridX) {
        this.gridX = gridX;
    }

    public void setGridY(int gridY) {
        this.gridY = gridY;
    }

    public void setFlagged(boolean flagged) {
        this.flagged = flagged;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public void setDueDate(Date dueDate) {
        this.dueDate = dueDate;
    }

    public void setUpdatedDate(Date updatedDate) {
        this.updatedDate = updatedDate;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setElapsedMillis(long elapsedMillis) {
        this.elapsedMillis = elapsedMillis;
    }

    /**
     * Matching is exact and case-sensitive, so "#C8F1BF" or "c8f1bf" pass through unmapped. For
     * example, "#c8f1bf" leaves color "#37cb00" and hexColor "#c8f1bf". Input "abc123" leaves
     * color "abc123", which getColor prefixes later, and sets hexColor to "#abc123".
     */
    public void setColor(String color) {

        // Light colours map to their saturated form; hexColor keeps the given value
        String mappedColor = color;
        switch (color){

            case "#c8f1bf" :
                mappedColor = "#37cb00";
                break;

            case "#c1dfff" :
                mappedColor = "#007dff";
                break;

            case "#fef7c1" :
                mappedColor = "#f8da00";
                break;

            case "#ffe7c0" :
                mappedColor = "#ff9c00";
                break;

            case "#edcaf9" :
                mappedColor = "#b113e4";
                break;

            case "#ffc8c2" :
                mappedColor = "#ff360c";
                break;

            default:
                break;
        }
        this.color = mappedColor;
        this.hexColor = color;
        if(!this.hexColor.contains("#")){
            this.hexColor = "#"+this.hexColor;
        }
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
