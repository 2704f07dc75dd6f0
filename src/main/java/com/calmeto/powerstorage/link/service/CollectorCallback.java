/*
 * Adapts the collector's response callback to ModbusTCPService: each reply, null or not, goes with
 * its code to handleResult.
 */
package com.calmeto.powerstorage.link.service;

import com.calmeto.powerstorage.link.collector.ResponseCallback;
import com.calmeto.powerstorage.link.protocol.Pdu;

final class CollectorCallback implements ResponseCallback {

	final ModbusTCPService service;

	CollectorCallback(ModbusTCPService service) {
		this.service = service;
	}

	@Override
	public void onResponse(Pdu result, int code) {
		service.handleResult(result, code);
	}
	
}
