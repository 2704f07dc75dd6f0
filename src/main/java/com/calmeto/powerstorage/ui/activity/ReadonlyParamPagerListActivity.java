/*
 * Presents the same parameter rows as ReadonlyParamListActivity, split over two tabs by register
 * address. populateAdapter clears the list and rebuilds it from the configuration on each call,
 * keeping only blocks whose start address lies in leftMin..leftMax when selectedTab is 0 and in
 * rightMin..rightMax otherwise. onTabClicked calls it again, so switching tabs swaps the rows.
 * initData builds the first page and posts refreshRunnable, and onDestroy cancels that post along
 * with any other pending ones.
 */
package com.calmeto.powerstorage.ui.activity;

import android.content.res.Resources;
import android.os.Handler;
import android.util.Log;
import android.view.View;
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

public class ReadonlyParamPagerListActivity extends BaseParamPagerListActivity {
	private long refreshInterval = 1000;
	Handler handler;
	Runnable refreshRunnable;
	ReadonlyParamPagerAdapter adapter;
	boolean resumed; // 设置界面是否处于显示状态。
	private List<String> configKeys; // 功能项相关的块列表

	public ReadonlyParamPagerListActivity() {
		super();
		refreshRunnable = new ReadonlyParamPagerRefresher(this);
	}

	@Override
	protected ListAdapter createAdapter() {
		adapter = new ReadonlyParamPagerAdapter(this);
		return adapter;
	}

	@Override
	protected void onTabClicked(View tab) {
		populateAdapter(adapter, functionId);
	}

	/**
	 * 重新加载与本功能相关的参数，只显示当前页地址范围内的参数。
	 */
	protected void populateAdapter(ReadonlyParamPagerAdapter adapter,
								   String functionId) {
		ModbusCommunicator com = this.getDevice();
		adapter.getItems().clear();
		// Notifying right after the clear empties the visible list even when the method returns
		// early below.
		adapter.notifyDataSetChanged();
		Log.e(className, "initAdapter start");
		if (com != null) {
			if (com != null && com.getConfig() != null) {
				ParamItem item = com.getConfig().getFunction(functionId);
				// Related blocks are marked online only while configKeys is still null.
				if (item != null && configKeys == null) {
					configKeys = ((OptionRelatedBlock) item)
							.getRelatedBlockIds();
					if (configKeys != null) {
						com.markOnlineBlocks(configKeys);
					}
				}
			}
			Log.e(className, "initAdapter dev != null");

			ConfigLoader config = com.getConfig();
			ParamItem function = config == null ? null : config.getFunction(functionId);
			if (function == null) {
				return;
			}
			Map<String, DataBlock> params = config.getParams(); //获取所有参数块
			Resources res = getResources();
			for (String key : function.getRefParamIds()) {
				//对于功能定义里的参数项（ParamItem）检查它的引用的参数块读出来后显示的信息
				String value;
				String displayUnit = null;
				String name;
				DataBlock b = params.get(key);
				name = res.getString(res.getIdentifier(b.getName(), "string",
						getPackageName()));
				value = b.getValueText(); //计算显示值
				String unit = b.getUnit();
				if (unit != null) {
					displayUnit = res.getString(res.getIdentifier(unit, "string",
							getPackageName()));
				}
				// A null value shows N/A with no unit; bit-field and enum values are resolved as
				// resource names, falling back to the raw text when getIdentifier returns 0.
				if (value == null) {
					value = "N/A";
				} else {
					if (b instanceof BitFieldParam
							|| b instanceof EnumParam) {
						int resId = res.getIdentifier(value, "string",
								getPackageName());
						value = resId != 0 ? res.getString(resId) : value;
					}
					if (displayUnit != null) {
						value += displayUnit;
					}
				}
				{
					// Both bounds are inclusive: with leftMin 100 and leftMax 199, a block at
					// address 199 appears on tab 0, while one at 200 appears only if it falls
					// within the right range.
					int addressParam = b.getStartAddress();
					if( selectedTab == 0){
						if( addressParam >= leftMin && addressParam <= leftMax){
							adapter.addItem(new KeyValue(name, value));
						}
					}else{
						if( addressParam >= rightMin && addressParam <= rightMax){
							adapter.addItem(new KeyValue(name, value));
						}
					}
					// Runs for every referenced block, including those filtered out of the current
					// tab.
					showProgress(false);
				}
			}
		}
		Log.e(className, "initAdapter end then notify");
		adapter.notifyDataSetChanged();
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
