package com.calmeto.powerstorage.ui.activity;

import android.view.View;

import com.calmeto.powerstorage.link.timer.RepeatingTimer;
import com.calmeto.powerstorage.ui.fragment.MessageDialogFragment;
import com.calmeto.smartclient.ems.nicest.R;

/**
 * Ends a router setting that got no answer: hides the progress, gives the inputs back and shows
 * the timeout message the way handleCollectorResult does.
 */
class RouterTimeoutTimer extends RepeatingTimer
{
	final LinkRouterSettingActivity activity;

	RouterTimeoutTimer(LinkRouterSettingActivity context, long intervalMills, long periodMills)
	{
		super(intervalMills, periodMills);
		activity = context;
	}

	@Override
	public void onFire()
	{
		// Hides the progress and re-enables the inputs before the message, so the screen is usable
		// again.
		activity.savingProgressView.setVisibility(View.GONE);
		activity.enableInputs();
		// The activity's class name is the fragment tag.
		MessageDialogFragment.newInstance(activity.getString(R.string.collector_result_tip_timeout))
				.show(activity.getSupportFragmentManager(), activity.getClass().getName());
	}

	@Override
	public void onTick(long remaining)
	{
	}
}
