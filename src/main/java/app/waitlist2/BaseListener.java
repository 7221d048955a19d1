/*
 * Serializable base class whose item-update callback does nothing unless a subclass overrides it.
 */
package app.waitlist2;

import java.io.Serializable;
import java.util.ArrayList;

public abstract class BaseListener implements Serializable {
	public void onItemUpdated( ArrayList arraylist, String s, String s1 ) {

	}
}
