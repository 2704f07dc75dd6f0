/*
 * Welcome screen that shows its layout, starts a WelcomeCountDownTimer when data is initialised
 * and cancels it when the activity is destroyed.
 */
package com.calmeto.powerstorage;

import android.os.Bundle;

import com.calmeto.powerstorage.link.timer.RepeatingTimer;
import com.calmeto.powerstorage.ui.activity.AnimateBaseActivity;
import com.calmeto.smartclient.ems.nicest.R;
import com.calmeto.smartclient.ems.util.Logger;

public class WelcomeMainActivity extends AnimateBaseActivity {
	private RepeatingTimer countdownTimer;

	@Override
	protected void initViews(Bundle savedInstanceState) {
	}

	@Override
	protected void setLayout() {
		setContentView(R.layout.activity_welcome_local);
	}

	@Override
	protected void initData() {
		countdownTimer = new WelcomeCountDownTimer(this, 2000L, 1000L).start();
	}

	@Override
	protected void initListeners() {
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Any failure in cancel, including a null timer if initData never ran, is logged instead
		// of breaking destruction.
		try {
			countdownTimer.cancel();
		} catch (Throwable t) {
			Logger.error("timer stop error", t);
		}
	}
}
