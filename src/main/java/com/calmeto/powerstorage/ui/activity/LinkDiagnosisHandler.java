package com.calmeto.powerstorage.ui.activity;

import android.os.Handler;
import android.os.Message;

/**
 * Collector replies for the diagnosis screen: what 0 reboot, 1 diagnosis, 2 error (arg1 = code).
 */
class LinkDiagnosisHandler extends Handler
{
	final LinkDiagnosisActivity activity;

	LinkDiagnosisHandler(LinkDiagnosisActivity context)
	{
		activity = context;
	}

	@Override
	public void handleMessage(Message msg)
	{
		// Unknown what values are ignored. Each handler gets the whole Message, so it can read
		// arg1 and obj itself.
		switch (msg.what) {
			case 0:
				activity.handleRebootResult(msg);
				break;
			case 1:
				activity.handleDiagnoseResult(msg);
				break;
			case 2:
				activity.showResultTip(msg);
				break;
			default:
				break;
		}
	}
}
