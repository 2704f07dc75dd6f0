/*
 * Pairs a task with message data; a single argument becomes a one-element array, read as data[0].
 */
package com.calmeto.smartclient.ems.imageloader;

class TaskPayload<Data> {
	final BackgroundTask owner;
	final Data[] data;

	TaskPayload(BackgroundTask owner, Data... data) {
		this.owner = owner;
		this.data = data;
	}
}
