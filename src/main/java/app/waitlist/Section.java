/*
 * Serializable holder that LayoutElementStore.getSections fills with a group's id, name, notes and
 * group id from the database. It also gets tag, colour name and description from a group summary,
 * and the linked room or null. Only code in app.waitlist can set id and groupId, since those
 * setters are package-private.
 */
package app.waitlist;

import java.io.Serializable;

public class Section implements Serializable {

	private String name;
	private String notes;
	private String label;
	private String description;
	private String tag;
	private String colorName;
	private boolean selected;
	private String groupId;
	private int id;
	private RoomRatio resourceRoom;
	
	
	
	/**
	 * Notes, tag, colour name, description and label start as empty strings and selected starts
	 * false, but name and groupId stay null until set.
	 */
	public Section() {
		super();
		this.notes="";
		this.label="";
		
		this.colorName="";
		this.description="";
		this.tag="";
		this.selected=false;
	}
	public boolean isSelected() {
		return selected;
	}
	
	public String getGroupId() {
		return groupId;
	}
	public String getName() {
		return name;
	}
	public String getNotes() {
		return notes;
	}
	public String getDescription() {
		return description;
	}
	public String getTag() {
		return tag;
	}
	public int getId() {
		return id;
	}
	public RoomRatio getResourceRoom() {
		return resourceRoom;
	}
	
	public String getColorName() {
		return colorName;
	}
	public void setSelected(boolean selected) {
		this.selected = selected;
	}
	void setGroupId(String groupId) {
		this.groupId = groupId;
	}
	public void setName(String name) {
		this.name = name;
	}
	
	/**
	 * There is no null guard here, so notes can become null after construction.
	 */
	public void setNotes(String notes) {
		
		this.notes = notes;
	}

	
	public void setDescription(String description) {
		this.description = description;
	}
	public void setTag(String tag) {
		this.tag = tag;
	}
	void setId(int id) {
		this.id = id;
	}
	
	public void setResourceRoom(RoomRatio resourceRoom) {
		this.resourceRoom = resourceRoom;
	}
	
	public void setColorName(String colorName) {
		this.colorName = colorName;
	}
	@Override
	public String toString() {
		// The "id" key carries groupId, not the int id, and only name and notes join it.
		return "{\"id\":\"" + groupId + "\",\"name\":\"" + name
				+ "\",\"notes\":\"" + notes + "\"}";
	}
	
	
	
}
