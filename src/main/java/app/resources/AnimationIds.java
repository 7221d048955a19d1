/*
 * Copies the animation ids from R into public static, non-final ints.
 */
package app.resources;

import com.velmerex.list.NoshList.R;

/**
 * Animation resource ids.
 */
public abstract class AnimationIds
{
	public static int slide_in = R.anim.slide_in;
	public static int slide_out = R.anim.slide_out;
	public static int slide_up = R.anim.slide_up;
}
