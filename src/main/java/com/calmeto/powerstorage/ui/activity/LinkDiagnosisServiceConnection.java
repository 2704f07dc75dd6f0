/*
 * Binds the link diagnosis activity to the local service by unwrapping the LocalBinder into the
 * activity's modbusService field. Disconnect leaves that field as it was.
 */
package com.calmeto.powerstorage.ui.activity;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.calmeto.powerstorage.link.service.LocalBinder;

/**
 * Hands the diagnosis screen the bound service.
 */
class LinkDiagnosisServiceConnection implements ServiceConnection
{
	final LinkDiagnosisActivity activity;

	LinkDiagnosisServiceConnection(LinkDiagnosisActivity context)
	{
		activity = context;
	}

	@Override
	public void onServiceConnected(ComponentName className, IBinder service)
	{
		// The cast requires a LocalBinder; any other binder type throws ClassCastException.
		activity.modbusService = ((LocalBinder) service).getService();
	}

	@Override
	public void onServiceDisconnected(ComponentName className)
	{
	}
}
