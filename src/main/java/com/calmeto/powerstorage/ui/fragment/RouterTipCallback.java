/*
 * Receives the confirm or cancel choice from a router tip dialog before the dialog is dismissed.
 */
package com.calmeto.powerstorage.ui.fragment;

public interface RouterTipCallback
{
	void onConfirm(final RouterTipDialogFragment rFragment);

	void onCancel(final RouterTipDialogFragment routerTipDialogFragment);
}
