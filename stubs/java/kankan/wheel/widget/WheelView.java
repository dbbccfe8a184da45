/*
 * Stand-in for the kankan wheel library's WheelView (not served by any registry): a small working
 * wheel picker. It shows the item before, the current item and the item after; tapping the item
 * above or below, or dragging up or down, turns the wheel one item at a time. A cyclic wheel wraps
 * around, another stops at its ends.
 */
package kankan.wheel.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

import kankan.wheel.widget.adapters.AbstractWheelTextAdapter;

public class WheelView extends LinearLayout {
    private static final int SHOWN_AROUND = 1;

    private AbstractWheelTextAdapter viewAdapter;
    private boolean cyclic;
    private int currentItem;
    private final int touchSlop;
    private float lastY;
    private boolean dragging;

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setViewAdapter(AbstractWheelTextAdapter viewAdapter) {
        this.viewAdapter = viewAdapter;
        setCurrentItem(currentItem);
    }

    public void setCyclic(boolean cyclic) {
        this.cyclic = cyclic;
        setCurrentItem(currentItem);
    }

    public int getCurrentItem() {
        return currentItem;
    }

    public void setCurrentItem(int index) {
        int count = viewAdapter == null ? 0 : viewAdapter.getItemsCount();
        if (count > 0) {
            currentItem = cyclic ? ((index % count) + count) % count : Math.max(0, Math.min(count - 1, index));
        } else {
            currentItem = index;
        }
        showItems();
    }

    private void showItems() {
        removeAllViews();
        if (viewAdapter == null || viewAdapter.getItemsCount() == 0) {
            return;
        }
        int count = viewAdapter.getItemsCount();
        for (int offset = -SHOWN_AROUND; offset <= SHOWN_AROUND; offset++) {
            int index = currentItem + offset;
            if (cyclic) {
                index = ((index % count) + count) % count;
            }
            View item = index >= 0 && index < count ? viewAdapter.getItem(index, null, this) : null;
            if (item == null) {
                // Past a non-cyclic end: an empty row of the current item's size keeps the current item in the middle.
                item = viewAdapter.getItem(currentItem, null, this);
                item.setVisibility(INVISIBLE);
            } else if (offset != 0) {
                item.setAlpha(0.4f);
                final int step = offset;
                item.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        setCurrentItem(currentItem + step);
                    }
                });
            }
            addView(item);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            lastY = event.getY();
            dragging = false;
        } else if (event.getActionMasked() == MotionEvent.ACTION_MOVE && Math.abs(event.getY() - lastY) > touchSlop) {
            dragging = true;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            lastY = event.getY();
            return true;
        }
        if (action == MotionEvent.ACTION_MOVE && getChildCount() > 0) {
            int itemHeight = Math.max(getHeight() / getChildCount(), 1);
            int steps = (int) ((lastY - event.getY()) / itemHeight);
            if (steps != 0) {
                lastY -= steps * itemHeight;
                setCurrentItem(currentItem + steps);
            }
            return true;
        }
        return action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL || super.onTouchEvent(event);
    }
}
