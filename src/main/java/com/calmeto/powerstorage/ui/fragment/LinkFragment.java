/*
 * Builds the device-link tab. Views are bound in initViews. initData then creates the WiFiAdmin,
 * wires the list adapter and button clicks, and registers the Wi-Fi state receiver, which
 * onDestroy unregisters. Each resume rescans into the wifiList that the adapter displays. A row
 * tap asks for a password and passes it, with the row position, to WifiConnectClickListener. The
 * four buttons open the diagnosis, reconnect, router setting and help screens through the host
 * AnimateBaseActivity. saveLinkInfo compares the package-private ssid and connectingSsid fields
 * before saving.
 */
package com.calmeto.powerstorage.ui.fragment;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.net.NetworkInfo;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.calmeto.powerstorage.link.wifi.WiFiAdmin;
import com.calmeto.powerstorage.ui.activity.AnimateBaseActivity;
import com.calmeto.powerstorage.ui.activity.LinkDiagnosisActivity;
import com.calmeto.powerstorage.ui.activity.LinkHelpActivity;
import com.calmeto.powerstorage.ui.activity.LinkReconnectActivity;
import com.calmeto.powerstorage.ui.activity.LinkRouterSettingActivity;
import com.calmeto.smartclient.ems.nicest.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Device-link tab: lists the datalogger access points, connects to the chosen one with the typed
 * password and keeps SSID and password in the "link_ssid_info" preferences once connected.
 */
public class LinkFragment extends BaseFragment implements AdapterView.OnItemClickListener, View.OnClickListener {

	public static final String SSID_KEY = "ssid";
	/**
	 * Same key as SSID_KEY, so both names refer to one preference entry.
	 */
	public static final String FIELD_SSID = SSID_KEY;
	public static final String FIELD_PASSWORD = "password";

	NetworkInfo.State networkState;
	/**
	 * Both names point to the same WiFiAdmin instance, which initData creates.
	 */
	WiFiAdmin wifiAdmin, wifiConnector;
	String ssid, connectingSsid, connectingPassword;
	/**
	 * Refilled by scan() on each resume and shown by wifiAdapter. The list object itself is kept,
	 * so the adapter's reference stays valid.
	 */
	List<HashMap<String, String>> wifiList = new ArrayList<HashMap<String, String>>();
	ImageView signalIcon;
	TextView ssidText, statusText;
	/**
	 * Five icons, ordered from _0 to _4.
	 */
	int[] signalIcons = {
			R.drawable.link_wifi_rssi_middle_green_0,
			R.drawable.link_wifi_rssi_middle_green_1,
			R.drawable.link_wifi_rssi_middle_green_2,
			R.drawable.link_wifi_rssi_middle_green_3,
			R.drawable.link_wifi_rssi_middle_green_4};

	private ListView wifiListView;
	private WifiListAdapter wifiAdapter;
	private View diagnosisButton, reconnectButton, routerSettingButton, helpButton;
	/**
	 * Created with the fragment, registered in initData and unregistered in onDestroy.
	 */
	private BroadcastReceiver wifiReceiver = new WifiStateReceiver(this);

	@Override
	protected View createView(LayoutInflater inflater) {
		// With a null parent, the inflated root is not attached here and its layout params are not
		// resolved against a parent.
		return inflater.inflate(R.layout.fragment_link_local, null);
	}

	@Override
	protected void initViews(View root) {
		ssidText = root.findViewById(R.id.tv_ssid);
		statusText = root.findViewById(R.id.tv_wifi_link_status);
		signalIcon = root.findViewById(R.id.iv_wifi_link_status);
		wifiListView = root.findViewById(R.id.lv_wifi_list);
		diagnosisButton = root.findViewById(R.id.btn_link_diagnosis);
		reconnectButton = root.findViewById(R.id.btn_link_reconnect);
		routerSettingButton = root.findViewById(R.id.btn_router_setting);
		helpButton = root.findViewById(R.id.btn_link_help);
	}

	@Override
	protected void initData() {
		super.initData();
		// One instance serves both scanning and connecting.
		wifiAdmin = wifiConnector = new WiFiAdmin(getActivity(), "WIFI");
		wifiAdapter = new WifiListAdapter(this, wifiList);
		wifiListView.setAdapter(wifiAdapter);
		wifiListView.setOnItemClickListener(this);
		diagnosisButton.setOnClickListener(this);
		reconnectButton.setOnClickListener(this);
		routerSettingButton.setOnClickListener(this);
		helpButton.setOnClickListener(this);
		// Registered on the activity, so it must be unregistered from the same activity in
		// onDestroy.
		getActivity().registerReceiver(wifiReceiver, WiFiAdmin.createStateFilter());
	}

	@Override
	public void onResume() {
		super.onResume();
		// Rescans on every resume, so the list is fresh after a visit to the system settings.
		wifiList.clear();
		wifiList.addAll(wifiAdmin.scan());
		wifiAdapter.notifyDataSetChanged();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
		dialog.setIcon(android.R.drawable.ic_dialog_info);
		dialog.setTitle(getString(R.string.input_pwd));
		// WifiConnectClickListener reads the typed text, together with this row position, when the
		// positive button is pressed.
		EditText et = new EditText(getActivity());
		dialog.setView(et);
		dialog.setCancelable(true);
		dialog.setPositiveButton(getString(R.string.confirm_local), new WifiConnectClickListener(this, et, position));
		dialog.create().show();
	}

	/**
	 * Called once the phone reports a connection: keeps the network that was connected from this
	 * tab.
	 */
	final void saveLinkInfo() {
		// Saves only when the connected ssid matches the one this tab was connecting to, as judged
		// by WiFiAdmin.isSameSsid.
		if (wifiAdmin.isSameSsid(ssid, connectingSsid)) {
			// commit writes synchronously on the calling thread and returns whether the write
			// succeeded.
			getActivity().getSharedPreferences("link_ssid_info", Context.MODE_PRIVATE).edit()
					.putString(FIELD_SSID, connectingSsid)
					.putString(FIELD_PASSWORD, connectingPassword)
					.commit();
		}
	}

	@Override
	public void onClick(View v) {
		// The host must be an AnimateBaseActivity; any other host throws ClassCastException.
		AnimateBaseActivity host = (AnimateBaseActivity) getActivity();
		// Compares view identity against the stored buttons, so a click from any other view does
		// nothing.
		if (v == diagnosisButton) {
			host.openActivity(LinkDiagnosisActivity.class, null);
		} else if (v == reconnectButton) {
			host.openActivity(LinkReconnectActivity.class, null);
		} else if (v == routerSettingButton) {
			host.openActivity(LinkRouterSettingActivity.class, null);
		} else if (v == helpButton) {
			host.openActivity(LinkHelpActivity.class, null);
		}
	}

	@Override
	public void onDestroy() {
		// Matches the registration in initData; unregistering a receiver that was never registered
		// throws IllegalArgumentException.
		getActivity().unregisterReceiver(wifiReceiver);
		super.onDestroy();
	}
}
