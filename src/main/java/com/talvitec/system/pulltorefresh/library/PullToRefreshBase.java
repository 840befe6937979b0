/*
 * Wraps one child view, made by the subclass, in a vertical LinearLayout and watches the touches
 * on their way to it. A refresh starts only on finger lift, and only when no refresh is running, a
 * refresh listener is set, the child reports it is at its top and the lift lies far enough below
 * the press. mRefreshing then stays true until onRefreshComplete, which blocks new pulls in the
 * meantime. The load-more listener is only stored here, and subclasses fire it.
 */
package com.talvitec.system.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

/**
 * Holds one refreshable view. A drag downwards while that view is at its top starts a refresh,
 * which lasts until onRefreshComplete.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	public interface OnRefreshListener {
		void onRefresh();
	}

	public interface OnLoadMoreListener {
		void onLoadMore();
	}

	/** How far, in dp, a drag must go down to start a refresh. */
	private static final int PULL_DISTANCE = 60;

	protected T mRefreshableView;
	protected OnRefreshListener mOnRefreshListener;
	protected OnLoadMoreListener mOnLoadMoreListener;
	private boolean mRefreshing = false;
	/**
	 * Y of the last press, in pixels. Only this and the lift point are compared; the moves in
	 * between are not looked at.
	 */
	private float mDownY;

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		// Called from this constructor before subclass field initialisers run, so a subclass field
		// with its own initialiser would overwrite what createRefreshableView set.
		mRefreshableView = createRefreshableView(context, attrs);
		addView(mRefreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	/** Whether the refreshable view shows its first row from the top. */
	protected abstract boolean isReadyForPull();

	/** Shows or leaves the refreshing state. */
	protected abstract void onRefreshingChanged(boolean refreshing);

	public final T getRefreshableView() {
		return mRefreshableView;
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		mOnRefreshListener = listener;
	}

	public void setOnLoadMoreListener(OnLoadMoreListener listener) {
		mOnLoadMoreListener = listener;
	}

	public boolean isRefreshing() {
		return mRefreshing;
	}

	public void onRefreshComplete() {
		// The flag is cleared before the subclass is told, so a new pull can start as soon as the
		// state shows as ended.
		mRefreshing = false;
		onRefreshingChanged(false);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			mDownY = ev.getY();
		} else if (ev.getAction() == MotionEvent.ACTION_UP && !mRefreshing && mOnRefreshListener != null
				&& isReadyForPull()
				&& ev.getY() - mDownY > PULL_DISTANCE * getResources().getDisplayMetrics().density) {
			mRefreshing = true;
			onRefreshingChanged(true);
			mOnRefreshListener.onRefresh();
		}
		// The event is always passed on, so the child still scrolls and takes clicks even when a
		// refresh starts.
		return super.dispatchTouchEvent(ev);
	}
}
