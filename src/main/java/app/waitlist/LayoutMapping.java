/*
 * Holds one mapping of a resource to a layout, with its group, colour and mapping ids, filled in
 * through setters, and renders it as a JSON-style object string in toString.
 */
package app.waitlist;

public class LayoutMapping {
	private String resourceId;
	private String groupId = "";
	private int groupColor;
	private String layoutId;
	private String mappingId;

	public String getMappingId() {
		return mappingId;
	}

	public void setGroupColor(int groupColor) {
		this.groupColor = groupColor;
	}

	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}

	public void setLayoutId(String layoutId) {
		this.layoutId = layoutId;
	}

	public void setMappingId(String mappingId) {
		this.mappingId = mappingId;
	}

	public void setResourceId(String resourceId) {
		this.resourceId = resourceId;
	}

	@Override
	public String toString() {
		// Every value is written inside quotes, including the int groupColor. groupId defaults to
		// empty, so it prints as "", while other unset strings print as null.
		String jsonStr = "{\"resource_id\":\"" + resourceId + "\"" + "," + "\"group_id\":\"" + groupId + "\"" + "," +  "\"group_color\":\"" + groupColor + "\"" + "," +  "\"layout_id\":\"" + layoutId + "\"" + "," + "\"layout_mapping_id\":\"" + mappingId + "\"}";
		return jsonStr;
	}
}
