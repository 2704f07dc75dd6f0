/*
 * Frame listener for the main screen that only logs each completion. The frame, success flag and
 * codes it receives are ignored.
 */
package com.calmeto.powerstorage;

import android.util.Log;

import com.calmeto.powerstorage.comm.FrameListener;
import com.calmeto.powerstorage.comm.ModbusFrame;

class MainCompleteCallback implements FrameListener
{
	final MainActivity activity;
	
	MainCompleteCallback(MainActivity context)
	{
		activity = context;
	}
	@Override
	public void onComplete(ModbusFrame frame, boolean success, int errorCode, int failureReason)
	{
		Log.e(MainActivity.TAG, "complete");
	}
}
