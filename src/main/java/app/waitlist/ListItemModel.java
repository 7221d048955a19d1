/*
 * A plain model for one list row. The constructor fixes label, type, index and key, which have no
 * setters; the text fields and the timestamp can be changed later.
 */
package app.waitlist;

public class ListItemModel {
    private int type;
    private String key, title, subtitle, note, extra, actionLabel, label,footer;
    private long timestamp;
    private int index;

    /**
     * Package-private, so rows are built only inside app.waitlist. Text fields start as "" instead
     * of null, actionLabel starts as "Edit" and timestamp as 0, so every getter returns a usable
     * value before any setter runs.
     */
    ListItemModel(String label, int type, int index, String key){
        this.label = label;
        this.type = type;
        this.index = index;
        this.key = key;
        this.title = "";
        this.subtitle = "";
        this.note = "";
        this.extra = "";
        this.actionLabel = "Edit";
        this.footer = "";
        timestamp = 0;
    }

    public String getFooter() {
        return footer;
    }

    public int getType() {
        return type;
    }

    public String getKey() {
        return key;
    }

    public String getTitle() {
        return title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public String getNote() {
        return note;
    }

    public String getExtra() {
        return extra;
    }

    public String getActionLabel() {
        return actionLabel;
    }

    public long getTimestamp() {
        return timestamp;
    }



    public int getIndex() {
        return index;
    }
    public String getLabel() {
        return label;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public void setActionLabel(String actionLabel) {
        this.actionLabel = actionLabel;
    }

    public void setFooter(String footer) {
        this.footer = footer;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

}
