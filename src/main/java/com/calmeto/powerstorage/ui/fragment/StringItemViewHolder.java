/*
 * Holds one recycled row's name and edit-flag views for StringListAdapter, avoiding repeated
 * findViewById calls.
 */
package com.calmeto.powerstorage.ui.fragment;

import android.view.View;
import android.widget.TextView;

class StringItemViewHolder {
	final StringListAdapter adapter;

	public TextView nameText;
	public View editFlagView;

	StringItemViewHolder(StringListAdapter adapter) {
		this.adapter = adapter;
	}
}
