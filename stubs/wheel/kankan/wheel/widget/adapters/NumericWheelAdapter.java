// Small stand-in for the third-party android-wheel widget, written from this app's calls.
package kankan.wheel.widget.adapters;

import android.content.Context;

/**
 * Shows the numbers from minValue to maxValue in steps of stepValue. The range fields may be
 * changed in place; the item count follows them at once, and the wheel shows the new items after
 * invalidateWheel.
 */
public class NumericWheelAdapter implements WheelViewAdapter {

    public int minValue;
    public int maxValue;
    public int stepValue;
    protected Context context;

    public NumericWheelAdapter(Context context, int minValue, int maxValue, int stepValue) {
        this.context = context;
        this.minValue = minValue;
        this.maxValue = maxValue;
        this.stepValue = stepValue;
    }

    /**
     * (maxValue - minValue) / stepValue + 1, for example 8750 to 10800 in steps of 10 gives 206.
     * A step below 1 counts as 1, and a maximum below the minimum gives no items.
     */
    @Override
    public int getItemsCount() {
        if (maxValue < minValue) {
            return 0;
        }
        return (maxValue - minValue) / Math.max(1, stepValue) + 1;
    }

    /**
     * minValue + index * stepValue as decimal text.
     */
    @Override
    public CharSequence getItemText(int index) {
        if (index < 0 || index >= getItemsCount()) {
            return null;
        }
        return Integer.toString(minValue + index * stepValue);
    }
}
