/*
 * Polling loop for ModbusTCPService: about every 20 ms it lets the collector process and then the
 * device do its work. It stops when running is false or the thread is interrupted.
 */
package com.calmeto.powerstorage.link.service;

import android.os.Looper;
import android.util.Log;

import java.io.IOException;

final class PollingTask implements Runnable {

	final ModbusTCPService service;

	PollingTask(ModbusTCPService service) {
		this.service = service;
	}

	@Override
	public void run() { 
		// Gives this thread a Looper so code it runs can construct a Handler.
		Looper.prepare();
		while (service.running) {
			if (service.collector != null) {
				try {
					service.collector.process();
					if (service.device != null) {
						// Device errors are caught on their own so they are logged as device
						// failures.
						try {
							service.device.doWork();
						} catch (Exception e) {
							Log.e(TAG, "device doWork running exception", e);
						}
					}
				} catch (Exception e) {
					Log.e(TAG, "collector doWork running exception", e);
				}
			}

			// An interrupt that lands during process is seen here, since sleep throws at once when
			// the interrupt flag is already set.
			try {
				Thread.sleep(20L);
			} catch (InterruptedException e) {
				// interrupted
				Log.e(TAG, "serivce destroyed and interrupt the thread", e);
				if (service.tcpServer != null) {
					try {
						service.tcpServer.stop();
					} catch (IOException e1) {
						Log.e(TAG, "tcpServer close failed", e1);
					}
				}
				break;
			}
		}
	}

	private static final String TAG = "com.calmeto.smartlink.service.ModbusTCPService";
	
}
