/*
 * Adapter that shows a read-only list of name/value pairs, one row per KeyValue. Rows are added
 * with addItem. getItems returns the live list, so a caller can change a KeyValue's value and call
 * notifyDataSetChanged to redraw its row.
 */
package com.calmeto.powerstorage.ui.activity;

import android.annotation.SuppressLint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.calmeto.powerstorage.ui.KeyValue;
import com.calmeto.smartclient.ems.nicest.R;

import java.util.ArrayList;
import java.util.List;

    class ReadonlyDeviceInfoAdapter extends BaseAdapter
    {
        final ReadonlyParamListActivity activity;
        private LayoutInflater inflater;
        /**
         * Row positions map straight to list indexes; getItemId returns the position itself.
         */
        private ArrayList<KeyValue> items = new ArrayList<>();

        public ReadonlyDeviceInfoAdapter(ReadonlyParamListActivity activity)
        {
            this.activity = activity;
            inflater = activity.getLayoutInflater();
        }

        public List<KeyValue> getItems()
        {
            return items;
        }
        public void addItem(KeyValue item)
        {
            items.add(item);
        }

        @Override
        public int getCount()
        {
            return items.size();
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

        /**
         * Reuses a recycled row when one is given, and otherwise inflates without a parent. Both
         * text views are set on every call, so recycled rows never keep stale text.
         */
        @SuppressLint("InflateParams")
        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            if (convertView==null) {
                convertView = inflater.inflate(R.layout.device_info_list_item_local, null);
            }

            KeyValue item = items.get(position);
            TextView tv;
            tv = (TextView) convertView.findViewById(R.id.device_info_list_item_key);
            tv.setText(item.getName());
            tv = (TextView) convertView.findViewById(R.id.device_info_list_item_value);
            tv.setText(item.getValue());

            return convertView;
        }
    }
