/*
 * On click, notifies the message dialog's listener if one is set, then dismisses the dialog
 * whether or not a listener was present.
 */
package com.calmeto.powerstorage.ui.fragment;

import android.view.View;

class MessageDialogClickListener implements View.OnClickListener
{

	MessageDialogClickListener(final MessageDialogFragment messageDialogFragment)
	{
		fragment = messageDialogFragment;
	}

	final MessageDialogFragment fragment;

	@Override
	public void onClick(View view)
	{
		if (fragment.listener != null)
		{
			fragment.listener.onConfirm(fragment);
		}

		fragment.dismiss();
	}
}
