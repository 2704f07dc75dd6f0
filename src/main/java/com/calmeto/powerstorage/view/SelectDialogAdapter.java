/*
 * Turns the options array of a SelectDialog into list rows, reusing recycled row views. Each row's
 * text is the string resource named after the option, looked up in the dialog context's package,
 * and positions index straight into options.
 */
package com.calmeto.powerstorage.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.calmeto.smartclient.ems.nicest.R;

class SelectDialogAdapter extends BaseAdapter
{

	public SelectDialogAdapter(final SelectDialog selectDialog, final String[] options, final String chosenOption)
	{
		dialog = selectDialog;
		this.options = options;
		this.selectedOption = chosenOption;
		// The context comes from the dialog and is used both to inflate rows and to resolve
		// strings.
		this.context = dialog.getContext();
	}

	final SelectDialog dialog;
	private String[] options = null;
	private String selectedOption = null;
	private Context context = null;

	@Override
	public int getCount()
	{
		// options must not be null, because its length is the row count.
		return options.length;
	}

	@Override
	public Object getItem(int position)
	{
		return options[position];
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
		if (itemLayout == null)
		{
			// Only a new row is inflated here; a recycled one is relabeled below.
			itemLayout = View.inflate(context, R.layout.param_value_list_item_local, null);
		}

		// 显示控件
		Resources r = context.getResources();
		// An option with no matching string resource (identifier 0) shows its own name.
		int resId = r.getIdentifier(options[position], "string", context.getPackageName());
		String value = resId != 0 ? r.getString(resId) : options[position];
		TextView textView = (TextView) itemLayout.findViewById(R.id.param_value_list_item_textview);
		
		textView.setText(value);
		
		// 判断选中状态
		if (options[position].equalsIgnoreCase(selectedOption))
		{
		}

		return itemLayout;
	}
}
