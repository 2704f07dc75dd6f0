/*
 * Handles the input dialog's cancel button. It sets inputValue to null so the listener sees no
 * value, reports the cancellation, then dismisses the dialog.
 */
package com.calmeto.powerstorage.ui.fragment;

import android.view.View;

class InputCancelClickListener implements View.OnClickListener {

	final InputDialogFragment dialog;

	InputCancelClickListener(InputDialogFragment dialog) {
		this.dialog = dialog;     
	}

	@Override
	public void onClick(View v) {
		dialog.inputValue = null;
		dialog.listener.onInputCancelled(dialog);
		dialog.dismiss();
	}
}
