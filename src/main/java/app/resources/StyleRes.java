/*
 * Copies the one style resource id from R into a public static int.
 */
package app.resources;

import com.velmerex.list.NoshList.R;

/**
 * Style resource ids.
 */
public abstract class StyleRes
{
	public static int dialogTheme = R.style.dialogTheme;
}
