/*
 * Holds a room's id, name, width and height ratio, added date and status, built either empty or
 * from a server JSON object. The JSON constructor reads room_name, room_id, the nested room_ratio
 * width and height, and added_date in seconds. Any missing key or wrong type is caught and
 * printed, which leaves the fields read so far set and defaults for the rest.
 */
package app.waitlist;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONObject;

public class RoomRatio {
	private String roomId = null;
	private String roomName = null;
	private Date addedDate;
	private Date modifiedDate;
	private float width = 0.0f;
	private float height = 0.0f;
	private int status = 0;

	public RoomRatio(JSONObject room_object) {
		try {
			roomName = room_object.getString("room_name");
			// The id is read as a long and kept as its decimal text, so 42 becomes "42".
			roomId = String.valueOf(Long.valueOf(room_object.getLong("room_id")));
			JSONObject room_ratio = room_object.getJSONObject("room_ratio");
			width = (float) room_ratio.getDouble("width");
			height = (float) room_ratio.getDouble("height");
			// Seconds become milliseconds. The US-locale "#.#####" pattern prints plain digits
			// without grouping, and any fraction is cut at the dot before parsing. For example,
			// 1.2345678 becomes 1234.5678, printed "1234.5678", which gives a Date of 1234 ms.
			double addedDate = room_object.getDouble("added_date");
			addedDate *= 1000;
			DecimalFormat formatter = (DecimalFormat) NumberFormat.getNumberInstance(Locale.US);
			formatter.applyPattern("#.#####");
			String arrived_sms_sent = formatter.format(addedDate);

			long converted_date = 0;
			if (arrived_sms_sent != null && arrived_sms_sent.length() > 0 && !arrived_sms_sent.equalsIgnoreCase("null")) {
				if (arrived_sms_sent.contains(".")) {
					arrived_sms_sent = arrived_sms_sent.substring(0, arrived_sms_sent.indexOf("."));
				}
				converted_date = Long.valueOf(arrived_sms_sent);
				this.setAddedDate(new Date(converted_date));
			}
		} catch(Exception ignored) {
			ignored.printStackTrace();
		}
	}
	public RoomRatio() {
		status = 0;
	}

	public Date getAddedDate() {
		return addedDate;
	}

	public String getRoomId() {
		return roomId;
	}
	public Float getHeight() {
		return height;
	}
	public int getStatus() {
		return status;
	}
	public String getRoomName() {
		return roomName;
	}
	public Float getWidth() {
		return width;
	}


	public void setAddedDate(final Date date) {
		addedDate = date;
	}
	public void setModifiedDate(final Date date) {
		modifiedDate = date;
	}
	public void setRoomId(final String room) {
		roomId = room;
	}
	public void setHeight(final float prmIn) {
		height = prmIn;
	}
	public void setStatus(final int prmIn){
		status = prmIn;
	}
	public void setRoomName(final String prmIn) {
		roomName = prmIn;
	}
	public void setWidth(final float prmIn) {
		width = prmIn;
	}
}
