/*
 * On the pool thread, passes the params stored by execute to the owner's doInBackground; its
 * return value becomes the future's result.
 */
package com.calmeto.smartclient.ems.imageloader;

class WorkerCallable extends CallableTask {
	final BackgroundTask owner;

	WorkerCallable(BackgroundTask owner) {
		this.owner = owner;
	}

	@Override
	public Object call() {
		return owner.doInBackground(params);
	}
}
