/*
 * Shows each DeviceCtrlFieldBean as a row with its name, reusing rows through a
 * DeviceCtrlFieldViewHolder kept in the view tag.
 */
package com.calmeto.smartclient.ems.ui.home.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.calmeto.smartclient.ems.entity.DeviceCtrlFieldBean;
import com.calmeto.smartclient.ems.nicest.R;

import java.util.List;

public class DeviceCtrlFieldAdapter
  extends BaseAdapter
{
  private List<DeviceCtrlFieldBean> items;
  private Context context;
  
  public DeviceCtrlFieldAdapter(List<DeviceCtrlFieldBean> items, Context mContext)
  {
    // Keeps the caller's list reference, not a copy, so later changes to that list appear once
    // notifyDataSetChanged is called. The list must not be null, because getCount reads its size.
    this.items = items;
    this.context = mContext;
  }
  
  public int getCount()
  {
    return this.items.size();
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
    DeviceCtrlFieldViewHolder holder;
    if (convertView == null)
    {
      holder = new DeviceCtrlFieldViewHolder(this);
      convertView = LayoutInflater.from(this.context).inflate(R.layout.item_device_ctrl_list, null);
      
      holder.nameText = ((TextView)convertView.findViewById(R.id.tv_ctrl_field));
      
      convertView.setTag(holder);
    }
    else
    {
      holder = (DeviceCtrlFieldViewHolder)convertView.getTag();
    }
    // Set on every bind, for new and recycled rows alike, so each row gets the same selector
    // background.
    convertView.setBackgroundResource(R.drawable.selector_bg_back_rl);
    DeviceCtrlFieldBean fieldBean = this.items.get(position);
    // A null name shows as empty text.
    holder.nameText.setText(fieldBean.name);
    return convertView;
  }
}
