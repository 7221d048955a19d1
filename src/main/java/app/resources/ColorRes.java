/*
 * Copies colour resource ids from R into public static, non-final fields. Each holds an id, not a
 * colour; the colour comes from resolving the id against a Context's resources.
 */
package app.resources;

import com.velmerex.list.NoshList.R;

/**
 * Colour resource ids.
 */
public abstract class ColorRes
{
	public static int assigned_text = R.color.assigned_text;
	public static int Blue = R.color.Blue;
	public static int DarkBlue = R.color.DarkBlue;
	public static int disabledText = R.color.disabledText;
	public static int enabledText = R.color.enabledText;
	public static int limitNear = R.color.limitNear;
	public static int limitReached = R.color.limitReached;
	public static int schedule_title_active = R.color.schedule_title_active;
}
