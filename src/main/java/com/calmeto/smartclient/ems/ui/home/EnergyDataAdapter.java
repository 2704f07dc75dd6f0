/*
 * Turns a list of EnergySystemDataBean.DataItem entries into rows that each show a parameter name
 * and its value with unit. Each row is inflated once and then reused through the ViewHolder stored
 * as its view tag, so getView only refills the two text views.
 */
package com.calmeto.smartclient.ems.ui.home;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.calmeto.smartclient.ems.entity.EnergySystemDataBean;
import com.calmeto.smartclient.ems.nicest.R;

import java.util.List;

class EnergyDataAdapter
  extends BaseAdapter
{
  final DeviceDetailPagerActivity activity;
  private Context context;
  private List<EnergySystemDataBean.DataItem> items;
  
  public EnergyDataAdapter(DeviceDetailPagerActivity activity, Context mContext, List<EnergySystemDataBean.DataItem> datas)
  {
    this.activity = activity;
    this.context = mContext;
    this.items = datas;
  }
  
  public int getCount()
  {
    // A null list counts as empty, so the list shows no rows instead of failing.
    if (this.items != null) {
      return this.items.size();
    }
    return 0;
  }
  
  public Object getItem(int position)
  {
    return this.items.get(position);
  }
  
  public long getItemId(int position)
  {
    return position;
  }
  
  public View getView(int position, View convertView, ViewGroup parent)
  {
    ViewHolder viewHolder;
    // A reused view already carries the ViewHolder that was set as its tag when it was first
    // inflated.
    if (convertView == null)
    {
      viewHolder = new ViewHolder(this);
      convertView = View.inflate(this.context, R.layout.item_divice_detail, null);
      convertView.setTag(viewHolder);
      viewHolder.parText = ((TextView)convertView.findViewById(R.id.tv_par));
      viewHolder.valText = ((TextView)convertView.findViewById(R.id.tv_val_unit));
    }
    else
    {
      viewHolder = (ViewHolder)convertView.getTag();
    }
    EnergySystemDataBean.DataItem dataItem = this.items.get(position);
    String par = dataItem.par;
    String val = dataItem.val;
    String unit = dataItem.unit;
    // A missing parameter or value shows as "-" and a missing unit shows as nothing. For val
    // "12.5" and unit "kW" the second view reads "12.5kW", and for a null val with unit "kW" it
    // reads "-kW".
    String nonNullPar = par != null ? par : "-";
    String nonNullVal = val != null ? val : "-";
    String nonNullUnit = unit != null ? unit : "";
    
    viewHolder.parText.setText(nonNullPar);
    
    viewHolder.valText.setText(nonNullVal + nonNullUnit);
    
    return convertView;
  }

}
