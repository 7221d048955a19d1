/*
 * Shrinks an activity's content view to the window's visible height while the soft keyboard covers
 * part of the screen, and restores full height when the keyboard goes away. attach builds a helper
 * that registers a global-layout listener on the first child of android.R.id.content. On each
 * layout pass the helper measures the visible display frame and, only when that height has
 * changed, resizes the child's FrameLayout params and requests a new layout.
 */
package app.waitlist2;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

/**
 * Helper class, used internally to resize content when showing up the
 * soft keyboard.
 */
public class SoftKeyboardHelper {

	private View contentView;
	/**
	 * This starts at 0, so the first layout pass with a non-zero visible height always applies a
	 * size.
	 */
	private int lastVisibleHeight;
	private FrameLayout.LayoutParams layoutParams;

	public static void attach( Activity activity ) {
		// The instance is not stored; the layout listener registered on the view tree keeps it
		// reachable.
		new SoftKeyboardHelper( activity );
	}

	private SoftKeyboardHelper( Activity activity ) {
		FrameLayout content = (FrameLayout)activity.findViewById( android.R.id.content );

		contentView = content.getChildAt( 0 );
		contentView.getViewTreeObserver().addOnGlobalLayoutListener(
			new ViewTreeObserver.OnGlobalLayoutListener() {
				public void onGlobalLayout() {
					adjustContentHeight();
				}
			}
		);
		layoutParams = (FrameLayout.LayoutParams)contentView.getLayoutParams();
	}

	private int computeVisibleHeight() {
		Rect r = new Rect();
		contentView.getWindowVisibleDisplayFrame( r );
		// The visible height is the top-to-bottom span of the window frame left uncovered.
		return r.bottom - r.top;
	}

	private void adjustContentHeight() {
		int visibleHeight = computeVisibleHeight();
		if( visibleHeight != lastVisibleHeight ) {
			int rootViewHeight = contentView.getRootView().getHeight();
			int heightDifference = rootViewHeight - visibleHeight;
			// The keyboard counts as shown when more than a quarter of the root height is hidden.
			// With a root of 1920 and a visible height of 1100, the difference of 820 exceeds 480,
			// so the height becomes 1100. With a visible height of 1800, the difference of 120
			// does not, so the height is reset to 1920.
			if( heightDifference > rootViewHeight / 4 ) {
				// Keyboard is visible
				layoutParams.height = rootViewHeight - heightDifference;
			} else {
				// Keyboard has been hidden
				layoutParams.height = rootViewHeight;
			}
			// The new layout fires this listener again, and the unchanged visible height then
			// stops any further resize.
			contentView.requestLayout();

			lastVisibleHeight = visibleHeight;
		}
	}
}
