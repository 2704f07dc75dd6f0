/*
 * Feeds plain strings to a ListView using the function-list row layout. Each row shows its string
 * as the name, plus a read-only or read-write icon chosen by the owning BaseListFragment's
 * readWrite flag. Rows are recycled through a StringItemViewHolder kept in the view tag.
 */
package com.calmeto.powerstorage.ui.fragment;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.calmeto.smartclient.ems.nicest.R;

import java.util.List;

class StringListAdapter extends BaseAdapter {
	final BaseListFragment fragment;
	private List<String> items;

	/**
	 * The list is stored by reference. A null list gives zero rows through getCount.
	 */
	public StringListAdapter(BaseListFragment fragment, List items) {
		this.fragment = fragment;
		this.items = items;
	}

	public String getItemAt(int position) {
		return this.items.get(position);
	}

	@Override
	public int getCount() {
		return this.items == null ? 0 : this.items.size();
	}

	@Override
	public Object getItem(int position) {
		return getItemAt(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		StringItemViewHolder holder;

		// Reuse of view
		if (convertView == null) {
			holder = new StringItemViewHolder(this);
			convertView = View.inflate(this.fragment.activity, R.layout.item_function_list_local, null);
			holder.nameText = convertView.findViewById(R.id.param_list_item_textview_paramname);
			holder.editFlagView = convertView.findViewById(R.id.param_list_item_view_editflag);
			convertView.setTag(holder);
		}
		else {
			holder = (StringItemViewHolder) convertView.getTag();
		}

		String name = this.items.get(position);
		// The text is cleared first so a recycled row never keeps the previous string when the new
		// one is null or empty.
		holder.nameText.setText("");
		if (!TextUtils.isEmpty(name)) {
			holder.nameText.setText(name);
		}

		// The icon is reset on each bind because recycled rows keep their old background.
		holder.editFlagView.setBackgroundResource(R.drawable.icon_readonly);
		if (this.fragment.readWrite) {
			holder.editFlagView.setBackgroundResource(R.drawable.icon_readwrite);
		}

		return convertView;
	}

}
