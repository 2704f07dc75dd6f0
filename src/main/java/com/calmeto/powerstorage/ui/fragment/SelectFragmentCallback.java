/*
 * Receives a SelectDialogFragment after a row click has stored its selectedValue.
 */
package com.calmeto.powerstorage.ui.fragment;

public interface SelectFragmentCallback
{
	void onSelect(SelectDialogFragment sFragment);
}
