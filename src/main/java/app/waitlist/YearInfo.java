/*
 * A Serializable holder of a year, title, label and id. Until set, the year keeps a fixed default,
 * title and label are "", and id is 0.
 */
package app.waitlist;

import java.io.Serializable;

public class YearInfo implements Serializable {

    private int year = 2016;
    private String title = "";
    private String label = "";
    private int id;

    public int getId() {
        return id;
    }

    public String getLabel() {
        return label;
    }

    public String getTitle() {
        return title;
    }

    public int getYear() {
        return year;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setYear(int year) {
        this.year = year;
    }

}
