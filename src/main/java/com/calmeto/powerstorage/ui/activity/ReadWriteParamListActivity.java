/*
 * Shows a device's readable and writable parameters for one function and writes a new value when
 * the user confirms an input or selection dialog. initData marks the function's related blocks
 * online, loads the list and schedules the first refresh after refreshInterval. onConfirm and
 * onSelect parse the dialog value and pass it to sendParamWrite, which builds a write frame for
 * the parameter's block. The frame-completed receiver is registered only between onResume and
 * onPause, and resumed tracks the same window.
 */
package com.calmeto.powerstorage.ui.activity;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.os.Handler;
import android.widget.AdapterView;
import android.widget.ListAdapter;

import com.calmeto.powerstorage.comm.ModbusCommunicator;
import com.calmeto.powerstorage.comm.ModbusFrame;
import com.calmeto.powerstorage.comm.ModbusWriteRegisters;
import com.calmeto.powerstorage.comm.WriteRegistersFrame;
import com.calmeto.powerstorage.config.ModbusBlock;
import com.calmeto.powerstorage.config.ParamItem;
import com.calmeto.powerstorage.config.ValueRelatedBlock;
import com.calmeto.powerstorage.link.wifi.ToastHelper;
import com.calmeto.powerstorage.ui.ParamListItem;
import com.calmeto.powerstorage.view.InputDialog;
import com.calmeto.powerstorage.view.InputDialogCallback;
import com.calmeto.powerstorage.view.SelectDialog;
import com.calmeto.powerstorage.view.SelectDialogCallback;
import com.calmeto.smartclient.ems.nicest.R;

import java.util.List;

public class ReadWriteParamListActivity extends BaseParamListActivity implements InputDialogCallback, SelectDialogCallback {
	/**
	 * Passed into every write frame that sendParamWrite builds.
	 */
	protected static final String WRITE_FRAME_ACTION = ReadWriteParamListActivity.class.getName() + ".EXTRA_WRITE_FRAME";
	long refreshInterval = 1000;
	Handler handler;
	Runnable refreshRunnable = new ParamRefreshRunnable(this);
	ReadWriteParamListAdapter adapter;
	List<String> configKeys;
	boolean resumed; //主界面是否处于激活状态
	private AdapterView.OnItemClickListener itemClickListener = new ParamItemClickListener(this);
	/** 写入帧完成的广播 */
	private final BroadcastReceiver frameReceiver = new ModbusFrameReceiver(this);

	/**
	 * 按参数所在块的功能码构造写入帧并提交给设备
	 */
	private void sendParamWrite(Dialog dialog, ParamListItem paramItem, short[] values) {
		// A null array from parseValue is treated as a format error; the dialog stays open so the
		// user can correct the input.
		if (values == null) {
			if (values == null) {
				ToastHelper.showToast(this, R.string.progressing_param_format_error);
			}
			return;
		}
		ModbusCommunicator comm = getDevice();
		ModbusFrame writeFrame = null;
		if (comm != null) {
			// Uses the first block whose param ids include this parameter: write function code 6
			// picks ModbusWriteRegisters and any other code picks WriteRegistersFrame, both
			// starting at the parameter's start address.
			for (ModbusBlock block : comm.getConfig().getBlocks()) {
				if (block.getParamIds().contains(paramItem.getParam().getId())) {
					if(block.getWriteFunctionCode() == 6){
						writeFrame = new ModbusWriteRegisters(paramItem.getParam().getStartAddress(), values, null, WRITE_FRAME_ACTION, 5000, 8000);
					} else {
						writeFrame = new WriteRegistersFrame(paramItem.getParam().getStartAddress(), values, null, WRITE_FRAME_ACTION, 5000, 8000);
					}
					break;
				}
			}
			// The dialog closes only when the communicator accepts the frame; when it refuses, the
			// dialog stays open behind the busy toast so the user can retry.
			if (comm.attachFrame(writeFrame)) {
				dialog.dismiss();
				showStatus(R.string.progressing_param_setting);
			} else {
				ToastHelper.showToast(this, R.string.progressing_param_setting_device_busy);
			}
		}
	}

	private IntentFilter createFilter() {
		IntentFilter filter = new IntentFilter();
		filter.addAction(ModbusFrame.ACTION_MODBUS_FRAME_COMPLETED);
		return filter;
	}

	@Override
	protected ListAdapter createAdapter() {
		adapter = new ReadWriteParamListAdapter(this);
		return adapter;
	}

	@Override
	protected void initData() {
		super.initData();
		getListView().setOnItemClickListener(itemClickListener);
		ModbusCommunicator comm = getDevice();
		if (comm != null) {
			if (comm.getConfig() != null) {
				ParamItem item = comm.getConfig().getFunction(functionId);
				// Related blocks are marked online only while configKeys is still null, so a
				// second pass through here does not repeat the marking.
				if (item != null && configKeys == null) {
					configKeys = ((ValueRelatedBlock) item).getRelatedBlockIds();
					if (configKeys != null) {
						comm.markOnlineBlocks(configKeys);
					}
				}
			}
			adapter.loadParams(comm, functionId, true);
		}
		handler = new Handler();
		handler.postDelayed(refreshRunnable, refreshInterval);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		handler.removeCallbacksAndMessages(null);
	}

	@Override
	protected void onPause() {
		super.onPause();
		unregisterReceiver(frameReceiver);
		resumed = false;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Registered here and unregistered in onPause, so each registration is matched by exactly
		// one unregister.
		registerReceiver(frameReceiver, createFilter());
		resumed = true;
	}

	@Override
	public void onConfirm(InputDialog dialog) {
		ParamListItem paramItem = (ParamListItem) adapter.getItem(dialog.getParamIndex());
		short[] values = paramItem.getParam().parseValue(dialog.getInputValue());
		sendParamWrite(dialog, paramItem, values);
	}

	@Override
	public void onSelect(SelectDialog dialog) {
		ParamListItem paramItem = (ParamListItem) adapter.getItem(dialog.getParamIndex());
		short[] values = paramItem.getParam().parseValue(dialog.getSelectedValue());
		sendParamWrite(dialog, paramItem, values);
	}

	@Override
	public void onCancel(InputDialog dialog) {
	}
}
