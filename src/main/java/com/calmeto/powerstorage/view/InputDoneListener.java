/*
 * Treats the keyboard Done action as a confirm by copying the field text into inputValue and
 * calling onConfirm. Any other action returns false, so default handling runs.
 */
package com.calmeto.powerstorage.view;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

class InputDoneListener implements TextView.OnEditorActionListener
{

	InputDoneListener(final InputDialog inputDialog)
	{
		dialog = inputDialog;
	}

	final InputDialog dialog;

	@Override
	public boolean onEditorAction(TextView view, int actionId, KeyEvent event)
	{
		if (actionId == EditorInfo.IME_ACTION_DONE)
		{
			dialog.inputValue = dialog.inputField.getText().toString();
			dialog.callback.onConfirm(dialog);
			return true;
		}

		return false;
	}
}
