/*
 * Follows one touch gesture at a time over the list. ACTION_DOWN picks the row under the finger
 * and starts a velocity tracker, but only if the callbacks allow that row. ACTION_MOVE decides
 * whether the motion is a sideways swipe and drags the row, and ACTION_UP either slides it out or
 * snaps it back. After the up or cancel of a tracked gesture, reset clears the per-gesture fields.
 * Rows that slide out go to performDismiss, whose pending list and running count can span several
 * gestures, so rows swiped in quick succession are reported in one onDismiss call.
 */
package com.soltefen.hyattziva.utils.common;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;

/**
 * Swipe-to-dismiss for the rows of a ListView. Set it as the list's touch listener and its
 * {@link #makeScrollListener()} as the scroll listener. A row swiped sideways past half its width
 * (or flung) slides out and collapses; then {@link DismissCallbacks#onDismiss} gets the positions,
 * highest first, and the row is put back to its full size for the adapter to show anew.
 */
public class SwipeDismissListViewTouchListener implements View.OnTouchListener {

	public interface DismissCallbacks {
		/** Whether the row at this position may be swiped away. */
		boolean canDismiss(int position);

		/** The rows at these positions (in descending order) were swiped away. */
		void onDismiss(ListView listView, int[] reverseSortedPositions);
	}

	private final int slop;
	private final int minFlingVelocity;
	private final int maxFlingVelocity;
	private final long animationTime;

	private final ListView listView;
	private final DismissCallbacks callbacks;
	/**
	 * Starts at 1 so that the first touch reads the list's width; a width below 2, such as 0
	 * before layout, is read again on the next touch.
	 */
	private int viewWidth = 1;

	private final List<PendingDismiss> pendingDismisses = new ArrayList<PendingDismiss>();
	/**
	 * The number of slide-out animations whose collapse has not yet ended; onDismiss waits until
	 * this drops to zero.
	 */
	private int dismissAnimationRefCount = 0;
	private float downX;
	private float downY;
	private boolean swiping;
	private VelocityTracker velocityTracker;
	private int downPosition;
	private View downView;
	/**
	 * Set by the scroll listener while the user drags the list, so that no new swipe starts and
	 * moves are ignored.
	 */
	private boolean paused;

	public SwipeDismissListViewTouchListener(ListView listView, DismissCallbacks callbacks) {
		ViewConfiguration vc = ViewConfiguration.get(listView.getContext());
		slop = vc.getScaledTouchSlop();
		// A fling must reach sixteen times the system's minimum fling speed, in pixels per second,
		// to count.
		minFlingVelocity = vc.getScaledMinimumFlingVelocity() * 16;
		maxFlingVelocity = vc.getScaledMaximumFlingVelocity();
		animationTime = listView.getContext().getResources()
				.getInteger(android.R.integer.config_shortAnimTime);
		this.listView = listView;
		this.callbacks = callbacks;
	}

	/** Stops swipes while the list scrolls. */
	public AbsListView.OnScrollListener makeScrollListener() {
		return new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView absListView, int scrollState) {
				paused = scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL;
			}

			@Override
			public void onScroll(AbsListView absListView, int first, int visible, int total) {
			}
		};
	}

	@Override
	public boolean onTouch(View view, MotionEvent event) {
		if (viewWidth < 2) {
			viewWidth = listView.getWidth();
		}

		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN: {
			if (paused) {
				return false;
			}
			downView = findChildAt((int) event.getRawX(), (int) event.getRawY());
			if (downView != null) {
				downX = event.getRawX();
				downY = event.getRawY();
				downPosition = listView.getPositionForView(downView);
				if (callbacks.canDismiss(downPosition)) {
					velocityTracker = VelocityTracker.obtain();
					velocityTracker.addMovement(event);
				} else {
					// Clearing the row turns the rest of the gesture into a plain list touch; with
					// no tracker, move and up do nothing.
					downView = null;
				}
			}
			// Returning false leaves the down event to the list, so taps and scrolling still work
			// until a swipe is detected.
			return false;
		}

		case MotionEvent.ACTION_CANCEL: {
			if (velocityTracker == null) {
				break;
			}
			if (downView != null && swiping) {
				downView.animate().translationX(0).alpha(1).setDuration(animationTime)
						.setListener(null);
			}
			reset();
			break;
		}

		case MotionEvent.ACTION_UP: {
			if (velocityTracker == null) {
				break;
			}
			float deltaX = event.getRawX() - downX;
			velocityTracker.addMovement(event);
			velocityTracker.computeCurrentVelocity(1000);
			float velocityX = velocityTracker.getXVelocity();
			float absVelocityX = Math.abs(velocityX);
			float absVelocityY = Math.abs(velocityTracker.getYVelocity());
			boolean dismiss = false;
			boolean dismissRight = false;
			// Dragging past half the row width dismisses the row in the drag's direction; for
			// example, on a 400 px row a 250 px drag to the left slides it out to the left.
			if (Math.abs(deltaX) > viewWidth / 2 && swiping) {
				dismiss = true;
				dismissRight = deltaX > 0;
			} else if (minFlingVelocity <= absVelocityX && absVelocityX <= maxFlingVelocity
					&& absVelocityY < absVelocityX && swiping) {
				// A fling counts only when it goes the way the row was dragged.
				dismiss = (velocityX < 0) == (deltaX < 0);
				dismissRight = velocityX > 0;
			}
			if (dismiss && downPosition != ListView.INVALID_POSITION) {
				final View dismissView = downView;
				final int dismissPosition = downPosition;
				// Counted before the slide starts, so that a collapse of another row ending in the
				// meantime does not report early.
				++dismissAnimationRefCount;
				downView.animate().translationX(dismissRight ? viewWidth : -viewWidth).alpha(0)
						.setDuration(animationTime).setListener(new AnimatorListenerAdapter() {
							@Override
							public void onAnimationEnd(Animator animation) {
								performDismiss(dismissView, dismissPosition);
							}
						});
			} else if (downView != null) {
				downView.animate().translationX(0).alpha(1).setDuration(animationTime)
						.setListener(null);
			}
			// reset runs at once; the animation keeps its own references to the row and its
			// position.
			reset();
			break;
		}

		case MotionEvent.ACTION_MOVE: {
			if (velocityTracker == null || paused) {
				break;
			}
			velocityTracker.addMovement(event);
			float deltaX = event.getRawX() - downX;
			float deltaY = event.getRawY() - downY;
			// A swipe starts once the sideways travel passes the touch slop and the vertical
			// travel is under half of it; with a slop of 16, moving 40 px across and 15 px down
			// qualifies, but 40 across and 25 down does not.
			if (Math.abs(deltaX) > slop && Math.abs(deltaY) < Math.abs(deltaX) / 2) {
				swiping = true;
				listView.requestDisallowInterceptTouchEvent(true);
				// Cancel the list's own handling (press state, clicks) of this gesture.
				MotionEvent cancelEvent = MotionEvent.obtain(event);
				cancelEvent.setAction(MotionEvent.ACTION_CANCEL);
				listView.onTouchEvent(cancelEvent);
				cancelEvent.recycle();
			}
			if (swiping) {
				downView.setTranslationX(deltaX);
				// The row fades linearly and is fully transparent at half its width; on a 400 px
				// row a 100 px drag gives alpha 0.5.
				downView.setAlpha(Math.max(0f,
						Math.min(1f, 1f - 2f * Math.abs(deltaX) / viewWidth)));
				// Consuming the move keeps the list from scrolling or treating the gesture as a
				// tap.
				return true;
			}
			break;
		}
		}
		return false;
	}

	private void reset() {
		if (velocityTracker != null) {
			velocityTracker.recycle();
		}
		velocityTracker = null;
		downX = 0;
		downY = 0;
		downView = null;
		downPosition = ListView.INVALID_POSITION;
		swiping = false;
	}

	/** The list's child under the given screen point, or null. */
	private View findChildAt(int rawX, int rawY) {
		Rect rect = new Rect();
		int[] listViewCoords = new int[2];
		listView.getLocationOnScreen(listViewCoords);
		// Converts the screen point to list coordinates, because the children's hit rectangles are
		// relative to the list.
		int x = rawX - listViewCoords[0];
		int y = rawY - listViewCoords[1];
		for (int i = 0; i < listView.getChildCount(); i++) {
			View child = listView.getChildAt(i);
			child.getHitRect(rect);
			if (rect.contains(x, y)) {
				return child;
			}
		}
		return null;
	}

	private static class PendingDismiss implements Comparable<PendingDismiss> {
		final int position;
		final View view;

		PendingDismiss(int position, View view) {
			this.position = position;
			this.view = view;
		}

		@Override
		public int compareTo(PendingDismiss other) {
			// Reverses the natural order, so sorting puts higher positions first; positions 2 and
			// 5 sort as 5, 2.
			return other.position - position;
		}
	}

	/** Collapses the swiped row; once every running dismissal is done, reports them all. */
	private void performDismiss(final View dismissView, int dismissPosition) {
		final ViewGroup.LayoutParams lp = dismissView.getLayoutParams();
		final int originalHeight = dismissView.getHeight();

		// Shrinks the row's height down to 1 pixel over the short animation time.
		ValueAnimator animator = ValueAnimator.ofInt(originalHeight, 1).setDuration(animationTime);
		animator.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				--dismissAnimationRefCount;
				if (dismissAnimationRefCount > 0) {
					return;
				}
				// Descending order lets the callback remove items one by one without shifting the
				// positions still waiting to be removed.
				Collections.sort(pendingDismisses);
				int[] positions = new int[pendingDismisses.size()];
				for (int i = 0; i < positions.length; i++) {
					positions[i] = pendingDismisses.get(i).position;
				}
				callbacks.onDismiss(listView, positions);

				// The rows are reused by the list: give them back their look and size.
				for (PendingDismiss pending : pendingDismisses) {
					pending.view.setAlpha(1f);
					pending.view.setTranslationX(0);
					ViewGroup.LayoutParams params = pending.view.getLayoutParams();
					params.height = originalHeight;
					pending.view.setLayoutParams(params);
				}
				pendingDismisses.clear();
			}
		});
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator valueAnimator) {
				lp.height = (Integer) valueAnimator.getAnimatedValue();
				dismissView.setLayoutParams(lp);
			}
		});
		pendingDismisses.add(new PendingDismiss(dismissPosition, dismissView));
		animator.start();
	}
}
