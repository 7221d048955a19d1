/*
 * Copies the two menu resource ids from R into public static ints.
 */
package app.resources;

import com.velmerex.list.NoshList.R;

/**
 * Menu resource ids.
 */
public abstract class MenuIds
{
	public static int kiosk_menu = R.menu.kiosk_menu;
	public static int kiosk_popup_menu = R.menu.kiosk_popup_menu;
}
