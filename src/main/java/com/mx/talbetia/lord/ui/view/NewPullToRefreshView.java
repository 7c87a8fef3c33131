/*
 * Pull-to-refresh container. Child 0 is a header text made in the constructor, and child 1 is the
 * content. A touch-down at the top of the content records downY. A downward move of more than 20
 * px is taken over from the content. onTouchEvent then shows the header, and a release past a
 * sixth of the height starts a refresh. The refreshing state lasts until onHeaderRefreshComplete.
 */
package com.mx.talbetia.lord.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mx.store4247.R;

/**
 * A vertical layout around a list: pulling the list down from its top shows the header and asks
 * the listener to refresh; onHeaderRefreshComplete hides the header again.
 */
public class NewPullToRefreshView extends LinearLayout {

	public interface OnHeaderRefreshListener {
		public void onHeaderRefresh(NewPullToRefreshView view);
	}

	private OnHeaderRefreshListener onHeaderRefreshListener;
	private final TextView header;
	/**
	 * -1 means no pull is going on, either because the gesture did not start at the top or because
	 * it has ended.
	 */
	private float downY = -1;
	/**
	 * True from a refresh that has started until onHeaderRefreshComplete. Meanwhile, new pulls
	 * neither change the header nor call the listener again.
	 */
	private boolean refreshing = false;

	public NewPullToRefreshView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		header = new TextView(context);
		header.setGravity(Gravity.CENTER);
		header.setPadding(0, 20, 0, 20);
		header.setVisibility(GONE);
		// Added in the constructor, before the children from XML, so it stays at index 0 and the
		// content is at index 1.
		addView(header, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}

	public void setOnHeaderRefreshListener(OnHeaderRefreshListener listener) {
		onHeaderRefreshListener = listener;
	}

	/**
	 * Called by the owner when its data has loaded. It allows the next pull.
	 */
	public void onHeaderRefreshComplete() {
		refreshing = false;
		header.setVisibility(GONE);
	}

	/** True when the content shows its first row at the top, so a pull down means refresh. */
	private boolean atTop() {
		// Without a child at index 1, this view counts as being at the top.
		View content = getChildCount() > 1 ? getChildAt(1) : null;
		if (content instanceof AbsListView) {
			AbsListView list = (AbsListView) content;
			// An empty list is at the top. Otherwise, the first row must be visible with its top
			// edge not above the list's top padding.
			return list.getChildCount() == 0
					|| (list.getFirstVisiblePosition() == 0 && list.getChildAt(0).getTop() >= list.getPaddingTop());
		}
		return content == null || content.getScrollY() == 0;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			// A gesture that starts while the content is scrolled down can never turn into a pull.
			downY = atTop() ? event.getY() : -1;
		}
		// Takes over the gesture only when it moves down by more than 20 px. Moves upward and
		// small moves stay with the list, so it still scrolls and taps normally.
		return event.getAction() == MotionEvent.ACTION_MOVE && downY >= 0 && event.getY() - downY > 20;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Gestures that did not start at the top are refused.
		if (downY < 0) {
			return false;
		}
		float distance = event.getY() - downY;
		if (event.getAction() == MotionEvent.ACTION_MOVE && !refreshing) {
			header.setText(R.string.pull_to_refresh);
			// The header shows only while the finger is below its start point.
			header.setVisibility(distance > 0 ? VISIBLE : GONE);
		} else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
			downY = -1;
			// Integer division, so with a height of 1200 px the finger must end more than 200 px
			// below its start. A shorter pull hides the header again with no refresh.
			if (distance > getHeight() / 6 && !refreshing) {
				// Set even without a listener. The header then stays up until
				// onHeaderRefreshComplete.
				refreshing = true;
				header.setText(R.string.refreshing);
				if (onHeaderRefreshListener != null) {
					onHeaderRefreshListener.onHeaderRefresh(this);
				}
			} else if (!refreshing) {
				header.setVisibility(GONE);
			}
		}
		// Claims every event of the gesture so the move and the release come back here.
		return true;
	}
}
