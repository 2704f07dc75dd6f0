/*
 * Turns a tap on a parameter row into a dialog. It takes the row's ParamListItem from the
 * activity's adapter, then opens a SelectDialog of option names for an EnumParam or BitFieldParam
 * and an InputDialog for anything else. Both dialogs get the param id, the row position, the
 * current value text and the activity as their callback.
 */
package com.calmeto.powerstorage.ui.activity;

import android.view.View;
import android.widget.AdapterView;

import com.calmeto.powerstorage.config.BitFieldParam;
import com.calmeto.powerstorage.config.DataBlock;
import com.calmeto.powerstorage.config.EnumParam;
import com.calmeto.powerstorage.ui.ParamListItem;
import com.calmeto.powerstorage.view.InputDialog;
import com.calmeto.powerstorage.view.SelectDialog;

import java.util.Map;

/**
 * Row tap: enum and bit-field params choose one of their option names, every other param is typed
 * in with the keyboard its step size names.
 */
class ParamItemClickListener implements AdapterView.OnItemClickListener
{
	final ReadWriteParamListActivity activity;

	ParamItemClickListener(ReadWriteParamListActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		ParamListItem item = (ParamListItem) activity.adapter.getItem(position);
		DataBlock param = item.getParam();
		if (param instanceof EnumParam || param instanceof BitFieldParam)
		{
			// Option names are listed in the iteration order of the map's values, which depends on
			// the Map implementation the param returns.
			Map<Integer, String> valueMap = param instanceof EnumParam
					? ((EnumParam) param).getValueMap() : ((BitFieldParam) param).getValueMap();
			new SelectDialog(activity, param.getId(), position, item.getName(), param.getValueText(),
					valueMap.values().toArray(new String[0]), activity).show();
		}
		else
		{
			// The step size goes to the dialog along with the description text.
			new InputDialog(activity, param.getId(), position, item.getName(), param.getValueText(),
					item.getDescription(), param.getStepSize(), activity).show();
		}
	}
}
