/*
 * Shows Wi-Fi scan entries, each a map with SSID, SEC and LEVEL strings, as rows with a signal
 * icon, name, security label and radio button. Rows are recycled through a ViewHolder kept in the
 * view's tag, and every field is rebound on each call.
 */
package com.calmeto.powerstorage.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.calmeto.powerstorage.link.wifi.ResourceIds;
import com.calmeto.powerstorage.link.wifi.WiFiAdmin;
import com.calmeto.smartclient.ems.nicest.R;

import java.util.HashMap;
import java.util.List;

public class WifiListAdapter extends BaseAdapter{

	private LayoutInflater inflater;
	private List<HashMap<String, String>> items;

	public WifiListAdapter(Context context, List<HashMap<String, String>> items) {
		inflater = LayoutInflater.from(context);
		this.items = items;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	/**
	 * Returns the position itself, not the map, so callers read entries from the list they passed
	 * in.
	 */
	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		HashMap<String, String> item = items.get(position);
		ViewHolder viewHolder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_link_wifi_list_local,null);
			viewHolder = new ViewHolder(this);
			viewHolder.ssid = (TextView) convertView.findViewById(R.id.SSID_Text);
			viewHolder.security = (TextView) convertView.findViewById(R.id.Sec_Text);
			viewHolder.icon = (ImageView) convertView.findViewById(R.id.Signal_Image);
			viewHolder.selectButton = (RadioButton) convertView.findViewById(R.id.Select_Button);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		// Child views are made non-clickable and the radio is cleared, so a click reaches the list
		// row and a recycled row shows no stale check.
		viewHolder.icon.setClickable(false);
		viewHolder.ssid.setClickable(false);
		viewHolder.security.setClickable(false);
		viewHolder.selectButton.setClickable(false);
		viewHolder.selectButton.setChecked(false);
		viewHolder.ssid.setText(item.get("SSID"));
		viewHolder.security.setText(item.get("SEC"));
		viewHolder.icon.setImageResource(R.drawable.link_wifi_signal_local);

		// Encryption type 0 selects the empty state set, and any other type the attrIds state,
		// which switches the icon drawable's state.
		if (WiFiAdmin.getEncryptionType(item.get("SEC")) == 0) {
			viewHolder.icon.setImageState(ResourceIds.EMPTY_STATE_SET, true);
		} else {
			viewHolder.icon.setImageState(ResourceIds.attrIds, true);
		}

		// LEVEL sets the drawable level; a missing or non-numeric value throws
		// NumberFormatException.
		viewHolder.icon.setImageLevel(Integer.parseInt(item.get("LEVEL")));

		return convertView;
	}

}
