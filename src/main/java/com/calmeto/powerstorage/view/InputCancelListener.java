/*
 * Cancels the input dialog by clearing inputValue to null, notifying the callback's onCancel, and
 * then dismissing the dialog.
 */
package com.calmeto.powerstorage.view;

import android.view.View;

class InputCancelListener implements View.OnClickListener
{

	InputCancelListener(final InputDialog inputDialog)
	{
		dialog = inputDialog;
	}

	final InputDialog dialog;

	@Override
	public void onClick(View v)
	{
		dialog.inputValue = null;
		dialog.callback.onCancel(dialog);
		dialog.dismiss();
	}
}
