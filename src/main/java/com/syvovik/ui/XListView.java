/*
 * ListView with a pull-to-refresh header and a load-more footer, both plain TextViews shown or
 * hidden by changing their height. Touch moves at the top resize the header, which moves between
 * the normal, ready and refreshing states. Releasing past refreshHeight enters refreshing and
 * calls onRefresh, and the caller ends it with stopRefresh. Load-more goes through startLoadMore,
 * and the pullLoading flag blocks repeat calls until stopLoadMore. setPullLoadEnable shows or
 * hides the footer.
 */
package com.syvovik.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

/**
 * 下拉刷新、上拉加载更多的列表。列表头部固定多出一行（刷新提示），适配器第 n 项的 position 为 n+1；
 * 尾部一行“查看更多”，点击或滑动到底部时加载更多。
 */
public class XListView extends ListView implements AbsListView.OnScrollListener {

	private static final int STATE_NORMAL = 0;// 下拉刷新
	private static final int STATE_READY = 1;// 松开刷新
	private static final int STATE_REFRESHING = 2;// 正在刷新
	/**
	 * Finger travel is divided by this, so a 180 px pull grows the header by 100 px.
	 */
	private static final float PULL_RATE = 1.8f;// 下拉阻尼

	private TextView tv_xListViewHeader;
	private TextView tv_xListViewFooter;
	private IXListViewListener listViewListener;
	private float lastY = -1;
	private int headerHeight;// 头部当前可见高度
	private int refreshHeight;// 超过此高度松开即刷新
	private int footerHeight;
	private int headerState = STATE_NORMAL;
	private boolean pullLoadEnable;
	private boolean pullLoading;
	private String refreshTime;

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = context.getResources().getDisplayMetrics().density;
		// 60 dp and 50 dp in pixels; at density 2.0 that is 120 px and 100 px.
		refreshHeight = (int) (60 * density);
		footerHeight = (int) (50 * density);

		tv_xListViewHeader = new TextView(context);
		tv_xListViewHeader.setGravity(Gravity.CENTER);
		tv_xListViewHeader.setLayoutParams(new AbsListView.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		// Starts collapsed with the normal prompt text already set.
		setHeaderHeight(0);
		// Added as not selectable, so the header row is not treated as a clickable item.
		addHeaderView(tv_xListViewHeader, null, false);

		tv_xListViewFooter = new TextView(context);
		tv_xListViewFooter.setGravity(Gravity.CENTER);
		tv_xListViewFooter.setLayoutParams(new AbsListView.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		// Hidden until setPullLoadEnable(true).
		tv_xListViewFooter.setHeight(0);
		tv_xListViewFooter.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});
		addFooterView(tv_xListViewFooter, null, false);

		setOnScrollListener(this);
	}

	/**
	 * 是否可以加载更多：可以时显示“查看更多”
	 */
	public void setPullLoadEnable(boolean enable) {
		pullLoadEnable = enable;
		// Resetting the flag lets a new load start right after re-enabling, even if stopLoadMore
		// was never called.
		pullLoading = false;
		if (enable) {
			tv_xListViewFooter.setHeight(footerHeight);
			tv_xListViewFooter.setText("查看更多");
		} else {
			tv_xListViewFooter.setHeight(0);
			tv_xListViewFooter.setText("");
		}
	}

	public void setXListViewListener(IXListViewListener listener) {
		listViewListener = listener;
	}

	/**
	 * 刷新结束，收起头部
	 */
	public void stopRefresh() {
		// Ignored unless a refresh is running, so a late call cannot collapse a header the user is
		// pulling.
		if (headerState == STATE_REFRESHING) {
			headerState = STATE_NORMAL;
			setHeaderHeight(0);
		}
	}

	/**
	 * 加载结束，恢复“查看更多”
	 */
	public void stopLoadMore() {
		if (pullLoading) {
			pullLoading = false;
			tv_xListViewFooter.setText("查看更多");
		}
	}

	public void setRefreshTime(String time) {
		refreshTime = time;
		// Redraws at the current height so the new time shows at once.
		setHeaderHeight(headerHeight);
	}

	private void setHeaderHeight(int height) {
		// Negative heights clamp to zero: pushing up 30 px on a 20 px header gives 0, not -10.
		headerHeight = height < 0 ? 0 : height;
		String text;
		if (headerState == STATE_REFRESHING) {
			text = "正在刷新...";
		} else if (headerState == STATE_READY) {
			text = "松开刷新";
		} else {
			text = "下拉刷新";
		}
		if (refreshTime != null) {
			text = text + "\n最后更新：" + refreshTime;
		}
		tv_xListViewHeader.setText(text);
		tv_xListViewHeader.setHeight(headerHeight);
	}

	private void startLoadMore() {
		// While pullLoading is true, taps and scrolls that reach here do nothing.
		if (pullLoadEnable && !pullLoading && listViewListener != null) {
			pullLoading = true;
			tv_xListViewFooter.setText("正在加载...");
			listViewListener.onLoadMore();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			lastY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			if (lastY == -1) {
				lastY = ev.getRawY();
			}
			float deltaY = ev.getRawY() - lastY;
			lastY = ev.getRawY();
			// 在顶部下拉（或已拉出头部时上推）：改变头部高度
			if (getFirstVisiblePosition() == 0 && headerState != STATE_REFRESHING
					&& (headerHeight > 0 || deltaY > 0)) {
				// A 50 px header and a 36 px downward move give 50 + 20 = 70 px; with
				// refreshHeight at 120 px the state stays normal.
				int height = headerHeight + (int) (deltaY / PULL_RATE);
				headerState = height > refreshHeight ? STATE_READY : STATE_NORMAL;
				setHeaderHeight(height);
				// Keeps the list pinned to its top row while the header grows.
				setSelection(0);
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:// 松开
			lastY = -1;
			// Releasing past the threshold snaps the header to exactly refreshHeight for as long
			// as the refresh runs.
			if (headerState == STATE_READY) {
				headerState = STATE_REFRESHING;
				setHeaderHeight(refreshHeight);
				if (listViewListener != null) {
					listViewListener.onRefresh();
				}
			} else if (headerState == STATE_NORMAL && headerHeight > 0) {
				// Released short of the threshold: the header collapses and no refresh starts.
				setHeaderHeight(0);
			}
			break;
		default:
			break;
		}
		// Always passed on, so ordinary scrolling and flings still work.
		return super.onTouchEvent(ev);
	}

	/**
	 * 头部不可点击；点击尾部即加载更多，不交给条目点击监听。
	 */
	@Override
	public boolean performItemClick(View view, int position, long id) {
		// Taps on the header row are not reported to the item-click listener.
		if (position < getHeaderViewsCount()) {
			return false;
		}
		ListAdapter adapter = getAdapter();
		// Header and footer are both in getAdapter's count; with 5 items the count is 7 and
		// position 6 is the footer.
		if (view == tv_xListViewFooter
				|| (adapter != null && position >= adapter.getCount() - getFooterViewsCount())) {
			startLoadMore();
			return true;
		}
		return super.performItemClick(view, position, id);
	}

	// 滑动到底部停下时加载更多（列表内容超过一屏时）
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// While the header row at position 0 is visible, scrolling never loads; only a footer tap
		// does.
		if (scrollState == OnScrollListener.SCROLL_STATE_IDLE
				&& getFirstVisiblePosition() > 0
				&& getLastVisiblePosition() >= getCount() - 1) {
			startLoadMore();
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
	}

	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();
	}
}
