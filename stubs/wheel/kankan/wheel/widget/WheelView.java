// Small stand-in for the third-party android-wheel widget, written from this app's calls.
package kankan.wheel.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.List;

import kankan.wheel.widget.adapters.WheelViewAdapter;

/**
 * Vertical picker wheel. It shows its adapter's current item in the middle with its neighbours
 * above and below, scrolls by dragging or flinging, and settles on the nearest item. A cyclic
 * wheel wraps from the last item to the first. Listeners hear of every change of the current
 * index.
 */
public class WheelView extends View {

    /** Text size of the items in sp. */
    private static final int TEXT_SIZE = 20;
    /** Time in ms to settle on the nearest item. */
    private static final int JUSTIFY_DURATION = 200;

    private WheelViewAdapter viewAdapter;
    private int visibleItems = 5;
    private boolean cyclic;
    private int currentItem;
    private final List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();

    /** Offset of the items in px; positive when they are moved down towards earlier items. */
    private int scrollOffset;
    private int lastScrollY;
    private boolean justifying;
    private Scroller scroller;
    private GestureDetector gestureDetector;
    private Paint textPaint;
    private Paint linePaint;

    public WheelView(Context context) {
        super(context);
        init(context);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        scroller = new Scroller(context);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                scroller.forceFinished(true);
                justifying = false;
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                doScroll((int) -distanceY);
                invalidate();
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                lastScrollY = 0;
                justifying = false;
                scroller.fling(0, 0, 0, (int) velocityY, 0, 0, -Integer.MAX_VALUE / 2, Integer.MAX_VALUE / 2);
                invalidate();
                return true;
            }
        });

        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, TEXT_SIZE,
                context.getResources().getDisplayMetrics()));
        linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        linePaint.setColor(Color.GRAY);
        linePaint.setStrokeWidth(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1,
                context.getResources().getDisplayMetrics()));
    }

    /**
     * Number of rows shown, the current item's row included.
     */
    public void setVisibleItems(int count) {
        visibleItems = Math.max(1, count);
        requestLayout();
        invalidate();
    }

    public void setViewAdapter(WheelViewAdapter adapter) {
        // Setting the adapter here registers no data observer on it, unlike the library's wheel,
        // which unregisters from the old adapter and observes the new one so that a change in the
        // items redraws it; here a caller must call invalidateWheel after changing the adapter's
        // items.
        viewAdapter = adapter;
        invalidateWheel(true);
    }

    public WheelViewAdapter getViewAdapter() {
        return viewAdapter;
    }

    public void setCyclic(boolean isCyclic) {
        cyclic = isCyclic;
        invalidate();
    }

    /**
     * Moves to the item at index and tells the listeners when the index changes. A cyclic wheel
     * wraps any index; otherwise an index outside the adapter's items is ignored.
     */
    public void setCurrentItem(int index) {
        int count = getItemsCount();
        if (count == 0) {
            return;
        }
        if (cyclic) {
            index = ((index % count) + count) % count;
        } else if (index < 0 || index >= count) {
            return;
        }
        scroller.forceFinished(true);
        scrollOffset = 0;
        changeCurrentItem(index);
        invalidate();
    }

    /**
     * Redraws the items, for example after the adapter's items changed in place. Nothing is
     * cached, so clearCaches only requests a new measure as well.
     */
    public void invalidateWheel(boolean clearCaches) {
        if (clearCaches) {
            requestLayout();
        }
        invalidate();
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        changingListeners.add(listener);
    }

    private int getItemsCount() {
        return viewAdapter == null ? 0 : viewAdapter.getItemsCount();
    }

    private void changeCurrentItem(int index) {
        if (index == currentItem) {
            return;
        }
        int old = currentItem;
        currentItem = index;
        for (OnWheelChangedListener listener : new ArrayList<OnWheelChangedListener>(changingListeners)) {
            listener.onChanged(this, old, index);
        }
    }

    private int getItemHeight() {
        if (getHeight() > 0) {
            return Math.max(1, getHeight() / visibleItems);
        }
        return getDefaultItemHeight();
    }

    private int getDefaultItemHeight() {
        return (int) (textPaint.getTextSize() * 2);
    }

    /**
     * Moves the items by delta px. Each whole item height passed makes the next or previous item
     * current. Returns false when a non-cyclic wheel is held at its first or last item.
     */
    private boolean doScroll(int delta) {
        int count = getItemsCount();
        if (count == 0) {
            scrollOffset = 0;
            return false;
        }
        int itemHeight = getItemHeight();
        scrollOffset += delta;
        int steps = scrollOffset / itemHeight;
        int index = currentItem - steps;
        boolean moved = true;
        if (cyclic) {
            index = ((index % count) + count) % count;
        } else if (index < 0) {
            steps = currentItem;
            index = 0;
        } else if (index >= count) {
            steps = currentItem - count + 1;
            index = count - 1;
        }
        scrollOffset -= steps * itemHeight;
        if (!cyclic) {
            int limit = itemHeight / 2;
            if (index == 0 && scrollOffset > limit) {
                scrollOffset = limit;
                moved = false;
            } else if (index == count - 1 && scrollOffset < -limit) {
                scrollOffset = -limit;
                moved = false;
            }
        }
        changeCurrentItem(index);
        return moved;
    }

    /**
     * Scrolls to the nearest whole item.
     */
    private void justify() {
        int itemHeight = getItemHeight();
        int target = 0;
        if (scrollOffset > itemHeight / 2) {
            target = itemHeight;
        } else if (scrollOffset < -itemHeight / 2) {
            target = -itemHeight;
        }
        if (target == scrollOffset) {
            justifying = false;
            return;
        }
        justifying = true;
        lastScrollY = 0;
        scroller.startScroll(0, 0, 0, target - scrollOffset, JUSTIFY_DURATION);
        invalidate();
    }

    @Override
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            int y = scroller.getCurrY();
            int delta = y - lastScrollY;
            lastScrollY = y;
            if (delta != 0 && !doScroll(delta)) {
                scroller.forceFinished(true);
            }
            if (scroller.isFinished()) {
                if (justifying) {
                    justifying = false;
                    scrollOffset = 0;
                } else {
                    justify();
                }
            }
            invalidate();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || getItemsCount() == 0) {
            return true;
        }
        if (event.getAction() == MotionEvent.ACTION_DOWN && getParent() != null) {
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        boolean handled = gestureDetector.onTouchEvent(event);
        int action = event.getAction();
        if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && scroller.isFinished()) {
            justify();
        }
        return handled || action == MotionEvent.ACTION_UP;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int count = getItemsCount();
        float maxText = textPaint.measureText("0000");
        for (int i = 0; i < count && i < 100; i++) {
            maxText = Math.max(maxText, measureItem(i));
        }
        if (count > 100) {
            maxText = Math.max(maxText, measureItem(count - 1));
        }
        int width = (int) maxText + getPaddingLeft() + getPaddingRight() + getDefaultItemHeight();
        int height = getDefaultItemHeight() * visibleItems + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    private float measureItem(int index) {
        CharSequence text = viewAdapter.getItemText(index);
        return text == null ? 0 : textPaint.measureText(text.toString());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = getItemsCount();
        int itemHeight = getItemHeight();
        float centerX = getWidth() / 2f;
        float centerY = getHeight() / 2f;

        // Only two grey lines mark the centre row in this stub, while the library's wheel paints a
        // centre drawable and fading shadows at the top and bottom.
        canvas.drawLine(0, centerY - itemHeight / 2f, getWidth(), centerY - itemHeight / 2f, linePaint);
        canvas.drawLine(0, centerY + itemHeight / 2f, getWidth(), centerY + itemHeight / 2f, linePaint);
        if (count == 0) {
            return;
        }

        int half = visibleItems / 2 + 1;
        Paint.FontMetrics metrics = textPaint.getFontMetrics();
        float baseline = -(metrics.ascent + metrics.descent) / 2f;
        for (int i = -half; i <= half; i++) {
            int index = currentItem + i;
            if (cyclic) {
                index = ((index % count) + count) % count;
            } else if (index < 0 || index >= count) {
                continue;
            }
            // Rows are drawn as plain text from getItemText in this stub, while the library's
            // wheel lays out the View each row gets from the adapter's getItem, so custom item
            // layouts and styling do not show here.
            CharSequence text = viewAdapter.getItemText(index);
            if (text == null) {
                continue;
            }
            float y = centerY + i * itemHeight + scrollOffset;
            float distance = Math.min(1f, Math.abs(y - centerY) / (itemHeight * (half + 0.5f)));
            int alpha = (int) (255 * (1f - 0.7f * distance));
            if (!isEnabled()) {
                alpha /= 2;
            }
            textPaint.setColor(Color.BLACK);
            textPaint.setAlpha(alpha);
            canvas.drawText(text, 0, text.length(), centerX, y + baseline, textPaint);
        }
    }
}
