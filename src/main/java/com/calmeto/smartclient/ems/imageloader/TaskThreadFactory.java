/*
 * Names pool threads AsyncTask #1, #2 and so on. The atomic counter keeps the numbers distinct
 * when threads are made from several submitting threads at once.
 */
package com.calmeto.smartclient.ems.imageloader;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

class TaskThreadFactory implements ThreadFactory {
	private final AtomicInteger threadCount = new AtomicInteger(1);

	@Override
	public Thread newThread(Runnable runnable) {
		return new Thread(runnable, "AsyncTask #" + threadCount.getAndIncrement());
	}
}
