/*
 * Value holder whose setters are package-private, so only code in app.waitlist fills it, while its
 * getters are public. toString renders a subset of the fields as a JSON-style object.
 */
package app.waitlist;

public class DayMessage {
	
	private String dayName;
	private String date;
	private String displayDate;
	private String message;
	private int peopleCount;
	private int partyCount;
	private int sortOrder;
	private int maxCount;
	
	public int getMaxCount() {
		return maxCount;
	}
	public String getDate() {
		return date;
	}
	public String getDayName() {
		return dayName;
	}
	public String getDisplayDate() {
		return displayDate;
	}
	public String getMessage() {
		return message;
	}
	public int getPartyCount() {
		return partyCount;
	}
	public int getPeopleCount() {
		return peopleCount;
	}
	public int getSortOrder() {
		return sortOrder;
	}
	void setDate(String date) {
		this.date = date;
	}
	void setDayName(String dayName) {
		this.dayName = dayName;
	}
	void setDisplayDate(String displayDate) {
		this.displayDate = displayDate;
	}
	void setMessage(String message) {
		this.message = message;
	}
	void setPartyCount(int partyCount) {
		this.partyCount = partyCount;
	}
	void setPeopleCount(int peopleCount) {
		this.peopleCount = peopleCount;
	}
	void setSortOrder(int sortOrder) {
		this.sortOrder = sortOrder;
	}
	void setMaxCount(int maxCount) {
		this.maxCount = maxCount;
	}
	@Override
	public String toString() {
		// Both counts come out as quoted strings, so partyCount 3 gives "partycount":"3", and
		// sortOrder and maxCount are left out. message is spliced in without quotes, so it must
		// already be JSON value text: the string "Closed" with its quotes gives
		// "message":"Closed", and a null message gives "message":null.
		return "{\"date\":\"" + date + "\",\"display_date\":\"" + displayDate
				+ "\",\"dayname\":\"" + dayName + "\",\"partycount\":\"" + partyCount
				+ "\",\"peoplecount\":\"" + peopleCount + "\",\"message\":"
				+ message + "}";
	}
	
	

}
