/*
 * On a row click, stores the option at that position as the fragment's selectedValue, reports it
 * through onSelect, then dismisses the fragment.
 */
package com.calmeto.powerstorage.ui.fragment;

import android.view.View;
import android.widget.AdapterView;

class SelectFragmentItemClickListener implements AdapterView.OnItemClickListener
{

	SelectFragmentItemClickListener(final SelectDialogFragment selectDialogFragment)
	{
		fragment = selectDialogFragment;
	}

	final SelectDialogFragment fragment;

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position, long id)
	{

		fragment.selectedValue = fragment.valueList[position];

		// The listener is called without a null check, so it must be set before any row can be
		// clicked.
		fragment.listener.onSelect(fragment);

		fragment.dismiss();
	}
}
