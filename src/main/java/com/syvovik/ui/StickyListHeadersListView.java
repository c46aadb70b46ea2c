/*
 * ListView that wraps any StickyListHeadersAdapter in AdapterWrapper and asks its listener for
 * more data in two cases: scrolling stops with the last row visible, or a footer row is tapped.
 * Both paths go through loadingMore, which fires only when a listener is set and the wrapped
 * adapter has at least one item.
 */
package com.syvovik.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * 按组头分组的列表：StickyListHeadersAdapter 由 AdapterWrapper 包装，组头显示在每组第一行上方，
 * 条目 position 即适配器 position。滑动到底部或点击尾部（addFooterView 加入的“加载更多”）时回调 OnLoadingMore。
 */
public class StickyListHeadersListView extends ListView implements AbsListView.OnScrollListener {

	private OnLoadingMoreLinstener loadingMoreListener;
	private AdapterWrapper adapterWrapper;

	public StickyListHeadersListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The view is its own scroll listener; setting another listener replaces this one and ends
		// scroll-triggered loading.
		setOnScrollListener(this);
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		if (adapter instanceof StickyListHeadersAdapter) {
			adapterWrapper = new AdapterWrapper(getContext(), (StickyListHeadersAdapter) adapter);
			super.setAdapter(adapterWrapper);
		} else {// 可能为 null
			// Cleared so that loadingMore never fires after a plain adapter replaces a sticky one.
			adapterWrapper = null;
			super.setAdapter(adapter);
		}
	}

	public void setLoadingMoreListener(OnLoadingMoreLinstener listener) {
		loadingMoreListener = listener;
	}

	// 有数据时才加载更多
	private void loadingMore() {
		// A plain adapter, or an empty sticky one, never triggers loading.
		if (loadingMoreListener != null && adapterWrapper != null && adapterWrapper.getCount() > 0) {
			loadingMoreListener.OnLoadingMore();
		}
	}

	/**
	 * 点击尾部即加载更多，不交给条目点击监听。
	 */
	@Override
	public boolean performItemClick(View view, int position, long id) {
		ListAdapter adapter = getAdapter();
		// With footers present, getAdapter's count includes header and footer rows. With no
		// header, 10 items and one footer the count is 11, so only position 10 loads more.
		if (adapter != null && position >= adapter.getCount() - getFooterViewsCount()) {
			loadingMore();
			return true;
		}
		return super.performItemClick(view, position, id);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (scrollState == OnScrollListener.SCROLL_STATE_IDLE
				&& getLastVisiblePosition() >= getCount() - 1) {
			loadingMore();
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
	}

	public interface OnLoadingMoreLinstener {
		void OnLoadingMore();
	}
}
