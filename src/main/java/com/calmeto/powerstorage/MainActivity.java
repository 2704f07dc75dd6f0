/*
 * Test screen that reads Modbus input registers on demand. The user enters a start address and a
 * register count, and a send click attaches a read frame to the bound service's device. onCreate
 * binds ModbusTCPService and registers a Wi-Fi receiver, and onDestroy undoes both; a separate
 * button opens NicestHomeActivity.
 */
package com.calmeto.powerstorage;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.calmeto.powerstorage.comm.ModbusCommunicator;
import com.calmeto.powerstorage.comm.ModbusReadInputRegistersFrame;
import com.calmeto.powerstorage.link.service.ModbusTCPService;
import com.calmeto.powerstorage.link.util.ByteUtil;
import com.calmeto.powerstorage.link.wifi.ToastHelper;
import com.calmeto.powerstorage.link.wifi.WiFiAdmin;
import com.calmeto.smartclient.ems.nicest.R;

public class MainActivity extends Activity implements View.OnClickListener {

	protected static final String TAG = MainActivity.class.getSimpleName();
	NetworkInfo.State wifiState;
	String ssid;
	WiFiAdmin wifiController;
	ModbusTCPService modbusService;

	/**
	 * Turns the phone and gateway addresses into strings and asks the service to connect, or logs
	 * when no Wi-Fi is connected; modbusService must already be set.
	 */
	final void reportWifiInfo() {
		WifiInfo wifiInfo = wifiController.getConnectionInfo();
		if (wifiInfo == null) {
			Log.d(TAG, "current no wifi connected");
		} else {
			// 获取本机ip
			String ip = ByteUtil.ipToString(wifiInfo.getIpAddress());
			// 获取网关ip
			String gateway = ByteUtil.ipToString(wifiController.getGatewayAddress());
			String ssid = wifiInfo.getSSID();
			modbusService.connect(ssid, ip, gateway);
		}
	}

	private Button sendButton, startButton, homeButton;
	private EditText addressEdit, lengthEdit;

	private BroadcastReceiver wifiReceiver = new MainWifiStateReceiver(this);
	private ServiceConnection serviceConnection = new MainServiceConnection(
			this);
	/**
	 * Holds the last address parsed from the input and is reused when the address field is left
	 * blank.
	 */
	private int registerAddress = 30001;

	private void openActivity(Class classname) {
		Intent intent = new Intent(this, classname);
		startActivity(intent);
	}

	private void bindViews() {
		sendButton = this.findViewById(R.id.btn_send);
		startButton = this.findViewById(R.id.btn_start);
		homeButton = this.findViewById(R.id.btn_home);
		addressEdit = this.findViewById(R.id.et_addr);
		lengthEdit = this.findViewById(R.id.et_len);
		sendButton.setOnClickListener(this);
		startButton.setOnClickListener(this);
		homeButton.setOnClickListener(this);
	}

	private void bindModbusService() {
		Intent intent = new Intent(this, ModbusTCPService.class);
		bindService(intent, serviceConnection, BIND_AUTO_CREATE);
	}

	private void openHome() {
		openActivity(NicestHomeActivity.class);
	}

	@Override
	public void onClick(View view) {
		if (view == homeButton) {
			openHome();
		}
		// Example: with the address blank and the length "4", it reads 4 registers from the stored
		// address, which is 30001 on first use. The address is parsed and its field cleared before
		// the length is parsed, so a bad length still updates registerAddress before the toast
		// appears.
		if (view == sendButton) {
			String addrString = addressEdit.getText().toString().trim();
			String lenString = lengthEdit.getText().toString().trim();
			// Blank fields fall back to the last address and to a length of 1; text that is not a
			// number is refused with a toast and nothing is sent.
			String addr = TextUtils.isEmpty(addrString) ? String.valueOf(registerAddress)
					: addrString;
			String len = TextUtils.isEmpty(lenString) ? "1" : lenString;
			int length;
			try {
				registerAddress = Integer.parseInt(addr);
				addressEdit.setText("");
				length = Integer.parseInt(len);
			} catch (NumberFormatException e) {
				ToastHelper.showToast(this, R.string.progressing_param_format_error);
				return;
			}
			// Nothing is sent until the service is bound and has a device. The communicator is
			// connected with this activity before the frame is attached, and replies go to
			// MainCompleteCallback.
			if (null != modbusService) {
				ModbusCommunicator communicator = modbusService.getDevice();
				if (null != communicator) {
					communicator.connect(this);
					communicator
							.attachFrame(new ModbusReadInputRegistersFrame(
									registerAddress, length, new MainCompleteCallback(this),
									"haha", 1000, 1000));
				}
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main_local);
		bindViews();
		wifiController = new WiFiAdmin(this, "ALL");
		registerReceiver(wifiReceiver, WiFiAdmin.createStateFilter());
		bindModbusService();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(wifiReceiver);
		unbindService(serviceConnection);
	}
}
