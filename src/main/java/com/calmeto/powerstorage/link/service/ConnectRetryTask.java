/*
 * Posted eight seconds after connect; running it sends the service's heartbeat request.
 */
package com.calmeto.powerstorage.link.service;

final class ConnectRetryTask implements Runnable {

	final ModbusTCPService service;

	ConnectRetryTask(ModbusTCPService service) {
		this.service = service;
	}

	@Override
	public void run() {
		service.sendHeartbeat();
	}

}
