/*
 * Posted by handleResult for a non-string reply; running it re-sends the heartbeat.
 */
package com.calmeto.powerstorage.link.service;

final class ErrorRetryTask implements Runnable {

	final ModbusTCPService service;

	ErrorRetryTask(ModbusTCPService service) {
		this.service = service;
	}

	@Override
	public void run() {
		service.sendHeartbeat();
	}

}
