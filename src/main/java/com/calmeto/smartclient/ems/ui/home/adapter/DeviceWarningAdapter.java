/*
 * Shows each DeviceWarningBean as an alarm row: its sn, gts, pn, desc and code fields as text, a
 * status line whose wording and color follow the handle flag, and an icon chosen by level. Rows
 * are inflated from alarm_item once and then rebound through a DeviceWarningViewHolder stored in
 * the view tag.
 */
package com.calmeto.smartclient.ems.ui.home.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.calmeto.smartclient.ems.entity.DeviceWarningBean;
import com.calmeto.smartclient.ems.nicest.R;

import java.util.List;

public class DeviceWarningAdapter
  extends BaseAdapter
{
  private List<DeviceWarningBean> items;
  private Context context;
  
  /**
   * The list is kept by reference and must be non-null, since getCount reads its size.
   */
  public DeviceWarningAdapter(List<DeviceWarningBean> items, Context context)
  {
    this.context = context;
    this.items = items;
  }
  
  @Override
  public int getCount()
  {
    return this.items.size();
  }
  
  @Override
  public Object getItem(int position)
  {
    return this.items.get(position);
  }
  
  @Override
  public long getItemId(int position)
  {
    // Ids are row positions, so they change when the list is reordered and do not identify a
    // warning.
    return position;
  }
  
  @Override
  public View getView(int position, View convertView, ViewGroup parent)
  {
    DeviceWarningViewHolder holder;
    if (convertView == null)
    {
      holder = new DeviceWarningViewHolder(this);
      convertView = LayoutInflater.from(this.context).inflate(R.layout.alarm_item, null);
      
      holder.snText = ((TextView)convertView.findViewById(R.id.name));
      holder.gtsText = ((TextView)convertView.findViewById(R.id.starttime_tv));
      holder.pnText = ((TextView)convertView.findViewById(R.id.pn_tv));
      holder.deviceTypeText = ((TextView)convertView.findViewById(R.id.devcice_typletv));
      holder.infoText = ((TextView)convertView.findViewById(R.id.info_tv));
      holder.codeText = ((TextView)convertView.findViewById(R.id.code));
      holder.statusText = ((TextView)convertView.findViewById(R.id.status));
      holder.typeIcon = ((ImageView)convertView.findViewById(R.id.typle));
      
      convertView.setTag(holder);
    }
    else
    {
      holder = (DeviceWarningViewHolder)convertView.getTag();
    }
    // Each bind resets the texts, the status and the icon, so a recycled row shows nothing left
    // over from its previous warning.
    DeviceWarningBean warningBean = this.items.get(position);
    holder.snText.setText(warningBean.sn);
    holder.gtsText.setText(warningBean.gts);
    holder.pnText.setText(warningBean.pn);
    holder.infoText.setText(warningBean.desc);
    holder.codeText.setText(warningBean.code);
    
    // When handle is true the row shows the cleared text in the handled color. When it is false
    // the row shows the not-cleared text in the unhandled color.
    holder.statusText.setText(warningBean.handle ? R.string.cleared : R.string.not_cleared);
    holder.statusText.setTextColor(this.context.getResources().getColor(warningBean.handle ? R.color.color_text_warning_handled : R.color.color_text_warning_unhandle));
    // Only level 0 gets the alarm icon, and every other level, such as 1 or -1, gets the fault
    // icon.
    if (warningBean.level == 0) {
      holder.typeIcon.setBackgroundDrawable(this.context.getResources().getDrawable(R.drawable.ic_alarm));
    } else {
      holder.typeIcon.setBackgroundDrawable(this.context.getResources().getDrawable(R.drawable.ic_fault));
    }
    return convertView;
  }
}
