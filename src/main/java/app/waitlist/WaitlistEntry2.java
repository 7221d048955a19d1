/*
 * Immutable record of a waitlist entry's name, party size, added date and arrival date; Customer
 * sorts its party list by the added date, newest first.
 */
package app.waitlist;

import java.util.Date;

public class WaitlistEntry2 {
    private String name;
    private int size;
    private Date addedDate;
    private Date arrival;

    public WaitlistEntry2(String name, Date addedDate, Date arrival,
            int size) {
        this.name = name;
        this.size = size;
        this.addedDate = addedDate;
        this.arrival = arrival;
    }

    public Date getAddedDate() {
        return addedDate;
    }

    public Date getArrival() {
        return arrival;
    }

    public int getSize() {
        return size;
    }

    public String getName() {
        return name;
    }
}
