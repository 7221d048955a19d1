/*
 * Copies dimension resource ids from R into public static, non-final fields. Each value is an id,
 * not a size: the pixel size comes from the resources and can differ by screen configuration.
 * containerHeight and containerLandscapeHeight, for example, are separate entries.
 */
package app.resources;

import com.velmerex.list.NoshList.R;

/**
 * Dimension resource ids.
 */
public abstract class DimenIds
{
	public static int containerHeight = R.dimen.containerHeight;
	public static int containerLandscapeHeight = R.dimen.containerLandscapeHeight;
	public static int containerWidth = R.dimen.containerWidth;
	public static int default_item_height = R.dimen.default_item_height;
	public static int dialogHeight = R.dimen.dialogHeight;
	public static int dialogHeightLandscape = R.dimen.dialogHeightLandscape;
	public static int dialogWidth = R.dimen.dialogWidth;
	public static int headerheight = R.dimen.headerheight;
	public static int layoutMargin = R.dimen.layoutMargin;
	public static int notification_container_height = R.dimen.notification_container_height;
	public static int related_party_row_height = R.dimen.related_party_row_height;
	public static int ROW_HEIGHT = R.dimen.ROW_HEIGHT;
	public static int spinnerTextSize = R.dimen.spinnerTextSize;
}
