/*
 * Welcome-screen timer. When it fires, it opens NicestHomeActivity and finishes the welcome
 * activity, so going back does not return to it. Ticks are ignored.
 */
package com.calmeto.powerstorage;

import android.content.Intent;
import android.util.Log;

import com.calmeto.powerstorage.link.timer.RepeatingTimer;

/**
 * 设置欢迎页倒计时
 * 
 */

class WelcomeCountDownTimer extends RepeatingTimer
{

	final WelcomeMainActivity activity;

	WelcomeCountDownTimer(WelcomeMainActivity context, long intervalMills, long periodMills)
	{
		// Both timing values pass unchanged to RepeatingTimer, which defines their meaning.
		super(intervalMills, periodMills);
		activity = context;
	}

	@Override
	public void onFire()
	{
		Log.e("tag", "goon>>>>>>>>>>>>>>>>>>>>>>>>>>>");
		activity.startActivity(new Intent(activity, NicestHomeActivity.class));
		activity.finish();
	}

	@Override
	public void onTick(long remaining)
	{
	}
}
