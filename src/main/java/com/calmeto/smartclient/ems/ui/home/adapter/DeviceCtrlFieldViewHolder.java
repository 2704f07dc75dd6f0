package com.calmeto.smartclient.ems.ui.home.adapter;

import android.widget.TextView;

/**
 * Caches the name text view of a control field row.
 */
class DeviceCtrlFieldViewHolder
{
  TextView nameText;
  final DeviceCtrlFieldAdapter adapter;
  
  DeviceCtrlFieldViewHolder(DeviceCtrlFieldAdapter adapter)
  {
	  this.adapter = adapter;
  }


}
