/*
 * Runs task callbacks on the Looper thread this handler was created on, dispatching by message
 * code. The result message passes data[0] to finish, while the cancel message ignores its null
 * data.
 */
package com.calmeto.smartclient.ems.imageloader;

import android.os.Handler;
import android.os.Message;

class TaskHandler extends Handler {
	static final int MESSAGE_POST_RESULT = 1;
	static final int MESSAGE_POST_PROGRESS = 2;
	static final int MESSAGE_POST_CANCEL = 3;

	@Override
	public void handleMessage(Message msg) {
		TaskPayload result = (TaskPayload) msg.obj;
		switch (msg.what) {
		case MESSAGE_POST_RESULT:
			result.owner.finish(result.data[0]);
			break;
		case MESSAGE_POST_PROGRESS:
			result.owner.onProgressUpdate(result.data);
			break;
		case MESSAGE_POST_CANCEL:
			result.owner.onCancelled();
			break;
		default:
			break;
		}
	}
}
