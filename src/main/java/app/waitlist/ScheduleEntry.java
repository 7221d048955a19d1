/*
 * Plain holder for a dated entry. All six string fields start as empty strings, and their setters
 * ignore null, so the string getters never return null. The two dates and count have no such
 * guard: the dates stay null until set.
 */
package app.waitlist;

import java.util.Date;

public class ScheduleEntry {

	private Date startDate;
	private Date endDate;
	private String label="";
	private String notes="";
	private String type="";
	private String color="";
	private String name="";
	private String code="";
	private int count;
	public Date getStartDate() {
		return startDate;
	}
	public String getLabel() {
		return label;
	}
	public String getNotes() {
		return notes;
	}
	public Date getEndDate() {
		return endDate;
	}
	public int getCount() {
		return count;
	}
	public String getType() {
		return type;
	}
	public String getName() {
		return name;
	}
	public String getCode() {
		return code;
	}
	public String getColor() {
		return color;
	}
	public void setStartDate(Date startDate) {
		this.startDate = startDate;
	}
	/**
	 * A null argument keeps the previous value instead of clearing it: setLabel("A") followed by
	 * setLabel(null) leaves "A". Pass "" to clear it.
	 */
	public void setLabel(String label) {
		if(label!=null)
		this.label = label;
	}
	public void setNotes(String notes) {
		if(notes!=null)
		this.notes = notes;
	}
	public void setEndDate(Date endDate) {
		this.endDate = endDate;
	}
	public void setCount(int count) {
		this.count = count;
	}
	public void setType(String type) {
		if(type!=null)
		this.type = type;
	}
	public void setName(String name) {
		if(name!=null)
		this.name = name;
	}
	public void setCode(String code) {
		if(code!=null)
		this.code = code;
	}
	public void setColor(String color) {
		if(color!=null)
		this.color = color;
	}
	
	
	
}
