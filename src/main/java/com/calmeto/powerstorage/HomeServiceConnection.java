/*
 * Stores the service unwrapped from the binder on the home activity, then calls the activity's
 * reportWifiInfo.
 */
package com.calmeto.powerstorage;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.Log;

import com.calmeto.powerstorage.link.service.LocalBinder;

class HomeServiceConnection implements ServiceConnection
{
	final HomeActivity activity;
	
	HomeServiceConnection(HomeActivity context)
	{
		activity = context;
	}
	
	@Override
	public void onServiceConnected(ComponentName className, IBinder service)
	{
		Log.e(HomeActivity.TAG, String.format("service connected"));
		// The cast assumes the bound service returns a LocalBinder. Any other binder type throws
		// ClassCastException here.
		activity.modbusService = ((LocalBinder) service).getService();
		activity.reportWifiInfo();
	}

	@Override
	public void onServiceDisconnected(ComponentName className)
	{
		
	}
}
