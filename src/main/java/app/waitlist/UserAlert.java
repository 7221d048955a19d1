/*
 * Serializable value object for one user alert as UserAlertStore reads it from the USERALERTS
 * table: title, content, action, link, type, id, read and dismissed flags, and schedule date. The
 * two flags are set from integers, matching the 0 and 1 kept in the READ column.
 */
package app.waitlist;

import java.io.Serializable;
import java.util.Date;

public class UserAlert implements Serializable {
	private String title;
	private String content;
	private String action;
	private String link;
	private String type;
	private String alertId;
	private boolean read=false, dismissed=false;
	private Date scheduleDate=null;
	
	public UserAlert(){}

	public String getAlertId() {
		return alertId;
	}

	public String getContent() {
		return content;
	}

	public String getLink() {
		return link;
	}

	public String getTitle() {
		return title;
	}

	public String getType() {
		return type;
	}
	public Date getScheduleDate() {
		return scheduleDate;
	}


	public boolean isDismissed() {
		return dismissed;
	}

	public boolean isRead() {
		return read;
	}

	public void setAlertId(String alertId) {
		this.alertId = alertId;
	}

	public void setAction(String action) {
		this.action = action;
	}
	
	public void setContent(String content) {
		this.content = content;
	}

	/**
	 * Only 0 clears the flag; any other value, such as 1 or -1, sets it.
	 */
	public void setDismissed(int prmIn) {
		if(prmIn==0)
		this.dismissed =false;
		else
		this.dismissed =true;
	}
	public void setLink(String link) {
		this.link = link;
	}


	public void setRead(int prmIn) {
		if(prmIn==0)
			this.read =false;
		else
			this.read =true;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setType(String type) {
		this.type = type;
	}
	public void setScheduleDate(Date prmIn) {
		this.scheduleDate = prmIn;
	}

}
