/*
 * Caches the views of one DeviceWarningAdapter row, found once when the row is inflated, so
 * rebinding a recycled row needs no view lookups.
 */
package com.calmeto.smartclient.ems.ui.home.adapter;

import android.widget.ImageView;
import android.widget.TextView;

class DeviceWarningViewHolder
{
  TextView snText;
  TextView gtsText;
  TextView pnText;
  TextView deviceTypeText;
  TextView infoText;
  TextView codeText;
  TextView statusText;
  ImageView typeIcon;
  final DeviceWarningAdapter adapter;
  
  DeviceWarningViewHolder(DeviceWarningAdapter adapter)
  {
	  this.adapter = adapter;
  }


}
