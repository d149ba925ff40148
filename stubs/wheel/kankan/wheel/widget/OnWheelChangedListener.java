// Small stand-in for the third-party android-wheel widget, written from this app's calls.
package kankan.wheel.widget;

/**
 * Told when the item at the centre of a wheel changes, by touch or by setCurrentItem.
 */
public interface OnWheelChangedListener {

    /**
     * oldValue and newValue are item indexes into the wheel's adapter.
     */
    void onChanged(WheelView wheel, int oldValue, int newValue);
}
