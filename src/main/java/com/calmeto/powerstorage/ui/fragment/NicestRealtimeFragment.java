/*
 * Shows a detail page of six buttons, each opening a read-only parameter screen for one device
 * function. initData needs initViews to have bound the buttons first. It fills two maps keyed by
 * button view, one with the function config id and one with the localized title. onClick looks
 * both up by the clicked view. The load and PV buttons open a two-tab pager activity with tab
 * titles and limit strings; the other four open a single-list activity.
 */
package com.calmeto.powerstorage.ui.fragment;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.calmeto.powerstorage.ui.activity.BaseParamListActivity;
import com.calmeto.powerstorage.ui.activity.BaseParamPagerListActivity;
import com.calmeto.powerstorage.ui.activity.ReadonlyParamListActivity;
import com.calmeto.powerstorage.ui.activity.ReadonlyParamPagerListActivity;
import com.calmeto.smartclient.ems.nicest.R;

import java.util.HashMap;

public class NicestRealtimeFragment extends BaseFragment implements View.OnClickListener {

	/**
	 * Both maps are keyed by the View instances themselves, so lookups match only the exact button
	 * objects registered in initData.
	 */
	private HashMap<View, String> widgetIdMap;
	private HashMap<View, String> widgetNameMap;
	private TextView titleText;
	private Button batteryButton;
	private Button pvButton;
	private Button loadButton;
	private Button gridButton;
	private Button generatorButton;
	private Button sysStatusButton;

	@Override
	protected View createView(LayoutInflater inflater) {
		// The layout is inflated without a parent view; the inflater argument is not used.
		return View.inflate(getActivity(), R.layout.main_tab_detail2_local, null);
	}

	@Override
	protected void initViews(View view) {
		this.titleText = view.findViewById(R.id.tv_title);
		this.batteryButton = view.findViewById(R.id.btn_battery);
		this.pvButton =  view.findViewById(R.id.btn_photovoltaic);
		this.loadButton = view.findViewById(R.id.btn_load);
		this.gridButton = view.findViewById(R.id.btn_grid);
		this.generatorButton = view.findViewById(R.id.btn_alternator);
		this.sysStatusButton = view.findViewById(R.id.btn_sys_state);
	}

	@Override
	protected void initData() {

		super.initData();

		titleText.setText(R.string.page_detail);

		widgetIdMap = new HashMap<View, String>();
		widgetNameMap = new HashMap<View, String>();

		batteryButton.setOnClickListener(this);
		pvButton.setOnClickListener(this);
		loadButton.setOnClickListener(this);
		gridButton.setOnClickListener(this);
		generatorButton.setOnClickListener(this);
		sysStatusButton.setOnClickListener(this);

		widgetIdMap.put(batteryButton, "function_bat_info");
		widgetIdMap.put(pvButton, "function_solar_info");
		widgetIdMap.put(loadButton, "function_load_info");
		widgetIdMap.put(gridButton, "function_grid_info");
		widgetIdMap.put(generatorButton, "function_generator_info");
		widgetIdMap.put(sysStatusButton, "function_device_info");

		// Titles are resolved here with getString, so they use the locale in effect when initData
		// runs.
		widgetNameMap.put(batteryButton, getString(R.string.battery));
		widgetNameMap.put(pvButton, getString(R.string.pv));
		widgetNameMap.put(loadButton, getString(R.string.load));
		widgetNameMap.put(gridButton, getString(R.string.grid));
		widgetNameMap.put(generatorButton, getString(R.string.generator));
		widgetNameMap.put(sysStatusButton, getString(R.string.sys_status));
	}

	@Override
	public void onClick(View v) {

		// A view that is not in the map gives a null configId and the click is ignored. A missing
		// name falls back to an empty title.
		String configId = widgetIdMap.get(v);
		String name = widgetNameMap.get(v);

		if (configId != null) {
			if (name == null) {
				name = "";
			}
			// Buttons are compared by identity to choose the target screen and its extras.
			if (v == loadButton) {
				Intent intent = new Intent(getActivity(), ReadonlyParamPagerListActivity.class);
				intent.putExtra(BaseParamPagerListActivity.EXTRA_FUNCTION_ID, configId);
				intent.putExtra(BaseParamPagerListActivity.EXTRA_TITLE, name);
				// Tab texts go in as int resource ids, not strings. Each tab gets its own limit
				// string, made of two numbers joined by '|'.
				intent.putExtra(BaseParamPagerListActivity.EXTRA_LEFT_TAB_TEXT, R.string.title_load_bypass);
				intent.putExtra(BaseParamPagerListActivity.EXTRA_RIGHT_TAB_TEXT, R.string.title_load_backup);
				intent.putExtra(BaseParamPagerListActivity.EXTRA_LEFT_LIMIT, "35|43");
				intent.putExtra(BaseParamPagerListActivity.EXTRA_RIGHT_LIMIT, "80|91");
				startActivity(intent);
			}
			else if (v == pvButton) {
				Intent intent = new Intent(getActivity(), ReadonlyParamPagerListActivity.class);
				intent.putExtra(BaseParamPagerListActivity.EXTRA_FUNCTION_ID, configId);
				intent.putExtra(BaseParamPagerListActivity.EXTRA_TITLE, name);
				intent.putExtra(BaseParamPagerListActivity.EXTRA_LEFT_TAB_TEXT, R.string.pv_ac);
				intent.putExtra(BaseParamPagerListActivity.EXTRA_RIGHT_TAB_TEXT, R.string.pv_dc);
				intent.putExtra(BaseParamPagerListActivity.EXTRA_LEFT_LIMIT, "15|23");
				intent.putExtra(BaseParamPagerListActivity.EXTRA_RIGHT_LIMIT, "3050|3073");
				startActivity(intent);
			}
            else {
                // The battery, grid, generator and system status buttons all come here, with only
                // the function id and the title.
                Intent intent = new Intent(getActivity(), ReadonlyParamListActivity.class);
                intent.putExtra(BaseParamListActivity.EXTRA_FUNCTION_ID, configId);
                intent.putExtra(BaseParamListActivity.EXTRA_TITLE, name);
                startActivity(intent);
            }
		}
	}
}
