/*
 * Bound service that owns one SocketCollector and one ModbusCommunicator, serves TCP on port 8899
 * for the collector, and drives both from a polling thread. connect swaps in a new pair built from
 * the default asset config and sends a heartbeat eight seconds later. handleResult loads the asset
 * config named in the reply, rebuilds and connects the device, then sets deviceReady. The polling
 * thread and the TCP handler read collector and device without taking lock.
 */
package com.calmeto.powerstorage.link.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;

import com.calmeto.powerstorage.config.ConfigLoader;
import com.calmeto.powerstorage.comm.ModbusCommunicator;
import com.calmeto.powerstorage.link.collector.ResponseCallback;
import com.calmeto.powerstorage.link.collector.SocketCollector;
import com.calmeto.powerstorage.link.net.TcpServer;
import com.calmeto.powerstorage.link.protocol.Pdu;
import com.calmeto.powerstorage.link.protocol.RawPdu;
import com.calmeto.powerstorage.link.protocol.StringPdu;
import com.calmeto.powerstorage.link.protocol.modbus.FrameConfig;

import java.io.IOException;
import java.io.InputStream;

public class ModbusTCPService extends Service {

	private IBinder binder = new LocalBinder(this);
	private Thread pollThread;
	boolean running;
	private boolean deviceReady = false;
	TcpServer tcpServer;
	private Object lock = new Object();

	SocketCollector collector;
	ModbusCommunicator device;
	private Handler handler;

	private String deviceFileName;
	
	private ConfigLoader parseConfig(InputStream is) {
		return ConfigLoader.parse(is);
	}
	
	public static void notifyNoConfigFile(Context context){
		Intent intent = new Intent("com.calmeto.smartlink.ems.ACTION_NO_CONFIG_FILE");
		context.sendBroadcast(intent);
	}
	
	/**
	 * A non-empty StringPdu with at most four comma fields opens the asset named by the first
	 * field plus .xml, so "A1,5,7" opens A1.xml. More fields, or any failure to load, parse or
	 * connect, broadcast the no-config intent, and empty text does nothing.
	 */
	void handleResult(Pdu result, int code) {
		if (result != null) {
			if (result instanceof StringPdu) {
				String dat = ((StringPdu) result).dat;
				Log.e(TAG, dat);

				if (!TextUtils.isEmpty(dat)) {
					// split drops trailing empty fields, so "A1,,,,," counts as one field and is
					// not sent to the broadcast branch.
					String[] datArray = dat.split(",");
					if (datArray.length > 4) {
						notifyNoConfigFile(ModbusTCPService.this);
					} else {
						// the first field names the bundled config file
						String modelId = datArray[0];
						InputStream is;

						try {
							is = getAssets().open(modelId + ".xml");
							ConfigLoader config = parseConfig(is);
							is.close();
							// With no collector the reply is dropped: no device is built and
							// nothing is broadcast.
							if (collector != null) {
								device = new ModbusCommunicator(collector,config);
								// deviceReady is set only after connect returns, so startDevice
								// cannot reconnect a half-built device.
								device.connect(ModbusTCPService.this);// init instrument
								deviceReady = true;
							}
						} catch (Exception e) {
							notifyNoConfigFile(ModbusTCPService.this);
						}
					}
				}
			} else {
				handler.post(new ErrorRetryTask(this));
			}
		} else {
			// A null result logs the code and re-sends the heartbeat at once.
			Log.e(TAG, "errorCode=" + code);
			handler.post(new ErrorCodeRetryTask(this));
		}
	}

	/**
	 * The reply reaches handleResult through CollectorCallback. A refused submit is tried again
	 * after eight seconds, and with no collector nothing is sent.
	 */
	final void sendHeartbeat() {
		RawPdu pdu = new RawPdu();
		pdu.header = new FrameConfig();
		// the reply names the config file to load, see handleResult
		pdu.pars = new byte[] {(byte) 14 };

		if (collector != null) {
			if (!collector.submitRequest(pdu, new CollectorCallback(this))) {
				handler.postDelayed(new HeartbeatRetryTask(this),
						8000L);
			}
		}
	}

	/**
	 * load the default device config
	 */
	private ConfigLoader loadDefaultConfig() throws IOException {
		deviceFileName = "0912.xml";
		InputStream is = getAssets().open(deviceFileName);
		ConfigLoader config = ConfigLoader.parse(is);
		is.close();
		return config;
	}

	public ModbusCommunicator getDevice(){
		return device;
	}
	
	/**
	 * called when connect a new device
	 */
	public SocketCollector connect(String ssid, String serverIp, String deviceIp) {
		synchronized (lock) {
			// Cleared before the swap so startDevice skips the device being replaced.
			deviceReady = false;
			if (collector != null) {
				try {
					if (device != null) {
						device.disconnect();
					}
				} catch (Exception e) {
					Log.e(TAG, String.format("close device failed"), e);
				} finally {
					// The finally blocks null each field even when closing fails.
					device = null;
				}

				try {
					collector.close();
				} catch (IOException e) {
					Log.e(TAG, String.format("release collector failed"), e);
				} finally {
					collector = null;
				}
			}
			
			collector = new SocketCollector(ssid,serverIp,deviceIp);

			try {
				ConfigLoader config;
				config = loadDefaultConfig();
				if (collector != null) {
					// This default device is not connected and deviceReady stays false, so
					// startDevice ignores it until a heartbeat reply is handled.
					device = new ModbusCommunicator(collector,config);
				}
			} catch (Exception e) {
				// On failure device stays null, and the polling thread runs only the collector.
				notifyNoConfigFile(ModbusTCPService.this);
			}

			// query the collector after 8 seconds
			handler.postDelayed(new ConnectRetryTask(this), 8000L);

			return collector;
		}
	}

	public boolean sendRequest(Pdu msg, ResponseCallback callback) {
		boolean result = false;
		if (collector != null) {
			result = collector.submitRequest(msg, callback);
		}
		return result;
	}

	public void stopDevice(){
		if(device != null){
			device.disconnect();
		}
	}
	
	public void startDevice(){
		if(device != null && deviceReady){
			device.connect(ModbusTCPService.this);
		}
	}
	
	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Created on the main thread, so posted heartbeat tasks run there.
		handler = new Handler();
		running = true;

		tcpServer = new TcpServerHandler(this, 8899);
		tcpServer.start();

		pollThread = new Thread(new PollingTask(this));
		pollThread.start();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Drops pending heartbeat tasks so none run after destruction.
		handler.removeCallbacksAndMessages(null);
		running = false;
		// The interrupt ends the poll loop at its next sleep, where tcpServer is stopped as well.
		pollThread.interrupt();//set as interrupted status

		if (tcpServer != null) {
			try {
				tcpServer.stop();
			} catch (IOException e) {
				Log.e(TAG, "tcpServer close failed", e);
			}
		}
	}

	private static final String TAG = "com.calmeto.smartlink.service.ModbusTCPService";
}
