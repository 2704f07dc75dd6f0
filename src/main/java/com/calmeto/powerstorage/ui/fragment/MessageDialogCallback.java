/*
 * Receives a message dialog after its click listener fires, just before the dialog is dismissed.
 */
package com.calmeto.powerstorage.ui.fragment;

public interface MessageDialogCallback
{

	void onConfirm(MessageDialogFragment fragment);
}
