/*
 * Feeds a list of ParamItem entries to a ListView, one row per item showing its description and a
 * read-only or read-write icon. Rows are inflated once and recycled through a ConfigItemViewHolder
 * kept as the view tag. The owning BaseFunctionListFragment supplies the activity used for
 * inflation, the resources used to look up descriptions, and the readWrite flag that every row
 * shares.
 */
package com.calmeto.powerstorage.ui.fragment;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.calmeto.powerstorage.config.ParamItem;
import com.calmeto.smartclient.ems.nicest.R;

import java.util.List;

class ConfigItemAdapter extends BaseAdapter {
    
	final BaseFunctionListFragment fragment;
    private List<ParamItem> items;

    /**
     * The list is stored by reference. A null list gives a count of zero through getCount.
     */
    public ConfigItemAdapter(BaseFunctionListFragment fragment, List items) {
    	this.fragment = fragment;
        this.items = items;
    }
    
    public ParamItem getItemAt(int position) {
    	return this.items.get(position);
    }
    
    @Override
    public int getCount() {
    	return this.items == null? 0 : this.items.size();
    }

    @Override
    public Object getItem(int position) {
    	return getItemAt(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id is simply its position, so ids are not stable if the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ConfigItemViewHolder holder;

        // Reuse of view
        if (convertView == null) {
        	holder = new ConfigItemViewHolder(this);
            convertView = View.inflate(this.fragment.activity, R.layout.item_function_list_local, null);
            holder.nameText = convertView.findViewById(R.id.param_list_item_textview_paramname);
            holder.editFlagView = convertView.findViewById(R.id.param_list_item_view_editflag);
            convertView.setTag(holder);
        }
        else {
        	holder = (ConfigItemViewHolder) convertView.getTag();
        }

        // An empty or null description becomes "" so that getIdentifier always gets a non-null
        // name.
        String name = this.items.get(position).getDescription();
        if (TextUtils.isEmpty(name)) {
        	name = "";
        }
        // The description may be the name of a string resource
        int resId = this.fragment.getResources().getIdentifier(name, "string", this.fragment.getActivity().getPackageName());
        // getIdentifier returns 0 when no string resource has that name, so a plain label is shown
        // as is. A description that matches a string resource name is replaced by that resource's
        // localized text.
        if (resId != 0) {
        	name = this.fragment.getString(resId);
        }
        // The text is cleared first because a recycled row still holds the previous item's text.
        holder.nameText.setText("");
        if (!TextUtils.isEmpty(name)) {
        	holder.nameText.setText(name);
        }

        // The icon is set on every bind, not only on inflation, because recycled rows keep their
        // old background.
        holder.editFlagView.setBackgroundResource(R.drawable.icon_readonly);
        if (this.fragment.readWrite) {
        	holder.editFlagView.setBackgroundResource(R.drawable.icon_readwrite);
        }

        return convertView;
    }

}
