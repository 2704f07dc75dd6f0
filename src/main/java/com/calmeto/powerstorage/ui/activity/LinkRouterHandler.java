/*
 * Routes messages to the router setting activity's result methods on the handler's looper thread,
 * choosing by msg.what. Each method receives the whole Message, and what values outside 0 to 3 are
 * dropped.
 */
package com.calmeto.powerstorage.ui.activity;

import android.os.Handler;
import android.os.Message;

/**
 * Collector replies for the router setting screen: what 0 SSID, 1 password, 2 reboot, 3 error.
 */
class LinkRouterHandler extends Handler
{
	final LinkRouterSettingActivity activity;

	LinkRouterHandler(LinkRouterSettingActivity context)
	{
		activity = context;
	}

	@Override
	public void handleMessage(Message msg)
	{
		switch (msg.what) {
			case 0:
				activity.handleSsidResult(msg);
				break;
			case 1:
				activity.handlePwdResult(msg);
				break;
			case 2:
				activity.handleRebootResult(msg);
				break;
			case 3:
				activity.handleCollectorResult(msg);
				break;
			default:
				break;
		}
	}
}
