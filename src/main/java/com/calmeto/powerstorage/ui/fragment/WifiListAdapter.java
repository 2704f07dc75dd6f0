/*
 * Feeds a list of scanned networks into rows that show each network's name and a signal icon. Each
 * network is a map with "SSID" and "LEVEL" strings. Rows are recycled through a WifiListViewHolder
 * kept in the view tag, so findViewById runs only once per inflated row.
 */
package com.calmeto.powerstorage.ui.fragment;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.calmeto.smartclient.ems.nicest.R;

import java.util.HashMap;
import java.util.List;

class WifiListAdapter extends BaseAdapter
{


	private List<HashMap<String, String>> items;
	final LinkFragment fragment;

	public WifiListAdapter(final LinkFragment linkFragment,
			final List<HashMap<String, String>> scanResults)
	{
		fragment = linkFragment;

		items = scanResults;
	}

	@Override
	public int getCount()
	{
		// A null list shows as zero rows instead of failing.
		return items == null ? 0 : items.size();
	}

	@Override
	public Object getItem(int position)
	{
		return items.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		WifiListViewHolder vh = null;

		if (convertView == null)
		{
			vh = new WifiListViewHolder(this);

			convertView = View.inflate(fragment.getActivity(), R.layout.item_wifi_list_connect_fragment_local,
                    null);

			vh.icon = (ImageView) convertView.findViewById(R.id.iv_inverter);
			vh.ssidText = (TextView) convertView.findViewById(R.id.tv_ssid);
			vh.signalIcon = (ImageView) convertView.findViewById(R.id.iv_signal);

			convertView.setTag(vh);
		}
		else
		{
			vh = (WifiListViewHolder) convertView.getTag();
		}

		// Concatenating with "" makes a missing SSID appear as the text "null" rather than passing
		// null to setText.
		vh.ssidText.setText(items.get(position).get("SSID") + "");
		// LEVEL must parse as an integer that is a valid index into signalIcons. For example, "2"
		// selects signalIcons[2], while a non-numeric value throws NumberFormatException.
		final int level = Integer.parseInt(items.get(position).get("LEVEL"));
		vh.signalIcon.setImageResource(fragment.signalIcons[level]);
		return convertView;
	}


}
