/*
 * Lists a device's parameter readings as rows of a name and a value with its unit. Each row view
 * is inflated once and reused through a DataItemViewHolder kept in the view's tag. Missing names
 * and values show as a dash, and a missing unit shows as nothing.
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

 class  DataItemAdapter
   extends  BaseAdapter
{
    private Context     context;
    private List<EnergySystemDataBean.DataItem> items;

    final DeviceDetailActivity activity;

    public DataItemAdapter(DeviceDetailActivity activity,Context context, List<EnergySystemDataBean.DataItem> items) {
        this.activity = activity;
        this.context = context;
        this.items   = items;
    }

    @Override
    public int getCount() {
        // A null list counts as zero rows, so the list shows nothing and the empty-view check in
        // the detail callback sees a count of 0.
        return items != null ? items.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        DataItemViewHolder holder;
        // A null convertView means no row can be recycled. The new holder is stored as the view's
        // tag, so later calls for a recycled row skip findViewById.
        if (convertView == null) {
            holder = new DataItemViewHolder(this);
            convertView = View.inflate(context, R.layout.item_divice_detail, null);
            convertView.setTag(holder);
            holder.tvParam = ((TextView)convertView.findViewById(R.id.tv_par));
            holder.tvValue = ((TextView)convertView.findViewById(R.id.tv_val_unit));
        } else {
            holder = (DataItemViewHolder)convertView.getTag();
        }

        EnergySystemDataBean.DataItem item = items.get(position);
        String par  = item.par;
        String val  = item.val;
        String unit = item.unit;

        // With par null, val 12.5 and unit V, the row reads - and 12.5V. With val also null it
        // reads - and - alone.
        par  = par  != null ? par  : "-";
        val  = val  != null ? val  : "-";
        unit = unit != null ? unit : "";

        holder.tvParam.setText(par);
        holder.tvValue.setText(val + unit);
        return convertView;
    }
}
