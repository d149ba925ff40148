// Small stand-in for the third-party android-wheel widget, written from this app's calls.
package kankan.wheel.widget.adapters;

import android.content.Context;

/**
 * Shows the items of an array, each as its toString() text.
 */
public class ArrayWheelAdapter<T> implements WheelViewAdapter {

    private T[] items;

    /**
     * The context is not needed to show text items.
     */
    public ArrayWheelAdapter(Context context, T[] items) {
        this.items = items;
    }

    @Override
    public int getItemsCount() {
        return items == null ? 0 : items.length;
    }

    @Override
    public CharSequence getItemText(int index) {
        if (index < 0 || index >= getItemsCount() || items[index] == null) {
            return null;
        }
        T item = items[index];
        if (item instanceof CharSequence) {
            return (CharSequence) item;
        }
        return item.toString();
    }
}
