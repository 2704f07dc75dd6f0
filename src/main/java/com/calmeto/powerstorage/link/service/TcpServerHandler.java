package com.calmeto.powerstorage.link.service;

import android.util.Log;

import com.calmeto.powerstorage.link.net.TcpServer;

import java.net.Socket;

/**
 * TCP server that forwards each accepted socket to the service's current collector. When there is
 * no collector the socket is closed.
 */
final class TcpServerHandler extends TcpServer {

	final ModbusTCPService service;

	TcpServerHandler(ModbusTCPService service, int port) {
		super(port);
		this.service = service;
	}

	@Override
	public void handleSocket(Socket socket) {
		try {
			if (service.collector != null) {
				service.collector.onSocketAccepted(socket);
			} else {
				socket.close();
			}
		} catch (Exception e) {
			Log.e(TAG, "socket accept and send to datalogger errror:",e);
		}
	}

	@Override
	public void onAcceptError() {
	}

	@Override
	public void onClosed() {
	}

	private static final String TAG = "com.calmeto.smartlink.service.ModbusTCPService";
	
}
