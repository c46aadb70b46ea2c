/*
 * Adapts a StickyListHeadersAdapter for a plain ListView by wrapping each item view in a vertical
 * row that can also hold the group header above it. Count, id, view-type and enabled queries go
 * straight to the delegate. Observers register on the delegate itself, so its notifyDataSetChanged
 * reaches the list directly. getView hands the row's previous item and header back to the delegate
 * as convert views.
 */
package com.syvovik.ui;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

/**
 * 包装 StickyListHeadersAdapter：每组第一行（position 0，或 getHeaderName 不为 null 的行）在条目上方显示组头。
 * position 与被包装适配器一致。
 */
public class AdapterWrapper extends BaseAdapter {

	private Context context;
	private StickyListHeadersAdapter delegate;

	public AdapterWrapper(Context context, StickyListHeadersAdapter delegate) {
		this.context = context;
		this.delegate = delegate;
	}

	@Override
	public int getCount() {
		return delegate.getCount();
	}

	@Override
	public Object getItem(int position) {
		return delegate.getItem(position);
	}

	@Override
	public long getItemId(int position) {
		return delegate.getItemId(position);
	}

	@Override
	public boolean hasStableIds() {
		return delegate.hasStableIds();
	}

	@Override
	public int getViewTypeCount() {
		return delegate.getViewTypeCount();
	}

	@Override
	public int getItemViewType(int position) {
		return delegate.getItemViewType(position);
	}

	@Override
	public boolean areAllItemsEnabled() {
		return delegate.areAllItemsEnabled();
	}

	@Override
	public boolean isEnabled(int position) {
		return delegate.isEnabled(position);
	}

	// 数据变化直接由被包装的适配器通知列表
	@Override
	public void registerDataSetObserver(DataSetObserver observer) {
		delegate.registerDataSetObserver(observer);
	}

	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
		delegate.unregisterDataSetObserver(observer);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled view is reused only if it is one of this wrapper's rows; anything else gets a
		// new row.
		HeaderRow row = convertView instanceof HeaderRow ? (HeaderRow) convertView
				: new HeaderRow(context);
		// The row is passed as parent, so the delegate inflates against it.
		View item = delegate.getView(position, row.item, row);
		View header = null;
		// Position 0 always gets a header; any later row gets one only when getHeaderName is
		// non-null. With names null, "B", null, rows 0 and 1 show headers and row 2 does not.
		if (position == 0 || delegate.getHeaderName(position) != null) {
			header = delegate.getHeaderView(position, row.header, row);
		}
		row.bind(header, item);
		return row;
	}

	/**
	 * 一行：可选的组头 + 条目
	 */
	private static class HeaderRow extends LinearLayout {
		View header;// 最近一次的组头，不显示时保留以便复用
		View item;

		HeaderRow(Context context) {
			super(context);
			setOrientation(LinearLayout.VERTICAL);
		}

		void bind(View newHeader, View newItem) {
			// Clearing first keeps a stale header out of a reused row whose new position has none;
			// the header field still keeps the old header for later reuse.
			removeAllViews();
			if (newHeader != null) {
				header = newHeader;
				add(newHeader);
			}
			item = newItem;
			add(newItem);
		}

		private void add(View child) {
			// A view handed back by the delegate may still sit in another row, and addView fails
			// for a child that already has a parent, so it is detached first.
			if (child.getParent() instanceof ViewGroup) {
				((ViewGroup) child.getParent()).removeView(child);
			}
			addView(child, new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		}
	}

	/**
	 * Callback shape for header taps: the header view, the item's position and its header name.
	 */
	public interface OnHeaderClickListener {
		void onHeaderClick(View header, int itemPosition, String headerName);
	}
}
