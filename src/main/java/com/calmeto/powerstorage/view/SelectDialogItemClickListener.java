/*
 * On a row click, stores the option at that position as the dialog's selectedValue and calls
 * onSelect. The dialog itself is not dismissed here.
 */
package com.calmeto.powerstorage.view;

import android.view.View;
import android.widget.AdapterView;

class SelectDialogItemClickListener implements AdapterView.OnItemClickListener
{

	SelectDialogItemClickListener(final SelectDialog selectDialog)
	{
		dialog = selectDialog;
	}

	final SelectDialog dialog;

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position, long id)
	{
		dialog.selectedValue = dialog.options[position];
		
		dialog.listener.onSelect(dialog);
	}
}
