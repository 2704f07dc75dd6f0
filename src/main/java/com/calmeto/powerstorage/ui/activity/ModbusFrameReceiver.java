package com.calmeto.powerstorage.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.calmeto.powerstorage.comm.ModbusCommunicator;
import com.calmeto.powerstorage.comm.ModbusFrame;
import com.calmeto.smartclient.ems.nicest.R;

/**
 * Answers the frame-completed broadcast of this screen's write frames: error code 0 is success,
 * an exception code or a failure code is not. The rows are then reloaded.
 */
class ModbusFrameReceiver extends BroadcastReceiver
{
	final ReadWriteParamListActivity activity;

	ModbusFrameReceiver(ReadWriteParamListActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent)
	{
		String tag = intent.getStringExtra(ModbusFrame.EXTRA_REQUEST_TAG);
		// Completions of frames with other tags are ignored, so reads do not change the status.
		if (ReadWriteParamListActivity.WRITE_FRAME_ACTION.equals(tag))
		{
			// A missing extra defaults to -1 and is reported as a failure.
			int errorCode = intent.getIntExtra(ModbusFrame.EXTRA_ERRORCODE, -1);
			if (errorCode == 0)
			{
				activity.showStatus(R.string.progressing_param_setting_success);
			}
			else
			{
				activity.showStatus(R.string.progressing_param_setting_failed);
			}
			ModbusCommunicator comm = activity.getDevice();
			if (comm != null)
			{
				// Rows reload whatever the outcome. true is passed here, while the periodic
				// refresh passes false.
				activity.adapter.loadParams(comm, activity.functionId, true);
			}
			// Runs even without a device, so the list still redraws.
			activity.adapter.notifyDataSetChanged();
		}
	}
}
