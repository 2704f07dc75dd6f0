/*
 * Handles the confirm click by reporting onConfirm to the dialog's listener when one is set, then
 * dismisses the dialog whether or not a listener exists.
 */
package com.calmeto.powerstorage.ui.fragment;

import android.view.View;

class RouterTipConfirmListener implements View.OnClickListener
{

	RouterTipConfirmListener(final RouterTipDialogFragment routerTipDialogFragment)
	{
		fragment = routerTipDialogFragment;
	}

	final RouterTipDialogFragment fragment;

	@Override
	public void onClick(View view)
	{
		if(fragment.listener != null)
		{
			fragment.listener.onConfirm(fragment);
		}

		fragment.dismiss();
	}
}
