/*
 * Refreshes the fragment's data while autoRefresh is set, reposting itself on the fragment's
 * handler after every run.
 */
package com.calmeto.powerstorage.ui.fragment;

class PeriodicRefreshTask implements Runnable
{

	PeriodicRefreshTask(final NicestEnergyFragment neFragment)
	{
		fragment = neFragment;
	}

	final NicestEnergyFragment fragment;

	@Override
	public void run() {
		if (fragment.autoRefresh) {
			fragment.refreshData();
		}
		
		// Reposts every 300000 ms (five minutes) even when autoRefresh is false, so the cycle
		// keeps going until this task is removed from the handler.
		fragment.handler.postDelayed(this, 300000);
	}

}
