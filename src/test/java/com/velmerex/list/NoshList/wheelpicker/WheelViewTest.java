/*
 * Checks that a wheel of five string values turns by touch and by code. A drag of just over half a
 * row upward moves the selection from the first item to the second and reports exactly one change,
 * and setting an index past the end lands on the last item. The wheel is laid out in a plain
 * Robolectric activity before any touch, and the listener is added after layout, so only the drag
 * and the later set are recorded.
 */
package com.velmerex.list.NoshList.wheelpicker;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import wheel.ArrayWheelAdapter;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class WheelViewTest {
    @Test
    public void draggingOneRowUpSelectsTheNextItemAndTellsTheListener() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        WheelView wheel = new WheelView(activity);
        wheel.setViewAdapter(new ArrayWheelAdapter<>(activity, new String[] {"5", "10", "15", "20", "25"}));
        activity.setContentView(wheel);
        // Idling the main looper runs the pending layout pass so getHeight is nonzero; without it
        // row and y would both be 0 and the drag would move nothing.
        shadowOf(Looper.getMainLooper()).idle();
        List<int[]> changes = new ArrayList<>();
        wheel.addChangingListener((w, oldValue, newValue) -> changes.add(new int[] {oldValue, newValue}));

        // Assumes the five rows fill the wheel's height, e.g. a 500-pixel wheel gives 100-pixel
        // rows and y = 250.
        float row = wheel.getHeight() / 5f;
        float y = wheel.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, y, 0));
        // 0.6 of a row passes the halfway point, so on release the wheel settles one item forward
        // rather than back; with 100-pixel rows y goes from 250 to 190.
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 500, MotionEvent.ACTION_MOVE, 10, y - row * 0.6f, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_UP, 10, y - row * 0.6f, 0));

        assertEquals(1, wheel.getCurrentItem());
        assertEquals(1, changes.size());
        assertEquals(0, changes.get(0)[0]);
        assertEquals(1, changes.get(0)[1]);

        // 9 is past the last index, 4; the asserts expect it held at 4 and reported as a second
        // change, whose old value is not checked.
        wheel.setCurrentItem(9);
        assertEquals(4, wheel.getCurrentItem());
        assertEquals(4, changes.get(1)[1]);
    }
}
