/*
 * Handles the input dialog's confirm button. It copies the edit text into inputValue before
 * calling onInputConfirmed, so the listener can read the value from the dialog, then dismisses the
 * dialog.
 */
package com.calmeto.powerstorage.ui.fragment;

import android.view.View;

class InputConfirmClickListener implements View.OnClickListener {

	final InputDialogFragment dialog;

	InputConfirmClickListener(InputDialogFragment dialog) {
		this.dialog = dialog;     
	}

	@Override
	public void onClick(View v) {
		dialog.inputValue = dialog.inputView.getText().toString();
		dialog.listener.onInputConfirmed(dialog);
		dialog.dismiss();
	}
}
