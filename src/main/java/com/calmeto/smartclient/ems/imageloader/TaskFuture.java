/*
 * Turns the end of the worker callable into a message for the handler thread. A result posts
 * MESSAGE_POST_RESULT, and a cancellation posts MESSAGE_POST_CANCEL with null data. A failure in
 * doInBackground is rethrown on the pool thread, so no callback runs.
 */
package com.calmeto.smartclient.ems.imageloader;

import android.util.Log;

import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

class TaskFuture extends FutureTask {
	final BackgroundTask owner;

	TaskFuture(BackgroundTask owner, Callable callable) {
		super(callable);
		this.owner = owner;
	}

	@Override
	protected void done() {
		Object result = null;
		try {
			// done runs after completion, so get returns without waiting.
			result = get();
		} catch (InterruptedException e) {
			Log.w("AsyncTask", e);
		} catch (ExecutionException e) {
			throw new RuntimeException("An error occured while executing doInBackground()", e.getCause());
		} catch (CancellationException e) {
			BackgroundTask.handler.obtainMessage(TaskHandler.MESSAGE_POST_CANCEL, new TaskPayload(owner, (Object[]) null))
					.sendToTarget();
			return;
		} catch (Throwable t) {
			throw new RuntimeException("An error occured while executing doInBackground()", t);
		}

		BackgroundTask.handler.obtainMessage(TaskHandler.MESSAGE_POST_RESULT, new TaskPayload(owner, result)).sendToTarget();
	}

}
