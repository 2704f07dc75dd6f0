package com.calmeto.powerstorage.ui.activity;

import com.calmeto.powerstorage.link.timer.RepeatingTimer;

/**
 * Counts down on the router tip while the collector reboots, then closes the tip and the screen.
 */
class RouterSettingTimer extends RepeatingTimer
{
	final LinkRouterSettingActivity activity;

	RouterSettingTimer(LinkRouterSettingActivity context, long intervalMills, long periodMills)
	{
		super(intervalMills, periodMills);
		activity = context;
	}

	@Override
	public void onFire()
	{
		// The tip is dismissed before the activity finishes.
		activity.routerTipFragment.dismiss();
		activity.finish();
	}

	@Override
	public void onTick(long remaining)
	{
		// Whole seconds, truncated: 4999 ms remaining shows "4".
		activity.routerTipFragment.setCountDownText(String.valueOf(remaining / 1000));
	}
}
