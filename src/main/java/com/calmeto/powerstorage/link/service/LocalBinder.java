package com.calmeto.powerstorage.link.service;

import android.os.Binder;

/**
 * In-process binder that hands bound activities a direct reference to the service.
 */
public class LocalBinder extends Binder {

	final ModbusTCPService service;

	public LocalBinder(ModbusTCPService service) {
		this.service = service;
	}

	public ModbusTCPService getService() {
		// Return this service so clients can call its public methods
		return service;
	}
}
