/*
 * Serializable holder for one waitlist notification, filled by NotificationStore from SQLite rows
 * or server JSON. The id and type start as empty strings and the added date as null until they are
 * set.
 */
package app.waitlist;

import java.io.Serializable;
import java.util.Date;

public class Notification2 implements Serializable {
	private Date addedDate = null;
	private String notificationId = "", type = "";
	private int position = 0;

	public Notification2(){}

	public Date getAddedDate() {
		return this.addedDate;
	}
	String getNotificationId() {
		return this.notificationId;
	}
	public String getType() {
		return this.type;
	}
	public void setAddedDate(final Date prmIn) {
		this.addedDate = prmIn;
	}
	void setNotificationId(final String prmIn) {
		this.notificationId = prmIn;
	}
	public void setType(final String prmIn) {
		this.type = prmIn;
	}
	void setPosition(int prmIn) {
		this.position = prmIn;
	}
}
