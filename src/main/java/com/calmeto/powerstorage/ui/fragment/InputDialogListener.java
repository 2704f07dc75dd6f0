/*
 * Callbacks a host receives when an input dialog's value is confirmed or cancelled.
 */
package com.calmeto.powerstorage.ui.fragment;

public interface InputDialogListener {
	public void onInputConfirmed(InputDialogFragment dialog);
	public void onInputCancelled(InputDialogFragment dialog);
}
