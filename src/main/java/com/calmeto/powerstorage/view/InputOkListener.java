/*
 * Confirms the input on click by storing the field text in inputValue and calling onConfirm,
 * without dismissing the dialog.
 */
package com.calmeto.powerstorage.view;

import android.view.View;

class InputOkListener implements View.OnClickListener
{

	InputOkListener(final InputDialog inputDialog)
	{
		dialog = inputDialog;
	}

	final InputDialog dialog;

	@Override
	public void onClick(View v)
	{
		dialog.inputValue = dialog.inputField.getText().toString();
		dialog.callback.onConfirm(dialog);
	}
}
