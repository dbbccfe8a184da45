/*
 * Tests SwipeDismissListViewTouchListener on a three-row ListView in a bare Activity, wired as the
 * app's screens wire it: the list's touch listener forwards every event, and the listener's
 * makeScrollListener result is the list's scroll listener. The callbacks record which position was
 * asked about and which positions were dismissed. CallsTestSupport.swipeRow drags the row at
 * position 1 by the given distance. A 70% drag dismisses it and then resets the row; a 20% drag, a
 * row refused by canDismiss, or a list in touch-scroll state leaves everything in place.
 */
package com.soltefen.hyattziva.utils.common;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static com.soltefen.hyattziva.ui.CallsTestSupport.swipeRow;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SwipeDismissListViewTouchListenerTest {

	private ListView listView;
	private SwipeDismissListViewTouchListener touchListener;
	private AbsListView.OnScrollListener scrollListener;
	/**
	 * The answer canDismiss gives; the second test turns it off and back on.
	 */
	private boolean dismissAllowed = true;
	/**
	 * Stays at -1 until canDismiss is called.
	 */
	private int askedPosition = -1;
	/**
	 * Stays null until onDismiss runs.
	 */
	private int[] dismissed;

	@Before
	public void setUp() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		listView = new ListView(activity);
		listView.setAdapter(new ArrayAdapter<String>(activity,
				android.R.layout.simple_list_item_1, new String[] { "a", "b", "c" }));
		activity.setContentView(listView);
		// Wired as the app's screens wire it.
		touchListener = new SwipeDismissListViewTouchListener(listView,
				new SwipeDismissListViewTouchListener.DismissCallbacks() {
					@Override
					public boolean canDismiss(int position) {
						askedPosition = position;
						return dismissAllowed;
					}

					@Override
					public void onDismiss(ListView lv, int[] reverseSortedPositions) {
						dismissed = reverseSortedPositions;
					}
				});
		listView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return touchListener.onTouch(v, event);
			}
		});
		scrollListener = touchListener.makeScrollListener();
		listView.setOnScrollListener(scrollListener);
		// Idling lets the list lay out, so getWidth is non-zero; a zero width would make every
		// swipe distance zero.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void swipePastHalfTheRowDismissesItAndRestoresTheRow() {
		swipeRow(listView, listView.getWidth() * 0.7f);

		assertEquals(1, askedPosition);
		assertArrayEquals(new int[] { 1 }, dismissed);
		View row = listView.getChildAt(1);
		// The dismissed row ends at full opacity with no horizontal offset.
		assertEquals(1f, row.getAlpha(), 0.001f);
		assertEquals(0f, row.getTranslationX(), 0.001f);
	}

	@Test
	public void shortDragRefusedRowAndScrollingListDoNotDismiss() {
		swipeRow(listView, listView.getWidth() * 0.2f);
		assertNull(dismissed);
		// A short drag must snap the row back to offset 0.
		assertEquals(0f, listView.getChildAt(1).getTranslationX(), 0.001f);

		dismissAllowed = false;
		swipeRow(listView, listView.getWidth() * 0.7f);
		assertNull(dismissed);

		dismissAllowed = true;
		// Reset so that -1 afterwards proves canDismiss was never consulted.
		askedPosition = -1;
		// In touch-scroll state the listener ignores swipes before even asking canDismiss.
		scrollListener.onScrollStateChanged(listView,
				AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL);
		swipeRow(listView, listView.getWidth() * 0.7f);
		assertEquals(-1, askedPosition);
		assertNull(dismissed);
	}
}
