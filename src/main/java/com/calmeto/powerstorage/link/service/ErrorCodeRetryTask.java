/*
 * Posted by handleResult after a null result; running it re-sends the heartbeat request.
 */
package com.calmeto.powerstorage.link.service;

final class ErrorCodeRetryTask implements Runnable {

	final ModbusTCPService service;

	ErrorCodeRetryTask(ModbusTCPService service) {
		this.service = service;
	}

	@Override
	public void run() {
		service.sendHeartbeat();
	}

}
