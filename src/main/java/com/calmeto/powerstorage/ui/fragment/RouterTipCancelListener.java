/*
 * Handles the cancel click by reporting onCancel to the dialog's listener when one is set, then
 * dismisses the dialog whether or not a listener exists.
 */
package com.calmeto.powerstorage.ui.fragment;

import android.view.View;

class RouterTipCancelListener implements View.OnClickListener
{

	RouterTipCancelListener(final RouterTipDialogFragment routerTipDialogFragment)
	{
		fragment = routerTipDialogFragment;
	}

	final RouterTipDialogFragment fragment;

	@Override
	public void onClick(View view)
	{
		if(fragment.listener != null)
		{
			fragment.listener.onCancel(fragment);
		}

		fragment.dismiss();
	}
}
