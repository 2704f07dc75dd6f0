/*
 * Lets the keyboard's Done action confirm the input dialog the same way the confirm button does:
 * store the text, notify the listener, then dismiss.
 */
package com.calmeto.powerstorage.ui.fragment;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

class InputEditorActionListener implements TextView.OnEditorActionListener {

	final InputDialogFragment dialog;

	InputEditorActionListener(InputDialogFragment dialog) {
		this.dialog = dialog;     
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		boolean handled = false;
		if (actionId == EditorInfo.IME_ACTION_DONE) {
			handled = true;
			dialog.inputValue = dialog.inputView.getText().toString();
			dialog.listener.onInputConfirmed(dialog);
			dialog.dismiss();
		}
		// Returning false for any other action leaves that action to the editor's default
		// handling.
		return handled;
	}
}
