/*
 * Binds the param pager activity to the local service. On connect it unwraps the LocalBinder and
 * stores the service in the activity's service field. Disconnect leaves that field as it was.
 */
package com.calmeto.powerstorage.ui.activity;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.calmeto.powerstorage.link.service.LocalBinder;

/**
 * Hands the param pager screen its service reference once bound.
 */
class BaseParamPagerServiceConnection implements ServiceConnection
{
	final BaseParamPagerListActivity activity;
	
	BaseParamPagerServiceConnection(BaseParamPagerListActivity context)
	{
		activity = context;
	}
	
	@Override
	public void onServiceConnected(ComponentName className, IBinder service)
	{
		// The cast requires a LocalBinder; any other binder type throws ClassCastException.
		activity.service = ((LocalBinder) service).getService();
	}

	@Override
	public void onServiceDisconnected(ComponentName className)
	{
		
	}
}
