/*
 * Shows a dialog listing nearby Wi-Fi networks so the user can pick one; each network is a map
 * whose name sits under the "SSID" key. onCreateDialog creates a WiFiAdmin scanner, fills items
 * from its scan and shows them with a WifiListAdapter. The refresh button rescans into the same
 * list, row taps set selectedItem, and the confirm button goes to WiFiListClickListener.
 */
package com.calmeto.powerstorage.ui.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;

import com.calmeto.powerstorage.link.wifi.WiFiAdmin;
import com.calmeto.powerstorage.ui.adapter.WifiListAdapter;
import com.calmeto.smartclient.ems.nicest.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class WiFiListDialogFragment extends DialogFragment {
	
	/**
	 * This one list is passed to the adapter, then cleared and refilled in place on each scan,
	 * never replaced.
	 */
	List<HashMap<String, String>> items = new ArrayList<>();
	HashMap<String, String> selectedItem;
    WiFiAdmin wifiScanner;
	BaseAdapter adapter;
    
    WiFiListListener listener;

	public static WiFiListDialogFragment newInstance() {
		Bundle args = new Bundle();
		WiFiListDialogFragment fragment = new WiFiListDialogFragment();
		fragment.setArguments(args);
		return fragment;
	}
	
	public void setListener(WiFiListListener listener) {
		this.listener = listener;
	}
	
	/**
	 * Returns null until a row has been tapped.
	 */
	public String getSelectedSsid() {
		if (selectedItem != null) {
			return selectedItem.get("SSID");
		}
		else {
			return null;
		}
	}
	
	@Override
	public void onAttach(Activity activity) {    	
		super.onAttach(activity);
		// An activity that implements WiFiListListener replaces any listener given earlier through
		// setListener.
		if (activity instanceof WiFiListListener) {
			listener = (WiFiListListener)activity;
		}
	}

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@SuppressLint("InflateParams")
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Dialog dialog = new Dialog(getActivity(), R.style.dialog);
		LayoutInflater inflater = getActivity().getLayoutInflater();
		View v = inflater.inflate(R.layout.fragment_dialog_wifi_list_local, null);
		
		ListView listView = v.findViewById(R.id.lv_wifi);
        
        // A new scanner and a fresh scan are made each time the dialog is created.
        wifiScanner = new WiFiAdmin(getActivity(), "ROUTER");
		items.clear();
		items.addAll(wifiScanner.scan());
        adapter = new WifiListAdapter(getActivity(), items);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new WiFiItemClickListener(this));
		Button confirm = v.findViewById(R.id.btn_confirm);
		Button refresh=v.findViewById(R.id.btn_refresh);
		confirm.setOnClickListener(new WiFiListClickListener(this));
		refresh.setOnClickListener(new WiFiRefreshClickListener(this));
		dialog.setContentView(v);

	    return dialog;
	}
	
}
