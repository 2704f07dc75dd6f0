/*
 * Keeps the Back key from closing the dialog this listener is attached to, while every other key
 * passes through to normal handling.
 */
package com.calmeto.powerstorage.ui.fragment;

import android.content.DialogInterface;
import android.view.KeyEvent;

class BackKeyListener implements DialogInterface.OnKeyListener
{

	BackKeyListener(final RouterTipDialogFragment routerTipDialogFragment)
	{
		dialog = routerTipDialogFragment;
	}

	final RouterTipDialogFragment dialog;

	@Override
	public boolean onKey(DialogInterface dialog, final int keyCode, KeyEvent event)
	{

		// 屏蔽返回键
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			// Returning true marks the event as handled, so the default Back handling does not
			// run.
			return true;
		}
		else
		{
			return false;
		}
	}
}
