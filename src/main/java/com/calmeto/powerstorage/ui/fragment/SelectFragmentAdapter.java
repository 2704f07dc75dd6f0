/*
 * Supplies the rows of a selection list for a SelectDialogFragment, with row positions mapping
 * directly to indices in valueList. Each row shows one option, translated through the string
 * resource whose name equals the option when such a resource exists. Recycled row views are reused
 * rather than inflated again.
 */
package com.calmeto.powerstorage.ui.fragment;

import android.annotation.SuppressLint;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.calmeto.smartclient.ems.nicest.R;

class SelectFragmentAdapter extends BaseAdapter
{

	public SelectFragmentAdapter(final SelectDialogFragment selectDialogFragment, final String[] valueList, final String selectedValue)
	{
		fragment = selectDialogFragment;

		this.valueList = valueList;

		this.selectedValue = selectedValue;

		// The inflater comes from the fragment's activity, so the adapter must be built while the
		// fragment is attached to one.
		this.inflater = fragment.getActivity().getLayoutInflater();
	}

	final SelectDialogFragment fragment;
	private LayoutInflater inflater;
	private String[] valueList = null;
	private String selectedValue = null;

	@Override
	public int getCount()
	{
		// valueList must not be null, because its length is the row count.
		return valueList.length;
	}

	@Override
	public Object getItem(int position)
	{
		return valueList[position];
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View itemLayout, ViewGroup parent)
	{

		String value = "";

		if (itemLayout == null)
		{

			// Only a new row is inflated here; a recycled row passed in is relabeled below.
			itemLayout = inflater.inflate(R.layout.param_value_list_item_local, null);
		}

		// 显示控件
		TextView textView = (TextView) itemLayout.findViewById(R.id.param_value_list_item_textview);
		Resources r = fragment.getResources();
		// If no resource matches (identifier 0), the option shows its own name.
		int resId = r.getIdentifier(valueList[position], "string", fragment.getActivity().getPackageName());
		value = resId != 0 ? r.getString(resId) : valueList[position];

		textView.setText(value);

		// 判断选中状态
		if (valueList[position].equalsIgnoreCase(selectedValue))
		{
		}

		return itemLayout;
	}
}
