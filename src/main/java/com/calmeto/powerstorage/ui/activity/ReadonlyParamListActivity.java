/*
 * Shows one function's read-only parameters as name/value rows, built from the device
 * configuration and string resources. initData fills the adapter through populateAdapter and posts
 * refreshRunnable after refreshInterval. resumed is true only between onResume and onPause, and
 * onDestroy removes pending posts from handler.
 */
package com.calmeto.powerstorage.ui.activity;

import android.content.res.Resources;
import android.os.Handler;
import android.util.Log;
import android.widget.ListAdapter;

import com.calmeto.powerstorage.comm.ModbusCommunicator;
import com.calmeto.powerstorage.config.BitFieldParam;
import com.calmeto.powerstorage.config.ConfigLoader;
import com.calmeto.powerstorage.config.DataBlock;
import com.calmeto.powerstorage.config.EnumParam;
import com.calmeto.powerstorage.config.OptionRelatedBlock;
import com.calmeto.powerstorage.config.ParamItem;
import com.calmeto.powerstorage.ui.KeyValue;

import java.util.List;
import java.util.Map;

public class ReadonlyParamListActivity extends BaseParamListActivity {
	private long refreshInterval = 1000;
	Handler handler;
	Runnable refreshRunnable;
	ReadonlyDeviceInfoAdapter adapter;
	List<String> configKeys;
	boolean resumed; // 设置界面是否处于显示状态。
	public ReadonlyParamListActivity() {
		super();
		refreshRunnable = new ReadonlyParamListRefresher(this);
	}

	/**
	 * 加载与本功能相关的参数，列表为空时才填充。
	 */
	protected void populateAdapter(ReadonlyDeviceInfoAdapter adapter, String functionId) {
		ModbusCommunicator com = this.getDevice();
		Log.e(className, "initAdapter start");
		// Rows are built only while the adapter is empty, so a later call keeps the existing rows
		// and only notifies.
		if (com != null && adapter.getItems().size() <= 0) {
			if (com.getConfig() != null) {
				ParamItem item = com.getConfig().getFunction(functionId);
				// Related blocks are marked online only while configKeys is still null.
				if (item != null && configKeys == null) {
					configKeys = ((OptionRelatedBlock) item).getRelatedBlockIds();
					if (configKeys != null) {
						com.markOnlineBlocks(configKeys);
					}
				}
			}
			Log.e(className, "initAdapter dev != null");
			ConfigLoader config = com.getConfig();
			ParamItem function = config == null ? null : config.getFunction(functionId);
			// An unknown function returns here, skipping the final notify.
			if (function == null) {
				return;
			}
			Map<String, DataBlock> params = config.getParams(); //获取所有参数块
			Resources res = getResources();
			for (String key : function.getRefParamIds()) {
				//对于功能定义里的参数项（ParamItem）检查它的引用的参数块读出来后显示的信息
				DataBlock b = params.get(key);
				// Block names and units are configuration keys that are looked up as string
				// resources in this package.
				String name = res.getString(res.getIdentifier(b.getName(), "string", getPackageName()));
				String value = b.getValueText(); //计算显示值
				String unit = b.getUnit();
				String displayUnit = null;
				if (unit != null) {
					displayUnit = res.getString(res.getIdentifier(unit, "string", getPackageName()));
				}
				// A null value shows N/A with no unit; otherwise bit-field and enum values are
				// themselves resource names, falling back to the raw text when getIdentifier
				// returns 0, and the unit is appended with no space, so "12.5" with unit "V" gives
				// "12.5V".
				if (value == null) {
					value = "N/A";
				} else {
					if (b instanceof BitFieldParam || b instanceof EnumParam) {
						int resId = res.getIdentifier(value, "string", getPackageName());
						value = resId != 0 ? res.getString(resId) : value;
					}
					if (displayUnit != null) {
						value += displayUnit;
					}
				}
				adapter.addItem(new KeyValue(name, value));
				showProgress(false);
			}
		}
		Log.e(className, "initAdapter end then notify");
		adapter.notifyDataSetChanged();
	}

	@Override
	protected ListAdapter createAdapter() {
		adapter = new ReadonlyDeviceInfoAdapter(this);
		return adapter;
	}

	@Override
	protected void initData() {
		super.initData();
		populateAdapter(adapter, functionId);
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
		resumed = false;
	}

	@Override
	protected void onResume() {
		super.onResume();
		resumed = true;
	}
}
