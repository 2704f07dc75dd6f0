/*
 * Posted eight seconds after the collector refuses a heartbeat; running it sends it again.
 */
package com.calmeto.powerstorage.link.service;

final class HeartbeatRetryTask implements Runnable {

	final ModbusTCPService service;

	HeartbeatRetryTask(ModbusTCPService service) {
		this.service = service;
	}

	@Override
	public void run() {
		service.sendHeartbeat();
	}

}
