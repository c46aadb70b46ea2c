/*
 * Extends ListAdapter so each position also supplies a header view and a header name string.
 */
package com.syvovik.ui;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;

public interface StickyListHeadersAdapter extends ListAdapter {
	public View getHeaderView(int position, View convertView, ViewGroup parent);

	public String getHeaderName(int position);

}
