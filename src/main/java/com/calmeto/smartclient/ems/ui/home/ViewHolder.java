/*
 * Holds one row's two text views so EnergyDataAdapter looks them up only once per inflated row.
 */
package com.calmeto.smartclient.ems.ui.home;

import android.widget.TextView;

class ViewHolder
{
  public TextView parText;
  public TextView valText;
  final EnergyDataAdapter adapter;
  
  ViewHolder(EnergyDataAdapter adapter)
  {
    this.adapter = adapter;
  }
}
