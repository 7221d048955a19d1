/*
 * Finds a child view by id and caches it in a SparseArray kept as the parent's tag, so the
 * parent's tag must be unused or already that array.
 */
package app.util;

import android.util.SparseArray;
import android.view.View;

public abstract class ViewFinder {

    public static View findCachedView(View parentView, int key) {
        SparseArray<View> views = (SparseArray<View>) parentView.getTag();
        if (views == null) {
            views = new SparseArray<>();
            parentView.setTag(views);
        }

        View view = views.get(key);
        if (view == null) {
            view = parentView.findViewById(key);
            views.put(key, view);
        }

        return view;
    }

}
