/*
 * Holds one notice with a phone, date, title, note text and a read flag, and offers an
 * oldest-first ordering by date.
 */
package app.waitlist;

import java.util.Comparator;
import java.util.Date;

public class Notice {
    private String phone;
    private Date date;
    private String title;
    private String note;
    private Boolean read = false;

    public String getPhone() {
        return this.phone;
    }

    public Date getDate() {
        return this.date;
    }

    public String getTitle() {
        return this.title;
    }

    public boolean isRead() {
        return this.read;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public void setRead(boolean read) {
        this.read = read;
    }

    /**
     * Sorts ascending by date; every notice being sorted needs a non-null date, or compareTo
     * throws.
     */
    public static Comparator<Notice> DATE_ORDER = (e1, e2) -> e1.getDate()
            .compareTo(e2.getDate());
}
