package wheel;

import com.velmerex.list.NoshList.wheelpicker.WheelView;

/**
 * Told each time a wheel's current item changes, by a drag or by setCurrentItem.
 */
public interface OnWheelChangedListener {
    void onChanged(WheelView wheel, int oldValue, int newValue);
}
