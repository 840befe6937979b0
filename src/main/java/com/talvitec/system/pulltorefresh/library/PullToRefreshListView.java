/*
 * Gives PullToRefreshBase a ListView with a non-selectable header TextView that shows the two
 * refresh texts, and makes itself the list's scroll listener. The view counts as ready to pull
 * when position 0, the header, is on screen with its top not cut off. It asks for more when
 * scrolling stops with the last item visible, but only if the list holds more than the header.
 */
package com.talvitec.system.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

/**
 * A ListView with one header row, not clickable, that tells the refresh state; list positions
 * therefore start at 1. Coming to rest on the last row asks for more.
 */
public class PullToRefreshListView extends PullToRefreshBase<ListView> implements AbsListView.OnScrollListener {

	private TextView mHeader;

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected ListView createRefreshableView(Context context, AttributeSet attrs) {
		ListView listView = new ListView(context);
		mHeader = new TextView(context);
		mHeader.setGravity(Gravity.CENTER);
		mHeader.setText("下拉刷新");
		// The false flag makes the header non-selectable. Adding it before any adapter is set
		// keeps it working on older platforms.
		listView.addHeaderView(mHeader, null, false);
		listView.setOnScrollListener(this);
		return listView;
	}

	@Override
	protected boolean isReadyForPull() {
		ListView listView = getRefreshableView();
		return listView.getFirstVisiblePosition() == 0
				&& (listView.getChildCount() == 0 || listView.getChildAt(0).getTop() >= 0);
	}

	@Override
	protected void onRefreshingChanged(boolean refreshing) {
		mHeader.setText(refreshing ? "正在刷新…" : "下拉刷新");
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (scrollState == SCROLL_STATE_IDLE && mOnLoadMoreListener != null
				&& view.getCount() > getRefreshableView().getHeaderViewsCount()
				&& view.getLastVisiblePosition() == view.getCount() - 1) {
			mOnLoadMoreListener.onLoadMore();
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}
}
