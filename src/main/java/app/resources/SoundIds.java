/*
 * Copies the eight raw resource ids, nl1 to nl8, from R into public static, non-final ints.
 */
package app.resources;

import com.velmerex.list.NoshList.R;

/**
 * Raw sound resource ids.
 */
public abstract class SoundIds
{
	public static int nl1 = R.raw.nl1;
	public static int nl2 = R.raw.nl2;
	public static int nl3 = R.raw.nl3;
	public static int nl4 = R.raw.nl4;
	public static int nl5 = R.raw.nl5;
	public static int nl6 = R.raw.nl6;
	public static int nl7 = R.raw.nl7;
	public static int nl8 = R.raw.nl8;
}
