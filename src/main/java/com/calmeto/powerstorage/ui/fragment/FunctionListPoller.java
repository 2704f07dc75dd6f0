package com.calmeto.powerstorage.ui.fragment;

/**
 * Self-rescheduling poll that refreshes the list only while the fragment is visible.
 */
class FunctionListPoller implements Runnable {

	final BaseFunctionListFragment fragment;

	FunctionListPoller(BaseFunctionListFragment fragment) {
		this.fragment = fragment;     
	}

	@Override
	public void run() {
		// Rescheduling continues even when hidden, so the loop stops only if the handler callbacks
		// are removed.
		if (this.fragment.visible) {
			this.fragment.refreshData();
		}
		// Use the load delay until functions are available, then poll every 2 seconds
		if (this.fragment.functions.size() == 0) {
			this.fragment.handler.postDelayed(this, this.fragment.loadDelay);
		}
		else {
			this.fragment.handler.postDelayed(this, 2000);
		}
	}
    
}
