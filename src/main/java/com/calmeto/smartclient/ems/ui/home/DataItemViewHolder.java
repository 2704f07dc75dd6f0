/*
 * Holds the two text views of one device data row, so a recycled row needs no view lookup.
 */
package com.calmeto.smartclient.ems.ui.home;

import android.widget.TextView;

class      DataItemViewHolder {
   final DataItemAdapter adapter;


  public TextView tvParam;
  public TextView tvValue;


  DataItemViewHolder(DataItemAdapter adapter)
  {
    this.adapter = adapter;
  }
}
