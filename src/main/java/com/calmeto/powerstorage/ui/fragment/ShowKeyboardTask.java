/*
 * Asks the input method manager to show the soft keyboard for the input dialog's edit field. Being
 * a Runnable, it can be posted to run once the field is on screen.
 */
package com.calmeto.powerstorage.ui.fragment;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;

class ShowKeyboardTask implements Runnable {

	final InputDialogFragment dialog;

	ShowKeyboardTask(InputDialogFragment dialog) {
		this.dialog = dialog;     
	}

	@Override
	public void run() {
		// Show soft keyboard
		InputMethodManager imm = (InputMethodManager) this.dialog.inputView.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(this.dialog.inputView, 0);
	}
    
}
