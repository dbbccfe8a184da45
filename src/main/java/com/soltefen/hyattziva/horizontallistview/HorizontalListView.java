/*
 * Lays out adapter views side by side and scrolls them horizontally. Touch events go to a
 * GestureDetector, which moves scrollX or starts a Scroller fling and then requests a layout.
 * onLayout clamps scrollX, moves children that left the window into the recycled queue, adds
 * adapter views that entered it, and places all the children. leftEdge, scrollX and maxX are
 * content coordinates: the first child starts at leftEdge and the screen starts at scrollX. While
 * a fling runs, onLayout posts another layout request to take the next step.
 */
package com.soltefen.hyattziva.horizontallistview;

import java.util.LinkedList;
import java.util.Queue;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.Scroller;

/**
 * A list laid out in one row that scrolls sideways (drag and fling). It shows only the items in
 * view, reuses the views that leave it, and reports taps to the OnItemClickListener.
 */
public class HorizontalListView extends AdapterView<ListAdapter> {

	private ListAdapter adapter;
	/** Adapter position of the first child. */
	private int leftIndex;
	/** Content x of the first child's left edge. */
	private int leftEdge;
	/** Content x shown at the view's left edge. */
	private int scrollX;
	/**
	 * The largest allowed scrollX. It stays unbounded until the last item has been laid out, then
	 * becomes the content width minus the view width.
	 */
	private int maxX = Integer.MAX_VALUE;
	/**
	 * Set by the adapter's onChanged; the next layout rebuilds every child from the adapter.
	 */
	private boolean dataChanged;
	/**
	 * Views removed during layout; addItem hands them back to the adapter as convertView.
	 */
	private final Queue<View> recycled = new LinkedList<View>();
	private final Scroller scroller;
	private final GestureDetector gestureDetector;

	private final DataSetObserver dataObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			dataChanged = true;
			requestLayout();
		}

		@Override
		public void onInvalidated() {
			// An invalidated data set starts over from the first item at scroll 0.
			reset();
			requestLayout();
		}
	};

	private final GestureDetector.SimpleOnGestureListener gestureListener =
			new GestureDetector.SimpleOnGestureListener() {
		@Override
		public boolean onDown(MotionEvent e) {
			// A new touch stops any running fling.
			scroller.forceFinished(true);
			return true;
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
			// distanceX is the old x minus the new x, so dragging left gives a positive distance
			// and raises scrollX.
			scrollX += (int) distanceX;
			requestLayout();
			return true;
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			// The velocity is negated because a leftward fling has negative velocity but should
			// raise scrollX. The fling is bounded to the range 0..maxX.
			scroller.fling(scrollX, 0, (int) -velocityX, 0, 0, maxX, 0, 0);
			requestLayout();
			return true;
		}

		@Override
		public boolean onSingleTapConfirmed(MotionEvent e) {
			Rect rect = new Rect();
			for (int i = 0; i < getChildCount(); i++) {
				View child = getChildAt(i);
				child.getHitRect(rect);
				if (rect.contains((int) e.getX(), (int) e.getY())) {
					// Children sit in adapter order starting at leftIndex, so child i shows
					// position leftIndex + i.
					int position = leftIndex + i;
					performItemClick(child, position, adapter.getItemId(position));
					return true;
				}
			}
			return false;
		}
	};

	public HorizontalListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		scroller = new Scroller(context);
		gestureDetector = new GestureDetector(context, gestureListener);
	}

	@Override
	public ListAdapter getAdapter() {
		return adapter;
	}

	@Override
	public void setAdapter(ListAdapter newAdapter) {
		if (adapter != null) {
			adapter.unregisterDataSetObserver(dataObserver);
		}
		adapter = newAdapter;
		if (adapter != null) {
			adapter.registerDataSetObserver(dataObserver);
		}
		reset();
		requestLayout();
	}

	@Override
	public View getSelectedView() {
		return null;
	}

	@Override
	public void setSelection(int position) {
	}

	private void reset() {
		leftIndex = 0;
		leftEdge = 0;
		scrollX = 0;
		maxX = Integer.MAX_VALUE;
		scroller.forceFinished(true);
		removeAllViewsInLayout();
		recycled.clear();
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Children get the event first. The gesture detector also sees every event, and the event
		// counts as handled if either one took it.
		boolean handled = super.dispatchTouchEvent(ev);
		return gestureDetector.onTouchEvent(ev) || handled;
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		if (adapter == null) {
			return;
		}
		if (dataChanged) {
			// Rebuild every shown item from the adapter, keeping the scroll position.
			dataChanged = false;
			int oldScrollX = scrollX;
			reset();
			// reset also clears scrollX, so restoring it keeps the list where it was. The fill
			// below then adds items from position 0 until the window is covered.
			scrollX = oldScrollX;
		}
		if (scroller.computeScrollOffset()) {
			// While a fling runs, each layout takes the Scroller's current position.
			scrollX = scroller.getCurrX();
		}
		// Clamping at either end also stops the fling, so it does not keep pushing past the end.
		if (scrollX < 0) {
			scrollX = 0;
			scroller.forceFinished(true);
		}
		if (scrollX > maxX) {
			scrollX = maxX;
			scroller.forceFinished(true);
		}

		// The loop below removes children from the front whose right edge is at or left of
		// scrollX, advancing leftEdge and leftIndex. For example, with leftEdge 0, a 100-wide
		// first child and scrollX 100, that child goes and leftEdge becomes 100.
		int width = getWidth();
		// Drop the children that scrolled out.
		while (getChildCount() > 0 && leftEdge + getChildAt(0).getMeasuredWidth() <= scrollX) {
			View child = getChildAt(0);
			leftEdge += child.getMeasuredWidth();
			leftIndex++;
			recycled.offer(child);
			removeViewInLayout(child);
		}
		// rightEdge is the content x just past the last child: leftEdge plus the widths of all
		// children.
		int rightEdge = leftEdge;
		for (int i = 0; i < getChildCount(); i++) {
			rightEdge += getChildAt(i).getMeasuredWidth();
		}
		// Removes children from the back whose left edge is at or past the window's right end,
		// scrollX + width.
		while (getChildCount() > 0
				&& rightEdge - getChildAt(getChildCount() - 1).getMeasuredWidth() >= scrollX + width) {
			View child = getChildAt(getChildCount() - 1);
			rightEdge -= child.getMeasuredWidth();
			recycled.offer(child);
			removeViewInLayout(child);
		}

		// Fill in the items that scrolled in, right then left.
		int count = adapter.getCount();
		// Appends the items after the last child until the window's right end is covered or the
		// adapter runs out.
		int next = leftIndex + getChildCount();
		while (rightEdge < scrollX + width && next < count) {
			rightEdge += addItem(next++, -1);
		}
		// Once the adapter has run out, the content's end is known and maxX = rightEdge - width.
		// For example, 10 items 100 wide in a 300-wide view give 700; content narrower than the
		// view gives 0.
		if (next >= count) {
			maxX = Math.max(0, rightEdge - width);
			if (scrollX > maxX) {
				scrollX = maxX;
			}
		} else {
			// More items remain, so scrolling right stays unbounded until the last item is laid
			// out.
			maxX = Integer.MAX_VALUE;
		}
		// While the first child starts right of scrollX, earlier items are inserted at index 0,
		// and leftEdge moves left by each one's width.
		while (leftEdge > scrollX && leftIndex > 0) {
			leftIndex--;
			leftEdge -= addItem(leftIndex, 0);
		}

		// Screen x is content x minus scrollX. Children are placed edge to edge from there,
		// starting at the view's top.
		int x = leftEdge - scrollX;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			int childWidth = child.getMeasuredWidth();
			child.layout(x, 0, x + childWidth, child.getMeasuredHeight());
			x += childWidth;
		}

		// Each layout moves the fling one step; posting another layout request keeps it going
		// until the Scroller finishes.
		if (!scroller.isFinished()) {
			post(new Runnable() {
				@Override
				public void run() {
					requestLayout();
				}
			});
		}
	}

	/** Adds the adapter's view for a position at the given child index; returns its width. */
	private int addItem(int position, int index) {
		// Reuses a recycled view when one is queued. Otherwise poll returns null and the adapter
		// creates a new view.
		View child = adapter.getView(position, recycled.poll(), this);
		ViewGroup.LayoutParams params = child.getLayoutParams();
		if (params == null) {
			// A child without layout params gets its own width and the full height.
			params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
		}
		addViewInLayout(child, index, params, true);
		// A fixed width is measured exactly, while WRAP_CONTENT or MATCH_PARENT is measured at
		// most as wide as the view. The height is always the view's height.
		int widthSpec = params.width > 0
				? MeasureSpec.makeMeasureSpec(params.width, MeasureSpec.EXACTLY)
				: MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.AT_MOST);
		child.measure(widthSpec, MeasureSpec.makeMeasureSpec(getHeight(), MeasureSpec.EXACTLY));
		return child.getMeasuredWidth();
	}
}
