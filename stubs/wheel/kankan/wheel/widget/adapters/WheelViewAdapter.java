// Small stand-in for the third-party android-wheel widget, written from this app's calls.
package kankan.wheel.widget.adapters;

/**
 * Items shown by a WheelView, read each time the wheel draws, so an adapter may change its items
 * in place before the wheel is invalidated.
 */
public interface WheelViewAdapter {

    int getItemsCount();

    /**
     * Text of the item at index, or null for an index outside 0 to getItemsCount() - 1.
     */
    CharSequence getItemText(int index);
}
